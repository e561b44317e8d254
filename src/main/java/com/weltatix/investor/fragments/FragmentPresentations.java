/*
 * Shows PDF documents of one kind (presentations, traffic figures or annual reports) as one row
 * per year, each row holding a nested list of that year's documents. onCreateView reads the "TYPE"
 * argument, picks the page title and icon, and asks the base loader for "info" data of that type.
 * OnDataReceived passes the JSON for the three known types to buildUI. buildUI parses and sorts
 * it, groups it by year, and hands the years and the groups to PresentationsAdapter. With no
 * arguments or an empty type, the activity's getHomePage is called instead of loading.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import com.weltatix.investor.MainActivity;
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

public class FragmentPresentations extends BaseDataLoaderFragment {
    private CustomExpandableList list;
    private int iconId = R.drawable.presentations_icon;

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_presentations, parent, false);
        list = (CustomExpandableList) root.findViewById(R.id.list_of_presentations);
        ImageView image = (ImageView) root.findViewById(R.id.presentations_icon);
        TextView title = (TextView) root.findViewById(R.id.presentation_page_title);
        ImageView back = (ImageView) root.findViewById(R.id.presentations_back_button);
        back.setOnClickListener(this);
        String titleStr = "";
        Bundle info = getArguments();
        if (info == null) {
            ((MainActivity) getActivity()).getHomePage();
        } else {
            // Falls back to the base class's EMPTY_OBJECT_TAG when the key is missing. Loading
            // happens only when the resulting string is non-empty; otherwise the home page is
            // requested.
            String type = info.getString("TYPE", EMPTY_OBJECT_TAG);
            if (type.length() > 0) {
                if (type.contentEquals("presentations")) {
                    titleStr = getString(R.string.presentations);
                } else if (type.contentEquals("traffic-figures")) {
                    titleStr = getString(R.string.traffic_results);
                    iconId = R.drawable.traffic_results;
                } else if (type.contentEquals("annual-reports")) {
                    titleStr = getString(R.string.annual_reports);
                    iconId = R.drawable.annual_reports_icon;
                }

                // The type string is also the request type that OnDataReceived later checks, so
                // only the three handled types ever reach buildUI.
                loadData(type);
            } else {
                ((MainActivity) getActivity()).getHomePage();
            }
        }
        // Runs on every path, including the home-page redirects, so the icon and title views are
        // always set before the view is returned.
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), iconId));
        title.setText(titleStr);
        return root;
    }

    private void loadData(String type) {

        getData("info", type);
    }

    @Override
    public void OnDataReceived(String requestType, String data) {
        // Base handling runs first; responses whose request type is not one of the three below are
        // left to the base class only.
        super.OnDataReceived(requestType, data);
        if (TextUtils.equals(requestType, "presentations")
                || TextUtils.equals(requestType, "traffic-figures")
                || TextUtils.equals(requestType, "annual-reports")) {
            buildUI(data);
        }
    }

    private void buildUI(String data) {
        try {
            JSONArray ar = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> presentations = jsonUtil.getInfoObjectsFromJson(ar);
            // Sorting before grouping makes each year's list, and the order in which years are
            // first met, follow DateComparator. For example, sorted objects from 2019, 2019 and
            // 2018 give years ["2019", "2018"] and the map {"2019": [a, b], "2018": [c]}.
            Collections.sort(presentations, new DateComparator());
            ArrayList<String> years = new ArrayList<>();
            HashMap<String, ArrayList<InfoObject>> presentationsByYear = groupObjectsByYear(presentations, years);

            PresentationsAdapter adapter = new PresentationsAdapter(years, presentationsByYear, getContext());
            list.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the map from year string to that year's objects, kept in input order. It also
     * appends each distinct year to the caller's years list the first time it is met, which
     * becomes the row order of the adapter.
     */
    private HashMap<String, ArrayList<InfoObject>> groupObjectsByYear(ArrayList<InfoObject> presentations, ArrayList<String> years) {
        HashMap<String, ArrayList<InfoObject>> presentationsYear = new HashMap<>();
        for (InfoObject presentation : presentations) {
            String year = "" + presentation.getYear();
            ArrayList<InfoObject> presentationsByYear = presentationsYear.get(year);
            if (presentationsByYear == null || presentationsByYear.size() == 0) {
                presentationsByYear = new ArrayList<>();
                // Each year is added once, when its list is first created; later objects of the
                // same year reuse the existing list.
                years.add(year);
            }
            presentationsByYear.add(presentation);
            presentationsYear.put(year, presentationsByYear);
        }
        return presentationsYear;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.presentations_back_button) {
            backToHomePage();
        }
    }

    /**
     * Has one row per entry of years; each row looks up its documents in the map by the same year
     * string, so both must come from groupObjectsByYear.
     */
    class PresentationsAdapter extends BaseAdapter {
        private ArrayList<String> years;
        private HashMap<String, ArrayList<InfoObject>> presentationsByYear;
        Context context;

        public PresentationsAdapter(ArrayList<String> years, HashMap<String, ArrayList<InfoObject>> presentationsByYear, Context context) {
            this.years = years;
            this.presentationsByYear = presentationsByYear;
            this.context = context;
        }

        @Override
        public int getCount() {
            return years.size();
        }

        @Override
        public Object getItem(int i) {
            return years.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as is; every child is rebound below, so no data from
            // the previous year leaks through.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.presentation_item, viewGroup, false);
            }

            TextView year = (TextView) view.findViewById(R.id.presentation_year);
            ListView presentations = (ListView) view.findViewById(R.id.list_of_presentations_by_year);
            year.setText(years.get(i));
            ArrayList<InfoObject> presentations_byY = presentationsByYear.get(years.get(i));
            ArrayList<String> presentationTitles = new ArrayList<>();
            // The titles are collected only so that their count can size the nested list below.
            for (int j = 0; j < presentations_byY.size(); j++) {
                presentationTitles.add(presentations_byY.get(j).getTitle());
            }
            presentations.setAdapter(new PDFListAdapter(getContext(), presentations_byY));
            year.setText(years.get(i));
            presentations.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            // The nested ListView gets an explicit height in pixels: 90 dp for a single document,
            // otherwise 80 dp per document. For example, at density 2.0 with 3 documents the
            // height is (int)(80 * 2.0 * 3) = 480 px.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float d = metrics.density;
            if (presentationTitles.size() == 1) {
                presentations.getLayoutParams().height = (int) (90 * d * presentationTitles.size());
            } else
                presentations.getLayoutParams().height = (int) (80 * d * presentationTitles.size());
            return view;
        }
    }
}
