/*
 * Shows saved reports as list rows and reopens or deletes them. For each row, `getView` picks a
 * localized title from the report's type string and shows its date and description. The delete
 * button removes the record from the `tblSavedReports` table and from the list. Tapping the row
 * passes the stored content, date and description to the screen or handler that matches the type.
 * The adapter keeps the caller's list object itself, so each deletion also changes the caller's
 * list.
 */
package com.torvezo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvezo.models.ReportItem;
import com.torvezo.remoteprojectmanagement.Activity_DoneActivitiesReport2;
import com.torvezo.remoteprojectmanagement.Activity_GridReport;
import com.torvezo.remoteprojectmanagement.Activity_ProblemsReport2;
import com.torvezo.remoteprojectmanagement.Activity_TimingProgram;
import com.torvezo.remoteprojectmanagement.Activity_WBS_Selector;
import com.torvezo.remoteprojectmanagement.R;

import java.util.ArrayList;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class LastReportAdapter extends BaseAdapter {

	Activity act;
	/**
	 * Same list object the caller passed in; `getCount` reads its size and the delete handler
	 * removes from it directly.
	 */
	ArrayList<ReportItem> lstItems;
	
	public LastReportAdapter(Activity activity, ArrayList<ReportItem> items)
	{
		act = activity;
		lstItems = items;
	}
	
	@Override
	public int getCount() {
		return lstItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null and `getItemId` returns 0, so only `getCount` and `getView` draw on the
		// list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; the recycled view passed in as convertView is never
		// reused.
		View row = act.getLayoutInflater().inflate(R.layout.last_report_item, null);
		
		TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);
		TextView lblDate = (TextView) row.findViewById(R.id.lblDate);
		TextView lblDesc = (TextView) row.findViewById(R.id.lblDesc);
		ImageButton btnDelete = (ImageButton) row.findViewById(R.id.btnDelete);
		
		// `R_Type` must be non-null. Every type is matched exactly except the problems report,
		// which uses a prefix so a variant such as "ProblemsReport_img" gets the same title. An
		// unmatched type leaves `lblTitle` untouched.
		if (lstItems.get(position).R_Type.equals("ScurveReport"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.Detailed));
		else if (lstItems.get(position).R_Type.equals("ColumnReport"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.ColumnReport));
		else if (lstItems.get(position).R_Type.equals("DailyReport"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.DailyProgram));
		else if (lstItems.get(position).R_Type.equals("ThreeWeeklyReport"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.ThreeWeekly));
		else if (lstItems.get(position).R_Type.equals("DelaysReport"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.Delays));
		else if (lstItems.get(position).R_Type.startsWith("ProblemsReport"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.ProblemsReport));
		else if (lstItems.get(position).R_Type.equals("PerformedActivities"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.PerformedActivities));
		else if (lstItems.get(position).R_Type.equals("TimingProgram"))
			lblTitle.setText(PersianReshape.reshape(act, R.string.timing_program));
		
		lblDate.setText(PersianReshape.reshape(lstItems.get(position).R_Date));
		lblDesc.setText(PersianReshape.reshape(lstItems.get(position).R_Description));
		
		lblTitle.setTypeface(ValueKeeper.getTypeFace(act));
		lblDate.setTypeface(ValueKeeper.getTypeFaceKoodak(act));
		lblDesc.setTypeface(ValueKeeper.getTypeFace(act));
		
		// The null test comes before `equals`, so a null description hides the label instead of
		// throwing; an empty string hides it too.
		if (lstItems.get(position).R_Description == null)
			lblDesc.setVisibility(View.GONE);
		else if (lstItems.get(position).R_Description.equals(""))
			lblDesc.setVisibility(View.GONE);
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record is deleted by `R_ID` first, then removed from the list.
				// `notifyDataSetChanged` then rebinds every row, so the `position` captured by
				// each listener matches the shortened list again.
				ValueKeeper.GetDBHelper().DeleteFromDB("tblSavedReports", "R_ID = " + lstItems.get(position).R_ID);
				lstItems.remove(position);
				notifyDataSetChanged();
			}
		});
		
		row.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Built up front with date, description (as "RepLevels") and
				// `FLAG_ACTIVITY_NEW_TASK`. Only the daily, three-weekly and delays branches start
				// it.
				Intent intent = new Intent(act, Activity_GridReport.class);
				intent.putExtra("RepDate", lstItems.get(position).R_Date);
				intent.putExtra("RepLevels", lstItems.get(position).R_Description);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				if (lstItems.get(position).R_Type.equals("ScurveReport"))
				{
					// The S-curve and column types are not opened here; their raw content goes to
					// static methods of `Activity_WBS_Selector` along with the date and
					// description.
					Activity_WBS_Selector.ProcessSurveReportData(lstItems.get(position).R_Content, act, lstItems.get(position).R_Date, lstItems.get(position).R_Description);
				}
				else if (lstItems.get(position).R_Type.equals("ColumnReport"))
				{
					Activity_WBS_Selector.ProcessColumnReportData(lstItems.get(position).R_Content, act, lstItems.get(position).R_Date, lstItems.get(position).R_Description);
				}
				else if (lstItems.get(position).R_Type.equals("DailyReport"))
				{
					// The three grid branches differ only in the "RepType" value and the title.
					intent.putExtra("RepType", "Daily");
					intent.putExtra("ResponseStr", lstItems.get(position).R_Content);
					intent.putExtra("Title", PersianReshape.reshape(act, R.string.DailyProgram));
					act.startActivity(intent);
				}
				else if (lstItems.get(position).R_Type.equals("ThreeWeeklyReport"))
				{
					intent.putExtra("RepType", "Weekly");
					intent.putExtra("ResponseStr", lstItems.get(position).R_Content);
					intent.putExtra("Title", PersianReshape.reshape(act, R.string.ThreeWeekly));
					act.startActivity(intent);
				}
				else if (lstItems.get(position).R_Type.equals("DelaysReport"))
				{
					intent.putExtra("RepType", "Delays");
					intent.putExtra("Title", PersianReshape.reshape(act, R.string.Delays));
					intent.putExtra("ResponseStr", lstItems.get(position).R_Content);
					act.startActivity(intent);
				}
				else if (lstItems.get(position).R_Type.startsWith("ProblemsReport"))
				{
					// True only when the type ends with "_img": "ProblemsReport_img" gives true,
					// plain "ProblemsReport" gives false.
					boolean showImages = false;
					if (lstItems.get(position).R_Type.endsWith("_img"))
						showImages = true;
					
					// The problems, performed-activities and timing branches use their own intent
					// without the new-task flag, and send the description as "ReportDesc" rather
					// than "RepLevels".
					Intent i = new Intent(act, Activity_ProblemsReport2.class);
					i.putExtra("RepDate", lstItems.get(position).R_Date);
					i.putExtra("Title", PersianReshape.reshape(act, R.string.ProblemsReport));
					i.putExtra("ResponseStr", lstItems.get(position).R_Content);
					i.putExtra("ReportDesc", lstItems.get(position).R_Description);
					i.putExtra("ShowImages", showImages);
					act.startActivity(i);
				}
				else if (lstItems.get(position).R_Type.equals("PerformedActivities"))
				{
					Intent i = new Intent(act, Activity_DoneActivitiesReport2.class);
					i.putExtra("RepDate", lstItems.get(position).R_Date);
					i.putExtra("Title", PersianReshape.reshape(act, R.string.PerformedActivities));
					i.putExtra("ResponseStr", lstItems.get(position).R_Content);
					i.putExtra("ReportDesc", lstItems.get(position).R_Description);
					act.startActivity(i);
				}
				else if (lstItems.get(position).R_Type.equals("TimingProgram"))
				{
					Intent i = new Intent(act, Activity_TimingProgram.class);
					i.putExtra("RepDate", lstItems.get(position).R_Date);
					i.putExtra("Title", PersianReshape.reshape(act, R.string.timing_program));
					i.putExtra("ResponseStr", lstItems.get(position).R_Content);
					i.putExtra("ReportDesc", lstItems.get(position).R_Description);
					act.startActivity(i);
				}
			}
		});
		
		return row;
	}

}
