package com.weltatix.investor.objects;

import com.weltatix.investor.utils.Constants;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Common part of the objects the web service sends: a title, a date text and an index.
 * The date text uses {@link #DATE_PATTERN} in the default time zone.
 */
public class BaseObject implements Serializable {

    /**
     * Changing this value makes objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** The one date pattern of the web service data. */
    public static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";

    protected String title = "";
    protected String date = "";
    protected int index;

    /**
     * Reads title, date and index from the given JSON object (missing fields read as "" and 0).
     */
    protected void readBaseFields(JSONObject json) {
        title = optString(json, Constants.INFO_TITLE);
        date = optString(json, Constants.INFO_DATE);
        // An index that is missing or not a number reads as 0.
        index = json.optInt(Constants.INFO_INDEX, 0);
    }

    /**
     * The text of the field, or "" when the field is missing or null.
     */
    protected static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so neither reaches
        // optString and the field is never null.
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The date as a {@link Date}, null when the text can't be parsed.
     */
    protected Date getParsedDate() {
        try {
            // A new format on every call, because SimpleDateFormat is not thread-safe. Locale.US
            // keeps parsing the same whatever the device locale is. "05.03.2020 14:30" parses; ""
            // throws and yields null.
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the date in milliseconds, 0 when it can't be parsed
     */
    public long getDateInMillis() {
        Date parsed = getParsedDate();
        // 0 is also the epoch, so callers can't tell an unparseable date from that instant.
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * @return the year of the date, 0 when it can't be parsed
     */
    public int getYear() {
        Calendar calendar = getCalendar();
        return calendar == null ? 0 : calendar.get(Calendar.YEAR);
    }

    /**
     * @return the month of the date, 0-based (January is 0), -1 when it can't be parsed
     */
    public int getMonth() {
        Calendar calendar = getCalendar();
        // -1 rather than 0, because 0 already means January.
        return calendar == null ? -1 : calendar.get(Calendar.MONTH);
    }

    private Calendar getCalendar() {
        Date parsed = getParsedDate();
        if (parsed == null) {
            return null;
        }
        // Default time zone, the same one the parse used, so the fields match the text.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }
}
