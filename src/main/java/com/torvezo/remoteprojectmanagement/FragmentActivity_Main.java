/*
 * Runs the main screen shown after login: a custom action bar naming the current project, a
 * four-entry action list and a right-side sliding menu listing the stored projects. On creation it
 * starts a background service with a repeating fifteen-minute alarm, asks the web service whether
 * a newer app version exists, and then either refreshes the project list or, when no project is
 * active, clears the saved credentials and closes. The "update info" entry runs RequestUpdateData
 * on a worker thread, which sends unsynced progress rows by internet or SMS and then asks for
 * percent changes made since the last update. Replies go to ProcessRecievedPercentUpdates, which
 * reports that data is up to date, rebuilds the project through ClearProjectAndRequestNewData, or
 * writes the new values through SaveNewPercents. The static mContext field links these static
 * methods back to the most recently created instance of this screen.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.torvezo.models.ActivityItem;
import com.torvezo.models.ProjectItem;

import java.util.ArrayList;
import java.util.Calendar;

import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SMSHelper;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class FragmentActivity_Main extends AppCompatActivity {

    /**
     * The activity itself, assigned at the start of onCreate before any listener, the adapter or a
     * dialog reads it.
     */
    Activity context;

    /**
     * Counts back presses for the press-twice-to-exit logic in onBackPressed; lastPressMils holds
     * the time of the press that started the current count.
     */
    int counter = 0;
    long lastPressMils;
    /**
     * Static so the static reply handlers can reach the live screen: ProcessRecievedPercentUpdates
     * replaces its context argument with this value whenever it is set, and SaveNewPercents uses
     * it for the project ID and for hiding the loading dialog.
     */
    static Context mContext;

    public TextView lblSubTitleInActionBar;

    /**
     * Parallel four-entry arrays, filled in onCreate; index i gives both the label and the icon of
     * list row i, and StartActivityByPosition maps the same index to an action.
     */
    private int[] arItemImages;
    private String[] arItemNames;

    ListView lstItems;
    private MainListAdapter adapterItems;

    WebServiceHelper wsHelper;

    SlidingMenu menu;

    /**
     * Replaced by a new instance on each InitSlider call and exposed statically to other code.
     */
    public static Fragment rightSlideFragment;
    /**
     * Rebuilt from scratch by every getProjects call, so it always reflects the latest read of the
     * projects table plus the trailing refresh entry.
     */
    private static ArrayList<ProjectItem> arProjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        mContext = this;
        ValueKeeper.getDecimalPlaces(context, true);

        // finish() only asks for the activity to close, so the rest of onCreate still runs in this
        // case.
        if (ValueKeeper.isQuiting)
            finish();

        getSupportActionBar().setDisplayShowHomeEnabled(false);/***********
                                                                	 * tell the
                                                                	 * ActionBar
                                                                	 * not to
                                                                	 * display the
                                                                	 * icon
                                                                	 */
        getSupportActionBar().setDisplayShowCustomEnabled(true);/*********
                                                                 * tell the
                                                                 * ActionBar we
                                                                 * want to use a
                                                                 * custom view
                                                                */
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.main_actionbar_title, null);

        /**
         * find the Title RelativeLayout
         */
        RelativeLayout rlt = (RelativeLayout) v.findViewById(R.id.rltTitle);
        // The title bar takes its background from the app's action bar colour, because the custom
        // view below replaces the default title and icon.
        rlt.setBackgroundColor(getResources().getColor(R.color.color_ActionBar));

        TextView title = (TextView) v.findViewById(R.id.lblTitle);
        /**
         * Reshape for RTL Fa
         */
        title.setText(PersianReshape.reshape(getString(R.string.PersianAppName)));

        title.setTypeface(ValueKeeper.getTypeFace(context));

        /**
         * SubTitle
         */
        lblSubTitleInActionBar = (TextView) v.findViewById(R.id.lblSubTitle);
        /**
         * Reshape for RTL Fa
         */
        lblSubTitleInActionBar.setText(PersianReshape.reshape(context, R.string.Project) + " : "
                + PersianReshape.reshape(ValueKeeper.getProjectName(context, false
                )));
        // The subtitle reads "Project : <current project name>", with both parts reshaped for
        // right-to-left display and given a different typeface from the title.
        lblSubTitleInActionBar.setTypeface(ValueKeeper.getTypeFaceKoodak(context));
        lblSubTitleInActionBar.setVisibility(View.VISIBLE);

        /**
         * Button Menu
         */
        Button btnMenu = (Button) v.findViewById(R.id.btnMenu);
        // menu is only assigned later in onCreate by InitSlider, but clicks cannot arrive before
        // onCreate returns, so it is set by the time this listener runs.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.isMenuShowing())
                    menu.toggle();
                else
                    menu.showMenu(true);

            }
        });

        // The parent of the custom view is cast to Toolbar, which holds for AppCompat's
        // toolbar-backed action bar; zero insets let the custom view use the full bar width.
        getSupportActionBar().setCustomView(v);
        ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);

        setContentView(R.layout.activity_main);

        // The service and its alarm are started on every creation of this screen, before any
        // network request is made.
        StartService();


        /**
         * Check for Update
         */
        wsHelper = new WebServiceHelper(context);

        // The reply array holds the version name in element 0, a server-relative file path in
        // element 1 and an optional description in element 2.
        wsHelper.SendHiddenRequest(ValueKeeper.MethodNameCheckUpdate(), new String[]{"AppName"},
                new String[]{getString(R.string.app_name)}, 1,
                new RunnableOnCompletion() {
                    @Override
                    public void run(String[] arResponse) {

                        // A second element of "NoData" means the server has nothing to offer, so
                        // no dialog is shown.
                        if (arResponse[1].equalsIgnoreCase("NoData"))
                            return;

                        String[] arItem = arResponse[0].split(ValueKeeper.Sep2);
                        if (arItem[0].equalsIgnoreCase("-1") && arItem[0].equalsIgnoreCase("-2"))
                            return;



                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher_litle);

                        String VerName = arResponse[0];
                        // Both versions are split on dots and compared part by part; for example a
                        // server "2.0.1" against an installed "2.0" differs at the third part (1 -
                        // 0), so the update is offered.
                        String[] arNewVersion = ValueKeeper.Split(VerName, '.');

                        String[] arCurrentVersion = ValueKeeper.Split(
                                ValueKeeper.getAppVersion(context), '.');

                        // A version the user chose to ignore is remembered under a preference key
                        // built from the version name, e.g. "3.2" + "IgnorUpdateVerstion"; its
                        // value "1" suppresses the dialog, while the default "0" lets it through.
                        if (!isNewerVersion(arNewVersion, arCurrentVersion)
                                || SharedPrefrencesHelper.getStringPref(context, VerName
                                + "IgnorUpdateVerstion", "0").equals("1"))
                            return;

                        String FileAdress = "";
                        try {
                            // The download address is the server base URL joined to the relative
                            // path from the reply with a slash.
                            FileAdress = ValueKeeper.BaseServerURL + "/" + arResponse[1];
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        String Desc = "";
                        // A reply without a third element leaves the description empty instead of
                        // stopping the dialog from opening.
                        try {
                            Desc = arResponse[2];
                        } catch (Exception e) {
                            ;
                        }
                        // The update dialog receives the version name, description and full
                        // download address, along with a StopRun flag set to true.
                        Intent intent = new Intent(context, DialogActivity_GetApkUpdate.class);
                        intent.putExtra("ApkName", VerName);
                        intent.putExtra("ApkText", Desc);
                        intent.putExtra("FileAdress", FileAdress);
                        intent.putExtra("StopRun", true);
                        startActivity(intent);

                    }
                });

        // The order here fixes the list order: percent entry, reports, update info, exit, matching
        // cases 0 to 3 in StartActivityByPosition.
        arItemNames = new String[4];
        arItemImages = new int[4];

        arItemNames[0] = PersianReshape.reshape(context, R.string.SendAdvancePercent);
        arItemNames[1] = PersianReshape.reshape(context, R.string.Reports);
        arItemNames[2] = PersianReshape.reshape(context, R.string.UptodateInfo);
        arItemNames[3] = PersianReshape.reshape(context, R.string.Exit);

        arItemImages[0] = R.drawable.icon_percent;
        arItemImages[1] = R.drawable.icon_reports;
        arItemImages[2] = R.drawable.icon_update;
        arItemImages[3] = R.drawable.icon_exit;

        // The sliding menu is built before the list so that menu is ready for the action bar
        // button.
        InitSlider();

        lstItems = (ListView) findViewById(R.id.lst_FragmentActivityMain);
        adapterItems = new MainListAdapter(this);

        lstItems.setAdapter(adapterItems);

        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                StartActivityByPosition(position);
            }

        });

        // Reads the RefreshProjectsNeed flag for the logged-in user; any exception during the read
        // leaves the value at 0 and takes the no-refresh branch.
        int refprjs=0;
        try {
            Cursor cr = ValueKeeper.GetDBHelperGlobal().ReadfromDB(
                    "tblUsers", "UserName ='"
                            + String.valueOf(ValueKeeper.getUserName(context)).replace("'", "''") + "'");

            if (cr.getCount() > 0)
            {
                refprjs= cr.getInt(cr.getColumnIndex("RefreshProjectsNeed"));
            }
            cr.close();
        } catch (Exception e) {
        }
        if(refprjs>0)
        {
            // The flag is reset to 0 before the refresh starts, so one raised flag causes one
            // refresh.
            ValueKeeper.GetDBHelperGlobal().UpdateDB("tblUsers", new String[]{"RefreshProjectsNeed"},new Object[]{0},"UserName ='"
                    + String.valueOf(ValueKeeper.getUserName(context)).replace("'", "''") + "'");
            Fragment_RightSlideMenu.RefreshProjects(context, wsHelper);
        }
        else
        {
            // A project ID of -1 or 0 is treated as having no active project; confirming the
            // message blanks the stored user name and password and closes the screen.
            if (ValueKeeper.getProjectID(context, true) == -1
                    || ValueKeeper.getProjectID(context, true) == 0)
                MessageBox.Show(context, R.string.error, R.string.no_active_project_for_you, new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefrencesHelper.setStringPref(context, "UserName", "");
                        SharedPrefrencesHelper.setStringPref(context, "Password",
                                "");
                        finish();
                    }
                }, MessageBox.MessageBoxIcon.Warning);
        }

    }

    /**
     * The versions' dot-separated parts are compared in turn as numbers, a missing part counting as
     * 0: "1.10" is newer than "1.9", and "2.1" is the same as "2.1.0".
     */
    public static boolean isNewerVersion(String[] arNew, String[] arCurrent) {
        for (int i = 0; i < Math.max(arNew.length, arCurrent.length); i++) {
            int diff = (i < arNew.length ? Integer.parseInt(arNew[i].trim()) : 0)
                    - (i < arCurrent.length ? Integer.parseInt(arCurrent[i].trim()) : 0);
            if (diff != 0)
                return diff > 0;
        }
        return false;
    }

    private void StartService() {

        // The same intent serves both the immediate start and the repeating alarm.
        Intent intent = new Intent(context.getBaseContext(), Service_RPM.class);

        // The flag is set before startService so the service sees it on this start.
        Service_RPM.isFirstRun = true;

        startService(intent);

        // Request code 0 with no flags means that each call yields a pending intent matching the
        // previous one, so setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pintent = PendingIntent.getService(context.getBaseContext(), 0, intent, 0);
        Calendar cal = Calendar.getInstance();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first trigger is the current time and later ones come about every fifteen minutes;
        // RTC_WAKEUP wakes the device to deliver them.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pintent);

    }

    private void StartActivityByPosition(int position) {

        // Positions match the order of arItemNames; any other position does nothing.
        switch (position) {
            case 0:
							Intent intent = new Intent(context,
							Activity_WBS_Selector.class);
							// Opens the WBS selector with the "listActivities" usage name so it
							// leads to the activity list for entering progress.
							intent.putExtra("UsageName", "listActivities");
							startActivity(intent);

                break;
            case 1:

                startActivity(new Intent(context, Activity_Reports.class));

                break;
            case 2:

                RequestUpdateData(context);

                break;
            case 3:

                // Exit from the list only finishes this screen, without the RESULT_FIRST_USER
                // result that quitApp sets.
                finish();

                break;
            default:
                break;
        }

    }

    @SuppressWarnings("static-access")
    private void RequestUpdateData(final Context context) {

        // The loading dialog is shown on the UI thread before the worker starts; the worker's
        // branches later hide or replace it.
        MessageBox.ShowLoading(context, null, null, true);

        // The login dialog class is created with its constructor rather than started as an
        // activity; it is flagged for data updates and later passed to the reply handlers, which
        // may call its GetLevels.
        final DialogActivity_Login act = new DialogActivity_Login();
        act.isUpdateData = true;
        act.context = context;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Rows with A_Synced = 0 are progress entries that have not yet reached the
                // server.
                Cursor crPendingPercents = ValueKeeper.GetDBHelper().ReadfromDB(
                        "tblActivities",
                        "A_Synced = 0");

                String ActivityCodes = "";
                String AdvanceKinds = "";// بیشترین منفی 1 و پیشرفت مثبت 2
                String AdvanceValues = "";

                // Three comma lists are built in step, with a comma added before every entry
                // except the first; for example rows (code 12, percent -5) and (code 15, percent
                // 3, quantity 40) give codes "12,15", kinds "1,2" and values "5.0,-40.0".
                for (int i = 0; i < crPendingPercents.getCount(); i++) {
                    crPendingPercents.moveToPosition(i);
                    if (!ActivityCodes.equals(""))
                        ActivityCodes += ",";

                    if (!AdvanceKinds.equals(""))
                        AdvanceKinds += ",";

                    if (!AdvanceValues.equals(""))
                        AdvanceValues += ",";

                    int A_ActivityCode = crPendingPercents.getInt(crPendingPercents
                            .getColumnIndex("A_ActivityCode"));
                    double A_Percent = crPendingPercents.getDouble(crPendingPercents
                            .getColumnIndex("A_Percent"));

                    double A_QTY = crPendingPercents.getDouble(crPendingPercents
                            .getColumnIndex("A_QTY"));

                    ActivityCodes += A_ActivityCode;

                    // A negative percent produces kind 1 with its absolute value; otherwise kind 2
                    // is sent with the quantity sign-flipped.
                    if (A_Percent < 0) {
                        AdvanceKinds += "1";
                        A_Percent = A_Percent * -1;
                        AdvanceValues += A_Percent;
                    } else {
                        AdvanceKinds += "2";
                        A_QTY = A_QTY * -1;
                        AdvanceValues += A_QTY;
                    }

                }
                crPendingPercents.close();

                // Web payload layout: projectID|codes|values|kinds|1|mobile number.
                String ActivitiesCodeAndNewPercents = ValueKeeper
                        .getProjectID(context, false) + "|";
                ActivitiesCodeAndNewPercents += ActivityCodes + "|" + AdvanceValues
                        + "|" + AdvanceKinds + "|1|"
                        + ValueKeeper.getMobileNo(context);

                // Pending progress is only sent when at least one unsynced row was found; the
                // request for updates below runs in either case.
                if (ActivityCodes.length() != 0) {

                    int SendMethod = ValueKeeper.getSendMethodID(context);
                    switch (SendMethod) {

                        case 0:// اینترنت
                            wsHelper.SendHiddenRequest(ValueKeeper.MethodNameNewPercent(),
                                    new String[]{"ReqParams"},
                                    new String[]{ActivitiesCodeAndNewPercents},
                                    -1, new RunnableOnCompletion() {
                                        @Override
                                        public void run(String[] arResponse) {
                                            // Accepted as 0-codes-progressIDs: done as the panel's
                                            // code-20 reply does, for the current project.
                                            if (ValueKeeper.Split(arResponse[0], '-')[0].equals("0"))
                                                BroacatReciever_ProjectManagement.SaveSyncedProgresses(context,
                                                        ValueKeeper.GetDBHelper(), arResponse[0] + "-"
                                                                + ValueKeeper.getProjectID(context, false));
                                        }
                                    });
                            break;

                        case 1:// پیامک

                            // The SMS layout is "^/20/projectID/codes/kinds/values", so kinds come
                            // before values here, the reverse of the web payload.
                            ActivitiesCodeAndNewPercents = "^/20/"
                                    + ValueKeeper.getProjectID(context, false) + "/";
                            ActivitiesCodeAndNewPercents += ActivityCodes + "/" + AdvanceKinds
                                    + "/" + AdvanceValues;

                            SMSHelper smsHelper = new SMSHelper(context);
                            smsHelper.SendSMS(ValueKeeper.getPanelNumber(context),
                                    ActivitiesCodeAndNewPercents);
                            break;

                        default:
                            break;
                    }

                }

                // The stored date and time of the last update bound the request, so the server
                // returns only changes made after them.
                String lastUpdate_Date = ValueKeeper.getUpdateDate(context);
                String lastUpdate_Time = ValueKeeper.getUpdateTime(context);

                int SendMethod = ValueKeeper.getSendMethodID(context);
                switch (SendMethod) {

                    case 0:

                        // The reply's first element is split on '/' into a status entry followed
                        // by activity entries; if the split throws, the original array is passed
                        // on unchanged.
                        wsHelper.SendRequest("GetLastPercentUpdates",
                                new String[]{"ProjectID",
                                        "LastUpdateDate",
                                        "LastUpdateTime"},
                                new Object[]{ValueKeeper.getProjectID(context, false),
                                        lastUpdate_Date, lastUpdate_Time},
                                -1, new RunnableOnCompletion() {

                                    @Override
                                    public void run(String[] arResponse) {
                                        try {
                                            arResponse = ValueKeeper.Split(arResponse[0], '/');
                                        } catch (Exception e) {

                                        }

                                        ProcessRecievedPercentUpdates(context, arResponse, 0, act);
                                    }
                                });

                        break;

                    case 1:

                        SMSHelper smsHelper = new SMSHelper(context);
                        // The SMS request has the form "^/31/projectID/date/time"; its answer
                        // arrives later as an SMS, so the loading dialog is swapped for one that
                        // waits for it.
                        String smsText = "^/31/"
                                + ValueKeeper.getProjectID(context, false) + "/" + lastUpdate_Date
                                + "/" + lastUpdate_Time;

                        if (smsHelper.SendSMS(ValueKeeper.getPanelNumber(context), smsText)) {
                            // Dialogs and toasts have to run on the UI thread because this code is
                            // on the worker thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    MessageBox.HideLoading(context, true);
                                    Toast.makeText(context,
                                            PersianReshape.reshape(context, R.string.request_sms_sent),
                                            Toast.LENGTH_SHORT).show();
                                    MessageBox.ShowLoading(context, getString(R.string.PleaseWait),
                                            getString(R.string.waiting_for_sms), true);
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    MessageBox.Show(context, R.string.error,
                                            R.string.error_send_sms, null, MessageBox.MessageBoxIcon.Error);
                                }
                            });

                        }

                        break;
                    default:
                        break;
                }

            }
        }).start();

    }

    /**
     * The element at offset is "<date>_<status>" and the entries after it are "code-percent-qty".
     * The date is cut at fixed positions 0-4, 5-7, 8-10, 11-13, 14-16 and 17 onward, skipping one
     * separator character between fields, and is stored as "YYYYMMDD" plus "hhmmss".
     */
    public static void ProcessRecievedPercentUpdates(Context context, String[] arPercents,
                                                     int offset, DialogActivity_Login loginAct) {

        // The live screen is preferred over the passed context, so dialogs appear on the main
        // screen whenever one exists.
        if (mContext != null)
            context = mContext;

        String[] arDateAndStatus = ValueKeeper.Split(arPercents[offset], '_');

        String YY = "", MM = "", DD = "";
        String hh = "", mm = "", ss = "";

        String recieveDate = arDateAndStatus[0];
        YY = recieveDate.substring(0, 4);
        MM = recieveDate.substring(5, 7);
        DD = recieveDate.substring(8, 10);

        hh = recieveDate.substring(11, 13);
        mm = recieveDate.substring(14, 16);
        ss = recieveDate.substring(17);

        // The status replaces the combined entry; because the loop below also begins at offset,
        // the status entry goes through parsing too and is dropped by the catch whenever it lacks
        // three dash-separated parts.
        arPercents[offset] = arDateAndStatus[1];

        loginAct.context = context;
        final Context con = context;

        // Any status other than "0" or "10" falls through to saving the entries.
        if (arPercents[offset].equals("0")) {
            MessageBox.Show(context, R.string.system_msg, R.string.data_is_up_to_date, null,
                    MessageBox.MessageBoxIcon.OK);
            return;
        } else if (arPercents[offset].equals("10"))// ساختار پروژه عوض شده باید
        // با داده جدید جایگزین شود
        {
            // The rebuild does database and network work, so it runs on its own thread and this
            // method returns at once.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ClearProjectAndRequestNewData(con, loginAct);
                }
            }).start();
            return;
        }

        MessageBox.ShowLoading(context, PersianReshape.reshape(context, R.string.PleaseWait),
                PersianReshape.reshape(context, R.string.saving_data_to_db), true);

        ArrayList<ActivityItem> lstActs = new ArrayList<ActivityItem>();

        // Entries that fail number parsing or lack a part are skipped one by one, so a single bad
        // entry does not drop the rest.
        for (int i = offset; i < arPercents.length; i++) {
            try {
                String[] ar = ValueKeeper.Split(arPercents[i], '-');

                ActivityItem item = new ActivityItem();
                item.A_ActivityCode = Integer.parseInt(ar[0]);
                item.A_Percent = Double.parseDouble(ar[1]);
                item.A_QTY = Double.parseDouble(ar[2]);

                lstActs.add(item);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {

            }
        }

        // The date and time taken from the reply are saved as the project's new last-update point.
        SaveNewPercents(context, lstActs, "" + YY + MM + DD, "" + hh + mm + ss);

    }

    /**
     * Each item updates the row whose activity code matches within the current project; items that
     * match no row change nothing. The last-update date and time are then stored for the project,
     * the loading dialog is hidden on mContext, and a success message naming the project is shown.
     */
    public static void SaveNewPercents(final Context context, ArrayList<ActivityItem> lstItems,
                                       final String recieveDate, final String recieveTime) {

        for (ActivityItem item : lstItems) {
            ValueKeeper.GetDBHelper().UpdateDB(
                    "tblActivities",
                    new String[]{"A_Percent", "A_QTY"},
                    new Object[]{item.A_Percent, item.A_QTY},
                    "A_ActivityCode = " + item.A_ActivityCode + " AND "
                            + "P_ID = " + ValueKeeper.getProjectID(context, false));
        }

        // The project ID here is read through mContext, while the row updates above read it
        // through the passed context.
        ValueKeeper.UpdateProjectUpdateDateTime("" + ValueKeeper.getProjectID(mContext, false),
                recieveDate, recieveTime, context);

        MessageBox.HideLoading(mContext, true);

        MessageBox.Show(context, R.string.UptodateInfo,
                PersianReshape.reshape(context, R.string.information_of) + " "
                        + PersianReshape.reshape(ValueKeeper.getProjectName(context, false)) + " "
                        + PersianReshape.reshape(context, R.string.successfully_updated), null);
    }

    @SuppressWarnings("static-access")
    public static void ClearProjectAndRequestNewData(final Context context,
                                                     DialogActivity_Login loginAct) {

        // Without an internet connection the method stops before anything is deleted, so local
        // data stays as it was.
        if (!WebServiceHelper.CheckInternetConnection(context)) {
            MessageBox.Show(context, R.string.error,
                    R.string.project_needs_total_update_please_connect_to_internet_then_try, null);
            return;
        }

        String Act_IDs = "";

        // The project's activity IDs are gathered first, since the activity rows they come from
        // are deleted below.
        Cursor crAllProjectActs = ValueKeeper.GetDBHelper().ReadfromDB(
                "tblActivities",
                "P_ID = " + ValueKeeper.getProjectID(context, false));
        for (int i = 0; i < crAllProjectActs.getCount(); i++) {
            crAllProjectActs.moveToPosition(i);
            if (!Act_IDs.equals(""))
                Act_IDs += ",";

            Act_IDs += crAllProjectActs.getInt(crAllProjectActs
                    .getColumnIndex("A_ID"));
        }
        crAllProjectActs.close();

        ValueKeeper.DontHideLoading = true;

        // Deletion runs in order: level links for those activities, then the project's activities,
        // then its levels.
        ValueKeeper.GetDBHelper().DeleteFromDB(
                "tblActivityLevels",
                "AL_ActivityCode in (" + Act_IDs + ")");

        ValueKeeper.GetDBHelper().DeleteFromDB(
                "tblActivities",
                "P_ID = " + ValueKeeper.getProjectID(context, false));

        ValueKeeper.GetDBHelper().DeleteFromDB("tblLevels",
                "P_ID = " + ValueKeeper.getProjectID(context, false));

        // The first loading dialog is replaced by one that describes the reload of base data.
        MessageBox.HideLoading(context, true);

        MessageBox.ShowLoading(context, PersianReshape.reshape(context, R.string.PleaseWait),
                PersianReshape.reshape(context, R.string.loading_base_data), true);

        ArrayList<String> lstProjects = new ArrayList<String>();

        lstProjects.add("" + ValueKeeper.getProjectID(context, true));

        WebServiceHelper wsHelper = new WebServiceHelper(context);

        // The current project is reloaded from the server through the login dialog's level
        // download, with a one-element list holding its ID.
        loginAct.GetLevels(lstProjects, wsHelper);

    }

    /**
     * Builds a right-side menu that opens from the screen margin and fades by 0.35, attaches it
     * over the activity content, and fills its frame with a new project-list fragment.
     */
    public void InitSlider() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Create the slide menu
        menu = new SlidingMenu(context);

        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setFadeEnabled(true);
        menu.setMode(SlidingMenu.RIGHT);

        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_frame);

        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu is drawn scaled from 75% when closed up to 100% when fully open; at
                // percentOpen 0.5 the scale is 0.5 * 0.25 + 0.75 = 0.875, centred on the canvas.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        });

        // Reloads arProjects before the fragment is created with it.
        getProjects();
        /*
		 * Right Slide Menu
		 */
        rightSlideFragment = Fragment_RightSlideMenu.newInstance(arProjects);

        fragmentManager.beginTransaction()
                .replace(R.id.menu_frame, rightSlideFragment).commit();
    }

    /**
     * Reads every row of the projects table into ProjectItem objects; if the read throws, the list
     * stays empty. A "REFRESH" item with ID -100 and all other fields -1 is always appended last,
     * so the returned list is never empty.
     */
    public static ArrayList<ProjectItem> getProjects() {

        arProjects = new ArrayList<ProjectItem>();
        Cursor cToProject = null;

        try {
            cToProject = ValueKeeper.GetDBHelper().ReadfromDB(
                    ValueKeeper.getNameTblProjects(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cToProject != null) {
            cToProject.moveToFirst();
            for (int i = 0; i < cToProject.getCount(); i++) {
                arProjects.add(new ProjectItem(cToProject.getInt(cToProject
                        .getColumnIndex("P_ID")), cToProject.getString(
                        cToProject.getColumnIndex("P_Name")).toString(),
                        cToProject.getInt(cToProject
                                .getColumnIndex("P_LevelNumbers")), cToProject
                        .getInt(cToProject.getColumnIndex("P_LID")),
                        cToProject.getInt(cToProject
                                .getColumnIndex("P_Kind")), cToProject
                        .getInt(cToProject
                                .getColumnIndex("P_CompanyId"))));
                cToProject.moveToNext();
            }
            cToProject.close();
        }
        arProjects.add(
                new ProjectItem(-100,
                        "REFRESH",
                        -1,
                        -1,
                        -1,
                        -1)
        );
        return arProjects;
    }


    @Override
    public void onBackPressed() {

        // An open menu is closed first, and that press does not count toward exiting.
        if (menu.isMenuShowing())
            menu.toggle(true);
        else
        {
            // Worked case: a press at 0 ms starts the count; a press at 4000 ms is over 3000 ms
            // late, so it shows the toast again, restarts the timer and resets the count to 0; the
            // press at 5000 ms then counts as a first press, and one at 6000 ms quits.
            counter++;

            if (counter == 1) {
                Toast.makeText(context, getString(R.string.Press_Back_Again_For_Exit), 1000).show();
                lastPressMils = Calendar.getInstance().getTimeInMillis();
            } else {
                long nowMils = Calendar.getInstance().getTimeInMillis();

                if ((nowMils - lastPressMils) > 3000) {
                    lastPressMils = Calendar.getInstance().getTimeInMillis();
                    Toast.makeText(context, getString(R.string.Press_Back_Again_For_Exit), 1000)
                            .show();
                    counter = 0;
                } else {
                    quitApp();
                }

            }
        }

    }

    private void quitApp() {
        // RESULT_FIRST_USER lets the caller tell a double-back exit apart from other ways this
        // screen closes.
        this.setResult(Activity.RESULT_FIRST_USER, null);
        finish();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Checked again on every return to the foreground, so a quit requested while this screen
        // was in the background also closes it.
        if (ValueKeeper.isQuiting)
            finish();
    }

    /**
     * adapter for items list
     */
    public class MainListAdapter extends BaseAdapter {

        /**
         * Created lazily on the first inflation from the activity passed to the constructor.
         */
        LayoutInflater inflater;
        Activity mActivity;
        View sv = null;

        public MainListAdapter(Activity mActivity) {
            this.mActivity = mActivity;

        }

        @Override
        public int getCount() {
            // The row count follows the label array, so the list always shows four rows.
            return arItemNames.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is simply its position; IDs are all 0, and the click listener works from
            // the position alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {

                holder = new ViewHolder();
                if (inflater == null)
                    inflater = mActivity.getLayoutInflater();

                convertView = inflater.inflate(R.layout.adapter_main, null);

                holder.lblItemName = (TextView) convertView.findViewById(R.id.lbl_AdapterMain);

                holder.imgvItemImage = (ImageView) convertView.findViewById(R.id.imgv_AdapterMain);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Typeface, text size, label and icon are all set on every bind, so a recycled row
            // never keeps values from its previous position.
            holder.lblItemName.setTypeface(ValueKeeper.getTypeFace(context));
            holder.lblItemName.setTextSize(ValueKeeper.GetAppTextSize(mActivity));
            holder.lblItemName.setText(PersianReshape.reshape(arItemNames[position]));

            holder.imgvItemImage.setImageResource(arItemImages[position]);

            return convertView;
        }

    }

    /**
     * Holds the two views of one list row, stored as the row's tag.
     */
    public static class ViewHolder {

        public TextView lblItemName;
        public ImageView imgvItemImage;

    }

}
