/*
 * Collects a weight-factor kind and a start and end date, then requests the done-activities report
 * either by SMS or through a web service. onCreate builds a custom action bar, fills the labels,
 * and seeds both dates with today, in Persian form for display and in compact Gregorian form for
 * sending. Each date button opens a Persian date picker whose callback updates that date's label
 * and both of its stored forms. The Next button turns the spinner position into a kind number from
 * 1 to 3; any web-service reply other than "8" is saved to tblSavedReports and opened in
 * Activity_DoneActivitiesReport2.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sahandrc.calendar.PersianCalendar;
import com.torvezo.models.LevelItem;
import com.zenkun.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;

import tools.hadi.DateHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SMSHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Activity_DoneActivitiesReport1 extends AppCompatActivity {

	/**
	 * Set to this before super.onCreate, so the listeners and the inner adapter can use it.
	 */
	Activity context;
	/**
	 * Read from ValueKeeper after the layout is set; ActivityAdapter applies it to its row text.
	 */
	int textSize;
    WebServiceHelper wHelper;

 
    /**
     * Gregorian dates in yyyyMMdd form from getStandardGregorianDate, sent in both the SMS body
     * and the web request.
     */
    String CurrentStartDate_eng = "";
    String CurrentEndDate_eng = "";
    
    /**
     * Persian dates for the labels and the report description; a date picked in the dialog is
     * stored as year/MM/dd.
     */
    String CurrentStartDate_fa = "";
    String CurrentEndDate_fa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        wHelper = new WebServiceHelper(context);



        // Hides the default icon and title so the inflated custom view fills the bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View act = inflator.inflate(R.layout.main_actionbar_title, null);

        //change color
        RelativeLayout rltTitle = (RelativeLayout) act.findViewById(R.id.rltTitle);
        rltTitle.setBackgroundColor(getResources().getColor(R.color.color_ActionBar));

        //title
        ((TextView) act.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
        ((TextView) act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));
        //sub title
        ((TextView) act.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape
                (ValueKeeper.getProjectName(context, false)));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);
        ((Button) act.findViewById(R.id.btnMenu)).setVisibility(View.INVISIBLE);


        //show
        getSupportActionBar().setCustomView(act);
        // Casts the custom view's parent to Toolbar, as in AppCompat's action bar; zero insets let
        // the view span the full width.
        Toolbar parent = (Toolbar) act.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        setContentView(R.layout.activity_done_activities);
        context = this;
        textSize = ValueKeeper.GetAppTextSize(context);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText(PersianReshape.reshape(context, R.string.BackTo));
        btnBack.setTypeface(ValueKeeper.getTypeFace(context));
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        final TextView lblWF = (TextView) findViewById(R.id.lblWF);
        final TextView lblStartDate = (TextView) findViewById(R.id.lblStartDate);
        final TextView lblStartDateValue = (TextView) findViewById(R.id.lblStartDateValue);
        
        final TextView lblEndDate = (TextView) findViewById(R.id.lblEndDate);
        final TextView lblEndDateValue = (TextView) findViewById(R.id.lblEndDateValue);

        lblStartDate.setText(PersianReshape.reshape(context, R.string.start_date));
        lblEndDate.setText(PersianReshape.reshape(context, R.string.finish_date));
        
        lblWF.setText(PersianReshape.reshape(context, R.string.Report_weightFactor));
        
        lblStartDate.setTypeface(ValueKeeper.getTypeFace(context));
        lblStartDateValue.setTypeface(ValueKeeper.getTypeFace(context));
        
        lblEndDate.setTypeface(ValueKeeper.getTypeFace(context));
        lblEndDateValue.setTypeface(ValueKeeper.getTypeFace(context));
        lblWF.setTypeface(ValueKeeper.getTypeFace(context));
        
        DateHelper dhToday = new DateHelper();
        // Both dates start at today, so a request sent without changes covers a single day.
        CurrentEndDate_eng = CurrentStartDate_eng = getStandardGregorianDate(dhToday);
        CurrentEndDate_fa = CurrentStartDate_fa = dhToday.getIranianDate();
        lblEndDateValue.setText(CurrentEndDate_fa);
        lblStartDateValue.setText(CurrentStartDate_fa);
        
        
        final Spinner cboWF = (Spinner) findViewById(R.id.cboWF);
        
        // Three options in the order physical, rial, other; position plus one gives the kind codes
        // 1 to 3 used by Next.
        final ArrayList<LevelItem> lstWeightFacors = new ArrayList<LevelItem>();
        
		lstWeightFacors.add(new LevelItem(1, -1, -1, getString(R.string.weight_factor_physical), ""));
		lstWeightFacors.add(new LevelItem(1, -1, -1, getString(R.string.weight_factor_rial), ""));
		lstWeightFacors.add(new LevelItem(1, -1, -1, getString(R.string.weight_factor_other), ""));
		cboWF.setAdapter(new Activity_WBS_Selector.LevelAdapter(lstWeightFacors, context));
		
		Button btnChangeStartDate = (Button) findViewById(R.id.btnChangeStartDate);
		btnChangeStartDate.setText(PersianReshape.reshape(context, R.string.change));
		btnChangeStartDate.setTypeface(ValueKeeper.getTypeFace(context));
		btnChangeStartDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens on today's Persian date, not on the start date chosen earlier.
				PersianCalendar pDate = new PersianCalendar();
				DatePickerDialog datePicker = DatePickerDialog.newInstance(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
								String seletedDate = "", selectedYear = "", selectedMonth = "";
								selectedYear = "" + year;
								// Zero-padding: month 3 and day 7 become "03" and "07", while 12
								// stays "12".
								if (month < 10) {
									selectedMonth = "0" + month;
								} else {
									selectedMonth = "" + month;
								}
								seletedDate = selectedYear + "/"
										+ selectedMonth + "/" + ((day < 10) ? "0"+ day : ""+ day);
								lblStartDateValue.setText(seletedDate);
								
								PersianCalendar pc = new PersianCalendar();
								DateHelper dh = new DateHelper();
								// DateHelper converts the picked Persian date, so the Gregorian
								// form that is sent matches the date shown.
								dh.setIranianDate(year, month, day);
								
								CurrentStartDate_fa = seletedDate;
								CurrentStartDate_eng = getStandardGregorianDate(dh);
								
							}
						}, pDate.getPersianYear(), pDate.getPersianMonth(),
						pDate.getPersianDay());

				datePicker.show(getSupportFragmentManager(), "fdfd");
				
			}
		});
		
		
		Button btnChangeEndDate = (Button) findViewById(R.id.btnChangeEndDate);
		btnChangeEndDate.setText(PersianReshape.reshape(context, R.string.change));
		btnChangeEndDate.setTypeface(ValueKeeper.getTypeFace(context));
		btnChangeEndDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersianCalendar pDate = new PersianCalendar();
				DatePickerDialog datePicker = DatePickerDialog.newInstance(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
								// Same formatting as the start picker, but this one writes the
								// end-date fields.
								String seletedDate = "", selectedYear = "", selectedMonth = "";
								selectedYear = "" + year;
								if (month < 10) {
									selectedMonth = "0" + month;
								} else {
									selectedMonth = "" + month;
								}
								seletedDate = selectedYear + "/"
										+ selectedMonth + "/" + ((day < 10) ? "0"+ day : ""+ day);
								lblEndDateValue.setText(seletedDate);
								
								DateHelper dh = new DateHelper();
								dh.setIranianDate(year, month, day);
								CurrentEndDate_fa = seletedDate;
								CurrentEndDate_eng = getStandardGregorianDate(dh);

							}
						}, pDate.getPersianYear(), pDate.getPersianMonth(),
						pDate.getPersianDay());

				datePicker.show(getSupportFragmentManager(), "fdfd");
				
			}
		});
		 
		// Repeats the earlier assignment of today in Gregorian form; the Persian fields already
		// hold today, so both forms agree.
		DateHelper dh = new DateHelper();
        CurrentStartDate_eng = CurrentEndDate_eng = getStandardGregorianDate(dh);
		
		
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setText(PersianReshape.reshape(context, R.string.next));
		btnNext.setTypeface(ValueKeeper.getTypeFace(context));
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Spinner positions 0, 1, 2 map to kinds 1, 2, 3; for example the rial option at
				// position 1 sends kind 2 with the wf_money label.
				int wf_kind = cboWF.getSelectedItemPosition()+1 ;
				String wf_kindStr = "";
				switch (wf_kind) {
				case 1: wf_kindStr = PersianReshape.reshape(context,R.string.wf_physical); 
					break;
				case 2: wf_kindStr = PersianReshape.reshape(context,R.string.wf_money); 
					break;
				case 3: wf_kindStr = PersianReshape.reshape(context,R.string.wf_other); 
					break;

				default:
					break;
				}
				
				// weight factor kind, then start and end dates
				
				final String ActInfo = wf_kindStr + "  \n" + CurrentStartDate_fa + " - " + CurrentEndDate_fa;

				// SMS body is "^/55/" followed by the project ID, kind and the two yyyyMMdd dates,
				// separated by slashes; ActInfo is kept in ValueKeeper.Rep_Desc.
				if (ValueKeeper.getSendMethodIsSMS(context)){
					//SEND SMS
					SMSHelper smsHelper = new SMSHelper(context);
					ValueKeeper.Rep_Desc = ActInfo;
					if (smsHelper.SendSMS(ValueKeeper.getPanelNumber(context), 
							"^/55/"+  ValueKeeper.getProjectID(context, false) + "/"+ wf_kind  + "/" + CurrentStartDate_eng + "/" + CurrentEndDate_eng)){

						Toast.makeText(context, PersianReshape.reshape(context, R.string.request_sms_sent), Toast.LENGTH_SHORT).show();

					}

					// The loading box is shown whether or not SendSMS reports success.
					MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.waiting_for_sms), true);

				}else{
					//SEND WebService

					wHelper.SendRequest("DoneActivitiesReport", new String[]{"StartDate", "EndDate", "ProjectID", "MobileNo", "WFKind"}, new Object[]{
							CurrentStartDate_eng, CurrentEndDate_eng, ValueKeeper.getProjectID(context, false), ValueKeeper.getMobileNo(context), wf_kind}, -1, new RunnableOnCompletion() {

						// arResponse[0] is either the code "8", which means no report permission,
						// or the report content itself.
						public void run(String[] arResponse) {

							if (arResponse[0].equals("8"))
								MessageBox.Show(context, R.string.system_msg,
										R.string.you_have_not_permitted_for_report, null,
										MessageBox.MessageBoxIcon.Warning);
							else{

								// Saves the raw response with today's Persian date, the type
								// "PerformedActivities", ActInfo and the project ID before the
								// report screen opens.
								ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", 
										new String[]{"R_Content", 
										"R_Date", "R_Type", 
										"R_Description", "P_ID"}, 

										new Object[] {arResponse[0], ValueKeeper.CurrentPersianDate(), 
										"PerformedActivities", ActInfo, Integer.valueOf(ValueKeeper.getProjectID(context, false))});



								// The next screen receives the title, the raw response and ActInfo
								// as extras.
								Intent intent = new Intent(context, Activity_DoneActivitiesReport2.class);
								intent.putExtra("Title", PersianReshape.reshape(context, R.string.PerformedActivities));
								intent.putExtra("ResponseStr", arResponse[0]);
								intent.putExtra("ReportDesc", ActInfo);
								startActivity(intent);
							}
						}
					});

				}
			}
		});
	}

    /**
     * Builds yyyyMMdd with no separators from the Gregorian part of dh; month 4 and day 9 are
     * padded to "04" and "09" after the year.
     */
    private String getStandardGregorianDate(DateHelper dh) {
        String seletedDate = "", selectedGYear = "", selectedGMonth = "";
        selectedGYear = "" + dh.getGregorianYear();
        if (dh.getGregorianMonth() < 10)
            selectedGMonth = "0" + dh.getGregorianMonth();
        else
            selectedGMonth = "" + dh.getGregorianMonth();

        seletedDate = selectedGYear
                + selectedGMonth
                + ((dh.getGregorianDay() < 10) ? "0" + dh.getGregorianDay() : ""
                + dh.getGregorianDay());
        return seletedDate;
    }

    /**
     * Adapter over an activity cursor; each row shows "code - description" and is tagged with the
     * code.
     */
    public class ActivityAdapter extends BaseAdapter {

		public Cursor crItems;
		public ActivityAdapter(Cursor critems){
			crItems = critems;
		}
		@Override
		public int getCount() {
			// The cursor is read on each call, so it must stay open while the adapter is attached.
			return crItems.getCount();
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.level_spinner_item,
					null);
			
			TextView lblSpinner = (TextView) view.findViewById(R.id.txt_Adapter_Spinner_level);

			// Moves the shared cursor to the requested row before reading it, so rows can be drawn
			// in any order.
			crItems.moveToPosition(position);

			// Code is read as an int, so a stored 12 shows as "12"; the description is trimmed,
			// and a null description makes trim() throw.
			String A_ActivityCode = ""
					+ crItems.getInt(crItems.getColumnIndex("A_ActivityCode"));
			String A_ActivityDescription = crItems.getString(crItems.getColumnIndex("A_ActivityDescription")).trim();
			lblSpinner.setText(PersianReshape.reshape(A_ActivityCode + " - "+ A_ActivityDescription));
			lblSpinner.setTypeface(ValueKeeper.getTypeFace(context));
			lblSpinner.setTextSize(textSize);
			
			// return the created view
			view.setTag(A_ActivityCode);
			return view;
		}
		
		
		
	}
	

}
