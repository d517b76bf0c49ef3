/*
 * Shows the policy page inside the app: onCreate inflates the layout, keeps the screen on, turns
 * on zoom controls and JavaScript, attaches an in-app client, and loads the address held in the
 * policy string resource.
 */
package com.brarivan.automaticclicker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarivan.automaticclicker.R;

public class PT_Priv_policy extends Activity {

    WebView wv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_priv_policy);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wv = findViewById(R.id.wv);
        WebSettings ws = wv.getSettings();
        ws.setBuiltInZoomControls(true);

        ws.setJavaScriptEnabled(true);

        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(getResources().getString(R.string.policy));
    }
    /**
     * Returns the default answer, false, so a tapped link loads inside this WebView instead of
     * being handed to another app.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
