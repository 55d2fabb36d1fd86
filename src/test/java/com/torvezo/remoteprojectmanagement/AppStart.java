package com.torvezo.remoteprojectmanagement;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in web service and SMS panel on 127.0.0.1, then the app from its
 * launcher, activated by SMS, logged in as a seeded user, up to the main screen; a screenshot of each
 * screen goes to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void start() throws Exception {
        AppRun.start();
        System.out.println("stand-in web service and SMS panel: " + AppRun.server.baseUrl());

        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        DialogActivity_ExchangeKey activation = AppRun.follow(DialogActivity_ExchangeKey.class);
        AppRun.shot(activation, "1_activation");
        ((EditText) activation.findViewById(R.id.txt_DialogActivity_ExchangeKey)).setText("RPM-1111");
        ((EditText) activation.findViewById(R.id.txtpanelNumber)).setText("09350000005");
        activation.findViewById(R.id.btn_DialogActivity_ExchangeKey_ok).performClick();
        AppRun.relaySms("09121111111");

        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        DialogActivity_Login login = AppRun.follow(DialogActivity_Login.class);
        AppRun.shot(login, "2_login");
        ((EditText) login.findViewById(R.id.txt_dialog_login_uName)).setText("09121111111");
        ((EditText) login.findViewById(R.id.txt_dialog_login_uPath)).setText("1234");
        login.findViewById(R.id.btn_dialog_login_ok).performClick();

        FragmentActivity_Main main = AppRun.follow(FragmentActivity_Main.class);
        AppRun.waitFor(() -> false, 1000);
        AppRun.shot(main, "3_main");
    }
}
