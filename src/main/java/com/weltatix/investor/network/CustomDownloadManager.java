/*
 * Downloads PDF files from the web service into a "Files" directory beside the app's cache
 * directory, records each download in a JSON list kept in GeneralPreferences, and later deletes or
 * opens those files. getInstance must run first: it creates the singleton and sets the static
 * directory and preferences that every other method reads. Three download paths exist: a plain
 * blocking GET, a blocking POST that reports percent progress, and a Volley request that buffers
 * the whole body and then writes it while reporting progress. Each builds the file name from the
 * item title, adding ".pdf" unless the title already ends with it or the URL ends with ".html".
 * The file path goes through fileInSaveDirectory.
 */
package com.weltatix.investor.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.GeneralPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDownloadManager {

    /**
     * The only instance; the static fields below are set just once, when it is first created, so
     * the context passed to later getInstance calls is not used.
     */
    private static CustomDownloadManager dManager;
    /**
     * Sibling of the cache directory named "Files"; MemoryCache stores its .png images in the same
     * directory.
     */
    private static File saveDirectory;
    private static GeneralPreferences gm;

    public static CustomDownloadManager getInstance(Context context) {
        if (dManager == null) {
            dManager = new CustomDownloadManager();
            try {
                File f = new File(MemoryCache.getAbsoluteFile(context), "");
                // Example: a cache directory of /data/app/cache gives /data/app/Files.
                saveDirectory = new File(f.getParentFile().getAbsoluteFile(), "Files");
                if (!saveDirectory.exists()) {
                    saveDirectory.mkdirs();
                }


            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
            gm = new GeneralPreferences(context);
        }


        return dManager;
    }

    /**
     * Streams a GET response to disk in 1 KiB chunks, overwriting any file of the same name, then
     * stores the file on the caller and records it with updateFilesList(caller, false). This is
     * blocking I/O, so call it off the main thread. Any exception makes it return false.
     */
    public boolean DownloadPDFFile(InfoObject caller) {
        boolean retValue = true;
        try {
            String url = "https://www4.investor-ws.example/investorapp-ws/pdf/" + caller.getUrl();
            java.net.URL mUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) mUrl.openConnection();
            con.setDoInput(true);
            con.connect();

            InputStream is;
            con.getContentLength();
            is = con.getInputStream();

            // Download Executes Here
            String fileName;

            fileName = caller.getTitle();

            // Example: title "Report" with URL "a.pdf" becomes "Report.pdf"; title "Report.pdf"
            // stays as is; a URL ending in ".html" keeps "Report".
            if (!fileName.endsWith(".pdf") && !caller.getUrl().endsWith(".html")) {
                fileName += ".pdf";
            }

            int current = 0;
            byte data[] = new byte[1024];
            File f = fileInSaveDirectory(fileName);
            // Try-with-resources closes both streams and the finally disconnects even if the copy
            // throws; the list update below runs only after the copy completes.
            try (InputStream input = is; FileOutputStream outputStream = new FileOutputStream(f, false)) {
                while ((current = input.read(data)) > 0) {
                    outputStream.write(data, 0, current);
                }
            } finally {
                con.disconnect();
            }
            caller.setDirectory(f);
            gm.updateFilesList(caller, false);
        } catch (Exception e) {
            retValue = false;
            e.printStackTrace();
        }

        return retValue;

    }


    /**
     * Blocking POST that sends uuid and token from SplashActivity as request headers, then copies
     * the body to disk, reporting progress after each 1 KiB chunk. Returns false on any exception.
     */
    public boolean downloadPDFWithProgress(Context context, InfoObject caller, ProgressListener progressListener) {
        boolean retValue = true;
        try {
            String url = "https://www4.investor-ws.example/investorapp-ws/pdf/" + caller.getUrl();
            java.net.URL mUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) mUrl.openConnection();
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("uuid", SplashActivity.getUID());
            con.setRequestProperty("token", SplashActivity.getToken());
            con.setRequestMethod("POST");
            con.connect();
            con.getResponseMessage();
            con.getResponseCode();
            con.getContent().toString();
            int lengthOfFile;

            InputStream is;

            is = con.getInputStream();

            // Download Executes Here
            String fileName;

            fileName = caller.getTitle();

            if (!fileName.endsWith(".pdf") && !caller.getUrl().endsWith(".html")) {
                fileName += ".pdf";
            }

            // getContentLength gives -1 when the server sends no length, which turns off progress
            // reports below.
            lengthOfFile = con.getContentLength();

            con.getHeaderFieldInt("Content-Length", 1);

            int current = 0;
            byte data[] = new byte[1024];
            File f = fileInSaveDirectory(fileName);
            try (InputStream input = is; FileOutputStream outputStream = new FileOutputStream(f, false)) {
                int currentSize = 0;
                while ((current = input.read(data)) > 0) {
                    outputStream.write(data, 0, current);
                    currentSize += current;
                    // Progress can only be reported when the server sent a length
                    if (lengthOfFile > 0) {
                        // The 100L makes the product a long so large files cannot overflow int;
                        // example: 512000 of 1024000 bytes gives 50.
                        int progress = (int) ((currentSize * 100L) / lengthOfFile);
                        progressListener.showProgress(progress);
                    }
                }
            } finally {
                con.disconnect();
            }
            caller.setDirectory(f);
            gm.updateFilesList(caller, false);
        } catch (Exception e) {
            retValue = false;
            e.printStackTrace();
        }

        return retValue;

    }


    /**
     * Volley variant that returns at once, calling no listener, when the URL is already in the
     * downloaded list. When the device is offline it reports ("", true). Otherwise it queues a
     * POST, buffers the whole body, writes it to disk, and reports success or failure through
     * successListener.
     */
    public void downloadPDFWithProgress2(final InfoObject caller, final Context context, final ProgressListener progressListener, final RequestSuccessListener successListener) {
        if (isDownloaded(caller.getUrl())) {
            return;
        }

        String url = "https://www4.investor-ws.example/investorapp-ws/pdf/" + caller.getUrl();

        if (!isOnline(context)) {
            successListener.onResponseReturned("", true);
            return;
        }
        String fileName = caller.getTitle();
        if (!fileName.endsWith(".pdf") && !caller.getUrl().endsWith(".html")) {
            fileName += ".pdf";
        }

        // Effectively final copy so the anonymous request class can read the name.
        final String finalFileName = fileName;

        // Build volley request
        Request<byte[]> request = new Request<byte[]>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                successListener.onResponseReturned("", true);
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    // A 32-byte body is not a file: contact the server again and fail this request
                    int len = Integer.parseInt(response.headers.get("Content-Length"));
                    if (len == 32) {
                        new WSUtil().tryToContact(context, new RequestSuccessListener() {
                            @Override
                            public void onResponseReturned(String result, boolean hasError) {
                            }
                        });
                        return Response.error(new VolleyError(response));
                    } else {
                        // A null cache entry means Volley keeps no cached copy of the file.
                        return Response.success(response.data, null);
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    return Response.success(response.data, null);
                }
            }


            @Override
            protected void deliverResponse(byte[] response) {
                if (response != null) {
                    int lengthOfFile = response.length;
                    InputStream is = new ByteArrayInputStream(response);
                    byte data[] = new byte[1024];
                    try {
                        File f = fileInSaveDirectory(finalFileName);
                        try (FileOutputStream outputStream = new FileOutputStream(f, false)) {
                            int currentSize = 0;
                            int current;
                            while ((current = is.read(data)) > 0) {
                                outputStream.write(data, 0, current);
                                currentSize += current;
                                // Example: a 2048-byte body reports 50 after the first chunk and
                                // 100 after the second.
                                int progress = (int) ((currentSize * 100L) / lengthOfFile);
                                progressListener.showProgress(progress);
                            }
                        }
                        is.close();
                        caller.setDirectory(f);
                        gm.updateFilesList(caller, false);
                        successListener.onResponseReturned("", false);
                    } catch (Exception e) {
                        successListener.onResponseReturned(e.toString(), true);
                    }
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("uuid", SplashActivity.getUID());
                params.put("token", SplashActivity.getToken());
                return params;
            }
        };

        // Add the request to the RequestQueue.
        SingletonRequest.getInstance(context).addToRequestQueue(request);

    }


    /**
     * Checks whether an entry with the given URL is in the stored list of downloaded files.
     */
    public boolean isDownloaded(String url) {
        // Compares each stored entry's URL for an exact match; a stored list that fails to parse
        // as a JSON array yields false.
        try {
            String fileListJSONString = gm.getDownloadedFileList();
            JSONArray fileJSONArray = new JSONArray(fileListJSONString);
            for (int i = 0; i < fileJSONArray.length(); i++) {
                JSONObject object = fileJSONArray.getJSONObject(i);
                InfoObject infoObj = InfoObject.getFromJSONObject(object);
                if (infoObj.getUrl().contentEquals(url)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }


    /**
     * Deletes the PDF named after the caller's title from the files directory and removes it from the stored list.
     */
    public boolean deleteFile(InfoObject caller) {
        // Needs both a title and a stored directory, but only checks the directory for null; the
        // file itself is found by name in saveDirectory.
        boolean retVal = false;
        String fileNameWithoutExtension = caller.getTitle();
        File f = caller.getDirectory();
        if (fileNameWithoutExtension == null || f == null) {
            return retVal;
        }

        final String fileNameWithExtension;
        // Named as the download names it: an .html item keeps its title as it is
        if (fileNameWithoutExtension.endsWith(".pdf") || caller.getUrl().endsWith(".html")) {
            fileNameWithExtension = fileNameWithoutExtension;
        } else {
            fileNameWithExtension = fileNameWithoutExtension + ".pdf";
        }
        File[] filesFromDirectory = saveDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String s) {
                return s.contentEquals(fileNameWithExtension);
            }
        });

        int index = 0;
        boolean found = false;
        for (index = 0; index < filesFromDirectory.length; index++) {
            if (fileNameWithExtension.contentEquals(filesFromDirectory[index].getName())) {
                found = true;
                break;
            }
        }


        // The list entry is removed even when no file is found, and the result is false.
        if (!found) {
            gm.updateFilesList(caller, true);
            return retVal;
        }


        // Short-circuit: the file is deleted only if removing the list entry succeeds, and true
        // needs both steps.
        retVal = gm.updateFilesList(caller, true) && filesFromDirectory[index].delete();

        return retVal;
    }


    /**
     * Opens the PDF named after the caller's title from the files directory in an external viewer.
     */
    public void showPdf(Context context, InfoObject caller) {
        // Names the file by adding ".pdf" whenever the title does not end with it.
        String fileName = caller.getTitle();
        if (!fileName.endsWith(".pdf")) {
            fileName = fileName + ".pdf";
        }

        final File file;
        try {
            file = fileInSaveDirectory(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri pdfURI = FileProvider.getUriForFile(context, "com.weltatix.investor.provider", file);
            intent.setDataAndType(pdfURI, "application/pdf");
            // setFlags replaces the flags, so on N and later the intent has no
            // FLAG_ACTIVITY_NEW_TASK and context must be an Activity there.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context.getApplicationContext(),
                    "No PDF app Available", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Resolves a name inside saveDirectory and throws when its canonical path lands elsewhere,
     * e.g. "../x.pdf". The trailing separator on base stops a sibling such as "Files2" from
     * passing the prefix test.
     */
    private static File fileInSaveDirectory(String fileName) throws IOException {
        File file = new File(saveDirectory, fileName);
        String base = saveDirectory.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }


    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected; it says nothing about
        // whether the server can be reached.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        return false;
    }


}
