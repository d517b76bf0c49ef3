// Stand-in for the ConsentSDK consent library (not served by any registry): a consent service is
// not rebuilt here. It cannot locate the user, so isUserLocationWithinEea answers from a static
// field that a run may set (false by default). checkConsent shows a plain dialog, kept in
// Builder.dialog, whose buttons hand the answer to the callback.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    /** Whether the user counts as inside the EEA; a stand-in has no way to find out. */
    public static boolean userLocationWithinEea = false;

    private final Context context;
    private final String privacyPolicyUrl;

    private ConsentSDK(Builder builder) {
        this.context = builder.context;
        this.privacyPolicyUrl = builder.privacyPolicyUrl;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return userLocationWithinEea;
    }

    public static AdRequest getAdRequest(Context context) {
        // Always a plain request here; the library's version adds a non-personalised flag when the
        // user turned down personalised ads.
        return new AdRequest.Builder().build();
    }

    /** Asks once; either answer reaches the callback, which dismisses Builder.dialog. */
    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons pass true whichever is pressed, while the library's callback
                // reports whether the request location is in the EEA or unknown.
                callback.onResult(true);
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your privacy")
                .setMessage("Ads in this app may be personalised. Privacy policy: " + privacyPolicyUrl)
                .setPositiveButton("Yes, personalised", answer)
                .setNegativeButton("No, not personalised", answer)
                .setCancelable(false)
                .create();
        Builder.dialog.show();
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static AlertDialog dialog;

        private final Context context;
        private String privacyPolicyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            this.privacyPolicyUrl = url;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
