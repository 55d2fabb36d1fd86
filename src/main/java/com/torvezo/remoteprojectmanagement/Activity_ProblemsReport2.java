/*
 * Shows a problems report, received as a '/'-separated response string, as a list, and can export
 * it to a PDF. onCreate builds a custom action bar with a search box, two toggle buttons and a PDF
 * button, reads the intent extras, and when the response has data it runs ProcessProblemsReport on
 * a background thread. That method parses the sections into ProblemReportItem rows, looks up
 * activity descriptions in the local database, and hands the rows to a ProblemsReportAdapter on
 * the UI thread, under a header built by MakeHeaderRow. The PDF export and the search filter both
 * go through that adapter, so they rely on the background load having finished.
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
import com.torvezo.adapters.ProblemsReportAdapter;
import com.torvezo.models.ProblemReportItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import tools.hadi.DateHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class Activity_ProblemsReport2 extends AppCompatActivity {

	int textSize;
	/**
	 * Read from the "ShowImages" extra; it decides whether MakeHeaderRow shows the three image
	 * columns and is passed to the adapter.
	 */
	boolean ShowImages;
	/**
	 * Holds the most recently created instance, set first in onCreate; listeners, the background
	 * thread and toasts use it for resources and ValueKeeper lookups.
	 */
	static Activity context;
	ListView lstvMain;
	LinearLayout lnrMain;

	/**
	 * Assigned on the background thread at the end of ProcessProblemsReport; it stays null until
	 * then.
	 */
	ProblemsReportAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		super.onCreate(savedInstanceState);
		// The title and home icon are hidden so the inflated custom view below takes the whole
		// action bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		final View act = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_actionbar_title, null);
		((RelativeLayout)act.findViewById(R.id.rltTitle)).setBackgroundColor(getResources().getColor(R.color.color_ActionBar));
		((TextView)act.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(getString(R.string.PersianAppName)));
		((TextView)act.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(context));

		((TextView)act.findViewById(R.id.lblSubTitle)).setText(PersianReshape.reshape(context, R.string.Project) + " : " +PersianReshape.reshape(ValueKeeper.getProjectName(context,false)));
		((TextView)act.findViewById(R.id.lblSubTitle)).setTypeface(ValueKeeper.getTypeFaceKoodak(context));
		((TextView)act.findViewById(R.id.lblSubTitle)).setVisibility(View.VISIBLE);

		((TextView)act.findViewById(R.id.txtSearchBox)).setTypeface(ValueKeeper.getTypeFace(context));
		((TextView)act.findViewById(R.id.txtSearchBox)).setHint(PersianReshape.reshape(context, R.string.enterSearchText));
		((TextView)act.findViewById(R.id.txtSearchBox)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try
				{
					// The adapter only exists once loading has finished, so typing earlier throws;
					// the empty catch ignores that and the keystroke has no effect.
					adapter.getFilter().filter(s);
				}
				catch (Exception err)
				{
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		((Button)act.findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
			// Search and menu buttons both advance the ViewAnimator to its next child, switching
			// the bar between its views.
			public void onClick(View v)
			{
				((ViewAnimator)act.findViewById(R.id.vwAnim)).showNext();
			}
		});
		((Button)act.findViewById(R.id.btnMenu)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				((ViewAnimator)act.findViewById(R.id.vwAnim)).showNext();
			}
		});
		((Button)act.findViewById(R.id.btnPDF)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					// With no "RepDate" extra the current Persian date is printed; if the intent
					// has no extras at all, the call throws and the catch shows the retry toast.
					String RepDate = getIntent().getExtras().getString("RepDate", ValueKeeper.CurrentPersianDate());
					String RepDescription = getIntent().getExtras().getString("ReportDesc");

					int columns_number=7;
					String RepNamePref = PersianReshape.reshape(context, R.string.ProblemsReport);
					// The file name joins the reshaped report name and a file-safe current date,
					// so each export made at a different time gets its own file in the folder.
					final String fileName = RepNamePref + "_" + ValueKeeper.CurrentPersianDate_Safe() + ".pdf";

					Document document=new Document();

					// Reports go to an "RPM Reports" folder at the root of external storage,
					// created on first export.
					File root = new File(Environment.getExternalStorageDirectory(), "RPM Reports");
					if (!root.exists()) {
						root.mkdirs();
					}
					final File Pdffile = new File(root, fileName);
					PdfWriter.getInstance(document, new FileOutputStream(Pdffile));

					// Rotating A4 gives a landscape page, which leaves room for the seven table
					// columns.
					document.setPageSize(PageSize.A4.rotate());
					document.open();
					// Identity-H with embedding lets the Persian glyphs from the bundled font show
					// on any reader; the font path is looked up as a resource inside the package.
					BaseFont bfYekan = BaseFont.createFont("assets/font/BYekan.ttf","Identity-H", true);
					Font fnYekan=new Font(bfYekan,8);
					BaseFont bfTitr = BaseFont.createFont("assets/font/TITRBOLD.TTF","Identity-H", true);
					Font fnTitr=new Font(bfTitr,12);

					Paragraph p11 = new Paragraph(PersianReshape.reshape(RepNamePref) +" \n\n", fnTitr);
					p11.setAlignment(Paragraph.ALIGN_CENTER);
					MultiColumnText mct1 = new MultiColumnText();
					// The column spans x from 36 to PageSize.A4.getWidth() minus 36, that is 36 to
					// 559 points, since A4 is 595 points wide in portrait.
					mct1.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
					// Right-to-left run direction is set for the title, project and user blocks
					// and for the table, but not for the description and date blocks below.
					mct1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					mct1.addElement(p11);
					document.add(mct1);

					Paragraph p1 = new Paragraph(PersianReshape.reshape(ValueKeeper.getProjectName(context, false)) +" \n\n", fnTitr);
					p1.setAlignment(Paragraph.ALIGN_CENTER);
					MultiColumnText mct = new MultiColumnText();
					mct.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
					mct.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					mct.addElement(p1);
					document.add(mct);

					// The description is printed as given in the extra, without PersianReshape.
					Paragraph p01 = new Paragraph(RepDescription +" \n\n", fnYekan);
					p01.setAlignment(Paragraph.ALIGN_CENTER);
					MultiColumnText mct01 = new MultiColumnText();
					mct01.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
					mct01.addElement(p01);
					document.add(mct01);

					Paragraph p0 = new Paragraph(RepDate +" \n\n", fnYekan);
					p0.setAlignment(Paragraph.ALIGN_CENTER);
					MultiColumnText mct0 = new MultiColumnText();
					mct0.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
					mct0.addElement(p0);
					document.add(mct0);

					Paragraph p2 = new Paragraph(PersianReshape.reshape(context, R.string.user) + ": " +ValueKeeper.getName(context) +" \n\n", fnYekan);
					p2.setAlignment(Paragraph.ALIGN_LEFT);
					MultiColumnText mct2 = new MultiColumnText();
					mct2.addSimpleColumn(36f, PageSize.A4.getWidth() - 36f);
					mct2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					mct2.addElement(p2);
					document.add(mct2);

					PdfPTable tablefactur = new PdfPTable(columns_number);
					tablefactur.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

					// Header cells must keep the same order as the per-row cells below: code,
					// description, date, time, percent, value, problems.
					PdfPCell pcl_act_code = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ActivityCode), fnYekan));
					pcl_act_code.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_act_code.setPaddingBottom(10);
					tablefactur.addCell(pcl_act_code);
					PdfPCell pcl_act_desc = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ActivityDescription), fnYekan));
					pcl_act_desc.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_act_desc.setPaddingBottom(10);
					tablefactur.addCell(pcl_act_desc);
					PdfPCell pcl_date_title = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.date), fnYekan));
					pcl_date_title.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_date_title.setPaddingBottom(10);
					tablefactur.addCell(pcl_date_title);
					PdfPCell pcl_time_title = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.time), fnYekan));
					pcl_time_title.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_time_title.setPaddingBottom(10);
					tablefactur.addCell(pcl_time_title);
					PdfPCell pcl_percent_title = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ProgressPercent), fnYekan));
					pcl_percent_title.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_percent_title.setPaddingBottom(10);
					tablefactur.addCell(pcl_percent_title);
					PdfPCell pcl_value_title = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.ProgressValue), fnYekan));
					pcl_value_title.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_value_title.setPaddingBottom(10);
					tablefactur.addCell(pcl_value_title);
					PdfPCell pcl_problems_title = new PdfPCell(new Phrase(PersianReshape.reshape(context, R.string.Problems), fnYekan));
					pcl_problems_title.setHorizontalAlignment(Element.ALIGN_CENTER);
					pcl_problems_title.setPaddingBottom(10);
					tablefactur.addCell(pcl_problems_title);

					ProblemReportItem item;
					// Every entry of the adapter's item list becomes one table row of seven cells,
					// in the same column order as the header.
					for(int J=0; J<adapter.lstItems.size(); J++)
					{
						item = adapter.lstItems.get(J);

						// The activity code and date are written unreshaped; the other text fields
						// go through PersianReshape first.
						PdfPCell pcl_actCode = new PdfPCell(new Phrase(item.ActCode, fnYekan));
						pcl_actCode.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_actCode.setPaddingBottom(10);
						tablefactur.addCell(pcl_actCode);

						PdfPCell pcl_actDesc = new PdfPCell(new Phrase(PersianReshape.reshape(item.ActDesc), fnYekan));
						pcl_actDesc.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_actDesc.setPaddingBottom(10);
						tablefactur.addCell(pcl_actDesc);

						PdfPCell pcl_date = new PdfPCell(new Phrase(item.Date, fnYekan));
						pcl_date.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_date.setPaddingBottom(10);
						tablefactur.addCell(pcl_date);

						PdfPCell pcl_time = new PdfPCell(new Phrase(PersianReshape.reshape(item.Time), fnYekan));
						pcl_time.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_time.setPaddingBottom(10);
						tablefactur.addCell(pcl_time);

						PdfPCell pcl_prgPercent = new PdfPCell(new Phrase(PersianReshape.reshape(item.ProgressPercent), fnYekan));
						pcl_prgPercent.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_prgPercent.setPaddingBottom(10);
						tablefactur.addCell(pcl_prgPercent);

						PdfPCell pcl_prgValue = new PdfPCell(new Phrase(PersianReshape.reshape(item.ProgressValue), fnYekan));
						pcl_prgValue.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_prgValue.setPaddingBottom(10);
						tablefactur.addCell(pcl_prgValue);

						PdfPCell pcl_problems = new PdfPCell(new Phrase(PersianReshape.reshape(item.Problems), fnYekan));
						pcl_problems.setHorizontalAlignment(Element.ALIGN_CENTER);
						pcl_problems.setPaddingBottom(10);
						tablefactur.addCell(pcl_problems);
					}

					tablefactur.addCell("");
					tablefactur.addCell("");
					tablefactur.addCell("");
					tablefactur.addCell("");
					tablefactur.addCell("");
					tablefactur.addCell("");
					document.add(tablefactur);

					// Closing the document flushes the PDF to the FileOutputStream; the file is
					// complete only after this line.
					document.addCreationDate();
					document.close();

					Toast.makeText(context, PersianReshape.reshape(context, R.string.report_saved_in_folder) + " RPM Reports " + PersianReshape.reshape(context, R.string.in_sd_card_saved),
							Toast.LENGTH_LONG).show();

					// Only the Yes answer runs this Runnable, which opens the saved file in a PDF
					// viewer; NO_HISTORY keeps the viewer off the back stack.
					MessageBox.Show(context, R.string.view_report, R.string.do_u_want_open_report, MessageBox.MessageBoxButtons.YesNo,
							new Runnable(){

								@Override
								public void run() {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(Pdffile), "application/pdf");
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);

								}}, null, null,MessageBox.MessageBoxIcon.Question);

					// Whatever the Yes/No answer, a send chooser is also offered with the PDF
					// attached as a stream.
					final Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("*/*");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Pdffile));
					startActivity(Intent.createChooser(sendIntent, PersianReshape.reshape("ارسال فایل گزارش")));
				}
				catch(Exception err)
				{
					// Any failure while building or saving the PDF ends here with a single retry
					// message; a partly written file may remain.
					Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Zeroing the Toolbar's content insets lets the custom view stretch to both edges.
		getSupportActionBar().setCustomView(act);
		((Toolbar) act.getParent()).setContentInsetsAbsolute(0, 0);

		setContentView(R.layout.activity_daily_report);
		lnrMain = (LinearLayout)findViewById(R.id.lnrMain);
		lstvMain = (ListView)findViewById(R.id.lstvMain);

		String ResponseStr = "";
		String ReportDesc = "";

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// Missing keys leave these as null; ResponseStr then goes to ValueKeeper.Split as
			// null.
			ResponseStr = bundle.getString("ResponseStr");
			ReportDesc = bundle.getString("ReportDesc");
			ShowImages = bundle.getBoolean("ShowImages");
			try
			{
				String Title = bundle.getString("Title");
				// A missing Title makes equals throw on null; the catch keeps the app name set
				// earlier, and a non-empty Title is set without reshaping.
				if(!Title.equals(""))
					((TextView)act.findViewById(R.id.lblTitle)).setText(Title);
			}catch(Exception ex) {}
		}

		String[] ar = ValueKeeper.Split(ResponseStr,'/');
		// Fewer than two '/'-separated parts means there is no report to show, so the screen
		// closes after a toast.
		if(ar.length < 2)
		{
			Toast.makeText(context, PersianReshape.reshape(context, R.string.no_data_to_display), Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			final String rs = ResponseStr;
			final String rd = ReportDesc;

			// The loading dialog stays up until ProcessProblemsReport hides it on the UI thread
			// after setting the adapter.
			MessageBox.ShowLoading(context, getString(R.string.PleaseWait), getString(R.string.loading_data), true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					ProcessProblemsReport(rs, rd);

				}
			}).start();
		}


	}

	/**
	 * Any exception, such as null or too short input or non-digit text, yields an empty string
	 * instead of a date.
	 */
	public static String GetPersianDateFromZippedEngDate(String engDate)
	{
		String s = "";
		try
		{
			// 	str = 20140509
			int year = Integer.parseInt(engDate.substring(0,4));
			int month = Integer.parseInt(engDate.substring(4,6));
			// substring(6) takes everything after the month, so extra trailing digits become part
			// of the day number.
			int day = Integer.parseInt(engDate.substring(6));
			DateHelper dh = new DateHelper(year, month, day);
			s = dh.getIranianDate();
		}catch (Exception err){}
		return s;
	}

	/**
	 * Splits fixed-width time digits into colons; "073651" gives "07:36:51", "0736" gives "07:36:"
	 * since the seconds part is empty, and input under four characters throws and yields "".
	 */
	public static String GetTimeFromZippedTime(String time)
	{
		String s = "";
		try
		{
			//	str = 073651
			String hour = time.substring(0,2);
			String min = time.substring(2,4);
			String sec = time.substring(4);
			s = hour + ":" + min + ":" + sec;
		}catch (Exception err){}
		return s;
	}

	public void ProcessProblemsReport(String data, String ReportDesc)
	{
		// An empty response or "-1" is treated as a failed request; the toast and finish must run
		// on the UI thread, and the return stops parsing of the missing sections.
		if(data.equals("") || data.equals("-1"))
		{	runOnUiThread(new Runnable(){
			public void run()
			{
				Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_PlzTryAgain), Toast.LENGTH_LONG).show();
				finish();
			}});
			return;
		}
		// fields: activity codes, dates, times, progress percents, progress values, comments, images 1-3
		String[] arItems = data.split("/", -1);
		// Trailing empty sections are kept, so a report without images still has indices up to 8.
		// Each section is a comma list with one entry per report row.
		String[] arActCodes = ValueKeeper.Split(arItems[0],',');
		String[] arDates = ValueKeeper.Split(arItems[1],',');
		String[] arTimes = ValueKeeper.Split(arItems[2],',');
		String[] arProgressPercents = ValueKeeper.Split(arItems[3],',');
		String[] arProgressValues = ValueKeeper.Split(arItems[4],',');
		String[] arComments = ValueKeeper.Split(arItems[5],',');

		String[] arImage1s = ValueKeeper.Split(arItems[6],',');
		String[] arImage2s = ValueKeeper.Split(arItems[7],',');
		String[] arImage3s = ValueKeeper.Split(arItems[8],',');

		// Built on this background thread and only handed to the UI through the adapter at the
		// end.
		ArrayList<ProblemReportItem> lstItems = new ArrayList<ProblemReportItem>();
		ProblemReportItem item;
		// Caches each activity code's description so a code repeated across rows hits the database
		// once; a failed lookup is not cached and is retried for the next row with that code.
		Hashtable<String, String> hshActDatas = new Hashtable<String, String>();
		Cursor cr;
		// The row count comes from the dates list; codes, times, percents and values are indexed
		// without a guard and must have at least as many entries.
		for(int i=0; i<arDates.length; i++)
		{
			item = new ProblemReportItem();
			item.ActCode = arActCodes[i];
			if(hshActDatas.containsKey(item.ActCode))
			{
				item.ActDesc = hshActDatas.get(item.ActCode);
			}
			else
			{
				try
				{
					// The code is quoted with sqlEscapeString and the query is limited to the
					// current project's activities.
					cr = ValueKeeper.GetDBHelper().ReadfromDB("tblActivities", "A_ActivityCode = " + DatabaseUtils.sqlEscapeString(item.ActCode) + " AND P_ID =" + ValueKeeper.getProjectID(context,false));
					item.ActDesc = cr.getString(cr.getColumnIndex("A_ActivityDescription"));
					hshActDatas.put(item.ActCode, item.ActDesc);
					cr.close();
				}catch(Exception err){err.printStackTrace();}
			}
			item.Date = GetPersianDateFromZippedEngDate(arDates[i]);
			item.Time = GetTimeFromZippedTime(arTimes[i]);
			item.ProgressPercent = arProgressPercents[i];
			item.ProgressValue = arProgressValues[i];
			// Comments and image lists may be shorter than the dates list; a missing entry leaves
			// that field at the item's default.
			try{item.Problems = arComments[i];}catch(Exception err){}

			try{item.Image1 = arImage1s[i];}catch(Exception err){}
			try{item.Image2 = arImage2s[i];}catch(Exception err){}
			try{item.Image3 = arImage3s[i];}catch(Exception err){}

			lstItems.add(item);
		}
		// The header is inflated here but attached at index 0 on the UI thread, so it sits above
		// the list inside lnrMain.
		final View header = MakeHeaderRow(this,textSize, ShowImages);
		runOnUiThread(new Runnable(){
			public void run()
			{
				lnrMain.addView(header, 0);
			}});
		// Assigned before the UI Runnable below runs, so setAdapter sees the new adapter.
		adapter = new ProblemsReportAdapter(context, lstItems, ShowImages);
		runOnUiThread(new Runnable(){
			public void run()
			{
				MessageBox.HideLoading(context);
				lstvMain.setAdapter(adapter);
			}});
	}

	/**
	 * Inflates the report's column header, puts the localized reshaped title and the app typeface
	 * on each label, always hides the user name column, and hides the three image labels when
	 * ShowImages is false; textSize is not read.
	 */
	public static View MakeHeaderRow(Activity act, int textSize, boolean ShowImages)
	{
		// Inflated with no parent, so the caller decides where to attach it; ProcessProblemsReport
		// adds it to lnrMain.
		View header = act.getLayoutInflater().inflate(R.layout.problems_report_header, null);
		TextView lblActCode = (TextView)header.findViewById(R.id.lblActCode);
		TextView lblActDesc = (TextView)header.findViewById(R.id.lblActDesc);
		TextView lblDate = (TextView)header.findViewById(R.id.lblDate);
		TextView lblTime = (TextView)header.findViewById(R.id.lblTime);
		TextView lblProgressPercent = (TextView)header.findViewById(R.id.lblProgressPercent);
		TextView lblProgressValue = (TextView)header.findViewById(R.id.lblProgressValue);
		TextView lblUserName = ((TextView)header.findViewById(R.id.lblUserName));
		lblUserName.setVisibility(View.GONE);
		TextView lblProblems = (TextView)header.findViewById(R.id.lblProblems);

		TextView lblImage1 = (TextView)header.findViewById(R.id.lblImage1);
		TextView lblImage2 = (TextView)header.findViewById(R.id.lblImage2);
		TextView lblImage3 = (TextView)header.findViewById(R.id.lblImage3);
		if(!ShowImages)
		{
			lblImage1.setVisibility(View.GONE);
			lblImage2.setVisibility(View.GONE);
			lblImage3.setVisibility(View.GONE);
		}
		lblActCode.setText(PersianReshape.reshape(act, R.string.ActivityCode));
		lblActDesc.setText(PersianReshape.reshape(act, R.string.ActivityDescription));
		lblDate.setText(PersianReshape.reshape(act, R.string.date));
		lblTime.setText(PersianReshape.reshape(act, R.string.time));
		lblProgressPercent.setText(PersianReshape.reshape(act, R.string.ProgressPercent));
		lblProgressValue.setText(PersianReshape.reshape(act, R.string.ProgressValue));
		lblProblems.setText(PersianReshape.reshape(act, R.string.Problems));

		lblImage1.setText(PersianReshape.reshape(act, R.string.Image1));
		lblImage2.setText(PersianReshape.reshape(act, R.string.Image2));
		lblImage3.setText(PersianReshape.reshape(act, R.string.Image3));

		lblActCode.setTypeface(ValueKeeper.getTypeFace(act));
		lblActDesc.setTypeface(ValueKeeper.getTypeFace(act));
		lblDate.setTypeface(ValueKeeper.getTypeFace(act));
		lblTime.setTypeface(ValueKeeper.getTypeFace(act));
		lblProgressPercent.setTypeface(ValueKeeper.getTypeFace(act));
		lblProgressValue.setTypeface(ValueKeeper.getTypeFace(act));
		lblProblems.setTypeface(ValueKeeper.getTypeFace(act));

		lblImage1.setTypeface(ValueKeeper.getTypeFace(act));
		lblImage2.setTypeface(ValueKeeper.getTypeFace(act));
		lblImage3.setTypeface(ValueKeeper.getTypeFace(act));

		// Uses the same selector background as a button, giving the header its own look above the
		// rows.
		header.setBackgroundResource(R.drawable.btn_selector_magneta);
		return header;
	}


}
