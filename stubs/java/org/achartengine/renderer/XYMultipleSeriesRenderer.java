// Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine:achartengine), not served here: the chart settings the drawing uses; the others are accepted and not drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private int[] margins = {0, 0, 0, 0};
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    /** Margins around the plot area: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** The Y axis minimum; NaN when not set. */
    public double getYAxisMin() {
        return yAxisMin;
    }

    /** The Y axis maximum; NaN when not set. */
    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /** A text shown under the X axis at x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The X text labels, by x in ascending order. */
    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    // Accepted and not drawn here: no title, legend, grid, zoom, pan or Y labels.

    public void setXLabels(int count) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    /**
     * These setters keep nothing in this stub and have no getters, whereas in AChartEngine each
     * one stores its value for the chart and its view to use.
     */
    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setExternalZoomEnabled(boolean enabled) {
    }

    public void setShowGridX(boolean show) {
    }

    public void setShowGridY(boolean show) {
    }

    public void setShowGrid(boolean show) {
    }

    public void setShowCustomTextGrid(boolean show) {
    }

    public void setAntialiasing(boolean antialiasing) {
    }

    public void setInScroll(boolean inScroll) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setTextTypeface(String typefaceName, int style) {
    }

    public void setMarginsColor(int color) {
    }

    public void setLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setGridColor(int color) {
    }

    public void setGridLineWidth(float width) {
    }

    public void setScale(float scale) {
    }

    public void setPointSize(float size) {
    }

    public void setSelectableBuffer(int buffer) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setStartAngle(float angle) {
    }
}
