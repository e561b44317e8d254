/*
 * Lists the files recorded as downloaded, read as a JSON array string from GeneralPreferences,
 * parsed into InfoObject rows and ordered by DateComparator. Each row can open its PDF through the
 * shared CustomDownloadManager, delete the file, or share a shortened link to it via WSUtil and
 * ShareTextIntent. The list is built once in onCreateView; a deletion removes the row from the
 * adapter's own list and redraws it at once.
 */
package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatix.investor.R;
import com.weltatix.investor.network.CustomDownloadManager;
import com.weltatix.investor.network.RequestSuccessListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.ShareTextIntent;
import com.weltatix.investor.utils.comparator.DateComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Downloaded files
 */
public class FragmentDownloadedFiles extends BaseFragment {

    private ListView downloaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloaded_files, container, false);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.downloaded_back_button);
        backButton.setOnClickListener(this);

        downloaded = (ListView) rootView.findViewById(R.id.downloaded_items);

        showDownloadedFiles();

        return rootView;
    }

    private void showDownloadedFiles() {
        String files = new GeneralPreferences(getContext()).getDownloadedFileList();

        // If the stored string is not a valid JSON array, the exception is only logged and the
        // list gets no adapter, so the screen shows no rows.
        try {
            JSONArray jsonArray = new JSONArray(files);
            ArrayList<InfoObject> fileList = new JSONUtil().getInfoObjectsFromJson(jsonArray);

            Collections.sort(fileList, new DateComparator());

            DownloadedFileAdapter downloadedFileAdapter = new DownloadedFileAdapter(getContext(), fileList);

            downloaded.setAdapter(downloadedFileAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.downloaded_back_button) {
            backToHomePage();
        }
    }

    private class DownloadedFileAdapter extends BaseAdapter {

        private ArrayList<InfoObject> downloads;
        private Context con;
        /**
         * Obtained through getInstance, so opening and deleting go through one shared manager.
         */
        private CustomDownloadManager dm;
        private WSUtil wsUtil;

        public DownloadedFileAdapter(Context context, ArrayList<InfoObject> list) {
            downloads = list;
            con = context;
            dm = CustomDownloadManager.getInstance(context);
            wsUtil = new WSUtil();
        }

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public Object getItem(int i) {
            return downloads.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Listeners are set again on every call because a recycled row still carries the ones
         * bound for its previous file; each captures this call's position and file.
         */
        @Override
        public View getView(final int position, View v, ViewGroup viewGroup) {
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(con);
                v = inflater.inflate(R.layout.downloaded_file_item, viewGroup, false);
            }

            TextView fileName = (TextView) v.findViewById(R.id.downloaded_file_name);

            ImageView readViewButton = (ImageView) v.findViewById(R.id.downloaded_read_button);
            ImageView deleteFileButton = (ImageView) v.findViewById(R.id.downloaded_delete_button);
            ImageView shareButton = (ImageView) v.findViewById(R.id.downloaded_share_button);

            LinearLayout parentLayout = (LinearLayout) v.findViewById(R.id.downloaded_file_item_layout);

            final InfoObject file = downloads.get(position);

            fileName.setText(file.getTitle());

            readViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dm.showPdf(con, file);
                }
            });

            deleteFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String message;

                    // The row is removed whatever deleteFile returns; only the toast tells success
                    // from failure.
                    if (dm.deleteFile(file)) {
                        message = getString(R.string.deletion_completed);
                    } else {
                        message = getString(R.string.deletion_failed);
                    }

                    Toast.makeText(con, message, Toast.LENGTH_SHORT).show();

                    // Removal shifts later items down one place. notifyDataSetChanged rebinds the
                    // visible rows so their captured positions match again; deleting index 1 of
                    // three makes the old index 2 rebind as 1.
                    downloads.remove(position);
                    notifyDataSetChanged();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The short link arrives through the callback. On success the share text is
                    // the title, a line break, then the returned message; on error only a toast is
                    // shown.
                    wsUtil.getShortUrl(con, file.getUrl(), new RequestSuccessListener() {

                        @Override
                        public void onResponseReturned(String message, boolean isError) {
                            if (isError) {
                                Toast.makeText(con, con.getString(R.string.share_pdf_link_error), Toast.LENGTH_SHORT).show();
                            } else {
                                String shareText = file.getTitle() + "\n" + message;
                                ShareTextIntent.showShareDialog(con, file.getTitle(), shareText);
                            }
                        }
                    });
                }
            });

            // Tapping anywhere on the row opens the PDF the same way as the read button.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dm.showPdf(con, file);
                }
            });

            return v;
        }
    }
}
