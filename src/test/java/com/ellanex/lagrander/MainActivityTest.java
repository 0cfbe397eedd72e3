package com.ellanex.lagrander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String APP_URL = "https://www.portal.example/app_lagrander/index.php";

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void launcherOpensWebAppAndReportsMissingPlayServices() throws Exception {
        MainActivity activity = StartApp.launch();

        WebView web = activity.findViewById(R.id.webView);
        assertEquals(APP_URL, shadowOf(web).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getGeolocationEnabled());
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, settings.getCacheMode());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("(code " + code + ")."));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
