// Stand-in for AChartEngine's XYSeries (org.achartengine:achartengine), not served here: a titled list of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    /** Inserts the point (x, y) at position index. */
    public synchronized void add(int index, double x, double y) {
        xs.add(index, x);
        ys.add(index, y);
    }

    public synchronized int getItemCount() {
        return xs.size();
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }

    public double getMinX() {
        return extreme(xs, false);
    }

    public double getMaxX() {
        return extreme(xs, true);
    }

    public double getMinY() {
        return extreme(ys, false);
    }

    public double getMaxY() {
        return extreme(ys, true);
    }

    /** The smallest or largest value; NaN when the series is empty. */
    private synchronized double extreme(List<Double> values, boolean max) {
        double result = Double.NaN;
        for (double v : values) {
            if (Double.isNaN(result) || (max ? v > result : v < result)) {
                result = v;
            }
        }
        return result;
    }
}
