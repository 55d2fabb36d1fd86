/*
 * Shows a project report grid of Daily, Weekly or Delays type and can export it as a landscape
 * PDF. onCreate builds a custom action bar with a search box, menu toggle and PDF button, then
 * parses the slash-separated "ResponseStr" extra. A background thread joins those values with
 * local activity and level rows into GridReportItem objects. It then posts a header from
 * MakeHeaderRow and a GridReportAdapter to the UI thread. The search filter and PDF export both
 * read the adapter, so they only do real work once loading has finished. RepType decides which
 * columns the header, list and PDF contain.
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
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.MultiColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.torvezo.adapters.GridReportAdapter;
import com.torvezo.models.GridReportItem;
import com.torvezo.models.WBSItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import tools.hadi.DateHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class Activity_GridReport extends AppCompatActivity
{
	
	ListView lstvMain;
	GridReportAdapter adapter;
	/**
	 * Static reference to the most recent instance, set at the start of onCreate. MakeHeaderRow
	 * reads it for several label strings, so onCreate must have run before the header is built.
	 */
	static Context context;
	/**
	 * Passed to MakeHeaderRow, whose body does not read it.
	 */
	int textSize;
	
	/**
	 * Inflates the header row and labels each fixed column with reshaped text in the app typeface.
	 * It then hides the columns the report type does not use and appends one label per level (WBS)
	 * column. An unrecognised RepType leaves every fixed column visible. The returned view is not
	 * yet attached; the caller adds it above the list.
	 */
	public static View MakeHeaderRow (final Activity act, int textSize, int WBSCount, String RepType) {
		
		View view = act.getLayoutInflater().inflate(R.layout.daily_report_header, null);
		
		TextView lblActivityDesc = (TextView) view.findViewById(R.id.lblActivityDesc);
		TextView lblActivityID = (TextView) view.findViewById(R.id.lblActivityID);
		TextView lblFinishDate = (TextView) view.findViewById(R.id.lblFinishDate);
		TextView lblProgram = (TextView) view.findViewById(R.id.lblProgram);
		TextView lblReal = (TextView) view.findViewById(R.id.lblReal);
		TextView lblStartDate = (TextView) view.findViewById(R.id.lblStartDate);
		TextView lblTodaypercent = (TextView) view.findViewById(R.id.lblTodaypercent);
		TextView lblWfMoney = (TextView) view.findViewById(R.id.lblWfMoney);
		TextView lblWfOther = (TextView) view.findViewById(R.id.lblWfOther);
		TextView lblWfPhysical = (TextView) view.findViewById(R.id.lblWfPhysical);
		TextView lblYesterdayPercent = (TextView) view.findViewById(R.id.lblYesterdayPercent);
		TextView lblDelay = (TextView) view.findViewById(R.id.lblDelay);
		
		LinearLayout lnrWBSs = (LinearLayout) view.findViewById(R.id.lnrWBSs);
		
		lblActivityDesc.setText(PersianReshape.reshape(act, R.string.ActivityDescription));
		lblActivityID.setText(PersianReshape.reshape(act, R.string.ActivityCode));
		lblFinishDate.setText(PersianReshape.reshape(act, R.string.finish_date));
		lblProgram.setText(PersianReshape.reshape(act, R.string.Program));
		lblReal.setText(PersianReshape.reshape(act, R.string.Real));
		lblStartDate.setText(PersianReshape.reshape(act, R.string.start_date));
		lblTodaypercent.setText(PersianReshape.reshape(act, R.string.today_precent));
		lblWfMoney.setText(PersianReshape.reshape(act, R.string.wf_money));
		lblWfOther.setText(PersianReshape.reshape(act, R.string.wf_other));
		lblWfPhysical.setText(PersianReshape.reshape(act, R.string.wf_physical));
		lblYesterdayPercent.setText(PersianReshape.reshape(act, R.string.yesterday_precent));
		lblDelay.setText(PersianReshape.reshape(act, R.string.delay_of_program));
		
		
		lblProgram.setTypeface(ValueKeeper.getTypeFace(act));
		lblReal.setTypeface(ValueKeeper.getTypeFace(act));
		lblYesterdayPercent.setTypeface(ValueKeeper.getTypeFace(act));
		lblTodaypercent.setTypeface(ValueKeeper.getTypeFace(act));
		lblFinishDate.setTypeface(ValueKeeper.getTypeFace(act));
		lblStartDate.setTypeface(ValueKeeper.getTypeFace(act));
		lblWfOther.setTypeface(ValueKeeper.getTypeFace(act));
		lblWfMoney.setTypeface(ValueKeeper.getTypeFace(act));
		lblWfPhysical.setTypeface(ValueKeeper.getTypeFace(act));
		lblActivityDesc.setTypeface(ValueKeeper.getTypeFace(act));
		lblActivityID.setTypeface(ValueKeeper.getTypeFace(act));
		lblDelay.setTypeface(ValueKeeper.getTypeFace(act));
		
		// Daily hides delay and real. Weekly also hides yesterday and reuses the today column as
		// the last-percent column. Delays hides both percent columns.
		if (RepType.equalsIgnoreCase("Daily")){
			
			lblDelay.setVisibility(View.GONE);
			lblReal.setVisibility(View.GONE);
		}
		else if (RepType.equalsIgnoreCase("Weekly")){
			
			lblDelay.setVisibility(View.GONE);
			lblYesterdayPercent.setVisibility(View.GONE);
			lblReal.setVisibility(View.GONE);
			lblTodaypercent.setText(PersianReshape.reshape(context, R.string.last_percent));
		}
		else if (RepType.equalsIgnoreCase("Delays")){
			
			lblYesterdayPercent.setVisibility(View.GONE);
			lblTodaypercent.setVisibility(View.GONE);
		}
		
		// Labels are added counting down, so with WBSCount 3 the layout receives the "… 3", "… 2",
		// "… 1" labels in that order. WBSCount 0 adds none.
		for (int i=WBSCount; i>0; i--) {
			
			TextView lblWBSDesc = new TextView(act);
			
			// ViewGroup.LayoutParams takes raw pixels, so each level column is 300 px wide
			// whatever the screen density.
			lblWBSDesc.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
			lblWBSDesc.setText(PersianReshape.reshape(context, R.string.WbsDesc) + " " + i);
			lblWBSDesc.setGravity(Gravity.CENTER);
			lblWBSDesc.setTypeface(ValueKeeper.getTypeFace(act));
			lblWBSDesc.setTextColor(Color.WHITE);
			lblWBSDesc.setTextSize(17);
			
			lnrWBSs.addView(lblWBSDesc);
		}
		
		view.setBackgroundResource(R.drawable.btn_selector_magneta);
		
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// Assigned before any other step because the listeners below and MakeHeaderRow read the
		// static field.
		context = this;
		
		super.onCreate(savedInstanceState);
		
		// Title and home icon are hidden so the inflated custom view below fills the action bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		final View act = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_actionbar_title, null);
		
		((RelativeLayout) act.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
		
		((TextView) act.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
		((TextView) act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));
		
		((TextView) act.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, false)));
		((TextView) act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
		((TextView) act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);
		
		((TextView) act.findViewById(R.id.txtSearchBox)).setTypeface(ValueKeeper.getTypeFace(context));
		((TextView) act.findViewById(R.id.txtSearchBox)).setHint(PersianReshape.reshape(context, R.string.enterSearchText));
		((TextView) act.findViewById(R.id.txtSearchBox)).addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				// Filters on every keystroke. Before the loader thread has assigned adapter, this
				// call throws, and the empty catch ignores it.
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						adapter.getFilter().filter(s);
					}
					catch (Exception ex)
					{
						
					}
				}
				
				public void afterTextChanged(Editable s)
				{
				}
			});
		((Button) act.findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener()
			{
				// Both the search and menu buttons advance the ViewAnimator to its next child;
				// showNext wraps to the first child after the last.
				public void onClick(View v)
				{
					((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
				}
			});
		((Button) act.findViewById(R.id.btnMenu)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					((ViewAnimator) act.findViewById(R.id.vwAnim)).showNext();
				}
			});
		
		((Button) act.findViewById(R.id.btnPDF)).setOnClickListener(new View.OnClickListener()
			{
				// Writes the loaded items to a PDF in an "RPM Reports" folder on external storage.
				// It then shows a toast, asks whether to open the file and starts a share chooser.
				// Any exception along the way, including a null adapter before loading ends, goes
				// to the outer catch.
				@Override
				public void onClick(View v)
				{
					try
					{
						String RepType = getIntent().getExtras().getString("RepType");
						// RepDate falls back to the current Persian date when the extra is absent
						// and is printed under the titles.
						String RepDate = getIntent().getExtras().getString("RepDate", ValueKeeper.CurrentPersianDate());
						String RepLevels = getIntent().getExtras().getString("RepLevels");
						
						int columns_number = 0;
						// The WBS column count comes from the item with the most WBS entries; an
						// item with fewer gets empty cells for the rest. An empty item list makes
						// get(0) throw, which lands in the outer catch before any file is opened.
						int wbs_count = adapter.lstItems.get(0).lstWBSs.size();
						for (GridReportItem it : adapter.lstItems)
							wbs_count = Math.max(wbs_count, it.lstWBSs.size());
						
						// Every type shares 7 columns: code, description, start, finish and the
						// three weight factors. Daily adds program, today and yesterday (wbs_count
						// + 10), Weekly adds last percent and program (+ 9), and Delays adds delay
						// (+ 8). For example, Daily with wbs_count 2 gives 12 columns.
						String RepNamePref = "";
						if (RepType.equalsIgnoreCase("Daily")) {
							RepNamePref = PersianReshape.reshape(context, R.string.DailyProgram);
							columns_number = wbs_count + 10;
						}else if (RepType.equalsIgnoreCase("Weekly")) {
							RepNamePref = PersianReshape.reshape(context, R.string.ThreeWeekly);
							columns_number = wbs_count + 9;
						}else if (RepType.equalsIgnoreCase("Delays")) {
							RepNamePref = PersianReshape.reshape(context, R.string.Delays);
							columns_number = wbs_count + 8;
						}
						
						// FileOutputStream truncates an existing file, so exporting again under
						// the same name replaces the earlier report.
						String fileName = RepNamePref + "_" + ValueKeeper.CurrentPersianDate_Safe() + ".pdf";
						
						Document document = new Document();

						final File root = new File(Environment.getExternalStorageDirectory(), "RPM Reports");

						if (!root.exists())
						{
							root.mkdirs();
						}

						final File Pdffile = new File(root, fileName);
						FileOutputStream fOut = new FileOutputStream(Pdffile);
						// The writer must be attached before open(), and the rotated A4 size is
						// set before open() so it applies from the first page.
						PdfWriter.getInstance(document, fOut);

						document.setPageSize(PageSize.A4.rotate());
						document.open();

						// IDENTITY_H encoding with embedded fonts lets the PDF hold glyphs outside
						// single-byte encodings such as Persian text. The small font is used for
						// the body and the larger bold one for titles.
						BaseFont bfYekan = BaseFont.createFont("assets/font/arial.ttf",
								BaseFont.IDENTITY_H,
								BaseFont.EMBEDDED);
						com.itextpdf.text.Font fnYekan = new com.itextpdf.text.Font(bfYekan, 8);

						BaseFont bfTitr = BaseFont.createFont("assets/font/TITRBOLD.TTF",
								BaseFont.IDENTITY_H,
								BaseFont.EMBEDDED);
						com.itextpdf.text.Font fnTitr = new com.itextpdf.text.Font(bfTitr, 12);
						
						Paragraph p11 = new Paragraph(PersianReshape.reshape(RepNamePref) + " \n\n", fnTitr);
						p11.setAlignment(Paragraph.ALIGN_CENTER);
						
						// Each heading line is wrapped in a one-column MultiColumnText so a
						// right-to-left run direction can be applied to it.
						MultiColumnText mct1 = new MultiColumnText();
						// PageSize.A4.getWidth() is the unrotated width, about 595 pt, so the
						// column spans x 36 to about 559 on the landscape page.
						mct1.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
						mct1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
						mct1.addElement(p11);
						
						document.add(mct1);
						
						Paragraph p1 = new Paragraph(PersianReshape.reshape(ValueKeeper.getProjectName(context, false)) + " \n\n", fnTitr);
						p1.setAlignment(Paragraph.ALIGN_CENTER);

						MultiColumnText mct = new MultiColumnText();
						mct.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
						mct.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
						mct.addElement(p1);

						document.add(mct);

						// No run direction is set on this column, so the date is laid out left to
						// right.
						Paragraph p0 = new Paragraph(RepDate + " \n\n", fnYekan);
						p0.setAlignment(Paragraph.ALIGN_CENTER);

						MultiColumnText mct0 = new MultiColumnText();
						mct0.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
						mct0.addElement(p0);

						document.add(mct0);

						Paragraph p2 = new Paragraph(PersianReshape.reshape(context, R.string.user) + ": " + ValueKeeper.getName(context) + " \n\n", fnYekan);
						p2.setAlignment(Paragraph.ALIGN_LEFT);

						MultiColumnText mct2 = new MultiColumnText();
						mct2.addSimpleColumn(36, PageSize.A4.getWidth() - 36);
						mct2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
						mct2.addElement(p2);

						document.add(mct2);
						
						// With RTL run direction the first cell of each row is the rightmost.
						// Header cells go in this order: code, one per level, description, start,
						// finish, physical, money, other, then the type-specific columns.
						PdfPTable tablefactur = new PdfPTable(columns_number);
						
						tablefactur.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
						
						PdfPCell pcl_code = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ActivityCode), fnYekan));
						pcl_code.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_code.setPaddingBottom(10);
						tablefactur.addCell(pcl_code);
						
						// Header labels are numbered from 1 up to wbs_count, unlike the on-screen
						// header, which adds its labels counting down.
						for (int i=1; i<=wbs_count; i++) {
							PdfPCell pcl_wbs_name = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.WbsDesc) + i, fnYekan));
							pcl_wbs_name.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_wbs_name.setPaddingBottom(10);
							tablefactur.addCell(pcl_wbs_name);
						}
						
						PdfPCell pcl_act_desc = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ActivityDescription), fnYekan));
						pcl_act_desc.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_act_desc.setPaddingBottom(10);
						tablefactur.addCell(pcl_act_desc);
						
						PdfPCell pcl_date_start = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.start_date), fnYekan));
						pcl_date_start.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_date_start.setPaddingBottom(10);
						tablefactur.addCell(pcl_date_start);
						
						PdfPCell pcl_date_finish = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.finish_date), fnYekan));
						pcl_date_finish.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_date_finish.setPaddingBottom(10);
						tablefactur.addCell(pcl_date_finish);
						
						PdfPCell pcl_date_wf_physical = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.wf_physical), fnYekan));
						pcl_date_wf_physical.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_date_wf_physical.setPaddingBottom(10);
						tablefactur.addCell(pcl_date_wf_physical);
						
						PdfPCell pcl_date_wf_money = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.wf_money), fnYekan));
						pcl_date_wf_money.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_date_wf_money.setPaddingBottom(10);
						tablefactur.addCell(pcl_date_wf_money);
						
						PdfPCell pcl_date_wf_other = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.wf_other), fnYekan));
						pcl_date_wf_other.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_date_wf_other.setPaddingBottom(10);
						tablefactur.addCell(pcl_date_wf_other);
						
						// These type-specific header cells must match the row cells added further
						// down in both count and order, or values land under the wrong headings.
						if (RepType.equalsIgnoreCase("Daily")) {
							
							PdfPCell pcl_date_program = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.Program), fnYekan));
							pcl_date_program.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_date_program.setPaddingBottom(10);
							tablefactur.addCell(pcl_date_program);
							
							PdfPCell pcl_percent_today = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.today_precent), fnYekan));
							pcl_percent_today.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_percent_today.setPaddingBottom(10);
							tablefactur.addCell(pcl_percent_today);
							
							PdfPCell pcl_percent_yesterday = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.yesterday_precent), fnYekan));
							pcl_percent_yesterday.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_percent_yesterday.setPaddingBottom(10);
							tablefactur.addCell(pcl_percent_yesterday);
						}
						else if (RepType.equalsIgnoreCase("Weekly")) {
							
							PdfPCell pcl_percent_latest = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.last_percent), fnYekan));
							pcl_percent_latest.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_percent_latest.setPaddingBottom(10);
							tablefactur.addCell(pcl_percent_latest);
							
							PdfPCell pcl_percent_program = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.Program), fnYekan));
							pcl_percent_program.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_percent_program.setPaddingBottom(10);
							tablefactur.addCell(pcl_percent_program);
						}
						else if (RepType.equalsIgnoreCase("Delays")) {
							
							PdfPCell pcl_delay = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.delay_of_program), fnYekan));
							pcl_delay.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_delay.setPaddingBottom(10);
							tablefactur.addCell(pcl_delay);
						}
						
						// Each item must add exactly columns_number cells: code, wbs_count level
						// cells, six fixed cells and the type-specific cells. Any shortfall would
						// shift later cells into the next table row.
						for (int J=0; J<adapter.lstItems.size(); J++)
						{
							GridReportItem item = adapter.lstItems.get(J);
							
							PdfPCell pcl_act_code = new PdfPCell(new Phrase(item.ActivityCode, fnYekan));
							pcl_act_code.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_act_code.setPaddingBottom(10);
							tablefactur.addCell(pcl_act_code);
							
							for (int k=0; k<item.lstWBSs.size(); k++) {
								
								PdfPCell pcl_wbs_desc = new PdfPCell(new Phrase(PersianReshape.reshape(item.lstWBSs.get(k).Description), fnYekan));
								pcl_wbs_desc.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_wbs_desc.setPaddingBottom(10);
								tablefactur.addCell(pcl_wbs_desc);
							}
							// Pads short WBS lists with blank cells. With wbs_count 3, an item
							// with one level gets two empty cells, so the description stays in its
							// column.
							for (int k=item.lstWBSs.size(); k<wbs_count; k++)
								tablefactur.addCell("");
							
							PdfPCell pcl_act_desc1 = new PdfPCell(new Phrase(PersianReshape.reshape(item.ActivityDesc), fnYekan));
							pcl_act_desc1.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_act_desc1.setPaddingBottom(10);
							tablefactur.addCell(pcl_act_desc1);
							
							String startDate = item.StartDate;
							String finshDate = item.FinishDate;

							// Dates are read as four year digits, two month digits and the rest as
							// day; "20160315" gives 2016, 3, 15, which DateHelper then formats.
							// Start and finish share one try. A null, short or non-numeric start
							// leaves both raw, and a bad finish leaves only the finish raw.
							try
							{
								int s_yr = Integer.parseInt(startDate.substring(0, 4));
								int s_mn = Integer.parseInt(startDate.substring(4, 6));
								int s_dy = Integer.parseInt(startDate.substring(6));
								DateHelper sdatehelper = new DateHelper(s_yr, s_mn, s_dy);
								startDate = sdatehelper.getIranianDate();

								int f_yr = Integer.parseInt(finshDate.substring(0, 4));
								int f_mn = Integer.parseInt(finshDate.substring(4, 6));
								int f_dy = Integer.parseInt(finshDate.substring(6));
								DateHelper fdatehelper = new DateHelper(f_yr, f_mn, f_dy);
								finshDate = fdatehelper.getIranianDate();
							}
							catch (Exception ex)
							{

							}

							PdfPCell pcl_date_start1 = new PdfPCell(new Phrase(PersianReshape.reshape(startDate), fnYekan));
							pcl_date_start1.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_date_start1.setPaddingBottom(10);
							tablefactur.addCell(pcl_date_start1);
							
							PdfPCell pcl_date_finish1 = new PdfPCell(new Phrase(PersianReshape.reshape(finshDate), fnYekan));
							pcl_date_finish1.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_date_finish1.setPaddingBottom(10);
							tablefactur.addCell(pcl_date_finish1);
							
							PdfPCell pcl_date_wf_physical1 = new PdfPCell(new Phrase(PersianReshape.reshape(item.WfPhysical), fnYekan));
							pcl_date_wf_physical1.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_date_wf_physical1.setPaddingBottom(10);
							tablefactur.addCell(pcl_date_wf_physical1);
							
							PdfPCell pcl_date_wf_money1 = new PdfPCell(new Phrase(PersianReshape.reshape(item.WfMoney), fnYekan));
							pcl_date_wf_money1.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_date_wf_money1.setPaddingBottom(10);
							tablefactur.addCell(pcl_date_wf_money1);
							
							PdfPCell pcl_date_wf_other1 = new PdfPCell(new Phrase(PersianReshape.reshape(item.WfOther), fnYekan));
							pcl_date_wf_other1.setHorizontalAlignment(Element.ALIGN_CENTER);
							pcl_date_wf_other1.setPaddingBottom(10);
							tablefactur.addCell(pcl_date_wf_other1);
							
							// Row cells mirror the header branches: Weekly puts Todaypercent under
							// the last-percent heading, followed by Program.
							if (RepType.equalsIgnoreCase("Daily")) {
								
								PdfPCell pcl_date_program = new PdfPCell(new Phrase(PersianReshape.reshape(item.Program), fnYekan));
								pcl_date_program.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_date_program.setPaddingBottom(10);
								tablefactur.addCell(pcl_date_program);
								
								PdfPCell pcl_percent_today = new PdfPCell(new Phrase(PersianReshape.reshape(item.Todaypercent), fnYekan));
								pcl_percent_today.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_percent_today.setPaddingBottom(10);
								tablefactur.addCell(pcl_percent_today);
								
								PdfPCell pcl_percent_yesterday = new PdfPCell(new Phrase(PersianReshape.reshape(item.YesterdayPercent), fnYekan));
								pcl_percent_yesterday.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_percent_yesterday.setPaddingBottom(10);
								tablefactur.addCell(pcl_percent_yesterday);
							}
							else if (RepType.equalsIgnoreCase("Weekly")) {
								
								PdfPCell pcl_percent_latest = new PdfPCell(new Phrase(PersianReshape.reshape(item.Todaypercent), fnYekan));
								pcl_percent_latest.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_percent_latest.setPaddingBottom(10);
								tablefactur.addCell(pcl_percent_latest);
								
								PdfPCell pcl_percent_program = new PdfPCell(new Phrase(PersianReshape.reshape(item.Program), fnYekan));
								pcl_percent_program.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_percent_program.setPaddingBottom(10);
								tablefactur.addCell(pcl_percent_program);
							}
							else if (RepType.equalsIgnoreCase("Delays")) {
								
								PdfPCell pcl_delay1 = new PdfPCell(new Phrase(PersianReshape.reshape(item.ActivityDelay), fnYekan));
								pcl_delay1.setHorizontalAlignment(Element.ALIGN_CENTER);
								pcl_delay1.setPaddingBottom(10);
								tablefactur.addCell(pcl_delay1);
							}
						}
						tablefactur.addCell("");
						tablefactur.addCell("");
						tablefactur.addCell("");
						tablefactur.addCell("");
						tablefactur.addCell("");
						tablefactur.addCell("");

						document.add(tablefactur);

						// Stamps the document's creation date metadata; this has to happen before
						// close().
						document.addCreationDate(); 

						document.close();

						Toast.makeText(context,
									   PersianReshape.reshape(context, R.string.report_saved_in_folder) + " RPM Reports " + PersianReshape.reshape(context, R.string.in_sd_card_saved),
									   Toast.LENGTH_LONG).show();

						// The runnable opens the saved file through ACTION_VIEW with the PDF MIME
						// type. NO_HISTORY keeps the viewer off the back stack once the user
						// leaves it.
						MessageBox.Show(context, R.string.view_report, R.string.do_u_want_open_report,
										MessageBox.MessageBoxButtons.YesNo, new Runnable()
										{
											@Override
											public void run()
											{
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setDataAndType(Uri.fromFile(Pdffile), "application/pdf");
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												startActivity(intent);
											}
										}, null, null, MessageBox.MessageBoxIcon.Question);


						// Shares the same file as a stream attachment. The wildcard type lets any
						// receiving app appear in the chooser.
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("*/*");
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Pdffile));
						startActivity(Intent.createChooser(sendIntent, PersianReshape.reshape("ارسال فایل گزارش")));
					}
					catch (Exception ex)
					{
						// Failures are reported through the app's error log and the stack trace.
						ValueKeeper.ShowErrorLog(null, "error in create table_pdf");
						ex.printStackTrace();
					}
				}
			});
		
		// The custom view must be attached before its parent can be cast to Toolbar. Zero insets
		// let the custom bar reach both edges.
		getSupportActionBar().setCustomView(act);
		
		((Toolbar) act.getParent()).setContentInsetsAbsolute(0, 0);
		
		// The same RepType extra drives the header, the parsing branches and the adapter built on
		// the loader thread.
		final String RepType = getIntent().getExtras().getString("RepType");
		
		setContentView(R.layout.activity_daily_report);
		
		final LinearLayout lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		
		lstvMain = (ListView) findViewById(R.id.lstvMain);
		
		// Stays empty when the activity was started without extras.
		String ResponseStr = "";
		
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null)
		{
			ResponseStr = bundle.getString("ResponseStr");
			
			try
			{
				// A missing Title makes equals throw on null; the catch then keeps the app name
				// set above.
				String Title = bundle.getString("Title");
				
				if (!Title.equals(""))
				{
					((TextView) act.findViewById(R.id.lblTitle)).setText(Title);
				}
			}
			catch (Exception ex)
			{
				
			}
		}
		
		// Slash-separated groups of comma-separated values, aligned by index. Daily expects
		// codes/yesterday/today/program, Weekly codes/today/program, and Delays
		// codes/delays/program/real. Weekly "A1,A2/10,20/30,40" gives A1 today 10 program 30 and
		// A2 today 20 program 40.
		final String[] ar = ValueKeeper.Split(ResponseStr, '/');
		
		if (ar.length < 2)
		{
			Toast.makeText(context, PersianReshape.reshape(context, R.string.no_data_to_display), Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			// The loading dialog stays up until the UI runnable at the end of the loader thread
			// hides it.
			MessageBox.ShowLoading(context, getString(R.string.PleaseWait),
								   getString(R.string.loading_data), true);
			
			// Database reads and item building run off the UI thread. Only attaching the header,
			// hiding the dialog and setting the adapter are posted back to it.
			new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						String[] arActCodes = null;
						String[] arYesterdayPercents = null;
						String[] arTodayPercents = null;
						String[] arPrograms = null;
						String[] arReals = null;
						String[] arDelays = null;

						String s = ar[0].substring(0, ar[0].length() - 1);

						// Arrays a report type does not use stay null, and the item loop below
						// fills those fields with empty strings.
						if (RepType.equalsIgnoreCase("Daily"))
						{
							arActCodes = ValueKeeper.Split(ar[0], ',');
							arYesterdayPercents = ValueKeeper.Split(ar[1], ',');
							arTodayPercents = ValueKeeper.Split(ar[2], ',');
							arPrograms = ValueKeeper.Split(ar[3], ',');
						}
						else if (RepType.equalsIgnoreCase("Weekly"))
						{
							arActCodes = ValueKeeper.Split(ar[0], ',');
							arTodayPercents = ValueKeeper.Split(ar[1], ',');
							arPrograms = ValueKeeper.Split(ar[2], ',');
						}
						else if (RepType.equalsIgnoreCase("Delays"))
						{
							arActCodes = ValueKeeper.Split(ar[0], ',');
							arDelays = ValueKeeper.Split(ar[1], ',');
							arPrograms = ValueKeeper.Split(ar[2], ',');
							arReals = ValueKeeper.Split(ar[3], ',');
						}

						// Collects the project's distinct level numbers. Their count becomes both
						// the number of level columns in the header and the upper bound of the
						// level filter below.
						Cursor crAllLevels = ValueKeeper.GetDBHelper().ReadfromDB("tblLevels",
																						   "P_ID = " + ValueKeeper.getProjectID(context, false),
																						   "L_Number ASC ");

						ArrayList<Integer> lstProjectLevelNumbers = new ArrayList<Integer>();
                        
						for (int k=0; k<crAllLevels.getCount(); k++) {
							
							crAllLevels.moveToPosition(k);
							
							int L_Number = crAllLevels.getInt(crAllLevels.getColumnIndex("L_Number"));
							
							if (!lstProjectLevelNumbers.contains(L_Number))
								lstProjectLevelNumbers.add(L_Number);
						}
						crAllLevels.close();
						
						int LevelsCount = lstProjectLevelNumbers.size();
						
						// One row per level linked to each activity of the current project,
						// carrying the level's ID, description and number with the activity's ID.
						String qry = "SELECT DISTINCT(tblLevels.L_ID), " +
							"tblLevels.L_Description, " +
							"tblLevels.L_Number, " +
							"tblActivityLevels.AL_ActivityCode " +
							"FROM tblActivityLevels " +
							"INNER JOIN tblLevels " +
							"ON tblActivityLevels.AL_LID = tblLevels.L_ID " +
							"INNER JOIN tblActivities " +
							"ON tblActivityLevels.AL_ActivityCode = tblActivities.A_ID " +
							"where tblActivities.P_ID="+ValueKeeper.getProjectID(context, false);
							
						String wh = "";
						// For LevelsCount 3 this builds " L_Number = 1 OR  L_Number = 2 OR
						// L_Number = 3". The filter covers numbers 1 to the count, not the actual
						// numbers found, so levels numbered 1 and 3 give a filter on 1 and 2.
						for (int lv=1; lv<=LevelsCount; lv++) {
							if (wh.length() != 0)
								wh += " OR ";
							wh += " L_Number = " + lv;
						}
						// With no levels the filter is left off and every linked level is
						// returned.
						if (wh.length() > 0)
							qry += " AND ( " + wh + " )";
						
						Cursor crRelations = ValueKeeper.GetDBHelper().ReadFromDBSelect(qry);
						
						ArrayList<GridReportItem> lstItems = new ArrayList<GridReportItem>();
						Hashtable<String, GridReportItem> hshItems = new Hashtable<String, GridReportItem>();
						
						// Every present array is read at index i, so each must hold at least as
						// many entries as there are activity codes.
						for (int i=0; i<arActCodes.length; i++) {
							
							GridReportItem item = new GridReportItem();
							item.ActivityCode = arActCodes[i];
							
							if (arTodayPercents != null)
								item.Todaypercent = arTodayPercents[i];
							else
								item.Todaypercent = "";
							if (arYesterdayPercents != null)
								item.YesterdayPercent = arYesterdayPercents[i];
							else
								item.YesterdayPercent = "";
							if (arPrograms != null)
								item.Program = arPrograms[i];
							else
								item.Program = "";
							if (arReals != null)
								item.Real = arReals[i];
							else
								item.Real = "";
							if (arDelays != null)
								item.ActivityDelay = arDelays[i];
							else
								item.ActivityDelay = "";
							
							item.lstWBSs = new ArrayList<WBSItem>();
							
							// The code is escaped with sqlEscapeString before going into the where
							// clause, and the lookup is limited to the current project.
							Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities",
																					  "A_ActivityCode = " + DatabaseUtils.sqlEscapeString(arActCodes[i]) + " AND P_ID =" + ValueKeeper.getProjectID(context, false));
							
							if (cr.getCount() > 0)
							{
								item.ActivityDesc = cr.getString(cr.getColumnIndex("A_ActivityDescription"));
								// Double-to-string concatenation gives Java's default text, so
								// 12.5 becomes "12.5" and 3 becomes "3.0".
								item.WfPhysical = cr.getDouble(cr.getColumnIndex("A_WF_Physical")) + "";
								item.WfMoney = cr.getDouble(cr.getColumnIndex("A_WF_Money")) + "";
								item.WfOther = cr.getDouble(cr.getColumnIndex("A_WF_Other")) + "";
								item.StartDate = cr.getString(cr.getColumnIndex("A_StartDate"));
								item.FinishDate = cr.getString(cr.getColumnIndex("A_FinishDate"));
								
								item.ActivityID = cr.getString(cr.getColumnIndex("A_ID"));
							}
							cr.close();
							
							lstItems.add(item);
							
							// Items are keyed by A_ID, which is what AL_ActivityCode joins to in
							// the relation query. The WBS entries below therefore find their
							// activity by ID, not by code. A code missing from the local table has
							// no A_ID; it is listed without WBS entries.
							if (item.ActivityID != null)
								hshItems.put(item.ActivityID, item);
						}
						
						// Appends each linked level to the item with the matching activity ID, in
						// query row order; the query has no ORDER BY. A row whose activity is not
						// in the table has no entry, so get returns null and the catch skips it.
						for (int i=0; i<crRelations.getCount(); i++) {
							
							crRelations.moveToPosition(i);
							
							WBSItem wbsitem = new WBSItem();
							wbsitem.ID = crRelations.getInt(crRelations.getColumnIndex("L_ID"));
							wbsitem.Description = crRelations.getString(crRelations.getColumnIndex("L_Description"));
							
							String AL_ActivityCode = crRelations.getString(crRelations.getColumnIndex("AL_ActivityCode"));
							
							try {
								hshItems.get(AL_ActivityCode).lstWBSs.add(wbsitem);
								
								int a =10;
								
								a+=1;
							}catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						crRelations.close();
						
						
						// Uses LevelsCount, not each item's own level count. The view is built on
						// this thread and only attached on the UI thread, at index 0 so it sits
						// above the list.
						final View header = MakeHeaderRow(Activity_GridReport.this, textSize, LevelsCount, RepType);
						
						runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lnrMain.addView(header, 0);
								}
							});
						
						// Assigning adapter here is what later lets the search filter and PDF
						// export work. The list only receives it in the UI runnable.
						adapter = new GridReportAdapter(Activity_GridReport.this, lstItems, RepType);
						
						runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MessageBox.HideLoading(context);
									lstvMain.setAdapter(adapter);
								}
							});
					}
				}).start();
		}
	}
}
