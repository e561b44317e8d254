/*
 * Callback receiving a downloaded JSON array, an error flag and a message.
 */
package com.weltatix.investor.network;

import org.json.JSONArray;

public interface DownloadTaskInterface {
    public void onDownloadJSONCompleted(final JSONArray result, final boolean hasError, final String message);
}
