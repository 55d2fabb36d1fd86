/*
 * Fills a list with one row per done-activity report item, showing its number, its description
 * after PersianReshape.reshape, and its planned and real periods with their begin and end values,
 * on two alternating background colors. Two lists hold the state: lstItems drives getCount and
 * getView, while lstItems_Copy is a snapshot taken in the constructor that the filter searches.
 * Filtering keeps the items whose description contains the constraint, makes them the new lstItems
 * and refreshes the list. Each row's edit button opens Dialog_UpdatePercent with that row's
 * activity number as "ActCode".
 */
package com.torvezo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvezo.models.DoneActReportItem;
import com.torvezo.remoteprojectmanagement.Dialog_UpdatePercent;
import com.torvezo.remoteprojectmanagement.R;

import java.util.ArrayList;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class DoneActivitiesAdapter extends BaseAdapter implements Filterable {

	/**
	 * The list being shown; publishResults replaces it with a new list of matches, so after any
	 * filtering it is no longer the list the caller passed in.
	 */
	public ArrayList<DoneActReportItem> lstItems;

	Activity act;

	String Ext = ".jpg";
	/**
	 * Filled once in the constructor and only read afterwards, so items dropped by one filter come
	 * back when a later constraint matches them, while items added to the caller's list after
	 * construction are never searched.
	 */
	ArrayList<DoneActReportItem> lstItems_Copy;

	/**
	 * Caches the row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView lblActDesc;
		TextView lblActNo;
		TextView lblPeriodProgram;
		TextView lblProgramBegin;
		TextView lblProgramEnd;

		TextView lblPeriodReal;
		TextView lblRealBegin;
		TextView lblRealEnd;

		ImageButton btnEditRow;

	}

	public DoneActivitiesAdapter(Activity act,
			ArrayList<DoneActReportItem> lstItems) {

		this.act = act;
		this.lstItems = lstItems;

		lstItems_Copy = new ArrayList<DoneActReportItem>();
		lstItems_Copy.addAll(lstItems);
	}

	public int getCount() {

		return lstItems.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated only when the list has no recycled view to reuse; otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = act.getLayoutInflater().inflate(
					R.layout.done_acts_report_row, null);

			holder.lblActDesc = (TextView) convertView
					.findViewById(R.id.lblActDesc); // Activity Desc
			holder.lblActNo = (TextView) convertView.findViewById(R.id.lblActNo);

			holder.lblProgramBegin = (TextView) convertView
					.findViewById(R.id.lblProgramBegin);
			holder.lblPeriodProgram = (TextView) convertView
					.findViewById(R.id.lblPeriodProgram);
			holder.lblProgramEnd = (TextView) convertView
					.findViewById(R.id.lblProgramEnd);
			holder.lblRealBegin = (TextView) convertView
					.findViewById(R.id.lblRealBegin);
			holder.lblPeriodReal = (TextView) convertView
					.findViewById(R.id.lblPeriodReal);
			
			holder.lblRealEnd = (TextView) convertView
					.findViewById(R.id.lblRealEnd);
			
			holder.btnEditRow = (ImageButton) convertView
					.findViewById(R.id.btnEditRow);
		
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Population
		holder.lblActDesc.setText(PersianReshape.reshape(lstItems
				.get(position).ActDesc)); // Activity Desc
		holder.lblActNo.setText(lstItems.get(position).ActNo);

		holder.lblProgramBegin.setText(lstItems.get(position).ProgramBegin);
		holder.lblPeriodProgram.setText(lstItems.get(position).PeriodProgram);
		holder.lblProgramEnd.setText(lstItems.get(position).ProgramEnd);
		holder.lblRealBegin.setText(lstItems.get(position).RealBegin);
		holder.lblPeriodReal.setText(lstItems.get(position).PeriodReal);
		holder.lblRealEnd.setText(lstItems.get(position).RealEnd);
		
		// Setting TypeFaces
		holder.lblActDesc.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblActNo.setTypeface(ValueKeeper.getTypeFace(act));

		holder.lblProgramBegin.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblPeriodProgram.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblProgramEnd.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblRealBegin.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblPeriodReal.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblRealEnd.setTypeface(ValueKeeper.getTypeFace(act));
		
		
		// Opens the percent update dialog for this activity
		holder.btnEditRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set again on every bind, so a recycled row's button sends the
				// activity number for its current position and not for the row it showed before.
				Intent i = new Intent(act,Dialog_UpdatePercent.class);
				i.putExtra("ActCode", lstItems.get(position).ActNo);
				act.startActivity(i);
			}
		});
		

		// Alternating row colors
		if (position % 2 == 0) {
			// Even positions get the darker color and odd positions the lighter one; both branches
			// set a color, so a recycled row never keeps the color of its earlier position.
			convertView.setBackgroundColor(Color.rgb(8, 16, 32));
		} else {
			convertView.setBackgroundColor(Color.rgb(56, 85, 143));
		}
		return convertView;

	}

	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Swaps in the match list built by performFiltering; getCount and getView read it
				// from the next redraw on.
				lstItems = (ArrayList<DoneActReportItem>) results.values;
				
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				ArrayList<DoneActReportItem> filteredItems = new ArrayList<DoneActReportItem>();

				// Both sides are lowercased with the default locale, so matching ignores case.
				CharSequence filterSeq = constraint.toString().toLowerCase();

				for (int i = 0; i < lstItems_Copy.size(); i++) {
					// An item with a null ActDesc throws here; the empty catch drops it from the
					// results and the loop goes on.
					try {
						if (lstItems_Copy.get(i).ActDesc.toLowerCase()
								.contains(filterSeq.toString())) {

							filteredItems.add(lstItems_Copy.get(i));
						}

					} catch (Exception ex) {

					}
				}

				results.count = filteredItems.size();
				results.values = filteredItems;

				return results;
			}
		};

		return filter;
	}

}
