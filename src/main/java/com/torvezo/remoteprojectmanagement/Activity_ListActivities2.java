/*
 * Shows a searchable, editable table of project activities, lets the user enter a new percent or
 * volume for each row, and sends the rows that have entries to a review screen. The rows to show
 * arrive as the "ActCodes" extra, which is placed inside an SQL IN list. onCreate builds a custom
 * search action bar, inserts the header from MakeHeaderRow above the list, copies the matching
 * database rows into ActivityItem objects, and hands them to ActivityAdapter. The adapter's focus
 * listeners check each entry when its field loses focus, fill in the paired field, and store the
 * raw text on the item. CollectEnteredData reads only those stored strings, so the Next button
 * first moves focus away from the edited field.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.torvezo.models.ActivityItem;

import java.util.ArrayList;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class Activity_ListActivities2 extends AppCompatActivity {

	/**
	 * Set in onCreate and also used by the adapter's take-picture click handler, so it holds
	 * whichever instance of this activity was created last.
	 */
	static Context context;
	ListView lstvMain;
	ActivityAdapter adapter;
	static final int MAX_VOLUME = 999999;
	/**
	 * Upper bound for an entered percent; also caps the percent derived from an entered volume.
	 */
	static final int MAX_PERCENT = 100;
	/**
	 * Read once in onCreate and applied to the header, both buttons and every row the adapter
	 * binds.
	 */
	int textSize;
	ArrayList<Integer> lstParentIDs;
	/**
	 * Matched in onActivityResult to recognise the return from the review screen.
	 */
	private int RQ_SEND_PERCENTS = 5889;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else because the toast below and the adapter's picture handler
		// read the static context.
		context = this;
		textSize = ValueKeeper.GetAppTextSize(context);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached later by setCustomView; it is final so the button
		// listeners can reach its ViewAnimator.
		final View act = inflator.inflate(R.layout.search_actionbar_title, null);

		((RelativeLayout) act.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
		((TextView) act.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
		((TextView) act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));

		((TextView) act.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, false)));
		((TextView) act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
		((TextView) act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);
		((TextView) act.findViewById(R.id.txtSearchBox)).setTypeface(ValueKeeper.getTypeFace(context));
		((TextView) act.findViewById(R.id.txtSearchBox)).setHint(PersianReshape.reshape(context, R.string.enterSearchText));
		((TextView) act.findViewById(R.id.txtSearchBox)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change reruns the adapter's filter on the whole box text, so clearing the
				// box brings back every loaded row.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		((Button) act.findViewById(R.id.btnSearch)).setOnClickListener(new OnClickListener() {
			
			// Advances the animator to its next child, wrapping back to the first after the last;
			// the menu button below does the same.
			@Override
			public void onClick(View v) {
				((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
			}
		});

		((Button) act.findViewById(R.id.btnMenu)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
			}
		});
		getSupportActionBar().setCustomView(act);
		// After setCustomView the title view sits inside the support Toolbar, and zeroing its
		// content insets lets the view use the full width.
		Toolbar parent = (Toolbar) act.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		setContentView(R.layout.activity_list_activities2);
		LinearLayout lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		lstvMain = (ListView)findViewById(R.id.lstvMain);
		final EditText txtDummy = (EditText)findViewById(R.id.txtDummy);
		final HorizontalScrollView view = (HorizontalScrollView) findViewById(R.id.horizontalView);
		final View header = MakeHeaderRow(this, textSize, false);
		// Index 0 places the header above the list; passing false hides the image column, which
		// matches the adapter built with TakePicEnable false.
		lnrMain.addView(header, 0);
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setText(PersianReshape.reshape(context, R.string.back));
		btnCancel.setTypeface(ValueKeeper.getTypeFace(context));
		btnCancel.setTextSize(textSize);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setText(PersianReshape.reshape(context, R.string.next));
		btnNext.setTextSize(textSize);
		btnNext.setTypeface(ValueKeeper.getTypeFace(context));
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moving focus to the dummy field makes the row field being edited lose focus,
				// which fires its listener so the text is checked and saved on the item before
				// CollectEnteredData reads it.
				txtDummy.requestFocus();
				txtDummy.requestFocusFromTouch();
				CollectEnteredData();
			}
		});

		String ActCodes = "";
		Cursor crActivities;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ActCodes = bundle.getString("ActCodes");
		}

		// The extra is pasted into the where clause as it stands, so it must already be an SQL
		// list of IDs, e.g. "3,7,12" gives A_ID IN (3,7,12).
		String qry = "A_ID IN (" + ActCodes + ")";
		crActivities = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities", qry);
		final ArrayList<ActivityItem> lstActs = new ArrayList<ActivityItem>();
		// Each cursor row becomes an ActivityItem, with each column found by name. The new-value
		// fields are not filled from the database.
		if (crActivities.getCount() > 0) {
			for (int i = 0; i < crActivities.getCount(); i++) {
				crActivities.moveToPosition(i);
				ActivityItem item = new ActivityItem();
				item.A_ID = crActivities.getInt(crActivities.getColumnIndex("A_ID"));
				item.A_ActivityCode = crActivities.getInt(crActivities.getColumnIndex("A_ActivityCode"));
				item.A_ActivityDescription = crActivities.getString(crActivities.getColumnIndex("A_ActivityDescription"));
				item.A_Percent = crActivities.getDouble(crActivities.getColumnIndex("A_Percent"));
				item.A_QTY = crActivities.getDouble(crActivities.getColumnIndex("A_QTY"));
				item.A_Total_QTY = crActivities.getDouble(crActivities.getColumnIndex("A_Total_QTY"));
				item.A_WF_Physical = crActivities.getDouble(crActivities.getColumnIndex("A_WF_Physical"));
				item.P_LID = crActivities.getInt(crActivities.getColumnIndex("P_LID"));
				item.A_Synced = crActivities.getInt(crActivities.getColumnIndex("A_Synced"));
				lstActs.add(item);
			}
			adapter = new ActivityAdapter(lstActs, this, textSize, true, false);
			lstvMain.setAdapter(adapter);
		}
		else {
			// With no rows the activity finishes and a toast is queued, but onCreate still runs on
			// to close the cursor, and no adapter is set.
			finish();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, PersianReshape.reshape(context, R.string.NoItemFound), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// The items hold the copied values, so the cursor can be closed as soon as the copy is
		// done.
		crActivities.close();
	}

	/**
	 * Keeps each item in the adapter's current lstItems that has a non-empty new percent or new
	 * volume string. The items go to the review screen as the "items" extra, and that screen is
	 * started for a result. While a search filter is active only the visible rows are checked,
	 * even if hidden rows hold entries. Putting the list in the intent requires ActivityItem to be
	 * serializable.
	 */
	private void CollectEnteredData() {
		ArrayList<ActivityItem> lstItems = new ArrayList<ActivityItem>();
		ArrayList<ActivityItem> lst = ((ActivityAdapter)lstvMain.getAdapter()).lstItems;
		for (int i = 0; i < lst.size(); i++) {
			String newPer = lst.get(i).A_Percent_New;
			String newVal = lst.get(i).A_QTY_New;
			if (!newPer.equals("") || !newVal.equals("")) {
				lstItems.add(lst.get(i));
			}
		}
		Intent intent = new Intent(context, Activity_ListActivitiesReview.class);
		intent.putExtra("items", lstItems);
		startActivityForResult(intent, RQ_SEND_PERCENTS);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RQ_SEND_PERCENTS) {
			// A result code of 1578 from the review screen closes this list too. Any other result
			// leaves the user here with their entries still on the items.
			if (resultCode == 1578) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the column header row for any activity, setting each label's text, typeface and text
	 * size. With TakeImageEnable false the image label is set to GONE, so it takes no space.
	 */
	public static View MakeHeaderRow(final Activity act, final int textSize, final boolean TakeImageEnable) {
		View header = act.getLayoutInflater().inflate(R.layout.activity_table_row_header, null);
		TextView lblTakePic = (TextView)header.findViewById(R.id.lblTakePic);
		TextView lblNewVolume = (TextView)header.findViewById(R.id.lblNewVolume);
		TextView lblNewPercent = (TextView)header.findViewById(R.id.lblNewPercent);
		TextView lblOldVolume = (TextView)header.findViewById(R.id.lblOldVolume);
		TextView lblOldPercent = (TextView)header.findViewById(R.id.lblOldPercent);
		TextView lblDescription = (TextView)header.findViewById(R.id.lblDescription);
		TextView lblActivityCode = (TextView)header.findViewById(R.id.lblActivityCode);

		lblTakePic.setText(PersianReshape.reshape(act, R.string.Image));
		lblOldVolume.setText(PersianReshape.reshape(act, R.string.oldVolume));
		lblOldPercent.setText(PersianReshape.reshape(act, R.string.oldPercent));
		lblDescription.setText(PersianReshape.reshape(act, R.string.description));
		lblActivityCode.setText(PersianReshape.reshape(act, R.string.ActivityCode));
		lblNewPercent.setText(PersianReshape.reshape(act, R.string.NewAdvance));
		lblNewVolume.setText(PersianReshape.reshape(act, R.string.newVolume));

		lblTakePic.setTypeface(ValueKeeper.getTypeFace(act));
		lblNewVolume.setTypeface(ValueKeeper.getTypeFace(act));
		lblNewPercent.setTypeface(ValueKeeper.getTypeFace(act));
		lblOldVolume.setTypeface(ValueKeeper.getTypeFace(act));
		lblOldPercent.setTypeface(ValueKeeper.getTypeFace(act));
		lblDescription.setTypeface(ValueKeeper.getTypeFace(act));
		lblActivityCode.setTypeface(ValueKeeper.getTypeFace(act));

		lblTakePic.setTextSize(textSize);
		lblNewVolume.setTextSize(textSize);
		lblNewPercent.setTextSize(textSize);
		lblOldVolume.setTextSize(textSize);
		lblOldPercent.setTextSize(textSize);
		lblDescription.setTextSize(textSize);
		lblActivityCode.setTextSize(textSize);
		if (!TakeImageEnable) {
			lblTakePic.setVisibility(View.GONE);
		}
		return header;
	}

	/**
	 * Backs the table with two lists that share the same ActivityItem objects. lstItems is what
	 * getCount and getView show and what the activity collects. lstItems_Copy is the full list the
	 * filter searches. Because the objects are shared, entries typed while a filter is active stay
	 * on the items and show again when the filter is cleared.
	 */
	public static class ActivityAdapter extends BaseAdapter implements Filterable{

		public ArrayList<ActivityItem> lstItems;
		public ArrayList<ActivityItem> lstItems_Copy;
		Activity act;
		boolean TextFieldsEnable = false;
		int textSize;
		boolean TakePicEnable = false;

		public ActivityAdapter(ArrayList<ActivityItem> lstItems, Activity act, int textSize, boolean TextFieldsEnable, boolean TakePicEnable) {
			this.lstItems = lstItems;
			this.act = act;
			this.textSize = textSize; 
			this.TextFieldsEnable = TextFieldsEnable;
			this.TakePicEnable = TakePicEnable;
			lstItems_Copy = new ArrayList<ActivityItem>();
			// The new list holds the same item references, so later replacing lstItems never
			// shrinks the set the filter searches.
			lstItems_Copy.addAll(lstItems);
		}

		@Override
		public int getCount() {
			return lstItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem always returns null and getItemId always returns 0, so callers must read
			// lstItems directly, as CollectEnteredData does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated and its views looked up once; a recycled row reuses the holder
			// from its tag. The settings made in this block stay with the recycled view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = act.getLayoutInflater().inflate(R.layout.activity_table_row_item, null);
				holder.txtNewVolume = (EditText) convertView.findViewById(R.id.txtNewVolume);
				holder.txtNewPercent = (EditText) convertView.findViewById(R.id.txtNewPercent);
				holder.lblOldVolume = (TextView) convertView.findViewById(R.id.lblOldVolume);
				holder.lblOldPercent = (TextView) convertView.findViewById(R.id.lblOldPercent);
				holder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
				holder.lblActivityCode = (TextView) convertView.findViewById(R.id.lblActivityCode);
				holder.imgbtnTakePic = (ImageButton) convertView.findViewById(R.id.imgBtnTakePic);

				holder.txtNewVolume.setSelectAllOnFocus(true);
				holder.txtNewPercent.setSelectAllOnFocus(true);
				holder.txtNewVolume.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				holder.txtNewPercent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

				// When TextFieldsEnable is false, removing the key listeners makes both fields
				// read-only while they still show values.
				if (!TextFieldsEnable) {
					holder.txtNewPercent.setKeyListener(null);
					holder.txtNewVolume.setKeyListener(null);
				}

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The old volume and percent are cut to whole numbers and shown without sign, e.g. an
			// A_QTY of -12.7 is shown as 12.
			int qty = (int)lstItems.get(position).A_QTY;
			holder.lblOldVolume.setText("" + Math.abs(qty));
			// Both branches set a colour, so a recycled row never keeps the red of an unsynced
			// item it showed before.
			if (lstItems.get(position).A_Synced == 0) {
				holder.lblOldVolume.setTextColor(Color.RED); 
				holder.lblOldPercent.setTextColor(Color.RED);
			}
			else {
				holder.lblOldVolume.setTextColor(Color.WHITE);
				holder.lblOldPercent.setTextColor(Color.WHITE);
			}
			int per = (int)lstItems.get(position).A_Percent;
			holder.lblOldPercent.setText(""+Math.abs(per));
			holder.lblDescription.setText(PersianReshape.reshape(lstItems.get(position).A_ActivityDescription));
			holder.lblActivityCode.setText("" + lstItems.get(position).A_ActivityCode);

			// The volume field is enabled only when A_WF_Physical is positive. The percent field
			// is disabled once the old percent reaches 100, unless the access type is "1".
			if (lstItems.get(position).A_WF_Physical > 0) {
				holder.txtNewVolume.setEnabled(true);
			}
			else {
				holder.txtNewVolume.setEnabled(false);
			}
			if (lstItems.get(position).A_Percent >= MAX_PERCENT && !ValueKeeper.getAccessType(act, true).equals("1")) {
				holder.txtNewPercent.setEnabled(false);
			}
			else {
				holder.txtNewPercent.setEnabled(true);
			}

			holder.txtNewVolume.setTypeface(ValueKeeper.getTypeFace(act));
			holder.txtNewPercent.setTypeface(ValueKeeper.getTypeFace(act));
			holder.lblOldVolume.setTypeface(ValueKeeper.getTypeFace(act));
			holder.lblOldPercent.setTypeface(ValueKeeper.getTypeFace(act));
			holder.lblDescription.setTypeface(ValueKeeper.getTypeFace(act));
			holder.lblActivityCode.setTypeface(ValueKeeper.getTypeFace(act));

			holder.txtNewVolume.setTextSize(textSize);
			holder.txtNewPercent.setTextSize(textSize);
			holder.lblOldVolume.setTextSize(textSize);
			holder.lblOldPercent.setTextSize(textSize);
			holder.lblDescription.setTextSize(textSize);
			holder.lblActivityCode.setTextSize(textSize);
			holder.txtNewPercent.setFocusable(false);
			holder.txtNewPercent.setFocusableInTouchMode(false);
			holder.txtNewVolume.setFocusable(false);
			holder.txtNewVolume.setFocusableInTouchMode(false);
			// The text comes from the item's stored new strings, rounded to the project's decimal
			// places, so a recycled row shows its own item's entry and not the previous row's.
			holder.txtNewPercent.setText(ValueKeeper.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).A_Percent_New));
			holder.txtNewVolume.setText(ValueKeeper.RoundWithCurrentProjectDecimalPlaces(lstItems.get(position).A_QTY_New));
			holder.txtNewPercent.setFocusable(true);
			holder.txtNewPercent.setFocusableInTouchMode(true);
			holder.txtNewVolume.setFocusable(true);
			holder.txtNewVolume.setFocusableInTouchMode(true);

			// A new listener is set on every bind and captures this position and holder. It acts
			// only when editing is enabled and the field loses focus.
			holder.txtNewPercent.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (TextFieldsEnable && !hasFocus) {
						String str = ((EditText)v).getText().toString();
						if (!str.equals("")) {
							try {
								double d = Double.parseDouble(str);
								// Unless the access type is "1", the new percent must be above the
								// old one, and in all cases it must not exceed 100. On rejection
								// both fields are cleared and the method returns before storing,
								// so the item keeps its earlier A_Percent_New.
								if (d <= lstItems.get(position).A_Percent && !ValueKeeper.getAccessType(act, true).equals("1")) {
									Toast.makeText(act, PersianReshape.reshape(act, R.string.NewPercentLessThanLast), Toast.LENGTH_SHORT).show();
									((EditText)v).setText("");
									holder.txtNewVolume.setText("");
									return;
								}
								else if (d > MAX_PERCENT) {
									Toast.makeText(act, PersianReshape.reshape(act, R.string.NewPercentGreatherHundred), Toast.LENGTH_SHORT).show();
									((EditText)v).setText("");
									holder.txtNewVolume.setText("");
									return;
								}
								else {
									double qty = lstItems.get(position).A_QTY;
									// The volume is worked out from the total, e.g. 40 percent of
									// an A_Total_QTY of 250 gives 100. The result is only shown;
									// A_QTY_New changes only when the volume field itself loses
									// focus.
									double new_qty = d / 100 * lstItems.get(position).A_Total_QTY;
									holder.txtNewVolume.setText(""+((int)new_qty));
								}
							}
							catch (NumberFormatException e) {

							}
						}
						else {
							holder.txtNewVolume.setText("");
						}
						// Reached with an accepted value, with empty text, and with text that
						// fails to parse, which is stored unchanged.
						lstItems.get(position).A_Percent_New = str;
					}
				}
			});

			holder.txtNewVolume.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (TextFieldsEnable && !hasFocus) {
						String str = ((EditText)v).getText().toString();
						if (!str.equals("")) {
							try {
								double d = Double.parseDouble(str);
								// Unless the access type is "1", the new volume must be above the
								// old A_QTY. The volume itself has no upper limit.
								if (d <= lstItems.get(position).A_QTY && !ValueKeeper.getAccessType(act, true).equals("1")) {
									Toast.makeText(act, PersianReshape.reshape(act, R.string.NewVolumeLessThanLast), Toast.LENGTH_SHORT).show();
									((EditText)v).setText("");
									holder.txtNewPercent.setText("");
									return;
								}
								else {
									double per = lstItems.get(position).A_Percent;
									// For example, 100 of a total of 250 gives 40, and 300 gives
									// 120, which is capped to 100. A zero total gives infinity,
									// which the cap also turns into 100.
									double new_per = d / lstItems.get(position).A_Total_QTY * 100;
									if (new_per > MAX_PERCENT) {
										new_per = MAX_PERCENT;
									}
									holder.txtNewPercent.setText(""+((int)new_per));
								}
							}
							catch (NumberFormatException e) {

							}
						}
						else {
							holder.txtNewPercent.setText("");
						}
						lstItems.get(position).A_QTY_New = str;
					}
				}
			});

			// The picture dialog is started through the application context, which is not an
			// activity, so FLAG_ACTIVITY_NEW_TASK is needed.
			if (TakePicEnable) {
				holder.imgbtnTakePic.setVisibility(View.VISIBLE);
				holder.imgbtnTakePic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("ActivityCode", lstItems.get(position).A_ActivityCode);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(context.getApplicationContext(), DialogActivity_TakePic.class);
						context.getApplicationContext().startActivity(intent);
					}
				});
			}
			else {
				holder.imgbtnTakePic.setVisibility(View.GONE);
			}
			// Alternate rows get different colours by position, which after filtering counts
			// positions in the filtered list.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.rgb(8, 16, 32));
			}
			else {
				convertView.setBackgroundColor(Color.rgb(56, 85, 143));
			}

			return convertView;
		}

		/**
		 * Cached in each row's tag so getView does not repeat findViewById for recycled rows.
		 */
		class ViewHolder {
			public EditText txtNewVolume;
			public EditText txtNewPercent;
			public TextView lblOldVolume;
			public TextView lblOldPercent;
			public TextView lblDescription;
			public TextView lblActivityCode;
			public ImageButton imgbtnTakePic;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Only lstItems is replaced, so each later search starts again from the full
					// copy.
					lstItems  = (ArrayList<ActivityItem>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					ArrayList<ActivityItem> filteredItems = new ArrayList<ActivityItem>();
					// Matching ignores case in the description, and the code's decimal text must
					// start with the query, e.g. "12" matches code 1203 but not 512. An empty
					// query matches every item. An item with a null description throws, is caught
					// and skipped, even if its code matches.
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < lstItems_Copy.size(); i++) {
						try {
							String act_code = "" + lstItems_Copy.get(i).A_ActivityCode;
							String act_desc = lstItems_Copy.get(i).A_ActivityDescription;
							if (act_desc.toLowerCase().contains(constraint.toString()) || act_code.startsWith(constraint.toString())) {
								filteredItems.add(lstItems_Copy.get(i));
							}
						}
						catch (Exception e) {

						}
					}
					results.count = filteredItems.size();
					results.values = filteredItems;

					return results;
				}
			};
			return filter;
		};
	}
}
