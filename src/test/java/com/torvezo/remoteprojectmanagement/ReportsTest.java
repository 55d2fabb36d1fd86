/*
 * Robolectric tests drive the app's report screens end to end: log in, open Reports, pick a report
 * kind, then check the chart or list shown, the row written to tblSavedReports, PDF export and
 * sharing, and the error answers. Each test gets a fresh app run from AppRun in setUp that is
 * stopped in tearDown. The static field reports caches the reports screen so reportKind can reopen
 * another kind within one test, and setUp clears it. Expected content is built by server(), which
 * asks AppRun.server with the parameters the app is expected to send; saved rows are then compared
 * with that answer.
 */
package com.torvezo.remoteprojectmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvezo.chart.Activity_Column_Chart;
import com.torvezo.chart.Activity_Scurve_Chart;
import com.torvezo.chart.MultiAxisChart02View;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tools.hadi.DateHelper;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.swipegallery.Activity_SwipeGallery;

/**
 * Fixed screen qualifiers and native graphics give every test the same layout size and density, so
 * list rows and charts are laid out alike from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ReportsTest {

    /**
     * The seeded user's number: setUp stores it as the MobileNo preference, and server() sends it
     * as UserName.
     */
    static final String USER = "09121111111";

    @Before
    public void setUp() throws Exception {
        // The cached reports screen is cleared here because a value left from the previous test
        // would belong to a run that was already stopped.
        AppRun.start();
        reports = null;
        // Written after start so the preference lands in this run's app, matching the UserName
        // that server() puts in its expected request.
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "MobileNo", USER);
    }

    @After
    public void tearDown() {
        // Stopping here means the next test's start, or the reseeded start in the timing PDF test,
        // begins from a clean run.
        AppRun.stop();
    }

    /** Logged in, from the main screen: Reports, then the kind at the position (the saved-reports dialog opens). */
    static void openKind(int kind, boolean sms) throws Exception {
        // loginToMain leaves the main menu showing, and its list holds the Reports entry.
        FragmentActivity_Main main = LoginTest.loginToMain();
        // With sms false the SendMethod preference is left as the login set it, so the request
        // goes over the internet as the test names say.
        if (sms)
            SharedPrefrencesHelper.setStringPref(AppRun.app(), "SendMethod", "Sms");
        ListView items = (ListView) main.findViewById(R.id.lst_FragmentActivityMain);
        // Position 1 of the main list opens the reports screen that reportKind then follows.
        items.performItemClick(items.getChildAt(1), 1, 1);
        reportKind(kind);
    }

    /**
     * Shared by openKind and reportKind within one test, so a second reportKind call reuses the
     * same screen.
     */
    static Activity_Reports reports;

    /**
     * The first call follows the Activity_Reports started by the main menu; later calls skip that
     * step. In both cases the kind click starts the saved-reports dialog, which is returned.
     */
    static DialogActivity_LastReportSelector reportKind(int kind) throws Exception {
        if (reports == null)
            reports = AppRun.follow(Activity_Reports.class);
        ListView kinds = (ListView) reports.findViewById(R.id.lst_FragmentActivityMain);
        // A null view is passed and the kind serves as both position and id.
        kinds.performItemClick(null, kind, kind);
        return AppRun.follow(DialogActivity_LastReportSelector.class);
    }

    /** The stand-in's own answer for the seeded user's project 12, ReportDate today. */
    static String server(String method, String... keyValues) {
        // Example: server("DailyReport") sends UserName, the MD5 of "1234", ProjectID 12 and
        // today's date as yyyyMMdd (BASIC_ISO_DATE); extra pairs add keys or replace these
        // defaults.
        Map<String, String> p = new HashMap<>();
        p.put("UserName", USER);
        p.put("Password", ValueKeeper.GenerateMD5Hash("1234"));
        p.put("ProjectID", "12");
        p.put("ReportDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        // keyValues is read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            p.put(keyValues[i], keyValues[i + 1]);
        return AppRun.server.invoke(method, p);
    }

    static Cursor saved(String type) {
        // Asserts there is exactly one saved row of that R_Type and leaves the cursor on it;
        // callers read column 1, which the tests compare with the server content.
        Cursor c = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedReports", "R_Type = '" + type + "'");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView loadedList(Activity a) throws Exception {
        ListView l = (ListView) a.findViewById(R.id.lstvMain);
        // Polls for up to 10 seconds until the list has an adapter and at least one laid-out row;
        // callers read getChildAt(0) right after.
        assertTrue(AppRun.waitFor(() -> l.getAdapter() != null && l.getChildCount() > 0, 10000));
        return l;
    }

    /** The PDF button: a PDF under "RPM Reports" holding the lines, the view question and the share chooser. */
    static void exportsPdf(Activity a, String... lines) throws Exception {
        // The export folder is expected to hold only this file; the assertion on one file and the
        // delete at the end keep that true for later exports in the same test.
        File dir = new File(Environment.getExternalStorageDirectory(), "RPM Reports");
        ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.btnPDF).performClick();
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        byte[] b = Files.readAllBytes(files[0].toPath());
        // A real export must be over 1000 bytes and begin with the %PDF- header.
        assertTrue(b.length > 1000 && new String(b, 0, 5).equals("%PDF-"));
        // The share chooser is started first; then the dialog asks whether to view the file. Its
        // positive button, after a 100 ms pause, starts an ACTION_VIEW intent whose path must be
        // the same file.
        Intent share = AppRun.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this only waits out 100 ms before the next started intent
        // is read.
        AppRun.waitFor(() -> false, 100);
        Intent view = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(files[0].getAbsolutePath(), view.getData().getPath());
        files[0].delete();
    }

    @Test
    public void scurveByInternetIsDrawnSavedReopenedAndDeleted() throws Exception {
        openKind(0, false);
        Activity_WBS_Selector wbs = AppRun.follow(Activity_WBS_Selector.class);
        // The first child of lnrMain carries the level-1 spinner; index 1 is chosen there and in
        // the weight factor spinner.
        Spinner level1 = (Spinner) ((ViewGroup) wbs.findViewById(R.id.lnrMain)).getChildAt(0).findViewById(R.id.cboItem);
        level1.setSelection(1);                                                      // سازه
        ((Spinner) wbs.findViewById(R.id.cboReportWeightFactor)).setSelection(1);    // rial
        // A plain 100 ms pause between the selections and the Next click.
        AppRun.waitFor(() -> false, 100);
        wbs.findViewById(R.id.btnNext).performClick();
        Activity_Scurve_Chart chart = AppRun.follow(Activity_Scurve_Chart.class);

        Cursor row = saved("ScurveReport");
        String content = row.getString(row.getColumnIndex("R_Content"));
        // The saved R_Content must equal the server's reply for exactly these WbsIDs and WfKind.
        assertEquals(server("DetailedReport", "WbsIDs", "1,-3,4,-7,8,9,10,-", "WfKind", "2"), content);
        assertEquals("سازه", row.getString(row.getColumnIndex("R_Description")));
        List<?> labels = (List<?>) chart.getIntent().getSerializableExtra("chartLabels");
        // The content is slash-separated sections; the first holds comma-separated dates, one
        // chart label per date, the first label being its Persian form.
        assertEquals(content.split("/")[0].split(",").length, labels.size());
        assertEquals(ValueKeeper.convertEngDateToPersian(content.split("/")[0].split(",")[0]), labels.get(0));
        assertEquals("سازه", text(chart, R.id.lblReportLevels));
        assertEquals(row.getString(row.getColumnIndex("R_Date")), text(chart, R.id.lblReportDate));

        // Reusing the cached reports screen, kind 0 now lists the one saved report; tapping it
        // reopens the chart with the same labels, and its delete button empties the table.
        DialogActivity_LastReportSelector list = reportKind(0);                    // back on the reports screen
        ListView saved = (ListView) list.findViewById(R.id.lstLastReports);
        assertEquals(1, saved.getChildCount());
        saved.getChildAt(0).performClick();
        Activity_Scurve_Chart again = AppRun.follow(Activity_Scurve_Chart.class);
        assertEquals(labels, again.getIntent().getSerializableExtra("chartLabels"));
        saved.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblSavedReports", ""));
    }

    @Test
    public void columnBySmsComesBackThroughTheReceiverAndIsDrawn() throws Exception {
        openKind(1, true);
        Activity_WBS_Selector wbs = AppRun.follow(Activity_WBS_Selector.class);
        ((Spinner) wbs.findViewById(R.id.cboReportLevel)).setSelection(1);
        wbs.findViewById(R.id.btnNext).performClick();
        // relaySms returns the SMS the app sent, compared verbatim; the reply then comes back
        // through the receiver, which opens the chart.
        assertEquals("^/51/12/1/2/-1", AppRun.relaySms(USER));
        Activity_Column_Chart chart = AppRun.follow(Activity_Column_Chart.class);

        // Column 1 of the saved row is the content, the same column read by name as R_Content in
        // the S-curve test.
        String content = saved("ColumnReport").getString(1);
        assertEquals(server("ColumnReport", "WbsIDs", "-1", "WfKind", "1", "ReportLevel", "2"), content);
        // The reply gives four labels and a chart maximum of 100.
        assertEquals(4, ((List<?>) chart.getIntent().getSerializableExtra("chartLabels")).size());
        assertEquals("فونداسیون", ((List<?>) chart.getIntent().getSerializableExtra("chartLabels")).get(0));
        assertEquals(100, chart.getIntent().getIntExtra("max", 0));
    }

    @Test
    public void dailyByInternetAndThreeWeeklyBySmsShowTheGridSearchAndPdf() throws Exception {
        openKind(2, false);
        Activity_GridReport daily = AppRun.follow(Activity_GridReport.class);
        ListView rows = loadedList(daily);
        String content = saved("DailyReport").getString(1);
        assertEquals(server("DailyReport"), content);
        // One grid row per entry of the first slash section.
        assertEquals(content.split("/")[0].split(",").length, rows.getAdapter().getCount());
        assertEquals("ستون های طبقات یک تا پنج", text(rows.getChildAt(0).findViewById(R.id.lblActivityDesc)));
        exportsPdf(daily);
        // The search box lives in the action bar's custom view; typing filters the grid to one
        // row, waited for up to 5 seconds.
        EditText search = (EditText) daily.getSupportActionBar().getCustomView().findViewById(R.id.txtSearchBox);
        search.setText("کابل");
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));

        // Switching to SMS mid-test; reportKind(3) reuses the cached reports screen, so the next
        // request goes by text message.
        SharedPrefrencesHelper.setStringPref(AppRun.app(), "SendMethod", "Sms");
        reportKind(3);
        assertEquals("^/53/12", AppRun.relaySms(USER));
        Activity_GridReport weekly = AppRun.follow(Activity_GridReport.class);
        assertEquals(server("ThreeWeeklyReport"), saved("ThreeWeeklyReport").getString(1));
        // As with the daily report, the row count equals the number of entries in the first
        // section of the reply.
        assertEquals(server("ThreeWeeklyReport").split("/")[0].split(",").length, loadedList(weekly).getAdapter().getCount());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Opens the picker of the button and sets the Persian date of the day. */
    static void pickDate(Activity a, int button, LocalDate day) throws Exception {
        // Both zero-length waits give the dialog a turn around the click before it is read or
        // confirmed.
        a.findViewById(button).performClick();
        AppRun.waitFor(() -> true, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // DateHelper takes the Gregorian year, month and day and yields the Iranian ones written
        // into the pickers.
        DateHelper d = new DateHelper(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        NumberPicker[] p = new NumberPicker[3];
        // The pickers are taken in depth-first order and set as year, month, day; the array has
        // room for three, so a dialog with a fourth picker would throw.
        collectPickers(picker.getWindow().getDecorView(), p, new int[1]);
        p[0].setValue(d.getIranianYear());
        p[1].setValue(d.getIranianMonth());
        p[2].setValue(d.getIranianDay());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true, 0);
    }

    /**
     * Depth-first walk; the one-element array n is a counter shared across recursive calls, so
     * each picker found fills the next slot.
     */
    static void collectPickers(View v, NumberPicker[] out, int[] n) {
        if (v instanceof NumberPicker)
            out[n[0]++] = (NumberPicker) v;
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectPickers(((ViewGroup) v).getChildAt(i), out, n);
    }

    @Test
    public void performedActivitiesBetweenPickedDatesListEditAndPdf() throws Exception {
        openKind(6, false);
        Activity_DoneActivitiesReport1 form = AppRun.follow(Activity_DoneActivitiesReport1.class);
        LocalDate today = LocalDate.now();
        // A start date one day after today, the end, gives no data: a message dialog and no saved
        // row.
        pickDate(form, R.id.btnChangeStartDate, today.plusDays(1));                   // after the end: no data
        form.findViewById(R.id.btnNext).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null, 10000));
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblSavedReports", ""));

        // Ten days back gives a range with data, and the second report screen opens.
        pickDate(form, R.id.btnChangeStartDate, today.minusDays(10));
        form.findViewById(R.id.btnNext).performClick();
        Activity_DoneActivitiesReport2 report = AppRun.follow(Activity_DoneActivitiesReport2.class);
        ListView rows = loadedList(report);
        // Two yyyyMMdd dates joined by a comma, split again below into StartDate and EndDate.
        String range = today.minusDays(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "," + today.format(DateTimeFormatter.BASIC_ISO_DATE);
        String content = saved("PerformedActivities").getString(1);
        // This request uses the key WFKind, and the saved content must match that answer.
        assertEquals(server("DoneActivitiesReport", "StartDate", range.split(",")[0], "EndDate", range.split(",")[1], "WFKind", "1"), content);
        assertEquals(content.split("/")[0].split(",").length, rows.getAdapter().getCount());
        exportsPdf(report);
        // The row's edit button starts Dialog_UpdatePercent, carrying the first activity code of
        // the reply as ActCode.
        rows.getChildAt(0).findViewById(R.id.btnEditRow).performClick();
        Intent edit = AppRun.nextStarted();
        assertEquals(Dialog_UpdatePercent.class.getName(), edit.getComponent().getClassName());
        assertEquals(content.split("/")[0].split(",")[0], edit.getStringExtra("ActCode"));
    }

    @Test
    public void problemsWithImagesOpenTheGalleryAtTheTappedOne() throws Exception {
        openKind(5, false);
        Activity_ProblemsReport1 form = AppRun.follow(Activity_ProblemsReport1.class);
        ((CheckBox) form.findViewById(R.id.chkShowImages)).setChecked(true);
        pickDate(form, R.id.btnChangeStartDate, LocalDate.now().minusDays(5));
        form.findViewById(R.id.btnNext).performClick();
        Activity_ProblemsReport2 report = AppRun.follow(Activity_ProblemsReport2.class);
        ListView rows = loadedList(report);
        assertEquals(1, ValueKeeper.GetDBHelper().GetTableCount("tblSavedReports", "R_Type = 'ProblemsReport_img'"));
        assertEquals(3, rows.getAdapter().getCount());                               // 112 (photo), 110 (comment), 107 (2 photos)
        View last = rows.getChildAt(2);
        assertEquals("قالب بندی سقف دوم با تاخیر شروع شد", text(last.findViewById(R.id.lblProblems)));
        // The middle row has no photo, so its first image view gets no click listener.
        assertFalse(rows.getChildAt(1).findViewById(R.id.imgvImage1).hasOnClickListeners());
        // Tapping the second image of the last row opens the gallery with that row's two photos,
        // starting at the tapped one.
        last.findViewById(R.id.imgvImage2).performClick();
        Intent gallery = AppRun.nextStarted();
        assertEquals(Activity_SwipeGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, Activity_SwipeGallery.lstimgItems.size());
        // Section 7 of the saved reply, split on commas by ValueKeeper.Split, gives the photo id
        // at index 2; the gallery URL is ImageBaseURL plus that id plus ".jpg".
        String image2 = ValueKeeper.Split(saved("ProblemsReport_img").getString(1).split("/")[7], ',')[2];   // the tapped photo
        assertEquals(ValueKeeper.ImageBaseURL + image2 + ".jpg",
                Activity_SwipeGallery.lstimgItems.get(gallery.getIntExtra("position", -1)).url);

        // Here the search box is in the activity layout rather than the action bar; clearing it
        // brings back all three rows.
        EditText search = (EditText) report.findViewById(R.id.txtSearchBox);
        search.setText("قالب");
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
        search.setText("");
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 3, 5000));
        exportsPdf(report);
    }

    @Test
    public void timingProgramShowsPlannedAndRealDatesAndPdf() throws Exception {
        openKind(7, false);
        Activity_TimingProgram report = AppRun.follow(Activity_TimingProgram.class);
        ListView rows = loadedList(report);
        assertEquals(server("TimingProgramReport"), saved("TimingProgram").getString(1));
        // The seeded project yields 14 timing rows.
        assertEquals(14, rows.getAdapter().getCount());
        View first = rows.getChildAt(0);
        // The first row's start date is the Persian form of the planned start of activity 101 in
        // project 12.
        assertEquals(ValueKeeper.convertEngDateToPersian(AppRun.server.activity(12, 101).start.format(DateTimeFormatter.BASIC_ISO_DATE)),
                text(first.findViewById(R.id.lblStartDate)));
        assertFalse(text(first.findViewById(R.id.lblRealFinishDate)).isEmpty());
        exportsPdf(report);
    }

    @Test
    public void timingPdfKeepsTheColumnsWhenTheFirstActivityHasFewerLevels() throws Exception {
        // The run is restarted from a copy of the seed in which an extra activity, code 115, is
        // inserted ahead of the record for 101, so it becomes the first activity; the copy is
        // deleted on exit.
        AppRun.stop();
        File seed = File.createTempFile("seed", ".txt");
        seed.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("stubs/server/seed.txt").toPath()), "UTF-8");
        Files.write(seed.toPath(), text.replace("activity|12|101|", "activity|12|115|5015|نقشه برداری|3|1|0.01|0.01|0.01|T-5|T+5\nactivity|12|101|").getBytes("UTF-8"));
        AppRun.start(seed);
        openKind(7, false);
        Activity_TimingProgram report = AppRun.follow(Activity_TimingProgram.class);
        // The inserted activity adds a 15th row.
        assertEquals(15, loadedList(report).getAdapter().getCount());
        report.getSupportActionBar().getCustomView().findViewById(R.id.btnPDF).performClick();
        // The export is read straight from the folder rather than through exportsPdf, so no share
        // or view steps run.
        PdfReader pdf = new PdfReader(new File(Environment.getExternalStorageDirectory(), "RPM Reports").listFiles()[0].getAbsolutePath());
        List<Integer> codeAcross = new java.util.ArrayList<>();    // where each activity code starts across the (rotated) landscape page
        for (int page = 1; page <= pdf.getNumberOfPages(); page++)
            new PdfReaderContentParser(pdf).processContent(page, new SimpleTextExtractionStrategy() {
                @Override
                public void renderText(TextRenderInfo t) {
                    // The pattern matches exactly the codes 101 to 115: "1" then 01–09 or 10–15.
                    // For example "107" matches and "116" does not.
                    if (t.getText().matches("1(0[1-9]|1[0-5])"))
                        codeAcross.add(Math.round(t.getBaseline().getStartPoint().get(1)));
                }
            });
        assertEquals(15, codeAcross.size());
        // All 15 codes share one coordinate, so the code column stays in one place even when the
        // first activity has fewer levels.
        assertEquals(1, new java.util.HashSet<>(codeAcross).size());
    }

    @Test
    public void aUserWithoutTheReportGetsTheNotPermittedMessage() throws Exception {
        // A second seeded user who lacks the timing report logs in and reaches the main menu the
        // same way.
        LoginTest.login("09122222222", "5678");
        FragmentActivity_Main main = AppRun.follow(FragmentActivity_Main.class);
        ListView items = (ListView) main.findViewById(R.id.lst_FragmentActivityMain);
        items.performItemClick(null, 1, 1);
        reportKind(7);
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null, 10000));
        assertEquals(AppRun.app().getString(R.string.you_have_not_permitted_for_report),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused report writes nothing to tblSavedReports.
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblSavedReports", ""));
    }

    /**
     * Builds a report activity straight from a reply string through the RepType, ResponseStr and
     * ShowImages extras, with no request; setup() runs it through create, start and resume.
     */
    static <T extends Activity> T report(Class<T> cls, String type, String reply) {
        Intent in = new Intent(AppRun.app(), cls).putExtra("RepType", type).putExtra("ResponseStr", reply).putExtra("ShowImages", true);
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so the contains checks fail instead of
        // throwing.
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReplyFormatIsReadAndItsErrorAnswersAreShown() throws Exception {
        LoginTest.loginToMain();
        // After a 200 ms pause the queue of started intents is drained, so later nextStarted calls
        // return only what the calls below start.
        AppRun.waitFor(() -> false, 200);
        while (AppRun.nextStarted() != null) ;
        // A well-formed S-curve reply returns true and starts the chart: two dates give two
        // labels, and in this example the third section becomes dsProgram.
        assertTrue(Activity_WBS_Selector.ProcessSurveReportData("20260131,20260228/10,25/10,15/8,20/8,12", AppRun.app(), "D", "L"));
        Intent scurve = AppRun.nextStarted();
        assertEquals(java.util.Arrays.asList("1404/11/11", "1404/12/09"), scurve.getSerializableExtra("chartLabels"));
        assertEquals(java.util.Arrays.asList(10.0, 15.0), scurve.getSerializableExtra("dsProgram"));
        assertEquals(20, scurve.getIntExtra("max", 0));
        // Two codes give two names, and max is the largest value in the reply, 60.
        assertTrue(Activity_WBS_Selector.ProcessColumnReportData("3,4/40,60/35,50", AppRun.app(), "D", "L"));
        Intent column = AppRun.nextStarted();
        assertEquals(java.util.Arrays.asList("فونداسیون", "اسکلت"), column.getSerializableExtra("chartLabels"));
        assertEquals(60, column.getIntExtra("max", 0));
        assertNotNull(new MultiAxisChart02View(AppRun.app()).bindChart());            // the view without data
        // The one-field reply "8" returns false and shows the not-permitted toast; "1,2/x" also
        // returns false and starts nothing.
        assertFalse(Activity_WBS_Selector.ProcessSurveReportData("8", AppRun.app(), "D", "L"));
        AppRun.waitFor(() -> true, 0);
        assertTrue(toast().contains(AppRun.app().getString(R.string.you_have_not_permitted_for_report)));
        assertFalse(Activity_WBS_Selector.ProcessColumnReportData("1,2/x", AppRun.app(), "D", "L"));
        assertNull(AppRun.nextStarted());

        // In the Delays grid the first row's delay label shows the first value of the second
        // section, 12, as "12.0".
        ListView delays = loadedList(report(Activity_GridReport.class, "Delays", "106,107/12,8/82.14,60.78/60,45"));
        assertEquals(2, delays.getAdapter().getCount());
        assertEquals("12.0", text(delays.getChildAt(0).findViewById(R.id.lblDelay)));
        // The reply "0" means no data, so the activity finishes at once.
        assertTrue(report(Activity_GridReport.class, "Daily", "0").isFinishing());   // no data
        // Code 999 still gets a row, and the row for 106 still fills its WBS layout.
        ListView unknown = loadedList(report(Activity_GridReport.class, "Delays", "999,106/5,12/50,82.14/40,60"));
        assertEquals(2, unknown.getAdapter().getCount());                           // 999 is not in the local table
        assertTrue(((ViewGroup) unknown.getChildAt(1).findViewById(R.id.lnrWBSs)).getChildCount() > 0);

        // The yyyyMMdd field shows as a Persian date and "083000" as "08:30:00".
        View problem = loadedList(report(Activity_ProblemsReport2.class, null, "110/20261216/083000/25/750/a/,/,/,")).getChildAt(0);
        assertEquals("1405/09/25", text(problem.findViewById(R.id.lblDate)));
        assertEquals("08:30:00", text(problem.findViewById(R.id.lblTime)));
        // Empty image fields leave the first image without a click listener.
        View noImages = loadedList(report(Activity_ProblemsReport2.class, null, "110/20261216/083000/25/750/a///")).getChildAt(0);
        assertFalse(noImages.findViewById(R.id.imgvImage1).hasOnClickListeners());
        // The real end label shows the sixth field of the reply.
        View done = loadedList(report(Activity_DoneActivitiesReport2.class, null, "101/1/2/1/3/4/1")).getChildAt(0);
        assertEquals("4", text(done.findViewById(R.id.lblRealEnd)));
        // The real start is shown in Persian form, while the 0 in the third field leaves the real
        // finish label empty.
        View timing = loadedList(report(Activity_TimingProgram.class, null, "101/20261216/0/100")).getChildAt(0);
        assertEquals("1405/09/25", text(timing.findViewById(R.id.lblRealStartDate)));
        assertEquals("", text(timing.findViewById(R.id.lblRealFinishDate)));

        // Both error replies arrive through the SMS receiver and only raise toasts; the check
        // below shows none saved a report.
        AppRun.receiveSms("9350000005", "x^/52/0");                                  // the panel had nothing
        assertTrue(toast().contains(AppRun.app().getString(R.string.Err_PlzTryAgain)));
        AppRun.receiveSms("9350000005", "x^/50/8");
        assertTrue(toast().contains(AppRun.app().getString(R.string.you_have_not_permitted_for_report)));
        assertEquals(0, ValueKeeper.GetDBHelper().GetTableCount("tblSavedReports", ""));
    }
}
