package com.weltatix.investor.utils.expandableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of its rows, for lists inside a scroll view.
 */
public class CustomExpandableList extends ListView {

    public CustomExpandableList(Context context) {
        super(context);
    }

    public CustomExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
