/*
 * Handles Firebase instance ID token refreshes. onTokenRefresh fetches the new token and stores it
 * under "regId" in the private "ah_firebase" preferences. It then passes the token to
 * sendRegistrationToServer, which only logs it. Last, it sends a local "registrationComplete"
 * broadcast with the token as the "token" extra, so listeners in the same process can react once
 * the token is saved.
 */
package com.valsanex.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valsanex.util.ClickCounter;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String logTag = MyFirebaseInstanceIDService.class.getSimpleName();
    ClickCounter jsonRequester = new ClickCounter();

    private void sendRegistrationToServer(String token) {
        Log.e(logTag, "sendRegistrationToServer: " + token);
    }

    private void saveRegistrationId(String token) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", token);
        // commit() writes synchronously, so the token is already on disk when the local broadcast
        // in onTokenRefresh goes out.
        editor.commit();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Saving comes before the broadcast so a listener reading "regId" on receipt sees the new
        // value.
        saveRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);

        // Notify local listeners that registration is complete
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete
                .putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
