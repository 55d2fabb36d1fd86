// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines through one point per category. With n categories, category j is at j / (n - 1) of the
 * plot width (first at the left edge, last at the right), so n + 2 line categories line up with
 * n bar categories shifted by one.
 */
public class LineChart extends XChart {

    private List<LineData> dataSource = new ArrayList<LineData>();
    private XEnum.LineDataAxisLocation dataAxisLocation;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        dotPaint.setStrokeWidth(3);
    }

    public void setDataSource(List<LineData> dataSource) {
        this.dataSource = dataSource != null ? dataSource : new ArrayList<LineData>();
    }

    /**
     * Only RIGHT exists in this enum. Any other value, including null, keeps the data axis on the
     * left side.
     */
    public void setDataAxisLocation(XEnum.LineDataAxisLocation location) {
        dataAxisLocation = location;
    }

    @Override
    protected boolean isDataAxisOnRight() {
        return dataAxisLocation == XEnum.LineDataAxisLocation.RIGHT;
    }

    @Override
    protected float categoryX(int index, int count, RectF plot) {
        if (count < 2) {
            return plot.centerX();
        }
        return plot.left + index * plot.width() / (count - 1);
    }

    @Override
    protected void renderSeries(Canvas canvas, RectF plot, float[] xs) {
        float radius = 6;
        for (LineData line : dataSource) {
            if (line.data == null) {
                continue;
            }
            int points = Math.min(xs.length, line.data.size());
            linePaint.setColor(line.color);
            dotPaint.setColor(line.color);
            Path path = new Path();
            boolean started = false;
            for (int j = 0; j < points; j++) {
                Double value = line.data.get(j);
                if (value == null) {
                    continue;
                }
                float y = getDataAxis().toY(value, plot);
                if (started) {
                    path.lineTo(xs[j], y);
                } else {
                    path.moveTo(xs[j], y);
                    started = true;
                }
            }
            canvas.drawPath(path, linePaint);
            for (int j = 0; j < points; j++) {
                Double value = line.data.get(j);
                if (value == null) {
                    continue;
                }
                float y = getDataAxis().toY(value, plot);
                if (line.dotStyle == XEnum.DotStyle.RECT) {
                    dotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(xs[j] - radius, y - radius, xs[j] + radius, y + radius, dotPaint);
                } else if (line.dotStyle == XEnum.DotStyle.RING) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(xs[j], y, radius, dotPaint);
                } else {
                    dotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(xs[j], y, radius / 2, dotPaint);
                }
            }
        }
    }

    @Override
    protected List<String> legendKeys() {
        List<String> keys = new ArrayList<String>();
        for (LineData d : dataSource) {
            keys.add(d.key);
        }
        return keys;
    }

    @Override
    protected List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<Integer>();
        for (LineData d : dataSource) {
            colors.add(d.color);
        }
        return colors;
    }
}
