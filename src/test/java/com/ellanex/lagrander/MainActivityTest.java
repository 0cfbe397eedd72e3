/*
 * Robolectric tests of the launcher activity. Each test launches it through StartApp.launch and
 * reads the WebView's shadow for loaded URLs, settings and installed clients. The tests then call
 * the WebViewClient and WebChromeClient callbacks directly. Dialogs are read back through
 * ShadowAlertDialog, and started intents through the application's shadow.
 */
package com.ellanex.lagrander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String APP_URL = "https://www.portal.example/app_lagrander/index.php";

    @After
    public void clearFirebase() {
        // Each launch sets up the Firebase init provider again, so the instances are cleared to
        // let the next test initialize FirebaseApp afresh.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void launcherOpensWebAppAndReportsMissingPlayServices() throws Exception {
        // Launching also runs the Play services check, so a dialog is already showing when the
        // WebView is inspected.
        MainActivity activity = StartApp.launch();

        WebView web = activity.findViewById(R.id.webView);
        assertEquals(APP_URL, shadowOf(web).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getGeolocationEnabled());
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, settings.getCacheMode());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The expected code comes from the same API rather than a fixed number, so the check holds
        // whatever status Robolectric reports.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("(code " + code + ")."));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click's dismissal is handled through the main looper, so idling it must come before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linksStayInTheWebViewUnlessAskedOutside() throws Exception {
        WebView web = StartApp.launch().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        String page = "https://www.portal.example/app_lagrander/news.php?id=3";
        // A link under the app's own path returns true yet is loaded into the same WebView, so
        // navigation stays in the app.
        assertTrue(client.shouldOverrideUrlLoading(web, page));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        String outside = "https://maps.example/place?openOutside=true";
        // openOutside=true in the query sends the URL to an ACTION_VIEW intent instead of the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, outside));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(outside, started.getDataString());

        // Other schemes such as tel: return false and load nothing, leaving the news page as the
        // last URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "tel:0123456789"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // With activity checking on, starting an intent that nothing resolves throws. The client
        // absorbs this, returns false and records no start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(web, outside));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void geolocationIsGrantedToTheAppOriginOnly() throws Exception {
        WebView web = StartApp.launch().findViewById(R.id.webView);
        StringBuilder answers = new StringBuilder();
        // The null origin checks that a missing origin is refused.
        for (String origin : new String[] {"https://www.portal.example/", "https://other.example/", null}) {
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
                    (o, allow, retain) -> answers.append(o).append(' ').append(allow).append(' ').append(retain).append(';'));
        }
        // Only the app's origin is both allowed and retained; the other two get false false.
        assertEquals("https://www.portal.example/ true true;https://other.example/ false false;null false false;",
                answers.toString());
    }

    @Test
    public void loadErrorOpensTheConnectionDialog() throws Exception {
        WebView web = StartApp.launch().findViewById(R.id.webView);
        // ERROR_HOST_LOOKUP is WebView's code for a failed host lookup; its description must reach
        // the dialog after the fixed hint and a blank line.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", APP_URL);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Vérifiez votre connexion internet. Il est possible qu'elle ne soit pas activée.\n\n"
                + "net::ERR_NAME_NOT_RESOLVED", shadowOf(dialog).getMessage().toString());
    }
}
