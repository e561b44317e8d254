/*
 * Fetches the "group-companies" data through the base loader, sorts the parsed InfoObject records
 * with NameComparator, and lists each record's title, description and URL in a
 * CustomExpandableList. onCreateView starts the request, OnDataReceived passes on only replies for
 * that service name, and buildUI installs a fresh adapter over the sorted list.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.NameComparator;
import com.weltatix.investor.utils.expandableview.CustomExpandableList;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentGroupCompanies extends BaseDataLoaderFragment {

    private CustomExpandableList list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_group_companies, container, false);
        list = (CustomExpandableList) mView.findViewById(R.id.group_companies_list);
        ImageView backBtn = (ImageView) mView.findViewById(R.id.group_companies_back_button);
        backBtn.setOnClickListener(this);
        loadData();
        return mView;
    }

    private void loadData(){
        getData("info","group-companies");
    }

    @Override
    public void OnDataReceived(String serviceName, String data) {
        super.OnDataReceived(serviceName, data);
        // Replies for any other service name that reach this callback are ignored.
        if(TextUtils.equals(serviceName, "group-companies")) {
            buildUI(data);
        }
    }

    /**
     * A JSON parse error is logged and leaves the list without an adapter.
     */
    private void buildUI(String data){
        try {
            JSONArray json = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> companyList = jsonUtil.getInfoObjectsFromJson(json);
            Collections.sort(companyList,new NameComparator());
            GroupCompaniesAdapter adapter = new GroupCompaniesAdapter(companyList,getContext());
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The back button returns to the home page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_companies_back_button:
                backToHomePage();
                break;
        }
    }

    /**
     * Plain adapter over the sorted list; item ids are simply row positions.
     */
    public class GroupCompaniesAdapter extends BaseAdapter {
        ArrayList<InfoObject> list;
        Context context;
        public GroupCompaniesAdapter(final ArrayList<InfoObject> list, final Context context){
            this.list=list;
            this.context= context;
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
            // Recycled rows are reused, and all three text fields are overwritten for every
            // position, so no stale text survives.
            if(convertView == null){
                convertView= LayoutInflater.from(context).inflate(R.layout.group_company_item,parent,false);
            }

            TextView name = (TextView) convertView.findViewById(R.id.group_company_name);
            TextView description = (TextView) convertView.findViewById(R.id.group_company_description);
            TextView webURL = (TextView) convertView.findViewById(R.id.group_company_web_url);

            InfoObject infoObject= list.get(position);

            name.setText(infoObject.getTitle());
            description.setText(infoObject.getDescription());
            // The URL is only shown as text; no click handling is attached here.
            webURL.setText(infoObject.getUrl());

            return convertView;
        }
    }
}
