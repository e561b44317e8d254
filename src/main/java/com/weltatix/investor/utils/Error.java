package com.weltatix.investor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltatix.investor.R;

/**
 * The meaning of a web service code (filled by {@link ServiceMessages}), and the app's error dialog.
 */
public class Error {

    private final String code;
    private String message = "";
    private String description = "";
    private boolean status;

    public Error(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return true when the code means success
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Shows a warning dialog with the message and an OK button.
     */
    public static void showErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
