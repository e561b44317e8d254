/*
 * Marks only the days found in a given list: each matching day gets bold white text and the event
 * background selector as its selection drawable, which is loaded once in the constructor.
 */
package com.weltatix.investor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.weltatix.investor.R;

import java.util.ArrayList;

public class CalendarEventIndicator implements DayViewDecorator {

    private Drawable drawable;
    private ArrayList<CalendarDay> date;
    private Context context;

    public CalendarEventIndicator(Context context, ArrayList<CalendarDay> date) {
        this.drawable = ContextCompat.getDrawable(context, R.drawable.calendar_event_bg_selector);
        // The list is held by reference, not copied, so later changes to it affect which days
        // match.
        this.date = date;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // ArrayList.contains compares with equals and scans the whole list each time a day is
        // checked.
        return date.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(this.drawable);
    }
}
