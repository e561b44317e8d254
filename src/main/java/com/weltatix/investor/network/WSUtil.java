/*
 * Wraps each web service call in a Volley request and sends it through the shared queue of
 * SingletonRequest, so every result arrives later through a callback. List downloads read the
 * message code and either store the new list with its version, reload the stored copy or report an
 * error. The handshake keeps its retry count in static fields of SplashActivity, so successive
 * calls share it until the limit is reached. Images go through one static MemoryCache shared by
 * all WSUtil instances and keyed by the image name in the url, not the whole url.
 */
package com.weltatix.investor.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.Constants;
import com.weltatix.investor.utils.Error;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.ServiceMessages;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the investor web service, all sent through the app's Volley queue.
 */
public class WSUtil {

    /**
     * Compared case-sensitively against the trimmed handshake reply; it is also the value handed
     * to the listener on success.
     */
    private static final String HANDSHAKE_OK = "TRUE";
    private static final String IMAGE_PATH = "/image/";

    /**
     * Shared by every WSUtil instance and created lazily by getMemoryCache, so images cached
     * through one instance are found by another.
     */
    private static MemoryCache memoryCache;

    /**
     * Downloads the list for key: stores it with its version on "100" (new data), keeps the stored
     * one on "101" (up to date), and hands (list, hasError, message) to the callback.
     */
    public void downloadJSONArray(String url, final Context ctx, final String key,
                                  final DownloadTaskInterface cb) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray list = null;
                        boolean hasError;
                        String message;
                        try {
                            // A missing code reads as "", which ServiceMessages turns into an
                            // Error; the branches below depend on its status and on the exact
                            // code.
                            String code = response.optString(Constants.MESSAGE_CODE, "");
                            Error err = new ServiceMessages().getErrorMessage(code);
                            GeneralPreferences gp = new GeneralPreferences(ctx);
                            message = err.getMessage();
                            // Cleared here so that the stored-copy branch and the other success
                            // codes report no error even when they end with a null list.
                            hasError = false;
                            if (Constants.UPDATE_SUCCESS.equals(code)) {
                                list = listOf(response);
                                if (list == null) {
                                    hasError = true;
                                    message = "no list in the response";
                                } else {
                                    // The list is saved as its JSON text; a response without a
                                    // version field saves version 0, as optLong returns 0 for a
                                    // missing key.
                                    gp.saveValue(key, list.toString(), response.optLong(Constants.VERSION));
                                }
                            } else if ("101".equals(code)) {
                                String stored = gp.getValueByKey(key);
                                // When nothing was stored, list stays null while hasError stays
                                // false, so callers must handle a null list without an error.
                                if (!Constants.DEFAULT_PREFERENCE_VALUE.equals(stored)) {
                                    // Parsing the stored text can throw JSONException, which is
                                    // caught below and reported as a parse error.
                                    list = new JSONArray(stored);
                                }
                            } else if (err.getStatus()) {
                                // Other success codes hand over the list without storing it; with
                                // no list in the response an empty array is passed instead of
                                // null.
                                list = listOf(response);
                                if (list == null) {
                                    list = new JSONArray();
                                }
                            } else {
                                // Failure codes keep the message that ServiceMessages gave for the
                                // code, and list stays null.
                                hasError = true;
                            }
                        } catch (JSONException e) {
                            list = null;
                            hasError = true;
                            message = "parse error: " + e.getMessage();
                        }
                        cb.onDownloadJSONCompleted(list, hasError, message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP failures never reach the code handling above, so nothing is
                // stored or read from the preferences here.
                cb.onDownloadJSONCompleted(null, true, describe(error));
            }
        });
        SingletonRequest.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * Sends the handshake (uuid and token). Success resets the trial count; a failure counts up
     * SplashActivity.handshakeTrial and answers (reason, true), or ("FALSE", true) once
     * Constants.MAX_SAVE_TRY is reached.
     */
    public void saveDevice(Context ctx, final RequestSuccessListener listener) {
        // Read once, when the request is built: getParams sends these captured values even if
        // SplashActivity makes new ones before the request goes out.
        final String uuid = SplashActivity.getUID();
        final String token = SplashActivity.getToken();
        StringRequest request = new StringRequest(Request.Method.POST,
                Constants.BASE_URL + Constants.HANDSHAKE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply other than "TRUE" after trimming, including "true" or an empty
                        // body, counts as a refused handshake.
                        if (response != null && HANDSHAKE_OK.equals(response.trim())) {
                            // A success resets the shared counter, so a later failure starts
                            // counting from one again.
                            SplashActivity.handshakeTrial = 0;
                            listener.onResponseReturned(HANDSHAKE_OK, false);
                        } else {
                            handshakeFailed("handshake refused", listener);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handshakeFailed(describe(error), listener);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uuid", uuid);
                params.put("token", token);
                return params;
            }
        };
        SingletonRequest.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * The counter is raised before the comparison; with MAX_SAVE_TRY at 3, the first and second
     * failures pass on the reason, and the third sets maxTrialReached and sends SERVICE_ERROR.
     */
    private static void handshakeFailed(String reason, RequestSuccessListener listener) {
        SplashActivity.handshakeTrial++;
        if (SplashActivity.handshakeTrial < Constants.MAX_SAVE_TRY) {
            listener.onResponseReturned(reason, true);
        } else {
            SplashActivity.maxTrialReached = true;
            listener.onResponseReturned(Constants.SERVICE_ERROR, true);
        }
    }

    /**
     * Shakes hands again with a new uuid and token, unless the trials are used up.
     */
    public void tryToContact(Context ctx, RequestSuccessListener listener) {
        // Once the limit is reached this returns without calling the listener, so a caller waiting
        // for an answer gets none.
        if (!SplashActivity.maxTrialReached) {
            // The new uid must be made before saveDevice, which reads it when it builds the
            // request.
            SplashActivity.generateNewUID();
            saveDevice(ctx, listener);
        }
    }

    /**
     * Posts the params as a form to url.
     */
    public void postRequest(Context ctx, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, final Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as it is at send time, so changes made to it after
                // this call and before sending are posted too.
                return params;
            }
        };
        SingletonRequest.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * Asks the server for a short link to the PDF url: (link, false) or (reason, true).
     */
    public void getShortUrl(Context ctx, String url, final RequestSuccessListener listener) {
        // The url is appended as it is, without encoding.
        StringRequest request = new StringRequest(Request.Method.GET, Constants.BASE_SHARE_PDF + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply of only whitespace trims to "" and is reported as "empty link"
                        // with the error flag set.
                        String link = response == null ? "" : response.trim();
                        if (link.length() > 0) {
                            listener.onResponseReturned(link, false);
                        } else {
                            listener.onResponseReturned("empty link", true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponseReturned(describe(error), true);
            }
        });
        SingletonRequest.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * Hands the image to the listener: from the MemoryCache when there, else downloaded and
     * cached (null on failure).
     */
    public void getImage(Context ctx, final String url, final ImageDownloadedListener listener) {
        final MemoryCache cache = getMemoryCache(ctx);
        // Keys the cache by the image name, so the same image under two different hosts is
        // downloaded once.
        final String id = imageId(url);
        Bitmap cached = cache.get(id);
        if (cached != null) {
            // A cache hit calls the listener before getImage returns, while a download calls it
            // later, so callers must work in either order.
            listener.onImageDownloaded(cached);
            return;
        }
        // Width and height of 0 let Volley decode the image at its full size; only a successful
        // download is put in the cache.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.put(id, bitmap);
                listener.onImageDownloaded(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are not cached, so a later call for the same url tries the
                        // download again.
                        listener.onImageDownloaded(null);
                    }
                });
        SingletonRequest.getInstance(ctx).addToRequestQueue(request);
    }

    private static synchronized MemoryCache getMemoryCache(Context ctx) {
        if (memoryCache == null) {
            // The application context is kept so the shared cache does not hold on to the activity
            // that first asked for an image.
            memoryCache = new MemoryCache(ctx.getApplicationContext());
        }
        return memoryCache;
    }

    /**
     * The image name in the url (after "/image/"), the same for every host.
     */
    private static String imageId(String url) {
        String id = url == null ? "" : url;
        int index = id.indexOf(IMAGE_PATH);
        if (index >= 0) {
            id = id.substring(index + IMAGE_PATH.length());
        } else {
            id = id.substring(id.lastIndexOf('/') + 1);
        }
        return id;
    }

    /**
     * The three list keys are tried in this order and the first array found wins; null means none
     * of them holds an array.
     */
    private static JSONArray listOf(JSONObject response) {
        JSONArray list = response.optJSONArray(Constants.OBJ_INFO);
        if (list == null) {
            list = response.optJSONArray(Constants.OBJ_INFO_EXT);
        }
        if (list == null) {
            list = response.optJSONArray(Constants.OBJ_AIRCRAFT);
        }
        return list;
    }

    /**
     * Prefers the HTTP status when a response came back, as in "HTTP 404", then the error's
     * message, and falls back to the class name of the error.
     */
    private static String describe(VolleyError error) {
        if (error == null) {
            return "request failed";
        }
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode;
        }
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        return error.getClass().getSimpleName();
    }
}
