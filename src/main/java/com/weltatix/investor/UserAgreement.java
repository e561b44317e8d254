/*
 * Shows the user agreement in the saved language, lets the user switch between Turkish and
 * English, and records acceptance. onCreate marks the agreement as not accepted and applies the
 * locale before the layout is inflated. It then renders the cached agreement through buildUI; when
 * the cache holds the "default" marker, buildUI downloads the text and the download callback calls
 * buildUI again with the new value. The agree button stays hidden until non-empty text is shown.
 * Switching language saves the choice and restarts the activity, so each instance runs in a single
 * language.
 */
package com.weltatix.investor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatix.investor.network.DownloadTaskInterface;
import com.weltatix.investor.network.SingletonRequest;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.GeneralPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAgreement extends AppCompatActivity{

    private GeneralPreferences generalPreferences;
    /**
     * Read once in onCreate. The click handlers compare against it, and it stays accurate because
     * every language switch restarts the activity.
     */
    private String preferredLanguage;
    private Button agreed;
    private WSUtil webService;
    /**
     * Created only when a download starts, and dismissed in that download's callback.
     */
    private ProgressDialog progressDialog;
    private TextView agreementText;

    private RelativeLayout turkish;
    private RelativeLayout english;

    private TextView turkishText;
    private TextView englishText;

    private ImageView turkishSelect;
    private ImageView englishSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        generalPreferences = new GeneralPreferences(this.getApplicationContext());
        // Written as "0" on every creation, including the restart after a language switch.
        // Acceptance holds only after the agree handler overwrites it with "1".
        generalPreferences.updateOrCreatePreference("UserAgreement","0");
        preferredLanguage = generalPreferences.getLanguage();
        // Runs before super.onCreate and setContentView so the inflated layout and getString calls
        // resolve in the preferred language.
        setLanguage(preferredLanguage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(getString(R.string.title_activity_user_agreement));

        turkish = (RelativeLayout) findViewById(R.id.turkish_layout_button);
        english = (RelativeLayout) findViewById(R.id.english_layout_button);

        turkishText = (TextView)findViewById(R.id.language_turkish_text);
        englishText = (TextView)findViewById(R.id.language_english_text);

        turkishSelect = (ImageView)findViewById(R.id.turkish_select_image);
        englishSelect = (ImageView)findViewById(R.id.english_select_image);

        agreementText = (TextView) findViewById(R.id.agreementText);

        agreed = (Button) findViewById(R.id.agreedButton);
        // Hidden until buildUI has put non-empty text on screen, so an empty or still-loading
        // agreement cannot be accepted.
        if (agreed != null)
            agreed.setVisibility(View.INVISIBLE);

        // Lets the TextView scroll its own long content without an enclosing ScrollView.
        agreementText.setMovementMethod(new ScrollingMovementMethod());

        // Any code other than "tr", including an empty one, highlights English.
        if(preferredLanguage.contentEquals("tr"))
            selectLanguage(true);
        else
            selectLanguage(false);

        webService = new WSUtil();
        // A value equal to "default" makes buildUI fetch the text from the server instead of
        // parsing it.
        buildUI(generalPreferences.getValueForBothLanguage("user-agreement"));

        turkish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the language that is already active does nothing. Otherwise the handler
                // saves the choice, restarts the screen and updates the highlight.
                if((turkish.isSelected()) || (preferredLanguage.contentEquals("tr"))){

                }
                else{
                    // Saved before updateLanguage restarts the activity, so the new instance's
                    // onCreate reads "tr" and builds everything in Turkish.
                    generalPreferences.setLanguage("tr");
                    updateLanguage("tr");
                    selectLanguage(true);
                }
            }
        });

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((english.isSelected()) || (preferredLanguage.contentEquals("en"))){

                }
                else {
                    generalPreferences.setLanguage("en");
                    updateLanguage("en");
                    selectLanguage(false);
                }
            }
        });

        agreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance flag read elsewhere. It is set back to "0" if this screen is ever
                // created again.
                generalPreferences.updateOrCreatePreference("UserAgreement","1");
                generalPreferences.setHasNewToken(true);
                Intent i = new Intent(UserAgreement.this,MainActivity.class);
                startActivity(i);
                // Finishing removes the agreement screen, so Back from MainActivity does not
                // return here.
                finish();
            }
        });
    }

    /**
     * Parses the value as a JSON array and turns its first element into an InfoObject. Turkish
     * uses getData1 and every other language uses getData2; for example, language "en" shows
     * getData2(). Empty text leaves the button hidden. A JSON error is swallowed, leaving the
     * screen blank with no way to accept.
     */
    private void buildUI(String valueForBothLanguage){
        if (!valueForBothLanguage.contentEquals("default")) {
            try {
                JSONArray newInfo = new JSONArray(valueForBothLanguage);
                InfoObject infoObject = InfoObject.getFromJSONObject(newInfo.getJSONObject(0));
                String agreement;
                // Reads the language again from preferences rather than the field, so it matches
                // whatever was last saved.
                String currentLanguage = generalPreferences.getLanguage();
                if (currentLanguage.contentEquals("tr"))
                    agreement = infoObject.getData1();
                else
                    agreement = infoObject.getData2();
                if (!TextUtils.isEmpty(agreement) ) {
                    agreementText.setText(agreement);
                    agreed.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                //ignore this
            }
        }
        else{
            // Passes "default" as the older value, so the callback can tell whether anything new
            // was stored.
            downloadAgreementText(valueForBothLanguage);
        }
    }

    /**
     * Sets text colour, check icon and selected state for both rows together. The selected flags
     * are what the click handlers test.
     */
    private void selectLanguage(boolean isTurkish){
        if(isTurkish){
            turkishText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            turkishSelect.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.language_chosen));
            englishText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
            englishSelect.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.language_default));
            turkish.setSelected(true);
            english.setSelected(false);
        }
        else{
            turkishText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
            turkishSelect.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.language_default));
            englishText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            englishSelect.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.language_chosen));
            turkish.setSelected(false);
            english.setSelected(true);
        }
    }

    /**
     * Changes the locale on the live Resources configuration, so later resource lookups in this
     * process use it.
     */
    private void setLanguage(String language){
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(language);
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * An empty argument does nothing. Otherwise the method makes the locale the process default
     * and applies it to resources, then starts a fresh UserAgreement and finishes this one, so
     * every string is reloaded in the new language.
     */
    private void updateLanguage(String lastLanguage){
        String langTochange = "";
        if (!lastLanguage.contentEquals("")) {
            if ("tr".equals(lastLanguage))
                langTochange ="tr";
            else if("en".equals(lastLanguage)){
                langTochange = "en";
            }
            Locale locale = new Locale(langTochange);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            Intent i = new Intent(UserAgreement.this,UserAgreement.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Shows a non-cancellable dialog while the request runs. The URL is built from the current
     * language, the "user-agreement" key and the version stored for that key.
     */
    private void downloadAgreementText(final String olderVersion){
        progressDialog = new ProgressDialog(UserAgreement.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = "https://investor-api.example/investorapp-ws/info/"+generalPreferences.getLanguage()+"/user-agreement/"+generalPreferences.getVersion("user-agreement");
        webService.downloadJSONArray(url, getApplicationContext(), "user-agreement", new DownloadTaskInterface() {
            @Override
            public void onDownloadJSONCompleted(JSONArray jsonArray, boolean hasError, String message) {
                progressDialog.dismiss();
                // The callback ignores the array it receives and rereads the stored value, then
                // rebuilds only if that value differs from the one the download started with.
                String newInfo = generalPreferences.getValueByKey("user-agreement");
                if(!newInfo.contentEquals("default")){
                    if (!newInfo.contentEquals(olderVersion))
                        buildUI(newInfo);
                }
                else{
                    // When nothing was stored and the request failed, an error dialog appears only
                    // if no earlier text existed. From buildUI the older value is always
                    // "default", so every failure with an empty cache shows the dialog.
                    if(hasError) {
                        if (olderVersion.contentEquals("default")) {
                            com.weltatix.investor.utils.Error.showErrorDialog(UserAgreement.this, getString(R.string.error_occured));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Asks the shared request queue to cancel requests tagged with this activity before
        // stopping, so a late response does not touch views that are going away.
        SingletonRequest.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
        super.onStop();
    }
}
