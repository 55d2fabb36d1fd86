/*
 * Shows a project's timing-program report as an on-screen list and exports it as a landscape PDF
 * table. onCreate builds a custom action bar with search, menu and PDF buttons, reads a
 * '/'-separated response string from the intent, and hands it to ProcessTimingReport on a worker
 * thread. That worker pairs each activity code in the response with its tblActivities row and its
 * level descriptions from tblLevels, producing TimingProgramReportItem objects. It then posts a
 * header row from MakeHeaderRow and a TimingProgramAdapter to the UI thread. The search box and
 * PDF button both read the adapter field, so they only act once the worker has assigned it; before
 * that, their catch blocks absorb the failure.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.itextpdf.text.Document;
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
import com.torvezo.adapters.TimingProgramAdapter;
import com.torvezo.models.TimingProgramReportItem;
import com.torvezo.models.WBSItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class Activity_TimingProgram extends AppCompatActivity {
    /**
     * Set to this activity at the start of onCreate. The static MakeHeaderRow reads it for the WBS
     * label text, and the listeners and worker use it for resources, toasts, dialogs and database
     * lookups.
     */
    static Activity context;
    int textSize;
    ListView lstvMain;
    LinearLayout lnrMain;
    /**
     * Assigned on the worker thread near the end of ProcessTimingReport and null until then. The
     * search filter and the PDF export both go through it.
     */
    TimingProgramAdapter adapter;

    /**
     * Inflates one timing_report_row and fills its fixed columns with reshaped resource titles in
     * the app typeface. It then appends WBSCount label columns to lnrWBSs. ProcessTimingReport
     * calls it from its worker thread with the project's level count and attaches the result on
     * the UI thread.
     */
    public static View MakeHeaderRow(Activity act, int textSize, int WBSCount) {

        View hrView = act.getLayoutInflater().inflate(R.layout.timing_report_row, null);

        TextView lblRealPercent = (TextView) hrView.findViewById(R.id.lblRealPercent);
        TextView lblPercent = (TextView) hrView.findViewById(R.id.lblPercent);
        TextView lblRealFinishDate = (TextView) hrView.findViewById(R.id.lblRealFinishDate);
        TextView lblRealStartDate = (TextView) hrView.findViewById(R.id.lblRealStartDate);
        TextView lblDuration = (TextView) hrView.findViewById(R.id.lblDuration);
        TextView lblFinishDate = (TextView) hrView.findViewById(R.id.lblFinishDate);
        TextView lblStartDate = (TextView) hrView.findViewById(R.id.lblStartDate);
        TextView lblActDesc = (TextView) hrView.findViewById(R.id.lblActDesc);
        TextView lblActNo = (TextView) hrView.findViewById(R.id.lblActNo);
        LinearLayout lnrWBSs= (LinearLayout) hrView.findViewById(R.id.lnrWBSs);


        lblRealPercent.setText(PersianReshape.reshape(act, R.string.plan));
        lblPercent.setText(PersianReshape.reshape(act, R.string.real));
        lblRealFinishDate.setText(PersianReshape.reshape(act, R.string.real_finish_date));
        lblRealStartDate.setText(PersianReshape.reshape(act, R.string.real_start_date));
        lblDuration.setText(PersianReshape.reshape(act, R.string.num_of_days));
        lblFinishDate.setText(PersianReshape.reshape(act, R.string.finish_date));
        lblStartDate.setText(PersianReshape.reshape(act, R.string.start_date));
        lblActDesc.setText(PersianReshape.reshape(act, R.string.ActivityDescription));
        lblActNo.setText(PersianReshape.reshape(act, R.string.ActivityCode));

        lblRealPercent.setTypeface(ValueKeeper.getTypeFace(act));
        lblPercent.setTypeface(ValueKeeper.getTypeFace(act));
        lblRealFinishDate.setTypeface(ValueKeeper.getTypeFace(act));
        lblRealStartDate.setTypeface(ValueKeeper.getTypeFace(act));
        lblDuration.setTypeface(ValueKeeper.getTypeFace(act));
        lblFinishDate.setTypeface(ValueKeeper.getTypeFace(act));
        lblStartDate.setTypeface(ValueKeeper.getTypeFace(act));
        lblActDesc.setTypeface(ValueKeeper.getTypeFace(act));
        lblActNo.setTypeface(ValueKeeper.getTypeFace(act));

        // Labels are added from WBSCount down to 1, so a count of 3 adds the titles numbered 3, 2,
        // 1 in that order, each with a fixed 300-pixel width. A count of zero adds none.
        for (int i = WBSCount; i >0; i--) {
            TextView lbl = new TextView(act);
            lbl.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
            // The title text comes from the static context field rather than act, so onCreate must
            // have set context before this runs.
            lbl.setText(PersianReshape.reshape(context, R.string.WbsDesc) + " " + i);
            lbl.setGravity(Gravity.CENTER);
            lbl.setTypeface(ValueKeeper.getTypeFace(act));
            lbl.setTextColor(Color.WHITE);
            lbl.setTextSize(17);
            lnrWBSs.addView(lbl);
        }

        hrView.setBackgroundResource(R.drawable.btn_selector_magneta);

        return hrView;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that every later use, including the static MakeHeaderRow,
        // sees this instance.
        context = this;
        super.onCreate(savedInstanceState);

        // The built-in home icon and title are hidden in favour of a custom view, which is
        // attached further down with setCustomView.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Inflated with a null parent. Its root becomes the action bar's custom view, and its
        // parent is cast to Toolbar only after setCustomView has run.
        final View act = ((LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_actionbar_title, null);

        RelativeLayout rlt = (RelativeLayout) act.findViewById(R.id.rltTitle);
        rlt.setBackgroundColor(getResources().getColor(R.color.color_ActionBar));

        ((TextView) act.findViewById(R.id.lblTitle)).setText(
                PersianReshape.reshape(getString(R.string.PersianAppName)));
        ((TextView) act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));
        ((TextView) act.findViewById(R.id.lblSubTitle))
                .setText(PersianReshape.reshape(context, R.string.Project) + " : " +
                        PersianReshape.reshape(ValueKeeper.getProjectName(context, false)));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
        ((TextView) act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);

        ((TextView) act.findViewById(R.id.txtSearchBox)).setTypeface(ValueKeeper.getTypeFace(context));
        ((TextView) act.findViewById(R.id.txtSearchBox))
                .setHint(PersianReshape.reshape(context, R.string.enterSearchText));

        ((TextView) act.findViewById(R.id.txtSearchBox)).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // Each keystroke passes the whole current text to the adapter's
                            // filter. Until the worker has assigned adapter, this call throws and
                            // the catch ignores it, so typing that early filters nothing.
                            adapter.getFilter().filter(s);
                        } catch (Exception e) {

                        }
                    }

                    // TextWatcher requires all three callbacks; only onTextChanged does any work.
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
        ((Button) act.findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
            // Each press advances the action bar's ViewAnimator by one child. btnMenu takes the
            // same step.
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
                // The whole PDF is built synchronously on the UI thread inside one try block. Any
                // exception ends the export with no message: missing extras, a null adapter, an
                // empty item list or an I/O error.
                try {

                    // Both values come from the launching intent. RepDate falls back to the
                    // current Persian date and the description to an empty string. If getExtras
                    // returns null, the call throws and aborts the export.
                    final String RepDate= getIntent().getExtras().getString("RepDate", ValueKeeper.CurrentPersianDate());
                    final String RepDescription = getIntent().getExtras().getString("ReportDesc", "");

                    // The column count is taken from the item with the most WBS entries. An empty
                    // list throws here and nothing is exported. Example: 3 WBS entries give
                    // 3 + 8 = 11 columns.
                    int wbs_count =  adapter.lstItems.get(0).lstWBSs.size();
                    for (TimingProgramReportItem it : adapter.lstItems)
                        wbs_count = Math.max(wbs_count, it.lstWBSs.size());
                    // one column per WBS level plus the eight fixed activity columns
                    final int columns_number = wbs_count + 8;
                    // The reshaped report name serves both as the file-name prefix and, after
                    // being reshaped a second time, as the first heading.
                    String RepNamePref =  PersianReshape.reshape(context,R.string.timing_program);
                    // Example: a prefix P and a safe date D give P_D.pdf. FileOutputStream
                    // truncates an existing file, so a repeat export with the same name replaces
                    // the earlier one.
                    final String fileName = RepNamePref + "_" +
                            ValueKeeper.CurrentPersianDate_Safe() + ".pdf";

                    Document document = new Document();

                    // Reports go to an "RPM Reports" folder at the external storage root. mkdirs
                    // creates it, with any missing parents, on first export, and the toast below
                    // names the same folder.
                    final File root = new File(Environment.getExternalStorageDirectory(), "RPM Reports");
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    final File Pdffile = new File(root, fileName);

                    // The writer must be attached before open so that it receives the page
                    // content. document.close() later closes this stream.
                    PdfWriter.getInstance(document, new FileOutputStream(Pdffile));

                    // Set before open so the first page is already landscape; rotate swaps A4's
                    // width and height.
                    document.setPageSize(PageSize.A4.rotate());
                    document.open();


                    // IDENTITY_H with EMBEDDED writes the glyphs into the PDF, so Persian text
                    // renders without the font installed on the reading device. BYekan at 8 points
                    // is used for body text and table cells, and bold Titr at 12 for the two
                    // headings.
                    BaseFont bfYekan = BaseFont.createFont("assets/font/BYekan.ttf",
                            BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                    Font fnYekan = new Font(bfYekan, 8);

                    BaseFont bfTitr = BaseFont.createFont("assets/font/TITRBOLD.TTF",
                            BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                    Font fnTitr = new Font(bfTitr, 12);

                    Paragraph p11 = new com.itextpdf.text.Paragraph(
                            PersianReshape.reshape(RepNamePref) + " \n\n", fnTitr);
                    p11.setAlignment(Element.ALIGN_CENTER);
                    // Each text block sits in its own single-column MultiColumnText. The column
                    // runs from x=36 to A4's portrait width minus 36, that is 36 to 559 points, on
                    // a rotated page 842 points wide.
                    MultiColumnText mct1 = new MultiColumnText();
                    mct1.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
                    // The RTL run direction lays the Persian heading out right to left. The
                    // description and date blocks below do not set it.
                    mct1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    mct1.addElement(p11);
                    document.add(mct1);

                    Paragraph p1 = new com.itextpdf.text.Paragraph(
                            PersianReshape.reshape(ValueKeeper.getProjectName(context, false)) + " \n\n", fnTitr);
                    p1.setAlignment(Element.ALIGN_CENTER);
                    MultiColumnText mct = new MultiColumnText();
                    mct.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
                    mct.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    mct.addElement(p1);
                    document.add(mct);

                    // The description is added exactly as received, without reshape, unlike the
                    // headings.
                    Paragraph p01 = new com.itextpdf.text.Paragraph(
                            RepDescription + " \n\n", fnYekan);
                    p01.setAlignment(Element.ALIGN_CENTER);
                    MultiColumnText mct01 = new MultiColumnText();
                    mct01.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
                    mct01.addElement(p01);
                    document.add(mct01);

                    // The report date is also added unreshaped, in the body font.
                    Paragraph p0 = new com.itextpdf.text.Paragraph(
                            RepDate + " \n\n", fnYekan);
                    p0.setAlignment(Element.ALIGN_CENTER);
                    MultiColumnText mct0 = new MultiColumnText();
                    mct0.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
                    mct0.addElement(p0);
                    document.add(mct0);

                    // The user line joins the reshaped label with the unreshaped
                    // ValueKeeper.getName value. It is left-aligned inside an RTL column.
                    Paragraph p2 = new com.itextpdf.text.Paragraph(
                            PersianReshape.reshape(context, R.string.user) +
                                    ": " + ValueKeeper.getName(context) + " \n\n", fnYekan);
                    p2.setAlignment(Element.ALIGN_LEFT);
                    MultiColumnText mct2 = new MultiColumnText();
                    mct2.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
                    mct2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    mct2.addElement(p2);
                    document.add(mct2);

                    PdfPTable tablefactur = new PdfPTable(columns_number);
                    // With RTL run direction, the first cell of each row, the activity code, lands
                    // at the right edge, and later cells run leftwards.
                    tablefactur.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

                    PdfPCell pcl_code =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.ActivityCode),
                                    fnYekan));


                    pcl_code.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_code.setPaddingBottom(10);
                    tablefactur.addCell(pcl_code);



                    // PDF titles are numbered upward from 1 to wbs_count and joined with no space.
                    // The on-screen header instead counts down from the level count and puts a
                    // space before the number.
                    for(int i = 1; i <= wbs_count; i++) {
                        PdfPCell pcl_wbs_name =
                                new PdfPCell(new Phrase(
                                        PersianReshape.reshape(context, R.string.WbsDesc) + i ,
                                        fnYekan));
                        pcl_wbs_name.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_wbs_name.setPaddingBottom(10);
                        tablefactur.addCell(pcl_wbs_name);

                    }

                    PdfPCell pcl_act_desc =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.ActivityDescription),
                                    fnYekan));
                    pcl_act_desc.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_act_desc.setPaddingBottom(10);
                    tablefactur.addCell(pcl_act_desc);

                    PdfPCell pcl_date_start =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.start_date),
                                    fnYekan));
                    pcl_date_start.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_date_start.setPaddingBottom(10);
                    tablefactur.addCell(pcl_date_start);


                    // Only the order counts. The headers run start, real start, finish, real
                    // finish, real, plan, and the per-item cells below must be added in exactly
                    // this order.
                    PdfPCell pcl_date_real_start =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.real_start_date),
                                    fnYekan));
                    pcl_date_real_start.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_date_real_start.setPaddingBottom(10);
                    tablefactur.addCell(pcl_date_real_start);


                    PdfPCell pcl_date_finish =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.finish_date),
                                    fnYekan));
                    pcl_date_finish.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_date_finish.setPaddingBottom(10);
                    tablefactur.addCell(pcl_date_finish);

                    PdfPCell pcl_date_real_finish =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.real_finish_date),
                                    fnYekan));
                    pcl_date_real_finish.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_date_real_finish.setPaddingBottom(10);
                    tablefactur.addCell(pcl_date_real_finish);

                    PdfPCell pcl_real =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.real),
                                    fnYekan));
                    pcl_real.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_real.setPaddingBottom(10);
                    tablefactur.addCell(pcl_real);


                    PdfPCell pcl_plan =
                            new PdfPCell(new Phrase(
                                    PersianReshape.reshape(context, R.string.plan),
                                    fnYekan));
                    pcl_plan.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pcl_plan.setPaddingBottom(10);
                    tablefactur.addCell(pcl_plan);

                    // PdfPTable fills cells left to right and wraps every columns_number cells.
                    // Each item adds 1 + wbs_count + 7 cells, an empty cell for each WBS entry it
                    // lacks, so the rows stay aligned.
                    for (int J = 0; J < adapter.lstItems.size(); J++) {
                        TimingProgramReportItem item = adapter.lstItems.get(J);

                        PdfPCell pcl_act_code =
                                new PdfPCell(new Phrase(
                                        PersianReshape.reshape(item.ActNo),
                                        fnYekan));
                        pcl_act_code.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_act_code.setPaddingBottom(10);
                        tablefactur.addCell(pcl_act_code);

                        for (int k = 0; k < item.lstWBSs.size(); k++) {
                            PdfPCell pcl_wbs_desc =
                                    new PdfPCell(new Phrase(
                                            PersianReshape.reshape(item.lstWBSs.get(k).Description),
                                            fnYekan));
                            pcl_wbs_desc.setHorizontalAlignment(Element.ALIGN_CENTER);
                            pcl_wbs_desc.setPaddingBottom(10);
                            tablefactur.addCell(pcl_wbs_desc);

                        }
                        // Example: with wbs_count 3, an item holding one WBS entry adds code, one
                        // description and two empty cells, then the seven fixed cells. That is 11
                        // cells, exactly one row.
                        for (int k = item.lstWBSs.size(); k < wbs_count; k++)
                            tablefactur.addCell("");

                        PdfPCell pcl_act_desc1 =
                                new PdfPCell(new Phrase(item.ActDesc, fnYekan));
                        pcl_act_desc1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_act_desc1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_act_desc1);


                        // The stored planned start and finish dates and the response's real dates
                        // all go through convertEngDateToPersian before being written.
                        PdfPCell pcl_date_start1 =
                                new PdfPCell(new Phrase(
                                        ValueKeeper.convertEngDateToPersian(
                                                item.StartDate),
                                        fnYekan));
                        pcl_date_start1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_date_start1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_date_start1);

                        PdfPCell pcl_date_real_start1 =
                                new PdfPCell(new Phrase(
                                        ValueKeeper.convertEngDateToPersian(item.RealStartDate),
                                        fnYekan));
                        pcl_date_real_start1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_date_real_start1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_date_real_start1);

                        PdfPCell pcl_date_finish1 =
                                new PdfPCell(new Phrase(
                                        ValueKeeper.convertEngDateToPersian(item.FinishDate),
                                        fnYekan));
                        pcl_date_finish1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_date_finish1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_date_finish1);

                        PdfPCell pcl_date_real_finish1 =
                                new PdfPCell(new Phrase(
                                        ValueKeeper.convertEngDateToPersian(item.RealFinishDate),
                                        fnYekan));
                        pcl_date_real_finish1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_date_real_finish1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_date_real_finish1);



                        // Percent goes under the "real" header and Program, taken from the
                        // response, under "plan", matching the header order above.
                        PdfPCell pcl_real1 =
                                new PdfPCell(new Phrase(
                                        PersianReshape.reshape(item.Percent),
                                        fnYekan));
                        pcl_real1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_real1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_real1);


                        PdfPCell pcl_plan1 =
                                new PdfPCell(new Phrase(
                                        PersianReshape.reshape(item.Program),
                                        fnYekan));
                        pcl_plan1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcl_plan1.setPaddingBottom(10);
                        tablefactur.addCell(pcl_plan1);

                    }
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    tablefactur.addCell("");
                    // Adding the table lets iText spread its rows over as many landscape pages as
                    // they need.
                    document.add(tablefactur);

                    document.addCreationDate();

                    // close writes the end of the file. Only after this is the PDF complete, which
                    // is why the toast, viewer and share steps follow it.
                    document.close();

                    Toast.makeText(context,
                            PersianReshape.reshape(context, R.string.report_saved_in_folder) +
                                    " RPM Reports " +
                                    PersianReshape.reshape(context, R.string.in_sd_card_saved)
                            , Toast.LENGTH_LONG).show();

                    // The Yes runnable opens the file in a PDF viewer. NO_HISTORY keeps that
                    // viewer out of the back stack once the user leaves it. The remaining
                    // callbacks are passed as null.
                    MessageBox.Show(context, R.string.view_report,
                            R.string.do_u_want_open_report,
                            MessageBox.MessageBoxButtons.YesNo,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(Pdffile), "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(intent);
                                }
                            },
                            null, null, MessageBox.MessageBoxIcon.Question);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("*/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Pdffile));
                    startActivity(Intent.createChooser(sendIntent, PersianReshape.reshape("ارسال فایل گزارش")));

                } catch (Exception ex) {
                }
            }
        });

        // setCustomView must run before getParent, because the custom view gets its Toolbar parent
        // only once attached. Zero content insets let it span the full bar width.
        getSupportActionBar().setCustomView(act);
        Toolbar parent = (Toolbar) act.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // lnrMain and lstvMain can be found only after this call, so the lookups follow it.
        setContentView(R.layout.activity_daily_report);

        lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
        lstvMain = (ListView) findViewById(R.id.lstvMain);
        String ResponseStr = "";
        String ReportDesc = "";

        // Extras supply ResponseStr, ReportDesc and an optional Title. With no extras, ResponseStr
        // stays empty and goes to the same check below. A missing Title throws inside the try, and
        // the app name set earlier stays.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ResponseStr = bundle.getString("ResponseStr");
            ReportDesc = bundle.getString("ReportDesc");
            try {
                String Title = bundle.getString("Title");
                if (!Title.equals(""))
                    ((TextView) act.findViewById(R.id.lblTitle)).setText(Title);
            } catch (Exception ex) {

            }
        }

        // Fewer than two '/'-separated parts counts as no data: a toast, then finish. Otherwise
        // parsing continues on a worker thread behind a loading dialog, which the worker hides
        // when done.
        String[] ar = ValueKeeper.Split(ResponseStr, '/');

        if (ar.length < 2) {
            Toast.makeText(context, PersianReshape.reshape(context, R.string.no_data_to_display), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Copied into final locals so the anonymous Runnable can capture them.
            final String rs = ResponseStr;
            final String rd = ReportDesc;
            MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.loading_data), true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProcessTimingReport(rs, rd);
                }
            }).start();

        }

    }


    /**
     * Runs on the worker started by onCreate, which keeps its database reads off the UI thread;
     * every view change is posted with runOnUiThread. data is indexed as four '/'-separated
     * segments: activity codes, actual start dates, actual end dates and plan values, each
     * comma-separated and matched by index.
     */
    public void ProcessTimingReport(String data, String ReportDesc) {

        // An empty string or "-1" is treated as a failed request. An error toast and finish are
        // posted to the UI thread, and the early return stops all work below.
        if (data.equals("") || data.equals("-1")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            return;
        }

        // The lists are read at the same index i in the item loop, so the first code gets the
        // first actual start, actual end and plan value. Where a list is shorter than the code
        // list, the extra codes throw and those items are dropped.
        String[] arItems = data.split("/");
        String[] arActCodes = ValueKeeper.Split(arItems[0], ',');
        String[] arActualStartDates = ValueKeeper.Split(arItems[1], ',');
        String[] arActualEndDates = ValueKeeper.Split(arItems[2], ',');
        String[] arPlans = ValueKeeper.Split(arItems[3], ',');

        // Counts the distinct level numbers defined for the project. Rows arrive sorted by
        // L_Number and contains skips repeats, so numbers 1, 1, 2, 3 give LevelsCount 3.
        Cursor crAllLevels = ValueKeeper.GetDBHelper().ReadfromDB("tblLevels",
                "P_ID = " + ValueKeeper.getProjectID(context, false),
                "L_Number ASC ");
        ArrayList<Integer> lstProjectLevelNumbers = new ArrayList<Integer>();
        for (int k = 0; k < crAllLevels.getCount(); k++) {
            crAllLevels.moveToPosition(k);
            int L_Number = crAllLevels.getInt(
                    crAllLevels.getColumnIndex("L_Number")
            );
            if (!lstProjectLevelNumbers.contains(L_Number))
                lstProjectLevelNumbers.add(L_Number);
        }
        int LevelsCount = lstProjectLevelNumbers.size();

        // Joins each activity of the current project to the levels assigned to it. DISTINCT
        // applies to the whole selected row, so a repeated level-and-activity pair comes back
        // once.
        String qry =
                "SELECT DISTINCT(tblLevels.L_ID), tblLevels.L_Description, tblLevels.L_Number, " +
                        "tblActivityLevels.AL_ActivityCode FROM tblActivityLevels " +
                        "INNER JOIN tblLevels ON tblActivityLevels.AL_LID = tblLevels.L_ID " +
                        "INNER JOIN tblActivities ON tblActivityLevels.AL_ActivityCode = tblActivities.A_ID " +
                        "where tblActivities.P_ID="+ValueKeeper.getProjectID(context, false);

        String wh = "";

        // Builds a filter on level numbers 1 through LevelsCount; for example, LevelsCount 3 adds
        // "AND ( L_Number = 1 OR L_Number = 2 OR L_Number = 3 )". Numbers 1, 2 and 5 also give a
        // count of 3, so only levels 1 and 2 survive. With no levels, wh stays empty and no filter
        // is added.
        for (int lv = 1; lv <= LevelsCount; lv++) {
            if (wh.length()!=0)
                wh += " OR ";
            wh += " L_Number = " + lv;
        }
        if (wh.length() > 0) {
            qry += " AND ( " + wh + " )";
        }
        final Cursor crRelations = ValueKeeper.GetDBHelper().ReadFromDBSelect(qry);

        // lstItems keeps the response's code order. hshItems indexes the same objects by A_ID so
        // that relation rows can find their item.
        final ArrayList<TimingProgramReportItem> lstItems = new ArrayList<>();
        final Hashtable<String, TimingProgramReportItem> hshItems = new Hashtable<>();

        for (int i = 0; i < arActCodes.length; i++) {
            // Any exception while building one item is logged and that code is left out of the
            // report; the loop continues with the next code.
            try {
                TimingProgramReportItem item = new TimingProgramReportItem();
                item.ActNo = arActCodes[i];
                // The code is quoted with sqlEscapeString, and the project ID limits the match to
                // the current project.
                Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities",
                        "A_ActivityCode = " + DatabaseUtils.sqlEscapeString(arActCodes[i]) + " AND P_ID = " +
                                ValueKeeper.getProjectID(context, false));
                if (cr != null && cr.getCount() > 0) {
                    item.ActDesc = cr.getString(cr.getColumnIndex("A_ActivityDescription"));
                }
                item.StartDate = cr.getString(cr.getColumnIndex("A_StartDate"));
                item.FinishDate = cr.getString(cr.getColumnIndex("A_FinishDate"));
                item.RealStartDate = arActualStartDates[i];
                item.RealFinishDate = arActualEndDates[i];
                // A_Percent is read as a double and turned into text by concatenation, so a stored
                // 45 becomes "45.0".
                item.Percent = cr.getDouble(cr.getColumnIndex("A_Percent")) + "";
                item.Program = arPlans[i];
                // ActivityID holds A_ID, the same value the relation query returns as
                // AL_ActivityCode, so the two can be matched.
                item.ActivityID = cr.getString(cr.getColumnIndex("A_ID"));
                cr.close();
                item.lstWBSs = new ArrayList<>();
                lstItems.add(item);
                // A repeated A_ID replaces the earlier entry in hshItems while lstItems keeps both
                // objects, so WBS entries attach only to the later one.
                hshItems.put(item.ActivityID, item);

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("rep", ex.getMessage(), ex);
            }
        }

        // Each relation row becomes a WBSItem appended to its activity's list in cursor order. If
        // the activity is not among the loaded items, get returns null. The resulting exception is
        // printed and the row skipped.
        for (int i = 0; i < crRelations.getCount(); i++) {
            crRelations.moveToPosition(i);
            WBSItem wbsitem = new WBSItem();
            wbsitem.ID = crRelations.getInt(
                    crRelations.getColumnIndex("L_ID")
            );
            wbsitem.Description = crRelations.getString(
                    crRelations.getColumnIndex("L_Description")
            );
            String AL_ActivityCode = crRelations.getString(
                    crRelations.getColumnIndex("AL_ActivityCode")
            );
            try {
                hshItems.get(AL_ActivityCode).lstWBSs.add(wbsitem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Built on the worker from the project's level count, whereas the PDF sizes its WBS
        // columns from the longest per-item list. Only the insertion at index 0, which places it
        // above the list, runs on the UI thread.
        final View header = MakeHeaderRow(this, textSize, LevelsCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lnrMain.addView(header, 0);

            }
        });
        // The field is assigned on the worker before the runnable that installs it is queued; from
        // then on the search and PDF handlers can use it.
        adapter = new TimingProgramAdapter(context, lstItems);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the loading dialog shown in onCreate and shows the items. Both runnables
                // are queued in order, so the header is added before the adapter is set.
                MessageBox.HideLoading(context);
                lstvMain.setAdapter(adapter);
            }
        });

    }

}
