/*
 * Turns incoming push messages that carry a "notification" bundle into system notifications whose
 * tap opens MainActivity. onMessageReceived reads the title, body and "page-type" from that
 * bundle, with each defaulting to an empty string, and hands them to the static
 * sendQuestionNotification, which other code can also call directly. The page type travels to
 * MainActivity in the "openFragment" extra. A static counter shared by every call gives each
 * notification and its pending intent their own id, so a new notification does not replace an
 * earlier one.
 */
package com.weltatix.investor.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.weltatix.investor.MainActivity;
import com.weltatix.investor.R;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Messages without a "notification" bundle are dropped without any notification.
        Bundle notificationBundle = data.getBundle("notification");

        if (notificationBundle != null) {
            String notificationPageType = notificationBundle.getString("page-type", "");
            String notificationBody = notificationBundle.getString("body", "");
            String notificationTitle = notificationBundle.getString("title", "");
            sendQuestionNotification(this, notificationTitle, notificationPageType, notificationBody);
        }
    }

    /**
     * Next id for both the notification and its PendingIntent request code; being static, it
     * restarts at 0 whenever the class is loaded again in a new process.
     */
    private static int notificationId = 0;

    public static void sendQuestionNotification(Context context, String title, String page, String body) {

        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("openFragment", page);
        // Using the id as request code keeps each PendingIntent distinct, so one notification's
        // "openFragment" extra does not overwrite another's; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, notificationId, mIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.tk_notification_icon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentIntent(mPendingIntent);

        NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Post-increment: the first notification uses id 0 and leaves the counter at 1 for the
        // next.
        myNotificationManager.notify(notificationId++,
                mBuilder.build());
    }
}
