/*
 * When the instance ID token is refreshed, flags in preferences that a new token exists and then
 * starts RegistrationIntentService, which sends the token and clears that flag.
 */
package com.weltatix.investor.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.weltatix.investor.utils.GeneralPreferences;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        new GeneralPreferences(getApplicationContext()).setHasNewToken(true);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
