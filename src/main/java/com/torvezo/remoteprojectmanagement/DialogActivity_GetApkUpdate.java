/*
 * Shows details of a newer APK that arrive as intent extras (version name, description, file URL
 * and a StopRun flag) and lets the user install, ignore or postpone it. The file size is read on a
 * background thread from the HTTP content length, then written to its label on the UI thread. When
 * the URL contains "_force", the ignore and later buttons are hidden, back presses are swallowed
 * and outside touches do not close the dialog, leaving install as the only shown choice. Install
 * downloads the file only when StopRun is true. Ignore stores a preference whose key embeds the
 * version name.
 */
package com.torvezo.remoteprojectmanagement;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import tools.hadi.HttpDownloader;
import tools.hadi.PersianReshape;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

/**
 * dialog for show new version information
 */
public class DialogActivity_GetApkUpdate extends Activity {
    String VerName = "";
    String FileAdress = "";
    Context context;
    Bundle bundle;
    /**
     * Taken from the intent; it gates whether the install button starts a download.
     */
    boolean StopRun = false;
    /**
     * Set in onCreate from the URL and read later by onBackPressed.
     */
    boolean isForce = false;
    int textSize;
    TextView lblVolumeSize;
    WebServiceHelper wsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	DismissClose();
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_get_apk_update);
	context = this;
	textSize = ValueKeeper.GetAppTextSize(context);

	bundle = this.getIntent().getExtras();

	String Desc;
	if (bundle != null) {
	    VerName = bundle.getString("ApkName");
	    Desc = bundle.getString("ApkText");
	    FileAdress = bundle.getString("FileAdress");
	    StopRun = bundle.getBoolean("StopRun");
	} else {
	    Desc = "";
	    StopRun = false;
	}

	TextView lblUpdateTitle = (TextView) findViewById(R.id.lbl_update_title);
	TextView lblCurrentVersion = (TextView) findViewById(R.id.lblCurrentVersion);
	TextView lblNumberCurrentVersion = (TextView) findViewById(R.id.lblSizeCurrentVersion);
	TextView lblVersion = (TextView) findViewById(R.id.lbl_version);
	TextView lblNumberVersion = (TextView) findViewById(R.id.lbl_number_version);
	TextView lblVolume = (TextView) findViewById(R.id.lbl_ubdate_volume);
	lblVolumeSize = (TextView) findViewById(R.id.lbl_update_volume_size);
	TextView lblComment = (TextView) findViewById(R.id.lbl_update_comment);
	Button btnInstall = (Button) findViewById(R.id.btn_update_install);
	Button btnUpdateIgnore = (Button) findViewById(R.id.btn_update_ignore);
	Button btnUpdateLater = (Button) findViewById(R.id.btn_update_later);

	// The match is case-insensitive, so a URL containing "_FORCE" also counts as forced.
	if (FileAdress.toLowerCase().contains("_force")) {
	    btnUpdateIgnore.setVisibility(View.GONE);
	    btnUpdateLater.setVisibility(View.GONE);

	    isForce = true;
	}

	lblUpdateTitle.setTypeface(ValueKeeper.getTypeFace(context));
	lblCurrentVersion.setTypeface(ValueKeeper.getTypeFace(context));
	lblVersion.setTypeface(ValueKeeper.getTypeFace(context));
	lblVolume.setTypeface(ValueKeeper.getTypeFace(context));
	lblComment.setTypeface(ValueKeeper.getTypeFace(context));
	btnInstall.setTypeface(ValueKeeper.getTypeFace(context));
	btnUpdateIgnore.setTypeface(ValueKeeper.getTypeFace(context));
	btnUpdateLater.setTypeface(ValueKeeper.getTypeFace(context));

	lblUpdateTitle.setText(PersianReshape.reshape(getString(R.string.new_version_found1)));
	lblCurrentVersion.setText(PersianReshape.reshape(getString(R.string.currentversion)));
	lblCurrentVersion.setTextSize(textSize);
	lblNumberCurrentVersion.setText(PersianReshape.reshape(ValueKeeper.getAppVersion(context)));
	lblNumberCurrentVersion.setTextSize(textSize);

	lblVersion.setText(PersianReshape.reshape(getString(R.string.version)));
	lblVersion.setTextSize(textSize);
	lblVolume.setText(PersianReshape.reshape(getString(R.string.volume)));
	lblVolume.setTextSize(textSize);
	btnInstall.setText(PersianReshape.reshape(getString(R.string.install)));
	btnUpdateIgnore.setText(PersianReshape.reshape(getString(R.string.ignore)));
	btnUpdateLater.setText(PersianReshape.reshape(getString(R.string.nexttime)));

	lblNumberVersion.setText(PersianReshape.reshape(VerName));
	lblNumberVersion.setTextSize(textSize);

	// The size lookup opens a network connection, which Android disallows on the main thread. The
	// result is therefore posted back with runOnUiThread, because views may only be changed on the
	// UI thread.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		final double apkSize = GetApkSize(FileAdress);
		runOnUiThread(new Runnable() {

		    @Override
		    public void run() {

			// For a size of 3.34 the label reads "3.34Mb ".
			lblVolumeSize.setText(PersianReshape.reshape(String.valueOf(apkSize)) + "Mb ");
			lblVolumeSize.setTextSize(textSize);

		    }
		});

	    }
	}).start();

	lblComment.setText(PersianReshape.reshape(Desc));
	lblComment.setTextSize(textSize);

	btnInstall.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {

		// When StopRun is false, this click does nothing.
		if (StopRun) {
			File file = new File(ValueKeeper.ApkDirectory);
			// The target directory is created before the downloader writes into it; this does
			// nothing if it already exists.
			file.mkdirs();
			// The saved file is named apkName followed by VerName and ".apk", so each version gets
			// its own file name.
			HttpDownloader myApkDownloader = new HttpDownloader(FileAdress, context, ValueKeeper.ApkDirectory, ValueKeeper.apkName + VerName + ".apk", true, false);
			myApkDownloader.StartDownload();
		}

	    }
	});

	btnUpdateIgnore.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// The key includes the version name, so the stored "1" marks only this one version as
		// ignored.
		SharedPrefrencesHelper.setStringPref(context, VerName + "IgnorUpdateVerstion", "1");
		finish();

	    }
	});

	btnUpdateLater.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		finish();
	    }
	});

    }

    /**
     * setFinishOnTouchOutside exists only from API 11, hence the version check. Calling it with
     * false stops outside touches from closing the dialog.
     */
    @TargetApi(11)
    private void DismissClose() {
	if (Build.VERSION.SDK_INT >= 11) {
	    setFinishOnTouchOutside(false);

	}
    }

    /**
     * Blocks on the network, so it must run off the UI thread. Any exception leaves the result at
     * 0.
     */
    public double GetApkSize(String Inputurl) {
	double sizeMb = 0;
	try {
	    URL url = new URL(Inputurl);
	    URLConnection conection = url.openConnection();
	    conection.connect();

	    // For example, 3,500,000 bytes is 3.3378 MB; times 100 gives 333.78, which rounds to 334
	    // and yields 3.34. An unknown length of -1 rounds to 0.0.
	    int lenghtOfFile = conection.getContentLength();
	    // size in MB, rounded to two decimals
	    sizeMb = Math.round(lenghtOfFile / (1024f * 1024f) * 100f) / 100.0;

	} catch (Exception e) {

	}
	return sizeMb;
    }

    @Override
    public void onBackPressed() {
	// A forced update ignores the back button so the dialog cannot be dismissed that way.
	if (!isForce)
	    super.onBackPressed();

    }

}
