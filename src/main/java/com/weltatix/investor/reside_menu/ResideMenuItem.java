/*
 * Builds a side-menu panel that inflates a layout holding an expandable list and a two-button
 * language radio group, fills the list with ten localized section titles, their sub-item titles
 * and one icon per title, and exposes those views and that data to callers. The constructor stores
 * the resources first. setupListView then builds the title array, the title-to-children map and
 * the icon array, and only after that is the inner adapter created over those same three objects.
 * The adapter draws each group row with its icon and an up, down or hidden arrow, and each child
 * row as plain text. The getters hand out the live views and the same array and map that the
 * adapter reads.
 */
package com.weltatix.investor.reside_menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltatix.investor.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A LinearLayout whose children come from residemenu_item; all wiring happens in the constructor,
 * so every getter is usable as soon as the object exists.
 */
public class ResideMenuItem extends LinearLayout {

    /**
     * Ten localized titles; a title's index is also its group position and its index into
     * headerIcons.
     */
    private String[] listHeaders;
    /**
     * Keyed by title text, so two titles that resolve to the same string would share one entry;
     * each of the ten titles has an entry, empty lists included, which the adapter's lookups rely
     * on to avoid a null list.
     */
    private HashMap<String, List<String>> listChildren;
    private int[] headerIcons;

    private Resources resources;
    private ExpandableListView listView;
    private RadioGroup radioGroup;
    private RadioButton turkish;
    private RadioButton english;

    private CustomExpandableAdapter adapter;

    /**
     * The resources must be stored before initViews runs, because setupListView reads every title
     * through them.
     */
    public ResideMenuItem(Context context, int bottomPadding) {
        super(context);
        this.resources = context.getResources();
        initViews(context, bottomPadding);
    }

    private void initViews(Context context, int bottomPadding){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.residemenu_item, this);

