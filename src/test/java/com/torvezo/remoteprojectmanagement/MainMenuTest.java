package com.torvezo.remoteprojectmanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tools.hadi.GetUpdates;
import tools.hadi.PersianReshape;
import tools.hadi.ReshapeSelectorDialog;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "MobileNo", "09121111111");
    }

    @After
    public void tearDown() {
        // These values are static, so they are set back to 0, 80 and 75 to keep changes made here
        // from reaching later tests.
        PersianReshape.Reshape_Type_Index = 0;
        ValueKeeper.ImageSizePercent = 80;
        ValueKeeper.ImageQualityPercent = 75;
        AppRun.stop();
    }

    /**
     * Many messages are shown reshaped, so expected texts are reshaped the same way. Asserts
     * against a raw getString are for texts the app shows unchanged.
     */
    static String text(int res) {
        return PersianReshape.reshape(AppRun.app().getString(res));
    }

    /** Waits for a new message box whose text contains the part, and returns it. */
    static AlertDialog box(String part) throws InterruptedException {
        // Only the latest dialog is checked, and only while it is showing, so an older box
        // underneath is never matched. After 20 s the assert fails with the sought text in its
        // message.
        final AlertDialog[] found = new AlertDialog[1];
        AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(part))
                found[0] = d;
            return found[0] != null;
        }, 20000);
        assertNotNull("no box: " + part, found[0]);
        return found[0];
    }

    static void ok(AlertDialog d) {
        // Idling the main looper after the click lets the button's handler and anything it posts
        // run before the test goes on.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static double percent(int code) {
        // The activity is looked up by code within project 12 only.
        Cursor c = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities", "P_ID = 12 AND A_ActivityCode = " + code);
        return c.getDouble(c.getColumnIndex("A_Percent"));
    }

    static String updateTime() {
        Cursor c = ValueKeeper.GetDBHelper().ReadfromDB("tblProjectUpdateDateTimes", "P_ID = 12");
        // Date and time are joined into one string, so a stored 20300102 and 030405 read as
        // 20300102030405.
        return c.getString(c.getColumnIndex("UpdateDate")) + c.getString(c.getColumnIndex("UpdateTime"));
    }

    /** Another user records progress on the server: 09122222222 sets activity 102 of project 12 to 55 %. */
    static void otherUserProgress() {
        Map<String, String> p = new HashMap<>();
        p.put("UserName", "09122222222");
        // The server checks the MD5 of the password, not the plain text.
        p.put("Password", server.StandInServer.md5("5678"));
        p.put("ReqParams", "12|102|55|1|1|09122222222");
        // A reply starting with "0" is taken as accepted.
        assertTrue(AppRun.server.invoke("SetNewPercent", p).startsWith("0"));
    }

    static void mainItem(FragmentActivity_Main main, int position) {
        ListView l = (ListView) main.findViewById(R.id.lst_FragmentActivityMain);
        // The position doubles as the child index, which holds only while the list shows its first
        // row at the top.
        l.performItemClick(l.getChildAt(position), position, 0);
    }

    static SettingsRow row(FragmentActivity_Main main, int position) throws InterruptedException {
        // The menu button is pressed only when the menu is closed, so repeated calls never toggle
        // it shut.
        if (!main.menu.isMenuShowing())
            main.getSupportActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
        ListView l = (ListView) main.findViewById(R.id.lst_Fragment_Setting);
        // Menu rows are laid out after the menu opens. The test fails if the row does not appear
        // within 5 s.
        assertTrue(AppRun.waitFor(() -> l.getChildCount() > position, 5000));
        // The child index is offset by the first visible position in case the menu list has
        // scrolled.
        return new SettingsRow(l.getChildAt(position - l.getFirstVisiblePosition()));
    }

    /** A row of the slide menu: a tap opens or closes its panel. */
    static class SettingsRow {
        final View view;
        SettingsRow(View v) { view = v; }
        /**
         * A tap toggles the row's panel, so calling open on a panel that is already open closes
         * it.
         */
        SettingsRow open() {
            view.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return this;
        }
        @SuppressWarnings("unchecked")
        <T extends View> T find(int id) { return (T) view.findViewById(id); }
        void click(int id) { find(id).performClick(); shadowOf(android.os.Looper.getMainLooper()).idle(); }
        void type(int id, String s) { ((EditText) find(id)).setText(s); }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void updateDataSendsPendingRowsAndBringsNewerPercents() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        // Main item 2 runs the update. Right after login nothing on the server is newer, so the
        // up-to-date box is expected.
        mainItem(main, 2);
        ok(box(text(R.string.data_is_up_to_date)));

        String before = updateTime();
        otherUserProgress();
        // A pending local change: the row is written as -70 with A_Synced 0. After the update, the
        // server holds 70 and the row reads 70 with A_Synced 1.
        ValueKeeper.GetDBHelper().UpdateDB("tblActivities", new String[]{"A_Percent", "A_Synced"}, new Object[]{-70, 0}, "P_ID = 12 AND A_ActivityCode = 101");
        mainItem(main, 2);
        ok(box(text(R.string.successfully_updated)));
        assertEquals(55, percent(102), 0.001);
        // The server side is polled because the record can land after the success box is answered.
        assertTrue(AppRun.waitFor(() -> AppRun.server.percent(12, 101) == 70, 10000));
        assertFalse(before.equals(updateTime()));
        // the accepted row is synced, so the next update sends nothing again
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelper().GetTableCount("tblActivities", "P_ID = 12 AND A_ActivityCode = 101 AND A_Synced = 1 AND A_Percent = 70") == 1, 10000));
        // The server's record count is taken now; it must be the same after the structure reload
        // below, so nothing is sent twice.
        int sent = AppRun.server.progressRecords().size();

        // status 10: the current project's structure changed, its local data is dropped and loaded again
        ListView projects = row(main, 0).open().find(R.id.lst_SliderMenu_Setting_ProjectName);
        // Picks the second project in the menu, project 14 by the later assert, making it current.
        // The back press then closes the menu.
        projects.getChildAt(1).findViewById(R.id.lbl_adapter_project).performClick();
        main.onBackPressed();
        AppRun.server.markStructureChanged(14);
        // A level row is deleted locally, so its return shows the project was loaded again from
        // the server rather than only updated.
        ValueKeeper.GetDBHelper().DeleteFromDB("tblLevels", "L_ID = 22");
        mainItem(main, 2);
        ok(box(text(R.string.successfully_updated)));
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelper().GetTableCount("tblLevels", "L_ID = 22") == 1, 10000));
        assertEquals(AppRun.server.activities(14).size(), ValueKeeper.GetDBHelper().GetTableCount("tblActivities", "P_ID = 14"));
        assertEquals(14, ValueKeeper.getProjectID(main, true));
        assertEquals(sent, AppRun.server.progressRecords().size());
    }

    @Test
    public void updateDataBySmsAfterChoosingSmsInTheMenu() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        // The company row arrives after the main screen opens and is awaited before the SMS path
        // is chosen.
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelperGlobal().GetTableCount("tblCompanies", "CP_ID = 5") == 1, 10000));
        SettingsRow send = row(main, 4).open();
        assertTrue(send.<RadioButton>find(R.id.rdBtn_Internt).isChecked());
        // Choosing SMS stores SendMethod as "Sms", which getSendMethodID reads as 1.
        send.click(R.id.rl_ConnectBySms);
        assertEquals("Sms", SharedPrefrencesHelper.getStringPref(AppRun.app(), "SendMethod", ""));
        assertEquals(1, ValueKeeper.getSendMethodID(AppRun.app()));
        main.onBackPressed();
        assertFalse(main.menu.isMenuShowing());

        otherUserProgress();
        mainItem(main, 2);
        // The request fits one SMS, so only the single-message record is awaited.
        assertTrue(AppRun.waitFor(() -> shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams() != null, 10000));
        // relaySms hands the sent text to the server as if from this user's phone and feeds the
        // reply back as an incoming SMS. The request begins with ^/31/ and project 12.
        assertTrue(AppRun.relaySms("09121111111").startsWith("^/31/12/"));
        ok(box(text(R.string.successfully_updated)));
        assertEquals(55, percent(102), 0.001);
    }

    @Test
    public void exitByTheFourthItemOrTwoBackPresses() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        row(main, 0);
        main.onBackPressed();
        assertFalse(main.menu.isMenuShowing());
        main.onBackPressed();
        // With the menu closed, the first back press only shows the hint, and its time goes into
        // lastPressMils.
        assertEquals(AppRun.app().getString(R.string.Press_Back_Again_For_Exit), toast());
        main.lastPressMils -= 4000; // four seconds later: a hint again
        // Moving lastPressMils 4 s back makes this press count as a first press again. The next
        // two presses come close together, so the second one finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(main).getResultCode());

        // On a fresh main screen, item 3 exits at once.
        FragmentActivity_Main again = Robolectric.buildActivity(FragmentActivity_Main.class).setup().get();
        mainItem(again, 3);
        assertTrue(again.isFinishing());

        // the next start begins afresh: another user works on its own database
        LoginTest.login("09122222222", "5678");
        AppRun.follow(FragmentActivity_Main.class);
        // The database name carries the user name, so each user works in a separate file.
        assertEquals("RemoteProjectManagment_09122222222.db", ValueKeeper.DataBaseName);
    }

    @Test
    public void chooseProjectAndRefreshTheList() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        AppRun.server.revokeProject("09121111111", 14);
        AppRun.server.grantProject("09121111111", 20, 1, "-1", 1);
        SettingsRow choose = row(main, 0).open();
        ListView projects = choose.find(R.id.lst_SliderMenu_Setting_ProjectName);
        // Three entries: the two stored projects and a last row holding the refresh button. The
        // server-side change is not shown until a refresh.
        assertEquals(3, projects.getAdapter().getCount());
        assertTrue(((RadioButton) projects.getChildAt(0).findViewById(R.id.rdBtn_adapter_project)).isChecked());

        projects.getChildAt(2).findViewById(R.id.btnRefreshProjects).performClick();
        ok(box(text(R.string.projects_list_updated)));
        // After the refresh, project 14 and its activities are gone locally and project 20's
        // activities are loaded.
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblProjects", "P_ID = 14"));
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblActivities", "P_ID = 14"));
        assertEquals(AppRun.server.activities(20).size(), ValueKeeper.GetDBHelper().GetTableCount("tblActivities", "P_ID = 20"));

        ListView fresh = row(main, 0).find(R.id.lst_SliderMenu_Setting_ProjectName);
        // The rebuilt list again has three rows, now projects 12 and 20 and the refresh row, so
        // the second row is project 20.
        assertTrue(AppRun.waitFor(() -> fresh.getChildCount() == 3, 5000));
        fresh.getChildAt(1).findViewById(R.id.lbl_adapter_project).performClick();
        // Runs work posted within the next 100 ms so the selection is applied before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(20, ValueKeeper.getProjectID(main, true));
        assertTrue(((RadioButton) fresh.getChildAt(1).findViewById(R.id.rdBtn_adapter_project)).isChecked());
        assertFalse(((RadioButton) fresh.getChildAt(0).findViewById(R.id.rdBtn_adapter_project)).isChecked());
        assertTrue(main.lblSubTitleInActionBar.getText().toString().contains("ساختمان اداری مرکزی"));
    }

    @Test
    public void changePassword() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        SettingsRow pass = row(main, 2).open();
        // The new password and its repeat differ (4321 and 4322), which is refused with a toast.
        pass.type(R.id.txt_cuttrnt_pass, "1234");
        pass.type(R.id.txt_newpass, "4321");
        pass.type(R.id.txt_RepeatNewPass, "4322");
        pass.click(R.id.btn_checkPass_ok);
        assertEquals(text(R.string.Err_PassNotEqualRepeat), toast());

        // The repeat now matches but the current password is wrong, so the refusal comes back as a
        // toast that is polled for.
        pass.type(R.id.txt_cuttrnt_pass, "9999");
        pass.type(R.id.txt_RepeatNewPass, "4321");
        pass.click(R.id.btn_checkPass_ok);
        assertTrue(AppRun.waitFor(() -> text(R.string.IncorrectPassword).equals(toast()), 10000));

        pass.type(R.id.txt_cuttrnt_pass, "1234");
        pass.click(R.id.btn_checkPass_ok);
        assertTrue(AppRun.waitFor(() -> text(R.string.PasswordChanged).equals(toast()), 10000));
        // After the change, the app's password reads 4321, the local user row and the server both
        // hold md5 of 4321, and the saved UserName preference is cleared.
        assertTrue(AppRun.waitFor(() -> "4321".equals(ValueKeeper.getPassword(main)), 10000));
        Cursor u = ValueKeeper.GetDBHelperGlobal().ReadfromDB("tblUsers", "UserName = '09121111111'");
        assertEquals(server.StandInServer.md5("4321"), u.getString(u.getColumnIndex("Password")));
        assertEquals(server.StandInServer.md5("4321"), AppRun.server.user("09121111111").md5);
        assertEquals("", SharedPrefrencesHelper.getStringPref(AppRun.app(), "UserName", ""));

        // later requests are still accepted
        main.onBackPressed();
        // An update after the change is still accepted, so requests now carry the new password.
        mainItem(main, 2);
        ok(box(text(R.string.data_is_up_to_date)));

        // a failure: the server cannot be reached
        AppRun.server.stop();
        pass = row(main, 2);
        pass.type(R.id.txt_cuttrnt_pass, "4321");
        pass.type(R.id.txt_newpass, "5555");
        pass.type(R.id.txt_RepeatNewPass, "5555");
        pass.click(R.id.btn_checkPass_ok);
        box(text(R.string.error_connecting_to_internet));
        assertFalse(ProgressTest.loading());
    }

    @Test
    public void fontSizeAndImageSettings() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        SettingsRow font = row(main, 3).open();
        SeekBar size = font.find(R.id.skBar_TypeFaceSize);
        // The seek bar starts at 0. Progress 5 gives an app text size of 22, shown in the label
        // beside it.
        assertEquals(0, size.getProgress());
        size.setProgress(5);
        assertEquals(22, ValueKeeper.GetAppTextSize(main));
        assertEquals("22", ((TextView) font.find(R.id.lbl_TypeFaceSize)).getText().toString());
        SettingsRow image = row(main, 5).open();
        image.<SeekBar>find(R.id.skImageQuality).setProgress(40);
        image.<SeekBar>find(R.id.skImageSize).setProgress(60);
        // The image seek bars write the static percentages directly, which tearDown sets back.
        assertEquals(40, ValueKeeper.ImageQualityPercent);
        assertEquals(60, ValueKeeper.ImageSizePercent);
        assertEquals("60%", image.<TextView>find(R.id.lblImageSizePercent).getText().toString());

        FragmentActivity_Main next = Robolectric.buildActivity(FragmentActivity_Main.class).setup().get();
        ListView items = (ListView) next.findViewById(R.id.lst_FragmentActivityMain);
        TextView label = (TextView) items.getChildAt(0).findViewById(R.id.lbl_AdapterMain);
        // The size applies to new screens in sp. At xhdpi with the default font scale,
        // scaledDensity is 2, so 22 sp is about 44 px, within 0.5 px.
        assertEquals(22 * next.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.5);
    }

    @Test
    public void signOutAndLoginAsAnotherUser() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        SettingsRow account = row(main, 6).open();
        account.click(R.id.btnSignOut);
        // Signing out asks first. Confirming finishes the screen and clears the saved user name
        // and password.
        AlertDialog question = box(text(R.string.are_you_sure));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals("", SharedPrefrencesHelper.getStringPref(AppRun.app(), "UserName", ""));
        assertEquals("", SharedPrefrencesHelper.getStringPref(AppRun.app(), "Password", ""));

        LoginTest.login("09122222222", "5678");
        FragmentActivity_Main second = AppRun.follow(FragmentActivity_Main.class);
        // The second user gets a separate database file under DataBasePath, holding one project,
        // 12, which becomes current.
        assertEquals("RemoteProjectManagment_09122222222.db", ValueKeeper.DataBaseName);
        assertEquals(1, ValueKeeper.GetDBHelper().GetTableCount("tblProjects", ""));
        assertTrue(new java.io.File(ValueKeeper.DataBasePath, "RemoteProjectManagment_09122222222.db").exists());
        assertEquals(12, ValueKeeper.getProjectID(second, true));
    }

    @Test
    public void appUpdateOfferedAtTheMainScreen() throws Exception {
        // An offer of 1.1.0, newer than the installed version, makes the main screen open the
        // update dialog after login.
        AppRun.server.setAppUpdate("1.1.0", "apk/ProjectManagement_1.1.0.apk", "نسخه تازه");
        LoginTest.loginToMain();
        DialogActivity_GetApkUpdate dialog = AppRun.follow(DialogActivity_GetApkUpdate.class);
        TextView volume = (TextView) dialog.findViewById(R.id.lbl_update_volume_size);
        // The size label is filled by a request, so it is polled until it ends with "Mb ".
        assertTrue(AppRun.waitFor(() -> volume.getText().toString().endsWith("Mb "), 10000));
        assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.lbl_number_version)).getText().toString());
        assertEquals("نسخه تازه", ((TextView) dialog.findViewById(R.id.lbl_update_comment)).getText().toString());
        // Later closes the dialog without storing anything, so the next main screen offers the
        // update again.
        dialog.findViewById(R.id.btn_update_later).performClick();
        assertTrue(dialog.isFinishing());

        Robolectric.buildActivity(FragmentActivity_Main.class).setup();
        dialog = AppRun.follow(DialogActivity_GetApkUpdate.class);
        dialog.findViewById(R.id.btn_update_ignore).performClick();
        // Ignore stores "1" under the version followed by IgnorUpdateVerstion. With that key set,
        // a new main screen starts nothing within 1.5 s.
        assertEquals("1", SharedPrefrencesHelper.getStringPref(AppRun.app(), "1.1.0IgnorUpdateVerstion", ""));
        Robolectric.buildActivity(FragmentActivity_Main.class).setup();
        AppRun.waitFor(() -> false, 1500);
        assertNull(AppRun.nextStarted());

        // "update" downloads the file, deletes the local database and starts the install
        AppRun.server.setAppUpdate("2", "apk/ProjectManagement_2.apk", "");
        Robolectric.buildActivity(FragmentActivity_Main.class).setup();
        dialog = AppRun.follow(DialogActivity_GetApkUpdate.class);
        File db = new File(ValueKeeper.DataBasePath, ValueKeeper.DataBaseName);
        assertTrue(db.exists());
        dialog.findViewById(R.id.btn_update_install).performClick();
        Intent install = installIntent();
        // The download is saved as ProjectManagement plus the version plus .apk, here
        // ProjectManagement2.apk, whatever the file is called on the server.
        File apk = new File(ValueKeeper.ApkDirectory, "ProjectManagement2.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        // The saved bytes must equal the server's file for that path.
        assertArrayEquals(AppRun.server.file("apk/ProjectManagement_2.apk"), Files.readAllBytes(apk.toPath()));
        assertFalse(db.exists());
    }

    static Intent installIntent() throws InterruptedException {
        final Intent[] found = new Intent[1];
        // Other started intents are skipped until an ACTION_VIEW arrives, which must carry the APK
        // MIME type.
        assertTrue(AppRun.waitFor(() -> {
            Intent in = AppRun.nextStarted();
            if (in != null && Intent.ACTION_VIEW.equals(in.getAction()))
                found[0] = in;
            return found[0] != null;
        }, 20000));
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        return found[0];
    }

    @Test
    public void aForcedUpdateBlocksBack() throws Exception {
        AppRun.server.setAppUpdate("1.2.0", "apk/ProjectManagement_1.2.0_force.apk", "");
        LoginTest.loginToMain();
        DialogActivity_GetApkUpdate dialog = AppRun.follow(DialogActivity_GetApkUpdate.class);
        // With this offer, ignore and later are hidden and back does not close the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_ignore).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void appUpdateFromTheMenuRow() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        SettingsRow update = row(main, 1).open();
        // With nothing newer, opening the row toasts that the app is current and leaves install
        // disabled.
        assertTrue(AppRun.waitFor(() -> text(R.string.your_app_is_up_to_date).equals(toast()), 10000));
        assertFalse(update.find(R.id.btn_Sliding_update_install).isEnabled());

        // the parts are compared as numbers: 1.10.0 is newer than the installed 1.9.0
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9.0";
        AppRun.server.setAppUpdate("1.10.0", "apk/ProjectManagement_1.10.0.apk", "");
        main = Robolectric.buildActivity(FragmentActivity_Main.class).setup().get();
        // The new main screen offers the update first, and later dismisses that dialog so the menu
        // row can be used.
        AppRun.follow(DialogActivity_GetApkUpdate.class).findViewById(R.id.btn_update_later).performClick();
        update = row(main, 1).open();
        TextView version = update.find(R.id.lbl_Sliding_number_version);
        assertTrue(AppRun.waitFor(() -> version.getText().toString().equals("1.10.0"), 10000));
        TextView volume = update.find(R.id.lbl_Sliding_update_volume_size);
        assertTrue(AppRun.waitFor(() -> volume.getText().toString().endsWith("Mb "), 10000));
        assertTrue(update.find(R.id.btn_Sliding_update_install).isEnabled());
        update.click(R.id.btn_Sliding_update_install);
        installIntent();
        // The file name follows the same rule: ProjectManagement1.10.0.apk.
        assertTrue(new File(ValueKeeper.ApkDirectory, "ProjectManagement1.10.0.apk").length() > 0);
    }

    @Test
    public void activationBySms() throws Exception {
        // An empty MobileNo sends the splash screen to activation.
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "MobileNo", "");
        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        DialogActivity_ExchangeKey activation = AppRun.follow(DialogActivity_ExchangeKey.class);
        activation.findViewById(R.id.btn_DialogActivity_ExchangeKey_ok).performClick();
        // An empty key is refused with a toast.
        assertEquals(text(R.string.Err_InputExchangeKey), toast());

        ((EditText) activation.findViewById(R.id.txt_DialogActivity_ExchangeKey)).setText("RPM-9999");
        ((EditText) activation.findViewById(R.id.txtpanelNumber)).setText("09350000005");
        activation.findViewById(R.id.btn_DialogActivity_ExchangeKey_ok).performClick();
        ok(box(text(R.string.smsSent_youRecieveNotif)));
        assertTrue(activation.isFinishing());
        // The SMS to the panel is ^/30/ followed by the key.
        assertEquals("^/30/RPM-9999", AppRun.relaySms("09121111111"));
        // The panel's answer arrives as notification 9830. An invalid key leaves MobileNo empty.
        Notification n = notification(9830);
        assertEquals(text(R.string.InvalidExchangeCode), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("", SharedPrefrencesHelper.getStringPref(AppRun.app(), "MobileNo", ""));

        Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        activation = AppRun.follow(DialogActivity_ExchangeKey.class);
        ((EditText) activation.findViewById(R.id.txt_DialogActivity_ExchangeKey)).setText("RPM-1111");
        ((EditText) activation.findViewById(R.id.txtpanelNumber)).setText("09350000005");
        activation.findViewById(R.id.btn_DialogActivity_ExchangeKey_ok).performClick();
        AppRun.relaySms("09121111111");
        n = notification(9830);
        // A valid key stores the mobile number, and tapping the notification opens the splash
        // screen, which now leads to login.
        assertEquals(text(R.string.ActivationCompleted), n.tickerText.toString());
        assertEquals("09121111111", SharedPrefrencesHelper.getStringPref(AppRun.app(), "MobileNo", ""));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity_SplashScreen.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(Activity_SplashScreen.class, tap).setup();
        AppRun.follow(DialogActivity_Login.class);

        // after the login, the company's panel number is heard
        LoginTest.loginToMain();
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelperGlobal().GetTableCount("tblCompanies", "CP_ID = 5") == 1, 10000));
        // changeAccess gives the panel's message text, which is delivered as coming from the
        // user's panel number.
        AppRun.receiveSms(AppRun.server.panelNumber("09121111111"), AppRun.server.changeAccess("09121111111", 12, 2, "101,102,", 1));
        assertEquals(1, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", "RefreshAccessNeed = 1"));
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n);
        return n;
    }

    @Test
    public void panelAdministrativeSms() throws Exception {
        FragmentActivity_Main main = LoginTest.loginToMain();
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelperGlobal().GetTableCount("tblCompanies", "CP_ID = 5") == 1, 10000));
        String panel = AppRun.server.panelNumber("09121111111");
        String user = "UserName = '09121111111'";

        // 72: the access is flagged, then refreshed at the next login
        AppRun.receiveSms(panel, AppRun.server.changeAccess("09121111111", 12, 2, "101,102,", 1));
        assertEquals(1, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", user + " AND RefreshAccessNeed = 1"));
        // The flag is only stored, and a toast asks the user to quit so it takes effect.
        assertEquals(text(R.string.access_changed_please_quit_to_apply), toast());
        // 71/1: the projects are flagged, then refreshed at the next main screen
        AppRun.receiveSms(panel, AppRun.server.grantProject("09121111111", 20, 1, "-1", 1));
        assertEquals(1, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", user + " AND RefreshProjectsNeed = 1"));
        // A new main screen sees the projects flag, loads the list again and clears the flag.
        Robolectric.buildActivity(FragmentActivity_Main.class).setup();
        ok(box(text(R.string.projects_list_updated)));
        assertEquals(1, ValueKeeper.GetDBHelper().GetTableCount("tblProjects", "P_ID = 20"));
        assertEquals(0, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", user + " AND RefreshProjectsNeed = 1"));
        // 71/0: a project is removed
        AppRun.receiveSms(panel, AppRun.server.revokeProject("09121111111", 14));
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblProjects", "P_ID = 14"));
        assertEquals(text(R.string.project_list_changed_please_quit_to_apply), toast());

        main.finish();
        LoginTest.login("09121111111", "1234");
        AppRun.follow(FragmentActivity_Main.class);
        // At the next login the flagged access is refreshed: project 12 gets access type 2, as
        // sent in the earlier message.
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelper().GetTableCount("tblUserProjectAccess", "P_ID = 12 AND AccessType = '2'") == 1, 10000));

        // 70: the user's saved login is removed
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "UserName", "09121111111");
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "Password", "1234");
        AppRun.receiveSms(panel, AppRun.server.revokeUser("09121111111"));
        assertEquals(0, ValueKeeper.GetDBHelperGlobal().GetTableCount("tblUsers", user));
        assertEquals("", SharedPrefrencesHelper.getStringPref(AppRun.app(), "UserName", ""));
        assertEquals("", SharedPrefrencesHelper.getStringPref(AppRun.app(), "Password", ""));
    }

    @Test
    public void percentUpdatesBySmsFollowTheirStatus() throws Exception {
        LoginTest.loginToMain();
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelperGlobal().GetTableCount("tblCompanies", "CP_ID = 5") == 1, 10000));
        String panel = AppRun.server.panelNumber("09121111111");
        double p102 = percent(102);

        // entries code-percent-qty; one that is not a number or lacks a part is skipped; the time is stored as YYYYMMDD, hhmmss
        AppRun.receiveSms(panel, "x^/31/12/2030-01-02 03:04:05_101-40-120/102-x-1/104-50/103-60-90");
        ok(box(text(R.string.successfully_updated)));
        assertEquals(40, percent(101), 0.001);
        assertEquals(60, percent(103), 0.001);
        assertEquals(p102, percent(102), 0.001);
        assertEquals("20300102030405", updateTime());
        // status 0: nothing newer, nothing stored
        AppRun.receiveSms(panel, "x^/31/12/2030-01-02 03:04:06_0");
        ok(box(text(R.string.data_is_up_to_date)));
        assertEquals("20300102030405", updateTime());
        // a sender that is not a panel number is ignored, and so is a text of one character
        AppRun.receiveSms("09129999999", "x^/31/12/2030-01-02 03:04:07_101-99-1");
        AppRun.receiveSms(panel, "x");
        assertEquals(40, percent(101), 0.001);
        // status 10 (through SMS too): the project is loaded again from the server
        AppRun.receiveSms(panel, "x^/31/12/2030-01-02 03:04:08_10");
        ok(box(text(R.string.successfully_updated)));
        assertEquals(AppRun.server.percent(12, 101), percent(101), 0.001);
        // The reload brings project 12 back to the 14 activities the server holds.
        assertEquals(14, ValueKeeper.GetDBHelper().GetTableCount("tblActivities", "P_ID = 12"));
    }

    /** The system's answer to the permission request the getter has open, delivered as the framework does. */
    static void answer(ActPermissionGetter getter, String[] asked, int[] results) {
        shadowOf(getter).receiveResult(shadowOf(getter).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void partsNothingInTheAppStarts() throws Exception {
        ReshapeSelectorDialog reshape = Robolectric.buildActivity(ReshapeSelectorDialog.class).setup().get();
        // Back is ignored here. Tapping the label picks reshape index 1, stores it as ReshapeIDx
        // and finishes with result 130901.
        reshape.onBackPressed();
        assertFalse(reshape.isFinishing());
        reshape.findViewById(R.id.lblReshape).performClick();
        assertEquals(1, PersianReshape.Reshape_Type_Index);
        assertEquals(1, SharedPrefrencesHelper.getIntPref(AppRun.app(), "ReshapeIDx", 0));
        assertEquals(130901, shadowOf(reshape).getResultCode());
        assertTrue(reshape.isFinishing());

        String[] asked = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};
        final int[][] result = new int[1][];
        Activity screen = Robolectric.buildActivity(Activity_Reports.class).setup().get();
        ActPermissionGetter.requestPermission(screen, r -> result[0] = r, false, asked);
        // requestPermission starts ActPermissionGetter. Its answer reaches the callback in the
        // order the permissions were asked, and the getter finishes.
        ActPermissionGetter getter = AppRun.follow(ActPermissionGetter.class);
        ShadowActivity.PermissionsRequest request = shadowOf(getter).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        int[] answer = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        getter.onRequestPermissionsResult(request.requestCode, asked, answer);
        assertArrayEquals(answer, result[0]);
        assertTrue(getter.isFinishing());
        // retry on deny: a later denial asks again; one the system gives without asking ends it
        shadowOf(AppRun.app().getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);
        ActPermissionGetter.requestPermission(screen, r -> result[0] = r, true, asked);
        getter = AppRun.follow(ActPermissionGetter.class);
        answer = new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // While the rationale flag is true, the denial asks again and the getter stays open. Once
        // it is false, the results go to the callback and the getter finishes.
        answer(getter, asked, answer);
        assertFalse(getter.isFinishing());
        shadowOf(AppRun.app().getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], false);
        answer(getter, asked, answer);
        assertArrayEquals(answer, result[0]);
        assertTrue(getter.isFinishing());
        // With both permissions already granted, the getter finishes without asking and reports
        // both as granted.
        shadowOf(AppRun.app()).grantPermissions(asked);
        result[0] = new int[0];
        ActPermissionGetter.requestPermission(screen, r -> result[0] = r, false, asked);
        assertTrue(AppRun.follow(ActPermissionGetter.class).isFinishing());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, result[0]);

        // GetUpdates: versions compared part by part with the installed 1.0.0
        for (String older : new String[]{"1.0.0", "0.1.0.1"}) {
            new GetUpdates(older, "", "0", "", screen);
            GetUpdates.ProcessGetUpdatesData(true);
            ok(box(text(R.string.YourAppIsUpdate)));
        }
        // 1.1 wins on its second part (1 > 0), so notification 6980322 is posted, and its intent
        // carries the version as ApkName.
        new GetUpdates("1.1", "", "0", "", screen);
        GetUpdates.ProcessGetUpdatesData(true);
        assertEquals("1.1", shadowOf(notification(6980322).contentIntent).getSavedIntent().getStringExtra("ApkName"));
        new GetUpdates("1.0.1", AppRun.server.baseUrl() + "apk/ProjectManagement_1.0.0.apk", "0", "تازه", screen);
        GetUpdates.ProcessGetUpdatesData(true);
        Intent tap = shadowOf(notification(6980322).contentIntent).getSavedIntent();
        // Opening the notification's intent shows the update dialog with the offered version.
        DialogActivity_GetApkUpdate dialog = Robolectric.buildActivity(DialogActivity_GetApkUpdate.class, tap).setup().get();
        assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.lbl_number_version)).getText().toString());
    }
}
