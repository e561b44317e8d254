/*
 * Gives data-loading fragments a shared, cache-first way to fetch JSON from the investor web
 * service. getData and getStockData show a blocking progress dialog and ask the attached listener,
 * through isObjectDownloaded, whether a key was already fetched. If it was, they deliver the value
 * stored in GeneralPreferences at once; if not, they start a WSUtil download whose callback marks
 * the key as fetched and reads the value back from preferences. Results reach subclasses through
 * the overridable OnDataReceived, OnFlightDataReceived and OnStockDataReceived hooks. gp is set
 * only in onCreate, so the loaders must run after it.
 */
package com.weltatix.investor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltatix.investor.R;
import com.weltatix.investor.network.DownloadTaskInterface;
import com.weltatix.investor.network.SingletonRequest;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONArray;

/**
 *         The Base Fragment is used by all kind of fragments that need to
 *         download data from API calls.
 */
public abstract class BaseDataLoaderFragment extends BaseFragment {
    /**
     * Passing this as the first object type makes getData return without loading anything.
     */
    protected String EMPTY_OBJECT_TAG = "EMPTY_OBJECT";
    /**
     * Passing this as dataClass builds the URL from the object key and version only, with no class
     * or language segments.
     */
    protected String EMPTY_CLASS_TAG = "EMPTY_CLASS";
    private GeneralPreferences gp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gp = new GeneralPreferences(getContext());
    }

    /**
     * Use this method to download data from the investor API.
     */
    public void getData(final String dataClass, final String... objectType) {
        // There is nothing to fetch without at least one key. objectType[0] is both the cache key
        // and the download key; an optional objectType[1] sends delivery to OnFlightDataReceived,
        // with that value as the type.
        if ((objectType == null) || (objectType.length < 1)) {
            return;
        }

        if (TextUtils.equals(objectType[0], EMPTY_OBJECT_TAG)){
            return;
        }

        final String cachedObject = gp.getValueByKey(objectType[0]);
        // The user cannot cancel the dialog, and each branch below dismisses it; the download
        // callback does so only after delivering data.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();



        // The listener decides whether data is fresh; with no listener attached,
        // isObjectDownloaded returns false and a download starts.
        if (!isObjectDownloaded(objectType[0])) {
            long version = gp.getVersion(objectType[0]);
            String url = null;
            // Example: dataClass "info", language "en", key "analyst-coverage" and a stored
            // version of 3 give the service base followed by info/en/analyst-coverage/3. With
            // EMPTY_CLASS_TAG the same key gives analyst-coverage/3.
            if (TextUtils.equals(dataClass, EMPTY_CLASS_TAG))
                url = getUrlWithoutClass(objectType[0], version);
            else
                url = getUrlWithClass(dataClass, gp.getLanguage(), objectType[0], version);


            new WSUtil().downloadJSONArray(url, getContext(), objectType[0], new DownloadTaskInterface() {

                @Override
                public void onDownloadJSONCompleted(JSONArray result, boolean error, String message) {
                    // Delivery is skipped when the fragment has lost its listener, but the dialog
                    // is still dismissed below.
                    if (isFragmentVisible()) {
                        // Only a successful download marks the key, so a failed one is tried again
                        // on the next call.
                        if (!error) setObjectDownloaded(objectType[0]);
                        // The result argument is not used; the value is read back from preferences
                        // under the same key, so on error any value stored earlier is still
                        // delivered.
                        String value = gp.getValueByKey(objectType[0]);

                        // A stored value equal to "default" is treated as nothing to deliver.
                        if (!value.contentEquals("default")) {
                            if(objectType.length > 1){
                                OnFlightDataReceived(objectType[1], value);
                            }else {
                                OnDataReceived(objectType[0], value);
                            }
                        }
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            // On the cached path the dialog closes first, then delivery happens synchronously.
            progressDialog.dismiss();
            if (!cachedObject.contentEquals("default")) {
                if (objectType.length > 1) {
                    OnFlightDataReceived(objectType[1], cachedObject);
                } else {
                    OnDataReceived(objectType[0], cachedObject);
                }
            }
        }

    }

    /**
     * Use this method to download stock data from the investor API.
     */
    public void getStockData(final String objectType, final int intervalIndex) {
        // Same cache-first flow as getData, but the single key is also the URL's last path
        // segment, with no version or language. Delivery goes through OnStockDataReceived, with
        // intervalIndex passed through unchanged.
        final String cachedObject = gp.getValueByKey(objectType);
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (!isObjectDownloaded(objectType)) {
            String url = "https://investor-api.example/investorapp-ws/" + objectType;

            new WSUtil().downloadJSONArray(url, getContext(), objectType, new DownloadTaskInterface() {

                @Override
                public void onDownloadJSONCompleted(JSONArray result, boolean error, String message) {
                    if (isFragmentVisible()) {
                        if (!error) setObjectDownloaded(objectType);
                        String value = gp.getValueByKey(objectType);

                        if (!value.contentEquals("default")) {
                            OnStockDataReceived(value, intervalIndex);
                        }
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
            if (!cachedObject.contentEquals("default")) {
                OnStockDataReceived(cachedObject, intervalIndex);
            }
        }

    }

    /**
     * Override to get downloaded data from any fragment.
     */
    public void OnDataReceived(String type, String data) {

    }

    /**
     * Override to get downloaded data from any fragment.
     */
    public void OnFlightDataReceived(String type, String data) {

    }

    /**
     * Override to get downloaded data from any fragment.
     */
    public void OnStockDataReceived(String data, int intervalIndex) {

    }

    @Override
    public void onDetach() {
        // Cancels queued Volley requests tagged with this fragment; this runs before
        // super.onDetach, which clears the listener.
        SingletonRequest.getInstance(getContext()).getRequestQueue().cancelAll(this);
        super.onDetach();
    }

    /**
     * Builds base, dataClass, language, objectKey and version as path segments, in that order.
     */
    private String getUrlWithClass(String dataClass, String language, String objectKey, long version) {
        return "https://investor-api.example/investorapp-ws/" + dataClass + "/" + language + "/" + objectKey + "/" + version;
    }

    private String getUrlWithoutClass(String objectKey, long version) {
        return "https://investor-api.example/investorapp-ws/" + objectKey + "/" + version;
    }

}
