/*
 * Handles SMS replies from the project server. It joins the message parts and drops the first
 * character, then acts only when the rest starts with "^" and the sender is one of the registered
 * panel numbers. For such a message it looks up the company whose panel number matches the sender
 * and opens that company user's own database. It then splits the body on "/" and dispatches on the
 * second field as a command code: progress-sync results, activation, report data, and changes to
 * users, projects or access. Report replies are shown to the user and stored in tblSavedReports.
 * Accepted progress replies mark activities as synced and start the pending image upload in
 * Class_ImageSender.
 */
package com.torvezo.remoteprojectmanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import tools.hadi.DataBaseHelper;
import tools.hadi.DateHelper;
import tools.hadi.MessageBox;
import tools.hadi.NotificationHelper;
import tools.hadi.PersianReshape;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;

public class BroacatReciever_ProjectManagement extends BroadcastReceiver {
    /**
     * Only this broadcast action is processed; any other action leaves the receiver doing nothing.
     */
    private static final String RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    List<Double> dsReal;
    List<Double> dsProgram;
    LinkedList<Double> dsCumulativeReal;
    LinkedList<Double> dsCumulativeProgram;
    List<String> chartLabels;
    /**
     * Per-user database for the sender's company, opened while onReceive runs; it stays unset when
     * no company or user matches, yet the sync and report cases below write through it.
     */
    DataBaseHelper dbHelper;
    String sender = "";
    /**
     * Each part's text is appended here, so a long SMS split over several PDUs is rebuilt in
     * order, while sender keeps the address of the last part.
     */
    String body = "";

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent.getAction().equals(RECEIVED_ACTION)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds one raw PDU per message part, and each is decoded into an
                // SmsMessage before the text is joined.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    Log.v("recandsend", "FOUND MESSAGE");
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                for (SmsMessage msg : msgs) {
                    sender = msg.getOriginatingAddress();
                    body += msg.getMessageBody();
                }
                try{
                    // Removes the first character of the joined text, so the "^" marker is
                    // expected second as sent; for example "x^/20/0" becomes "^/20/0". On an empty
                    // body substring throws, the exception is swallowed and the body stays empty.
                    body=body.substring(1);
                }catch (Exception e){}
                if(body.startsWith("^"))
                    ValueKeeper.ShowInfoLog(null,"Message Recieved:>>"+body);
                // Only marked messages from a registered panel number are consumed: abortBroadcast
                // stops lower-priority receivers of the ordered SMS broadcast from getting it, and
                // setResultData(null) clears the result data. Any other message is only logged and
                // passed on.
                if (body.startsWith("^") && ValueKeeper.getAllPanelNumbers(context).contains(sender)) {
                    abortBroadcast();
                    setResultData(null);
                    ValueKeeper.ShowInfoLog(null,"Start Processing Message...");
                    String senderNoCountryCode = "";
                    String senderLeadingZero = "";
                    // Panel numbers may be stored in different forms, so the sender is tried three
                    // ways; "+989121234567" is also tried as "9121234567" and "09121234567", and a
                    // sender without "+98" or "98" keeps only its raw form.
                    if (sender.startsWith("+98")) {
                        senderNoCountryCode = sender.substring(3);
                        senderLeadingZero = "0" + sender.substring(3);
                    } else if (sender.startsWith("98")) {
                        senderNoCountryCode = sender.substring(2);
                        senderLeadingZero = "0" + sender.substring(2);
                    }
                    // Each form is quoted with sqlQuote before it goes into the LIKE filter, so a
                    // quote inside the sender cannot break the SQL; CP_ID is read from the
                    // cursor's current row.
                    Cursor crComp = ValueKeeper.GetDBHelperGlobal().ReadfromDB("tblCompanies", "CP_PanelNumber LIKE " + sqlQuote(sender) + " OR CP_PanelNumber LIKE " + sqlQuote(senderNoCountryCode) + " OR CP_PanelNumber LIKE " + sqlQuote(senderLeadingZero));
                    if (crComp.getCount() > 0) {
                        int CP_ID = crComp.getInt(crComp.getColumnIndex("CP_ID"));
                        Cursor cruser = ValueKeeper.GetDBHelperGlobal().ReadfromDB("tblUsers", "CP_ID = " + CP_ID);
                        if (cruser.getCount() > 0) {
                            String UserName = cruser.getString(cruser.getColumnIndex("UserName"));
                            // Each user has a separate database file named after the user name,
                            // opened from the shared database path.
                            String DBName = "RemoteProjectManagment_" + UserName + ".db";
                            dbHelper = new DataBaseHelper(ValueKeeper.DataBasePath, DBName);
                        }
                        cruser.close();
                    }
                    crComp.close();
                    // Hides the loading indicator that is still showing while the app waits for
                    // this reply.
                    MessageBox.HideLoading(context, true);
                    // Field 0 holds the "^" marker, field 1 the command code, and fields from 2 on
                    // the payload.
                    final String[] arResponse = body.split("/");
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_launcher_litle);
                    int smallIconId = R.drawable.ic_launcher_litle;
                    String RecievedData = "";
                    try {
                        // Rejoins fields 2 and later with "/", so a payload that itself contains
                        // "/" is restored; "^/51/a/b" gives "a/b". With fewer than three fields
                        // the payload stays empty.
                        for (int i = 2; i < arResponse.length; i++) {
                            if (!RecievedData.equals(""))
                                RecievedData += "/";
                            RecievedData += arResponse[i];
                        }
                    } catch (Exception e) {
                    }
                    // A payload of exactly "8" means the user has no permission for the report,
                    // whatever the command code is.
                    if (RecievedData.equals("8")) {
                        try {
                            MessageBox.Show(context, R.string.system_msg, R.string.you_have_not_permitted_for_report, null, MessageBox.MessageBoxIcon.Warning);
                        } catch (Exception ee) {
                        }
                    } else {
                        // The command code must be numeric; a code not listed below matches no
                        // case and the message is consumed without further action.
                        switch (Integer.parseInt(arResponse[1])) {
                            // Code 20, the result of sending progress: a payload starting with "0"
                            // is an acceptance and goes whole to SaveSyncedProgresses. Payloads
                            // "1" to "7" map to specific error texts, anything else to the generic
                            // retry message, and both outcomes use notification id 9820.
                            case 20://نتیجه ارسال پیشرفت
                                if (arResponse[2].startsWith("0")) {
                                    SaveSyncedProgresses(context, dbHelper, arResponse[2]);
                                    NotificationHelper.ShowNotification(context, PersianReshape.reshape(context, R.string.ResultSentAdvance), PersianReshape.reshape(context, R.string.app_name), PersianReshape.reshape(context, R.string.AdvanecPercentSuccessSentAndRegister), largeIcon, smallIconId, System.currentTimeMillis(), 9820, true, new int[]{0xff2e3192, 200, 600}, new Intent(context, com.torvezo.remoteprojectmanagement.Activity_SplashScreen.class));
                                } else {
                                    String err = "";
                                    if (arResponse[2].equals("1"))
                                        err = context.getString(R.string.wrong_project_id);
                                    else if (arResponse[2].equals("2"))
                                        err = context.getString(R.string.wrong_act_code);
                                    else if (arResponse[2].equals("3"))
                                        err = context.getString(R.string.numberOfValuesAndActsNotEqual);
                                    else if (arResponse[2].equals("4"))
                                        err = context.getString(R.string.invalid_data_or_value_type);
                                    else if (arResponse[2].equals("5"))
                                        err = context.getString(R.string.invalid_values);
                                    else if (arResponse[2].equals("6"))
                                        err = context.getString(R.string.wrong_type_qty_or_percent);
                                    else if (arResponse[2].equals("7"))
                                        err = context.getString(R.string.cannot_save_qty);
                                    else
                                        err = context.getString(R.string.Err_PlzTryAgain);
                                    NotificationHelper.ShowNotification(context, PersianReshape.reshape(context, R.string.ResultSentAdvance), PersianReshape.reshape(context, R.string.app_name), err, largeIcon, smallIconId, System.currentTimeMillis(), 9820, true, new int[]{0xff2e3192, 200, 600}, new Intent(context, com.torvezo.remoteprojectmanagement.Activity_SplashScreen.class));
                                }
                                break;
                            // Code 30, activation: "1" stores the SIM serial number and the mobile
                            // number from field 3 in preferences, and any other value reports an
                            // invalid exchange code. Both outcomes use notification id 9830.
                            case 30:
                                if (arResponse[2].equals("1")) {
                                    TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                                    String simSerialNumber = telemamanger.getSimSerialNumber();
                                    SharedPrefrencesHelper.setStringPref(context, "simSerial", simSerialNumber);
                                    SharedPrefrencesHelper.setStringPref(context, "MobileNo", arResponse[3]);
                                    NotificationHelper.ShowNotification(context, PersianReshape.reshape(context, R.string.ActivationCompleted), PersianReshape.reshape(context, R.string.app_name), PersianReshape.reshape(context, R.string.ClickForEnterApp), largeIcon, smallIconId, System.currentTimeMillis(), 9830, true, new int[]{0xff2e3192, 200, 600}, new Intent(context, com.torvezo.remoteprojectmanagement.Activity_SplashScreen.class));
                                } else {
                                    NotificationHelper.ShowNotification(context, PersianReshape.reshape(context, R.string.ActivationNotCompleted), PersianReshape.reshape(context, R.string.app_name), PersianReshape.reshape(context, R.string.InvalidExchangeCode), largeIcon, smallIconId, System.currentTimeMillis(), 9830, true, new int[]{0xff2e3192, 200, 600}, new Intent(context, com.torvezo.remoteprojectmanagement.Activity_SplashScreen.class));
                                }
                                break;
                            // Code 31: the last saved progresses are handed to
                            // FragmentActivity_Main from field 3 on, together with a login dialog
                            // object flagged for a data update and given this context.
                            case 31://دریافت آخرین پیشرفت های ذخیره شده
                                DialogActivity_Login act = new DialogActivity_Login();
                                act.isUpdateData = true;
                                act.context = context;
                                FragmentActivity_Main.ProcessRecievedPercentUpdates(context, arResponse, 3, act);
                                break;
                            // Code 50, S-curve report: "0" means the server failed. Otherwise the
                            // payload is parsed and shown, and it is saved to tblSavedReports only
                            // if parsing returns true; Rep_Desc is cleared either way so the next
                            // report does not inherit this description.
                            case 50://منحنی S
                                if (arResponse[2].equals("0")) {
                                    MessageBox.Show(context.getApplicationContext(), R.string.Err_PlzTryAgain, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                } else {
                                    if (Activity_WBS_Selector.ProcessSurveReportData(RecievedData, context, ValueKeeper.CurrentPersianDate(), ValueKeeper.Rep_Desc)) {
                                        dbHelper.InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type", "R_Description", "P_ID"}, new Object[]{RecievedData, ValueKeeper.CurrentPersianDate(), "ScurveReport", ValueKeeper.Rep_Desc, ValueKeeper.getProjectID(context, false)});
                                    }
                                    ValueKeeper.Rep_Desc = "";
                                }
                                break;
                            // Code 51, column report: it follows the same pattern as code 50 and
                            // also hides the loading indicator once more before handling the
                            // result.
                            case 51://ستونی
                                MessageBox.HideLoading(context);
                                if (arResponse[2].equals("0")) {
                                    MessageBox.Show(context.getApplicationContext(), R.string.Err_PlzTryAgain, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                } else {
                                    if (Activity_WBS_Selector.ProcessColumnReportData(RecievedData, context, ValueKeeper.CurrentPersianDate(), ValueKeeper.Rep_Desc)) {
                                        dbHelper.InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type", "R_Description", "P_ID"}, new Object[]{RecievedData, ValueKeeper.CurrentPersianDate(), "ColumnReport", ValueKeeper.Rep_Desc, ValueKeeper.getProjectID(context, false)});
                                    }
                                    ValueKeeper.Rep_Desc = "";
                                }
                                break;
                            // Codes 52 to 54 open Activity_GridReport with RepType set to Daily,
                            // Weekly or Delays. The raw payload is saved before the activity
                            // starts. FLAG_ACTIVITY_NEW_TASK is required because the activity is
                            // started from a receiver context rather than from an activity.
                            case 52://برنامه روزانه
                                if (arResponse[2].equals("0")) {
                                    MessageBox.Show(context.getApplicationContext(), R.string.Err_PlzTryAgain, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                } else {
                                    Intent reportIntent = new Intent(context, Activity_GridReport.class);
                                    reportIntent.putExtra("RepType", "Daily");
                                    reportIntent.putExtra("ResponseStr", RecievedData);
                                    reportIntent.putExtra("Title", PersianReshape.reshape(context, R.string.DailyProgram));
                                    reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dbHelper.InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type", "R_Description", "P_ID"}, new Object[]{RecievedData, ValueKeeper.CurrentPersianDate(), "DailyReport", "", ValueKeeper.getProjectID(context, false)});
                                    context.startActivity(reportIntent);
                                }
                                break;
                            // Code 53, the three-weekly program, is saved as "ThreeWeeklyReport"
                            // but passed to the grid as RepType "Weekly".
                            case 53://برنامه سه هفتگی
                                if (arResponse[2].equals("0")) {
                                    MessageBox.Show(context.getApplicationContext(), R.string.Err_PlzTryAgain, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                } else {
                                    Intent reportIntent = new Intent(context, Activity_GridReport.class);
                                    reportIntent.putExtra("ResponseStr", RecievedData);
                                    reportIntent.putExtra("RepType", "Weekly");
                                    reportIntent.putExtra("Title", PersianReshape.reshape(context, R.string.ThreeWeekly));
                                    reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dbHelper.InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type", "R_Description", "P_ID"}, new Object[]{RecievedData, ValueKeeper.CurrentPersianDate(), "ThreeWeeklyReport", "", ValueKeeper.getProjectID(context, false)});
                                    context.startActivity(reportIntent);
                                }
                                break;
                            // Code 54, delays report: the same steps as the daily program, saved
                            // as "DelaysReport".
                            case 54://در گزارش تاخیرات
                                if (arResponse[2].equals("0")) {
                                    MessageBox.Show(context.getApplicationContext(), R.string.Err_PlzTryAgain, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                } else {
                                    Intent reportIntent = new Intent(context, Activity_GridReport.class);
                                    reportIntent.putExtra("ResponseStr", RecievedData);
                                    reportIntent.putExtra("RepType", "Delays");
                                    reportIntent.putExtra("Title", PersianReshape.reshape(context, R.string.Delays));
                                    reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dbHelper.InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type", "R_Description", "P_ID"}, new Object[]{RecievedData, ValueKeeper.CurrentPersianDate(), "DelaysReport", "", ValueKeeper.getProjectID(context, false)});
                                    context.startActivity(reportIntent);
                                }
                                break;
                            // Code 55, done activities: unlike the grid reports, this passes the
                            // pending report description along and saves it. The description is
                            // cleared after either outcome.
                            case 55://فعالیت های انجام شده
                                if (!arResponse[2].equals("0")) {
                                    Intent reportIntent = new Intent(context, Activity_DoneActivitiesReport2.class);
                                    reportIntent.putExtra("ResponseStr", RecievedData);
                                    reportIntent.putExtra("ReportDesc", ValueKeeper.Rep_Desc);
                                    reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dbHelper.InsertIntoDB("tblSavedReports", new String[]{"R_Content", "R_Date", "R_Type", "R_Description", "P_ID"}, new Object[]{RecievedData, ValueKeeper.CurrentPersianDate(), "PerformedActivities", ValueKeeper.Rep_Desc, ValueKeeper.getProjectID(context, false)});
                                    context.startActivity(reportIntent);
                                } else {
                                    MessageBox.Show(context.getApplicationContext(), R.string.Err_PlzTryAgain, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                }
                                ValueKeeper.Rep_Desc = "";
                                break;
                            // Code 70, user removed: field 2 is the user name. Its tblUsers row is
                            // deleted from the global database, and the remembered login is
                            // cleared when it belongs to that user; quotes in the name are doubled
                            // for the SQL filter.
                            case 70:
                                String UserName = arResponse[2];
                                ValueKeeper.GetDBHelperGlobal().DeleteFromDB("tblUsers", "UserName = '" + UserName.replace("'", "''") + "'");
                                if (SharedPrefrencesHelper.getStringPref(context, "UserName").equals(UserName)) {
                                    SharedPrefrencesHelper.setStringPref(context, "UserName", "");
                                    SharedPrefrencesHelper.setStringPref(context, "Password", "");
                                }
                                try {
                                    // The toast is shown only when the affected user is the one
                                    // signed in, and any exception from the lookup is swallowed.
                                    if (UserName.equals(ValueKeeper.getUserName(context)))
                                        Toast.makeText(context, PersianReshape.reshape(context, R.string.access_changed_please_quit_to_apply), Toast.LENGTH_LONG).show();
                                } catch (Exception ww) {
                                }
                                break;
                            // Code 71, project list changed: field 2 is the operation, field 3 the
                            // project id and field 4 the user name.
                            case 71:
                                String op_type = arResponse[2];
                                String ProjectID = arResponse[3];
                                UserName = arResponse[4];
                                // Operation "0" deletes the project from the user's own database
                                // and moves the user's current project to the first one left, or
                                // to -1 with an empty name when none remain. Any other operation
                                // only flags RefreshProjectsNeed, so the list is reloaded later.
                                if (op_type.equals("0")) {
                                    String DBName = "RemoteProjectManagment_" + UserName + ".db";
                                    // This local helper shadows the field and opens the named
                                    // user's database, which need not be the sender company's
                                    // database chosen above.
                                    DataBaseHelper dbHelper = new DataBaseHelper(ValueKeeper.DataBasePath, DBName);
                                    dbHelper.DeleteFromDB("tblProjects", "P_ID = " + sqlQuote(ProjectID));
                                    Cursor cr = dbHelper.ReadfromDB("tblProjects", "");
                                    int prj_id = -1;
                                    String prj_name = "";
                                    if (cr.getCount() > 0) {
                                        prj_id = cr.getInt(cr.getColumnIndex("P_ID"));
                                        prj_name = cr.getString(cr.getColumnIndex("P_Name"));
                                    }
                                    cr.close();
                                    ValueKeeper.GetDBHelperGlobal().UpdateDB("tblUsers", new String[]{"Current_P_Name", "Current_P_ID"}, new Object[]{prj_name, prj_id}, "UserName = '" + UserName.replace("'", "''") + "'");
                                } else {
                                    ValueKeeper.GetDBHelperGlobal().UpdateDB("tblUsers", new String[]{"RefreshProjectsNeed"}, new Object[]{1}, "UserName ='" + UserName.replace("'", "''") + "'");
                                }
                                try {
                                    if (UserName.equals(ValueKeeper.getUserName(context)))
                                        Toast.makeText(context, PersianReshape.reshape(context, R.string.project_list_changed_please_quit_to_apply), Toast.LENGTH_LONG).show();
                                } catch (Exception ww) {
                                }
                                break;
                            // Code 72, access changed: here the user name is field 3, not field 2,
                            // and only the RefreshAccessNeed flag is set for that user.
                            case 72:
                                UserName = arResponse[3];
                                ValueKeeper.GetDBHelperGlobal().UpdateDB("tblUsers", new String[]{"RefreshAccessNeed"}, new Object[]{1}, "UserName ='" + UserName.replace("'", "''") + "'");
                                try {
                                    if (UserName.equals(ValueKeeper.getUserName(context)))
                                        Toast.makeText(context, PersianReshape.reshape(context, R.string.access_changed_please_quit_to_apply), Toast.LENGTH_LONG).show();
                                } catch (Exception ww) {
                                }
                                break;
                        }
                    }
                } else {
                    ValueKeeper.ShowDebugLog(null,"Message Process ignored");
                }
            }
        }

    }

    /**
     * The accepted reply 0-codes-progressIDs-P_IDs (one P_ID may serve all): each row is synced
     * with its percent and volume made positive and its progress id kept for the image upload.
     */
    static void SaveSyncedProgresses(Context context, DataBaseHelper dbHelper, String reply) {
        // The reply is split on "-"; for example "0-A1,A2-101,102-5" gives activity codes A1 and
        // A2, progress ids 101 and 102, and project id 5 for both.
        String[] arReply = ValueKeeper.Split(reply, '-');
        try {
            String[] arActCodes = ValueKeeper.Split(arReply[1], ',');
            String[] arProgresses = ValueKeeper.Split(arReply[2], ',');
            String[] arProjectIDs = ValueKeeper.Split(arReply[3], ',');
            for (int i = 0; i < arActCodes.length; i++) {
                String actCode = arActCodes[i];
                String progressID = arProgresses[i];
                // Falls back to the first project id. When the list is shorter than the codes, the
                // index error is swallowed, so a single P_ID serves every row.
                String p_id = arProjectIDs[0];
                try {
                    p_id = arProjectIDs[i];
                } catch (Exception ee) {
                }
                // Reads the current percent and quantity of the one activity row identified by
                // code and project, which the update below then targets with the same filter.
                Cursor crr = dbHelper.ReadfromDB("tblActivities", "A_ActivityCode = " + sqlQuote(actCode) + " AND P_ID = " + sqlQuote(p_id));
                double A_Percent = crr.getDouble(crr.getColumnIndex("A_Percent"));
                double A_QTY = crr.getDouble(crr.getColumnIndex("A_QTY"));
                crr.close();
                if (A_Percent < 0)
                    A_Percent = A_Percent * -1;
                if (A_QTY < 0)
                    A_QTY = A_QTY * -1;
                // Marks the row as synced with the positive values, then records which server
                // progress id belongs to this activity. sendPic later reads that progress id,
                // newest row first.
                dbHelper.UpdateDB("tblActivities", new String[]{"A_Synced", "A_Percent", "A_QTY"}, new Object[]{1, A_Percent, A_QTY}, "A_ActivityCode = " + sqlQuote(actCode) + " AND P_ID = " + sqlQuote(p_id));
                dbHelper.InsertIntoDB("tblSavedProgressesBySMS2", new String[]{"A_ActivityCode", "SPS_ProgressID", "P_ID"}, new Object[]{actCode, progressID, p_id});
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
        // The image upload starts even when parsing failed, so any images already pending are
        // still tried.
        Class_ImageSender.SendSavedImagesInThread(context);
    }

    /**
     * Doubles each single quote and wraps the result in quotes, and null becomes an empty quoted
     * string; for example O'Hara becomes 'O''Hara'.
     */
    private static String sqlQuote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Expects a Gregorian date as yyyyMMdd; for example "20200321" is split into 2020, 03 and 21
     * and converted by DateHelper to an Iranian year-month-day joined with "-". A shorter string
     * throws.
     */
    public String g2pDate(String gDate) {
        String year = gDate.substring(0, 4);
        String month = gDate.substring(4, 6);
        String day = gDate.substring(6, 8);
        DateHelper dh = new DateHelper(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        return dh.getIranianYear() + "-" + dh.getIranianMonth() + "-" + dh.getIranianDay();
    }
}
