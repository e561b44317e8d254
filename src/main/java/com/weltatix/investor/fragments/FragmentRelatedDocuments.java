/*
 * Loads related documents and shows them in groups chosen by each document's getData1 value: three
 * known values get their own headers, and every other value falls into an "others" group.
 * groupObjectsByData1 builds a map keyed by display title and collects the titles with a
 * one-letter sort prefix. buildUI sorts those prefixed titles, strips the prefix and passes the
 * titles and the map to RelatedDocumentsAdapter. Each adapter row shows a group header over a
 * nested PDF list.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.PDFListAdapter;
import com.weltatix.investor.utils.comparator.DateComparator;
import com.weltatix.investor.utils.expandableview.CustomExpandableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentRelatedDocuments extends BaseDataLoaderFragment {
    private CustomExpandableList list;

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_related_documents, parent, false);
        list = (CustomExpandableList) rootView.findViewById(R.id.list_of_related_documents);
        ImageView back = (ImageView) rootView.findViewById(R.id.related_back_button);
        back.setOnClickListener(this);
        loadData();
        return rootView;
    }

    private void loadData() {
        getData("info", "related-documents");
    }

    @Override
    public void OnDataReceived(String requestType, String data) {
        super.OnDataReceived(requestType, data);
        if (TextUtils.equals(requestType, "related-documents")) {
            buildUI(data);
        }
    }

    private void buildUI(String data) {
        try {
            JSONArray ar = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> relatedDoc = jsonUtil.getInfoObjectsFromJson(ar);
            // Sorting before grouping fixes the order of the documents within each group.
            Collections.sort(relatedDoc, new DateComparator());
            ArrayList<String> categories = new ArrayList<>();
            HashMap<String, ArrayList<InfoObject>> relatedDocsByCategory = groupObjectsByData1(relatedDoc, categories);
            String others = getString(R.string.others);
            if (categories.contains(others)) {
                categories.remove(others);
                categories.add(categories.size(), others);
            }
            // The sort runs on the prefixed titles, so the groups come out in prefix order a, b,
            // c, d whatever the localised header text is. For example, "bGeneral Assembly" sorts
            // before "dOthers".
            Collections.sort(categories);
            for (int i = 0; i < categories.size(); i++)
                categories.set(i, categories.get(i).substring(1));
            RelatedDocumentsAdapter adapter = new RelatedDocumentsAdapter(categories, relatedDocsByCategory, getContext());
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups the documents by group title, keeping their input order. Each new group's prefixed
     * title is appended to the caller's categories list once.
     */
    private HashMap<String, ArrayList<InfoObject>> groupObjectsByData1(ArrayList<InfoObject> allDocuments, ArrayList<String> categories) {
        HashMap<String, ArrayList<InfoObject>> documentsByData1 = new HashMap<>();
        for (InfoObject document : allDocuments) {
            String data1 = document.getData1();
            String groupTitle = getGroupTitleByValue(data1);
            // The map is keyed by the unprefixed title, matching the stripped titles the adapter
            // looks up later.
            String modified = groupTitle.substring(1);
            ArrayList<InfoObject> documents ;
            if (documentsByData1.containsKey(modified))
                documents = documentsByData1.get(modified);
            else {
                documents = new ArrayList<>();
                categories.add(groupTitle);
            }
            documents.add(document);
            documentsByData1.put(modified, documents);
        }
        return documentsByData1;
    }

    // The leading letter sets the sort order of the groups and is stripped before display
    private String getGroupTitleByValue(String data1) {
        String title;
        switch (data1) {
            case "corporate-governance":
                title = "a" + getString(R.string.corporate_governance_header);
                break;
            case "general-assembly":
                title = "b" + getString(R.string.general_assembly);
                break;
            case "policies":
                title = "c" + getString(R.string.policies);
                break;
            default:
                title = "d" + getString(R.string.others);
        }
        return title;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.related_back_button) {
            backToHomePage();
        }
    }

    /**
     * Has one row per group title. Each title must be a key of documentsByTitle, which buildUI
     * ensures by stripping the same prefix that groupObjectsByData1 dropped.
     */
    class RelatedDocumentsAdapter extends BaseAdapter {
        private ArrayList<String> titles;
        private HashMap<String, ArrayList<InfoObject>> documentsByTitle;
        Context context;

        public RelatedDocumentsAdapter(ArrayList<String> titles, HashMap<String, ArrayList<InfoObject>> documentsByTitle, Context context) {
            this.titles = titles;
            this.documentsByTitle = documentsByTitle;
            this.context = context;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Reuses the presentations row layout, so the year and list ids serve here as the
                // group title and the group's document list.
                view = inflater.inflate(R.layout.presentation_item, viewGroup, false);
            }

            TextView title = (TextView) view.findViewById(R.id.presentation_year);
            ListView presentations = (ListView) view.findViewById(R.id.list_of_presentations_by_year);
            title.setText(titles.get(i));
            ArrayList<InfoObject> documents = documentsByTitle.get(titles.get(i));

            presentations.setAdapter(new PDFListAdapter(context, documents));
            title.setText(titles.get(i));
            presentations.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            // Uses the same height rule as the presentations rows: 90 dp for a single document,
            // otherwise 80 dp each. For example, one document at density 3.0 gives (int)(90 * 3.0
            // * 1) = 270 px.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float d = metrics.density;
            if (documents.size() == 1) {
                presentations.getLayoutParams().height = (int) (90 * d * documents.size());
            } else
                presentations.getLayoutParams().height = (int) (80 * d * documents.size());
            return view;
        }
    }
}
