/*
 * Launches the app through its splash screen under different conditions and checks where it lands
 * and what it stores. Offline, the splash hands over to home with no app open ad; when the config
 * reply is not available, ad ids stored by an earlier run are kept. Inside the EEA the consent
 * dialog is shown once, and isDone in consentpreff keeps a second launch from asking again. The
 * last two tests cover the app open ad request on returning to the foreground, and the parsing of
 * a config reply served over HTTPS by a local proxy.
 */
package com.brarivan.automaticclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.startup.InitializationProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.brarivan.automaticclicker.activity.PT_AllSettings;
import com.brarivan.automaticclicker.activity.PT_SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

public class StartTest extends AppRun {

    @Test
    public void offlineLaunchReachesHomeScreenWithoutAd() throws Exception {
        goOffline();
        Activity splash = launch();
        assertTrue(splash instanceof PT_SplashActivity);
        // The splash must hand over to home within the span and finish itself.
        assertEquals(PT_AllSettings.class.getName(), nextStarted(splash, 12).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(((MyApplication) splash.getApplication()).appOpenAdManager.isAdAvailable());
        assertFalse(MyApplication.needToShow);
    }

    @Test
    public void onlineLaunchKeepsStoredIdsWhenConfigServerFails() throws Exception {
        // Ids from an earlier run. Without a config reply they must be kept, while
        // banner_singleScreen, never stored here, reads 11.
        bdcPref().edit()
                .putString("banner_allSetting", "stored-banner").putString("appopen", "stored-open").commit();
        Activity splash = launch();
        assertEquals(PT_AllSettings.class.getName(), nextStarted(splash, 30).getComponent().getClassName());
        assertEquals("stored-banner", PT_SplashActivity.banner_allSetting);
        assertEquals("stored-open", PT_SplashActivity.appopen);
        assertEquals("11", PT_SplashActivity.banner_singleScreen);
        assertFalse(((MyApplication) splash.getApplication()).appOpenAdManager.isFaildLoadingAd());
    }

    @Test
    public void consentDialogRunsOnceInsideEea() throws Exception {
        // Makes the consent library report a location inside the EEA, so the splash asks for
        // consent.
        ConsentSDK.userLocationWithinEea = true;
        Activity splash = launch();
        assertTrue(runUntil(() -> ConsentSDK.Builder.dialog != null && ConsentSDK.Builder.dialog.isShowing(), 30));
        // Either button hands the answer on, so the positive one stands for any choice.
        ConsentSDK.Builder.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> !ConsentSDK.Builder.dialog.isShowing(), 1));
        assertNotNull(nextStarted(splash, 12));
        assertTrue(context().getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        // Cleared first, so a dialog built by the second launch would show as non-null.
        ConsentSDK.Builder.dialog = null;
        Activity second = launch();
        assertNotNull(nextStarted(second, 12));
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    public void backInForegroundRequestsAppOpenAdOnceSplashIsDone() throws Exception {
        // As Android does at process start; the only test that does, as the process lifecycle is one per run.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.brarivan.automaticclicker.androidx-startup");
        // setup runs create, start and resume on the home screen.
        ActivityController<PT_AllSettings> home = Robolectric.buildActivity(PT_AllSettings.class).setup();
        MyApplication app = (MyApplication) home.get().getApplication();
        runUntil(() -> false, 1);
        assertFalse(app.appOpenAdManager.isFaildLoadingAd());

        // needToShow is cleared before the app goes to the background and comes back.
        MyApplication.needToShow = false;
        home.pause().stop();
        runUntil(() -> false, 1);
        home.restart().resume();
        // A failed load appears only after coming back, which shows an app open ad was requested
        // on return.
        assertTrue(runUntil(() -> app.appOpenAdManager.isFaildLoadingAd(), 1));
    }

    @Test
    public void configReplyIsParsedIntoStoredAdIds() throws Exception {
        // The config server is played by a local server, reached as the proxy to config.example.
        char[] password = "changeit".toCharArray();
        // The server's key and its certificate, under the alias config, come from a test resource.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/config-server.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // A trust store holding only the server certificate, written to a temporary file because
        // javax.net.ssl.trustStore takes a path.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, password);
        trusted.setCertificateEntry("config", keys.getCertificate("config"));
        File trustStore = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, password);
        }
        MockWebServer server = new MockWebServer();
        // With the tunnel proxy flag, the server first answers a CONNECT as a proxy and then
        // speaks TLS inside that tunnel.
        server.useHttps(tls.getSocketFactory(), true);
        // The first response ends the CONNECT and upgrades the socket to TLS; the second is the
        // config reply.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        // Entries are split on #, then key from value on $, with spaces and the newline trimmed,
        // so the entry pubid$pub-9 yields pub-9.
        server.enqueue(new MockResponse().setBody(" banner_allSetting$ca-app-pub-1/2#appopen$ca-app-pub-1/3 # pubid$pub-9 \n"));
        ProxySelector system = ProxySelector.getDefault();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Every connection now goes through the local server, so a request for config.example
        // reaches it.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(server.getHostName(), server.getPort())));
        try {
            // The reply has no banner_singleScreen, so this stored value must be left as it is.
            bdcPref().edit().putString("banner_singleScreen", "stored-banner").commit();
            Activity splash = launch();
            assertNotNull(nextStarted(splash, 30));
            // The first request must be the tunnel to config.example on port 443, and the next
            // must be the path named after the package.
            assertEquals("CONNECT config.example:443 HTTP/1.1", server.takeRequest(1, TimeUnit.SECONDS).getRequestLine());
            assertEquals("/com.brarivan.automaticclicker.txt", server.takeRequest(1, TimeUnit.SECONDS).getPath());
            assertEquals("ca-app-pub-1/2", PT_SplashActivity.banner_allSetting);
            assertEquals("ca-app-pub-1/3", bdcPref().getString("appopen", null));
            assertEquals("pub-9", bdcPref().getString("pubid", null));
            assertEquals("stored-banner", bdcPref().getString("banner_singleScreen", null));
        } finally {
            // Restores the proxy and the trust store properties even on failure, so later tests in
            // the same JVM are not routed here.
            ProxySelector.setDefault(system);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.shutdown();
            trustStore.delete();
        }
    }

    /**
     * The preferences file that holds the ad ids.
     */
    private static SharedPreferences bdcPref() {
        return context().getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    }
}
