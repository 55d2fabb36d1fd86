/*
 * Shows a list of activity progress items passed in through the intent and sends their new
 * percents or quantities, either to a web service or by SMS. The list lives in lstItems, which the
 * Next button and SavePercents both read. Send method 0 makes a request, and on success it saves
 * the values locally as synced. It then uploads any saved comment and up to three photos for each
 * item, matching items to the returned progress IDs by position. Send method 1 texts the values
 * and saves them locally as unsynced. Send method 2 does nothing.
 */
package com.torvezo.remoteprojectmanagement;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.torvezo.models.ActivityItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.hadi.FileHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SMSHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Activity_ListActivitiesReview extends AppCompatActivity {

    /**
     * Set to this activity in onCreate so the click handlers and network callbacks can pass it to
     * helpers and dialogs.
     */
    Context context;
    int textSize;
    WebServiceHelper wsHelper;

    /**
     * Starts empty and is replaced by the "items" extra in onCreate; its order is the order used
     * for activity codes, progress IDs and database updates.
     */
    ArrayList<ActivityItem> lstItems=new ArrayList<ActivityItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three fields are assigned before super.onCreate; none of them needs the content
        // view.
        context=this;
        textSize=ValueKeeper.GetAppTextSize(context);



        wsHelper=new WebServiceHelper(context);


        super.onCreate(savedInstanceState);
        // Hides the default title and home icon so the inflated main_actionbar_title view is the
        // only thing shown in the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View act = mInflater.inflate(R.layout.main_actionbar_title, null);
        ((RelativeLayout)act.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
        ((TextView)act.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
        ((TextView)act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, false)));
        ((TextView)act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
        ((TextView)act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);
        ((Button)act.findViewById(R.id.btnMenu)).setVisibility(View.INVISIBLE);


        getSupportActionBar().setCustomView(act);
        // The custom view's parent is cast to Toolbar, and clearing its start and end insets lets
        // the title layout span the full width.
        Toolbar parent =(Toolbar) act.getParent();
        parent.setContentInsetsAbsolute(0,0);

        setContentView(R.layout.activity_list_activities2);

        LinearLayout lnrMain=(LinearLayout)findViewById(R.id.lnrMain);

        ListView lstvMain=(ListView)findViewById(R.id.lstvMain);


        // The shared header row from Activity_ListActivities2 is inserted at index 0, so it sits
        // above every child already in lnrMain.
        View header= Activity_ListActivities2.MakeHeaderRow(this, textSize, true);
        lnrMain.addView(header, 0);

        Button btnCancel=(Button)findViewById(R.id.btnCancel);
        btnCancel.setText(PersianReshape.reshape(context, R.string.back));
        btnCancel.setTypeface(ValueKeeper.getTypeFace(context));
        btnCancel.setTextSize(textSize);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without calling setResult, unlike both successful send paths,
                // which set 1578.
                finish();
            }
        });

        Button btnNext=(Button)findViewById(R.id.btnNext);
        btnNext.setText(PersianReshape.reshape(context, R.string.next));
        btnNext.setTextSize(textSize);
        btnNext.setTypeface(ValueKeeper.getTypeFace(context));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the send path in the switch below: 0 is the web service, 1 is SMS, 2
                // does nothing.
                int SendMethod=ValueKeeper.getSendMethodID(context);
                String ActivityCodes="";
                String AdvanceKinds="";
                String AdvanceValues="";
                for (ActivityItem item:lstItems){
                    // A comma goes in before every value except the first. For codes 12 and 15,
                    // with percent "40" on the first item and quantity "7" on the second, the
                    // lists become "12,15", kinds "1,2" and values "40,7".
                    if (!ActivityCodes.equals("")) ActivityCodes+=",";
                    if (!AdvanceKinds.equals("")) AdvanceKinds+=",";
                    if (!AdvanceValues.equals("")) AdvanceValues+=",";

                    ActivityCodes+=item.A_ActivityCode;
                    // A non-empty new percent takes precedence as kind 1; otherwise the new
                    // quantity is sent as kind 2.
                    if (!item.A_Percent_New.equals("")){
                        AdvanceKinds+="1";
                        AdvanceValues+=item.A_Percent_New;
                    }else {
                        AdvanceKinds+="2";
                        AdvanceValues+=item.A_QTY_New;
                    }
                }


                switch (SendMethod){
                    case 0:
                        // Pipe-separated request: project ID, codes, values, kinds, a literal 1
                        // and the mobile number, for example "7|12,15|40,7|1,2|1|<mobile>". Here
                        // values come before kinds.
                        String ActivitiesCodeAndNewPercents=ValueKeeper.getProjectID(context, false)+"|";
                        ActivitiesCodeAndNewPercents+=ActivityCodes+"|" + AdvanceValues+"|" + AdvanceKinds + "|1" + "|" + ValueKeeper.getMobileNo(context);

                        // Stays true across the follow-up uploads and is set back to false by the
                        // success dialog or the error branch.
                        ValueKeeper.DontHideLoading=true;
                        wsHelper.SendRequest(ValueKeeper.MethodNameNewPercent(), new String[]{"ReqParams"}, new String[]{ActivitiesCodeAndNewPercents}, -1,
                                new RunnableOnCompletion() {
                            @Override
                            public void run(String[] arResponse) {
                                // The first response string splits on '-': ar[0] is the status,
                                // and ar[1] and ar[2] hold comma-separated progress ID lists.
                                String[] ar = ValueKeeper.Split(arResponse[0], '-');

                                if (ar[0].equalsIgnoreCase("0")){
                                    // Only a "0" status saves the values locally with A_Synced = 1
                                    // and sets result 1578 before the uploads start.
                                    SavePercents(1);
                                    setResult(1578);

                                    // Indexes arProgressIDs in step with lstItems, so the n-th
                                    // returned ID belongs to the n-th item.
                                    int idx = 0;
                                    String[] arProgressIDs = ValueKeeper.Split(ar[1], ',');
                                    try {
                                        // When ar has no third element, the index throws and the
                                        // catch keeps the list taken from ar[1].
                                        arProgressIDs = ValueKeeper.Split(ar[2], ',');
                                    }catch (Exception ex){
                                    }

                                    // Image files are named basePath + code + "-" + i + ext;
                                    // project 7, code 12, i = 2 gives
                                    // DataBasePath/Images/7-12-2.jp.
                                    String basePath= ValueKeeper.DataBasePath+"/Images/"+ValueKeeper.getProjectID(context, false)+"-";
                                    String ext=".jp";


                                    for (final ActivityItem item:lstItems){
                                        try {
                                            // Looks up a locally saved comment for this activity
                                            // in the current project, then posts it against this
                                            // item's progress ID.
                                            Cursor crCmnt = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedComments2", "A_ActivityCode = " + item.A_ActivityCode + " AND P_ID = " + ValueKeeper.getProjectID(context, true));
                                            if (crCmnt.getCount() > 0) {
                                                String cmnt = crCmnt.getString(crCmnt.getColumnIndex("CM_Text"));
                                                wsHelper.SendHiddenRequest("SaveProgressComment", new String[]{"ProgressID", "CommentStr"}, new Object[]{arProgressIDs[idx], cmnt}, -1, new RunnableOnCompletion() {
                                                    @Override
                                                    public void run(String[] arResponse) {
                                                        if (arResponse[0].equals("1")) {
                                                            // The local comment is deleted only when the server
                                                            // answers "1", so a failed upload leaves it in
                                                            // tblSavedComments2.
                                                            ValueKeeper.GetDBHelper().DeleteFromDB("tblSavedComments2", "A_ActivityCode = " + item.A_ActivityCode + " AND P_ID = " + ValueKeeper.getProjectID(context, true));
                                                            ValueKeeper.ShowInfoLog(null, "Save Comment OK");
                                                        } else {
                                                            ValueKeeper.ShowErrorLog(null, "Error Saving Comment");
                                                        }
                                                    }
                                                });
                                            }
                                            crCmnt.close();
                                        }catch (Exception ex){}
                                        // Tries image slots 1, 2 and 3 for each item and skips any
                                        // missing file.
                                        for (int i=1; i<4; i++) {

                                            try {
                                                String fl_path = basePath + item.A_ActivityCode + "-" + i  + ext;
                                                File fl = new File(fl_path);
                                                if (fl.exists()) {
                                                    String base64Str = FileHelper.encodeFileToBase64Binary(fl_path);
                                                    // A file that encodes to an empty string is not
                                                    // uploaded and does not update lastFilePath.
                                                    if (base64Str.equals("")) {
                                                        continue;
                                                    }

                                                    // Records the most recently queued image path; the
                                                    // callback whose returned path equals it shows the
                                                    // success dialog and closes the screen.
                                                    lastFilePath=fl_path;
                                                    wsHelper.SendRequest("SaveProgressImage", new String[]{"base64ImageStr", "ProgressID", "ImagePath"}, new String[]{base64Str, arProgressIDs[idx], fl_path}, -1, new RunnableOnCompletion() {
                                                        @Override
                                                        public void run(String[] arResponse) {
                                                            // The callback gets the image path back in
                                                            // arResponse[0] and the server status in
                                                            // arResponse[1].
                                                            String imagePath = arResponse[0];
                                                            String ServerResponse = arResponse[1];
                                                            File fll = new File(imagePath);
                                                            // Deletes the local photo only on a "1" reply, so
                                                            // other replies leave it on disk.
                                                            if (ServerResponse.equals("1")) {
                                                                fll.delete();
                                                            }

                                                            if (imagePath.equals(lastFilePath)) {
                                                                MessageBox.Show(context, R.string.SuccessInfoSent, new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ValueKeeper.DontHideLoading=false;
                                                                        finish();
                                                                    }
                                                                }, MessageBox.MessageBoxIcon.OK);
                                                            }
                                                        }
                                                    });
                                                }

                                            }catch (IOException ex){
                                            }
                                        }
                                        // Advances for every item, including items with no comment
                                        // or images, so the positional match with progress IDs
                                        // holds.
                                        idx ++;
                                    }

                                    // An empty lastFilePath means no image was queued, so success
                                    // is shown right away rather than from an upload callback.
                                    if (lastFilePath.equals("")) {
                                        MessageBox.Show(context, R.string.SuccessInfoSent, new Runnable() {
                                            @Override
                                            public void run() {
                                                ValueKeeper.DontHideLoading=false;
                                                finish();
                                            }
                                        }, MessageBox.MessageBoxIcon.OK);
                                    }
                                }else {
                                    // On failure, the loading indicator is released here because
                                    // no follow-up uploads will run.
                                    ValueKeeper.DontHideLoading=false;
                                    MessageBox.HideLoading(context);
                                    String err;
                                    // Status codes 1 to 7 map to specific messages; any other
                                    // status shows the generic retry message.
                                    if (ar[0].equals("1")){
                                        err=getString(R.string.wrong_project_id);

                                    }else if (ar[0].equals("2")){
                                        err=getString(R.string.wrong_act_code);

                                    }else if (ar[0].equals("3")){
                                        err=getString(R.string.numberOfValuesAndActsNotEqual);

                                    }else if (ar[0].equals("4")){
                                        err=getString(R.string.invalid_data_or_value_type);

                                    }else if (ar[0].equals("5")){
                                        err=getString(R.string.invalid_values);

                                    }else if (ar[0].equals("6")){
                                        err=getString(R.string.wrong_type_qty_or_percent);

                                    }else if (ar[0].equals("7")){
                                        err=getString(R.string.cannot_save_qty);
                                    }else {
                                        err = getString(R.string.Err_PlzTryAgain);
                                    }

                                    // The dialog's action is empty, so the screen stays open with
                                    // the list unchanged and Next can be pressed again.
                                    MessageBox.Show(context, err, new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, MessageBox.MessageBoxIcon.Error);
                                }
                            }
                        });

                        break;
                    case 1:
                        // Slash-separated SMS with the prefix "^/20/": project ID, codes, kinds,
                        // then values, for example "^/20/7/12,15/1,2/40,7". Here kinds come before
                        // values, the reverse of the web request.
                        String ActivitiesCodeAndNewPercents2="^/20/"+ValueKeeper.getProjectID(context, false)+"/";
                        ActivitiesCodeAndNewPercents2+=ActivityCodes+"/" + AdvanceKinds + "/" + AdvanceValues;

                        SMSHelper smsHelper=new SMSHelper(context);

                        smsHelper.SendSMS(ValueKeeper.getPanelNumber(context), ActivitiesCodeAndNewPercents2);
                        // Saves with Synced = 0 right after handing the message to SMSHelper,
                        // without waiting for any delivery result.
                        SavePercents(0);
                        MessageBox.Show(context,R.string.SuccessInfoSent,new Runnable() {
                            @Override
                            public void run() {
                                // The result is set only when the user dismisses the success
                                // dialog.
                                setResult(1578);
                                finish();
                            }
                        }, MessageBox.MessageBoxIcon.OK);
                        break;
                    case 2:
                        break;
                }

            }
        });


        // Without extras, lstItems stays the empty list, so Next sends empty code and value lists.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lstItems=(ArrayList<ActivityItem>)bundle.getSerializable("items");
        }


        Activity_ListActivities2.ActivityAdapter adapter=new Activity_ListActivities2.ActivityAdapter(lstItems, this, textSize, false, true);
        // The animation adapter wraps the item adapter, and setAbsListView gives it the list whose
        // rows it animates in from the bottom.
        SwingBottomInAnimationAdapter ad=new SwingBottomInAnimationAdapter(adapter);
        lstvMain.setAdapter(ad);
        ad.setAbsListView(lstvMain);


    }



    /**
     * Writes each item's new percent, quantity and sync flag to its tblActivities row, matched by
     * A_ID, deriving whichever of percent or quantity was not entered from A_Total_QTY.
     */
    private void SavePercents(int Synced){
        for (ActivityItem item:lstItems){
            double newPer=0, newVol=0;

            // A value that fails to parse leaves the row as it was.
            if (!item.A_Percent_New.equals("")){
                try {
                    newPer = Double.parseDouble(item.A_Percent_New);
                    double vol = item.A_QTY;
                    // With a percent of "40" and a total of 250, the quantity stored is 0.4 × 250
                    // = 100.
                    newVol = ((newPer / 100) * item.A_Total_QTY);
                    // When unsynced, the entered percent is stored negated (40 becomes -40), while
                    // the derived quantity keeps its sign.
                    if (Synced == 0 && newPer > 0){
                        newPer = newPer * -1;
                    }
                }catch (Exception ex){continue;}
            }else {
                try{
                    newVol=Double.parseDouble(item.A_QTY_New);
                    // A quantity of "30" on a total of 20 gives 150 percent, which is capped to
                    // 100; a positive quantity on a total of 0 gives an infinite percent that the
                    // same cap turns into 100.
                    newPer=(newVol/item.A_Total_QTY)*100;
                    if (newPer>100) newPer=100;

                    // In quantity mode it is the entered quantity, not the percent, that is
                    // negated when unsynced.
                    if (Synced == 0 && newVol > 0){
                        newVol = newVol * -1;
                    }
                }catch (Exception ex){continue;}
            }


            // Rows are updated one at a time, so a parse failure on one item skips only that row.
            ValueKeeper.GetDBHelper().UpdateDB("tblActivities",
                    new String[]{"A_Percent", "A_QTY", "A_Synced"},
                    new Object[]{newPer, newVol, Synced},
                    "A_ID = "+item.A_ID);
        }
    }

    /**
     * Shared between the upload loop in the Next handler and the image callbacks; it starts as ""
     * and is set only when an image upload is queued.
     */
    String lastFilePath="";

}
