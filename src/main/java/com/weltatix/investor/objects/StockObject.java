/*
 * Holds one stock or share value from an "infoExt" list: title, date and index from BaseObject
 * plus 21 data strings read by position. DATA_KEYS lines up each data slot with its JSON key, so
 * data[i] comes from key i+1 and getDataN returns data[N-1]. The date methods choose a pattern
 * from the chart interval and format the parsed date, falling back to the raw date text when it
 * does not parse.
 */
package com.weltatix.investor.objects;

import com.weltatix.investor.utils.Constants;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A stock value of the "infoExt" lists (current stock and share information): data1..data21.
 */
public class StockObject extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Interval values compared with the interval string passed to the date methods; an interval
     * that matches none of them falls back to "dd.MM.yyyy".
     */
    private static final String DAILY = "/gunluk";
    private static final String WEEKLY = "/haftalik";
    private static final String MONTHLY = "/aylik";
    private static final String YEARLY = "/yillik";

    /**
     * The position of each key sets the data slot it fills, so reordering this array changes what
     * every getDataN returns.
     */
    private static final String[] DATA_KEYS = {
            Constants.INFO_EXT_DATA1,
            Constants.INFO_EXT_DATA2,
            Constants.INFO_EXT_DATA3,
            Constants.INFO_EXT_DATA4,
            Constants.INFO_EXT_DATA5,
            Constants.INFO_EXT_DATA6,
            Constants.INFO_EXT_DATA7,
            Constants.INFO_EXT_DATA8,
            Constants.INFO_EXT_DATA9,
            Constants.INFO_EXT_DATA10,
            Constants.INFO_EXT_DATA11,
            Constants.INFO_EXT_DATA12,
            Constants.INFO_EXT_DATA13,
            Constants.INFO_EXT_DATA14,
            Constants.INFO_EXT_DATA15,
            Constants.INFO_EXT_DATA16,
            Constants.INFO_EXT_DATA17,
            Constants.INFO_EXT_DATA18,
            Constants.INFO_EXT_DATA19,
            Constants.INFO_EXT_DATA20,
            Constants.INFO_EXT_DATA21
    };

    /**
     * Sized from DATA_KEYS, so the array and the key list cannot get out of step.
     */
    private final String[] data = new String[DATA_KEYS.length];

    public StockObject() {
        // Filled with "" so that getters on a StockObject built without JSON return "" and not
        // null.
        for (int i = 0; i < data.length; i++) {
            data[i] = "";
        }
    }

    /**
     * Reads a StockObject; fields the JSON lacks read as "".
     */
    public static StockObject getFromJSONObject(JSONObject json) {
        StockObject stock = new StockObject();
        stock.title = optString(json, Constants.INFO_EXT_TITLE);
        stock.date = optString(json, Constants.INFO_EXT_DATE);
        // A missing index reads as 0.
        stock.index = json.optInt(Constants.INFO_EXT_INDEX, 0);
        for (int i = 0; i < DATA_KEYS.length; i++) {
            stock.data[i] = optString(json, DATA_KEYS[i]);
        }
        return stock;
    }

    /**
     * The chart label of this value for the interval of FragmentShareInformation.interval:
     * daily "HH:mm", weekly and monthly "dd.MM", yearly "MM.yyyy".
     */
    public String getDateByInterval(String interval) {
        String pattern;
        if (DAILY.equals(interval)) {
            pattern = "HH:mm";
        } else if (WEEKLY.equals(interval) || MONTHLY.equals(interval)) {
            pattern = "dd.MM";
        } else if (YEARLY.equals(interval)) {
            pattern = "MM.yyyy";
        } else {
            // A null or unknown interval gets the full date.
            pattern = "dd.MM.yyyy";
        }
        return format(pattern);
    }

    /**
     * The date text of the chart popup: daily "dd.MM.yyyy HH:mm", other intervals "dd.MM.yyyy".
     */
    public String getDateForPopup(String interval) {
        // For example, the weekly interval gives "dd.MM.yyyy" here, while getDateByInterval gives
        // "dd.MM" for it.
        return format(DAILY.equals(interval) ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy");
    }

    private String format(String pattern) {
        // When getParsedDate returns null the raw date text is returned unchanged, so the label is
        // never null unless date itself is.
        Date parsed = getParsedDate();
        if (parsed == null) {
            return date;
        }
        // Locale.US keeps digits and month numbers the same whatever the device language, and a
        // new formatter per call avoids sharing one SimpleDateFormat between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(parsed);
    }

    public String getData1() {
        return data[0];
    }

    public String getData2() {
        return data[1];
    }

    public String getData3() {
        return data[2];
    }

    public String getData5() {
        return data[4];
    }

    public String getData6() {
        return data[5];
    }

    public String getData8() {
        return data[7];
    }

    public String getData9() {
        return data[8];
    }

    public String getData10() {
        return data[9];
    }

    public String getData11() {
        return data[10];
    }

    public String getData12() {
        return data[11];
    }

    public String getData13() {
        return data[12];
    }

    public String getData14() {
        return data[13];
    }

    public String getData15() {
        return data[14];
    }

    public String getData16() {
        return data[15];
    }

    public String getData17() {
        return data[16];
    }

    public String getData18() {
        return data[17];
    }

    public String getData19() {
        return data[18];
    }

    public String getData20() {
        return data[19];
    }

    public String getData21() {
        return data[20];
    }
}
