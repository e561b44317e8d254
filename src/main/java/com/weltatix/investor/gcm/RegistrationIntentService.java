/*
 * Runs on the IntentService worker thread, fetches the current instance ID token and, only while
 * preferences flag a new token, posts it with the platform and stored language to the
 * registerDevice endpoint. The flag is cleared only when the server reply contains "success". A
 * failed or rejected registration therefore leaves the flag set for the next run.
 */
package com.weltatix.investor.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.weltatix.investor.R;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.utils.GeneralPreferences;

import java.util.HashMap;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeneralPreferences preferences = new GeneralPreferences(getApplicationContext());

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken does blocking network work, which is fine on this worker thread; any
            // exception it throws is swallowed and nothing is sent.
            String token = instanceID.getToken(getString(R.string.google_application_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            if (preferences.hasNewToken()) {
                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
        }

    }

    private void sendRegistrationToServer(final String token) {
        final GeneralPreferences preferences = new GeneralPreferences(getApplicationContext());
        WSUtil wsUtil = new WSUtil();
        HashMap<String, String> contentValues = new HashMap<>();
        contentValues.put("instance-id", token);
        contentValues.put("platform", "Android");
        contentValues.put("language", preferences.getLanguage());


        wsUtil.postRequest(getApplicationContext(), "https://www4.investor-ws.example/investorapp-ws/registerDevice", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // A plain substring test, so any reply body containing "success" counts as
                // registered.
                if (string.contains("success")) {
                    preferences.setHasNewToken(false);
                }
            }
        }, new Response.ErrorListener() {
            // Errors leave the new-token flag set, so a later run of this service tries again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }, contentValues);

    }
}
