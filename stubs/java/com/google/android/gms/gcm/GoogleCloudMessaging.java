// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms:play-services-gcm), not served here: only the Instance ID scope name.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
