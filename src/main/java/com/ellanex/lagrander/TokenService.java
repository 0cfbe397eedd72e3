package com.ellanex.lagrander;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase calls this when the instance ID token is created or rotated. The token is only read and
 * traced, not stored or sent.
 */
public class TokenService extends FirebaseInstanceIdService{

    private static final boolean DEBUG = false ;
    static final String TAG = "---LAGRANDER---" ;

    /**
     * Called when the InstanceID token is generated or updated.
     */

    @Override
    public void onTokenRefresh () {
        // Get updated InstanceID token.
        trace  (TAG,"Function onTokenRefresh has been called.");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        trace  (TAG, "Token to refresh is: " + refreshedToken);

    }

    // Debug hook; does nothing in this build
    private static void trace (String section, String text) {
    }

}
