// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

/** Bar drawing options: the value labels above the bars (hidden unless made visible). */
public class Bar {

    boolean itemLabelVisible;
    final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Bar() {
        itemLabelPaint.setColor(Color.BLACK);
        itemLabelPaint.setTextSize(16);
        itemLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItemLabelVisible(boolean visible) {
        itemLabelVisible = visible;
    }

    public Paint getItemLabelPaint() {
        return itemLabelPaint;
    }
}
