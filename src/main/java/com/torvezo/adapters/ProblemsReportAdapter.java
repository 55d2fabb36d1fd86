/*
 * Shows problem report entries as alternating-color rows: activity code and description, date,
 * time, progress and problem text. When images are enabled, each row also shows up to three
 * thumbnails loaded from `ValueKeeper.ImageBaseURL`. Tapping a thumbnail refills the static list
 * `Activity_SwipeGallery.lstimgItems` and opens the gallery at the tapped picture. Filtering
 * searches a snapshot taken in the constructor and replaces `lstItems` with the matches.
 * `getCount` and `getView` always read `lstItems`, so the rows on screen follow the latest filter
 * result.
 */
package com.torvezo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvezo.models.ProblemReportItem;
import com.torvezo.remoteprojectmanagement.R;

import java.util.ArrayList;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;
import tools.hadi.swipegallery.Activity_SwipeGallery;
import tools.hadi.swipegallery.SwipeGalleryImageAdapter;

public class ProblemsReportAdapter extends BaseAdapter implements Filterable {

	/**
	 * Starts as the caller's list, but `publishResults` swaps in each filter result, so it can
	 * later be a different list.
	 */
	public ArrayList<ProblemReportItem> lstItems;
	Activity act;

	/**
	 * Filled once in the constructor, so filtering always starts from the original entries, never
	 * from a previous result.
	 */
	ArrayList<ProblemReportItem> lstItems_Copy;

	/**
	 * A new holder is built on every `getView` call and stored as the tag, but the recycled view
	 * is never read back.
	 */
	class ViewHolder {
		TextView lblActCode;
		TextView lblActDesc;
		TextView lblDate;
		TextView lblTime;
		TextView lblProgressPercent;
		TextView lblProgressValue;
		TextView lblProblems;
		TextView lblUserName;

		ImageView imgv1;
		ImageView imgv2;
		ImageView imgv3;
	}

	boolean ShowImages;

	public ProblemsReportAdapter(Activity activity,
			ArrayList<ProblemReportItem> items, boolean showImages) {
		act = activity;
		lstItems = items;

		lstItems_Copy = new ArrayList<ProblemReportItem>();
		lstItems_Copy.addAll(items);

		ShowImages = showImages;
	}

	@Override
	public int getCount() {
		return lstItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Appended to each image name to form a URL: `ImageBaseURL` + "a1" + ".jpg".
	 */
	String Ext = ".jpg";

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {

		ViewHolder holder = new ViewHolder();
		View v = act.getLayoutInflater().inflate(R.layout.problems_report_row,
				null);

		holder.lblActCode = (TextView) v.findViewById(R.id.lblActCode);
		holder.lblActDesc = (TextView) v.findViewById(R.id.lblActDesc);
		holder.lblDate = (TextView) v.findViewById(R.id.lblDate);
		holder.lblTime = (TextView) v.findViewById(R.id.lblTime);
		holder.lblProgressPercent = (TextView) v
				.findViewById(R.id.lblProgressPercent);
		holder.lblProgressValue = (TextView) v
				.findViewById(R.id.lblProgressValue);
		holder.lblUserName = (TextView) v.findViewById(R.id.lblUserName);
		holder.lblProblems = (TextView) v.findViewById(R.id.lblProblems);

		holder.imgv1 = (ImageView) v.findViewById(R.id.imgvImage1);
		holder.imgv2 = (ImageView) v.findViewById(R.id.imgvImage2);
		holder.imgv3 = (ImageView) v.findViewById(R.id.imgvImage3);

		// With images off, the loading and click wiring below are skipped too, so the thumbnails
		// stay hidden and inert.
		if (!ShowImages) {
			holder.imgv1.setVisibility(View.GONE);
			holder.imgv2.setVisibility(View.GONE);
			holder.imgv3.setVisibility(View.GONE);
		}

		v.setTag(holder);

		holder.lblActCode.setText(lstItems.get(position).ActCode);
		holder.lblActDesc.setText(lstItems.get(position).ActDesc);
		holder.lblDate.setText(lstItems.get(position).Date);
		holder.lblTime.setText(lstItems.get(position).Time);
		holder.lblProgressPercent.setText(lstItems.get(position).ProgressPercent);
		holder.lblProgressValue.setText(lstItems.get(position).ProgressValue);
		holder.lblProblems.setText(PersianReshape
				.reshape(lstItems.get(position).Problems));
		
		// Always hidden, though the filter still matches on `UserName`.
		holder.lblUserName.setVisibility(View.GONE);

		holder.lblActCode.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblActDesc.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblDate.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblTime.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblProgressPercent.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblProgressValue.setTypeface(ValueKeeper.getTypeFace(act));
		holder.lblProblems.setTypeface(ValueKeeper.getTypeFace(act));

		if (ShowImages) {
			// The image fields must be non-null; an empty string means no picture, so that
			// thumbnail gets no load and no click listener. Loader exceptions are swallowed,
			// leaving the thumbnail as it was.
			if (!lstItems.get(position).Image1.equals("")) {
				try {
					ImageLoader imageLoader = ImageLoader.getInstance();
					// Shows a loading placeholder, an icon for an empty URI and a fallback
					// drawable on failure, and caches in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.loading)
							.showImageForEmptyUri(org.xclcharts.chart.R.drawable.ic_launcher)
							.showImageOnFail(R.drawable.no_image)
							.cacheInMemory(true).cacheOnDisc(true).build();
					imageLoader.displayImage(ValueKeeper.ImageBaseURL
							+ lstItems.get(position).Image1 + Ext, holder.imgv1,
							options);
				} catch (Exception ex) {
				}

				holder.imgv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Index 2 is passed because the gallery list is built in reverse order:
						// `Image3`, `Image2`, `Image1`.
						ShowSwipeGallery(position, act, 2);
					}
				});
			}

