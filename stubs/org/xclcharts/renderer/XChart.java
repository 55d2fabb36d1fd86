// Stand-in for XCL-Charts (org.xclcharts, not served by any registry): a plain chart renderer with only the members this app calls.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with a data axis and a category axis drawn in the rectangle (0, 0, width, height) given
 * by setChartRange, inside the padding. render draws, in order: grid rows, the title, the
 * subclass's series, the axes and the legend.
 */
public abstract class XChart {

    private float width;
    private float height;
    private float padLeft;
    private float padTop;
    private float padRight;
    private float padBottom;
    private String title = "";
    private List<String> categories = new ArrayList<String>();
    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final PlotLegend plotLegend = new PlotLegend();
    private final PlotGrid plotGrid = new PlotGrid();
    private final PlotArea plotArea = new PlotArea();
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected XChart() {
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(24);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories != null ? categories : new ArrayList<String>();
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public void render(Canvas canvas) {
        RectF plot = plotArea.bounds;
        plot.set(padLeft, padTop, width - padRight, height - padBottom);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        renderGrid(canvas, plot);
        if (title != null && title.length() > 0) {
            canvas.drawText(title, width / 2, Math.max(titlePaint.getTextSize(), padTop / 3), titlePaint);
        }
        int n = categories.size();
        float[] xs = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = categoryX(i, n, plot);
        }
        renderSeries(canvas, plot, xs);
        categoryAxis.render(canvas, plot, categories, xs);
        dataAxis.render(canvas, plot, isDataAxisOnRight());
        if (plotLegend.visible) {
            renderLegend(canvas, plot);
        }
    }

    /** The x of category i of n inside the plot. */
    protected abstract float categoryX(int index, int count, RectF plot);

    /** Draws the data series; xs are the category positions. */
    protected abstract void renderSeries(Canvas canvas, RectF plot, float[] xs);

    /** Legend entries: series names. */
    protected abstract List<String> legendKeys();

    /** Legend entries: series colours, same order as legendKeys. */
    protected abstract List<Integer> legendColors();

    protected boolean isDataAxisOnRight() {
        return false;
    }

    private void renderGrid(Canvas canvas, RectF plot) {
        float[] ys = dataAxis.tickYs(plot);
        for (int i = 0; i + 1 < ys.length; i++) {
            boolean even = i % 2 == 0;
            if (even ? plotGrid.evenRowBg : plotGrid.oddRowBg) {
                canvas.drawRect(plot.left, ys[i + 1], plot.right, ys[i],
                        even ? plotGrid.evenPaint : plotGrid.oddPaint);
            }
        }
        if (plotGrid.horizontalLines) {
            for (float y : ys) {
                canvas.drawLine(plot.left, y, plot.right, y, plotGrid.linePaint);
            }
        }
    }

    /** One row of entries right-aligned at the top of the plot, inside the top padding. */
    private void renderLegend(Canvas canvas, RectF plot) {
        List<String> keys = legendKeys();
        List<Integer> colors = legendColors();
        Paint textPaint = plotLegend.labelPaint;
        Paint.Align align = textPaint.getTextAlign();
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        float size = textPaint.getTextSize();
        float baseline = Math.max(size, plot.top - size / 2);
        float gap = size / 2;
        float total = 0;
        for (String key : keys) {
            total += size + gap + textPaint.measureText(key == null ? "" : key) + 2 * gap;
        }
        float x = Math.max(plot.left, plot.right - total);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i) == null ? "" : keys.get(i);
            box.setColor(colors.get(i));
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, box);
            x += size + gap;
            canvas.drawText(key, x, baseline, textPaint);
            x += textPaint.measureText(key) + 2 * gap;
        }
        textPaint.setTextAlign(align);
    }
}
