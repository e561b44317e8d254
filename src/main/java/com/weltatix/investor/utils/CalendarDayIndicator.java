/*
 * Applies one drawable, loaded once in the constructor from the given resource id, as the
 * selection background of every day in a material calendar view, because shouldDecorate accepts
 * any day.
 */
package com.weltatix.investor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class CalendarDayIndicator implements DayViewDecorator {

    private Drawable drawable;
    private Context context;

    public CalendarDayIndicator(Context context, int drawableId) {
        this.drawable = ContextCompat.getDrawable(context, drawableId);
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}
