// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer;

import android.graphics.RectF;

/** The plot rectangle inside the chart range and padding, as of the last render. */
public class PlotArea {

    final RectF bounds = new RectF();
}
