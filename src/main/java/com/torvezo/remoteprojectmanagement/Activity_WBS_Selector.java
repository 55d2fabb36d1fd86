/*
 * Lets the user narrow a project's work breakdown structure with one spinner per level, then
 * either lists the matching activities or requests an S-curve or column report by SMS or web
 * service. onCreate rebuilds the SQLite table tblAllWBS, and init_cbos builds the level spinners
 * from it. Each user selection recomputes the matching activity codes and refills the other levels
 * through UpdateSpinner, and onDestroy drops the table again. The static Process*ReportData
 * methods parse a report response and start a chart activity. The spinner map, the last-selected
 * IDs, isFirst, DisableAllListeners and ValueKeeper.Rep_Desc are state shared across these steps.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvezo.chart.Activity_Column_Chart;
import com.torvezo.chart.Activity_Scurve_Chart;
import com.torvezo.models.LevelItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import tools.hadi.DateHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SMSHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Activity_WBS_Selector extends AppCompatActivity {


	/**
	 * The highest level number refreshed below the chosen one is MAX_LEVELS_COUNT - 1, which is
	 * 14.
	 */
	final int MAX_LEVELS_COUNT = 15;
	LinearLayout lnrMain;
	/**
	 * Keyed by L_Number. init_cbos builds a new map each time, and a level with no spinner looks
	 * up as null.
	 */
	Hashtable<Integer, Spinner> hshSpinners;
	int textSize;

	WebServiceHelper wHelper;
	Activity context;
	String UsageName;
	Spinner cboReportLevel;
	Spinner cboReportWeightFactor;
	/**
	 * The L_ID the user last chose in each spinner. UpdateSpinner reads it to restore the
	 * selection of spinners it refills while disabled.
	 */
	Hashtable<Spinner, Integer> hshLastSelectedIDs = new Hashtable<>();
	/**
	 * One flag shared by every level spinner, so only the first onItemSelected call any of them
	 * receives skips disabling and recording.
	 */
	boolean isFirst = true;
	/**
	 * A comma list of AL_ActivityCode values from the last selection, passed on by ListActivities.
	 * It stays empty until a selection is handled.
	 */
	String CurrentActCodes = "";

	/**
	 * Drops the temporary tblAllWBS table.
	 */
	public static void DeleteAllWBSTable(Context context) {
		try {
			String del_qry = "DROP TABLE tblAllWBS";
			ValueKeeper.GetDBHelper().ReadFromDBSelect(del_qry);
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the temporary tblAllWBS table for the current project.
	 */
	public static void FillAllWBSTable(Activity context) {
		try {
			String pers = ValueKeeper.getPermissionAct(context, true);
			String exQry = "";
			String UsageName = "";

			Bundle bundle = context.getIntent().getExtras();
			if (bundle != null) {
				UsageName = bundle.getString("UsageName");
			}
			// The permission filter applies only when the permission string is neither "-1" nor
			// empty and UsageName does not end in "report" in any case. Report usages therefore
			// see every activity of the project.
			if (!pers.equals("-1") && !pers.equals("")
					&& !UsageName.toLowerCase().endsWith("report"))
				exQry = " AND tblActivities.A_ActivityCode IN ("
						+ ValueKeeper.getPermissionAct(context, true) + ") ";

			// The old table is dropped first so CREATE TABLE does not meet an existing tblAllWBS.
			// A failed drop, such as one with no table, is swallowed.
			DeleteAllWBSTable(context);
			// One row per activity-to-level link of the project. init_cbos and UpdateSpinner read
			// only this table, so it must exist before either runs.
			String qry = "CREATE TABLE tblAllWBS AS "
					+ "SELECT tblLevels.L_Code, tblLevels.L_ID, tblLevels.L_Description, tblLevels.L_Number, tblActivityLevels.AL_ActivityCode, tblActivities.A_ActivityCode, tblLevels.P_ID FROM tblActivityLevels INNER JOIN tblLevels ON tblActivityLevels.AL_LID = tblLevels.L_ID INNER JOIN tblActivities ON tblActivityLevels.AL_ActivityCode = tblActivities.A_ID where tblActivities.P_ID="
					+ ValueKeeper.getProjectID(context, true) + "" + exQry + "  "
					+ "ORDER BY L_ID";
			ValueKeeper.GetDBHelper().ReadFromDBSelect(qry);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the first four characters as the Gregorian year, then two as the month and two as the
	 * day, and returns that date in the Persian calendar as DateHelper.getIranianDate gives it.
	 * Input shorter than 8 characters throws StringIndexOutOfBoundsException.
	 */
	public static String g2pDate(String gDate) {
		String year = gDate.substring(0, 4);
		String month = gDate.substring(4, 6);
		String day = gDate.substring(6, 8);
		return new DateHelper(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)).getIranianDate();
	}

	/**
	 * Handles a column-report response and returns true only when the chart activity was started.
	 * "8" shows a no-permission warning, and "" or "-1" shows a retry toast. Other data is parsed
	 * as "ids/planned/actual", where each part is a comma list. The IDs become level descriptions
	 * as labels, and both value lists become chart series.
	 */
	public static boolean ProcessColumnReportData(String data,
			 Context context, String date, String Replevels) {
		boolean ret = false;
		try {
			if (data.equals("8")) {
				MessageBox.Show(context, R.string.system_msg,
						R.string.you_have_not_permitted_for_report, null,
						MessageBox.MessageBoxIcon.Warning);
				ret = false;
			} else if (data.equals("")||data.equals("-1"))
			{
				if (context.getClass() == Activity.class) {
					((Activity)context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain),1000).show();


						}
					});
				}
				else {
					Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain),1000).show();

				}
			}
			else {
				String[] arItems = data.split("/");
				String[] arIDs = arItems[0].split(",");
				List<String> chartLabels = new LinkedList<>();
				for (int i = 0; i < arIDs.length; i++) {
					try {
						// Each ID is looked up in the levels table. A non-numeric ID or a failed
						// read is swallowed and its label skipped, so there can be fewer labels
						// than values.
						Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB(
								ValueKeeper.getNameTblLevels(),
								"L_ID = " + Long.parseLong(arIDs[i].trim()));
						chartLabels.add(cr.getString(cr
								.getColumnIndex("L_Description")));
						cr.close();
					} catch (Exception e) {

					}

				}
				// maxValue starts at 0, so the planned and actual values decide the chart maximum
				// only when one of them is positive.
				double maxValue = 0.0;
				String[] programValues = arItems[1].split(",");
				LinkedList<Double> dsCumulativeProgram = new LinkedList<>();
				for (int i = 0; i < programValues.length; i++) {
					double db = Double.parseDouble(programValues[i]);
					dsCumulativeProgram.add(db);
					if (db > maxValue) {
						maxValue = db;
					}
				}
				String[] realValues = arItems[2].split(",");
				LinkedList<Double> dsCumulativeReal = new LinkedList<>();
				for (int i = 0; i < realValues.length; i++) {
					double db = Double.parseDouble(realValues[i]);
					dsCumulativeReal.add(db);
					if (db > maxValue) {
						maxValue = db;
					}
				}
				// Rounds the maximum up to a multiple of 10. For 47.5 the remainder is 7.5 and the
				// quotient is 4, which becomes 5, giving 50. For exactly 40 the remainder is 0,
				// giving 40.
				double remainder = (maxValue) % 10;
				int quotient = (int) (maxValue) / 10;
				if (remainder > 0)
					quotient++;
				int chartMax = quotient * 10;

				Intent intent = new Intent(context,
						Activity_Column_Chart.class);

				intent.putExtra("chartLabels", (Serializable) chartLabels);
				intent.putExtra("dsCumulativeReal", dsCumulativeReal);
				intent.putExtra("dsCumulativeProgram", dsCumulativeProgram);
				intent.putExtra("max", chartMax);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
				// such as the application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("RepDate", date);
				intent.putExtra("RepLevels", Replevels);
				context.startActivity(intent);

				ret = true;
			}
		} catch (Exception e) {
			// A missing "/" part or a non-numeric value lands here, so an error box is shown and
			// false is returned.
			MessageBox.Show(context, R.string.error,
					R.string.error_showing_report, null, MessageBox.MessageBoxIcon.Error);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Handles an S-curve response in the same way as the column report, but the data has five "/"
	 * parts. These are the dates, cumulative planned, per-period planned, cumulative actual and
	 * per-period actual values. The first part is not matched to level IDs; each date goes through
	 * g2pDate, so each one needs at least 8 characters.
	 */
	public static boolean ProcessSurveReportData(String data,
			 Context context, String date, String Replevels) {
		boolean ret = false;
		try {
			if (data.equals("8")) {
				MessageBox.Show(context, R.string.system_msg,
						R.string.you_have_not_permitted_for_report, null,
						MessageBox.MessageBoxIcon.Warning);
				ret = false;
			} else if (data.equals("")||data.equals("-1"))
			{
				if (context.getClass() == Activity.class) {
					((Activity)context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain),1000).show();


						}
					});
				}
				else {
					Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain),1000).show();

				}
			}else {
					String[] arItems = data.split("/");
					String[] dates = arItems[0].split(",");
					List<String> chartLabels = new LinkedList<>();
					for (int i = 0; i < dates.length; i++) {
						chartLabels.add(g2pDate(dates[i]));
					}

					String[] cumulativeProgramValues = arItems[1].split(",");
					LinkedList<Double> dsCumulativeProgram = new LinkedList<>();
					for (int i = 0; i < cumulativeProgramValues.length; i++) {
						dsCumulativeProgram.add(Double
								.parseDouble(cumulativeProgramValues[i]));
					}

					String[] programValues = arItems[2].split(",");
					List<Double> dsProgram = new LinkedList<>();
					// The chart maximum is taken only from the per-period planned and actual
					// values. The cumulative series do not count toward it.
					double maxValue = 0.0;
					for (int i = 0; i < programValues.length; i++) {
						double db = Double.parseDouble(programValues[i]);
						dsProgram.add(db);
						if (db > maxValue) {
							maxValue = db;
						}
					}

					String[] cumulativeRealValues = arItems[3].split(",");
					LinkedList<Double> dsCumulativeReal = new LinkedList<>();
					for (int i = 0; i < cumulativeRealValues.length; i++) {
						dsCumulativeReal
								.add(Double.parseDouble(cumulativeRealValues[i]));
					}

					String[] realValues = arItems[4].split(",");
					List<Double> dsReal = new LinkedList<>();
					for (int i = 0; i < realValues.length; i++) {
						double db = Double.parseDouble(realValues[i]);
						dsReal.add(db);
						if (db > maxValue) {
							maxValue = db;
						}
					}
					// The same rounding up to a multiple of 10 as the column report, done before
					// the 0.2 substitutions below, so those never change chartMax.
					double remainder = (maxValue) % 10;
					int quotient = (int) (maxValue) / 10;
					if (remainder > 0)
						quotient++;
					int chartMax = quotient * 10;
					// A zero first entry in dsProgram or dsReal becomes 0.2, while later zeros
					// there stay zero. In both cumulative series, every zero becomes 0.2.
					if (dsProgram.get(0) == 0) {
						dsProgram.set(0, 0.2);
					}
					if (dsReal.get(0) == 0) {
						dsReal.set(0, 0.2);
					}
					if (dsCumulativeProgram.get(0) == 0) {
						dsCumulativeProgram.set(0, 0.2);
					}

					for (int i = 0; i < dsCumulativeProgram.size(); i++) {
						if (dsCumulativeProgram.get(i) == 0) {
							dsCumulativeProgram.set(i, 0.2);
						}
					}
					for (int i = 0; i < dsCumulativeReal.size(); i++) {
						if (dsCumulativeReal.get(i) == 0) {
							dsCumulativeReal.set(i, 0.2);
						}
					}

					Intent intent = new Intent(context,
							Activity_Scurve_Chart.class);
					intent.putExtra("dsProgram", (Serializable) dsProgram);
					intent.putExtra("dsReal", (Serializable) dsReal);
					intent.putExtra("chartLabels", (Serializable) chartLabels);
					intent.putExtra("dsCumulativeReal", dsCumulativeReal);
					intent.putExtra("dsCumulativeProgram", dsCumulativeProgram);
					intent.putExtra("max", chartMax);
					intent.putExtra("RepDate", date);
					intent.putExtra("RepLevels", Replevels);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					ret = true;

			}

		} catch (Exception e) {
			MessageBox.Show(context, R.string.error,
					R.string.error_showing_report, null, MessageBox.MessageBoxIcon.Error);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// The table is rebuilt before anything else so init_cbos at the end of onCreate reads the
		// current project's rows.
		FillAllWBSTable(context);
		textSize = ValueKeeper.GetAppTextSize(context);
		wHelper = new WebServiceHelper(context);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarView = inflator.inflate(R.layout.main_actionbar_title, null);
		((RelativeLayout) actionBarView.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
		((TextView) actionBarView.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape("" + getString(R.string.PersianAppName)));
        ((TextView) actionBarView.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));
		((TextView) actionBarView.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context,R.string.Project)+" : " + PersianReshape.reshape(ValueKeeper.getProjectName(context,false)));
        ((TextView) actionBarView.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
		((TextView) actionBarView.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);
		((Button) actionBarView.findViewById(R.id.btnMenu)).setBackgroundResource(R.drawable.sync_btn_bg);
		// The header button reruns init_cbos, which rebuilds every spinner from the existing
		// tblAllWBS and drops the current selections. It does not refill the table.
		actionBarView.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				init_cbos();
			}
		});
		this.getSupportActionBar().setCustomView(actionBarView);
		((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wbs_selector);

		// A non-empty Title extra replaces the header title. A missing Title makes equals throw,
		// and the catch ignores it.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			UsageName = bundle.getString("UsageName");
			try {
				String Title = bundle.getString("Title");
				if (!Title.equals("")) {
                    ((TextView) actionBarView.findViewById(R.id.lblTitle)).setText(Title);
				}
			} catch (Exception exception) {

			}
		}
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		cboReportLevel = (Spinner) findViewById(R.id.cboReportLevel);
		cboReportWeightFactor = (Spinner) findViewById(R.id.cboReportWeightFactor);

		RelativeLayout rlt_Report_Level = (RelativeLayout) findViewById(R.id.rlt_Report_Level);
		RelativeLayout rlt_Report_WeightFactor = (RelativeLayout) findViewById(R.id.rlt_Report_WeightFactor);
		((TextView)findViewById(R.id.lblReportLevel)).setText(PersianReshape.reshape(context,R.string.Report_level));
        ((TextView)findViewById(R.id.lblReportLevel)).setTypeface(ValueKeeper.getTypeFace(context));
		((TextView)findViewById(R.id.lblReportWeightFactor)).setText(PersianReshape.reshape(context,R.string.Report_weightFactor));
        ((TextView)findViewById(R.id.lblReportWeightFactor)).setTypeface(ValueKeeper.getTypeFace(context));

		// A row height of 1 pixel hides the row. The level row stays only for ColumnReport, and
		// the weight-factor row stays for ColumnReport and ScurveReport.
		if (!UsageName.equals("ColumnReport")) {
			rlt_Report_Level.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 1));
		}
		if (!UsageName.equals("ColumnReport")
				&& !UsageName.equals("ScurveReport")) {
			rlt_Report_WeightFactor.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 1));
		}

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(PersianReshape.reshape(context,R.string.back));
        btnCancel.setTypeface(ValueKeeper.getTypeFace(context));
        btnCancel.setTextSize(textSize);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setText(PersianReshape.reshape(context,R.string.next));
		btnNext.setTextSize(textSize);
        btnNext.setTypeface(ValueKeeper.getTypeFace(context));
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next acts on UsageName. Any other value does nothing.
				if (UsageName.equals("listActivities")) {
					ListActivities();
				} else if (UsageName.equals("ScurveReport")) {
					// ListWBSsForReport also resets and fills ValueKeeper.Rep_Desc, which the
					// completion handler later saves. It must therefore run before the request is
					// sent.
					String wbsIDs = ListWBSsForReport();
					String reportdate = ValueKeeper.GetCurrentDate();
					if (ValueKeeper.getSendMethodIsSMS(context)) {
						SMSHelper smsHelper = new SMSHelper(context);
						// The SMS body is a fixed prefix followed by the project ID, the weight
						// factor position plus one and the level list, separated by "/".
						if (smsHelper.SendSMS(
								ValueKeeper.getPanelNumber(context),
								"^/50/"
										+ ValueKeeper
												.getProjectID(context, false)
										+ "/"
										+ (cboReportWeightFactor
												.getSelectedItemPosition() + 1)
										+ "/" + wbsIDs)) {
							Toast.makeText(context,
									PersianReshape.reshape(context,R.string.request_sms_sent),
								Toast.LENGTH_LONG)
									.show();
						}
						// The waiting box is shown whether or not SendSMS reported success.
						MessageBox.ShowLoading(context,
								getString(R.string.PleaseWait),
								getString(R.string.waiting_for_sms), true);
					} else {
						// Parameter names pair with the values by position, and ReportKind is
						// always 2. The report is saved to tblSavedReports only when
						// ProcessSurveReportData returns true.
						wHelper.SendRequest(ValueKeeper.MethodNameScurveReport(),
								new String[] { "ProjectID", "ReportDate",
										"ReportKind", "WbsIDs", "WfKind" },
								new Object[] {
										ValueKeeper.getProjectID(context, false),
										reportdate, 2, wbsIDs,
										cboReportWeightFactor
												.getSelectedItemPosition() + 1 },
								1, new RunnableOnCompletion() {

									@Override
									public void run(String[] arResponse) {
										if (ProcessSurveReportData(arResponse[0],context,ValueKeeper.CurrentPersianDate(),ValueKeeper.Rep_Desc)) {
											ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content","R_Date","R_Type","R_Description","P_ID"},
					new Object[]{arResponse[0], ValueKeeper.CurrentPersianDate(),"ScurveReport", ValueKeeper.Rep_Desc, Integer.valueOf(ValueKeeper.getProjectID(context,false))});
										}
									}
								});
					}
				} else if (UsageName.equals("ColumnReport")) {

					String wbsIDs = ListWBSsForReport();
					String reportdate = ValueKeeper.GetCurrentDate();
					if (ValueKeeper.getSendMethodIsSMS(context)) {
						SMSHelper smsHelper = new SMSHelper(context);
						// Same as the S-curve SMS, with the report-level position plus one
						// inserted before the level list.
						if (smsHelper.SendSMS(
								ValueKeeper.getPanelNumber(context),
								"^/51/"
										+ ValueKeeper
												.getProjectID(context, false)
										+ "/"
										+ (cboReportWeightFactor
												.getSelectedItemPosition() + 1)
										+ "/"
										+ (cboReportLevel
												.getSelectedItemPosition() + 1)
										+ "/" + wbsIDs)) {
							Toast.makeText(context,
									PersianReshape.reshape(context,R.string.request_sms_sent),
								Toast.LENGTH_LONG)
									.show();
						}
						MessageBox.ShowLoading(context,
								getString(R.string.PleaseWait),
								getString(R.string.waiting_for_sms), true);
					} else {
						// Same as the S-curve request, except that ReportLevel takes the
						// report-level spinner position plus one.
						wHelper.SendRequest(ValueKeeper.MethodNameColumnReport(),
						        new String[] { "ProjectID", "ReportDate",
										"ReportLevel", "WbsIDs", "WfKind" },
								new Object[] {
										ValueKeeper.getProjectID(context, false),
										reportdate,
										cboReportLevel.getSelectedItemPosition() + 1,
										wbsIDs,
										cboReportWeightFactor
												.getSelectedItemPosition() + 1 },
								1, new RunnableOnCompletion() {

									@Override
									public void run(String[] arResponse) {
										if (ProcessColumnReportData(arResponse[0],context,ValueKeeper.CurrentPersianDate(),ValueKeeper.Rep_Desc)) {
											ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content","R_Date","R_Type","R_Description","P_ID"},
					new Object[]{arResponse[0], ValueKeeper.CurrentPersianDate(),"ColumnReport", ValueKeeper.Rep_Desc, Integer.valueOf(ValueKeeper.getProjectID(context,false))});
										}

									}
								});

					}
				}

			}
		});

		init_cbos();

	}

	/**
	 * Builds the report-level and weight-factor choices and one labelled spinner per level from
	 * tblAllWBS, sorted by L_Number. Each level spinner starts with an "All" item whose L_ID is
	 * -1, followed by that level's distinct L_IDs. Each spinner also gets the selection and touch
	 * listeners that drive the filtering between levels.
	 */
	private void init_cbos() {
		lnrMain.removeAllViews();
		hshSpinners = new Hashtable<>();

		final Cursor crAllLevels = ValueKeeper.GetDBHelper()
				.ReadfromDB("tblAllWBS", "", "L_Number ASC ");
		ArrayList<LevelItem> lstLevelNums = new ArrayList<>();
		ArrayList<Integer> lstAddedLevels = new ArrayList<>();
		// Collects distinct level numbers. For rows with L_Number 1,1,2,2,2, the report-level
		// spinner shows "1" and "2", and position 0 is later sent as level 1.
		for (int i = 0; i < crAllLevels.getCount(); i++) {
			crAllLevels.moveToPosition(i);
			int L_Number = crAllLevels.getInt(crAllLevels
					.getColumnIndex("L_Number"));
			if (!lstAddedLevels.contains(L_Number)) {
				LevelItem item = new LevelItem();
				// L_ID holds the level number here, so the adapter's getItemId returns the level.
				item.L_ID = L_Number;
				item.L_Number = L_Number;
				item.L_Description = "" + L_Number;
				lstLevelNums.add(item);
				lstAddedLevels.add(L_Number);
			}
		}
		cboReportLevel.setAdapter(new LevelAdapter(lstLevelNums, context));
		ArrayList<LevelItem> lstWeightFacors = new ArrayList<>();
		// Three fixed choices. Their position plus one, which is 1 to 3, is sent as the weight
		// factor.
		lstWeightFacors.add(new LevelItem(1, -1, -1,
				getString(R.string.weight_factor_physical), ""));
		lstWeightFacors.add(new LevelItem(1, -1, -1,
				getString(R.string.weight_factor_rial), ""));
		lstWeightFacors.add(new LevelItem(1, -1, -1,
				getString(R.string.weight_factor_other), ""));
		cboReportWeightFactor
				.setAdapter(new LevelAdapter(lstWeightFacors, context));
		ArrayList<LevelItem> lstLevels = new ArrayList<>();
		// The list is reused to drop repeated L_IDs, since tblAllWBS repeats a level once per
		// linked activity.
		lstAddedLevels.clear();
		for (int i = 0; i < crAllLevels.getCount(); i++) {
			crAllLevels.moveToPosition(i);
			LevelItem item = new LevelItem();
			item.L_ID = crAllLevels.getInt(crAllLevels
					.getColumnIndex("L_ID"));
			item.P_ID = crAllLevels.getInt(crAllLevels
					.getColumnIndex("P_ID"));
			int currentLevel = crAllLevels.getInt(crAllLevels
					.getColumnIndex("L_Number"));
			item.L_Number = currentLevel;
			item.L_Description = crAllLevels.getString(crAllLevels
					.getColumnIndex("L_Description"));
			if (!lstAddedLevels.contains(item.L_ID)) {// added
				lstAddedLevels.add(item.L_ID);
				lstLevels.add(item);
			}
			// Looks ahead at the next row's level. On the last row, reading past the end throws,
			// and the catch leaves nextLevel at -100. Because rows are sorted, each level number
			// ends exactly one run of rows.
			int nextLevel = -100;
			int nextPos = i + 1;
			try {
				crAllLevels.moveToPosition(nextPos);
				nextLevel = crAllLevels.getInt(crAllLevels
						.getColumnIndex("L_Number"));
				crAllLevels.moveToPosition(i);
			} catch (Exception ex) {

			}
			// Last row of a level: build the spinner for this level
			if (nextLevel != currentLevel || i == crAllLevels.getCount() - 1) {
				LevelItem itemAll = new LevelItem(-1, -1, -1,
						PersianReshape.reshape(context,R.string.All), "");
				// Position 0 stands for every item of that level, both in the listener and in
				// ListWBSsForReport.
				lstLevels.add(0, itemAll);

				View v = getLayoutInflater()
						.inflate(R.layout.level_spinner, null);
				final Spinner cboItem = (Spinner) v
						.findViewById(R.id.cboItem);
				TextView lblItem = (TextView) v.findViewById(R.id.lblItem);
				lblItem.setText(PersianReshape.reshape(context,R.string.Level_number) + " : " + currentLevel);
				lblItem.setTextSize(textSize);
                lblItem.setTypeface(ValueKeeper.getTypeFace(context));

				cboItem.setAdapter(new LevelAdapter(lstLevels, context));
				hshSpinners.put(currentLevel, cboItem);

				final int crLevel = currentLevel;
				cboItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> ad, View arg1,
							int pos, long arg3) {
                        // DisableAllListeners is set true before the refill below, so callbacks
                        // caused by setAdapter or setSelection do nothing. Only the next touch
                        // turns it back off.
                        if (!DisableAllListeners) {
                            if (!isFirst) {
                                // The spinner the user changed is disabled and its chosen L_ID
                                // recorded (-1 for "All"), so later refills keep that choice.
                                cboItem.setEnabled(false);
                                hshLastSelectedIDs.remove(cboItem);
                                int selectedLID = (int) ((LevelAdapter) cboItem
                                        .getAdapter()).getItemId(cboItem
                                        .getSelectedItemPosition());
                                hshLastSelectedIDs.put(cboItem, selectedLID);
                            }
                            isFirst = false;

                            String strActCodes = "";

                            // Narrows the activity codes level by level, from 1 to this spinner's
                            // level, stopping at the first level with no spinner. For example,
                            // level 1 picks L_ID 5, linked to activities 10 and 11. Level 2 is on
                            // "All" with L_IDs -1, 7 and 8, so it queries L_ID IN (-1,7,8) AND
                            // AL_ActivityCode in (10,11).
                            for (int d = 1; d <= crLevel; d++)
                            {
                                Spinner cboP = hshSpinners.get(d);
                                if (cboP != null) {
                                    String lids = "";
                                    int SelectedPos = cboP.getSelectedItemPosition();
                                    // On "All", every L_ID in the adapter is listed, including -1,
                                    // which matches no row.
                                    if (SelectedPos != 0) {
                                        lids = ((LevelAdapter) cboP.getAdapter()).arItems
                                                .get(SelectedPos).L_ID + "";
                                    } else {
                                        for (int x = 0; x < ((LevelAdapter) cboP
                                                .getAdapter()).arItems.size(); x++) {
                                            if (lids.length() > 0)
                                                lids += ",";
                                            lids += ((LevelAdapter) cboP
                                                    .getAdapter()).arItems
                                                    .get(x).L_ID;
                                        }
                                    }

                                    String qry = "";
                                    // An empty code list adds no filter. This happens on level 1,
                                    // and also after a level that matched no rows, which widens
                                    // the next query to every activity.
                                    if (!strActCodes.equals(""))
                                        qry = " AND AL_ActivityCode in ("
                                                + strActCodes + ")";

                                    Cursor cr = ValueKeeper
                                            .GetDBHelper()
                                            .ReadfromDB(
                                                    "tblAllWBS",
                                                    "L_ID IN (" + lids
                                                            + ") " + qry);
                                    strActCodes = "";
                                    cr.getCount();
                                    for (int i = 0; i < cr.getCount(); i++) {
                                        cr.moveToPosition(i);
                                        int act_Code = cr.getInt(cr
                                                .getColumnIndex("AL_ActivityCode"));
                                        if (strActCodes.length() != 0)
                                            strActCodes += ",";
                                        strActCodes += act_Code;
                                    }
                                    cr.close();

                                }
                                else break;

                            }
                            CurrentActCodes = strActCodes;

							DisableAllListeners = true;
							// Levels below the changed one are refilled and left enabled. Levels
							// above it are refilled, disabled and restored to their recorded
							// choice.
							for (int i = crLevel + 1; i < MAX_LEVELS_COUNT; i++) {
								UpdateSpinner(i, strActCodes, false);
							}
							for (int i = crLevel - 1; i >= 0; i--) {
								UpdateSpinner(i, strActCodes, true);
							}

                        }
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
                // Any touch re-enables the selection listener. Returning false lets the spinner
                // handle the touch as usual.
                cboItem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        DisableAllListeners = false;
                        return false;
                    }
                });

				lnrMain.addView(v);
				lstLevels = new ArrayList<>();
			}
		}
		crAllLevels.close();

	}

	boolean DisableAllListeners = false;

	@Override
	protected void onDestroy() {
		// Drops the table built in onCreate so it does not outlive this screen.
		DeleteAllWBSTable(context);
		super.onDestroy();
	}

	/**
	 * Returns the project's activity-level rows, filtered by the permission string whatever the
	 * UsageName. Only level numbers 1 to N are kept, where N is the count of distinct L_Number
	 * values in tblLevels. Levels numbered 1, 2 and 4 give N = 3, so rows of level 4 are left out.
	 */
	public Cursor getAllLevelsCursor() {
		Cursor crAllLevels = ValueKeeper.GetDBHelper().ReadfromDB(
				"tblLevels",
				"P_ID = " + ValueKeeper.getProjectID(context, false),
				"L_Number ASC ");
		ArrayList<Integer> lstProjectLevelNumbers = new ArrayList<>();
		for (int k = 0; k < crAllLevels.getCount(); k++) {
			crAllLevels.moveToPosition(k);
			int L_Number = crAllLevels.getInt(crAllLevels
					.getColumnIndex("L_Number"));
			if (!lstProjectLevelNumbers.contains(L_Number)) {
				lstProjectLevelNumbers.add(L_Number);
			}
		}
		int LevelsCount = lstProjectLevelNumbers.size();

		String pers = ValueKeeper.getPermissionAct(context, true);
		String exQry = "";
		if (!pers.equals("-1") && !pers.equals(""))
			exQry = " AND tblActivities.A_ActivityCode IN ("
					+ ValueKeeper.getPermissionAct(context, true) + ") ";

		String qry = "SELECT tblLevels.L_Code, tblLevels.L_Description, tblLevels.L_Number, tblActivityLevels.AL_ActivityCode, tblActivities.A_ActivityCode FROM tblActivityLevels INNER JOIN tblLevels ON tblActivityLevels.AL_LID = tblLevels.L_ID INNER JOIN tblActivities ON tblActivityLevels.AL_ActivityCode = tblActivities.A_ID where tblActivities.P_ID="
				+ ValueKeeper.getProjectID(context, false) + "" + exQry + "";

		String wh = "";
		for (int lv = 1; lv <= LevelsCount; lv++) {
			if (wh.length() != 0)
				wh += " OR ";
			wh += " L_Number = " + lv;
		}
		if (wh.length() > 0)
			qry += " AND ( " + wh + " )";

		return ValueKeeper.GetDBHelper().ReadFromDBSelect(qry);
	}

	/**
	 * Builds the level list for a report from levels 1 to 29. Each existing spinner adds its
	 * chosen L_ID, or all its L_IDs except -1 when on "All", followed by ",-". Level 1 on 5 and
	 * level 2 on "All" with 7 and 8 give "5,-7,8,-". If no spinner has a choice, the result is
	 * "-1".
	 */
	private String ListWBSsForReport() {
		String wbsIDs = "";
		boolean isAllSelected = true;
		ValueKeeper.Rep_Desc = "";
		for (int i = 1; i < 30; i++) {
			try {

				Spinner spn = hshSpinners.get(i);
				if (spn != null) {
					int pos = spn.getSelectedItemPosition();
					if (pos != 0) {
						isAllSelected = false;
						wbsIDs += (((LevelAdapter) spn.getAdapter()).arItems
								.get(pos).L_ID + "");

						if (!ValueKeeper.Rep_Desc.equals("")) {
							// Descriptions of chosen items are joined with the Arabic comma into
							// ValueKeeper.Rep_Desc.
							ValueKeeper.Rep_Desc += "" + '\u060c';
						}
						ValueKeeper.Rep_Desc += ((LevelAdapter) spn
								.getAdapter()).arItems.get(pos).L_Description;
					} else {
						String allLIDs = "";
						for (LevelItem level : ((LevelAdapter) spn.getAdapter()).arItems) {
							if (level.L_ID != -1) {
								if (!allLIDs.equals(""))
									allLIDs += ",";
								allLIDs += level.L_ID;
							}
						}
						wbsIDs += allLIDs;
					}
					wbsIDs += ",-";
				}

			} catch (Exception ex) {
				// Do nothing
			}
		}
		if (isAllSelected) {
			wbsIDs = "-1";
		}
		return wbsIDs;
	}

	/**
	 * Walks levels from 30 down to 1, and only spinners with a choice add an ID, though every
	 * existing spinner adds ",-". Level 1 on 5 and level 2 on "All" give ",-5,-", and no choice at
	 * all gives "-1".
	 */
	private String ListWBSsForReport2() {
		String wbsIDs = "";
		boolean isAllSelected = true;
		ValueKeeper.Rep_Desc = "";
		for (int i = 30; i > 0; i--) {
			try {

				Spinner spn = hshSpinners.get(i);
				if (spn != null) {
					int pos = spn.getSelectedItemPosition();
					if (pos != 0) {
						isAllSelected = false;
						wbsIDs += (((LevelAdapter) spn.getAdapter()).arItems
								.get(pos).L_ID + "");

						if (!ValueKeeper.Rep_Desc.equals("")) {
							ValueKeeper.Rep_Desc += "" + '\u060c';
						}
						ValueKeeper.Rep_Desc += ((LevelAdapter) spn
								.getAdapter()).arItems.get(pos).L_Description;
					}
					wbsIDs += ",-";
				}

			} catch (Exception ex) {
				// Do nothing
			}
		}
		if (isAllSelected) {
			wbsIDs = "-1";
		}
		return wbsIDs;
	}

	private void ListActivities() {

		// Passes CurrentActCodes, which is empty if no selection has been handled yet.
		Intent intent = new Intent(context, Activity_ListActivities2.class);
		intent.putExtra("ActCodes", CurrentActCodes);
		startActivity(intent);

	}

	/**
	 * Refills one level's spinner with "All" and the distinct L_IDs of that level linked to
	 * ActCodes. A spinner that ends up disabled, whether by lock or by an earlier user choice,
	 * gets its recorded L_ID selected again. A level with no spinner is skipped.
	 */
	private void UpdateSpinner(int level, String ActCodes, boolean lock) {
		try {
			Spinner spn = hshSpinners.get(level);
			if(spn!=null) {
				if (lock)
					spn.setEnabled(false);
				ValueKeeper.ShowErrorLog(null, "Update Spinner Level: " + level);
				Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblAllWBS", "L_Number = " + level + " AND AL_ActivityCode in (" + ActCodes + ")");
				ArrayList<LevelItem> lstLevels = new ArrayList<>();
				LevelItem itemAll = new LevelItem(-1, -1, -1, PersianReshape.reshape(context,R.string.All), "");
				lstLevels.add(0, itemAll);

				ArrayList<Integer> lstAddedLIDs = new ArrayList<Integer>();

				for (int i = 0; i < cr.getCount(); i++) {
					cr.moveToPosition(i);
					LevelItem item = new LevelItem();
					int lid = cr.getInt(cr.getColumnIndex("L_ID"));
					if (!lstAddedLIDs.contains(lid)) {
						lstAddedLIDs.add(lid);

						item.L_ID = lid;
						item.L_Number = cr.getInt(cr.getColumnIndex("L_Number"));
						item.L_Description = cr.getString(cr.getColumnIndex("L_Description"));
						lstLevels.add(item);
					}
				}
				cr.close();

				spn.setAdapter(new LevelAdapter(lstLevels, context));
				if (!spn.isEnabled()) {
					// A disabled spinner with no recorded ID makes this unboxing throw. The catch
					// then leaves it on position 0 with the new adapter already set.
					int lastSelectedLID = hshLastSelectedIDs.get(spn);
					for (int i = 0; i < lstLevels.size(); i++) {
						if (lstLevels.get(i).L_ID == lastSelectedLID) {
							spn.setSelection(i);
							break;
						}
					}

				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Displays a list of LevelItem in a spinner, reporting L_ID as the item ID so "All" reports
	 * -1. BaseAdapter's dropdown calls getView, so list and dropdown rows look the same.
	 */
	public static class LevelAdapter extends BaseAdapter {
		public ArrayList<LevelItem> arItems;
		Activity act;
		int textSize;

		/**
		 * The list is kept by reference, and callers read arItems directly to map a position to
		 * its L_ID and description.
		 */
		public LevelAdapter(ArrayList<LevelItem> aritems, Activity act) {
			this.arItems = aritems;
			this.act = act;
			textSize = ValueKeeper.GetAppTextSize(act);
		}

		@Override
		public int getCount() {
			return arItems.size();
		}

		@Override
		public Object getItem(int position) {
			return arItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return arItems.get(position).L_ID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row with the app typeface and text size. Long descriptions
			// are cut to one line ending in an ellipsis.
			View view = act.getLayoutInflater().inflate(
					R.layout.level_spinner_item, null);
			TextView lblSpinner = (TextView) view
					.findViewById(R.id.txt_Adapter_Spinner_level);
			lblSpinner.setText(PersianReshape.reshape(arItems.get(position).L_Description));
			lblSpinner.setTypeface(ValueKeeper.getTypeFace(act));
			lblSpinner.setTextSize(textSize);
			lblSpinner.setSingleLine();
			lblSpinner.setEllipsize(TextUtils.TruncateAt.END);
			return view;
		}

	}
}
