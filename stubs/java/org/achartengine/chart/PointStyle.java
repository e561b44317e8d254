// Stand-in for AChartEngine's PointStyle (org.achartengine:achartengine), not served here: the shape of a data point.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
