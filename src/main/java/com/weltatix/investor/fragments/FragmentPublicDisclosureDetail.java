/*
 * Shows one public disclosure at a time out of the list passed in the arguments, with links to the
 * entries before and after it. onCreate takes the "disclosures" list and the selected
 * "disclosureObject", and finds the selected entry's index by comparing descriptions. onCreateView
 * binds the views and calls buildUI with that index. buildUI fills in the current entry, hides the
 * neighbour links at either end, and stores the index so that the next and previous clicks in
 * onClick move one step from it.
 */
package com.weltatix.investor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatix.investor.R;
import com.weltatix.investor.objects.InfoObject;

import java.util.ArrayList;

public class FragmentPublicDisclosureDetail extends BaseFragment {
    private ArrayList<InfoObject> disclosures = new ArrayList<>();
    private TextView detailDate;
    private TextView detailName;
    private TextView detailContent;
    private LinearLayout nextAnnouncementLayout;
    private LinearLayout prevAnnouncementLayout;
    private TextView nextDate;
    private TextView nextName;
    private TextView prevName;
    private TextView prevDate;
    /**
     * -1 means no entry was matched; buildUI then returns without filling any view.
     */
    private int position = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle info = getArguments();
        if (info != null) {
            disclosures = info.getParcelableArrayList("disclosures");
            InfoObject selected = info.getParcelable("disclosureObject");
            position = -1;
            if(selected != null)
            for(int i=0;i<disclosures.size();i++){
                // Entries are matched by description text, not by object identity or position; two
                // disclosures with equal descriptions cannot be told apart here.
                if(disclosures.get(i).getDescription().contentEquals(selected.getDescription()))
                    position = i;
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_public_disclosure_detail, parent, false);
        ImageView back = (ImageView) rootView.findViewById(R.id.disclosure_detail_back_button);
        back.setOnClickListener(this);
        nextAnnouncementLayout = (LinearLayout) rootView.findViewById(R.id.next_announcement_layout);
        prevAnnouncementLayout = (LinearLayout) rootView.findViewById(R.id.prev_announcement_layout);
        detailDate = (TextView) rootView.findViewById(R.id.disclosure_detail_date);
        detailName = (TextView) rootView.findViewById(R.id.disclosure_detail_name);
        detailContent = (TextView) rootView.findViewById(R.id.detail_content);
        nextDate = (TextView) rootView.findViewById(R.id.next_disclosure_date);
        nextName = (TextView) rootView.findViewById(R.id.next_disclosure_name);
        prevName = (TextView) rootView.findViewById(R.id.prev_disclosure_name);
        prevDate = (TextView) rootView.findViewById(R.id.prev_disclosure_date);
        buildUI(position);
        return rootView;
    }

    private void buildUI(int pos) {
        // Nothing to show without a list or a matched entry; the views keep their inflated
        // contents.
        if (disclosures == null || disclosures.size() == 0 || pos == -1) return;
        // Storing the shown index lets onClick compute neighbours from whatever entry is currently
        // displayed, not from the one first selected.
        position = pos;
        // The last entry has no successor. INVISIBLE keeps the layout's space, so the rest of the
        // screen does not shift.
        if (pos == disclosures.size() - 1)
            nextAnnouncementLayout.setVisibility(View.INVISIBLE);
        else {
            nextAnnouncementLayout.setVisibility(View.VISIBLE);
            nextAnnouncementLayout.setOnClickListener(this);
            InfoObject nextDisclosure = disclosures.get(pos + 1);
            nextDate.setText(nextDisclosure.getDate());
            nextName.setText(nextDisclosure.getTitle());
        }
        // The first entry has no predecessor, so its link is hidden in the same way.
        if (pos == 0)
            prevAnnouncementLayout.setVisibility(View.INVISIBLE);
        else {
            prevAnnouncementLayout.setVisibility(View.VISIBLE);
            prevAnnouncementLayout.setOnClickListener(this);
            InfoObject prevDisclosure = disclosures.get(pos - 1);
            prevDate.setText(prevDisclosure.getDate());
            prevName.setText(prevDisclosure.getTitle());
        }
        InfoObject currentObject = disclosures.get(pos);
        detailDate.setText(currentObject.getDate());
        detailName.setText(currentObject.getTitle());
        detailContent.setText(currentObject.getDescription());
        // Makes the long description scrollable inside its TextView. Scrolling back to the top
        // means moving to another entry does not keep the previous entry's scroll offset.
        detailContent.setMovementMethod(new ScrollingMovementMethod());
        detailContent.scrollTo(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disclosure_detail_back_button:
                setUpperFragment();
                break;
            case R.id.next_announcement_layout:
                // The neighbour links are invisible at the ends of the list and so get no clicks
                // there; these steps therefore stay within 0 to size - 1.
                buildUI(position + 1);
                break;
            case R.id.prev_announcement_layout:
                buildUI(position - 1);
                break;
        }
    }
}
