/*
 * Lists fact sheets: onCreateView requests the "fact-sheet" item of the "info" data, and
 * OnDataReceived hands the matching response to buildUI, which parses it, orders it by
 * DateComparator and binds it through PDFListAdapter. The back button returns to the home page.
 */
package com.weltatix.investor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.PDFListAdapter;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fact Sheet
 */
public class FragmentFactSheet extends BaseDataLoaderFragment {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fact_sheet, container, false);

        list = (ListView) rootView.findViewById(R.id.list_of_fact_sheets);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.fact_sheet_back_button);
        backButton.setOnClickListener(this);

        loadData();

        return rootView;
    }

    private void loadData() {
        getData("info", "fact-sheet");
    }

    @Override
    public void OnDataReceived(String type, String response) {
        super.OnDataReceived(type, response);

        // Responses of any other type get only the base class handling above.
        if (TextUtils.equals(type, "fact-sheet")) {
            buildUI(response);
        }
    }

    private void buildUI(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<InfoObject> items = new JSONUtil().getInfoObjectsFromJson(jsonArray);
            Collections.sort(items, new DateComparator());

            PDFListAdapter adapter = new PDFListAdapter(getContext(), items);
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.fact_sheet_back_button) {
            backToHomePage();
        }
    }
}
