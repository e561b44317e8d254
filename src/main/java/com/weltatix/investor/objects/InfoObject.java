/*
 * Carries one item of the web service's info lists, or a downloaded PDF together with its local
 * folder. getFromJSONObject fills it from JSON and toJSONObject writes the same keys back, so an
 * object survives being stored as JSON, as updateFilesList in GeneralPreferences does. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order, with index as
 * the only int. In JSON and Parcel forms the directory is carried as its absolute path, and an
 * empty or null path means there is no directory.
 */
package com.weltatix.investor.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltatix.investor.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * The general data object of the web service (the "info" lists), also used for downloaded PDFs
 * whose local file is kept in {@link #getDirectory()}.
 */
public class InfoObject extends BaseObject implements Parcelable, Serializable {

    /**
     * Needed because the class is also Serializable; File is Serializable too, so the directory
     * field does not stop serialization.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String type = "";
    private String description = "";
    private String url = "";
    private String data1 = "";
    private String data2 = "";
    private String data3 = "";
    private String folderName = "";
    private String lastUpdateDate = "";
    /**
     * Local folder of a downloaded file; null when there is none, which getFromJSONObject and the
     * Parcel constructor both produce from an empty path.
     */
    private File directory;

    public InfoObject() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side would
     * shift every later string into the wrong field and misplace the int.
     */
    protected InfoObject(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        date = in.readString();
        url = in.readString();
        data1 = in.readString();
        data2 = in.readString();
        data3 = in.readString();
        folderName = in.readString();
        lastUpdateDate = in.readString();
        index = in.readInt();
        // writeToParcel writes null when there is no directory; the empty-string check keeps ""
        // from becoming new File("").
        String path = in.readString();
        directory = (path == null || path.length() == 0) ? null : new File(path);
    }

    /**
     * Reads an InfoObject; fields the JSON lacks read as "" (index 0, directory null).
     */
    public static InfoObject getFromJSONObject(JSONObject json) {
        InfoObject info = new InfoObject();
        // Title, date and index come from the shared base reader; a key that is missing or holds
        // JSON null reads as "", and a missing index reads as 0.
        info.readBaseFields(json);
        info.id = optString(json, Constants.INFO_ID);
        info.type = optString(json, Constants.INFO_TYPE);
        info.description = optString(json, Constants.INFO_DESCRIPTION);
        info.url = optString(json, Constants.INFO_URL);
        info.data1 = optString(json, Constants.INFO_DATA1);
        info.data2 = optString(json, Constants.INFO_DATA2);
        info.data3 = optString(json, Constants.INFO_DATA3);
        info.folderName = optString(json, Constants.INFO_FOLDER_NAME);
        info.lastUpdateDate = optString(json, Constants.INFO_LAST_UPDATE_DATE);
        // optString never returns null, so "" alone marks "no directory". toJSONObject writes ""
        // for a null directory, so a round trip gives null again.
        String path = optString(json, Constants.INFO_DIRECTORY);
        info.directory = path.length() == 0 ? null : new File(path);
        return info;
    }

    /**
     * Writes all fields back to JSON, the directory as its absolute path ("" when there is none).
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(Constants.INFO_ID, id);
            json.put(Constants.INFO_TYPE, type);
            json.put(Constants.INFO_TITLE, title);
            json.put(Constants.INFO_DESCRIPTION, description);
            json.put(Constants.INFO_DATE, date);
            json.put(Constants.INFO_URL, url);
            json.put(Constants.INFO_DATA1, data1);
            json.put(Constants.INFO_DATA2, data2);
            json.put(Constants.INFO_DATA3, data3);
            json.put(Constants.INFO_FOLDER_NAME, folderName);
            json.put(Constants.INFO_LAST_UPDATE_DATE, lastUpdateDate);
            json.put(Constants.INFO_INDEX, index);
            // A relative File is resolved against the working directory here, so the path read
            // back later is always absolute.
            json.put(Constants.INFO_DIRECTORY, directory == null ? "" : directory.getAbsolutePath());
        } catch (JSONException e) {
            // keys are never null, nothing to do
        }
        return json;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeString(url);
        dest.writeString(data1);
        dest.writeString(data2);
        dest.writeString(data3);
        dest.writeString(folderName);
        dest.writeString(lastUpdateDate);
        dest.writeInt(index);
        // Null rather than "" is written for no directory; the Parcel constructor accepts both.
        dest.writeString(directory == null ? null : directory.getAbsolutePath());
    }

    /**
     * Android finds this public static field by name to rebuild InfoObject instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<InfoObject> CREATOR = new Parcelable.Creator<InfoObject>() {
        @Override
        public InfoObject createFromParcel(Parcel in) {
            return new InfoObject(in);
        }

        @Override
        public InfoObject[] newArray(int size) {
            return new InfoObject[size];
        }
    };
}
