/*
 * Keeps the running Application in a static field so static helpers can reach one lazily created
 * Google Analytics tracker, and sends screen-view and event hits through it.
 */
package com.weltatix.investor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {

    private static App controller;
    private Tracker mTracker;

    private static final String trackingID = "UA-00000000-0";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so getController works for the static helpers; before onCreate runs,
        // getController returns null.
        controller = this;
    }

    public static synchronized App getController() {
        return controller;
    }

    public synchronized Tracker getDefaultTracker() {
        // Created once on first use, under the instance lock, with exception reporting on; later
        // calls reuse it.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(trackingID);
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }

    public static void trackScreen(String screenName) {
        App.getController().getDefaultTracker().setScreenName(screenName);
        App.getController().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(String action, String category, String label) {
        App.getController().getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
