package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's instance-id service base class: the host starts the service to tell of a
 * new token, and the base calls {@link #onTokenRefresh()}.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the install's token is new or changed; empty in the base. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
