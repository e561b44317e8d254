// Stand-in for Instance ID's InstanceIDListenerService (com.google.android.gms:play-services-iid), not served here: a plain Service whose onTokenRefresh the host calls.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the install's token has changed; nothing to do by default. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
