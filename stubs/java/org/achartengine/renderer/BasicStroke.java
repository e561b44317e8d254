// Stand-in for AChartEngine's BasicStroke (org.achartengine:achartengine), not served here: a line style; only the solid one is used.
package org.achartengine.renderer;

public final class BasicStroke {

    public static final BasicStroke SOLID = new BasicStroke();

    private BasicStroke() {
    }
}
