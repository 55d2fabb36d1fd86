// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.chart;

import java.util.List;

/** One bar series: its name, one value per category and its colour. */
public class BarData {

    final String key;
    final List<Double> data;
    final int color;

    public BarData(String key, List<Double> data, Integer color) {
        this.key = key;
        this.data = data;
        this.color = color != null ? color : 0xFF3C45FF;
    }
}
