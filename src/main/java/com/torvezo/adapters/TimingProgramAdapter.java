/*
 * Backs a list of timing-program report rows. getView recycles a ViewHolder-bound row, fills its
 * labels from the item at that position and rebuilds a strip of WBS labels. The constructor keeps
 * lstItems as the live list plus a separate copy, lstItems_Copy, which every filter pass searches.
 * Because of that copy, each new filter starts from the full set rather than from the last result.
 * publishResults replaces lstItems, which getCount and getView read.
 */
package com.torvezo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torvezo.models.TimingProgramReportItem;
import com.torvezo.models.WBSItem;
import com.torvezo.remoteprojectmanagement.R;

import java.util.ArrayList;

import tools.hadi.PersianReshape;
import tools.hadi.UIHelper;
import tools.hadi.ValueKeeper;

public class TimingProgramAdapter extends BaseAdapter implements Filterable {
	Activity act;
	public ArrayList<TimingProgramReportItem> lstItems;
	/**
	 * Fixed pixel widths of the ID and description labels added for each WBS entry.
	 */
	final int WBS_ID_COL_WIDTH = 200;
	final int WBS_DESC_COL_WIDTH = 300;
	/**
	 * A new list filled once in the constructor, so later additions to the list passed in do not
	 * appear in filter results.
	 */
	ArrayList<TimingProgramReportItem> lstItems_Copy;

	public TimingProgramAdapter(Activity act, ArrayList<TimingProgramReportItem> lstItems) {
		this.act = act;
		this.lstItems = lstItems;
		lstItems_Copy = new ArrayList<TimingProgramReportItem>();
		lstItems_Copy.addAll(lstItems);

	}

	@Override
	public int getCount() {
		return lstItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated, bound and given the app typeface once. A recycled row keeps its
		// holder in the tag but must drop the WBS labels from its previous item, or they would
		// pile up.
		if (convertview == null) {
			convertview = act.getLayoutInflater().inflate(R.layout.timing_report_row, null);
			holder = new ViewHolder(convertview);
			UIHelper.applyTypefaceToAll(convertview, act);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
			holder.lnrWBSs.removeAllViews();
		}

		holder.lblActDesc.setText(PersianReshape.reshape(lstItems.get(position).ActDesc));
		holder.lblActNo.setText(lstItems.get(position).ActNo);
		holder.lblStartDate.setText(ValueKeeper.convertEngDateToPersian(lstItems.get(position).StartDate));
		holder.lblFinishDate.setText(ValueKeeper.convertEngDateToPersian(lstItems.get(position).FinishDate));
		holder.lblRealStartDate.setText(ValueKeeper.convertEngDateToPersian(lstItems.get(position).RealStartDate));
		holder.lblRealFinishDate.setText(ValueKeeper.convertEngDateToPersian(lstItems.get(position).RealFinishDate));
		// lblRealPercent shows the item's Program value, while lblPercent shows Percent.
		holder.lblRealPercent.setText(lstItems.get(position).Program);
		holder.lblPercent.setText(lstItems.get(position).Percent);
		
		// Walks lstWBSs from last to first, adding a description label and then a hidden ID label
		// per entry. For entries A and B the strip holds B's description, B's ID, A's description,
		// then A's ID, with only the descriptions visible.
		for(int i=lstItems.get(position).lstWBSs.size()-1;i>=0;i--){
			final TextView lblWBSID = new TextView(act);
			
			final WBSItem item=lstItems.get(position).lstWBSs.get(i);
			
			lblWBSID.setLayoutParams(new LayoutParams(WBS_ID_COL_WIDTH, LayoutParams.MATCH_PARENT));
			lblWBSID.setText(item.ID+"");
			lblWBSID.setGravity(Gravity.CENTER);
			lblWBSID.setTypeface(ValueKeeper.getTypeFace(act));
			lblWBSID.setTextColor(Color.WHITE);
			lblWBSID.setTextSize(17);			
			
			
			final TextView lblWBSDesc = new TextView(act);
			lblWBSDesc.setLayoutParams(new LayoutParams(WBS_DESC_COL_WIDTH, LayoutParams.MATCH_PARENT));
			lblWBSDesc.setText(item.Description);
			lblWBSDesc.setGravity(Gravity.CENTER);
			lblWBSDesc.setTypeface(ValueKeeper.getTypeFace(act));
			lblWBSDesc.setTextColor(Color.WHITE);
			lblWBSDesc.setTextSize(17);			
			holder.lnrWBSs.addView(lblWBSDesc);
			// GONE removes the ID label from layout as well as hiding it, so its fixed width
			// leaves no gap.
			lblWBSID.setVisibility(View.GONE);
			holder.lnrWBSs.addView(lblWBSID);
			
		}

		// Even positions such as 0 get the dark background and odd positions the lighter blue.
		if (position % 2 == 0)
			convertview.setBackgroundColor(Color.rgb(8, 16, 32));
		else
			convertview.setBackgroundColor(Color.rgb(56, 85, 143));

		return convertview;
	}

	class ViewHolder {
		@Bind(R.id.lnrWBSs)
		LinearLayout lnrWBSs;
		@Bind(R.id.lblRealPercent)
		TextView lblRealPercent;
		@Bind(R.id.lblPercent)
		TextView lblPercent;
		@Bind(R.id.lblRealFinishDate)
		TextView lblRealFinishDate;
		@Bind(R.id.lblRealStartDate)
		TextView lblRealStartDate;
		@Bind(R.id.lblDuration)
		TextView lblDuration;
		@Bind(R.id.lblFinishDate)
		TextView lblFinishDate;
		@Bind(R.id.lblStartDate)
		TextView lblStartDate;
		@Bind(R.id.lblActDesc)
		TextView lblActDesc;
		@Bind(R.id.lblActNo)
		TextView lblActNo;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread and swaps in the filtered list before notifying, so the
				// next getView reads from that list.
				lstItems = (ArrayList<TimingProgramReportItem>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				ArrayList<TimingProgramReportItem> filteredItems = new ArrayList<TimingProgramReportItem>();

				constraint = constraint.toString().toLowerCase();

				for (int i = 0; i < lstItems_Copy.size(); i++) {
					try {
						TimingProgramReportItem item = lstItems_Copy.get(i);

						if (item.ActDesc.toLowerCase().contains(constraint.toString()))
						{
							filteredItems.add(item);
						}
					} catch (Exception e) {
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
