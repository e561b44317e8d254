/*
 * Shows the creditor information entry and lets the user download, open and share its PDF. After
 * getData delivers the "creditor-information" key, buildUI takes the first parsed item and shows
 * its description. It then sets the download controls through showAsDownloaded or
 * showAsNotDownloaded, which also store the item in creditor. Clicks on the download row, the
 * download icon and the share icon all act on that stored item and do nothing until it is set.
 * Downloads go through the shared CustomDownloadManager, which swaps the icon for a progress bar
 * until the result arrives.
 */
package com.weltatix.investor.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatix.investor.R;
import com.weltatix.investor.network.CustomDownloadManager;
import com.weltatix.investor.network.ProgressListener;
import com.weltatix.investor.network.RequestSuccessListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.utils.JSONUtil;
import com.weltatix.investor.utils.ShareTextIntent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentCreditorInformation extends BaseDataLoaderFragment{
    private TextView creditorDescription;
    private LinearLayout downloadLayout;
    private ImageView downloadIcon, shareIcon;
    private ProgressBar downloadProgressBar;
    private CustomDownloadManager downloadManager;
    /**
     * The item the click handlers act on; it stays null until buildUI finds an item.
     */
    private InfoObject creditor;
    private WSUtil wsUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creditor_information, container, false);
        ImageView back_button = (ImageView) view.findViewById(R.id.creditors_back_button);
        back_button.setOnClickListener(this);
        creditorDescription = (TextView) view.findViewById(R.id.creditor_description);
        creditorDescription.setMovementMethod(new ScrollingMovementMethod());
        downloadIcon = (ImageView) view.findViewById(R.id.creditor_download_icon);
        shareIcon = (ImageView) view.findViewById(R.id.creditor_share_icon);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress2);
        // Shared download manager instance, also used to check whether the file already exists and
        // to open it.
        downloadManager = CustomDownloadManager.getInstance(getContext());
        downloadLayout = (LinearLayout) view.findViewById(R.id.creditor_download_button);
        wsUtil = new WSUtil();

        loadData();
        return view;
    }

    private void loadData(){
        getData("info", "creditor-information");
    }

    @Override
    public void OnDataReceived(String type, String data) {
        super.OnDataReceived(type, data);

        if (TextUtils.equals(type, "creditor-information")) {
            buildUI(data);
        }
    }

    private void buildUI(String data){
        try {
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<InfoObject> list = new JSONUtil().getInfoObjectsFromJson(jsonArray);
            // Only the first item is used; an empty array leaves the screen unchanged and creditor
            // null.
            InfoObject item = list.isEmpty() ? null : list.get(0);
            if (item != null){


                creditorDescription.setText(item.getDescription());
                // Whether the PDF at the item's URL is already downloaded decides which state the
                // controls start in.
                if(downloadManager.isDownloaded(item.getUrl())){
                    showAsDownloaded(item);
                }
                else {
                    showAsNotDownloaded(item);
                }
                // The share listener is attached only once an item exists.
                shareIcon.setOnClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Downloaded state: the icon shows the downloaded image and no longer reacts to clicks, while
     * the row still opens the file through onClick.
     */
    private void showAsDownloaded(final InfoObject creditor){
        this.creditor = creditor;
        downloadIcon.setOnClickListener(null);
        downloadProgressBar.setVisibility(View.GONE);

        downloadIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.downloaded_icon));
        downloadIcon.setVisibility(View.VISIBLE);
        downloadLayout.setOnClickListener(this);
    }

    /**
     * Not-downloaded state: both the icon and the row react. The icon only downloads; the row
     * downloads and then opens the file.
     */
    private void showAsNotDownloaded(final InfoObject creditor){
        downloadProgressBar.setVisibility(View.GONE);
        downloadIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.download_icon));
        downloadIcon.setVisibility(View.VISIBLE);
        this.creditor = creditor;
        downloadIcon.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
    }

    /**
     * The icon is hidden and the progress bar shown until the callback restores one of the two
     * states; progress updates are ignored.
     */
    private void downloadFile(final InfoObject creditor, final boolean showAfterDownload){
        downloadIcon.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        CustomDownloadManager.getInstance(getContext()).downloadPDFWithProgress2(creditor, getContext(), new ProgressListener() {
            @Override
            public void showProgress(int progress) {

            }
        }, new RequestSuccessListener() {
            @Override
            public void onResponseReturned(String response, boolean error) {
                // On success the controls switch to the downloaded state and, when requested, the
                // PDF opens at once. On failure a toast is shown and the not-downloaded controls
                // are restored.
                if (!error){
                    showAsDownloaded(creditor);
                    if (showAfterDownload)
                        downloadManager.showPdf(getContext(), creditor);
                }else {
                    Toast.makeText(getContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    showAsNotDownloaded(creditor);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.creditors_back_button:
                backToHomePage();
                break;
            case R.id.creditor_download_button:
                // Clicks that arrive before the data find creditor null and are ignored.
                if (creditor == null)
                    break;
                // Opens the file if it is present; otherwise downloads it with showAfterDownload
                // true so that it opens afterwards.
                if (downloadManager.isDownloaded(creditor.getUrl())){
                    downloadManager.showPdf(getContext(), creditor);
                }else {
                    downloadFile(creditor, true);
                }
                break;
            case R.id.creditor_download_icon:
                if (creditor == null)
                    break;
                downloadFile(creditor, false);
                break;
            case R.id.creditor_share_icon:
                if (creditor == null)
                    break;
                // Shortens the PDF URL first. On success the shared text is the title, a newline
                // and the short link, e.g. the title "Report" followed by the link on the next
                // line.
                wsUtil.getShortUrl(getContext(), creditor.getUrl(), new RequestSuccessListener() {
                    @Override
                    public void onResponseReturned(String response, boolean error) {
                        if (error){
                            Toast.makeText(getContext(), getString(R.string.share_pdf_link_error), Toast.LENGTH_SHORT).show();
                        }else {
                            String title = creditor.getTitle();
                            String content = title + "\n" + response;
                            ShareTextIntent.showShareDialog(getContext(), creditor.getTitle(), content);
                        }
                    }
                });
                break;
        }
    }
}
