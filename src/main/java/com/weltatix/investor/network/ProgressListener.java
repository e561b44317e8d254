package com.weltatix.investor.network;

/**
 * Receives download progress as a whole percentage from CustomDownloadManager.
 */
public interface ProgressListener {

    public void showProgress(int progress);
}
