// Stand-in for AChartEngine's XYChart (org.achartengine:achartengine), not served here: lays a dataset out in a screen rectangle and draws background, axes, the first series and the X text labels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public abstract class XYChart {

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    private Rect screenR;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Sets the rectangle the chart is laid out in, in its view's coordinates. */
    public void setScreenR(Rect screenR) {
        this.screenR = new Rect(screenR);
    }

    /** The rectangle the chart was last laid out in; null before that. */
    public Rect getScreenR() {
        return screenR;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        setScreenR(new Rect(x, y, x + width, y + height));
        int[] margins = renderer.getMargins();
        float left = x + margins[1];
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2];

        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(screenR, paint);
        }

        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        if (dataset.getSeriesCount() > 0) {
            XYSeries series = dataset.getSeriesAt(0);
            float[] points = new float[series.getItemCount() * 2];
            for (int i = 0; i < series.getItemCount(); i++) {
                double[] point = toScreenPoint(new double[]{series.getX(i), series.getY(i)});
                points[2 * i] = (float) point[0];
                points[2 * i + 1] = (float) point[1];
            }
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererCount() > 0
                    ? renderer.getSeriesRendererAt(0) : new XYSeriesRenderer();
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            drawSeries(canvas, paint, points);
        }

        paint.setColor(renderer.getXLabelsColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = bottom + renderer.getLabelsTextSize() * 4 / 3;
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            double[] point = toScreenPoint(new double[]{label.getKey(), 0});
            canvas.drawText(label.getValue(), (float) point[0], labelY, paint);
        }
    }

    /** Draws the series from its screen points, given as x0, y0, x1, y1, ... */
    protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points);

    /**
     * Maps a data point (x, y) to the view: x by the range of series 0, y by the renderer's
     * Y axis minimum and maximum (the series' own when unset), inside the screen rectangle less
     * the margins; y grows downward. NaN before the chart has been laid out.
     */
    public double[] toScreenPoint(double[] realPoint) {
        if (screenR == null) {
            return new double[]{Double.NaN, Double.NaN};
        }
        int[] margins = renderer.getMargins();
        XYSeries series = dataset.getSeriesCount() > 0 ? dataset.getSeriesAt(0) : null;
        double minX = series != null ? series.getMinX() : Double.NaN;
        double maxX = series != null ? series.getMaxX() : Double.NaN;
        double minY = renderer.getYAxisMin();
        double maxY = renderer.getYAxisMax();
        if (Double.isNaN(minY) && series != null) {
            minY = series.getMinY();
        }
        if (Double.isNaN(maxY) && series != null) {
            maxY = series.getMaxY();
        }
        double screenX = scale(realPoint[0], minX, maxX, screenR.left + margins[1], screenR.right - margins[3]);
        double screenY = scale(realPoint[1], minY, maxY, screenR.bottom - margins[2], screenR.top + margins[0]);
        return new double[]{screenX, screenY};
    }

    /** Maps value from min..max onto from..to; the middle when the range is empty or unknown. */
    private static double scale(double value, double min, double max, double from, double to) {
        if (!(max > min)) {
            return (from + to) / 2;
        }
        return from + (value - min) / (max - min) * (to - from);
    }
}
