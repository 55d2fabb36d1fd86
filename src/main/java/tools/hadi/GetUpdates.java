/*
 * Checks whether stored update data names a newer version than the installed app, and if so posts
 * a notification carrying an intent for the update dialog. The constructor stores version, link,
 * force flag and description in static fields. ProcessGetUpdatesData reads those fields, so it
 * needs a constructor call first, and each later construction replaces them for every caller.
 * Versions are compared as dot-split string arrays. When there is no update or the check throws, a
 * message box appears only if the user started the check.
 */
package tools.hadi;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.torvezo.remoteprojectmanagement.DialogActivity_GetApkUpdate;
import com.torvezo.remoteprojectmanagement.FragmentActivity_Main;

import org.xclcharts.chart.R;

public class GetUpdates {
	
	/**
	 * Passed to NotificationHelper as the notification id for every update notice.
	 */
	static int notifyId=6980322;
	/**
	 * An empty app_ver means no update data, and ProcessGetUpdatesData then takes the no-update
	 * branch.
	 */
	static String app_ver = "",app_link = "",app_isforce="",Desc="";
	static Context CONTEXT;

	/**
	 * Although written through this, the assignments set static fields shared by all instances and
	 * by the static method.
	 */
	public GetUpdates(String app_ver,String app_link,String app_isforce,String desc,Context context) {
		this.app_ver = app_ver;
		this.app_link = app_link;
		this.app_isforce = app_isforce;
		this.Desc=desc;
		CONTEXT = context;
	}

	public static void ProcessGetUpdatesData(boolean isUserPressed) {
		try {

			if (!app_ver.equals("")) {
			if(app_isforce.equals("1")){
				Runnable r = new Runnable() {
				  @Override
				  public void run() {
					 android.os.Process.killProcess(android.os.Process.myPid());
					 System.exit(1);
				  }
				};
			}
			// Both versions are split on literal dots, since the regex escapes the dot, so "1.4.2"
			// becomes ["1","4","2"]; the server version is passed to isNewerVersion first.
			String[] appVer = ValueKeeper.getAppVersion(CONTEXT).split("\\.");

			String[] update_app_ver = app_ver.split("\\.");

			if (FragmentActivity_Main.isNewerVersion(update_app_ver, appVer)) {

				// Create Notification Stuff :-

				String NTF_Title = PersianReshape.reshape(CONTEXT.getResources().getString(R.string.app_name) + ""+ app_ver);
				String NTF_Text = PersianReshape.reshape(CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.FindNewVerstion));
				
				// The intent carries the version, description and download link, and is handed to
				// the notification helper.
				Intent Start = new Intent(CONTEXT,	DialogActivity_GetApkUpdate.class);
				Start.putExtra("ApkName", app_ver);
				Start.putExtra("ApkText", Desc);
				Start.putExtra("FileAdress", app_link);
				Start.putExtra("StopRun", true);
				// A version is skipped when its preference is anything other than "0"; for version
				// 2.1 the key is "2.1IgnorUpdateVerstion", and when it is absent the default "0"
				// lets the notice show.
				if(SharedPrefrencesHelper.getStringPref(CONTEXT, app_ver + "IgnorUpdateVerstion", "0").equals("0"))
					NotificationHelper.ShowNotification(CONTEXT, NTF_Title,NTF_Title, NTF_Text,
							BitmapFactory.decodeResource(CONTEXT.getResources(),com.torvezo.remoteprojectmanagement.R.drawable.ic_launcher_litle),com.torvezo.remoteprojectmanagement.R.drawable.ic_launcher_litle,
							System.currentTimeMillis(), notifyId, true,	new int[] { -461824, 200, 600 }, Start);

			} else {
				ValueKeeper.ShowErrorLog(null, "No Updates Available... ");
					// A background check only logs; a user-started check also gets a confirmation
					// box.
					if (isUserPressed)MessageBox.Show(CONTEXT,CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.UpdateApp),CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.YourAppIsUpdate),null, MessageBox.MessageBoxIcon.OK);
			}
			} else {
				ValueKeeper.ShowErrorLog(null, "No Updates Available... ");
				if (isUserPressed)MessageBox.Show(CONTEXT,CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.UpdateApp),CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.YourAppIsUpdate),null, MessageBox.MessageBoxIcon.OK);
			}			
			
		} catch (Exception ex) {

			// Error Message
			ValueKeeper.ShowErrorLog(null,"Error Parsing Offers XML Data: "+ ex.getLocalizedMessage());
			// Any exception from splitting, comparing or loading resources ends here, and again
			// only a user-started check shows the error box.
			if (isUserPressed)
				MessageBox.Show(CONTEXT, CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.error),CONTEXT.getResources().getString(com.torvezo.remoteprojectmanagement.R.string.ErrorInNewVerstionDownloding), null, MessageBox.MessageBoxIcon.Error);

		}
	}



}
