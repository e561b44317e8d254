// Stand-in for Google Cloud Messaging's GcmListenerService (com.google.android.gms:play-services-gcm), not served here: a plain Service whose onMessageReceived the host calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    /** Called with each message that arrives; nothing to do by default. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
