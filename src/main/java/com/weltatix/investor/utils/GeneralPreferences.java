package com.weltatix.investor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltatix.investor.objects.InfoObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The app's stored settings and cached web service data (one SharedPreferences file).
 * Data lists and their versions are kept per language.
 */
public class GeneralPreferences {

    public static final String PREFERENCES_NAME = "investor_preferences";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_AGREEMENT = "UserAgreement";
    private static final String KEY_HAS_NEW_TOKEN = "hasNewToken";
    private static final String KEY_DOWNLOADED_FILES = "downloadedFiles";

    private final SharedPreferences preferences;

    public GeneralPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored language; when none, "tr" on a Turkish device, else "en"
     */
    public String getLanguage() {
        String language = preferences.getString(KEY_LANGUAGE, null);
        if (language == null || language.length() == 0) {
            return "tr".equals(Locale.getDefault().getLanguage()) ? "tr" : "en";
        }
        return language;
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    public void updateOrCreatePreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isAgreementAccepted() {
        return "1".equals(preferences.getString(KEY_AGREEMENT, "0"));
    }

    /**
     * Stores a downloaded list and its version for the current language; the list is also kept
     * under the plain key, whatever the language.
     */
    public void saveValue(String key, String value, long version) {
        String languageKey = languageKey(key);
        preferences.edit()
                .putString(languageKey, value)
                .putLong(languageKey + Constants.VERSION_POSTFIX, version)
                .putString(key, value)
                .apply();
    }

    /**
     * @return the list stored for the key in the current language, or "default"
     */
    public String getValueByKey(String key) {
        return preferences.getString(languageKey(key), Constants.DEFAULT_PREFERENCE_VALUE);
    }

    /**
     * @return the version stored for the key in the current language, 0 when none
     */
    public long getVersion(String key) {
        return preferences.getLong(languageKey(key) + Constants.VERSION_POSTFIX, 0);
    }

    /**
     * @return the last list stored for the key whatever the language, or "default"
     */
    public String getValueForBothLanguage(String key) {
        return preferences.getString(key, Constants.DEFAULT_PREFERENCE_VALUE);
    }

    public void setHasNewToken(boolean hasNewToken) {
        preferences.edit().putBoolean(KEY_HAS_NEW_TOKEN, hasNewToken).apply();
    }

    public boolean hasNewToken() {
        return preferences.getBoolean(KEY_HAS_NEW_TOKEN, false);
    }

    /**
     * @return the JSON array text of the downloaded files, "[]" when none
     */
    public String getDownloadedFileList() {
        return preferences.getString(KEY_DOWNLOADED_FILES, "[]");
    }

    /**
     * Adds (replacing an entry with the same url) or removes the entry of the given file.
     *
     * @return true when the list changed
     */
    public boolean updateFilesList(InfoObject info, boolean remove) {
        JSONArray updated = new JSONArray();
        boolean found = false;
        try {
            JSONArray current = new JSONArray(getDownloadedFileList());
            for (int i = 0; i < current.length(); i++) {
                JSONObject entry = current.getJSONObject(i);
                if (info.getUrl().equals(entry.optString(Constants.INFO_URL))) {
                    found = true;
                } else {
                    updated.put(entry);
                }
            }
        } catch (JSONException e) {
            return false;
        }
        if (remove && !found) {
            return false;
        }
        if (!remove) {
            updated.put(info.toJSONObject());
        }
        preferences.edit().putString(KEY_DOWNLOADED_FILES, updated.toString()).apply();
        return true;
    }

    private String languageKey(String key) {
        return key + "_" + getLanguage();
    }
}
