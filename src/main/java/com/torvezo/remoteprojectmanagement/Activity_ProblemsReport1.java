/*
 * Builds a problems-report request screen: the user picks a date range and either one activity of
 * the current project or all of them, then the screen sends a "ProblemsReport" web request.
 * onCreate wires everything. The four date strings start at today and are replaced by the
 * date-picker callbacks. A cursor over the project's activities feeds ActivityAdapter, which adds
 * an extra "All" row at position 0. The next button reads the spinner position and dates, sends
 * the request, stores the response in tblSavedReports and opens Activity_ProblemsReport2 with the
 * same data.
 */
package com.torvezo.remoteprojectmanagement;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sahandrc.calendar.PersianCalendar;
import com.zenkun.datetimepicker.date.DatePickerDialog;

import tools.hadi.DateHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Activity_ProblemsReport1 extends AppCompatActivity {

    Context context;
    /**
     * Spinner text size, loaded in onCreate before the adapter is attached, so every spinner row
     * drawn by ActivityAdapter already has it.
     */
    int textSize;
    WebServiceHelper wHelper;
    /**
     * Gregorian dates as zero-padded yyyyMMdd with no separators; these are what the web request
     * receives.
     */
    String CurrentStartDate_eng = "";
    String CurrentEndDate_eng = "";
    /**
     * Persian dates as year/MM/dd; these are shown in the labels and written into the saved report
     * description.
     */
    String CurrentStartDate_fa = "";
    String CurrentEndDate_fa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);


        wHelper = new WebServiceHelper(context);


        // Replaces the default action bar content with a custom title view carrying the app name
        // and the current project as subtitle, with the menu button hidden.
        getSupportActionBar().setDisplayShowHomeEnabled(false); //show  logo or icon
        getSupportActionBar().setDisplayShowCustomEnabled(true); //show custom view
        getSupportActionBar().setDisplayShowTitleEnabled(false); //show title

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View act = inflator.inflate(R.layout.main_actionbar_title, null);
        ((RelativeLayout) act.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
        ((TextView) (act.findViewById(R.id.lblTitle))).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
        ((TextView) (act.findViewById(R.id.lblTitle))).setTypeface(ValueKeeper.getTypeFace(context));
        ((TextView) (act.findViewById(R.id.lblSubTitle))).setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, false)));
        ((TextView) (act.findViewById(R.id.lblSubTitle))).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
        ((TextView) (act.findViewById(R.id.lblSubTitle))).setVisibility(View.VISIBLE);
        ((Button) act.findViewById(R.id.btnMenu)).setVisibility(View.INVISIBLE);
        // The view was inflated with no parent, so it only gains one after setCustomView attaches
        // it; the Toolbar cast on the next line depends on this order.
        getSupportActionBar().setCustomView(act);
        ((Toolbar) act.getParent()).setContentInsetsAbsolute(0, 0);

        setContentView(R.layout.activity_problems_report1);


        context = this;
        textSize = ValueKeeper.GetAppTextSize(context);


        // btnBack Event : go to previous activity
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText(PersianReshape.reshape(context, R.string.BackTo));
        btnBack.setTypeface(ValueKeeper.getTypeFace(context));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        final TextView lblActivity = (TextView) findViewById(R.id.lblActivity);
        final TextView lblStartDate = (TextView) findViewById(R.id.lblStartDate);
        final TextView lblStartDateValue = (TextView) findViewById(R.id.lblStartDateValue);
        final TextView lblEndDate = (TextView) findViewById(R.id.lblEndDate);
        final TextView lblEndDateValue = (TextView) findViewById(R.id.lblEndDateValue);


        final TextView lblShowImages = (TextView) findViewById(R.id.lblShowImages);
        final CheckBox chkShowImages = (CheckBox) findViewById(R.id.chkShowImages);
        lblShowImages.setText(PersianReshape.reshape(context, R.string.show_images));
        lblShowImages.setTypeface(ValueKeeper.getTypeFace(context));

        lblStartDate.setText(PersianReshape.reshape(context, R.string.start_date));
        lblEndDate.setText(PersianReshape.reshape(context, R.string.finish_date));
        lblActivity.setText(PersianReshape.reshape(context, R.string.activity));

        lblStartDate.setTypeface(ValueKeeper.getTypeFace(context));
        lblStartDateValue.setTypeface(ValueKeeper.getTypeFace(context));
        lblEndDate.setTypeface(ValueKeeper.getTypeFace(context));
        lblEndDateValue.setTypeface(ValueKeeper.getTypeFace(context));
        lblActivity.setTypeface(ValueKeeper.getTypeFace(context));


        // Both ends of the range default to today, in both calendars, so a report can be sent
        // without touching either picker.
        DateHelper dhToday = new DateHelper();
        CurrentEndDate_eng = CurrentStartDate_eng = getStandardGregorianDate(dhToday);
        CurrentEndDate_fa = CurrentStartDate_fa = dhToday.getIranianDate();
        lblEndDateValue.setText(CurrentEndDate_fa);
        lblStartDateValue.setText(CurrentStartDate_fa);


        final Spinner cboActivity = (Spinner) findViewById(R.id.cboActivity);
        // Rows of tblActivities for the current project. The cursor stays open and is shared by
        // the adapter and the next-button handler, which both map spinner positions onto its rows.
        final Cursor crAllActs = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities", "P_ID = " + ValueKeeper.getProjectID(context, false));
        // With a null or empty cursor no adapter is set, so the spinner has no selection and the
        // next handler falls back to the all-activities request.
        if (crAllActs != null && crAllActs.getCount() > 0)
            cboActivity.setAdapter(new ActivityAdapter(crAllActs));

        // Change Start Date button Event
        Button btnChangeStartDate = (Button) findViewById(R.id.btnChangeStartDate);
        btnChangeStartDate.setText(PersianReshape.reshape(context, R.string.change));
        btnChangeStartDate.setTypeface(ValueKeeper.getTypeFace(context));
        btnChangeStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar pDate = new PersianCalendar();
                // The picker opens on today's Persian date. The callback receives the chosen
                // Persian year, month and day and writes them straight into the label and fields
                // without further checks.
                DatePickerDialog date = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        String selectedYear = "";
                        String selectedMonth = "";
                        String selectedDay = "";
                        selectedYear = year + "";

                        // Pads to two digits, so a month of 7 becomes "07" while 11 stays "11";
                        // the day is handled the same way below.
                        if (month < 10)
                            selectedMonth = "0" + month;
                        else
                            selectedMonth = month + "";

                        if (day < 10)
                            selectedDay = "0" + day;
                        else selectedDay = day + "";
                        String seletedDate = selectedYear + "/" + selectedMonth + "/" + selectedDay;
                        lblStartDateValue.setText(seletedDate);


                        PersianCalendar pDate = new PersianCalendar();
                        DateHelper dh = new DateHelper();
                        // Converts the picked Persian date to Gregorian so the request gets the
                        // Gregorian form while the label keeps the Persian one.
                        dh.setIranianDate(year, month, day);
                        CurrentStartDate_fa = seletedDate;
                        CurrentStartDate_eng = getStandardGregorianDate(dh);
                    }
                }, pDate.getPersianYear(), pDate.getPersianMonth(), pDate.getPersianDay());
                date.show(getSupportFragmentManager(), "fdfd");
            }
        });


        // Change End Date button Event
        Button btnChangeEndDate = (Button) findViewById(R.id.btnChangeEndDate);
        btnChangeEndDate.setText(PersianReshape.reshape(context, R.string.change));
        btnChangeEndDate.setTypeface(ValueKeeper.getTypeFace(context));
        btnChangeEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar pDate = new PersianCalendar();
                // Same handling as the start-date picker, but it updates the end-date label and
                // fields.
                DatePickerDialog date = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        String selectedYear = "";
                        String selectedMonth = "";
                        String selectedDay = "";
                        selectedYear = year + "";

                        if (month < 10)
                            selectedMonth = "0" + month;
                        else
                            selectedMonth = month + "";

                        if (day < 10)
                            selectedDay = "0" + day;
                        else selectedDay = day + "";
                        String seletedDate = selectedYear + "/" + selectedMonth + "/" + selectedDay;
                        lblEndDateValue.setText(seletedDate);


                        DateHelper dh = new DateHelper();
                        dh.setIranianDate(year, month, day);
                        CurrentEndDate_fa = seletedDate;
                        CurrentEndDate_eng = getStandardGregorianDate(dh);
                    }
                }, pDate.getPersianYear(), pDate.getPersianMonth(), pDate.getPersianDay());
                date.show(getSupportFragmentManager(), "fdfd");
            }
        });


        // reset both gregorian dates to today
        DateHelper dh = new DateHelper();
        CurrentEndDate_eng = CurrentStartDate_eng = getStandardGregorianDate(dh);


        // btnNext Event
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setText(PersianReshape.reshape(context, R.string.next));
        btnNext.setTypeface(ValueKeeper.getTypeFace(context));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // These are declared final because the anonymous completion callback below
                // captures them.
                final String reportDesc;
                final String reportTitle;
                String A_ActivityCode;
                int selected_idx = cboActivity.getSelectedItemPosition();
                // position 0 is "All"; no selection when the project has no activities
                if (selected_idx <= 0) {
                    A_ActivityCode = "-1";
                    reportDesc = "";
                    reportTitle = PersianReshape.reshape(context, R.string.ProblemsReport);
                } else {
                    // Subtracts one because spinner position 0 is the synthetic "All" row; spinner
                    // position 3 reads cursor row 2.
                    crAllActs.moveToPosition((cboActivity.getSelectedItemPosition() - 1));
                    A_ActivityCode = crAllActs.getInt(crAllActs.getColumnIndex("A_ActivityCode")) + "";
                    String A_ActivityDescription = crAllActs.getString(crAllActs.getColumnIndex("A_ActivityDescription"));

                    // Builds a two-line description, for example "12 ) description" followed by
                    // "start - end" in Persian dates. In the all-activities case it stays empty.
                    reportDesc = A_ActivityCode + " ) " + A_ActivityDescription + "\n" + CurrentStartDate_fa + " - " + CurrentEndDate_fa;
                    reportTitle = A_ActivityDescription;
                }




                // Sends the range in Gregorian yyyyMMdd form together with the project ID and
                // mobile number. ActivityCode is "-1" whenever no specific activity is chosen.
                wHelper.SendRequest("ProblemsReport", new String[]{"StartDate", "EndDate", "ActivityCode", "ProjectID", "MobileNo"},
                        new Object[]{CurrentStartDate_eng, CurrentEndDate_eng, A_ActivityCode,
                                ValueKeeper.getProjectID(context, false), ValueKeeper.getMobileNo(context)},
                        -1, new RunnableOnCompletion() {
                            @Override
                            public void run(String[] arResponse) {
                                // A response of "8" is shown as a report-permission warning; in
                                // that case nothing is saved and no screen is opened.
                                if (arResponse[0].equals("8")) {
                                    MessageBox.Show(context, R.string.system_msg, R.string.you_have_not_permitted_for_report, null, MessageBox.MessageBoxIcon.Warning);
                                } else {
                                    // The saved report type records whether images were requested,
                                    // giving "ProblemsReport" or "ProblemsReport_img". The
                                    // checkbox is read when the response arrives, not when the
                                    // request is sent.
                                    String repName = "ProblemsReport";
                                    if(chkShowImages.isChecked())
                                        repName += "_img";

                                    // Stores the raw response with today's Persian date, the
                                    // report type, the description and the project ID as an
                                    // Integer, under the project it belongs to.
                                    ValueKeeper.GetDBHelper().InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type"
                                            , "R_Description", "P_ID"},
                                            new Object[]{arResponse[0], ValueKeeper.CurrentPersianDate(), repName, reportDesc, Integer.valueOf(ValueKeeper.getProjectID(context, false))});

                                    // The next screen receives the same response string and
                                    // description that were just saved, plus the image flag.
                                    Intent intent = new Intent(context, Activity_ProblemsReport2.class);
                                    intent.putExtra("Title", reportTitle);
                                    intent.putExtra("ResponseStr", arResponse[0]);
                                    intent.putExtra("ReportDesc", reportDesc);
                                    intent.putExtra("ShowImages" , chkShowImages.isChecked());
                                    startActivity(intent);
                                }
                            }
                        });
            }
        });




    }

    /**
     * Formats the DateHelper's Gregorian date as yyyyMMdd, padding month and day to two digits. A
     * month of 3 and a day of 9 give "03" and "09" appended directly after the year.
     */
    private String getStandardGregorianDate(DateHelper dh) {
        String selectedGYear = "";
        String selectedGMonth = "";
        String selectedGDay = "";

        selectedGYear = dh.getGregorianYear() + "";

        if (dh.getGregorianMonth() < 10)
            selectedGMonth = "0" + dh.getGregorianMonth();
        else
            selectedGMonth = dh.getGregorianMonth() + "";

        if (dh.getGregorianDay() < 10)
            selectedGDay = "0" + dh.getGregorianDay();
        else selectedGDay = dh.getGregorianDay() + "";

        return selectedGYear + selectedGMonth + selectedGDay;
    }



    /**
     * Spinner adapter over the activity cursor with one extra leading row. Position 0 is "All" and
     * position n shows cursor row n-1, the same offset the next handler uses.
     */
    public class ActivityAdapter extends BaseAdapter {
        public Cursor crItems;

        public ActivityAdapter(Cursor crItems) {
            this.crItems = crItems;
        }

        @Override
        public int getCount() {
            // The extra one makes room for the "All" row, so a project with 4 activities shows 5
            // entries.
            return crItems.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data; callers work from the selected position and the shared cursor
            // instead.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            int cursorRow = pos - 1;
            // Each call inflates a fresh row, and the cursor is repositioned before it is read.
            View view = getLayoutInflater().inflate(R.layout.level_spinner_item, null);

            //SpinnerItem
            TextView lblSpinner = (TextView) view.findViewById(R.id.txt_Adapter_Spinner_level);

            if (pos == 0) {
                lblSpinner.setText(PersianReshape.reshape(context, R.string.All));
                // The "All" row is tagged with the Integer -1, while activity rows are tagged with
                // their code as a String.
                view.setTag(-1);
            } else {
                crItems.moveToPosition(cursorRow);
                String A_ActivityCode = crItems.getInt(crItems.getColumnIndex("A_ActivityCode")) + "";
                // Trims the description before it is combined with the code as "code -
                // description".
                String A_ActivityDescription = crItems.getString(crItems.getColumnIndex("A_ActivityDescription")).trim();
                lblSpinner.setText(PersianReshape.reshape(A_ActivityCode + " - " + A_ActivityDescription));
                view.setTag(A_ActivityCode);
            }

            lblSpinner.setTypeface(ValueKeeper.getTypeFace(context));
            // Uses the text size loaded in onCreate, so rows follow the app-wide text size
            // setting.
            lblSpinner.setTextSize(textSize);

            return view;
        }
    }
}
