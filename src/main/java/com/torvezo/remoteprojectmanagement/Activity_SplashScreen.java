/*
 * Starts the app. It clears the static values kept in ValueKeeper, sets up the image loader once,
 * and then opens either the key-exchange screen or the login screen. It finishes itself as soon as
 * that screen returns any result.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;

/**
 * The launcher: asks for activation while no mobile number is stored, else opens the login,
 * and closes when the screen it opened does.
 */
public class Activity_SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static values are cleared first, so nothing left from an earlier run reaches the next
        // screen.
        ValueKeeper.ResetAllStaticVariables();

        // The loader is set up only once per process.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // An empty stored mobile number means the device has not been activated yet. In that case
        // the key-exchange screen opens with request code 1577; otherwise the login screen opens
        // with code 0.
        if (SharedPrefrencesHelper.getStringPref(this, "MobileNo").equals(""))
            startActivityForResult(new Intent(this, DialogActivity_ExchangeKey.class), 1577);
        else
            startActivityForResult(new Intent(this, DialogActivity_Login.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes and every result code end here, closing the launcher.
        finish();
    }
}
