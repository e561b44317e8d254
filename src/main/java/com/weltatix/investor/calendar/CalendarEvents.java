/*
 * Shows a list of events downloaded for the current language, with share and add-to-calendar
 * actions on each row. onCreateView shows a blocking dialog and starts the download. The callback
 * calls setListReady, which reads the stored "event" value and either returns to the home page or
 * fills the list through CustomCalendarListAdapter. Rows call back into addWithIntent and
 * shareEvent. addWithIntent rejects events already in the calendar by title or already past, then
 * hands the event to the calendar app. addToCalendar writes straight to the calendar provider. It
 * keeps the pending event in calendarEvent so that a later permission grant can finish the insert.
 */
package com.weltatix.investor.calendar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.weltatix.investor.MainActivity;
import com.weltatix.investor.R;
import com.weltatix.investor.network.DownloadTaskInterface;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class CalendarEvents extends Fragment {

    private GeneralPreferences gp;
    private ProgressDialog progressDialog;
    private ListView events;
    /**
     * The event waiting to be inserted. addToCalendar sets it and addWithoutPopUp reads it,
     * possibly after a permission prompt.
     */
    private InfoObject calendarEvent;

    public CalendarEvents() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_events, container, false);
        events = (ListView) view.findViewById(R.id.events_list);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The dialog is non-cancellable and is dismissed only by setListReady in the download
        // callback.
        progressDialog.show();
        progressDialog.setMessage("Loading...");
        gp = new GeneralPreferences(getContext());
        // Built from the saved language, the "event" key and the version stored for that key.
        String url = "https://investor-api.example/investorapp-ws/info/"+gp.getLanguage()+"/event/"+gp.getVersion("event");
        WSUtil ws = new WSUtil();
        ws.downloadJSONArray(url, getContext(), "event", new DownloadTaskInterface() {
            @Override
            public void onDownloadJSONCompleted(JSONArray jsonArray, boolean hasError, String message) {
                // The array and error flag are ignored; setListReady reads the stored value
                // instead.
                setListReady("event");
            }
        });
        return view;
    }

    /**
     * A stored value of "default" means no data. The method then shows an error toast and asks the
     * host, cast to MainActivity, to open the home page. Otherwise it parses the JSON into
     * InfoObjects and binds them. A parse error leaves the list without an adapter.
     */
    private void setListReady(String which){
        progressDialog.dismiss();
        String result = gp.getValueByKey(which);
        if(result.contentEquals("default")){
            Toast.makeText(getContext(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
            MainActivity m = (MainActivity)getActivity();
            m.getHomePage();
        }
        else{
            try {
                ArrayList<InfoObject> allEvents = new JSONUtil().getInfoObjectsFromJson(new JSONArray(result));
                CustomCalendarListAdapter adapter = new CustomCalendarListAdapter(this.getActivity(),allEvents,this);
                events.setAdapter(adapter);
            } catch (JSONException e) {
               //Ignore this
            }
        }
    }

    /**
     * Request code for the WRITE_CALENDAR prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CALENDAR = 123;
    private static final int INTENT_CODE = 234;


    /**
     * Rejects a title already present in the calendar and a date before now, showing an alert in
     * either case. Otherwise it opens the calendar app's insert screen with begin and end at the
     * same instant, an alarm and the title, and the user confirms there. For example, an event one
     * minute in the past produces "Event date is past" and nothing is launched.
     */
    public void addWithIntent(InfoObject info){
        if(eventExists(info.getTitle())){
            String title = "Event is already added";
            showAlert(title);
            return;
        }

        if(isEventPast(info)){
            String title = "Event date is past";
            showAlert(title);
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(info.getDateInMillis());
        this.getActivity().startActivity(new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis())
                .putExtra(CalendarContract.Events.HAS_ALARM, true)
                .putExtra(CalendarContract.Events.TITLE, info.getTitle()));
    }

    /**
     * Queries every readable event without a filter and scans all rows, with no early exit.
     * Matching is exact and case-sensitive, and rows with a null title are skipped. A null or
     * empty cursor gives false.
     */
    private boolean eventExists(String title){
        boolean result = false;
        ContentResolver cr = this.getActivity().getContentResolver();
        Uri uri = Uri.parse("content://com.android.calendar/events");
        String[] projection = new String[]{"calendar_id", "title", "description",
                "dtstart", "dtend", "eventLocation"};
        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor != null) {
            // The cursor is positioned on the first row, and the loop then advances once per
            // counted row.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                if((cursor
                        .getString(cursor.getColumnIndex("title")) != null)
                        && cursor
                        .getString(cursor.getColumnIndex("title"))
                        .equals(title)){
                    result = true;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Compares the current time with the event's millis. An event at exactly now counts as not
     * past; one that was 1000 ms ago counts as past.
     */
    private boolean isEventPast(InfoObject info){
        final Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        if(c.getTimeInMillis() > info.getDateInMillis()){
            return true;
        }
        else
            return false;
    }

    /**
     * Sends plain text of the form "Event: <title> Date: <date>" through a chooser.
     */
    public void shareEvent(InfoObject event){
        Intent shareIntent = new Intent();
        String share = "Event: "+event.getTitle()+" Date: "+event.getDate();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_event_title)));
    }

    /**
     * Below API 23, permissionCheck stays 0, which equals PERMISSION_GRANTED, so the insert
     * happens at once. On API 23 and up without the grant, the method only starts the prompt; the
     * insert then happens in onRequestPermissionsResult.
     */
    public void addToCalendar(InfoObject info) {
        calendarEvent = info;
        int permissionCheck = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissionForCalendar();
            }
        }
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            addWithoutPopUp();
        }
    }

    /**
     * Builds a one-hour event: DTEND is start + 60*60*1000 = 3,600,000 ms. It uses calendar id 1
     * and the device's time zone. The insert runs only when WRITE_CALENDAR is granted. Any
     * exception produces the error toast.
     */
    private void addWithoutPopUp(){
        try {
            ContentResolver cResolver = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, calendarEvent.getDateInMillis());
            values.put(CalendarContract.Events.DTEND, calendarEvent.getDateInMillis() + 60 * 60 * 1000);
            values.put(CalendarContract.Events.TITLE, calendarEvent.getTitle());
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
            System.out.println(Calendar.getInstance().getTimeZone().getID());
            Toast.makeText(getContext(), "Granted", Toast.LENGTH_LONG).show();
            long eventID = 0;
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                Uri newEvent = cResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                if(newEvent != null) {
                    // The provider returns the new row's URI, and its last path segment is the
                    // numeric event id.
                    eventID = Long.parseLong(newEvent.getLastPathSegment());
                }
                Toast.makeText(getActivity(), newEvent != null ? "Created id: " + eventID : getString(R.string.error_occured), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a non-cancellable warning dialog with the given message and an OK button that closes
     * it.
     */
    private void showAlert(String title) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        Resources r = getResources();
        dialogBuilder.setTitle(r.getString(R.string.warning));
        dialogBuilder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton(r.getString(R.string.okey),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * If the system says a rationale should be shown, the method explains first and requests only
     * after OK; Cancel ends the flow without inserting. Otherwise it requests directly.
     */
    private void requestPermissionForCalendar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                showMessageOKCancel("Are we allowed to make some calendar operations ?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                                            REQUEST_CODE_CALENDAR);
                                }
                            }
                        });
                return;
            }
        }
        makeCalendarRequest();
    }

    /**
     * On API levels below 23 this does nothing, because permissions are granted at install time
     * there.
     */
    private void makeCalendarRequest(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                    REQUEST_CODE_CALENDAR);
            return;
        }
    }

    /**
     * An empty grantResults array, as for an interrupted request, is ignored. For the calendar
     * code only the first result is checked, and a grant completes the insert using the stored
     * calendarEvent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(grantResults.length > 0){
            switch (requestCode) {
                case REQUEST_CODE_CALENDAR: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Calendar Granted", Toast.LENGTH_SHORT).show();
                        addWithoutPopUp();
                    } else {
                        Toast.makeText(getActivity(), "Calendar Denied", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The Cancel listener does nothing, so Cancel just closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Uses activity-level permission calls. When the permission is already granted, it inserts
     * whatever calendarEvent already holds, so that field must be set first.
     */
    private void insertEventToCalendar(){
        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
                // Explain first; the permission is requested once the user confirms.
                showMessageOKCancel("You need to allow access to Calendar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_CALENDAR},
                                        REQUEST_CODE_CALENDAR);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_CALENDAR},
                    REQUEST_CODE_CALENDAR);
        }
        else{
            addWithoutPopUp();
        }
    }
}
