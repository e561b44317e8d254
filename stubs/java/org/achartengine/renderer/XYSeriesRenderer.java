// Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine:achartengine), not served here: how one series is drawn (colour and line width; the other settings are not drawn).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private float lineWidth = 1;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    // Not drawn here: the series is a plain solid line without points or value labels.

    public void setPointStyle(PointStyle pointStyle) {
    }

    public void setStroke(BasicStroke stroke) {
    }

    public void setFillPoints(boolean fillPoints) {
    }

    public void setDisplayChartValues(boolean displayChartValues) {
    }

    public void setDisplayChartValuesDistance(int distance) {
    }
}