			if (!lstItems.get(position).Image2.equals("")) {
				try {
					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.loading)
							.showImageForEmptyUri(org.xclcharts.chart.R.drawable.ic_launcher)
							.showImageOnFail(R.drawable.no_image)
							.cacheInMemory(true).cacheOnDisc(true).build();
					imageLoader.displayImage(ValueKeeper.ImageBaseURL
							+ lstItems.get(position).Image2 + Ext, holder.imgv2,
							options);
				} catch (Exception ex) {
				}
				holder.imgv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowSwipeGallery(position, act, 1);
					}
				});
			}

			if (!lstItems.get(position).Image3.equals("")) {
				try {
					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.loading)
							.showImageForEmptyUri(org.xclcharts.chart.R.drawable.ic_launcher)
							.showImageOnFail(R.drawable.no_image)
							.cacheInMemory(true).cacheOnDisc(true).build();
					imageLoader.displayImage(ValueKeeper.ImageBaseURL
							+ lstItems.get(position).Image3 + Ext, holder.imgv3,
							options);
				} catch (Exception ex) {
				}
				holder.imgv3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowSwipeGallery(position, act, 0);
					}
				});
			}
		}

		// Even positions get the dark color rgb(8,16,32) and odd positions rgb(56,85,143).
		if (position % 2 == 0)
			v.setBackgroundColor(Color.rgb(8, 16, 32));
		else
			v.setBackgroundColor(Color.rgb(56, 85, 143));

		return v;
	}

	/**
	 * `SelectedPos` is the tapped image's index in the full reversed order `Image3`, `Image2`,
	 * `Image1`. Example: tapping `Image1` (2) when `Image3` is empty and `Image2` is set gives 2 -
	 * 1 - 0 = 1, and the list built below is [`Image2`, `Image1`], so index 1 is the tapped
	 * picture.
	 */
	private void ShowSwipeGallery(int pos, Context context, int SelectedPos) {
		Intent intent = new Intent(context, Activity_SwipeGallery.class);
		// Empty images are left out of the list, so each one before the tapped image moves it back.
		intent.putExtra("position", SelectedPos - (SelectedPos > 0 && lstItems.get(pos).Image3.equals("") ? 1 : 0)
				- (SelectedPos > 1 && lstItems.get(pos).Image2.equals("") ? 1 : 0));

		// The gallery's list is static and shared, so it is cleared first to keep images from a
		// previously tapped row out.
		Activity_SwipeGallery.lstimgItems.clear();

		if (!lstItems.get(pos).Image3.equals(""))
			Activity_SwipeGallery.lstimgItems
					.add(new SwipeGalleryImageAdapter.swipe_gallery_image_item(
							ValueKeeper.ImageBaseURL
									+ lstItems.get(pos).Image3 + Ext, ""));
		if (!lstItems.get(pos).Image2.equals(""))
			Activity_SwipeGallery.lstimgItems
					.add(new SwipeGalleryImageAdapter.swipe_gallery_image_item(
							ValueKeeper.ImageBaseURL
									+ lstItems.get(pos).Image2 + Ext, ""));
		if (!lstItems.get(pos).Image1.equals(""))
			Activity_SwipeGallery.lstimgItems
					.add(new SwipeGalleryImageAdapter.swipe_gallery_image_item(
							ValueKeeper.ImageBaseURL
									+ lstItems.get(pos).Image1 + Ext, ""));
		// The gallery opens only when at least one image was added.
		if (Activity_SwipeGallery.lstimgItems.size() > 0)
			context.startActivity(intent);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Only the shown list changes; `lstItems_Copy` keeps every original entry for the
				// next filter.
				lstItems = (ArrayList<ProblemReportItem>) results.values;

				// notify data set changed
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ProblemReportItem> filteredItems = new ArrayList<ProblemReportItem>();

				// The constraint is lowercased. `UserName` is lowercased and matched anywhere with
				// `contains`, but `Problems` and `ActDesc` are matched case-sensitively with
				// `startsWith`. Example: "Pump" becomes "pump", which matches user "PumpTeam" but
				// not description "Pump repair". An empty constraint matches every entry whose
				// user name is non-null.
				constraint = constraint.toString().toLowerCase();
				for (int i = 0; i < lstItems_Copy.size(); i++) {
					try {
						String username = lstItems_Copy.get(i).UserName;
						String problems = lstItems_Copy.get(i).Problems;
						String actDesc = lstItems_Copy.get(i).ActDesc;
						if (username.toLowerCase().contains(
								constraint.toString())
								|| problems.startsWith(constraint.toString())
								|| actDesc.startsWith(constraint.toString())) {
							filteredItems.add(lstItems_Copy.get(i));
						}
					} catch (Exception ex) {
					}
				}

				// The count and list are handed to `publishResults`, which installs the list as
				// `lstItems`.
				results.count = filteredItems.size();
				results.values = filteredItems;

				return results;
			}
		};

		return filter;
	}

}
