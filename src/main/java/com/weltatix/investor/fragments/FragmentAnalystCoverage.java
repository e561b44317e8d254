/*
 * Shows the analyst coverage list. onCreateView wires the back button and the list, then requests
 * the "analyst-coverage" key of the "info" class through getData. When OnDataReceived brings that
 * key, buildUI parses the JSON into InfoObject items, sorts them with a collator for the current
 * language and hands them to AnalystContactsAdapter, which fills one row per item.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.expandableview.CustomExpandableList;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentAnalystCoverage extends BaseDataLoaderFragment{
    private CustomExpandableList analystList;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analyst_contacts, container, false);

        TextView analystContactTopDescripiton = (TextView)view.findViewById(R.id.analyst_contact_top_descripiton);
        // Lets the top description scroll inside its own TextView.
        analystContactTopDescripiton.setMovementMethod(new ScrollingMovementMethod());
        ImageView back_button = (ImageView) view.findViewById(R.id.analyst_back_button);
        back_button.setOnClickListener(this);
        analystList = (CustomExpandableList) view.findViewById(R.id.list_of_analysts);
        loadData();
        return view;
    }

    private void loadData(){
        getData("info", "analyst-coverage");
    }

    @Override
    public void OnDataReceived(String type, String data) {
        super.OnDataReceived(type, data);

        // Other keys delivered to this fragment are ignored.
        if (TextUtils.equals(type, "analyst-coverage")) {
            buildUI(data);
        }
    }

    private void buildUI(String data){
        try {
            final GeneralPreferences gp = new GeneralPreferences(getContext());
            final String lang = gp.getLanguage();
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<InfoObject> list = new JSONUtil().getInfoObjectsFromJson(jsonArray);

            // The collator compares by the rules of the language's locale rather than by raw
            // character codes.
            final Collator trCollator = Collator.getInstance(new Locale(lang));
            Collections.sort(list, new Comparator<InfoObject>() {
                @Override
                public int compare(InfoObject lhs, InfoObject rhs) {
                    // For "tr" the items sort by title; for any other language they sort by data3.
                    if(lang.contentEquals("tr"))
                        return trCollator.compare(lhs.getTitle(), rhs.getTitle());
                    else
                        return trCollator.compare(lhs.getData3(), rhs.getData3());
                }
            });
            AnalystContactsAdapter adapter = new AnalystContactsAdapter(list, getContext(), lang);
            analystList.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.analyst_back_button){
            backToHomePage();
        }
    }

    /**
     * Adapter over the sorted list; each item's id is simply its position.
     */
    class AnalystContactsAdapter extends BaseAdapter {
        ArrayList<InfoObject> list;
        Context cnt;
        String language;

        public AnalystContactsAdapter(ArrayList<InfoObject> list, Context cnt, String language) {
            this.list = list;
            this.cnt = cnt;
            this.language = language;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(cnt).inflate(R.layout.analyst_contact_item, parent, false);
            }

            TextView companyName = (TextView) convertView.findViewById(R.id.analyst_contact_company_name);
            TextView analystName = (TextView) convertView.findViewById(R.id.analyst_contact_analyst_name);
            TextView analystPhoneNumber = (TextView) convertView.findViewById(R.id.analyst_contact_phone_number);
            TextView analystEmail = (TextView) convertView.findViewById(R.id.analyst_contact_email);
            InfoObject item = list.get(position);

            // Only "en" shows data3 as the company name; any other language shows the title.
            if(language.contentEquals("en"))
                companyName.setText(item.getData3());
            else
                companyName.setText(item.getTitle());

            analystName.setText(item.getData1());

            String phone = item.getData2();
            // Adds a leading plus when none appears anywhere in the number, e.g. "12345" becomes
            // "+12345", while "+12345" stays as it is.
            if (!phone.contains("+"))
                phone = "+"+phone;
            analystPhoneNumber.setText(phone);

            // The item's url field is shown as the email address.
            analystEmail.setText(item.getUrl());

            return convertView;
        }


    }
}
