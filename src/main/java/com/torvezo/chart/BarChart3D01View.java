/*
 * Builds a vertical bar chart with two series, program and real, over the same category labels.
 * The constructor wraps both lists as BarData, reshapes the labels and calls chartRender once to
 * set up axes, item labels, grid and legend. onSizeChanged then gives the chart its drawing size.
 * TouchView.onDraw calls render with the canvas already scaled by the zoom.
 */
package com.torvezo.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.torvezo.remoteprojectmanagement.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

/**
 * Column chart of the column report: per level label a program bar and a real bar, against a data
 * axis from 0 to max. Built like the bar half of MultiAxisChart02View, with the bar legend shown.
 */
public class BarChart3D01View extends TouchView
{

	private static final String TAG = "BarChart3D01View";

	/**
	 * One chart object serves the whole view: it is configured in the constructor, resized in
	 * onSizeChanged and drawn in render.
	 */
	private final BarChart chart = new BarChart();
	/**
	 * Series order is program, then real, as the constructor adds them, and the chart keeps this
	 * list as its data source.
	 */
	private final List<BarData> chartData = new LinkedList<BarData>();
	private final Activity context;

	public BarChart3D01View(Activity context, List<String> labels, LinkedList<Double> program,
			LinkedList<Double> real, int max)
	{
		super(context);
		this.context = context;

		chartData.add(new BarData(PersianReshape.reshape(context, R.string.Program), program,
				Integer.valueOf(Color.rgb(249, 45, 88))));
		chartData.add(new BarData(PersianReshape.reshape(context, R.string.Real), real,
				Integer.valueOf(Color.rgb(60, 69, 255))));

		// Level descriptions are Persian text from the local database.
		List<String> chartLabels = new ArrayList<String>();
		// A null label list leaves the category axis with no names, while the bars are still drawn
		// from the value lists.
		if (labels != null)
		{
			for (String label : labels)
			{
				chartLabels.add(PersianReshape.reshape(label));
			}
		}

		chartRender(chartLabels, max);
	}

	private void chartRender(List<String> chartLabels, int max)
	{
		try
		{
			// Padding order is left, top, right, bottom in pixels, taken from TouchView so the
			// tick labels, legend and rotated names have room.
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			chart.setChartDirection(XEnum.Direction.VERTICAL);
			chart.setCategories(chartLabels);
			chart.setDataSource(chartData);

			// max is a multiple of 10 (0 when every value is 0); ten steps up to it.
			int axisMax = max > 0 ? max : 10;
			chart.getDataAxis().setAxisMax(axisMax);
			chart.getDataAxis().setAxisMin(0);
			// One tenth of the axis per step gives ten steps. For max 250 the step is 25. For max
			// 5 the step is 5 / 10 = 0, so it becomes 1 and gives five steps. For max 0 the axis
			// runs to 10 in steps of 1.
			chart.getDataAxis().setAxisSteps(Math.max(1, axisMax / 10));
			chart.getDataAxis().getTickLabelPaint().setTextSize(30);
			chart.getDataAxis().getTickLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack()
			{
				@Override
				public String textFormatter(String value)
				{
					// Tick values reach the formatter as text, so each one is parsed and printed
					// with no decimals; for example "25.0" becomes "25".
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(Double.parseDouble(value));
				}
			});

			CategoryAxis categoryAxis = chart.getCategoryAxis();
			// Long names are tilted and right-aligned so that each one ends at its own tick
			// instead of running into its neighbours.
			categoryAxis.setTickLabelRotateAngle(-30);
			categoryAxis.getTickLabelPaint().setTextSize(25);
			categoryAxis.getTickLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
			categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);

			chart.getBar().setItemLabelVisible(true);
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack()
			{
				@Override
				public String doubleFormatter(Double value)
				{
					// Bar values show at most one decimal: 12.34 prints as "12.3" and 7.0 as "7".
					DecimalFormat df = new DecimalFormat("#0.#");
					return df.format(value);
				}
			});
			chart.getBar().getItemLabelPaint().setTextSize(30);
			chart.getBar().getItemLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));

			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().showEvenRowBgColor();
			chart.getPlotGrid().showOddRowBgColor();

			chart.getPlotLegend().showLegend();
			chart.getPlotLegend().getLegendLabelPaint().setTextSize(30);
			chart.getPlotLegend().getLegendLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
		}
		catch (Exception e)
		{
			// A setup failure is only logged, so the chart may be drawn with part of its settings.
			Log.e(TAG, e.toString());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The chart learns its drawing area only here; it is updated again on every size change.
		chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas)
	{
		try
		{
			// A drawing error is logged rather than thrown, so a bad chart leaves the view empty
			// instead of ending the app.
			chart.render(canvas);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}
}
