/*
 * Lists financial result documents requested under the "financial-results" tag and lets the user
 * narrow them with a year spinner and a quarter spinner. onCreateView fills the fixed quarter
 * choices and asks for the data. buildUI then parses and sorts the results, derives the year
 * choices, creates the PDFListAdapter and registers both spinner listeners. The two listeners
 * share the current year and quarter through one-element arrays, and each sends both values to the
 * adapter's filter as one "year-quarter" string.
 */
package com.weltatix.investor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.PDFListAdapter;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentFinancialResults extends BaseDataLoaderFragment {
    private Spinner yearSpinner, quarterSpinner;
    private ListView list;
    /**
     * Created in buildUI. The spinner listeners are registered after it, so they never run before
     * it exists.
     */
    private PDFListAdapter pdfAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_financial = inflater.inflate(R.layout.fragment_financial_results, container, false);

        list = (ListView) view_financial.findViewById(R.id.list_of_financial_results);

        ImageView backButton = (ImageView) view_financial.findViewById(R.id.financial_results_back_button);
        yearSpinner = (Spinner) view_financial.findViewById(R.id.financial_spinner_of_years);
        quarterSpinner = (Spinner) view_financial.findViewById(R.id.financial_spinner_of_quarters);

        backButton.setOnClickListener(this);

        // Spinner positions 0 to 4 mean all months, then 3, 6, 9 and 12 months. The listener sends
        // the position itself, not the month count.
        ArrayList<String> quarters = new ArrayList<>();
        quarters.add(getString(R.string.all_months));
        quarters.add("3 "+getString(R.string.month));
        quarters.add("6 "+getString(R.string.month));
        quarters.add("9 "+getString(R.string.month));
        quarters.add("12 "+getString(R.string.month));
        ArrayAdapter<String> quarterAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_title_layout, quarters);
        quarterAdapter.setDropDownViewResource(R.layout.spinner_layout);

        quarterSpinner.setAdapter(quarterAdapter);

        loadData();

        return view_financial;
    }

    private void loadData() {
        getData("info","financial-results");
    }

    @Override
    public void OnDataReceived(String tag, String data) {
        super.OnDataReceived(tag, data);
        // Only the "financial-results" tag, the one passed in loadData, builds the list.
        if(TextUtils.equals(tag,"financial-results")){
            buildUI(data);
        }
    }

    private void buildUI(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<InfoObject> results = jsonUtil.getInfoObjectsFromJson(jsonArray);

            Collections.sort(results, new DateComparator());

            ArrayList<String> resultYears = getResultsYear(results);
            // With "all years" inserted at index 0, each later spinner position maps directly to
            // the same index in this list.
            resultYears.add(0, getString(R.string.all_years));

            ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_title_layout, resultYears);
            yearAdapter.setDropDownViewResource(R.layout.spinner_layout);

            pdfAdapter = new PDFListAdapter(getContext(), results);

            yearSpinner.setAdapter(yearAdapter);

            setSpinnerListeners(resultYears);

            list.setAdapter(pdfAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects distinct years as strings in first-seen order of the sorted list. For example,
     * results from 2017, 2017 and 2016 give ["2017", "2016"].
     */
    private ArrayList<String> getResultsYear(ArrayList<InfoObject> results) {
        ArrayList<String> resultsYear = new ArrayList<String>();
        for (InfoObject result : results) {
            if (!resultsYear.contains("" + result.getYear()))
                resultsYear.add("" + result.getYear());
        }
        return resultsYear;
    }

    private void setSpinnerListeners(final ArrayList<String> years) {
        // One-element arrays let both anonymous listeners update and read the same selections from
        // a final local.
        final int[] yearSelected = new int[1];
        final int[] quarterSelected = new int[1];

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "all years" entry and is sent as year 0. Other positions are
                // parsed back to the int year.
                if (position == 0)
                    yearSelected[0] = 0;
                else
                    yearSelected[0] = Integer.valueOf(years.get(position));
                // For example, year 2016 with the quarter spinner at position 2 sends "2016-2".
                pdfAdapter.getFilter().filter(yearSelected[0] + "-" + quarterSelected[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                yearSelected[0] = 0;
            }
        });

        quarterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw spinner position is stored, so 0 stands for all months.
                quarterSelected[0] = position;
                pdfAdapter.getFilter().filter(yearSelected[0] + "-" + quarterSelected[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                quarterSelected[0] = 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.financial_results_back_button)
            backToHomePage();
    }
}
