package com.torvezo.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Base view of the report charts. Subclasses draw their charts in render(Canvas); onDraw calls it
 * with the canvas scaled by the zoom factor about the view's centre. The zoom buttons of the chart
 * screens call zoomIn and zoomOut.
 */
public class TouchView extends View
{

	private static final float ZOOM_STEP = 1.25f;
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 4f;

	private float zoom = 1f;

	public TouchView(Context context)
	{
		super(context);
	}

	/** Enlarges the chart one step, up to four times its size. */
	public void zoomIn()
	{
		setZoom(zoom * ZOOM_STEP);
	}

	/** Shrinks the chart one step, down to half its size. */
	public void zoomOut()
	{
		setZoom(zoom / ZOOM_STEP);
	}

	private void setZoom(float value)
	{
		float clamped = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
		if (clamped != zoom)
		{
			zoom = clamped;
			invalidate();
		}
	}

	/**
	 * Left, top, right and bottom padding in pixels: room for the tick labels on the left, the
	 * legend on top and the rotated level names below.
	 */
	protected int[] getBarLnDefaultSpadding()
	{
		int[] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(), 55);
		ltrb[1] = DensityUtil.dip2px(getContext(), 36);
		ltrb[2] = DensityUtil.dip2px(getContext(), 20);
		ltrb[3] = DensityUtil.dip2px(getContext(), 60);
		return ltrb;
	}

	/** Draws the charts; the base class draws each chart of bindChart in order. */
	public void render(Canvas canvas)
	{
		for (XChart chart : bindChart())
		{
			chart.render(canvas);
		}
	}

	/** The charts this view draws; none in the base class. */
	public List<XChart> bindChart()
	{
		return new ArrayList<XChart>();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int save = canvas.save();
		canvas.scale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
		render(canvas);
		canvas.restoreToCount(save);
	}
}
