/*
 * Fills a list with one row per grid report item: program, real, yesterday and today percents, the
 * three weightings and delay, all rounded by ValueKeeper, plus start and finish dates and a strip
 * of labels built from the item's WBS list. RepType, fixed in the constructor, decides which
 * columns each row hides. lstItems drives getCount and getView, while lstItems_Copy, a snapshot
 * taken at construction, is what the filter searches. Filtering keeps the items whose description
 * contains the constraint or whose code starts with it, makes them the new lstItems and calls
 * notifyDataSetChanged.
 */
package com.torvezo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvezo.models.GridReportItem;
import com.torvezo.models.WBSItem;
import com.torvezo.remoteprojectmanagement.R;

import java.util.ArrayList;

import tools.hadi.DateHelper;
import tools.hadi.ValueKeeper;

public class GridReportAdapter extends BaseAdapter implements Filterable {

	/**
	 * The list being shown; publishResults replaces it with a new list of matches, so after
	 * filtering it is not the caller's list.
	 */
	public ArrayList<GridReportItem> lstItems;

	Activity act;
	/**
	 * Widths in pixels given to the generated WBS labels through ViewGroup.LayoutParams; their
	 * height follows the parent.
	 */
	final int WBS_ID_COL_WIDTH = 200;
	final int WBS_DESC_COL_WIDTH = 300;
	/**
	 * Filled once in the constructor and only read afterwards, so a later, broader constraint
	 * brings back items an earlier filter dropped.
	 */
	ArrayList<GridReportItem> lstItems_Copy;
	/**
	 * Must not be null, because getView calls equalsIgnoreCase on it for every row.
	 */
	String RepType; // Weekly , Daily , Delays

	class ViewHolder {
		TextView lblActivityID;
		TextView lblActivityDesc;
		TextView lblReal;
		TextView lblProgram;
		TextView lblStartDate;
		TextView lblFinishDate;
		TextView lblWfPhysical;
		TextView lblWfMoney;
		TextView lblWfOther;
		TextView lblDelay;
		TextView lblYesterdayPercent;
		TextView lblTodaypercent;

		/**
		 * Holds the labels that getView generates for each WBS of the row's item.
		 */
		LinearLayout lnrWBSs;

	}

	public GridReportAdapter(Activity act, ArrayList<GridReportItem> lstItems,
			String repType) {

		this.act = act;
		this.lstItems = lstItems;
		this.RepType = repType;
		lstItems_Copy = new ArrayList<GridReportItem>();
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

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = act.getLayoutInflater().inflate(
					R.layout.daily_report_row, null);

			holder.lblActivityDesc = (TextView) convertView
					.findViewById(R.id.lblActivityDesc); // Activity Desc
			holder.lblActivityID = (TextView) convertView
					.findViewById(R.id.lblActivityID);
			holder.lblFinishDate = (TextView) convertView
					.findViewById(R.id.lblFinishDate);
			holder.lblProgram = (TextView) convertView
					.findViewById(R.id.lblProgram);
			holder.lblReal = (TextView) convertView.findViewById(R.id.lblReal);
			holder.lblStartDate = (TextView) convertView
					.findViewById(R.id.lblStartDate);
			holder.lblTodaypercent = (TextView) convertView
					.findViewById(R.id.lblTodaypercent);

			// Weightings
			holder.lblWfMoney = (TextView) convertView
					.findViewById(R.id.lblWfMoney);
			holder.lblWfOther = (TextView) convertView
					.findViewById(R.id.lblWfOther);
			holder.lblWfPhysical = (TextView) convertView
					.findViewById(R.id.lblWfPhysical);

			holder.lblYesterdayPercent = (TextView) convertView
					.findViewById(R.id.lblYesterdayPercent);

			holder.lblDelay = (TextView) convertView.findViewById(R.id.lblDelay);

			holder.lnrWBSs = (LinearLayout) convertView
					.findViewById(R.id.lnrWBSs); // WBS Names and IDs

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// WBS labels are added on every bind, so a recycled row is emptied first; without this
			// it would keep the previous item's labels as well.
			holder.lnrWBSs.removeAllViews();
		}

