/*
 * Shows the sustainability screen. Creating the view wires up the back button and requests data
 * with getData("info", "sustainability"). The reply comes back through OnDataReceived, and only a
 * reply of type "sustainability" is passed to buildUI. buildUI parses the JSON array into
 * InfoObjects and shows the first description that is long enough in a scrollable text view. It
 * then lists every object, sorted by DateComparator, through a PDFListAdapter.
 */
package com.weltatix.investor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.PDFListAdapter;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentSustainability extends BaseDataLoaderFragment {

    private TextView description;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sustainability, container, false);
        list = (ListView) v.findViewById(R.id.list_of_sustainability);

        description = (TextView) v.findViewById(R.id.sustainability_description);
        ImageView backButton = (ImageView) v.findViewById(R.id.sustainability_back_button);
        backButton.setOnClickListener(this);

        // Called only after list and description are assigned, because buildUI writes to both
        // fields.
        loadData();
        return v;
    }

    private void loadData(){
        getData("info", "sustainability");
    }

    @Override
    public void OnDataReceived(String type, String data) {
        super.OnDataReceived(type, data);
        // Replies of any other type reach only the superclass; TextUtils.equals returns false for
        // a null type instead of throwing.
        if (TextUtils.equals(type, "sustainability")){
            buildUI(data);
        }
    }

    private void buildUI(String result_data){
        try {
            JSONArray array = new JSONArray(result_data);
            ArrayList<InfoObject> objects = (new JSONUtil()).getInfoObjectsFromJson(array);

            //Use the first description longer than 10 characters.
            String descriptionText = "";
            for (InfoObject o: objects) {
                // The test is strictly greater than, so a description of exactly 10 characters is
                // skipped; if none qualifies, the view gets an empty string.
                if (o.getDescription().length() > 10) {
                    descriptionText = o.getDescription();
                    break;
                }
            }

            description.setText(descriptionText);
            description.setMovementMethod(new ScrollingMovementMethod());

            Collections.sort(objects, new DateComparator());
            PDFListAdapter adapter = new PDFListAdapter(getContext(), objects);
            list.setAdapter(adapter);

        } catch (JSONException e){
            // Malformed JSON leaves the text and the list as they were, apart from the printed
            // stack trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sustainability_back_button:
                backToHomePage();
                break;
        }
    }
}
