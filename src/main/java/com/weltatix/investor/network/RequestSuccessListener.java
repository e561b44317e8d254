package com.weltatix.investor.network;

/**
 * Completion callback: a result string plus a flag that is true when the request failed.
 */
public interface RequestSuccessListener {

    public void onResponseReturned(String result, boolean hasError);
}
