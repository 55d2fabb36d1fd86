/*
 * Shows the login dialog and, once the user is accepted, makes sure the base project data is
 * stored locally before opening FragmentActivity_Main. onCreate tries an automatic login from
 * shared preferences. DoLogin checks typed credentials against the local tblUsers row, or asks the
 * web service when no such row exists and then stores the user and their project-access rows.
 * CheckProjectsCountAndStartMain either opens the main screen or, when the projects table is
 * empty, starts a callback chain: GetProjects, GetLevels, GetActivities, GetActivityLevels, then
 * SaveDatas. The array and list fields carry each step's results to the next, so the steps must
 * run in that order.
 */
package com.torvezo.remoteprojectmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import tools.hadi.Boast;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

/**
 *
 * کلاسی جهت ساخت پنجره ی ورود به برنامه.
 */
public class DialogActivity_Login extends Activity {
	/**
	 * Set to this activity in onCreate; every callback below shows messages and opens screens
	 * through it.
	 */
	Context context;
	WebServiceHelper wsHelper;
	CheckBox chbSavePassword;
	/**
	 * کنترل نام کاربری
	 */
	EditText txtUser;
	/**
	 * کنترل رمز کاربری
	 */
	EditText txtPass;
	/**
	 * نوار پیشرفت
	 */
	ProgressBar prgssBarLogin;
	/**
	 * شماره موبایل
	 */
	String mobileNumber = "";
	/**
	 * نام کاربری
	 */
	String userName = "";
	/**
	 * رمز کاربری
	 */
	String password = "";

	/**
	 * Public flags, false by default and only read in SaveDatas: when either is true, the first
	 * project is not made current and a message replaces the jump to the main screen.
	 */
	public boolean isUpdateData = false;
	public boolean isRefreshProjects = false;
	/**
	 * Raw project rows from GetProjects, one Sp2-separated row per project; static, so the value
	 * outlives this activity instance.
	 */
	public static String[] arProjects;
	/**
	 * Level rows from GetLevels; its first element has already had the date/time prefix removed.
	 */
	String[] arLevels;
	/**
	 * All activity rows gathered for every project, in project order; GetActivityLevels and
	 * SaveDatas both read it.
	 */
	ArrayList<String> lstActivities = new ArrayList<String>();
	/**
	 * Taken from the first level row and written as the update date/time of each project saved in
	 * SaveDatas.
	 */
	String recieveDate = "";
	String recieveTime = "";
	/**
	 * Rows for the project being paged in GetActivities, moved into lstActivities when that
	 * project is complete.
	 */
	ArrayList<String> lstCurrentProjectActs = new ArrayList<String>();
	/**
	 * Rows from every GetActivityLevels batch, appended in order and saved in SaveDatas.
	 */
	ArrayList<String> lstActivityLevels = new ArrayList<String>();
	/**
	 * Index into lstActivities of the next activity whose levels have not been requested yet.
	 */
	int currentActID = 0;
	/**
	 * Maximum number of activity IDs per ActivityLevels request; for example, 450 activities go
	 * out in batches of 200, 200 and 50.
	 */
	int ActGetSize = 200;
	int actGetPageNo = 0;

