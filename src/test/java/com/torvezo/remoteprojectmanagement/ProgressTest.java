/*
 * Robolectric tests drive the app's progress-entry screens end to end against an in-process server
 * reached through AppRun.server, and check both the screens and the local SQLite tables. Each test
 * logs in, walks from the main list through the WBS level selector to the activity list, edits
 * values, reviews and sends. It then checks the records the server kept, the tblActivities row of
 * each activity, and any pending-SMS or saved-comment rows. The static helpers below are the
 * user's steps and probes; they assume the activity that AppRun.follow returned is the one on
 * screen. setUp must run first, because every path reads the MobileNo preference.
 */
package com.torvezo.remoteprojectmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import tools.hadi.CameraHelper;
import tools.hadi.DataBaseHelper;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;

/** Progress entry from the main screen's first item, sent over the internet and by SMS, photos, comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp-xhdpi")
public class ProgressTest {

    /**
     * USER is the logged-in mobile number written into preferences on every setUp; PANEL is the
     * number that SMS progress goes to, and the only sender whose replies are honoured.
     */
    static final String USER = "09121111111", PANEL = "9350000005";

    @Before
    public void setUp() throws Exception {
        // The app starts before the preference is written, and the media provider is registered
        // last, before any camera intent can reach it.
        AppRun.start();
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "MobileNo", USER);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The device's media provider: a camera intent with a file Uri (targetSdk < 30) asks it to scan the file. */
    public static class MediaProvider extends android.content.ContentProvider {
        /**
         * Every member is a no-op; call returns an empty Bundle so that a scan request gets an
         * answer rather than a missing provider.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) { return new android.os.Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        // Stops the app after each test so that state does not leak into the next one.
        AppRun.stop();
    }

    // ------------------------------------------------------------------ the user's steps

    static Activity_WBS_Selector openWbs(FragmentActivity_Main main) throws Exception {
        // The first item of the main list opens the WBS selector, which the next line picks up.
        ListView lst = main.findViewById(R.id.lst_FragmentActivityMain);
        lst.performItemClick(lst.getChildAt(0), 0, 0);
        return AppRun.follow(Activity_WBS_Selector.class);
    }

    static Spinner level(Activity_WBS_Selector wbs, int n) {
        // Levels are the children of lnrMain in order, so n is 1-based: level 1 is child 0.
        return ((LinearLayout) wbs.findViewById(R.id.lnrMain)).getChildAt(n - 1).findViewById(R.id.cboItem);
    }

    /** A user's pick: the touch that arms the listeners, then the selection. */
    static void pick(Spinner s, int pos) throws Exception {
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        s.setSelection(pos);
        // A zero-timeout wait with an always-true condition; the same idiom follows clicks
        // elsewhere in this class so that work posted by the selection can run before the next
        // assertion.
        AppRun.waitFor(() -> true, 0);
    }

    static View row(ListView lv, int code) {
        // Only the laid-out children are searched, so a row that is scrolled off screen is not
        // found and the test fails with "no row".
        for (int i = 0; i < lv.getChildCount(); i++)
            if (((TextView) lv.getChildAt(i).findViewById(R.id.lblActivityCode)).getText().toString().equals("" + code))
                return lv.getChildAt(i);
        throw new AssertionError("no row " + code);
    }

    static EditText field(ListView lv, int code, int id) {
        return row(lv, code).findViewById(id);
    }

    /** Types into a list field; the value is taken when the field loses focus. */
    static void type(Activity list, ListView lv, int code, int id, String text) {
        // The edit is committed when focus moves to txtDummy; setting the text alone would leave
        // the row's value unchanged.
        EditText e = field(lv, code, id);
        e.requestFocus();
        e.setText(text);
        list.findViewById(R.id.txtDummy).requestFocus();
    }

    static ListView rows(Activity a) {
        return a.findViewById(R.id.lstvMain);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Level 1 "تاسیسات" (activities 110..114), then Next. */
    static Activity_ListActivities2 listOfServices(FragmentActivity_Main main) throws Exception {
        Activity_WBS_Selector wbs = openWbs(main);
        pick(level(wbs, 1), 2);
        wbs.findViewById(R.id.btnNext).performClick();
        return AppRun.follow(Activity_ListActivities2.class);
    }

    /** 110 to 40 %, 111 to a volume of 6, and on to the review. */
    static Activity_ListActivitiesReview review(Activity_ListActivities2 list) throws Exception {
        type(list, rows(list), 110, R.id.txtNewPercent, "40");
        type(list, rows(list), 111, R.id.txtNewVolume, "6");
        list.findViewById(R.id.btnNext).performClick();
        return AppRun.follow(Activity_ListActivitiesReview.class);
    }

    /** The message of the message box on screen ("" for none; the loading box is not one). */
    static String box() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded by type; a dismissed dialog
        // also counts as no box.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? shadowOf(d).getMessage().toString() : "";
    }

    static void waitBox(int res) throws Exception {
        String text = AppRun.app().getString(res);
        // Waits up to 20 s; on failure the message names both the expected text and whatever box
        // is showing.
        assertTrue("box " + text + ", shown: " + box(), AppRun.waitFor(() -> box().equals(text), 20000));
    }

    static boolean loading() {
        // Used to show that no loading box is left open after an error path.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing())
                return true;
        return false;
    }

    static void ok() throws Exception {
        // Presses the positive button of the latest dialog; this throws if no dialog has been
        // shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true, 0);
    }

    static String str(int res) {
        return AppRun.app().getString(res);
    }

    static double[] act(int aId) {
        // Reads one tblActivities row by A_ID. The result is {percent, quantity, synced flag},
        // with synced as 0.0 or 1.0; tests compare it with a tolerance of 0.
        Cursor c = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities", "A_ID = " + aId);
        return new double[]{c.getDouble(c.getColumnIndex("A_Percent")), c.getDouble(c.getColumnIndex("A_QTY")), c.getInt(c.getColumnIndex("A_Synced"))};
    }

    static StandInServer.Progress last(int code) {
        StandInServer.Progress p = null;
        // Scans every record on the server and keeps the last match for project 12, so a resend
        // overrides an earlier record; returns null when there is none.
        for (StandInServer.Progress x : AppRun.server.progressRecords())
            if (x.pid == 12 && x.code == code)
                p = x;
        return p;
    }

    static File image(int code, int n) {
        // The local photo path for project 12, activity code and slot n (1..3); the tests create
        // and delete files here in place of the camera.
        return new File(ValueKeeper.DataBasePath + "/Images/12-" + code + "-" + n + ".jp");
    }

    /** A noisy JPEG of the size, as a camera or the gallery would leave it. */
    static File jpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeded with the width, so each image size always gives the same pixels. Only every
        // fourth pixel in both directions is set, which is enough noise to keep the quality-100
        // JPEG from shrinking to a trivial file.
        Random r = new Random(w);
        for (int y = 0; y < h; y += 4)
            for (int x = 0; x < w; x += 4)
                b.setPixel(x, y, Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
        return f;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void wbsLevelsNarrowTheActivityListAndOnlyEditedRowsGoToTheReview() throws Exception {
        // At "All", level 1 offers 3 entries (the All entry first), level 2 offers 5 and level 3
        // offers 7.
        Activity_WBS_Selector wbs = openWbs(LoginTest.loginToMain());
        assertEquals(3, ((LinearLayout) wbs.findViewById(R.id.lnrMain)).getChildCount());
        assertEquals(3, level(wbs, 1).getAdapter().getCount());
        assertEquals(5, level(wbs, 2).getAdapter().getCount());
        assertEquals(7, level(wbs, 3).getAdapter().getCount());
        assertEquals(str(R.string.All), ((Activity_WBS_Selector.LevelAdapter) level(wbs, 1).getAdapter()).arItems.get(0).L_Description);
        pick(level(wbs, 1), 2);                                  // تاسیسات: برق, مکانیک below it
        // Picking position 2 at level 1 narrows both lower levels to 3 entries each, and Next
        // lists only activities 110..114.
        assertEquals(3, level(wbs, 2).getAdapter().getCount());
        assertEquals(3, level(wbs, 3).getAdapter().getCount());
        wbs.findViewById(R.id.btnNext).performClick();
        Activity_ListActivities2 list = AppRun.follow(Activity_ListActivities2.class);
        ListView lv = rows(list);
        assertEquals(5, lv.getAdapter().getCount());
        for (int code = 110; code <= 114; code++)
            row(lv, code);

        type(list, lv, 110, R.id.txtNewPercent, "40");           // 40 % of 3000
        // The volume is derived from the percent: 40 % of a total of 3000 gives 1200. The next
        // edit goes the other way: 6 of a total of 12 gives 50 %.
        assertEquals("1200", field(lv, 110, R.id.txtNewVolume).getText().toString());
        type(list, lv, 111, R.id.txtNewVolume, "6");              // 6 of 12
        assertEquals("50", field(lv, 111, R.id.txtNewPercent).getText().toString());

        EditText search = list.getSupportActionBar().getCustomView().findViewById(R.id.txtSearchBox);
        search.setText("تابلو");
        // The search box filters asynchronously, hence the wait. One text matches only row 111;
        // "11" matches all five codes, so the list is back to 5 rows.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 1, 5000));
        assertEquals("111", ((TextView) lv.getChildAt(0).findViewById(R.id.lblActivityCode)).getText().toString());
        search.setText("11");
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 5, 5000));

        list.findViewById(R.id.btnNext).performClick();
        Activity_ListActivitiesReview review = AppRun.follow(Activity_ListActivitiesReview.class);
        ListView rv = rows(review);
        // Only the two edited rows reach the review, and it shows their values as doubles ("40.0",
        // "6.0").
        assertEquals(2, rv.getAdapter().getCount());
        AppRun.waitFor(() -> true, 0);
        assertEquals("40.0", field(rv, 110, R.id.txtNewPercent).getText().toString());
        assertEquals("6.0", field(rv, 111, R.id.txtNewVolume).getText().toString());
    }

    @Test
    public void reviewSentOverTheInternetIsRecordedWithItsCommentAndPhoto() throws Exception {
        Activity_ListActivities2 list = listOfServices(LoginTest.loginToMain());
        Activity_ListActivitiesReview review = review(list);
        AppRun.waitFor(() -> true, 0);
        // Attach a camera photo and a comment to 110 before sending; the file is written by jpeg()
        // between the intent and its result.
        row(rows(review), 110).findViewById(R.id.imgBtnTakePic).performClick();
        DialogActivity_TakePic pic = AppRun.follow(DialogActivity_TakePic.class);
        pic.findViewById(R.id.imgvActivity1).performClick();
        pic.pop.getContentView().findViewById(R.id.btnPopUpTackPic).performClick();
        Intent camera = shadowOf(pic).getNextStartedActivityForResult().intent;
        jpeg(image(110, 1), 400, 300);
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) pic.findViewById(R.id.txtComment)).setText("قالب آماده است");
        pic.findViewById(R.id.btnOk).performClick();
        assertTrue(image(110, 1).exists());
        // A zero-byte photo for slot 2 must be skipped without stopping the upload of 111's own
        // photo.
        assertTrue(image(110, 2).createNewFile());              // empty: skipped, the next item's photo still goes
        jpeg(image(111, 1), 200, 150);

        review.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.SuccessInfoSent);
        StandInServer.Progress p110 = last(110), p111 = last(111);
        assertEquals(1, p111.images.size());
        assertEquals(40.0, p110.percent, 0);
        // The kind tells percent entries (1) from quantity entries (2), matching which field was
        // edited.
        assertEquals(1, p110.kind);
        assertEquals(6.0, p111.qty, 0);
        assertEquals(2, p111.kind);
        assertEquals(1, p110.images.size());
        // The comment and the photo upload finish in the background, so they are polled: the
        // comment reaches the server, the saved-comments table empties and the local photo is
        // deleted.
        assertTrue(AppRun.waitFor(() -> last(110).comment.equals("قالب آماده است"), 10000));
        assertTrue(AppRun.waitFor(() -> ValueKeeper.GetDBHelper().GetTableCount("tblSavedComments2", "") == 0, 10000));
        assertFalse(image(110, 1).exists());
        assertTrue(AppRun.server.imageNames().contains(p110.images.get(0)));
        // Both rows now hold the server's values and are marked synced (1.0): 110 at 40 % / 1200,
        // 111 at 50 % / 6.
        assertArrayEquals(new double[]{40.0, 1200.0, 1.0}, act(5010), 0);
        assertArrayEquals(new double[]{50.0, 6.0, 1.0}, act(5011), 0);
        ok();
        assertTrue(review.isFinishing());
        // The review finishes with result code 1578; passing it to the list under request code
        // 5889 makes the list finish as well.
        assertEquals(1578, shadowOf(review).getResultCode());
        list.onActivityResult(5889, shadowOf(review).getResultCode(), null);   // the review's result reaches the list
        assertTrue(list.isFinishing());
    }

    @Test
    public void reviewSentBySmsIsPendingUntilThePanelAnswers() throws Exception {
        // From here on progress goes by SMS instead of HTTP.
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "SendMethod", "Sms");
        Activity_ListActivitiesReview review = review(listOfServices(LoginTest.loginToMain()));
        jpeg(image(110, 1), 200, 150);                           // a photo taken for 110 before
        review.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.SuccessInfoSent);
        // While the panel has not answered, the sent value is stored negated and the row unsynced:
        // 110 keeps percent −40 (percent was sent), 111 keeps quantity −6.
        assertArrayEquals(new double[]{-40.0, 1200.0, 0.0}, act(5010), 0);
        assertArrayEquals(new double[]{50.0, -6.0, 0.0}, act(5011), 0);
        ok();
        assertTrue(review.isFinishing());
        assertEquals(1578, shadowOf(review).getResultCode());

        // The outgoing text has the form ^/20/project/codes/kinds/values: project 12, codes 110
        // and 111, kinds 1 (percent) and 2 (quantity), values 40 and 6. relaySms returns it and
        // the panel's answer flows back.
        assertEquals("^/20/12/110,111/1,2/40,6", AppRun.relaySms(USER));
        assertEquals(PANEL, ValueKeeper.getPanelNumber(AppRun.app()));
        // The answer gives server progress ids, which are kept per code and project in
        // tblSavedProgressesBySMS2 so that later photos can be attached to them.
        int id110 = last(110).id, id111 = last(111).id;
        assertArrayEquals(new double[]{40.0, 1200.0, 1.0}, act(5010), 0);
        assertArrayEquals(new double[]{50.0, 6.0, 1.0}, act(5011), 0);
        DataBaseHelper db = ValueKeeper.GetDBHelper();
        assertEquals(1, db.GetTableCount("tblSavedProgressesBySMS2", "A_ActivityCode = 110 AND P_ID = 12 AND SPS_ProgressID = " + id110));
        assertEquals(1, db.GetTableCount("tblSavedProgressesBySMS2", "A_ActivityCode = 111 AND P_ID = 12 AND SPS_ProgressID = " + id111));
        // The photo taken before the send is uploaded against the answered id 110 and then removed
        // locally.
        assertTrue(AppRun.waitFor(() -> AppRun.server.progress(id110).images.size() == 1, 10000));
        assertTrue(AppRun.waitFor(() -> !image(110, 1).exists(), 5000));
        // The outcome is reported in notification 9820.
        assertEquals(str(R.string.AdvanecPercentSuccessSentAndRegister), notificationText(9820));
    }

    static String notificationText(int id) {
        // Reads the text extra of a posted notification; it throws if nothing was posted under
        // that id.
        NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return String.valueOf(shadowOf(nm).getNotification(id).extras.getCharSequence("android.text"));
    }

    /**
     * Native graphics mode is needed so that the resized file and its pixels can be decoded and
     * inspected.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreTakenPickedDeletedAndTheCommentSaved() throws Exception {
        Activity_ListActivitiesReview review = review(listOfServices(LoginTest.loginToMain()));
        AppRun.waitFor(() -> true, 0);
        row(rows(review), 111).findViewById(R.id.imgBtnTakePic).performClick();
        DialogActivity_TakePic pic = AppRun.follow(DialogActivity_TakePic.class);
        // The dialog takes the activity code of the row whose camera button was pressed.
        assertEquals(111, pic.ActivityCode);

        pic.findViewById(R.id.imgvActivity1).performClick();     // camera
        pic.pop.getContentView().findViewById(R.id.btnPopUpTackPic).performClick();
        Intent camera = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(image(111, 1), 1600, 1200);
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap resized = BitmapFactory.decodeFile(image(111, 1).getPath());
        // A 1600×1200 camera image is scaled down to a width of 640.
        assertEquals(640, resized.getWidth());                   // resized
        int yellow = 0;                                          // the watermark, a line above the date
        // Counts strongly yellow pixels (red and green above 180, blue below 100) in a 16-row ×
        // 240-column strip near the bottom; more than 200 of those 3840 pixels must match.
        for (int y = resized.getHeight() - 40; y < resized.getHeight() - 24; y++)
            for (int x = 10; x < 250; x++) {
                int p = resized.getPixel(x, y);
                if (Color.red(p) > 180 && Color.green(p) > 180 && Color.blue(p) < 100)
                    yellow++;
            }
        assertTrue(yellow > 200);

        File gallery = jpeg(new File(ValueKeeper.DataBasePath, "DCIM/site.jpg"), 600, 400);
        File notJpeg = new File(ValueKeeper.DataBasePath, "DCIM/site.png");
        notJpeg.createNewFile();
        // An empty file with a .png name cannot be resized, so ResizePhoto returns null; the
        // gallery pick below relies on that refusal.
        assertNull(CameraHelper.ResizePhoto(notJpeg.getPath(), 80, 75, true, true, "Remote Project Management"));
        pic.findViewById(R.id.imgvActivity2).performClick();     // gallery: a PNG first, refused
        pic.pop.getContentView().findViewById(R.id.btnpopUpSelectPic).performClick();
        Intent chooser = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(pic).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notJpeg)));
        waitBox(R.string.invalid_image_file);
        // The refused pick leaves slot 2 empty; confirming the box reopens the chooser, and the
        // JPEG pick then fills the slot.
        assertFalse(image(111, 2).exists());
        ok();                                                    // the chooser opens again
        chooser = shadowOf(pic).getNextStartedActivityForResult().intent;
        shadowOf(pic).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        assertTrue(image(111, 2).exists());

        pic.findViewById(R.id.imgvActivity3).performClick();
        pic.pop.getContentView().findViewById(R.id.btnPopUpTackPic).performClick();
        camera = shadowOf(pic).getNextStartedActivityForResult().intent;
        jpeg(image(111, 3), 300, 200);
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(image(111, 3).exists());

        pic.findViewById(R.id.imgvActivity1).performClick();     // delete the first
        pic.pop.getContentView().findViewById(R.id.btnpopUpDeletePic).performClick();
        // Deleting slot 1 removes its file at once; slots 2 and 3 stay.
        assertFalse(image(111, 1).exists());

        ((EditText) pic.findViewById(R.id.txtComment)).setText("تابلو نصب شد");
        pic.findViewById(R.id.btnOk).performClick();
        assertTrue(pic.isFinishing());
        // OK saves the comment into tblSavedComments2 under activity 111 and project 12.
        assertEquals(1, ValueKeeper.GetDBHelper().GetTableCount("tblSavedComments2", "A_ActivityCode = 111 AND P_ID = 12 AND CM_Text = 'تابلو نصب شد'"));
        // A fresh dialog for 111 reloads both the saved comment and the photo in slot 2, compared
        // here by bitmap width.
        DialogActivity_TakePic again = Robolectric.buildActivity(DialogActivity_TakePic.class, new Intent().putExtra("ActivityCode", 111)).setup().get();
        assertEquals("تابلو نصب شد", ((EditText) again.findViewById(R.id.txtComment)).getText().toString());
        assertEquals(BitmapFactory.decodeFile(image(111, 2).getPath()).getWidth(), ((BitmapDrawable) ((ImageView) again.findViewById(R.id.imgvActivity2)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void oneActivityIsUpdatedFromThePerformedActivitiesReport() throws Exception {
        LoginTest.loginToMain();
        // The report is built from a slash-separated response: codes 110,111 followed by per-code
        // columns, so the list shows two rows.
        Activity_DoneActivitiesReport2 report = Robolectric.buildActivity(Activity_DoneActivitiesReport2.class, new Intent()
                .putExtra("ResponseStr", "110,111/20260101,20260101/20260201,20260201/30,30/20260105,20260105/20260202,20260202/28,28")
                .putExtra("ReportDesc", "")).setup().get();
        assertTrue(AppRun.waitFor(() -> rows(report).getAdapter() != null && rows(report).getChildCount() == 2, 10000));
        rows(report).getChildAt(0).findViewById(R.id.btnEditRow).performClick();
        Dialog_UpdatePercent dlg = AppRun.follow(Dialog_UpdatePercent.class);
        assertEquals("110", ((TextView) dlg.findViewById(R.id.lblActCodeValue)).getText().toString());
        // The dialog shows 110's stored progress: 25 % and 25 % of 3000 = 750.
        assertEquals("25.0", ((TextView) dlg.findViewById(R.id.lblLastPercentValue)).getText().toString());
        assertEquals("750.0", ((TextView) dlg.findViewById(R.id.lblLastValueValue)).getText().toString());

        // With no type chosen and no value, the dialog refuses locally with a toast and sends
        // nothing.
        dlg.findViewById(R.id.btnSaveProgress).performClick();  // empty
        assertEquals(str(R.string.please_fill_requires), toast());
        ((RadioButton) dlg.findViewById(R.id.rdbTypePercent)).setChecked(true);
        ((EditText) dlg.findViewById(R.id.txtNewProgressValue)).setText("150");
        // 150 % passes the local checks, is rejected by the server with code 5 and shown as
        // invalid_values.
        dlg.findViewById(R.id.btnSaveProgress).performClick();  // over 100: the server's code 5
        waitBox(R.string.invalid_values);
        ok();
        ((EditText) dlg.findViewById(R.id.txtNewProgressValue)).setText("40");
        dlg.findViewById(R.id.btnSaveProgress).performClick();
        waitBox(R.string.SuccessInfoSent);
        assertEquals(40.0, last(110).percent, 0);
        // After 40 % is accepted, the row holds 40 % / 1200 and is synced.
        assertArrayEquals(new double[]{40.0, 1200.0, 1.0}, act(5010), 0);
        ok();
        assertTrue(dlg.isFinishing());

        SharedPrefrencesHelper.setStringPref(AppRun.app(), "SendMethod", "Sms");
        ActivityController<Dialog_UpdatePercent> dotRun = Robolectric.buildActivity(Dialog_UpdatePercent.class, new Intent().putExtra("ActCode", "110")).setup();
        Dialog_UpdatePercent dot = dotRun.get();
        ((EditText) dot.findViewById(R.id.txtNewProgressValue)).setText(".");   // no number, as percent or quantity
        // A lone "." is not a number as either percent or quantity; each try is refused with the
        // same toast and leaves 110's row unchanged.
        for (int type : new int[]{R.id.rdbTypePercent, R.id.rdbTypeValue}) {
            ((RadioButton) dot.findViewById(type)).setChecked(true);
            dot.findViewById(R.id.btnSaveProgress).performClick();
            assertEquals(str(R.string.please_fill_requires), toast());
            assertArrayEquals(new double[]{40.0, 1200.0, 1.0}, act(5010), 0);
        }
        // Destroying the dialog must close its activity cursor.
        dotRun.destroy();   // back: the activity's row cursor goes with the dialog
        assertTrue(dot.crActDetail.isClosed());
        Dialog_UpdatePercent sms = Robolectric.buildActivity(Dialog_UpdatePercent.class, new Intent().putExtra("ActCode", "111")).setup().get();
        ((RadioButton) sms.findViewById(R.id.rdbTypeValue)).setChecked(true);
        ((EditText) sms.findViewById(R.id.txtNewProgressValue)).setText("6");
        sms.findViewById(R.id.btnSaveProgress).performClick();
        waitBox(R.string.SuccessInfoSent);
        // The SMS path marks the quantity pending (−6, unsynced) until the panel answers. The
        // single-activity text is ^/20/12/111/2/6, and the reply makes the row synced.
        assertArrayEquals(new double[]{50.0, -6.0, 0.0}, act(5011), 0);
        assertEquals("^/20/12/111/2/6", AppRun.relaySms(USER));
        assertEquals(6.0, last(111).qty, 0);
        assertEquals(1.0, act(5011)[2], 0);
    }

    @Test
    public void savedPhotosAreUploadedInTheBackground() throws Exception {
        LoginTest.loginToMain();
        // the main screen starts Service_RPM and its repeating alarm
        assertEquals(Service_RPM.class.getName(), shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
        // The repeating alarm interval is 15 minutes: 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, shadowOf((AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getIntervalMs());
        DataBaseHelper db = ValueKeeper.GetDBHelper();
        // progress ids the panel gave by SMS earlier (the seed's last records of 110 and 107)
        db.InsertIntoDB("tblSavedProgressesBySMS2", new String[]{"A_ActivityCode", "SPS_ProgressID", "P_ID"}, new Object[]{"110", "9035", "12"});
        db.InsertIntoDB("tblSavedProgressesBySMS2", new String[]{"A_ActivityCode", "SPS_ProgressID", "P_ID"}, new Object[]{"107", "9036", "12"});
        // Image counts before the uploads, so that each step can assert an exact increase.
        int before110 = AppRun.server.progress(9035).images.size(), before107 = AppRun.server.progress(9036).images.size();

        // Service_RPM, started by MyStartServiceReceiver (it uploads between 8 and 21 o'clock)
        TimeZone zone = TimeZone.getDefault();
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Shifts the default zone by 12 − utcHour hours so that local time is noon, inside the
        // service's upload hours; for example, at 03:00 UTC the zone becomes GMT+9. The finally
        // block restores the zone even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            jpeg(image(110, 1), 200, 150);
            jpeg(image(107, 1), 200, 150);
            // The boot broadcast must start Service_RPM; the service is then created and run
            // directly with the intent that was captured.
            AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            AppRun.waitFor(() -> true, 0);
            Intent start = shadowOf(AppRun.app()).getNextStartedService();
            assertEquals(Service_RPM.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(Service_RPM.class, start).create().startCommand(0, 1);
            // Success is seen when both photo files are gone; each progress record gains exactly
            // one image.
            assertTrue(AppRun.waitFor(() -> !image(110, 1).exists() && !image(107, 1).exists(), 10000));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(before110 + 1, AppRun.server.progress(9035).images.size());
        assertEquals(before107 + 1, AppRun.server.progress(9036).images.size());

        // NetworkStateReceiver, through Class_ImageSender, with the comment
        jpeg(image(110, 2), 200, 150);
        db.InsertIntoDB("tblSavedComments2", new String[]{"A_ActivityCode", "CM_Text", "P_ID"}, new Object[]{110, "کابل رسید", 12});
        // A connectivity change uploads the new 110 photo and the saved comment, then clears the
        // comment table.
        AppRun.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(AppRun.waitFor(() -> !image(110, 2).exists(), 10000));
        assertEquals(before110 + 2, AppRun.server.progress(9035).images.size());
        assertTrue(AppRun.waitFor(() -> AppRun.server.progress(9035).comment.equals("کابل رسید"), 10000));
        assertTrue(AppRun.waitFor(() -> db.GetTableCount("tblSavedComments2", "") == 0, 5000));

        // DialogActivity_SavedPicSender, by its intent
        jpeg(image(107, 2), 200, 150);
        jpeg(image(107, 3), 200, 150);
        // The sender dialog uploads whatever photos remain (107's slots 2 and 3), shows "2/2", and
        // leaves the Images directory empty.
        DialogActivity_SavedPicSender sender = Robolectric.buildActivity(DialogActivity_SavedPicSender.class).setup().get();
        waitBox(R.string.all_images_sent_to_server);
        assertEquals("2/2", ((TextView) sender.findViewById(R.id.lblItems)).getText().toString());
        assertEquals(before107 + 3, AppRun.server.progress(9036).images.size());
        assertEquals(0, new File(ValueKeeper.DataBasePath + "/Images").list().length);
        ok();
        assertTrue(sender.isFinishing());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void listChecksRefuseLowOrOverHundredValuesAndKeepToPermittedActivities() throws Exception {
        // This user has access type 2 and sees only activities 101..107, even with no WBS level
        // chosen.
        LoginTest.login("09122222222", "5678");                  // access type 2, activities 101..107
        Activity_WBS_Selector wbs = openWbs(AppRun.follow(FragmentActivity_Main.class));
        wbs.findViewById(R.id.btnNext).performClick();
        Activity_ListActivities2 list = AppRun.follow(Activity_ListActivities2.class);
        ListView lv = rows(list);
        assertEquals(7, lv.getAdapter().getCount());
        for (int code = 101; code <= 107; code++)
            row(lv, code);

        type(list, lv, 107, R.id.txtNewPercent, "40");           // stored 45
        // A value below the stored one is refused and the field cleared: 40 % against a stored 45
        // %, and 1000 against a stored 1125.
        assertEquals(str(R.string.NewPercentLessThanLast), toast());
        assertEquals("", field(lv, 107, R.id.txtNewPercent).getText().toString());
        type(list, lv, 107, R.id.txtNewVolume, "1000");          // stored 1125
        assertEquals(str(R.string.NewVolumeLessThanLast), toast());
        // Percents above 100 are refused the same way.
        type(list, lv, 105, R.id.txtNewPercent, "120");
        assertEquals(str(R.string.NewPercentGreatherHundred), toast());
        assertEquals("", field(lv, 105, R.id.txtNewPercent).getText().toString());
        // Without a physical weight factor only the percent can be entered; an activity already at
        // 100 % has its percent field disabled.
        assertFalse(field(lv, 106, R.id.txtNewVolume).isEnabled());      // no physical weight factor
        assertTrue(field(lv, 106, R.id.txtNewPercent).isEnabled());
        assertFalse(field(lv, 101, R.id.txtNewPercent).isEnabled());     // at 100 %
        type(list, lv, 107, R.id.txtNewPercent, "50");
        // 107's total is 1125 / 0.45 = 2500, so 50 % fills in 1250.
        assertEquals("1250", field(lv, 107, R.id.txtNewVolume).getText().toString());

        list.findViewById(R.id.btnNext).performClick();
        Activity_ListActivitiesReview review = AppRun.follow(Activity_ListActivitiesReview.class);
        // The refused edits leave no value behind, so only 107 reaches the review.
        assertEquals(1, rows(review).getAdapter().getCount());
    }

    @Test
    public void setNewPercentErrorsShowTheirMessages() throws Exception {
        Activity_ListActivities2 list = listOfServices(LoginTest.loginToMain());
        // "." passes the list and reaches the server, which answers with code 4, shown as
        // invalid_data_or_value_type.
        type(list, rows(list), 110, R.id.txtNewPercent, ".");   // no number: code 4
        list.findViewById(R.id.btnNext).performClick();
        Activity_ListActivitiesReview first = AppRun.follow(Activity_ListActivitiesReview.class);
        first.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.invalid_data_or_value_type);
        ok();
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "SendMethod", "Sms");
        first.findViewById(R.id.btnNext).performClick();           // by SMS the stored progress stays
        // By SMS the same input sends nothing, so 110 keeps 25 % / 750 and stays synced.
        assertArrayEquals(new double[]{25.0, 750.0, 1.0}, act(5010), 0);
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "SendMethod", "Internet");
        first.findViewById(R.id.btnCancel).performClick();

        Activity_ListActivitiesReview review = review(list);
        StandInServer.Activity a111 = AppRun.server.activity(12, 111);
        // Each step changes one thing on the server so that a different refusal is shown. With a
        // weight factor of 0 the quantity cannot be saved; with a total of 5 a quantity of 6 is
        // invalid.
        a111.wfP = 0;
        review.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.cannot_save_qty);
        ok();
        a111.wfP = 0.05;
        a111.total = 5;
        review.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.invalid_values);
        ok();
        a111.total = 12;
        // After the total is restored, limiting the user's access to other activities gives
        // wrong_act_code, and revoking project 12 gives wrong_project_id.
        AppRun.server.changeAccess(USER, 12, 1, "101", 2);
        review.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.wrong_act_code);
        ok();
        AppRun.server.revokeProject(USER, 12);
        review.findViewById(R.id.btnNext).performClick();
        waitBox(R.string.wrong_project_id);
        ok();
        // After every error box the loading box has closed, the review is still open, and nothing
        // was stored locally or on the server for 111.
        assertFalse(loading());
        assertFalse(review.isFinishing());
        assertArrayEquals(new double[]{25.0, 750.0, 1.0}, act(5010), 0);
        assertEquals(null, last(111));
    }

    @Test
    public void smsReplyCode20IsParsedPerActivityAndProject() throws Exception {
        LoginTest.loginToMain();
        DataBaseHelper db = ValueKeeper.GetDBHelper();
        // Sets both activities to pending values by hand: 110 with a negated percent, and 203 (row
        // 5103) with a negated quantity.
        db.UpdateDB("tblActivities", new String[]{"A_Percent", "A_QTY", "A_Synced"}, new Object[]{-40.0, 1200.0, 0}, "A_ID = 5010");
        db.UpdateDB("tblActivities", new String[]{"A_Percent", "A_QTY", "A_Synced"}, new Object[]{30.0, -12.0, 0}, "A_ID = 5103");
        // A reply is code 0 followed by groups split by "-": codes, progress ids and projects,
        // each comma-separated in the same order, so 110 gets 9101 in project 12 and 203 gets 9102
        // in project 14.
        AppRun.receiveSms(PANEL, "x^/20/0-110,203-9101,9102-12,14");
        // Each answered row gets its value made positive again and is marked synced.
        assertArrayEquals(new double[]{40.0, 1200.0, 1.0}, act(5010), 0);
        assertArrayEquals(new double[]{30.0, 12.0, 1.0}, act(5103), 0);
        assertEquals(1, db.GetTableCount("tblSavedProgressesBySMS2", "A_ActivityCode = 110 AND SPS_ProgressID = 9101 AND P_ID = 12"));
        assertEquals(1, db.GetTableCount("tblSavedProgressesBySMS2", "A_ActivityCode = 203 AND SPS_ProgressID = 9102 AND P_ID = 14"));
        assertEquals(str(R.string.AdvanecPercentSuccessSentAndRegister), notificationText(9820));

        int[] errors = {R.string.wrong_project_id, R.string.wrong_act_code, R.string.numberOfValuesAndActsNotEqual, R.string.invalid_data_or_value_type,
                R.string.invalid_values, R.string.wrong_type_qty_or_percent, R.string.cannot_save_qty, R.string.Err_PlzTryAgain};
        // For i from 0 to 6 the code sent is i + 1; for i = 7 it is 9, so each of the eight
        // messages is checked in turn on notification 9820.
        for (int i = 0; i < errors.length; i++) {                // codes 1..7, then 9 (8 is "not permitted")
            AppRun.receiveSms(PANEL, "x^/20/" + (i < 7 ? i + 1 : 9));
            assertEquals(str(errors[i]), notificationText(9820));
        }
        // A reply from a number other than the panel is ignored: no row is added for 9103 and the
        // table still holds only the 2 rows from above.
        AppRun.receiveSms("9121234567", "x^/20/0-111-9103-12");   // not the panel: ignored
        assertEquals(0, db.GetTableCount("tblSavedProgressesBySMS2", "SPS_ProgressID = 9103"));
        assertEquals(2, db.GetTableCount("tblSavedProgressesBySMS2", ""));
    }
}
