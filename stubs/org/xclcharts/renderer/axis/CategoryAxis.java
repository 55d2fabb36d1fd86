// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;

import java.util.List;

/**
 * The category axis along the bottom of the plot. Each label is drawn below its category's x,
 * rotated by the tick label angle about that point, using the paint's alignment.
 */
public class CategoryAxis {

    private float rotateAngle;
    private boolean visible = true;
    private IFormatterTextCallBack formatter;
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CategoryAxis() {
        tickLabelPaint.setColor(Color.BLACK);
        tickLabelPaint.setTextSize(18);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);
    }

    public void setTickLabelRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        this.formatter = formatter;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Stand-in renderer use: draws the axis line, a tick and the label at each x. */
    public void render(Canvas canvas, RectF plot, List<String> labels, float[] xs) {
        if (!visible) {
            return;
        }
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
        float tick = 6;
        float baseline = plot.bottom + tick + 4 + tickLabelPaint.getTextSize() * 0.8f;
        for (int i = 0; i < xs.length && labels != null && i < labels.size(); i++) {
            canvas.drawLine(xs[i], plot.bottom, xs[i], plot.bottom + tick, axisPaint);
            String label = labels.get(i);
            if (formatter != null) {
                label = formatter.textFormatter(label);
            }
            if (label == null || label.length() == 0) {
                continue;
            }
            int save = canvas.save();
            canvas.rotate(rotateAngle, xs[i], baseline);
            canvas.drawText(label, xs[i], baseline, tickLabelPaint);
            canvas.restoreToCount(save);
        }
    }
}