	// <editor-fold defaultstate="collapsed"
	// desc="onCreate(Bundle savedInstanceState)">
	/**
	 * در صورت وجود نام کاربری و رمز ذخیره شده، ورود خودکار انجام می شود؛
	 * سپس کنترل های پنجره ی ورود مقداردهی می شوند.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_up, R.anim.push_down_out);

		// برای حذف عنوان صفحه این دستور ثبت شده است
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// context must be set before anything below, since the helper, preferences and database
		// calls all take it.
		context = this;
		wsHelper = new WebServiceHelper(context);
		userName = SharedPrefrencesHelper.getStringPref(context, "UserName", "");
		password = SharedPrefrencesHelper.getStringPref(context, "Password", "");
		String Name = SharedPrefrencesHelper.getStringPref(context, "Name", "");

		
		// Automatic login needs both a saved name and a saved password. finish() inside
		// CheckProjectsCountAndStartMain does not stop onCreate, so the layout below is still set
		// up.
		if (!userName.equals("") && !password.equals("")){
			ValueKeeper.setUserName(userName);
			ValueKeeper.setPassword(password);
			ValueKeeper.setName(Name);
			
			// Doubling single quotes keeps the quoted name a well-formed SQL literal when it
			// contains an apostrophe.
			Cursor cr = ValueKeeper.GetDBHelperGlobal().ReadfromDB("tblUsers", "UserName = '"+ userName.replace("'", "''") + "'");
			int RefreshAccessNeed = 0;
			// Any exception while reading the column, such as a cursor with no row, leaves the
			// flag at 0, so no access refresh runs.
			try {RefreshAccessNeed = cr.getInt(cr.getColumnIndex("RefreshAccessNeed")); } catch (Exception ex) { }
			cr.close();
			// A positive flag fetches the project-access rows again in the background; the login
			// continues without waiting for it.
			if (RefreshAccessNeed > 0){
				UpdateUserAcccess();
			}
			CheckProjectsCountAndStartMain(Name);
		}
		setContentView(R.layout.dialog_activity_login);
		wsHelper = new WebServiceHelper(context);

		TextView lblTitle = (TextView) findViewById(R.id.lbl_loginTitle);
		// Every label and hint here passes through PersianReshape before display and uses
		// ValueKeeper's typeface and text size.
		lblTitle.setText(PersianReshape.reshape(context, R.string.AppNameInActionBar));
		lblTitle.setTypeface(ValueKeeper.getTypeFace(context));

		 
		txtUser = (EditText) findViewById(R.id.txt_dialog_login_uName);
		txtPass = (EditText) findViewById(R.id.txt_dialog_login_uPath);
		prgssBarLogin = (ProgressBar) findViewById(R.id.prgssBar_login);

		chbSavePassword = (CheckBox) this.findViewById(R.id.chb_login_dialog_savePass);
		// A saved password means the user chose to save it last time, so the box starts checked
		// and the next login keeps saving.
		if (!password.equals("")) {
			chbSavePassword.setChecked(true);
		}

		Button btnEnter = (Button) findViewById(R.id.btn_dialog_login_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_login_backto);

		btnEnter.setText(PersianReshape.reshape(context, R.string.Enter));
		btnEnter.setTypeface(ValueKeeper.getTypeFace(context));

		txtUser.setHint(PersianReshape.reshape(context, R.string.UserName));
		txtPass.setHint(PersianReshape.reshape(context, R.string.Password));

		btnCancel.setText(PersianReshape.reshape(context, R.string.Cancel));
		btnCancel.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblSavePass = (TextView) findViewById(R.id.lbl_login_dialog_savepassword);
		lblSavePass.setText(PersianReshape.reshape(context, R.string.savePassword));
		lblSavePass.setTypeface(ValueKeeper.getTypeFace(context));
		lblSavePass.setTextSize(ValueKeeper.GetAppTextSize(context));

		btnCancel.setTextSize(ValueKeeper.GetAppTextSize(context));
		btnEnter.setTextSize(ValueKeeper.GetAppTextSize(context));

		// با فشردن دکمه انصراف، ورود لغو می شود.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// RESULT_CANCELED lets the activity that opened this dialog tell a cancel apart
				// from a login.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DoLogin();
			}
		});

		// Prefills the fields with the saved credentials. This only matters when automatic login
		// stopped short of closing the dialog.
		if (!userName.equals("") && !password.equals("")) {
			txtUser.setText(userName);
			txtPass.setText(password);
		}
	}

	// </editor-fold>

	public void UpdateUserAcccess(){
		// Sends the login request without visible progress and rebuilds this user's
		// tblUserProjectAccess rows from the reply. Each reply row holds access type, project ID,
		// per-activity list and decimal at Sp2 fields 2 to 5. The company ID comes from field 6 of
		// the first row and is used for every row.
		wsHelper.SendHiddenRequest(ValueKeeper.MethodNameLogin(), null, null, 1, new RunnableOnCompletion() {
			@Override
			public void run(final String[] arResponse) {
				String[] ar = ValueKeeper.Split(arResponse[0], ValueKeeper.Sp2);
				// Deleting first makes the loop a full replacement of the user's access rows
				// rather than an addition to old ones.
				ValueKeeper.GetDBHelper().DeleteFromDB("tblUserProjectAccess", "UserName= '" + String.valueOf(ValueKeeper.getUserName(context)).replace("'", "''")+"'");
				
				// هر سطر پاسخ، دسترسی کاربر به یک پروژه است
				for (int i = 0; i < arResponse.length ; i++) {
					String[] arr = ValueKeeper.Split(arResponse[i], ValueKeeper.Sp2);
					String p_id = arr[3];
					String access_type = arr[2];
					String per_activity = arr[4];
					String decimal = arr[5];
					try {
						Integer.parseInt(decimal);
					} catch (Exception ex) {
					}
					int CompanyID = 0;
					try { CompanyID = Integer.parseInt(ar[6]); } catch (Exception ex) { }
					
					// Drops the last character of a non-empty per-activity value other than "-1";
					// for example "12,15," becomes "12,15".
					if (!per_activity.equals("") && !per_activity.equals("-1")){
						per_activity = per_activity.substring(0,per_activity.length()-1);
					}
					ValueKeeper.GetDBHelper().InsertIntoDB("tblUserProjectAccess",new Object[] {ValueKeeper.getUserName(context),p_id ,CompanyID,access_type,per_activity, decimal});
					
				}
			}
		});
	}
	
	/**
	 * متدی جهت عمل ورود. زمانی که کاربر کلید ورود را می فشارد این متد اجرا می شود
	 * و اعتبار کار بررسی می شود.
	 */
	private void DoLogin() {
		// The typed values go into ValueKeeper before validation, so ValueKeeper holds them even
		// when IsErr rejects them.
		userName = txtUser.getText().toString();
		password = txtPass.getText().toString();
		ValueKeeper.setUserName(userName);
		ValueKeeper.setPassword(password);

		if (!IsErr()) {
			// The user name doubles as the mobile number. IsErr only lets names of at least 11
			// trimmed characters reach this point.
			ValueKeeper.setMobileNo(userName);
			
			Cursor cr = ValueKeeper.GetDBHelperGlobal().ReadfromDB("tblUsers", "UserName = '"+ userName.replace("'", "''") + "'");
			// A known local user is checked offline against the stored value. An unknown one is
			// checked by the web service, which is then recorded locally.
			if (cr.getCount() >0){
				String pass = cr.getString(cr.getColumnIndex("Password"));
				// the row keeps the password's hash; a row saved by an earlier version keeps it plain
				if (pass.equals(ValueKeeper.GenerateMD5Hash(password)) || pass.equals(password)){
					int RefreshAccessNeed = 0;
					try {RefreshAccessNeed = cr.getInt(cr.getColumnIndex("RefreshAccessNeed")); } catch (Exception ex) { }
					if (RefreshAccessNeed > 0){
						UpdateUserAcccess();
					}
					String Name = cr.getString(cr.getColumnIndex("Name"));
					ValueKeeper.setName(Name);
					// With the box unchecked, nothing is written, so previously saved preferences
					// stay as they were.
					if (chbSavePassword.isChecked()){
						SetCurrentSavedUserPass(ValueKeeper.getUserName(context),ValueKeeper.getPassword(context),ValueKeeper.getName(context));
					}
					CheckProjectsCountAndStartMain(Name);
				}else{
					Toast.makeText(context, PersianReshape.reshape(context, R.string.IncorrectPassword), Toast.LENGTH_LONG).show();
				}
				
				cr.close();
			}
			else{
				cr.close();
				// A reply whose first row starts with "fail" means rejected credentials. Otherwise
				// that row's Sp2 fields 0 and 1 form the display name and field 6 the company ID.
				wsHelper.SendRequest(ValueKeeper.MethodNameLogin(), null, null, 1, new RunnableOnCompletion() {
					@Override
					public void run(final String[] arResponse) {
						if (arResponse[0].startsWith("fail")) {
							MessageBox.Show(context, R.string.IncorrectPassword,
									null, MessageBox.MessageBoxIcon.Error);
						} else {

							// وارد شدن كاربر به سيستم
							String[] ar = ValueKeeper.Split(
									arResponse[0], ValueKeeper.Sp2);

							// runOnUiThread makes sure the toast is shown from the UI thread,
							// whichever thread runs this callback.
							runOnUiThread(new Runnable() {
								public void run() {
									// پس از اینکه لاگین کاربر با موفقیت
									// انجام شد نام کاربر در پیام اعلام شود
									Boast.makeText(
											context,
											PersianReshape.reshape(context,
													R.string.welcome)
													+ " "
													+ ar[0]
													+ " "
													+ ar[1],
											Toast.LENGTH_LONG).show();
								}
							});

							ValueKeeper.setName(ar[0] + " " + ar[1]);
							String[] arInfo = ValueKeeper.Split(
									arResponse[0], ValueKeeper.Sp2);

							int CompanyID = 0;
							try { CompanyID = Integer.parseInt(arInfo[6]); } catch (Exception ex) { }
							// Storing the MD5 hash of the password sends this user's next login
							// down the local branch above.
							ValueKeeper.GetDBHelperGlobal().InsertIntoDB("tblUsers",new Object[] {ValueKeeper.getUserName(context),ValueKeeper.GenerateMD5Hash(ValueKeeper.getPassword(context)),ValueKeeper.getName(context),CompanyID,0,"",0,0});
							
							
							if (chbSavePassword.isChecked()){
								SetCurrentSavedUserPass(ValueKeeper.getUserName(context),ValueKeeper.getPassword(context),ValueKeeper.getName(context));
							}
 
							// Clears old access rows before the loop inserts one per reply row,
							// with the per-activity trimming rule used in UpdateUserAcccess.
							ValueKeeper.GetDBHelper().DeleteFromDB("tblUserProjectAccess", "UserName= '" + String.valueOf(ValueKeeper.getUserName(context)).replace("'", "''")+"'");
 
							// هر سطر پاسخ، دسترسی کاربر به یک پروژه است
							for (int i = 0; i < arResponse.length ; i++) {
								String[] arr = ValueKeeper.Split(arResponse[i], ValueKeeper.Sp2);
 
								String p_id = arr[3];
								String access_type = arr[2];
								String per_activity = arr[4];
								String decimal = arr[5];
								try {
									Integer.parseInt(decimal);
								} catch (Exception ex) {
								}
								if (!per_activity.equals("") && !per_activity.equals("-1")){
									per_activity = per_activity.substring(0,per_activity.length()-1);
								}
								
								ValueKeeper.GetDBHelper().InsertIntoDB("tblUserProjectAccess",new Object[] {ValueKeeper.getUserName(context),p_id ,CompanyID,access_type,per_activity, decimal});

							}
							// null skips a second welcome toast, since one naming the user was
							// already shown above.
							CheckProjectsCountAndStartMain(null);
						}

					}
				});
			}
		}
	}

