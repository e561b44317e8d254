/*
 * Callback that is handed the resulting bitmap once an image download finishes.
 */
package com.weltatix.investor.network;

import android.graphics.Bitmap;

public interface ImageDownloadedListener {

    void onImageDownloaded(Bitmap resultBitmap);
}
