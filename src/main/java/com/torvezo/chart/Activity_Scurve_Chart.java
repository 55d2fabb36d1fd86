/*
 * Shows a monthly S-curve report screen whose chart, zoom controls, report header and share action
 * all read from the launching Intent. onCreate reads the per-period program and real values, their
 * cumulative series, the category labels and the bar-axis maximum, then builds a
 * MultiAxisChart02View before any layout exists. initActivity fills the header: the date falls
 * back to the current Persian date, the levels to empty, and the logo is shown only when a path is
 * set. The chart view is attached to the chart frame only inside a posted runnable, after the
 * frame has been laid out. The share button captures lnrMain to a file under
 * ValueKeeper.DataBasePath and hands it to an ACTION_SEND chooser.
 */
package com.torvezo.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

public class Activity_Scurve_Chart extends Activity {
	/**
	 * Typed as TouchView so the zoom listeners can call zoomIn and zoomOut; it holds the
	 * MultiAxisChart02View built in onCreate.
	 */
	TouchView mCharts;
	List<Double> dsProgram,dsReal;
	
	LinkedList<Double> dsCumulativeReal,dsCumulativeProgram;
	int max;
	List<String> chartLabels;
	private ZoomControls mZoomControls;
	Activity context;
	
	String RepLevels, RepDate;
	LinearLayout lnrMain;
	
	FrameLayout content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		
		dsProgram = (List<Double>)getIntent().getSerializableExtra("dsProgram");
		dsReal = (List<Double>)getIntent().getSerializableExtra("dsReal");
		chartLabels = (List<String>)getIntent().getSerializableExtra("chartLabels");
		// Wrapped in LinkedLists because the chart view takes LinkedList parameters and inserts a
		// leading zero into each list; a missing extra makes the LinkedList constructor throw a
		// NullPointerException.
		dsCumulativeReal = new LinkedList((List<Double>)getIntent().getSerializableExtra("dsCumulativeReal"));
		dsCumulativeProgram = new LinkedList((List<Double>)getIntent().getSerializableExtra("dsCumulativeProgram"));
		// getInt yields 0 when "max" is absent, and that value becomes the upper bound of the bar
		// chart's data axis.
		max = getIntent().getExtras().getInt("max");
		
		// Built before setContentView; it stays detached until the runnable posted to the chart
		// frame in initActivity adds it.
		mCharts = new MultiAxisChart02View(context,dsProgram,dsReal,chartLabels,dsCumulativeReal,dsCumulativeProgram,max);
		
		
		RepDate = getIntent().getStringExtra("RepDate");
		// A null date and an empty date are treated alike, so both show today's Persian date.
		if (RepDate == null)
			RepDate = ValueKeeper.CurrentPersianDate();
		else if(RepDate.equals("")) 
			RepDate = ValueKeeper.CurrentPersianDate();
		
