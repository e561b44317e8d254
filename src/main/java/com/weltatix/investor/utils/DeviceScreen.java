/*
 * Reads screen sizes in pixels from the activity's default display. The width and height come from
 * the usable display metrics, and the soft buttons bar height is the real display height minus
 * that usable height.
 */
package com.weltatix.investor.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Sizes of the device screen in pixels.
 */
public class DeviceScreen {

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    /**
     * @return the height of the soft buttons bar (real display height minus usable height), 0 when none
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        // getRealMetrics only exists from API level 17, so older devices report no bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        display.getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // For example, a real height of 1920 and a usable height of 1794 give 126; equal heights,
        // or a real height below the usable one, give 0.
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // These metrics exclude the system decorations that getRealMetrics includes.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