	/**
	 * An empty projects table starts the download chain behind a loading dialog. DontHideLoading
	 * stays true until SaveDatas or the no-project message resets it. Otherwise the main screen
	 * opens directly.
	 */
	private void CheckProjectsCountAndStartMain(String Name){
		if (ValueKeeper.GetDBHelper().GetTableCount(ValueKeeper.getNameTblProjects(),"") == 0) {
			ValueKeeper.DontHideLoading = true;
			MessageBox.ShowLoading(
					context, PersianReshape.reshape(context,R.string.PleaseWait),
					PersianReshape.reshape(context,R.string.loading_base_data),true);
			GetProjects(wsHelper);
		} else {
			if (Name != null){
				runOnUiThread(new Runnable() {
					public void run() {
						// پس از اینكه لاگين كاربر با موفقيت انجام شد نام كاربر در پيام اعلام شود
						Boast.makeText(context,
								PersianReshape.reshape(context, R.string.welcome)
								+ " " + Name ,Toast.LENGTH_LONG).show();
					}
				});
			}
			// finish() closes the login so that Back from the main screen does not return to it.
			startActivity(new Intent(context,
					FragmentActivity_Main.class));
			finish();
		}
		
	}

	/**
	 * Writes the three keys onCreate reads for automatic login; the password is stored as the user
	 * typed it.
	 */
	private void SetCurrentSavedUserPass(String user, String pass, String name){
		SharedPrefrencesHelper.setStringPref(context, "UserName", user);
		SharedPrefrencesHelper.setStringPref(context, "Password", pass);
		SharedPrefrencesHelper.setStringPref(context, "Name", name);
	}
	
