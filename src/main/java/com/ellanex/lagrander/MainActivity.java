package com.ellanex.lagrander;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URL;


/**
 * Hosts the web app in a WebView and checks for Google Play Services, which push alerts need.
 */
public class MainActivity extends Activity {

    // Variables used
    static final String TAG = "---LAGRANDER---" ;
    private static final boolean DEBUG = false;

    WebView myWebView ;
    private static final String APP_URL = "https://www.portal.example/app_lagrander/index.php";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    Context context ;

    /**
     * Check the device to make sure it has the Google Play Services. If
     * it doesn't, display an alert telling the user to install or update them.
     */
    private boolean checkPlayServices() {

        // This is true unless Play Services report an error. The caller only traces the result, so
        // the app still runs without them.
        boolean output = true ;
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (errorCode != ConnectionResult.SUCCESS) {
            // The raw error code goes into the message so the user can report it.
            displayAlertError("Les <Google Play Services> ne sont pas installés sur votre appareil ou bien ils doivent être mis à jour. Il est requis de télécharger ces services du <Play Store> et de les installer pour avoir accès aux alertes (code "+errorCode+").") ;
            output = false ;
        }
        return output;
    }


    private void displayAlertError (String alertText) {

        // Builds a dialog with a single OK button that dismisses it.
        AlertDialog.Builder AlertError = new AlertDialog.Builder(this);
        AlertError.setMessage(alertText).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertErrordialog = AlertError.create();
        alertErrordialog.show();
    }

    // Debug hook; does nothing in this build
    private static void trace (String section, String text) {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext() ;

        // Init of the webView
        trace  (TAG,"Creating the webview to be displayed.") ;

        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.webView);


        WebSettings myWebSettings = myWebView.getSettings();
        // Every page is fetched from the network. With no connection, loads fail and reach
        // onReceivedError.
        myWebSettings.setCacheMode (WebSettings.LOAD_NO_CACHE) ;
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setGeolocationEnabled(true) ;

        // Use software rendering for the webview on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11 (Honeycomb), hence the version check.
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        myWebView.setWebViewClient(new appWebViewClient());
        myWebView.setWebChromeClient(new appWebChromeClient()); // This is needed for geolocation functions
        myWebView.loadUrl(APP_URL);

        trace (TAG, "The webview creation is completed.") ;

        // Google Play Services verification
        if (checkPlayServices()) {
            trace  (TAG,"Google Play services are available on the current device.");
        }
        else {
            trace  (TAG,"Google play services are NOT available on the current device.");
        }

        // The below gives access to the Instance ID token created to identify the device for push notifications
        trace  (TAG,"Token Instance ID: " + FirebaseInstanceId.getInstance().getToken());

    }

    // This class is necessary to handle Javascript geolocation requests
    public class appWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
            // Geolocation is granted to the application's own origin and the choice is retained
            boolean allow = isAppOrigin(origin);
            // Because allow is also the retain flag, only grants are remembered. A refused origin
            // is asked again next time.
            callback.invoke(origin, allow, allow);
        }

        private boolean isAppOrigin (String origin) {
            if (origin == null) {
                return false;
            }
            Uri requested = Uri.parse(origin);
            Uri app = Uri.parse(APP_URL);
            return app.getScheme().equalsIgnoreCase(requested.getScheme())
                    && app.getHost().equalsIgnoreCase(requested.getHost());
        }

    }

    // Keeps links inside the WebView unless they ask to be opened outside with "openOutside=true"
    public class appWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {

            // Returning true means this client handled the URL, either loading it in the view or
            // handing it to another app. On false, the WebView loads it itself.
            boolean output = true ;

            try {

                // This throws for schemes java.net.URL has no handler for, which then end in the
                // catch.
                URL MyUrl = new URL(url) ;
                String query = MyUrl.getQuery() ;
                Boolean needOpenOutside = false ;
                // This is a substring test, so "?a=1&openOutside=true" matches, and so does
                // "xopenOutside=trueish".
                if (query!=null && query.contains("openOutside=true")) { needOpenOutside = true ; }
                if (!needOpenOutside) {
                    view.loadUrl(url);
                }
                else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url)) ;
                    // This throws when no app can open the URL. The catch then returns false.
                    startActivity(i) ;
                }


            }
            catch (Exception e) {
                output = false ;
            }

            // Return false when the URL could not be handled.
            return output ;

        }


        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {

            // Each reported load error opens its own dialog, with the WebView's description after
            // a blank line.
            displayAlertError ("Vérifiez votre connexion internet. Il est possible qu'elle ne soit pas activée.\n\n" + description) ;

        }

    }


}
