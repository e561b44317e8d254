/*
 * Splash screen that registers the device, refreshes the user agreement and then opens either the
 * main screen or the agreement screen. onCreate sets up the window and locale and calls
 * contactServer, which retries the device save until it succeeds, then getAgreement downloads the
 * agreement and proceedToNextPage schedules the navigation after a fixed delay. The static uid and
 * token are shared with other code through getUID and getToken, and each call to generateNewUID
 * replaces both together.
 */
package com.weltatix.investor.objects;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.weltatix.investor.MainActivity;
import com.weltatix.investor.R;
import com.weltatix.investor.UserAgreement;
import com.weltatix.investor.network.DownloadTaskInterface;
import com.weltatix.investor.network.MemoryCache;
import com.weltatix.investor.network.RequestSuccessListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.utils.GeneralPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;

public class SplashActivity extends Activity {

    static {
        // Runs when the class loads, so the native splashEnc method is bound before any static or
        // instance code can call it.
        System.loadLibrary("cppLib");
    }

    /**
     * Delay in milliseconds between choosing the next screen and opening it.
     */
    private final int DELAY_TIME = 2500;

    public static boolean maxTrialReached = false;

    /**
     * Returned as-is by getTrialNumber.
     */
    public static int handshakeTrial = 0;

    private static String uid = "";
    private static String token = "";

    private GeneralPreferences generalPreferences;
    private Handler mHandler;
    private Runnable runnable;
    private WSUtil wsUtil;

    /**
     * Native routine that turns the generated UID and the current date string into the token.
     */
    public static native String splashEnc(String localData, String SuData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        generalPreferences = new GeneralPreferences(getApplicationContext());

        final Resources res = getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration conf = res.getConfiguration();

        String lang = generalPreferences.getLanguage();
        // Overrides the resource locale with the stored language code so resources resolve in the
        // user's chosen language.
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);

        wsUtil = new WSUtil();

        contactServer();
    }

    private void contactServer() {
        // Each attempt gets a fresh UID and token before the device is saved.
        generateNewUID();
        wsUtil.saveDevice(getApplicationContext(), new RequestSuccessListener() {
            @Override
            public void onResponseReturned(String result, boolean hasError) {
                // Retries only when the call reports an error and the result is not "FALSE"; any
                // other outcome moves on to the agreement step.
                if (!result.contentEquals("FALSE") && hasError) {
                    contactServer();
                } else {
                    getAgreement();
                }
            }
        });
    }

    private void getAgreement() {
        // Captured before the download so the callback can tell whether the stored agreement
        // version changed.
        final long version = generalPreferences.getVersion("user-agreement");
        String url = "https://api.example/investorapp-ws/info/"
                + generalPreferences.getLanguage() + "/user-agreement/" + version;
        wsUtil.downloadJSONArray(url, getApplicationContext(), "user-agreement", new
                DownloadTaskInterface() {
                    @Override
                    public void onDownloadJSONCompleted(JSONArray result, boolean hasError, String
                            message) {
                        // A changed version resets the stored UserAgreement value to "0".
                        if (generalPreferences.getVersion("user-agreement") != version) {
                            generalPreferences.updateOrCreatePreference("UserAgreement", "0");
                        }
                        // Called whether or not the download reported an error, so the splash
                        // never stalls here.
                        proceedToNextPage();
                    }
                });
    }

    private void proceedToNextPage() {
        if (isFinishing()) {
            return; // the user left with back while the agreement was loading
        }
        // Read once now, before the delay, rather than when the runnable fires.
        final boolean isAgreed = generalPreferences.isAgreementAccepted();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isAgreed) {
                    MemoryCache.clearCache(getApplicationContext());
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    Bundle extras = getIntent().getExtras();
                    // Extras are forwarded only when openFragment is a non-empty string, so a
                    // missing key or "" starts MainActivity without them.
                    if (extras != null && extras.getString("openFragment", "").length() > 0) {
                        intent.putExtras(extras);
                    }
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so back from the next
                    // screen does not return here.
                    finish();
                } else {
                    Intent i = new Intent(SplashActivity.this, UserAgreement.class);
                    startActivity(i);
                    finish();
                }
            }
        };

        mHandler = new Handler();
        mHandler.postDelayed(runnable, DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        if (mHandler != null && runnable != null) {
            // Cancels the pending navigation so no new screen opens after the user has left.
            mHandler.removeCallbacks(runnable);
        }
        super.onBackPressed();
    }


    public static void generateNewUID() {
        uid = UUID.randomUUID().toString();  // Universally Unique Identifier
        token = splashEnc(uid, getDateString());
    }

    public static String getUID() {
        // Creates the UID lazily on first request, which also creates a matching token.
        if (uid.contentEquals("")) {
            generateNewUID();
        }
        return uid;
    }

    public static int getTrialNumber() {
        return handshakeTrial;
    }

    public static String getToken() {
        return token;
    }

    public static String getDateString() {
        // Formats as two-digit day, two-digit month and four-digit year with no separators.
        SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy", new Locale("tr"));
        Calendar now = Calendar.getInstance();
        // Uses Turkey's time zone whatever the device zone is, so the date changes at midnight
        // there.
        dateformat.setTimeZone(TimeZone.getTimeZone("Turkey"));

        return dateformat.format(now.getTime());
    }
}
