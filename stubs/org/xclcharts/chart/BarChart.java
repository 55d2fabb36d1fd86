// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical grouped bars. With n categories, category i is at (i + 1) / (n + 1) of the plot width;
 * its group of bars, one per series side by side, takes 80% of that spacing.
 */
public class BarChart extends XChart {

    private XEnum.Direction direction = XEnum.Direction.VERTICAL;
    private List<BarData> dataSource = new ArrayList<BarData>();
    private final Bar bar = new Bar();
    private IFormatterDoubleCallBack itemLabelFormatter;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart() {
        barPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The direction is stored but never read: renderSeries always draws vertical bars, while
     * XCL-Charts can also draw horizontal ones.
     */
    public void setChartDirection(XEnum.Direction direction) {
        this.direction = direction;
    }

    public void setDataSource(List<BarData> dataSource) {
        this.dataSource = dataSource != null ? dataSource : new ArrayList<BarData>();
    }

    public Bar getBar() {
        return bar;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        itemLabelFormatter = formatter;
    }

    @Override
    protected float categoryX(int index, int count, RectF plot) {
        return plot.left + (index + 1) * plot.width() / (count + 1);
    }

    @Override
    protected void renderSeries(Canvas canvas, RectF plot, float[] xs) {
        int series = dataSource.size();
        if (series == 0 || xs.length == 0) {
            return;
        }
        float groupWidth = plot.width() / (xs.length + 1) * 0.8f;
        float barWidth = groupWidth / series;
        float zeroY = getDataAxis().toY(0, plot);
        for (int s = 0; s < series; s++) {
            BarData data = dataSource.get(s);
            if (data.data == null) {
                continue;
            }
            barPaint.setColor(data.color);
            for (int i = 0; i < xs.length && i < data.data.size(); i++) {
                Double value = data.data.get(i);
                if (value == null) {
                    continue;
                }
                float left = xs[i] - groupWidth / 2 + s * barWidth;
                float y = getDataAxis().toY(value, plot);
                canvas.drawRect(left + 1, Math.min(y, zeroY), left + barWidth - 1, Math.max(y, zeroY), barPaint);
                if (bar.itemLabelVisible) {
                    String label = itemLabelFormatter != null
                            ? itemLabelFormatter.doubleFormatter(value) : String.valueOf(value);
                    if (label != null) {
                        canvas.drawText(label, left + barWidth / 2, Math.min(y, zeroY) - 4, bar.itemLabelPaint);
                    }
                }
            }
        }
    }

    @Override
    protected List<String> legendKeys() {
        List<String> keys = new ArrayList<String>();
        for (BarData d : dataSource) {
            keys.add(d.key);
        }
        return keys;
    }

    @Override
    protected List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<Integer>();
        for (BarData d : dataSource) {
            colors.add(d.color);
        }
        return colors;
    }
}