        listView = (ExpandableListView)findViewById(R.id.menuItems);
        radioGroup = (RadioGroup) findViewById(R.id.menu_language);
        turkish = (RadioButton) findViewById(R.id.menu_turkish);
        english = (RadioButton) findViewById(R.id.menu_english);
        setPadding(0, 0, 0, bottomPadding);
        // Must run before the adapter is built, because the adapter keeps the array, map and icon
        // references passed to it and would receive nulls otherwise.
        setupListView();
        adapter = new CustomExpandableAdapter(context, listHeaders, listChildren, headerIcons );
        listView.setAdapter(adapter);
    }

    /**
     * Delegates to the adapter, so the position refers to the current title array; for example,
     * position 6 yields 4 and position 0 yields 0.
     */
    public int getChildrenCount(int groupPosition){
        return adapter.getChildrenCount(groupPosition);
    }

    public ExpandableListView getListView() {
        return listView;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public RadioButton getTurkish() {
        return turkish;
    }

    public RadioButton getEnglish() {
        return english;
    }

    /**
     * Returns the same map instance the adapter holds, so a caller's changes are seen by the
     * adapter; its lists come from Arrays.asList and are fixed-size.
     */
    public HashMap<String, List<String>> getListChildren() {
        return listChildren;
    }

    public String[] getListHeaders() {
        return listHeaders;
    }

    /**
     * Positions 0, 1, 4, 5, 7 and 9 get empty lists, so they show no arrow and expand to no rows;
     * positions 2, 3, 6 and 8 get three, three, four and four children.
     */
    private void setupListView(){
        this.listHeaders = new String[]{
                resources.getString(R.string.home_page_name),
                resources.getString(R.string.share_information),
                resources.getString(R.string.financial_information),
                resources.getString(R.string.operational_information),
                resources.getString(R.string.announcements),
                resources.getString(R.string.annual_reports),
                resources.getString(R.string.corporate_governance),
                resources.getString(R.string.calendar),
                resources.getString(R.string.more),
                resources.getString(R.string.downloaded_files)
        };

        listChildren = new HashMap<>();
        // Arrays.asList over an empty array gives a fixed-size list of size 0; calling add or
        // remove on it throws UnsupportedOperationException.
        listChildren.put(listHeaders[0], Arrays.asList(new String[0]));
        listChildren.put(listHeaders[1], Arrays.asList(new String[0]));
        listChildren.put(listHeaders[4], Arrays.asList(new String[0]));
        listChildren.put(listHeaders[5], Arrays.asList(new String[0]));
        listChildren.put(listHeaders[7], Arrays.asList(new String[0]));
        listChildren.put(listHeaders[9], Arrays.asList(new String[0]));

        String[] financialInformation = new String[] {
                resources.getString(R.string.financial_results),
                resources.getString(R.string.presentations),
                resources.getString(R.string.creditor_informaiton)
        };
        listChildren.put(listHeaders[2], Arrays.asList(financialInformation));

        String[] operationalInformation = new String[] {
                resources.getString(R.string.traffic_results),
                resources.getString(R.string.flight_network),
                resources.getString(R.string.fleet)
        };
        listChildren.put(listHeaders[3], Arrays.asList(operationalInformation));

        String[] corporateGovernance = new String[] {
                resources.getString(R.string.board_of_directors),
                resources.getString(R.string.management_team),
                resources.getString(R.string.sustainability),
                resources.getString(R.string.related_documents)
        };
        listChildren.put(listHeaders[6], Arrays.asList(corporateGovernance));

        String[] more = new String[] {
                resources.getString(R.string.fact_sheet),
                resources.getString(R.string.group_companies),
                resources.getString(R.string.analyst_contacts),
                resources.getString(R.string.contact_us)
        };
        listChildren.put(listHeaders[8], Arrays.asList(more));

        // Icons are matched to titles by position, not by name: position 7 (calendar) gets
        // menu_item11 and position 8 (more) gets menu_item8. The array must have at least as many
        // entries as listHeaders, or getGroupView throws ArrayIndexOutOfBoundsException.
        this.headerIcons = new int[] {
                R.drawable.menu_item1,
                R.drawable.menu_item2,
                R.drawable.menu_item3,
                R.drawable.menu_item4,
                R.drawable.menu_item5,
                R.drawable.menu_item6,
                R.drawable.menu_item7,
                R.drawable.menu_item11,
                R.drawable.menu_item8,
                R.drawable.menu_item9
        };
    }

    /**
     * This is a non-static inner class, so it keeps a reference to the enclosing menu item;
     * getGroupView relies on that for getContext() and for the VISIBLE and INVISIBLE constants.
     */
    public class CustomExpandableAdapter extends BaseExpandableListAdapter {

        private Context context;
        private String[] listItemHeaders; // header titles
        // child data in format of header title, child title
        private HashMap<String, List<String>> childListItems;
        private int[] groupIcons;

        public CustomExpandableAdapter(Context context, String[] listItemHeaders,
                                       HashMap<String, List<String>> childListItems, int[] groupIcons) {
            this.context = context;
            this.listItemHeaders = listItemHeaders;
            this.childListItems = childListItems;
            this.groupIcons = groupIcons;
        }

        @Override
        public int getGroupCount() {
            return listItemHeaders.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Finds the children by title text rather than by position; for example, position 2
            // gives the financial title, whose list has 3 entries. A title missing from the map
            // would throw NullPointerException here.
            return this.childListItems.get(this.listItemHeaders[groupPosition]).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.listItemHeaders[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.childListItems.get(this.listItemHeaders[groupPosition])
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, since the first child of every group has id 0, which
            // fits hasStableIds returning false below.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            // Inflates only when the list view offers no recycled row; a recycled row keeps its
            // old text, icon and arrow, so every one of them is set again below.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the list view adds the returned row itself; parent
                // is still passed so the layout parameters in the row's XML are applied.
                convertView = infalInflater.inflate(R.layout.expandable_list_group,
                        parent, false);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            ImageView groupIndicator = (ImageView) convertView
                    .findViewById(R.id.ex_group_indicator);
            ImageView menuItemIcon = (ImageView) convertView
                    .findViewById(R.id.menu_item_icon);

            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
            // getContext() here is the enclosing view's method, while the arrows below use the
            // adapter's own context field.
            menuItemIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), groupIcons[groupPosition]));

            // Childless groups hide the arrow with INVISIBLE rather than GONE, so it still takes
            // its space in the row; otherwise the arrow points up when expanded and down when
            // collapsed.
            if (getChildrenCount(groupPosition) > 0) {
                groupIndicator.setVisibility(VISIBLE);
                if (isExpanded) {
                    groupIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_up));
                } else {
                    groupIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down));
                }
            } else {
                groupIndicator.setVisibility(INVISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Looked up the same way as getChildrenCount, so a childPosition past the end of the
            // list throws IndexOutOfBoundsException.
            final String childText = (String) getChild(groupPosition, childPosition);

            // Recycles rows the same way as group rows; only the text has to be reset.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.expandable_list_item,
                        parent, false);
            }

            TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.lblListItem);

            txtListChild.setText(childText);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets the list view deliver click events for every child row.
            return true;
        }

    }
}
