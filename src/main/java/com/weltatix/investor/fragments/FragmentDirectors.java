/*
 * Shows either the board of directors or the management team as a list, chosen by the "TYPE"
 * string in the fragment arguments. onCreateView sets the page title from that string and asks the
 * inherited loader for that item of the "info" data. OnDataReceived passes a matching response to
 * buildUI, which parses it into InfoObject rows, reverses their order and binds them through
 * DirectorsAdapter. Tapping a row opens FragmentDirectorsDetails with that row's object, and the
 * back button returns to the home page.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.network.ImageDownloadedListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Directors
 */
public class FragmentDirectors extends BaseDataLoaderFragment {

    /**
     * Set in onCreateView; buildUI uses it when a response arrives, so it relies on the view
     * having been created first.
     */
    private ListView directorsList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_directors, container, false);

        directorsList = (ListView) rootView.findViewById(R.id.list_of_directors);

        TextView pageTitle = (TextView) rootView.findViewById(R.id.directors_page_title);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.directors_back_button);
        backButton.setOnClickListener(this);

        // Without arguments nothing is requested and the list stays empty. A missing "TYPE" falls
        // back to EMPTY_OBJECT_TAG, which matches neither case, so the layout's own title stays,
        // and that tag is still passed to loadData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String item = bundle.getString("TYPE", EMPTY_OBJECT_TAG);
            switch (item) {
                case "board-of-directors":
                    pageTitle.setText(getString(R.string.board_of_directors));
                    break;
                case "management-team":
                    pageTitle.setText(getString(R.string.management_team));
                    break;
            }

            loadData(item);
        }

        return rootView;
    }

    private void loadData(String item) {
        getData("info", item);
    }

    @Override
    public void OnDataReceived(String type, String response) {
        super.OnDataReceived(type, response);

        // Only these two list types build rows; any other type, including the fallback tag, gets
        // just the base class handling above.
        if (TextUtils.equals(type, "management-team") ||
                TextUtils.equals(type, "board-of-directors")) {
            buildUI(response);
        }
    }

    private void buildUI(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            final ArrayList<InfoObject> directors = new JSONUtil().getInfoObjectsFromJson(jsonArray);
            // Rows are shown in the reverse of the JSON array's order, so [A, B, C] is listed C,
            // B, A. The click listener reads this same reversed list, so position i still maps to
            // the row shown at i.
            Collections.reverse(directors);
            DirectorsAdapter adapter = new DirectorsAdapter(directors, getContext());
            directorsList.setAdapter(adapter);
            directorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showDetails(directors.get(position));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.directors_back_button) {
            backToHomePage();
        }
    }

    /**
     * Binds the director list to rows holding a picture, a name from getTitle and a position from
     * getData1; one WSUtil serves every row's image request.
     */
    private class DirectorsAdapter extends BaseAdapter {

        ArrayList<InfoObject> directors;
        Context context;
        WSUtil wsUtil;

        public DirectorsAdapter(ArrayList<InfoObject> list, Context con) {
            directors = list;
            context = con;
            wsUtil = new WSUtil();
        }

        @Override
        public int getCount() {
            return directors.size();
        }

        @Override
        public Object getItem(int i) {
            return directors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // ListView hands back a recycled row in v; a new row is inflated only when none is
            // offered.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.director_item, viewGroup, false);
            }

            final ImageView directorPic = (ImageView) v.findViewById(R.id.director_pic);
            TextView directorName = (TextView) v.findViewById(R.id.director_name);
            TextView directorPosition = (TextView) v.findViewById(R.id.director_position);

            final InfoObject director = directors.get(i);

            String imageUrl = "https://ws.example/investorapp-ws/image/" + director.getUrl();

            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "http://www.carrier.example";
            }

            // A reused row drops the picture of the director it showed before
            directorPic.setImageDrawable(null);
            // The tag records which director the row now shows. A recycled row may be rebound
            // before its download finishes, so the callback sets the bitmap only if the tag is
            // still the same object, and a late image never lands on another director's row.
            directorPic.setTag(director);
            wsUtil.getImage(context, imageUrl, new ImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Bitmap bmp) {
                    System.gc();
                    if (bmp != null && directorPic.getTag() == director) {
                        directorPic.setImageBitmap(bmp);
                    }
                }
            });

            directorName.setText(director.getTitle());
            directorPosition.setText(director.getData1());

            return v;
        }
    }

    /**
     * Passes the clicked object as a Parcelable under "directorObject", the key
     * FragmentDirectorsDetails reads in onCreate, and opens it under the "Details" tag, passing
     * this fragment along.
     */
    private void showDetails(InfoObject info) {
        FragmentDirectorsDetails fddf = new FragmentDirectorsDetails();
        Bundle bundle = new Bundle();
        bundle.putParcelable("directorObject", info);
        fddf.setArguments(bundle);
        setFragmentWithBackButton(fddf, FragmentDirectors.this, "Details");
    }

}