	/**
	 * Asks for the company's projects. "No Project" shows a warning whose close hides the loading
	 * dialog and ends the chain. Otherwise each row's first Sp2 field is collected as a project
	 * ID.
	 */
	public void GetProjects(final WebServiceHelper wsHelper) {
		wsHelper.SendRequest(ValueKeeper.MethodNameProjectList(),  new String[] { "CompanyID" }, new Object[] { ValueKeeper.getCompanyID(context, true)}, 1, new RunnableOnCompletion() {

			@Override
			public void run(String[] arResponse) {
				if (arResponse[0].equalsIgnoreCase("No Project")) {
					MessageBox.Show(context, R.string.system_msg,
							R.string.no_active_project_for_you, new Runnable() {

								@Override
								public void run() {
									ValueKeeper.DontHideLoading = false;
									MessageBox.HideLoading(context);
								}
							}, MessageBox.MessageBoxIcon.Warning);
				} else {

					arProjects = arResponse;
					final ArrayList<String> lstProjectIDs = new ArrayList<String>();
					for (String prj : arResponse) {
						String[] ar =  ValueKeeper.Split(prj, ValueKeeper.Sp2);
						lstProjectIDs.add(ar[0]);
					}
					GetLevels(lstProjectIDs, wsHelper);
				}
			}
		});
	}

