/*
 * Robolectric tests for the financial calendar page and the CalendarEvents fragment that compare
 * what the lists show with the English calendar and event JSON read from disk and sorted with
 * DateComparator. Each test runs inside a MainActivity started in setUp, after the app is reset
 * and the English agreement is recorded, and opens its fragment through TestSupport. The shared
 * assertAddsAndShares helper clicks a row's add and share buttons and checks the intents started
 * and the past-date warning dialog. row, bold and dayView locate list rows and calendar day cells
 * and read their styling.
 */
package com.weltatix.investor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.weltatix.investor.calendar.CalendarEvents;
import com.weltatix.investor.fragments.FragmentFinancialCalendar;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.DateComparator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The financial calendar page and the CalendarEvents fragment. */
@RunWith(RobolectricTestRunner.class)
public class FinancialCalendarTest {

    /**
     * Started fresh for every test. Each fragment under test is opened inside it, and
     * shadowOf(main) records the intents it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The reset and the agreement come before startMain, so the activity starts against clean,
        // already-agreed English settings.
        TestSupport.resetApp();
        TestSupport.agreed("en");
        main = TestSupport.startMain();
    }

    @Test
    public void calendarMarksEventDaysAndADayFiltersTheList() throws Exception {
        // The expected events come from the same JSON the page shows and get the same sort, so the
        // list can be compared index by index.
        List<InfoObject> events = events("calendar");
        View page = TestSupport.open(main, new FragmentFinancialCalendar()).getView();
        ListView list = (ListView) page.findViewById(R.id.list_of_calendar_events);
        // With no day chosen, the list holds every event in the file.
        assertEquals(events.size(), list.getAdapter().getCount());
        for (int i = 0; i < events.size(); i++) {
            assertEquals(events.get(i).getTitle(), ((InfoObject) list.getAdapter().getItem(i)).getTitle());
        }

        MaterialCalendarView calendar = (MaterialCalendarView) page.findViewById(R.id.material_calendar);
        InfoObject event = events.get(0);
        CalendarDay eventDay = CalendarDay.from(new Date(event.getDateInMillis()));
        // This is a day in the same month that differs from the event's day: day 2 if the event
        // falls on the 1st, otherwise day 1. For example, an event on the 15th gives the 1st. The
        // bold check below expects no event on that day.
        CalendarDay otherDay = CalendarDay.from(eventDay.getYear(), eventDay.getMonth(), eventDay.getDay() == 1 ? 2 : 1);
        // The calendar is moved to the event's month and allowed to settle so that month's day
        // views exist before dayView searches for them.
        calendar.setCurrentDate(eventDay);
        TestSupport.settle(300);
        // Days with events carry a StyleSpan on their text, and other days carry none.
        assertTrue(bold(dayView(calendar, eventDay)));
        assertFalse(bold(dayView(calendar, otherDay)));

        // Clicking a marked day narrows the list to that day's events, and the data has exactly
        // one on that day. waitUntil polls until the adapter reflects the filter.
        dayView(calendar, eventDay).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(event.getTitle(), ((InfoObject) list.getAdapter().getItem(0)).getTitle());
        // Clicking a day without events brings back the full list rather than an empty one.
        dayView(calendar, otherDay).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == events.size());
    }

    @Test
    public void eventsAreAddedToTheDeviceCalendarOrWarnedAboutAndShared() throws Exception {
        List<InfoObject> events = events("calendar");
        ListView list = (ListView) TestSupport.open(main, new FragmentFinancialCalendar()).getView()
                .findViewById(R.id.list_of_calendar_events);
        // The first sorted event serves as the future one and the last as the past one. The helper
        // asserts both against the clock. On this page the shared text is the title, a space, then
        // the date.
        assertAddsAndShares(list, events.get(0), events.get(events.size() - 1),
                R.id.calendar_add_button, R.id.calendar_share_button, events.get(0).getTitle() + " " + events.get(0).getDate());
    }

    @Test
    public void calendarEventsFragmentListsEventsWithShareAndAdd() throws Exception {
        List<InfoObject> events = events("event");
        // This fragment's list is events_list, not the calendar page's list id.
        ListView list = (ListView) TestSupport.open(main, new CalendarEvents()).getView().findViewById(R.id.events_list);
        assertEquals(events.size(), list.getAdapter().getCount());
        InfoObject future = events.get(0);
        // This fragment's share text puts "Event:" and "Date:" labels around the same two fields.
        assertAddsAndShares(list, future, events.get(events.size() - 1), R.id.event_add, R.id.event_share,
                "Event: " + future.getTitle() + " Date: " + future.getDate());
    }

    @Test
    public void addToCalendarAsksWhereDeniedBeforeAndInsertsTheChosenEventOnceAllowed() throws Exception {
        InfoObject event = events("event").get(0);
        CalendarEvents page = TestSupport.open(main, new CalendarEvents());
        // With a rationale flagged, addToCalendar first shows an explanation dialog. Its positive
        // button is what sends the permission request checked below.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        page.addToCalendar(event);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted, the same call inserts directly through the content
        // resolver. The first recorded insert carries the event's title and start time.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        page.addToCalendar(event);
        ContentValues added = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(event.getTitle(), added.getAsString(CalendarContract.Events.TITLE));
        assertEquals(event.getDateInMillis(), (long) added.getAsLong(CalendarContract.Events.DTSTART));
    }

    /**
     * Clicking add on the future row must start ACTION_INSERT on the events URI with its begin
     * time and title. Add on the past row starts nothing and shows the "Event date is past"
     * warning instead. Share on the future row opens a chooser that wraps an ACTION_SEND carrying
     * the expected text. The first two asserts fail early if the data's dates no longer fall on
     * either side of the current time.
     */
    private void assertAddsAndShares(ListView list, InfoObject future, InfoObject past, int add, int share,
                                     String shared) throws Exception {
        assertTrue(future.getDateInMillis() > System.currentTimeMillis());
        assertTrue(past.getDateInMillis() < System.currentTimeMillis());
        row(list, future).findViewById(add).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(future.getDateInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(future.getTitle(), insert.getStringExtra(CalendarContract.Events.TITLE));

        row(list, past).findViewById(add).performClick();
        // getNextStartedActivity removes the intents it returns, so null here means the past-row
        // click started nothing new.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.warning), shadowOf(warning).getTitle().toString());
        assertEquals("Event date is past", shadowOf(warning).getMessage().toString());

        row(list, future).findViewById(share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.share_event_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Finds the first row whose title matches and builds it with getView(i, null, list), so a
     * fresh row view is inflated rather than taken from the laid-out list. With duplicate titles
     * the first match wins, and no match throws an AssertionError.
     */
    private static View row(ListView list, InfoObject event) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((InfoObject) list.getAdapter().getItem(i)).getTitle().equals(event.getTitle())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + event.getTitle());
    }

    /**
     * Reads stubs/server/data/info/en/<type>.json relative to the working directory, parses its
     * "info" array with JSONUtil, and sorts the list in place with DateComparator. For example,
     * "event" reads event.json.
     */
    private static List<InfoObject> events(String type) throws Exception {
        String json = Files.readString(Paths.get("stubs/server/data/info/en/" + type + ".json"));
        List<InfoObject> events = new JSONUtil().getInfoObjectsFromJson(new JSONObject(json).getJSONArray("info"));
        events.sort(new DateComparator());
        return events;
    }

    /**
     * Returns true when the day cell's text is Spanned and carries at least one StyleSpan of any
     * style. A plain String text gives false.
     */
    private static boolean bold(View dayView) {
        CharSequence text = ((TextView) dayView).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0;
    }

    /**
     * Searches the view tree depth-first for the view whose class is simply named DayView and
     * whose getDate(), called by reflection, equals day. Returns null when no such view is found.
     */
    private static View dayView(View view, CalendarDay day) throws Exception {
        if (view.getClass().getSimpleName().equals("DayView")) {
            Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            // A DayView for another date returns null, so the loop below moves on to the next
            // sibling.
            return day.equals(date.invoke(view)) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayView(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
