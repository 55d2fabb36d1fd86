package com.torvezo.remoteprojectmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import tools.hadi.DataBaseHelper;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        // A stored MobileNo means the app counts as activated, so the splash screen leads to the
        // login dialog instead of activation.
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "MobileNo", "09121111111");
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /**
     * Returns the dialog right after the click without waiting for an answer. Callers then wait
     * for the next screen, a toast or a box themselves.
     */
    static DialogActivity_Login login(String user, String password) throws Exception {
        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        DialogActivity_Login login = AppRun.follow(DialogActivity_Login.class);
        ((EditText) login.findViewById(R.id.txt_dialog_login_uName)).setText(user);
        ((EditText) login.findViewById(R.id.txt_dialog_login_uPath)).setText(password);
        login.findViewById(R.id.btn_dialog_login_ok).performClick();
        return login;
    }

    /** Logs the seeded user in and waits for the main screen, the base data downloaded. */
    static FragmentActivity_Main loginToMain() throws Exception {
        login("09121111111", "1234");
        return AppRun.follow(FragmentActivity_Main.class);
    }

    @Test
    public void firstLoginDownloadsTheBaseDataAndOpensTheMainScreen() throws Exception {
        // project 14 with 214 more activities: their level links come in batches of 200
        File seed = File.createTempFile("seed", ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(new File("stubs/server/seed.txt").toPath()));
        // The 3000 + n and 7000 + n values keep each of the 214 added entries distinct.
        for (int n = 0; n < 214; n++)
            lines.add("activity|14|" + (3000 + n) + "|" + (7000 + n) + "|ستون|21|100|0.01|0.01|0.01|T-10|T+10");
        Files.write(seed.toPath(), lines);
        // The server from setUp runs on the default seed, so it is started again on this file.
        // start also resets the app's static state.
        AppRun.stop();
        AppRun.start(seed);
        FragmentActivity_Main main = loginToMain();

        DataBaseHelper db = ValueKeeper.GetDBHelper();
        assertEquals(2, db.GetTableCount("tblProjects", ""));
        // 233 is the 214 added activities plus 19 from the base seed across both projects.
        assertEquals(233, db.GetTableCount("tblActivities", ""));
        assertEquals(AppRun.server.activities(12).size(), db.GetTableCount("tblActivities", "P_ID = 12"));
        int links = 0;
        for (int p : new int[]{12, 14})
            for (StandInServer.Activity a : AppRun.server.activities(p))
                links += a.linkIds.size();
        // The expected count is summed from the server's own lists, so links past the first batch
        // of 200 must have arrived too.
        assertEquals(links, db.GetTableCount("tblActivityLevels", ""));
        assertEquals(2, db.GetTableCount("tblProjectUpdateDateTimes", ""));
        assertEquals(1, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", "UserName = '09121111111'"));
        // The company row is written after the main screen opens, so it is polled.
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelperGlobal().GetTableCount("tblCompanies", "CP_ID = 5") == 1, 10000));
        TextView subtitle = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.lblSubTitle);
        assertTrue(subtitle.getText().toString().contains("برج مسکونی الف"));
        assertEquals(4, ((android.widget.ListView) main.findViewById(R.id.lst_FragmentActivityMain)).getAdapter().getCount());
    }

    @Test
    public void theSavedPasswordLogsInAtTheNextStartAndTheUserRowServesOffline() throws Exception {
        // The dialog is submitted once with an empty password and then reused, with the password
        // filled and the save box ticked.
        DialogActivity_Login login = login("09121111111", "");
        ((EditText) login.findViewById(R.id.txt_dialog_login_uPath)).setText("1234");
        ((CheckBox) login.findViewById(R.id.chb_login_dialog_savePass)).setChecked(true);
        login.findViewById(R.id.btn_dialog_login_ok).performClick();
        AppRun.follow(FragmentActivity_Main.class);
        assertEquals("1234", SharedPrefrencesHelper.getStringPref(AppRun.app(), "Password"));
        // The global users table holds the MD5 of the password, the same value the server
        // computes.
        assertEquals(1, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", "Password = '" + StandInServer.md5("1234") + "'"));

        // With the static state reset as at a new start, the saved password carries the splash
        // straight through. The login dialog starts but finishes by itself, and the main screen
        // follows.
        ValueKeeper.ResetAllStaticVariables();
        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        assertTrue(AppRun.follow(DialogActivity_Login.class).isFinishing());
        AppRun.follow(FragmentActivity_Main.class);

        // Offline: with the server stopped and the saved password cleared, a typed login still
        // reaches the main screen through the stored user row.
        AppRun.stop();
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "Password", "");
        ValueKeeper.ResetAllStaticVariables();
        login("09121111111", "1234");
        AppRun.follow(FragmentActivity_Main.class);
    }

    @Test
    public void aShortUserNameOrAWrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        login("0912", "1234");
        assertEquals(AppRun.app().getString(R.string.PlzInputUserName), ShadowToast.getTextOfLatestToast());
        login("09121111111", "9999");
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppRun.app().getString(R.string.IncorrectPassword), shadowOf(box).getMessage().toString());
        // Neither refusal leaves a user row in the global database.
        assertEquals(0, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", ""));

        // no active project: the message, and the loading box goes once it is answered
        AppRun.server.revokeProject("09122222222", 12);
        login("09122222222", "5678");
        MainMenuTest.ok(MainMenuTest.box(MainMenuTest.text(R.string.no_active_project_for_you)));
        assertFalse(ProgressTest.loading());
        // no current project stored: after a reset of the database helper the project is still looked up
        ValueKeeper.ResetDBHelper();
        assertEquals(0, ValueKeeper.getProjectID(AppRun.app(), true));
    }
}
