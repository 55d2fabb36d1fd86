/*
 * Shows a column chart of cumulative program and real values taken from the starting Intent,
 * headed by report date, levels, a title and an optional logo. onCreate reads the extras and
 * builds the chart view before initActivity sets the layout. The chart and its zoom controls are
 * attached only in a runnable posted to the frame. Sharing captures lnrMain as a bitmap and writes
 * it with savePic; only if the write succeeds is the file offered to other apps.
 */
package com.torvezo.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvezo.remoteprojectmanagement.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class Activity_Column_Chart extends Activity {
	/**
	 * Built in onCreate; the zoom listeners call its zoomIn and zoomOut.
	 */
	TouchView mCharts;

	private ZoomControls mZoomControls;
	Activity context;
	LinkedList<Double> dsCumulativeReal;
	List<String> chartLabels;
	LinkedList<Double> dsCumulativeProgram;
	FrameLayout content;
	LinearLayout lnrMain;
	String RepDate, RepLevels;
	int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		
		chartLabels = (List<String>) getIntent().getSerializableExtra("chartLabels");
		// The list extras are copied into new LinkedLists that are handed to the chart
		// constructor.
		dsCumulativeReal = new LinkedList(((List<Double>) getIntent().getSerializableExtra("dsCumulativeReal")));
		dsCumulativeProgram = new LinkedList(((List<Double>) getIntent().getSerializableExtra("dsCumulativeProgram")));
		max = getIntent().getExtras().getInt("max");

		mCharts = new BarChart3D01View(
				context,chartLabels,dsCumulativeProgram,dsCumulativeReal,max
		);
		RepDate = getIntent().getStringExtra("RepDate");
		// A missing or empty report date falls back to the current Persian date. A missing levels
		// string becomes empty, so that label shows no text.
		if (RepDate == null)
			RepDate = ValueKeeper.CurrentPersianDate();
		else if (RepDate.equals(""))
			RepDate = ValueKeeper.CurrentPersianDate();
		
		RepLevels = getIntent().getStringExtra("RepLevels");
		if (RepLevels == null)
			RepLevels = "";
		initActivity();		
	}
	
	private void initActivity() {		
		setContentView(R.layout.activity_scurve_chart);

		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		final TextView lblReportDate = (TextView) findViewById(R.id.lblReportDate);
		lblReportDate.setText(PersianReshape.reshape(RepDate));
		lblReportDate.setTypeface(ValueKeeper.getTypeFace(context));

		final TextView lblReportLevels = (TextView) findViewById(R.id.lblReportLevels);
		lblReportLevels.setText(PersianReshape.reshape(RepLevels));
		lblReportLevels.setTypeface(ValueKeeper.getTypeFace(context));

		final TextView lblTitle = (TextView) findViewById(R.id.lblReportTitle);		
		lblTitle.setText(PersianReshape.reshape(context, R.string.ColumnReport_monthly));		
		lblTitle.setTypeface(ValueKeeper.getTypeFace(context));

		ImageView imgvLogo = (ImageView) findViewById(R.id.imgvLogo);
		String logo = ValueKeeper.getLogoPath(context);
		// An empty logo path skips loading. Otherwise ImageLoader shows a loading drawable while
		// loading and falls back to the launcher icon for an empty URI or a failure. It caches in
		// memory and on disk, and any exception is ignored.
		if (!logo.equals("")) {
			try {
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(org.xclcharts.chart.R.drawable.ic_launcher).showImageOnFail(org.xclcharts.chart.R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisc(true).build();
				imageLoader.displayImage(logo, imgvLogo, options);
			} catch (Exception ex) {
			}
		}

		content = (FrameLayout) findViewById(R.id.frmlChart);
		// Posted so the code runs after layout. The chart fills a centered RelativeLayout, and the
		// zoom controls are added after it so they draw above it at the bottom right.
		content.post(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams frameParm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				frameParm.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				mZoomControls = new ZoomControls(context);
				mZoomControls.setIsZoomInEnabled(true);
				mZoomControls.setIsZoomOutEnabled(true);
				mZoomControls.setLayoutParams(frameParm);

				int iWidth = content.getWidth();
				int iHeight = content.getHeight();

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout mLayout = new RelativeLayout(context);

				mLayout.addView(mCharts, layoutParams);
				content.addView(mLayout);
				content.addView(mZoomControls);

				mZoomControls.setOnZoomInClickListener(new OnZoomInClickListenerImpl());
				mZoomControls.setOnZoomOutClickListener(new OnZoomOutClickListenerImpl());
			}
		});		

		final ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each share overwrites the same file under DataBasePath and starts the chooser
				// only when savePic returns true.
				Bitmap bitmap = takeScreenShot();				
				String file_Path = ValueKeeper.DataBasePath + "/" + "scrn.jpg";
				if (savePic(bitmap, file_Path)) {					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("*/*");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file_Path)));
					startActivity(Intent.createChooser(sendIntent, PersianReshape.reshape("ارسال فایل گزارش")));
				}
			}
		});
		
	}

	/**
	 * Renders lnrMain through its drawing cache. createBitmap makes a new bitmap before
	 * destroyDrawingCache, so the image returned does not rely on the released cache.
	 */
	private Bitmap takeScreenShot() {
		View v = lnrMain;
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap b = v.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(b);
		v.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * 存储图片
	 * 
	 * @param bm
	 * @param strFileName
	 */
	private boolean savePic(Bitmap bm, String strFileName) {
		// Returns true only after compress, flush and close all complete; a FileNotFoundException
		// or IOException is printed and yields false. PNG is lossless, so the quality value 90
		// does not change the output.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fos.close();
			} catch (IOException e1) {
			}
		}
		return false;
	}

	/**
	 * Forwards the zoom-out button to mCharts, which decides how far each click zooms.
	 */
	private class OnZoomOutClickListenerImpl implements android.view.View.OnClickListener {
		public void onClick(View v) {
			mCharts.zoomOut();
		}
	}

	private class OnZoomInClickListenerImpl implements android.view.View.OnClickListener {
		public void onClick(View v) {
			mCharts.zoomIn();
		}
	}

}
