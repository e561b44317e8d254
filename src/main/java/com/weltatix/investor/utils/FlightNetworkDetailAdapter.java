/*
 * Fills a ListView with one single-line text row per InfoObject. Each row shows the item's Turkish
 * or English name, chosen by the language given at construction, and falls back to the title when
 * that name is empty.
 */
package com.weltatix.investor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltatix.investor.objects.InfoObject;

import java.util.ArrayList;

/**
 * Rows of localized destination names: data1 in Turkish, data2 in English (the title when empty).
 */
public class FlightNetworkDetailAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<InfoObject> items;
    /**
     * Only "tr" picks data1; any other value, null included, picks data2.
     */
    private final String language;

    public FlightNetworkDetailAdapter(Context context, ArrayList<InfoObject> items, String language) {
        this.context = context;
        this.items = items;
        this.language = language;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates the platform's
        // one-line layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setText(getName(items.get(position)));
        return convertView;
    }

    private String getName(InfoObject item) {
        // Example: with language "en" and data2 "", the row shows the title; TextUtils.isEmpty
        // also treats a null name as empty.
        String name = "tr".equals(language) ? item.getData1() : item.getData2();
        if (TextUtils.isEmpty(name)) {
            name = item.getTitle();
        }
        return name;
    }
}
