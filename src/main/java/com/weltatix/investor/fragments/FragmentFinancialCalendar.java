/*
 * Shows a month calendar above a list of financial events requested under the "calendar" tag,
 * marks the days that have events, and narrows the list to one day when such a day is tapped.
 * onCreateView styles the calendar widget and asks for the data. When the data arrives through
 * OnDataReceived, buildUI parses and sorts the events, adds the event-day decorator, sets the list
 * adapter and registers the date listener, so filtering works only after that callback. Each row
 * can add its event to the device calendar through an insert intent, after a same-title check and
 * a past-date check, or share it as plain text.
 */
package com.weltatix.investor.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.CalendarDayIndicator;
import com.weltatix.investor.utils.CalendarEventIndicator;
import com.weltatix.investor.utils.DeviceScreen;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentFinancialCalendar extends BaseDataLoaderFragment {
    /**
     * Set in onCreateView and used later by buildUI, so the view must exist before the data
     * callback arrives.
     */
    private ListView eventsList;
    private MaterialCalendarView calendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_financial_calendar, container, false);

        // The fragment itself handles the click; onClick at the end of the class routes it by view
        // id.
        view.findViewById(R.id.calendar_back_button).setOnClickListener(this);
        eventsList = (ListView) view.findViewById(R.id.list_of_calendar_events);

        String[] months = getResources().getStringArray(R.array.months_array);
        String[] days = getResources().getStringArray(R.array.week_days);

        //code for calendar view
        calendarView = (MaterialCalendarView) view.findViewById(R.id.material_calendar);
        calendarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        calendarView.setArrowColor(ContextCompat.getColor(getContext(), R.color.white));
        calendarView.setSelectionColor(ContextCompat.getColor(getContext(), R.color.skyBlue));

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // The state edit takes effect only on commit(); weeks then start on Monday.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
        calendarView.setDateTextAppearance(R.style.CalendarTextColor);
        calendarView.setTitleMonths(months);
        calendarView.setWeekDayLabels(days);
        // Seven day columns share the screen width through integer division, so a 1080 px wide
        // screen gives 154 px tiles.
        int tileSize = DeviceScreen.getScreenWidth(getActivity()) / 7;
        calendarView.setTileSize(tileSize);
        calendarView.setDynamicHeightEnabled(true);


        Date currentDate = new Date();

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

            }
        });

        // Uses the selector drawable as the background of the day tiles; event-day marks are added
        // separately in buildUI.
        CalendarDayIndicator cdi = new CalendarDayIndicator(getContext(), R.drawable.calendar_day_background_selector);
        calendarView.addDecorator(cdi);

        // The date listener is registered only in buildUI, so selecting today here filters nothing
        // and the list starts with all events.
        calendarView.setSelectedDate(currentDate);

        loadData();

        return view;
    }

    private void loadData() {
        // OnDataReceived builds the UI only for the tag "calendar", the same string passed here.
        getData("info","calendar");
    }

    @Override
    public void OnDataReceived(String tag, String data) {
        // The base class handles the callback first; any tag other than "calendar" is ignored
        // here.
        super.OnDataReceived(tag, data);
        if(TextUtils.equals(tag,"calendar")){
            buildUI(data);
        }
    }

    private void buildUI(String data) {
        try {
            // If the data is not a valid JSON array, the exception is caught and printed, and the
            // list and event marks stay empty.
            JSONArray jsonArray = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> events = jsonUtil.getInfoObjectsFromJson(jsonArray);

            // The list shows events in DateComparator order, and the filter keeps that order
            // because it scans the same list.
            Collections.sort(events, new DateComparator());

            // One Calendar is reused for every event. Each timestamp becomes a day-level
            // CalendarDay, so the contains check below matches a tapped day whatever the event's
            // time of day.
            Calendar calendar = Calendar.getInstance();

            final ArrayList<CalendarDay> eventDates = new ArrayList<>();

            for (InfoObject event : events)                 //fill calendar day ArrayList with event dates corresponding in JSON
            {
                calendar.setTimeInMillis(event.getDateInMillis());
                eventDates.add(CalendarDay.from(calendar.getTime()));
            }

            CalendarEventIndicator overlay = new CalendarEventIndicator(getContext(), eventDates);
            // This is added after the day-background decorator from onCreateView.
            calendarView.addDecorator(overlay);

            final CalendarAdapter eventAdapter = new CalendarAdapter(getContext(), events);
            eventsList.setAdapter(eventAdapter);                                            //adapter for calendar events

            // Registered here rather than in onCreateView because it needs eventDates and
            // eventAdapter, which exist only once the data has been parsed.
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    if (eventDates.contains(date))           //check if the selected date is an event day
                    {
                        // Sends the tapped day's timestamp as a decimal string. performFiltering
                        // parses it back and keeps the events that fall on the same calendar day.
                        eventAdapter.getFilter().filter("" + date.getDate().getTime());     //show events on the selected date
                    } else {
                        // An empty string makes Long.valueOf throw inside performFiltering, and
                        // the catch there restores the full list.
                        eventAdapter.getFilter().filter("");                                //show all events on empty day
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addWithIntent(InfoObject selectedEvent)                           //get the selected date and add an event
    {
        // Checks run in order: a title match anywhere in the device calendar wins over the
        // past-date check. In either case the user sees an alert and no intent is sent.
        if (eventExists(selectedEvent.getTitle())) {
            showAlert("Event is already added");
            return;
        }
        if (isEventInPast(selectedEvent)) {
            showAlert("Event date is past");
            return;
        }

        // Begin and end are the same instant, so the requested event has no duration. The calendar
        // app's insert screen opens, and the user confirms the event there.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedEvent.getDateInMillis());
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis())
                .putExtra(CalendarContract.Events.HAS_ALARM, true)
                .putExtra(CalendarContract.Events.TITLE, selectedEvent.getTitle());
        getActivity().startActivity(intent);                    //add event to calendar with intents
    }

    /**
     * Queries every event in the device calendar with no selection and compares titles exactly, so
     * case matters. Any exception, for example a refused query, is printed and leaves the result
     * false unless a match was already found.
     */
    private boolean eventExists(String title) {
        boolean eventExists = false;
        try {                                              //VERY DEPENDENT TO DEVICES CALENDAR APPLICATION
            ContentResolver cr = getActivity().getContentResolver();
            Uri uri = Uri.parse("content://com.android.calendar/events");
            String selection = null;
            String[] args = null;

            // Several columns are requested, but only "title" is read below.
            final Cursor cursor = cr.query(uri, new String[]{"calendar_id", "title", "description", "dtstart", "dtend", "eventLocation"}, selection, args, null);           //try to read user's calendar application

            // A null cursor means nothing could be read, and that counts as no duplicate.
            if (cursor == null)
                return false;

            // The loop runs getCount() times from the first row. With zero rows it does not run.
            // It does not stop at a match but walks to the end.
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++)             //check if there is same event
            {
                if (cursor.getString(cursor.getColumnIndex("title")) != null)
                    if (cursor.getString(cursor.getColumnIndex("title")).equals(title))
                        eventExists = true;
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventExists;         //return false if there isn't such an event
    }

    /**
     * Compares the current time with the event time. An event at exactly the current millisecond
     * is not treated as past.
     */
    private boolean isEventInPast(InfoObject selectedEvent) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());

        return cal.getTimeInMillis() > selectedEvent.getDateInMillis();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by its OK button.
     */
    private void showAlert(String text)                                                                     //show an alert
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(text).setCancelable(false).setPositiveButton(getString(R.string.okey),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Keeps the full sorted list in original and the shown list in events. Filtering only replaces
     * events, so each new filter starts again from the full list.
     */
    private class CalendarAdapter extends BaseAdapter implements Filterable                                 //list of calendar events as Adapter
    {
        private ArrayList<InfoObject> original, events;
        private Context context;

        public CalendarAdapter(Context context, ArrayList<InfoObject> events) {
            this.context = context;
            this.events = events;
            // Both fields point to the same list at first. publishResults later assigns a new list
            // to events, which leaves original as the full set.
            this.original = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their texts and listeners are rebound.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.calendar_event_item, parent, false);
            }

            TextView nameText = (TextView) convertView.findViewById(R.id.calendar_event_name);
            TextView dateText = (TextView) convertView.findViewById(R.id.calendar_event_date);
            LinearLayout addBtn = (LinearLayout) convertView.findViewById(R.id.calendar_add_button);
            LinearLayout shareBtn = (LinearLayout) convertView.findViewById(R.id.calendar_share_button);

            final InfoObject event = events.get(position);
            nameText.setText(event.getTitle());
            dateText.setText(event.getDate());
            // Listeners are set again on every bind, so a recycled row acts on the event now at
            // its position and not the one it showed before.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addWithIntent(event);
                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareEvent(event);
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on each call. Android runs performFiltering off the main
            // thread and publishResults on it, so the list is swapped only on the main thread.
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown list and asks the ListView to redraw.
                    events = (ArrayList<InfoObject>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<InfoObject> filtered = new ArrayList<InfoObject>();
                    try {
                        // A parsed value of -1 gives an empty list. Any other number keeps the
                        // events on that day. A string that is not a number goes to the catch
                        // below.
                        long date = Long.valueOf(constraint.toString());
                        if (date != -1) {
                            for (InfoObject event : original)                       //filter to get the events in the selected day
                                if (isSameDay(event.getDateInMillis(), date))
                                    filtered.add(event);
                        }
                    } catch (Exception e) {
                        // Covers the empty constraint sent for days without events, so all events
                        // are shown.
                        filtered.addAll(original);
                    }
                    results.count = filtered.size();
                    results.values = filtered;

                    return results;
                }
            };
        }


        /**
         * Compares year and day of year in the default time zone. For example, 31 December and 1
         * January have different years, so they never match even though they are adjacent.
         */
        private boolean isSameDay(long firstDate, long secondDate)                  //check if two different dates are same
        {
            Calendar calendarX = Calendar.getInstance();
            Calendar calendarY = Calendar.getInstance();
            calendarX.setTimeInMillis(firstDate);
            calendarY.setTimeInMillis(secondDate);

            return calendarX.get(Calendar.YEAR) == calendarY.get(Calendar.YEAR)
                    && (calendarX.get(Calendar.DAY_OF_YEAR) == calendarY
                    .get(Calendar.DAY_OF_YEAR));
        }
    }

    private void shareEvent(InfoObject selectedEvent) {
        // The shared text is the title, one space, then the date string shown in the row.
        String textToShare = selectedEvent.getTitle() + " " + selectedEvent.getDate();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        // The chooser lets the user pick the app that receives the plain text.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_event_title)));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.calendar_back_button)
            backToHomePage();
    }
}
