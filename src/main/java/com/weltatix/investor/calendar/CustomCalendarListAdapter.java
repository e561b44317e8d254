/*
 * Binds each InfoObject to an event_item row that shows its title and date, with share and add
 * buttons. Both buttons delegate to the owning CalendarEvents fragment. Count, item and position
 * all come from the same list given to the superclass, and an item's id is its position. Rows are
 * recycled, and their listeners are reassigned on every bind, so a reused row always acts on the
 * event it currently shows.
 */
package com.weltatix.investor.calendar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;

import java.util.List;

public class CustomCalendarListAdapter extends ArrayAdapter<InfoObject> {
    private final List<InfoObject> allEvents;
    private final LayoutInflater inflater;
    /**
     * Fragment that carries out the row actions.
     */
    private final CalendarEvents page;

    public CustomCalendarListAdapter(Activity activity, List<InfoObject> allEvents,CalendarEvents page) {
        super(activity, R.layout.event_item, allEvents);
        this.allEvents = allEvents;
        this.inflater = LayoutInflater.from(activity);
        this.page = page;
    }

    @Override
    public int getCount() {

        return allEvents.size();
    }

    @Override
    public InfoObject getItem(int position) {

        return allEvents.get(position);
    }

    @Override
    public int getPosition(InfoObject item) {

        // Relies on InfoObject.equals and returns -1 when the item is absent.
        return allEvents.indexOf(item);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_item, parent, false);
        }

        TextView name = (TextView) convertView
                .findViewById(R.id.event_name);

        TextView date = (TextView) convertView
                .findViewById(R.id.event_date);

        Button share = (Button) convertView.
                findViewById(R.id.event_share);

        Button add = (Button) convertView.
                findViewById(R.id.event_add);

        // Final so the click listeners capture this row's current event.
        final InfoObject event = allEvents.get(position);
        name.setText(event.getTitle());
        date.setText(event.getDate());

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.shareEvent(event);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.addWithIntent(event);
            }
        });

        return convertView;
    }
}