	public void GetLevels(final ArrayList<String> lstProjectIDs, final WebServiceHelper wsHelper) {
		// The ProjectIDs parameter is sent as an empty string; lstProjectIDs is only passed on to
		// GetActivities.
		wsHelper.SendRequest(ValueKeeper.MethodNameLevelList(), new String[] { "ProjectIDs" },new String[] { "" }, 1, new RunnableOnCompletion() {

			@Override
			public void run(String[] arResponse) {
				// The first row starts with date and time joined by '_'. For "D_T_row" the fields
				// become D and T, and the element becomes "row".
				String[] ar = ValueKeeper.Split(arResponse[0],'_');
				recieveDate =ar[0];
				recieveTime =ar[1];
				arResponse[0]= ar[2];
				arLevels = arResponse;
				// Clearing here keeps rows from an earlier run out of this one.
				lstActivities.clear();
				GetActivities(lstProjectIDs,1,wsHelper);
			}
		});
	}

	/**
	 * Pages through the activities of lstProjectIDs.get(0), then moves on to the next ID, and goes
	 * to GetActivityLevels once the list is empty. If each page brought 75 rows and total were
	 * 180, pages 1 to 3 would give 75, 150 and 180 rows.
	 */
	public void GetActivities(final ArrayList<String> lstProjectIDs,final int PageNo, final WebServiceHelper wsHelper) {
		if (lstProjectIDs.size() > 0){
			wsHelper.SendRequest(ValueKeeper.MethodNameActivityList(),  new String[] { "ProjectIDs" },new String[] { lstProjectIDs.get(0) },PageNo, new RunnableOnCompletion() {

				@Override
				public void run(String[] arResponse) {
					int total = 0;
					// "NoData" leaves total at 0, so the current project counts as finished.
					if (!arResponse[0].equalsIgnoreCase("NoData") ) {
						lstCurrentProjectActs.addAll(Arrays.asList(arResponse));
						try{
							String[] ar = ValueKeeper.Split(arResponse[0], ValueKeeper.Sp2);
							// The total row count rides in the last Sp2 field of the first row; a
							// value that is not a number gives 0 and ends paging.
							total = Integer.parseInt(ar[ar.length - 1]);
						}catch(NumberFormatException e){ total = 0; }
						final int tot = total;
						runOnUiThread(new Runnable() {
							public void run() {
								Boast.makeText(context,
										PersianReshape.reshape("در حال دریافت فعالیت ها") + " " + (PageNo*75+"/" + tot),Toast.LENGTH_LONG).show();
							}
						});
					}

					
					if (lstCurrentProjectActs.size() < total){
						GetActivities(lstProjectIDs,PageNo+1,wsHelper);
					}
					else {
						if (lstProjectIDs.size() > 0){
							lstActivities.addAll(lstCurrentProjectActs);
							lstCurrentProjectActs.clear();
							// Removing the head changes the caller's list. Each recursion starts
							// the next project at page 1 until the outer check finds the list
							// empty.
							lstProjectIDs.remove(0);
							GetActivities(lstProjectIDs,1,wsHelper);
						}
						else {
							GetActivityLevels(wsHelper);
						}
					}
				}
			});
		}
		else{
			GetActivityLevels(wsHelper);
		}
	}

