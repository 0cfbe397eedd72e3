package com.ellanex.lagrander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen holds:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Sets up the manifest's Firebase init provider, as Android does when the process starts. */
    static void startProcess() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.ellanex.lagrander.firebaseinitprovider");
    }

    /** Starts the process, then launches the app as the launcher does. */
    static MainActivity launch() throws Exception {
        startProcess();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launched =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launched, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        WebView web = launch().findViewById(R.id.webView);
        System.out.println("WebView: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
