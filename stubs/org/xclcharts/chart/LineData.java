// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

import java.util.List;

/** One line series: its name, one value per category from the first, its colour and dot style. */
public class LineData {

    final String key;
    final List<Double> data;
    final int color;
    XEnum.DotStyle dotStyle;

    public LineData(String key, List<Double> data, int color) {
        this.key = key;
        this.data = data;
        this.color = color;
    }

    public void setDotStyle(XEnum.DotStyle style) {
        dotStyle = style;
    }
}