	/**
	 * Each call sends up to ActGetSize IDs starting at currentActID, then calls itself until all
	 * are covered. With 450 activities, currentActID goes 200, 400, 450, and the third reply leads
	 * to SaveDatas.
	 */
	public void GetActivityLevels(final WebServiceHelper wsHelper) {
		actGetPageNo++;
		runOnUiThread(new Runnable() {
			public void run() {
				int i = lstActivities.size() / ActGetSize;
				Boast.makeText(context,
						PersianReshape.reshape("در حال دریافت ارتباط  فعالیت ها") + " " + (currentActID +"/" + lstActivities.size()),Toast.LENGTH_LONG).show();
			}
		});
		String actIDs = "";
		int cs = 0;
		for (int i = currentActID ; i < lstActivities.size() ;i++){
			if (!actIDs.equals("")){
				actIDs += ",";
			}
			String[] ar = ValueKeeper.Split(lstActivities.get(i),ValueKeeper.Sp2);
			// Sp2 field 1 of an activity row is the ID sent to the server.
			actIDs += ar[1];
			currentActID = i + 1;
			cs++;
			if (cs  == ActGetSize){
				break;
			}
		}
		wsHelper.SendRequest(ValueKeeper.MethodNameActivityLevels(),  new String[] { "ActivityIDs" },new String[] { actIDs },1, new RunnableOnCompletion() {

			@Override
			public void run(String[] arResponse) {
				lstActivityLevels.addAll(Arrays.asList(arResponse));
				// With no activities at all, an empty ID list is sent once and currentActID 0
				// already reaches size 0, so SaveDatas follows.
				if (currentActID >= lstActivities.size()){
					SaveDatas(wsHelper);
				}
				else{
					GetActivityLevels(wsHelper);
				}
			}
		});
	}

