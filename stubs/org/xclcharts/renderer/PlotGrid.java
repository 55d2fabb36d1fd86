// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/** Horizontal grid lines and alternating row backgrounds between data-axis ticks; all off unless shown. */
public class PlotGrid {

    boolean horizontalLines;
    boolean evenRowBg;
    boolean oddRowBg;
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint evenPaint = new Paint();
    final Paint oddPaint = new Paint();

    PlotGrid() {
        linePaint.setColor(Color.rgb(200, 200, 200));
        linePaint.setStrokeWidth(1);
        evenPaint.setColor(Color.rgb(246, 246, 246));
        oddPaint.setColor(Color.rgb(232, 236, 242));
    }

    public void showHorizontalLines() {
        horizontalLines = true;
    }

    public void showEvenRowBgColor() {
        evenRowBg = true;
    }

    public void showOddRowBgColor() {
        oddRowBg = true;
    }
}