		RepLevels = getIntent().getStringExtra("RepLevels");
		if(RepLevels == null)
			RepLevels = "";
		
		
		initActivity();
	}
	
	private void initActivity() {
		setContentView(R.layout.activity_scurve_chart);
		this.lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		
		TextView lblReportDate = (TextView)findViewById(R.id.lblReportDate);
		lblReportDate.setText(PersianReshape.reshape(RepDate));
		lblReportDate.setTypeface(ValueKeeper.getTypeFace(context));
		
		TextView lblReportLevels = (TextView)findViewById(R.id.lblReportLevels);
		lblReportLevels.setText(PersianReshape.reshape(RepLevels));
		lblReportLevels.setTypeface(ValueKeeper.getTypeFace(context));
		
		TextView lblTitle = (TextView)findViewById(R.id.lblReportTitle);
		lblTitle.setText(PersianReshape.reshape(context,R.string.scurve_monthly));
		lblTitle.setTypeface(ValueKeeper.getTypeFace(context));
		
		ImageView imgvLogo = (ImageView)findViewById(R.id.imgvLogo);
		
		String logo = ValueKeeper.getLogoPath(context);
		 // getLogoPath must not return null; an empty path skips loading, and the image view keeps
		 // whatever the layout gives it.
		 if(! logo.equals(""))
	    	 {
	    	 	try
	    	 	{
	    	 		ImageLoader imageLoader = ImageLoader.getInstance();
	    		 	
    		     	DisplayImageOptions options = new DisplayImageOptions.Builder()
    		             .showImageOnLoading(R.drawable.loading) // resource or drawable
    		             .showImageForEmptyUri(org.xclcharts.chart.R.drawable.ic_launcher) // resource or drawable
    		             .showImageOnFail(org.xclcharts.chart.R.drawable.ic_launcher) // resource or drawable
    		             .cacheInMemory(true)
    		             .cacheOnDisc(true)
    		             .build();
    		     	
    			 	// Any exception here is swallowed; a failed load shows ic_launcher, as the
    			 	// options above set.
    			 	imageLoader.displayImage(logo,imgvLogo, options);
	    	 	}
	    	    catch(Exception e)
	    	    {}
			  	
	    	 }

		
		 content = (FrameLayout) findViewById(R.id.frmlChart); 
         // post delays the chart setup until the frame has been measured, so getWidth and
         // getHeight no longer return 0 there.
         content.post(new Runnable() 
         { 
       	  @Override
       	 public void run() 
       	 { 
       		 FrameLayout.LayoutParams frameParm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT); 
       		// The zoom controls go bottom-right and are added after the chart layout, so the
       		// FrameLayout draws them on top of the chart.
       		frameParm.gravity = Gravity.RIGHT | Gravity.BOTTOM; 
          
       		mZoomControls = new ZoomControls(context); 
   		    mZoomControls.setIsZoomInEnabled(true); 
       		mZoomControls.setIsZoomOutEnabled(true); 
           
       		mZoomControls.setLayoutParams(frameParm); 

       		int chartWidth = content.getWidth(); 
       		int chartHeight = content.getHeight(); 
       		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
       		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT); 
       		RelativeLayout chartLayout = new RelativeLayout(context); 
       		chartLayout.addView(mCharts,layoutParams); 
       		content.addView(chartLayout); 
       		content.addView(mZoomControls);          
       		// Both listeners simply forward to mCharts.zoomIn and mCharts.zoomOut.
       		mZoomControls.setOnZoomInClickListener(new OnZoomInClickListenerImpl()); 
       		mZoomControls.setOnZoomOutClickListener(new OnZoomOutClickListenerImpl()); 
          }
         }); 
		 
		final ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);  
		btnShare.setOnClickListener(new View.OnClickListener()
	    {
			@Override
	        public void onClick(View v)
	        { 
				// lnrMain holds the header and the chart, so the capture includes the date, the
				// levels, the title and the logo.
				Bitmap b = takeScreenShot(); 
				String file_Path = ValueKeeper.DataBasePath + "/scrn.jpg";
				// Every share overwrites the same scrn.jpg; if saving fails, no chooser opens and
				// the user is not told.
				if  ( savePic(b,file_Path ) )
				{
				    Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    sendIntent.setType("*/*");
				    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file_Path)));
				    startActivity(Intent.createChooser(sendIntent,PersianReshape.reshape("\u0627\u0631\u0633\u0627\u0644 \u0641\u0627\u06cc\u0644 \u06af\u0632\u0627\u0631\u0634")));
				}
				
	        }
	    });
		
	}

	/**
	 * Builds lnrMain's drawing cache, creates the returned bitmap from it, and then destroys the
	 * cache; createBitmap has to run before destroyDrawingCache.
	 */
	private Bitmap takeScreenShot()
	 {
		    View view = lnrMain;
			Bitmap bitmap;
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
			Bitmap toReturn = Bitmap.createBitmap(bitmap);
			view.destroyDrawingCache();
			return toReturn;
	 }
	
	 /**
	  * Returns true only after compress, flush and close all succeed; a FileNotFoundException (for
	  * example, a missing directory) or an IOException returns false, and the IOException path
	  * first tries to close the stream.
	  */
	 private boolean savePic(Bitmap b, String strFileName) 
	 {
		     FileOutputStream fos = null;
		     try {
		         fos = new FileOutputStream(strFileName);
		         if(fos != null)
		         {
		             b.compress(Bitmap.CompressFormat.PNG, 90, fos);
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
	  * Handlers for the ZoomControls attached in initActivity.
	  */
	 private class OnZoomOutClickListenerImpl implements View.OnClickListener
     {
		@Override
        public void onClick(View v) { 
    	  mCharts.zoomOut();
        } 
     } 
     
     private class OnZoomInClickListenerImpl implements View.OnClickListener 
     { 
    	  @Override
          public void onClick(View v) { 
        	  mCharts.zoomIn();
          } 
     } 
		
	
}