		// Population
		holder.lblProgram.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).Program));
		holder.lblReal.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).Real));
		holder.lblYesterdayPercent.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).YesterdayPercent));
		holder.lblTodaypercent.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).Todaypercent));
		
		// Dates come as yyyyMMdd; shown as Iranian dates, raw text if parsing fails
		String StartDate,FinishDate;
		StartDate = lstItems.get(position).StartDate ;
		FinishDate = lstItems.get(position).FinishDate  ;
	
		try{
			// For "20230615" this gives year 2023, month 6 and day 15; substring(6) takes all text
			// from index 6 on. Text that is null, shorter than six characters or not numeric
			// throws and falls to the catch.
			int s_yr = Integer.parseInt( StartDate.substring(0, 4));
			int s_mn = Integer.parseInt(StartDate.substring(4,6) );
			int s_dy = Integer.parseInt(StartDate.substring(6 ));
		
	
			DateHelper dhStart=		new DateHelper(s_yr, s_mn, s_dy);
				// The start label is set before the finish date is parsed, so a bad finish date
				// alone still sends both labels to the raw text in the catch.
				holder.lblStartDate.setText(dhStart.getIranianDate());
			
			int f_yr = Integer.parseInt( FinishDate.substring(0, 4));
			int f_mn = Integer.parseInt(FinishDate.substring(4,6) );
			int f_dy = Integer.parseInt(FinishDate.substring(6 ));
		
	
			DateHelper dhFinish=		new DateHelper(f_yr, f_mn, f_dy);
				holder.lblFinishDate.setText(dhFinish.getIranianDate());
		}
		catch (Exception ex)
		{
			// Both labels show the unconverted strings whichever date failed.
			holder.lblStartDate.setText(lstItems.get(position).StartDate);
			holder.lblFinishDate.setText(lstItems.get(position).FinishDate);
		}

		holder.lblWfOther.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).WfOther));
		holder.lblWfMoney.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).WfMoney));
		holder.lblWfPhysical.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).WfPhysical));

		holder.lblActivityDesc.setText(lstItems.get(position).ActivityDesc); // Activity
																				// Desc
		holder.lblActivityID.setText(lstItems.get(position).ActivityCode); // Activity
																			// ID
		holder.lblDelay.setText(ValueKeeper
				.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).ActivityDelay));

		// Setting TypeFaces
		holder.lblProgram.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblReal.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblYesterdayPercent.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblTodaypercent.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblFinishDate.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblStartDate.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblWfOther.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblWfMoney.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblWfPhysical.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblActivityDesc.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblActivityID.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblDelay.setTypeface(ValueKeeper.getTypeFace(act));

		// Column visibility depends on the report type
		holder.lblDelay.setVisibility(TextView.VISIBLE);
		holder.lblYesterdayPercent.setVisibility(TextView.VISIBLE);
		holder.lblTodaypercent.setVisibility(TextView.VISIBLE);
		holder.lblProgram.setVisibility(TextView.VISIBLE);
		holder.lblReal.setVisibility(TextView.VISIBLE);

		// All five columns were made visible just above, so a recycled row starts from a full set.
		// "Daily" then hides delay and real, "Weekly" also hides yesterday's percent, "Delays"
		// hides yesterday's and today's percents, and any other value keeps all five.
		if (RepType.equalsIgnoreCase("Daily")) {
			holder.lblDelay.setVisibility(TextView.GONE);
			holder.lblReal.setVisibility(TextView.GONE);
		} else if (RepType.equalsIgnoreCase("Weekly")) {
			holder.lblDelay.setVisibility(TextView.GONE);
			holder.lblYesterdayPercent.setVisibility(TextView.GONE);
			holder.lblReal.setVisibility(TextView.GONE);
		} else if (RepType.equalsIgnoreCase("Delays")) {
			holder.lblYesterdayPercent.setVisibility(TextView.GONE);
			holder.lblTodaypercent.setVisibility(TextView.GONE);
		}

		// Adding WBSs
		for (int i = lstItems.get(position).lstWBSs.size() - 1; i >= 0; i--) {
			// Creating controls
			TextView lblWBSID = new TextView(act);
			// The loop runs from the last WBS to the first, so the container lists them in reverse
			// order. Each WBS adds two children: its description and then its ID.
			WBSItem w = lstItems.get(position).lstWBSs.get(i);

			// ID
			lblWBSID.setLayoutParams(new ViewGroup.LayoutParams(
					WBS_ID_COL_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
			// Concatenation turns the ID into text whatever its type.
			lblWBSID.setText(w.ID + "");
			lblWBSID.setGravity(Gravity.CENTER);
			lblWBSID.setTypeface(ValueKeeper.getTypeFace(act));
			lblWBSID.setTextColor(Color.WHITE);
			// The single-argument setTextSize takes scaled pixels (sp).
			lblWBSID.setTextSize(17);

			// Desc
			TextView lblWBSDesc = new TextView(act);
			lblWBSDesc.setLayoutParams(new ViewGroup.LayoutParams(
					WBS_DESC_COL_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
			lblWBSDesc.setText(w.Description);
			lblWBSDesc.setGravity(Gravity.CENTER);
			lblWBSDesc.setTypeface(ValueKeeper.getTypeFace(act));
			lblWBSDesc.setTextColor(Color.WHITE);
			lblWBSDesc.setTextSize(17);

			// Adding them to Linear layout
			holder.lnrWBSs.addView(lblWBSDesc);
			// The ID label is added but set to GONE, so it takes no space and only the
			// descriptions appear.
			lblWBSID.setVisibility(TextView.GONE);

			holder.lnrWBSs.addView(lblWBSID);

		}

		// Alternating row colors
		if (position % 2 == 0) {
			// Even positions get the darker color and odd ones the lighter; both branches set it,
			// so recycled rows drop their old color.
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

				// Swaps in the matches from performFiltering; the next redraw reads this list.
				lstItems = (ArrayList<GridReportItem>) results.values;
				
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				ArrayList<GridReportItem> filteredItems = new ArrayList<GridReportItem>();

				// Lowercased with the default locale, like each item's code and description below,
				// so matching ignores case.
				CharSequence filterSeq = constraint.toString().toLowerCase();

				for (int i = 0; i < lstItems_Copy.size(); i++) {
					// Concatenation turns a null ActivityCode into the text "null" instead of
					// throwing. The lowercased code is matched by prefix against the lowercased
					// constraint. A null ActivityDesc throws, and the catch drops the item even
					// when its code would match.
					try {
						// Getting activity code
						String act_code = "" + lstItems_Copy.get(i).ActivityCode;

						// Getting activity desc
						String act_desc = lstItems_Copy.get(i).ActivityDesc;


						// Checking if satisfies condition
						if (act_desc.toLowerCase().contains(
								filterSeq.toString())
								|| act_code.toLowerCase().startsWith(filterSeq.toString())) {
							filteredItems.add(lstItems_Copy.get(i));
						}
					} catch (Exception ex) {

					}
				}

				// The count and values come from the same list, so they always agree.
				results.count = filteredItems.size();
				results.values = filteredItems;

				return results;
			}
		};

		return filter;
	}

}
