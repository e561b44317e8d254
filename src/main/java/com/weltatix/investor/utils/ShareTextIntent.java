/*
 * Builds a plain-text ACTION_SEND with the subject and body and shows it through the system
 * chooser, titled with the subject.
 */
package com.weltatix.investor.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the system share chooser for a text.
 */
public class ShareTextIntent {

    public static void showShareDialog(Context context, String subject, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(sendIntent, subject);
        // NEW_TASK lets the chooser start from a non-activity context such as the application
        // context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
