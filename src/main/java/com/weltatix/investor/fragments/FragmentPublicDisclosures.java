/*
 * Loads the public disclosures, lists them by date and lets the user narrow the list by year and
 * month with two spinners. buildUI parses and sorts the JSON, fills the year spinner with the
 * distinct years after an "all years" entry, and fills the month spinner with the months resource
 * after an "all months" entry. Each spinner selection writes its value into a one-element array
 * shared by both listeners and sends "year-month" to the adapter's filter, which rebuilds the
 * shown list from the full list. Tapping a row opens FragmentPublicDisclosureDetail with the full
 * list and the tapped object.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentPublicDisclosures extends BaseDataLoaderFragment {
    private Spinner years;
    private Spinner month;
    private ListView list;

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_public_disclosures, parent, false);
        years = (Spinner) rootView.findViewById(R.id.spinner_of_years);
        month = (Spinner) rootView.findViewById(R.id.spinner_of_months);
        ImageView back = (ImageView) rootView.findViewById(R.id.disclosure_back_button);
        back.setOnClickListener(this);
        list = (ListView) rootView.findViewById(R.id.list_of_public_disclosures);

        loadData();
        return rootView;
    }

    private void loadData() {
        getData("info", "public-disclosures");
    }

    @Override
    public void OnDataReceived(String requestType, String data) {
        super.OnDataReceived(requestType, data);
        if (TextUtils.equals(requestType, "public-disclosures")) {
            buildUI(data);
        }
    }

    private void buildUI(String data) {
        try {
            JSONArray ar = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            final ArrayList<InfoObject> disclosures = jsonUtil.getInfoObjectsFromJson(ar);
            // Sorting here fixes the order of both the list rows and the years, which
            // getResultsYear collects in first-seen order.
            Collections.sort(disclosures, new DateComparator());
            final ArrayList<String> yearsList = getResultsYear(disclosures);
            // Position 0 stands for "all years", so a spinner position i > 0 maps straight to
            // yearsList.get(i), and position 0 maps to the filter value 0.
            yearsList.add(0, getString(R.string.all_years));
            String[] monthArray = getResources().getStringArray(R.array.months_array);
            ArrayList<String> monthsList = new ArrayList<>(Arrays.asList(monthArray));
            // With "all months" at position 0, month entry i is passed to the filter as month
            // number i and later compared against getMonth() + 1.
            monthsList.add(0, getString(R.string.all_months));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_title_layout, yearsList);
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_title_layout, monthsList);
            years.setAdapter(adapter);
            month.setAdapter(monthAdapter);
            adapter.setDropDownViewResource(R.layout.spinner_layout);
            monthAdapter.setDropDownViewResource(R.layout.spinner_layout);
            final PublicDisclosureAdapter publicDisclosureAdapter = new PublicDisclosureAdapter(disclosures, getContext());
            list.setAdapter(publicDisclosureAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    FragmentPublicDisclosureDetail detailDisclosureFragment = new FragmentPublicDisclosureDetail();
                    Bundle disclosureInfo = new Bundle();
                    // The whole sorted list is passed, not the filtered one, so the detail screen
                    // can step through every disclosure.
                    disclosureInfo.putParcelableArrayList("disclosures", disclosures);
                    // The item comes from the adapter's current, possibly filtered list; the
                    // detail screen locates it in the full list by its description.
                    InfoObject disclosureObject = (InfoObject) adapterView.getItemAtPosition(i);
                    disclosureInfo.putInt("disclosurePosition", i);
                    disclosureInfo.putParcelable("disclosureObject", disclosureObject);
                    detailDisclosureFragment.setArguments(disclosureInfo);
                    setFragmentWithBackButton(detailDisclosureFragment, FragmentPublicDisclosures.this, "Detail");
                }
            });
            // Single-element arrays let both anonymous listeners read and write the current
            // selections. Each filter call therefore combines the latest year with the latest
            // month.
            final int[] yearSelected = new int[1];
            final int[] monthSelected = new int[1];
            years.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        yearSelected[0] = 0;
                    } else {
                        // Year entries were built from getYear() values, so parsing them gives
                        // back the number the filter compares against.
                        yearSelected[0] = Integer.valueOf(yearsList.get(i));
                    }
                    // For example, year 2018 with "all months" sends "2018-0", which keeps every
                    // disclosure of 2018.
                    publicDisclosureAdapter.getFilter().filter(yearSelected[0] + "-" + monthSelected[0]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Only resets the stored year; the list is re-filtered on the next selection
                    // from either spinner.
                    yearSelected[0] = 0;
                }
            });
            month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        monthSelected[0] = i;
                    publicDisclosureAdapter.getFilter().filter(yearSelected[0] + "-" + monthSelected[0]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    monthSelected[0] = 0;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each distinct year as a string, in the order of its first object.
     */
    private ArrayList<String> getResultsYear(ArrayList<InfoObject> allResults) {
        ArrayList<String> years = new ArrayList<>();
        for (InfoObject res : allResults)
            if (!years.contains("" + res.getYear()))
                years.add(res.getYear() + "");
        return years;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.disclosure_back_button) {
            backToHomePage();
        }
    }

    private class PublicDisclosureAdapter extends BaseAdapter implements Filterable {
        private ArrayList<InfoObject> disclosures;
        /**
         * Keeps the full list. Filtering always starts from it and stores its result in a new
         * list, so widening a selection again after narrowing it restores the removed rows.
         */
        private ArrayList<InfoObject> original;
        private Context context;
        private Filter filter;

        public PublicDisclosureAdapter(ArrayList<InfoObject> disclosures, Context context) {
            this.disclosures = disclosures;
            this.original = disclosures;
            this.context = context;
        }

        @Override
        public int getCount() {
            return disclosures.size();
        }

        @Override
        public Object getItem(int i) {
            return disclosures.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.public_disclosure_item, viewGroup, false);
            }

            TextView date = (TextView) view.findViewById(R.id.disclosure_date);
            TextView title = (TextView) view.findViewById(R.id.disclosure_name);
            InfoObject d = disclosures.get(i);
            date.setText(d.getDate());
            title.setText(d.getTitle());
            return view;
        }

        @Override
        public Filter getFilter() {
            // One filter for the adapter, so that a newer selection is never overtaken by an older one
            if (filter == null) filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    // Constraint has the form "year-month"; 0 means no restriction
                    String[] sp = (charSequence + "").split("-");
                    // performFiltering runs on a Filter worker thread, so it reads only original
                    // and builds its own lists. Both halves of the constraint must parse as
                    // integers.
                    int year = Integer.valueOf(sp[0]);
                    int month = Integer.valueOf(sp[1]);
                    ArrayList<InfoObject> filteredResults = new ArrayList<>();
                    if (year == 0)
                        filteredResults.addAll(original);
                    else
                        for (InfoObject d : original)
                            if (d.getYear() == year)
                                filteredResults.add(d);

                    // The month test runs after the year test, so both restrictions apply
                    // together; month 0 skips it.
                    if (month != 0) {
                        Iterator<InfoObject> it = filteredResults.iterator();
                        ArrayList<InfoObject> newResults = new ArrayList<>();

                        while (it.hasNext()) {
                            InfoObject d = it.next();
                            // getMonth() is compared after adding one, so the filter value 3 keeps
                            // objects whose getMonth() returns 2.
                            if (d.getMonth() + 1 == month) {
                                newResults.add(d);
                            }
                        }
                        filteredResults.clear();
                        filteredResults.addAll(newResults);
                    }
                    results.count = filteredResults.size();
                    results.values = filteredResults;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Runs on the UI thread and replaces the shown list with the filtered one;
                    // original is left untouched.
                    disclosures = (ArrayList<InfoObject>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
            return filter;
        }
    }
}
