/*
 * Shows a dialog of the current project's saved reports of one type, taken from the "RepType"
 * extra, and lets the user request a new one. onCreate loads the saved rows through getReporrts,
 * then wires the request button. Depending on the report type and the send-method setting, that
 * button sends an SMS, calls the web service, or opens another screen. A successful web response
 * is stored in tblSavedReports with an R_Type that getReporrts' prefix match will find again.
 * onResume reloads the list and uses isFirst to close the dialog when a later resume still finds
 * no saved reports.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.torvezo.adapters.LastReportAdapter;
import com.torvezo.models.ReportItem;

import java.util.ArrayList;

import tools.hadi.MessageBox;
import tools.hadi.MessageBox.MessageBoxIcon;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SMSHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class DialogActivity_LastReportSelector extends Activity{

	Activity context;
	String repType;
	ListView lstLastReports;
	WebServiceHelper wHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);

		// Plays the drop-in and drop-out animations for this dialog-styled activity.
		overridePendingTransition(R.anim.enter_dropin, R.anim.exit_dropout);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// NOT_TOUCH_MODAL lets touches outside the window reach windows behind it, and
		// WATCH_OUTSIDE_TOUCH delivers them here as ACTION_OUTSIDE, which onTouchEvent consumes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		setContentView(R.layout.dialog_last_report_selector);
		wHelper = new WebServiceHelper(context);
		
		repType = getIntent().getStringExtra("RepType");
		lstLastReports = (ListView)findViewById(R.id.lstLastReports);
		lstLastReports.setScrollbarFadingEnabled(false);
		
		// This must run before the adapter count check at the end of onCreate, because getReporrts
		// is what sets the adapter.
		getReporrts();
		
		
		Button btnRequestNewReport = (Button)findViewById(R.id.btnRequestNewReport);
		btnRequestNewReport.setTypeface(ValueKeeper.getTypeFace(context));
		btnRequestNewReport.setText(PersianReshape.reshape(context, R.string.request_new_report));
		btnRequestNewReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Each branch compares repType against a fixed name, so a value matching none of
				// them makes the button do nothing.
				if(repType.equals("ScurveReport")){
					Intent in = new Intent(context, Activity_WBS_Selector.class);
					in.putExtra("UsageName", "ScurveReport");
					in.putExtra("Title", PersianReshape.reshape(context, R.string.scurve_monthly));
					startActivity(in);
				}else if(repType.equals("ColumnReport")){
					
					Intent in = new Intent(context, Activity_WBS_Selector.class);
					in.putExtra("Title", PersianReshape.reshape(context, R.string.ColumnReport_monthly));
					in.putExtra("UsageName", "ColumnReport");
					startActivity(in);
				}else if(repType.equals("DailyReport")){
					
					if(ValueKeeper.getSendMethodIsSMS(context)){
						
						SMSHelper smsHelper = new SMSHelper(context);
						
						// In SMS mode the request is a text to the panel number made of a fixed
						// code plus the project ID. The toast appears only when SendSMS reports
						// success, but the waiting dialog is shown either way while a reply SMS is
						// awaited.
						if(smsHelper.SendSMS(ValueKeeper.getPanelNumber(context), "^/52/"+ValueKeeper.getProjectID(context, false))){
							
							Toast.makeText(context, PersianReshape.reshape(context, R.string.request_sms_sent), Toast.LENGTH_SHORT).show();
							
						}
						
						MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.waiting_for_sms),true);
						
						
					}else{
						// In internet mode the web service is called with the project ID and
						// today's date, and the answer arrives in the completion callback.
						wHelper.SendRequest("DailyReport", new String[]{"ProjectID","ReportDate"}, new String[]{""+ValueKeeper.getProjectID(context, false),ValueKeeper.GetCurrentDate()},-1, new RunnableOnCompletion() {
							
							@Override
							public void run(String[] arResponse) {
								
								// A first response element of "8" shows the not-permitted warning
								// and nothing is saved. Any other value is shown in the grid
								// screen and stored.
								if(arResponse[0].equals("8")){
									MessageBox.Show(context, R.string.system_msg, R.string.you_have_not_permitted_for_report, null, MessageBoxIcon.Warning);
								}else{
									Intent in = new Intent(context,Activity_GridReport.class);
									in.putExtra("RepType", "Daily");
									in.putExtra("ResponseStr", arResponse[0]);
									in.putExtra("Title", PersianReshape.reshape(context, R.string.DailyProgram));
									//insert item 
									ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content","R_Date","R_Type","R_Description","P_ID"}, new Object[]{arResponse[0],ValueKeeper.CurrentPersianDate(),"DailyReport","",ValueKeeper.getProjectID(context, false)});
									
									startActivity(in);
								}
							}
						});
						
					}
					
				}else if(repType.equals("ThreeWeeklyReport")){
					
					
					if(ValueKeeper.getSendMethodIsSMS(context)){
						
						SMSHelper smsHelper = new SMSHelper(context);
						
						// Same SMS flow as the daily report, with its own request code.
						if(smsHelper.SendSMS(ValueKeeper.getPanelNumber(context), "^/53/"+ValueKeeper.getProjectID(context, false))){
							
							Toast.makeText(context, PersianReshape.reshape(context, R.string.request_sms_sent), Toast.LENGTH_SHORT).show();
							
						}
						
						MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.waiting_for_sms),true);
						
						
					}else{
						
						// Same web flow as the daily report; the grid screen receives "Weekly" as
						// its RepType.
						wHelper.SendRequest("ThreeWeeklyReport", new String[]{"ProjectID","ReportDate"}, new String[]{""+ValueKeeper.getProjectID(context, false),ValueKeeper.GetCurrentDate()},-1, new RunnableOnCompletion() {
							
							@Override
							public void run(String[] arResponse) {
								
								if(arResponse[0].equals("8")){
									MessageBox.Show(context, R.string.system_msg, R.string.you_have_not_permitted_for_report, null, MessageBoxIcon.Warning);
								}else{
									Intent in = new Intent(context,Activity_GridReport.class);
									in.putExtra("RepType", "Weekly");
									in.putExtra("ResponseStr", arResponse[0]);
									in.putExtra("Title", PersianReshape.reshape(context, R.string.ThreeWeekly));
									
									ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content","R_Date","R_Type","R_Description","P_ID"}, new Object[]{arResponse[0],ValueKeeper.CurrentPersianDate(),"ThreeWeeklyReport","",ValueKeeper.getProjectID(context, false)});
									
									startActivity(in);
								}
							}
						});
						
					}
					
				}else if(repType.equals("DelaysReport")){
					
					if(ValueKeeper.getSendMethodIsSMS(context)){
						
						SMSHelper smsHelper = new SMSHelper(context);
						
						// Same SMS flow again, with the delays request code.
						if(smsHelper.SendSMS(ValueKeeper.getPanelNumber(context), "^/54/"+ValueKeeper.getProjectID(context, false))){
							
							Toast.makeText(context, PersianReshape.reshape(context, R.string.request_sms_sent), Toast.LENGTH_SHORT).show();
							
						}
						
						MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.waiting_for_sms),true);
						
						
					}else{
						// Same web flow; saved rows get R_Type "DelaysReport", so they list under
						// the "DelaysReport" type.
						wHelper.SendRequest("DelaysReport", new String[]{"ProjectID","ReportDate"}, new String[]{""+ValueKeeper.getProjectID(context, false),ValueKeeper.GetCurrentDate()},-1, new RunnableOnCompletion() {
							
							@Override
							public void run(String[] arResponse) {
								
								if(arResponse[0].equals("8")){
									MessageBox.Show(context, R.string.system_msg, R.string.you_have_not_permitted_for_report, null, MessageBoxIcon.Warning);
								}else{
									Intent in = new Intent(context,Activity_GridReport.class);
									in.putExtra("RepType", "Delays");
									in.putExtra("Title", PersianReshape.reshape(context, R.string.Delays));
									in.putExtra("ResponseStr", arResponse[0]);
									
									//insert new Report
									ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content","R_Date","R_Type","R_Description","P_ID"}, new Object[]{arResponse[0],ValueKeeper.CurrentPersianDate(),"DelaysReport","",ValueKeeper.getProjectID(context, false)});
									
									
									startActivity(in);
								}
							}
						});
						
					}
					
					
				}else if(repType.startsWith("ProblemsReport")){
					
					if(ValueKeeper.getSendMethodIsSMS(context)){
						
						// This report is only offered in internet mode, so SMS mode just shows a
						// warning.
						MessageBox.Show(context, R.string.error, R.string.report_on_internet_mode_only, null, MessageBoxIcon.Warning);
						
					}else{
						startActivity(new Intent(context,Activity_ProblemsReport1.class));
					}
					
					
				}else if(repType.equals("PerformedActivities")){
					
					// Opens its own screen directly, with no request and no saved row.
					startActivity(new Intent(context, Activity_DoneActivitiesReport1.class));
					
				}else if(repType.equals("TimingProgram")){
					
					// This type has no SMS branch and always uses the web service. The request
					// name is "TimingProgramReport", but the row is saved as "TimingProgram" so it
					// matches this repType in getReporrts.
					wHelper.SendRequest("TimingProgramReport", new String[]{"ProjectID","ReportDate"}, new String[]{""+ValueKeeper.getProjectID(context, false),ValueKeeper.GetCurrentDate()},-1, new RunnableOnCompletion() {
						
						@Override
						public void run(String[] arResponse) {
							
							if(arResponse[0].equals("8")){
								MessageBox.Show(context, R.string.system_msg, R.string.you_have_not_permitted_for_report, null, MessageBoxIcon.Warning);
							}else{
								Intent in = new Intent(context,Activity_TimingProgram.class);
								in.putExtra("RepType", "TimingProgram");
								in.putExtra("Title", PersianReshape.reshape(context, R.string.timing_program));
								in.putExtra("ResponseStr", arResponse[0]);
								
								//insert new Report
								ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content","R_Date","R_Type","R_Description","P_ID"}, new Object[]{arResponse[0],ValueKeeper.CurrentPersianDate(),"TimingProgram","",ValueKeeper.getProjectID(context, false)});
								
								
								startActivity(in);
							}
						}
					});
					
				}
				
				
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setTypeface(ValueKeeper.getTypeFace(context));
		btnCancel.setText(PersianReshape.reshape(context, R.string.cancel));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		
		// With no saved reports there is nothing to choose, so the request is started at once.
		// onResume then closes the dialog if the list is still empty when the user comes back.
		if(lstLastReports.getAdapter().getCount() == 0){
			
			btnRequestNewReport.performClick();
			
		}
		
		
		
	}
	
	
	/**
	 * Reads rows of the current project whose R_Type starts with repType, newest first by R_ID. It
	 * copies each row into a ReportItem and replaces the list adapter. For example, repType
	 * "DailyReport" builds the pattern 'DailyReport%'.
	 */
	private void getReporrts(){
		// quotes in the report type are doubled so they stay inside the SQL literal
		Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedReports", "P_ID = "+ValueKeeper.getProjectID(context, false)+" AND R_Type LIKE '"+String.valueOf(repType).replace("'", "''")+"%'", " R_ID DESC ");
		
		ArrayList<ReportItem> lstReps = new ArrayList<ReportItem>();
		
		// Rows are read by absolute position from 0 to getCount()-1, so the cursor's starting
		// position does not matter.
		for (int i = 0; i < cr.getCount(); i++) {
			
			cr.moveToPosition(i);
			
			ReportItem item = new ReportItem();
			
			item.R_ID = cr.getInt(cr.getColumnIndex("R_ID"));
			item.P_ID = cr.getInt(cr.getColumnIndex("P_ID"));
			item.R_Content = cr.getString(cr.getColumnIndex("R_Content"));
			item.R_Date = cr.getString(cr.getColumnIndex("R_Date"));
			item.R_Type = cr.getString(cr.getColumnIndex("R_Type"));
			item.R_Description = cr.getString(cr.getColumnIndex("R_Description"));
			
			lstReps.add(item);
			
		}
		// The cursor is closed once all values are copied, since the items hold plain values and
		// not the cursor.
		cr.close();
		
		
		lstLastReports.setAdapter(new LastReportAdapter(context, lstReps));
	}
	
	@Override
		protected void onResume() {
			
			super.onResume();
			// Reloading here picks up a report saved by the request flow while another screen was
			// on top.
			getReporrts();	
			
			// On the first resume, right after onCreate, an empty list is kept so the auto-click
			// can run. On later resumes an empty list closes the dialog.
			if(lstLastReports.getAdapter().getCount() == 0 && !isFirst){
				finish();
			}
			
			isFirst = false;
		}
	/**
	 * Starts true and is cleared at the end of the first onResume.
	 */
	boolean isFirst = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	    // Returning true before the superclass handler keeps an outside touch from reaching
	    // Activity's close-on-outside-touch handling.
	    if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
	        return true;
	    }

	    return super.onTouchEvent(event);
	}
}
