/*
 * Uploads every file in the Images folder under DataBasePath to the web service, one at a time,
 * then deletes each file the server accepts. onCreate counts the files into TotalCount and starts
 * sendPic at index 0. Each successful response calls sendPic for the next index, so uploads form a
 * chain driven by the completion callback. A failed response or a Canceled flag set by the back
 * key ends the chain.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import tools.hadi.FileHelper;
import tools.hadi.MessageBox;
import tools.hadi.MessageBox.MessageBoxIcon;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class DialogActivity_SavedPicSender extends Activity{

	Context context;
	ProgressBar prgTotal; 
	TextView lblItems;
	EditText txtExchangeKey;
	WebServiceHelper wHelper;
	/**
	 * Set by onBackPressed and checked before each upload is started.
	 */
	boolean Canceled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.dialogactivity_saved_pic_sender);
		
		context = this;
		wHelper = new WebServiceHelper(context);
		
		TextView lblTitle = (TextView)findViewById(R.id.lblTitle);
		lblItems = (TextView)findViewById(R.id.lblItems);
		prgTotal = (ProgressBar)findViewById(R.id.prgTotal);
		ProgressBar prgSingle = (ProgressBar)findViewById(R.id.prgSingle);
		
		lblTitle.setText(PersianReshape.reshape(context, R.string.send_saved_pics));
		lblTitle.setTypeface(ValueKeeper.getTypeFace(context));
		lblItems.setTypeface(ValueKeeper.getTypeFace(context));
		
		try {
			File imageDir = new File(ValueKeeper.DataBasePath+"/Images");
			File[] files = imageDir.listFiles();
			// listFiles returns null when the folder is missing. The resulting exception is caught
			// below and closes the dialog.
			TotalCount = files.length;
			lblItems.setText("0/"+TotalCount);
			
			// An empty folder means there is nothing to send, so the dialog closes at once.
			if(TotalCount == 0){
				finish();
				return;
			}
			
			prgTotal.setMax(TotalCount);
			// Single-file progress is not reported, so this bar only spins.
			prgSingle.setIndeterminate(true);
			
			sendPic(files,0);
			
		} catch (Exception e) {
			finish();
			return;
		}
		
		
	}
	
	/**
	 * Read by the callback both for the label and to detect the last file.
	 */
	int TotalCount;
	private void sendPic(final File[] files,final int i){
		
		if(Canceled)return;
		
		File fl = files[i];
		String ImageStr = "";
		// A missing file returns without sending, so no later file is tried in this run.
		if(!fl.exists()) return;
		// the activity code is the second dash-separated part of the file name
		String A_ActivityCode = ValueKeeper.Split(fl.getName(), '-')[1];
		
		String SPS_ProgressID = "";
		
		// Finds the latest saved progress row for this activity code in the current project.
		// SPS_ProgressID stays empty when there is none.
		Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedProgressesBySMS2", "A_ActivityCode = '"+ String.valueOf(A_ActivityCode).replace("'", "''")+"' AND P_ID = "+ValueKeeper.getProjectID(context, true), "SPS_ID DESC");
		if(cr.getCount()>0){
			SPS_ProgressID = cr.getInt(cr.getColumnIndex("SPS_ProgressID"))+"";
		}
		cr.close();
		try {
			
			ImageStr = FileHelper.encodeFileToBase64Binary(fl.getAbsolutePath());
			
		} catch (IOException e) {return;}
		
		wHelper.SendHiddenRequest("SaveProgressImage", new String[]{"base64ImageStr","ProgressID","ActivityCode"}, new Object[]{ImageStr,SPS_ProgressID,A_ActivityCode},-1,new RunnableOnCompletion() {
			
			@Override
			public void run(String[] arResponse) {
				// A response of "1" counts as accepted. The file is deleted so a later run will
				// not send it again.
				if(arResponse[0].equalsIgnoreCase("1")){
					
					fl.delete();
					
					// The progress bar and label are updated on the UI thread, since views may
					// only be changed there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							prgTotal.incrementProgressBy(1);
							lblItems.setText(prgTotal.getProgress()+"/"+TotalCount);
						}
					});
					
					// With TotalCount 3, the success for i = 2 gives 3 < 3 false, so the
					// completion message is shown instead of another send.
					if(i + 1 < TotalCount){
						
						if(!Canceled){
							sendPic(files, i+1);
						}
						
					}else{
						MessageBox.Show(context, R.string.system_msg, R.string.all_images_sent_to_server, new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, MessageBoxIcon.OK);
					}
					
				}else{
					MessageBox.Show(context, R.string.error, R.string.error_send_saved_pics, null, MessageBoxIcon.Error);
					
				}
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		
		// An upload already in progress still completes, but the next sendPic returns at once.
		Canceled = true;
		Toast.makeText(context, "Upload Canceled", Toast.LENGTH_SHORT).show();
		super.onBackPressed();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	    // Consumes touches outside the window so the dialog stays open.
	    if(MotionEvent.ACTION_OUTSIDE== event.getAction()) {
	        
	    	return true;
	    }

	    return super.onTouchEvent(event);
	}
	
}
