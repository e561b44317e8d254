/*
 * Shows a list of PDF entries, each row with a title, a download icon, a share icon and a progress
 * bar. getView binds each row and tags it with its item, and the download manager's answer picks
 * the downloaded or not-downloaded row state. A download hides the icon and shows progress until
 * its callback, which restores a row only if the row still carries the same item. The filter
 * builds a new list from the unfiltered one and puts it into allPdf, which the count, item lookup
 * and row binding all read.
 */
package com.weltatix.investor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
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

import java.util.ArrayList;
import java.util.List;

public class PDFListAdapter extends ArrayAdapter<InfoObject> implements Filterable {

    /**
     * List currently on screen. It starts as the constructor's list and is replaced by each filter
     * result.
     */
    private List<InfoObject> allPdf;
    private final Context mContext;
    private final LayoutInflater inflater;
    private final CustomDownloadManager downloadManager;
    /**
     * Unfiltered source for every filter pass, so a new selection never narrows an earlier result
     * further.
     */
    private List<InfoObject> original;
    private List<InfoObject> filter;
    private WSUtil wsUtil;
    private Filter listFilter;

    public PDFListAdapter(Context context, List<InfoObject> pptObjects) {
        super(context, R.layout.presentation_list_item, pptObjects);
        // All three lists start as the same reference until the filter replaces allPdf.
        allPdf = pptObjects;
        filter = allPdf;
        original = allPdf;
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        downloadManager = CustomDownloadManager.getInstance(mContext);
        wsUtil = new WSUtil();
    }

    @Override
    public int getCount() {
        return allPdf.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so the same item can get another id after
        // filtering.
        return position;
    }

    @Override
    public InfoObject getItem(int position) {
        return allPdf.get(position);
    }

    @Override
    public int getPosition(InfoObject item) {
        // Returns -1 when the item is not in the current filtered list.
        return allPdf.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the previous item's icon and listeners, which is why every listener
        // and icon is reset below on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.presentation_list_item, parent, false);
        }
        TextView pptName = (TextView) convertView.findViewById(R.id.presentation_item_name);
        final ImageView download = (ImageView) convertView.findViewById(R.id.presentation_download);
        final ImageView share = (ImageView) convertView.findViewById(R.id.presentation_share_pdf);
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.presentation_download_progress2);
        final LinearLayout pdfLayout = (LinearLayout) convertView.findViewById(R.id.presentation_list_item_layout);

        final InfoObject info = allPdf.get(position);
        // The tag records which item the row shows now; downloadFile compares it by identity when
        // its callback arrives.
        pdfLayout.setTag(info);

        // Removes every ".pdf" in the title, e.g. "Report.pdf" becomes "Report".
        pptName.setText(info.getTitle().replace(".pdf", ""));

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed short-URL request only shows a toast. Otherwise the title becomes the
                // share subject and the body is the title, a newline and the short link.
                wsUtil.getShortUrl(mContext, info.getUrl(), new RequestSuccessListener() {
                    @Override
                    public void onResponseReturned(String result, boolean isError) {
                        if (isError) {
                            Toast.makeText(mContext, mContext.getString(R.string.share_pdf_link_error), Toast.LENGTH_SHORT).show();
                        } else {
                            String subject = info.getTitle();
                            String body = subject + "\n" + result;
                            ShareTextIntent.showShareDialog(mContext, subject, body);
                        }
                    }
                });
            }
        });

        // The state is chosen again on every bind because a recycled row may carry the previous
        // item's state.
        if (downloadManager.isDownloaded(info.getUrl())) {
            setAsDownloaded(pdfLayout, download, progressBar, info);
        } else {
            setAsNotDownloaded(pdfLayout, download, progressBar, info);
        }
        return convertView;
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Resources resources = mContext.getResources();
        builder.setTitle(resources.getString(R.string.warning));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.okey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The icon loses its click handler and a tap anywhere on the row opens the PDF.
     */
    private void setAsDownloaded(final LinearLayout layout, final ImageView download, final ProgressBar progressBar, final InfoObject info) {
        progressBar.setVisibility(View.GONE);
        download.setVisibility(View.VISIBLE);
        download.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.downloaded_icon));
        download.setOnClickListener(null);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.showPdf(mContext, info);
            }
        });
    }

    /**
     * A tap on the icon only downloads the file; a tap on the row downloads it and then opens it.
     */
    private void setAsNotDownloaded(final LinearLayout pdfLayout, final ImageView download, final ProgressBar progressBar, final InfoObject info) {
        progressBar.setVisibility(View.GONE);
        download.setVisibility(View.VISIBLE);
        download.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.download_icon));
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(pdfLayout, download, progressBar, info, false);
            }
        });
        pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(pdfLayout, download, progressBar, info, true);
            }
        });
    }

    private void downloadFile(final LinearLayout pdfLayout, final ImageView download, final ProgressBar progressBar, final InfoObject info, final boolean isShow) {
        download.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Removing the row listener, with the icon hidden, keeps a second tap from starting
        // another download while this one runs.
        pdfLayout.setOnClickListener(null);
        // Progress percentages are ignored; the bar is only shown and hidden.
        downloadManager.downloadPDFWithProgress2(info, getContext(), new ProgressListener() {
            @Override
            public void showProgress(int percentage) {
            }
        }, new RequestSuccessListener() {
            @Override
            public void onResponseReturned(String result, boolean isError) {
                // The row may show another item by now: its views are left to that item
                if (!isError) {
                    if (pdfLayout.getTag() == info) {
                        setAsDownloaded(pdfLayout, download, progressBar, info);
                    }
                    // The PDF is opened even when the row now shows another item.
                    if (isShow) {
                        downloadManager.showPdf(mContext, info);
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    if (pdfLayout.getTag() == info) {
                        setAsNotDownloaded(pdfLayout, download, progressBar, info);
                    }
                }
            }
        });
    }

    /**
     * The constraint must be "year-quarter" as two integers, e.g. "2017-3"; a 0 in either part
     * drops that condition. Text without a "-" or with non-numbers throws while parsing.
     */
    public Filter getFilter() {
        // One filter for the adapter, so that a newer selection is never overtaken by an older one
        if (listFilter == null) listFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                String key = constraint + "";
                String[] dates = key.split("-");
                int year = Integer.valueOf(dates[0]);
                int quart = Integer.valueOf(dates[1]);
                ArrayList<InfoObject> yearFilteredArray = new ArrayList<>();
                ArrayList<InfoObject> quartFilteredArray = new ArrayList<>();
                // A year of 0 keeps every item of the unfiltered list.
                if (year == 0) {
                    yearFilteredArray.addAll(original);
                } else {
                    for (InfoObject info : original) {
                        if (info.getYear() == year) {
                            yearFilteredArray.add(info);
                        }
                    }
                }

                if (quart != 0) {
                    for (InfoObject info : yearFilteredArray) {
                        // The month is mapped to a quarter by integer division, e.g. getMonth() 7
                        // gives 7/3+1 = 3, so it matches quarter 3.
                        if ((info.getMonth() / 3 + 1) == quart) {
                            quartFilteredArray.add(info);
                        }
                    }
                    // The quarter matches replace the year matches, so a kept item meets both
                    // conditions.
                    yearFilteredArray.clear();
                    yearFilteredArray.addAll(quartFilteredArray);
                }
                filterResults.count = yearFilteredArray.size();
                filterResults.values = yearFilteredArray;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only allPdf is replaced; original stays whole, so the next selection starts
                // again from the full list.
                allPdf = (List<InfoObject>) results.values;
                notifyDataSetChanged();
            }
        };
        return listFilter;
    }

}
