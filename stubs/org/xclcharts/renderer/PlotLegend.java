// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/** One row of colour box + series name entries above the plot; hidden unless shown. */
public class PlotLegend {

    boolean visible;
    final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    PlotLegend() {
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(18);
    }

    public void showLegend() {
        visible = true;
    }

    public void hideLegend() {
        visible = false;
    }

    public Paint getLegendLabelPaint() {
        return labelPaint;
    }
}
