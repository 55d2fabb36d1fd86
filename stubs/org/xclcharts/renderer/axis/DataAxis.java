// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;

/**
 * The value axis: min..max (default 0..100) with a tick every step (default 10). Labels are the
 * tick values as text (Double.toString) passed through the formatter, if one is set.
 */
public class DataAxis {

    private static final int MAX_TICKS = 200;

    private double min = 0;
    private double max = 100;
    private double steps = 10;
    private IFormatterTextCallBack formatter;
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataAxis() {
        tickLabelPaint.setColor(Color.BLACK);
        tickLabelPaint.setTextSize(18);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);
        tickMarksPaint.setColor(Color.BLACK);
        tickMarksPaint.setStrokeWidth(2);
    }

    public void setAxisMax(double max) {
        this.max = max;
    }

    public void setAxisMin(double min) {
        this.min = min;
    }

    public void setAxisSteps(double steps) {
        this.steps = steps;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public Paint getTickMarksPaint() {
        return tickMarksPaint;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        this.formatter = formatter;
    }

    /** Stand-in renderer use: the y of a value in the plot (clamped to the plot). */
    public float toY(double value, RectF plot) {
        double hi = effectiveMax();
        double f = (value - min) / (hi - min);
        f = Math.max(0, Math.min(1, f));
        return (float) (plot.bottom - f * plot.height());
    }

    /** Stand-in renderer use: the y of every tick, bottom to top. */
    public float[] tickYs(RectF plot) {
        double[] values = tickValues();
        float[] ys = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            ys[i] = toY(values[i], plot);
        }
        return ys;
    }

    /** Stand-in renderer use: draws the axis line, tick marks and labels on one side of the plot. */
    public void render(Canvas canvas, RectF plot, boolean rightSide) {
        float x = rightSide ? plot.right : plot.left;
        canvas.drawLine(x, plot.top, x, plot.bottom, axisPaint);
        float tick = 6;
        double[] values = tickValues();
        for (double v : values) {
            float y = toY(v, plot);
            canvas.drawLine(rightSide ? x : x - tick, y, rightSide ? x + tick : x, y, tickMarksPaint);
            String label = Double.toString(v);
            if (formatter != null) {
                try {
                    label = formatter.textFormatter(label);
                } catch (RuntimeException e) {
                    // keep the raw value
                }
            }
            if (label == null) {
                continue;
            }
            float width = tickLabelPaint.measureText(label);
            float left = rightSide ? x + tick + 4 : x - tick - 4 - width;
            float baseline = y + tickLabelPaint.getTextSize() / 3;
            canvas.drawText(label, alignedX(left, width, tickLabelPaint), baseline, tickLabelPaint);
        }
    }

    /** The x to pass to drawText so that the text starts at left whatever the paint's alignment. */
    static float alignedX(float left, float width, Paint paint) {
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.CENTER) {
            return left + width / 2;
        }
        if (align == Paint.Align.RIGHT) {
            return left + width;
        }
        return left;
    }

    private double effectiveMax() {
        if (max > min) {
            return max;
        }
        return min + (steps > 0 ? steps : 1);
    }

    private double[] tickValues() {
        double hi = effectiveMax();
        double step = steps > 0 ? steps : (hi - min) / 5;
        int count = (int) Math.floor((hi - min) / step + 1e-9) + 1;
        if (count > MAX_TICKS) {
            count = MAX_TICKS;
            step = (hi - min) / (MAX_TICKS - 1);
        }
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = min + i * step;
        }
        return values;
    }
}