	/**
	 * Swaps the download dialog for a saving one. Projects, levels, activity levels and activities
	 * are then written in that order, followed by an ending chosen by the two flags.
	 */
	public void SaveDatas(final WebServiceHelper wsHelper) {
		ValueKeeper.DontHideLoading = false;
		MessageBox.HideLoading(context);
		MessageBox.ShowLoading(
				context, PersianReshape.reshape(context,R.string.PleaseWait),
				PersianReshape.reshape(context,R.string.saving_base_data_to_db),true);
		if (arProjects != null) {
			for (int i = 0; i < arProjects.length; i++) {
				String[] ar = ValueKeeper.Split(arProjects[i],ValueKeeper.Sp2);
				ValueKeeper.GetDBHelper().InsertIntoDB(
						ValueKeeper.getNameTblProjects(), new String[] {
								"P_ID", "P_Name",
								"P_LevelNumbers",
								"P_Kind", "P_CompanyId"}, ar);
				// Only on a first download, with neither flag set, does the first project row
				// become the current project; its field 0 must parse as an integer.
				if (i == 0 && !isRefreshProjects && !isUpdateData){
					ValueKeeper.UpdateCurrentProjectInfo(context, Integer.parseInt(ar[0]), ar[1]);// این پروژه به عنوان پروژه فعلی در نظر گرفته می شود
				}
			}
		}
		// Levels
		for (int i = 0; i < arLevels.length; i++) {
			// Each level row supplies six values, mapped in order to the listed columns.
			String[] ar = ValueKeeper.Split(arLevels[i],ValueKeeper.Sp2);
			ValueKeeper.GetDBHelper().InsertIntoDB(
					ValueKeeper.getNameTblLevels(),
					new String[] {"L_ID" , "L_Code", "P_ID",
							"L_Number", "L_Description","P_LID"}, ar);
		}

		
		// Activity Levels
		for (int j = 0; j < lstActivityLevels.size() ; j++) {
			
			// A progress toast every 80 rows: at 0, 80, 160 and so on.
			if (j % 80 == 0) {
				final int kk = j;
				runOnUiThread(new Runnable() {
					public void run() {
						Boast.makeText(context,
								PersianReshape.reshape("در حال ذخیره ارتباط فعالیت ها") + " " + (kk +"/" + lstActivityLevels.size()),Toast.LENGTH_LONG).show();
					}
				});
			}			
			
			String[] ar = ValueKeeper.Split(lstActivityLevels.get(j),ValueKeeper.Sp2);
			ValueKeeper.GetDBHelper().InsertIntoDB(
					ValueKeeper.getNameTblActivityLevels(),
					new String[] {"AL_ID" , "AL_ActivityCode", "AL_LID"}, ar);
		}

		// Activities
		ArrayList<String> SavedProjectUpdateDates = new ArrayList<>();
		for (int k = 0; k < lstActivities.size(); k++) {
			if (k % 60 == 0) {
				final int kk = k;
				runOnUiThread(new Runnable() {
					public void run() {
						Boast.makeText(context,
								PersianReshape.reshape("در حال ذخیره فعالیت ها") + " " + (kk +"/" + lstActivities.size()),Toast.LENGTH_LONG).show();
					}
				});
			}
			
			// Fields 0 to 12 of the activity row fill the listed columns in order, and A_Synced is
			// always written as 1.
			String[] ar = ValueKeeper.Split(lstActivities.get(k),ValueKeeper.Sp2);
			ValueKeeper.GetDBHelper()
					.InsertIntoDB(ValueKeeper.GetNameTblActivities(),
							new String[] { 
							"A_ActivityCode",
							"A_ID", "P_ID",
							"A_ActivityDescription",
							"A_Percent", "P_LID",
							"A_QTY", "A_Total_QTY",
							"A_WF_Physical",
							"A_WF_Money",
							"A_WF_Other",
							"A_StartDate",
							"A_FinishDate",
							"A_Synced"},
							new Object[] { ar[0],ar[1], ar[2], ar[3],
									  ar[4],  ar[5],  ar[6],  ar[7],  ar[8],  ar[9],  ar[10],  ar[11], ar[12]
									, 1 });
			// Field 2 is the project ID. The list makes sure each project's update date and time
			// is written only once, however many activities it has.
			if (!SavedProjectUpdateDates.contains(ar[2])){
				SavedProjectUpdateDates.add(ar[2]);
				ValueKeeper.UpdateProjectUpdateDateTime(ar[2],recieveDate, recieveTime, context);
			}
			
		}
		MessageBox.HideLoading(context);

		// If MessageBox.Show throws, the same text is shown as a toast posted to the UI thread.
		if (isUpdateData) {
			try {

				MessageBox
						.Show(context,
								R.string.UptodateInfo,
								PersianReshape.reshape(context,
										R.string.information_of)
										+ " "
										+ PersianReshape
												.reshape(ValueKeeper
														.getProjectName(context
																, false))
										+ " "
										+ PersianReshape.reshape(context,
												R.string.successfully_updated),
								null);
			} catch (Exception ex) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context,
								PersianReshape.reshape(context,
										R.string.information_of)
										+ " "
										+ PersianReshape
												.reshape(ValueKeeper
														.getProjectName(context
																, false))
										+ " "
										+ PersianReshape.reshape(context,
												R.string.successfully_updated),
								Toast.LENGTH_LONG).show();
					}
				});
			}

		} else if (isRefreshProjects) {
			try {
				MessageBox.Show(context, R.string.UptodateInfo, PersianReshape.reshape(context, R.string.projects_list_updated), null);
				
				// Replaces the side menu's project argument with a fresh list and refreshes its
				// adapter on the UI thread; errors are only printed.
				FragmentActivity_Main.rightSlideFragment.getArguments().remove("ArProjects");
				FragmentActivity_Main.rightSlideFragment.getArguments().putSerializable("ArProjects",FragmentActivity_Main.getProjects());
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Fragment_RightSlideMenu.lstPackageAdapter.notifyDataSetChanged();
						}catch(Exception e){e.printStackTrace();}
						
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Asks for the current project's company without visible progress, then deletes the
			// rows the condition matches and inserts the reply row into tblCompanies.
			wsHelper.SendHiddenRequest("GetCompanyInfo", new String[] {"ProjectID"}, new Object[] {ValueKeeper.getProjectID(context,false)}, -1, new RunnableOnCompletion() {
				@Override
				public void run(String[] arResponse) {
					String[] ar = ValueKeeper.Split(arResponse[0], ValueKeeper.Sp2);
					ValueKeeper.GetDBHelperGlobal().DeleteFromDB("tblCompanies","CP_ID = " + Long.parseLong(ar[0].trim()) + " OR CP_ID = -198");
					ValueKeeper.GetDBHelperGlobal().InsertIntoDB("tblCompanies",ar);
					
				}
			});
			// The main screen opens at once, without waiting for the company request.
			startActivity(new Intent(context, FragmentActivity_Main.class));
			finish();
		}
	}

	// <editor-fold defaultstate="collapsed"
	// desc="IsErr()">
	/**
	 * متد بررسی صحت اطلاعات وارد شده
	 * 
	 * @return
	 */
	@SuppressLint("ShowToast")
	private boolean IsErr() {
		// true means the input is rejected. The user name must have at least 11 characters after
		// trimming, so a 10-character name fails, and the password must not be empty.
		boolean res = true;
		if (!userName.equals("") && userName.trim().length() >= 11) {
			if (password.equals("")) {

				Toast.makeText(context,
						PersianReshape.reshape(context,R.string.PlzInputPassword), 500).show();
			} else {
				res = false;
			}
		} else {
			Toast.makeText(context,
					PersianReshape.reshape(context,R.string.PlzInputUserName), 500).show();
		}
		return res;
	}
	// </editor-fold>

}
