// Stand-in for AChartEngine's GraphicalView (org.achartengine:achartengine), not served here: a View that lays its chart out in its own bounds and draws it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.chart.XYChart;

public class GraphicalView extends View {

    private final XYChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setScreenR(new Rect(0, 0, w, h));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        chart.setScreenR(new Rect(0, 0, right - left, bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    /** Asks for the chart to be drawn again, from any thread. */
    public void repaint() {
        postInvalidate();
    }
}
