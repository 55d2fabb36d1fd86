/*
 * Shows the current project's report of performed activities, built from a slash-delimited
 * response string passed in the launching intent, and can export that report as a landscape PDF.
 * onCreate sets up a custom action bar with a title, a project subtitle, a search box, two
 * view-toggle buttons and a PDF button. It then checks the response and hands it to
 * ProcessDoneActivitiesReport on a worker thread behind a loading dialog. That method turns seven
 * comma-separated segments into DoneActReportItem rows, looking up each description in the local
 * database, and posts the header from MakeHeaderRow and a new adapter to the UI thread. The
 * adapter field is the shared state: until the load sets it, searching is ignored and a PDF export
 * ends in the retry message.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.MultiColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.torvezo.adapters.DoneActivitiesAdapter;
import com.torvezo.models.DoneActReportItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class Activity_DoneActivitiesReport2  extends AppCompatActivity {
    /**
     * Holds the most recently created instance, so the anonymous listeners, the worker thread and
     * MessageBox calls can reach it.
     */
    static Activity context;
    LinearLayout lnrMain;
    ListView lstvMain;
    DoneActivitiesAdapter adapter;
    int textSize;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so every later use in this method and its callbacks sees
        // this instance.
        context = this;
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View act = inflator.inflate(R.layout.search_actionbar_title, null);
        ((RelativeLayout) act.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
        ((TextView) act.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
        ((TextView) act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, false)));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);
        ((TextView) act.findViewById(R.id.txtSearchBox)).setTypeface(ValueKeeper.getTypeFace(context));
        ((TextView) act.findViewById(R.id.txtSearchBox)).setHint(PersianReshape.reshape(context, R.string.enterSearchText));
        ((TextView) act.findViewById(R.id.txtSearchBox)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The adapter is null until the background load has finished, so typing before
                    // then throws; the empty catch just ignores that keystroke.
                    adapter.getFilter().filter(s);
                } catch (Exception ex) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((Button) act.findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
            }
        });
        ((Button) act.findViewById(R.id.btnMenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
            }
        });
        ((Button) act.findViewById(R.id.btnPDF)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception here, such as unwritable storage, ends the export with a retry
                // message to the user.
                try {
                    // A launch with no extras bundle makes getExtras() return null, and the
                    // resulting exception ends in the retry toast below. If RepDate is absent,
                    // today's Persian date from ValueKeeper is used.
                    String RepDate = getIntent().getExtras().getString("RepDate", ValueKeeper.CurrentPersianDate());
                    String RepDescription = getIntent().getExtras().getString("ReportDesc");
                    int columns_number = 8;
                    String RepNamePref = PersianReshape.reshape(context, R.string.PerformedActivities);
                    // The file name is the reshaped report title, an underscore and a date part
                    // from ValueKeeper, so exports with the same date part share one name.
                    String fileName = RepNamePref + "_" + ValueKeeper.CurrentPersianDate_Safe() + ".pdf";
                    com.itextpdf.text.Document document = new com.itextpdf.text.Document();
                    // Reports go into an "RPM Reports" folder on external storage, which is
                    // created together with any missing parents.
                    File root = new File(Environment.getExternalStorageDirectory(), "RPM Reports");
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    final File Pdffile = new File(root, fileName);
                    // The writer has to be attached before open(), and the page size set before
                    // open(), so that the first page is landscape A4.
                    PdfWriter.getInstance(document, new FileOutputStream(Pdffile));
                    document.setPageSize(PageSize.A4.rotate());
                    document.open();
                    // Both fonts are embedded and use Identity-H encoding, so the Persian glyphs
                    // produced by PersianReshape render without fonts on the reader's device.
                    BaseFont bfYekan = BaseFont.createFont("assets/font/BYekan.ttf", BaseFont.IDENTITY_H, true);
                    Font fnYekan = new Font(bfYekan, 8);
                    BaseFont bfTitr = BaseFont.createFont("assets/font/TITRBOLD.TTF", BaseFont.IDENTITY_H, true);
                    Font fnTitr = new Font(bfTitr, 12);
                    Paragraph p11 = new Paragraph(PersianReshape.reshape(RepNamePref) + " \n\n", fnTitr);
                    p11.setAlignment(Element.ALIGN_CENTER);
                    // Each header line gets its own single-column MultiColumnText, whose simple
                    // column runs from 36 points to 36 points short of A4's width. The title,
                    // project and user blocks run right-to-left.
                    MultiColumnText mct1 = new MultiColumnText();
                    mct1.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
                    mct1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    mct1.addElement(p11);
                    document.add(mct1);
                    Paragraph p1 = new Paragraph(PersianReshape.reshape(ValueKeeper.getProjectName(context, false)) + " \n\n", fnTitr);
                    p1.setAlignment(Element.ALIGN_CENTER);
                    MultiColumnText mct = new MultiColumnText();
                    mct.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
                    mct.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    mct.addElement(p1);
                    document.add(mct);
                    // The description and date blocks set no run direction, so iText lays them out
                    // left-to-right. The description is also not passed through PersianReshape.
                    Paragraph p01 = new Paragraph(RepDescription + " \n\n", fnYekan);
                    p01.setAlignment(Element.ALIGN_CENTER);
                    MultiColumnText mct01 = new MultiColumnText();
                    mct01.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
                    mct01.addElement(p01);
                    document.add(mct01);
                    Paragraph p0 = new Paragraph(RepDate + " \n\n", fnYekan);
                    p0.setAlignment(Element.ALIGN_CENTER);
                    MultiColumnText mct0 = new MultiColumnText();
                    mct0.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
                    mct0.addElement(p0);
                    document.add(mct0);
                    // The user name from ValueKeeper is appended as it is, without reshaping.
                    Paragraph p2 = new Paragraph(PersianReshape.reshape(context, R.string.user) + ": " + ValueKeeper.getName(context) + " \n\n", fnYekan);
                    p2.setAlignment(Element.ALIGN_LEFT);
                    MultiColumnText mct2 = new MultiColumnText();
                    mct2.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
                    mct2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    mct2.addElement(p2);
                    document.add(mct2);
                    // Eight columns: the header row and every data row each add exactly eight
                    // cells in the same order, so each row stays aligned under its titles.
                    PdfPTable tablefactur = new PdfPTable(columns_number);
                    tablefactur.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    PdfPCell pcl_code = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ActivityCode), fnYekan));
                    pcl_code.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_code.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_code);
                    PdfPCell pcl_act_desc = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ActivityDescription), fnYekan));
                    pcl_act_desc.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_act_desc.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_act_desc);

                    PdfPCell pcl_program_begin = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.program_begin), fnYekan));
                    pcl_program_begin.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_program_begin.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_program_begin);

                    PdfPCell pcl_period_program = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.period_program), fnYekan));
                    pcl_period_program.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_period_program.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_period_program);

                    PdfPCell pcl_program_end = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.program_end), fnYekan));
                    pcl_program_end.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_program_end.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_program_end);
                    PdfPCell pcl_real_begin = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.real_begin), fnYekan));
                    pcl_real_begin.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_real_begin.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_real_begin);
                    PdfPCell pcl_period_real = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.period_real), fnYekan));
                    pcl_period_real.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_period_real.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_period_real);
                    PdfPCell pcl_real_end = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.real_end), fnYekan));
                    pcl_real_end.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    pcl_real_end.setPaddingBottom(10f);
                    tablefactur.addCell(pcl_real_end);


                    // Exports whatever the adapter's lstItems holds when the button is clicked.
                    // The activity code and the date and period values are reshaped, and the
                    // description is added as stored.
                    for (int J = 0; J < adapter.lstItems.size(); J++) {
                        DoneActReportItem item = adapter.lstItems.get(J);
                        PdfPCell pcl_actNo = new PdfPCell(new Phrase(PersianReshape.reshape(item.ActNo), fnYekan));
                        pcl_actNo.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_actNo.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_actNo);
                        PdfPCell pcl_actDesc = new PdfPCell(new Phrase(item.ActDesc, fnYekan));
                        pcl_actDesc.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_actDesc.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_actDesc);
                        PdfPCell pcl_programBegin = new PdfPCell(new Phrase(PersianReshape.reshape(item.ProgramBegin), fnYekan));
                        pcl_programBegin.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_programBegin.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_programBegin);
                        PdfPCell pcl_periodProgram = new PdfPCell(new Phrase(PersianReshape.reshape(item.PeriodProgram), fnYekan));
                        pcl_periodProgram.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_periodProgram.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_periodProgram);
                        PdfPCell pcl_programEnd = new PdfPCell(new Phrase(PersianReshape.reshape(item.ProgramEnd), fnYekan));
                        pcl_programEnd.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_programEnd.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_programEnd);
                        PdfPCell pcl_realBegin = new PdfPCell(new Phrase(PersianReshape.reshape(item.RealBegin), fnYekan));
                        pcl_realBegin.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_realBegin.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_realBegin);
                        PdfPCell pcl_periodReal = new PdfPCell(new Phrase(PersianReshape.reshape(item.PeriodReal), fnYekan));
                        pcl_periodReal.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_periodReal.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_periodReal);
                        PdfPCell pcl_realEnd = new PdfPCell(new Phrase(PersianReshape.reshape(item.RealEnd), fnYekan));
                        pcl_realEnd.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        pcl_realEnd.setPaddingBottom(10f);
                        tablefactur.addCell(pcl_realEnd);
                    }
                    // Six empty cells follow the data. With eight columns they fill six of the
                    // eight positions of one more row after the last item.
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    document.add(tablefactur);
                    document.addCreationDate();
                    // Closing the document finishes writing the PDF to the file; the messages
                    // below assume it is complete.
                    document.close();
                    Toast.makeText(context, PersianReshape.reshape(context, R.string.report_saved_in_folder) + " RPM Reports " + PersianReshape.reshape(context, R.string.in_sd_card_saved), Toast.LENGTH_LONG).show();
                    // Yes opens the saved file in any app that handles application/pdf through a
                    // file Uri, with NO_HISTORY so the viewer is not kept in the back stack. No
                    // does nothing.
                    MessageBox.Show(context, R.string.view_report, R.string.do_u_want_open_report, MessageBox.MessageBoxButtons.YesNo, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(Pdffile), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }
                    }, null, null, MessageBox.MessageBoxIcon.Question);

                    // Right after the dialog is shown, a share chooser is also started, offering
                    // the same file under a wildcard MIME type.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("*/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Pdffile));
                    startActivity(Intent.createChooser(sendIntent, PersianReshape.reshape("\u0627\u0631\u0633\u0627\u0644 \u0641\u0627\u06cc\u0644 \u06af\u0632\u0627\u0631\u0634")));
                } catch (Exception ex) {
                    // Any failure in the steps above, including unwritable storage, font loading
                    // or a missing extras bundle, lands here.
                    Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Installs the custom bar. The Toolbar parent only exists after this call, so removing its
        // content insets must come next, which lets the custom view fill the full width.
        getSupportActionBar().setCustomView(act);
        ((Toolbar) act.getParent()).setContentInsetsAbsolute(0, 0);
        // The list views are looked up only after setContentView, and the background load relies
        // on these fields being set before it starts.
        setContentView(R.layout.activity_daily_report);
        lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
        lstvMain = (ListView) findViewById(R.id.lstvMain);
        String ResponseStr = "";
        String ReportDesc = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ResponseStr = bundle.getString("ResponseStr");
            ReportDesc = bundle.getString("ReportDesc");
            try {
                String Title = bundle.getString("Title");
                // A missing Title gives null and throws, which the empty catch absorbs. An empty
                // Title keeps the reshaped app name, and any other value replaces it without
                // reshaping.
                if (!Title.equals(""))
                    ((TextView) act.findViewById(R.id.lblTitle)).setText(Title);
            } catch (Exception ex) {

            }
        }
        // The same string is split again in ProcessDoneActivitiesReport. Here it only checks for
        // at least two '/' segments, and with fewer the activity finishes without starting the
        // load.
        final String[] ar = ValueKeeper.Split(ResponseStr, '/');
        if (ar.length < 2) {
            Toast.makeText(context, PersianReshape.reshape(context, R.string.no_data_to_display), Toast.LENGTH_LONG).show();
            finish();

        } else {
            final String rs = ResponseStr;
            final String rd = ReportDesc;
            // The loading dialog stays up until the worker posts HideLoading. On the "-1" or empty
            // path it is never hidden, and the activity just finishes.
            MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.loading_data), true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProcessDoneActivitiesReport(rs, rd);
                }
            }).start();
        }
    }
    /**
     * Runs on a worker thread, so every view change is posted through runOnUiThread.
     */
    public void ProcessDoneActivitiesReport(String data, String ReportDesc) {
        // An empty string or "-1" counts as a failed response: a retry toast is shown and the
        // activity closes.
        if(!data.equals("") && !data.equals("-1")) {
            // Expects at least seven '/' segments, each with at least as many comma-separated
            // entries as the first. For example, "A1,A2/b1,b2/e1,e2/p1,p2/rb1,rb2/re1,re2/pr1,pr2"
            // gives two items; item 0 has ActNo A1, ProgramBegin b1, ProgramEnd e1, PeriodProgram
            // p1, RealBegin rb1, RealEnd re1, PeriodReal pr1.
            String[] arItems = data.split("/");
            String[] arActCodes = ValueKeeper.Split(arItems[0] , ',');
            String[] arProgramsBegin = ValueKeeper.Split(arItems[1] , ',');
            // The segment order differs from the column order: end dates come before periods in
            // the string (2 before 3, 5 before 6).
            String[] arPeriodPrograms = ValueKeeper.Split(arItems[3] , ',');
            String[] arProgramsEnd = ValueKeeper.Split(arItems[2] , ',');
            String[] arRealsBegin = ValueKeeper.Split(arItems[4] , ',');
            String[] arPeriodReals = ValueKeeper.Split(arItems[6] , ',');
            String[] arRealsEnd = ValueKeeper.Split(arItems[5] , ',');
            ArrayList<DoneActReportItem> lstItems = new ArrayList<>();
            // One item per activity code. Entries at index i in every other array belong to the
            // i-th code.
            for(int i=0;i<arActCodes.length;i++)
            {
                DoneActReportItem item = new DoneActReportItem();
                item.ActNo = arActCodes[i];
                // The code is quoted with sqlEscapeString and limited to the current project's ID,
                // so the lookup matches only this project's activity with that exact code.
                Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities" , "A_ActivityCode = " + DatabaseUtils.sqlEscapeString(arActCodes[i]) + " AND P_ID = " + ValueKeeper.getProjectID(context,false));
                if(cr != null && cr.getCount()>0)
                {
                    // The description is set only when a row is found. Otherwise ActDesc keeps
                    // DoneActReportItem's default.
                    item.ActDesc = cr.getString(cr.getColumnIndex("A_ActivityDescription"));
                }
                // Each cursor is closed inside the loop, so no cursor outlives its item.
                if(cr != null)
                    cr.close();
                item.ProgramBegin = arProgramsBegin[i];
                item.PeriodProgram = arPeriodPrograms[i];
                item.ProgramEnd = arProgramsEnd[i];
                item.RealBegin = arRealsBegin[i];
                item.PeriodReal = arPeriodReals[i];
                item.RealEnd = arRealsEnd[i];
                lstItems.add(item);
            }
            // The header is a row view with column titles, built with this activity and inserted
            // at index 0 of lnrMain so it sits above the list.
            final View header = MakeHeaderRow(this , textSize);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrMain.addView(header , 0);
                }
            });
            // The adapter is assigned before the UI post, so once the list appears, searching and
            // PDF export both see the loaded items.
            adapter = new DoneActivitiesAdapter(context, lstItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox.HideLoading(context);
                    lstvMain.setAdapter(adapter);
                }
            });
        }
        else {
            // This failure path keeps the toast and finish() together on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }



    /**
     * Inflates the done_acts_report_row layout and fills its eight labels with column titles in
     * place of data, in the same order as the PDF header. Each call returns a new, unattached
     * view.
     */
    public static View MakeHeaderRow(Activity act , int textSize)
    {
        // Inflated with a null parent so the caller decides where to attach it. Any layout params
        // from the root element are ignored.
        View header = act.getLayoutInflater().inflate(R.layout.done_acts_report_row , null);
        TextView lblActDesc = (TextView) header.findViewById(R.id.lblActDesc);
        TextView lblActNo = (TextView) header.findViewById(R.id.lblActNo);
        TextView lblProgramBegin = (TextView) header.findViewById(R.id.lblProgramBegin);
        TextView lblPeriodProgram = (TextView) header.findViewById(R.id.lblPeriodProgram);
        TextView lblProgramEnd = (TextView) header.findViewById(R.id.lblProgramEnd);
        TextView lblRealBegin = (TextView) header.findViewById(R.id.lblRealBegin);
        TextView lblPeriodReal = (TextView) header.findViewById(R.id.lblPeriodReal);
        TextView lblRealEnd = (TextView) header.findViewById(R.id.lblRealEnd);
        // Titles go through PersianReshape like the PDF header cells, so on-screen and exported
        // titles match.
        lblActDesc.setText(PersianReshape.reshape(act , R.string.ActivityDescription));
        lblActNo.setText(PersianReshape.reshape(act , R.string.ActivityCode));
        lblProgramBegin.setText(PersianReshape.reshape(act , R.string.program_begin));
        lblPeriodProgram.setText(PersianReshape.reshape(act , R.string.period_program));
        lblProgramEnd.setText(PersianReshape.reshape(act , R.string.program_end));
        lblRealBegin.setText(PersianReshape.reshape(act , R.string.real_begin));
        lblPeriodReal.setText(PersianReshape.reshape(act , R.string.period_real));
        lblRealEnd.setText(PersianReshape.reshape(act , R.string.real_end));
        lblActDesc.setTypeface(ValueKeeper.getTypeFace(act));
        lblActNo.setTypeface(ValueKeeper.getTypeFace(act));
        lblProgramBegin.setTypeface(ValueKeeper.getTypeFace(act));
        lblPeriodProgram.setTypeface(ValueKeeper.getTypeFace(act));
        lblProgramEnd.setTypeface(ValueKeeper.getTypeFace(act));
        lblRealBegin.setTypeface(ValueKeeper.getTypeFace(act));
        lblPeriodReal.setTypeface(ValueKeeper.getTypeFace(act));
        lblRealEnd.setTypeface(ValueKeeper.getTypeFace(act));

        // A selector background sets the header apart from the data rows below it.
        header.setBackgroundResource(R.drawable.btn_selector_magneta);
        return header;
    }
}
