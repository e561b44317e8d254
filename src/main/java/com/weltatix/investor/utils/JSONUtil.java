/*
 * Turns each JSON array from the web service into a list of InfoObject, StockObject or Aircraft,
 * with one object per element in array order, each built by its class's getFromJSONObject.
 */
package com.weltatix.investor.utils;

import com.weltatix.investor.objects.Aircraft;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.objects.StockObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Reads the web service lists into objects.
 */
public class JSONUtil {

    public ArrayList<InfoObject> getInfoObjectsFromJson(JSONArray array) throws JSONException {
        ArrayList<InfoObject> list = new ArrayList<>();
        // A null array gives an empty list rather than null, so callers can iterate the result
        // directly.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element fails the whole call and no partial list is returned.
            list.add(InfoObject.getFromJSONObject(array.getJSONObject(i)));
        }
        return list;
    }

    public ArrayList<StockObject> getStockObjectsFromJson(JSONArray array) throws JSONException {
        ArrayList<StockObject> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(StockObject.getFromJSONObject(array.getJSONObject(i)));
        }
        return list;
    }

    public ArrayList<Aircraft> getAircraftListFromJson(JSONArray array) throws JSONException {
        ArrayList<Aircraft> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(Aircraft.getFromJSONObject(array.getJSONObject(i)));
        }
        return list;
    }
}
