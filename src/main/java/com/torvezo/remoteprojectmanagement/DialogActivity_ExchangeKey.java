/*
 * Collects an exchange key and a panel number and texts the key to that number as "^/30/" followed
 * by the key. When the send reports success, the tblCompanies row with CP_ID -198 is replaced by
 * one that holds the panel number. A message box then confirms, and its OK action closes the
 * dialog. Every way out (the OK action, the back button and cancelAndFinish) sets result code 1577
 * before finishing, so the caller sees the same result whichever path is taken.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.SMSHelper;
import tools.hadi.ValueKeeper;

public class DialogActivity_ExchangeKey extends Activity {

	/**
	 * Holds the activity itself, so the anonymous click listeners and the message box callback can
	 * reach it.
	 */
	Context context;

	EditText txtExchangeKey;
	EditText txtPanelNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Lets touches outside the dialog window pass through to the windows behind it instead of
		// being blocked.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Receive touches outside the dialog so they can be swallowed in onTouchEvent
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.dialogactivity_exchangekey);

		context = this;

		TextView lblDialogTitle = (TextView) findViewById(R.id.lbl_DialogActivity_title);
		lblDialogTitle.setText(PersianReshape.reshape(context, R.string.please_fill_requires));
		lblDialogTitle.setTypeface(ValueKeeper.getTypeFace(context));
		lblDialogTitle.setTextSize(ValueKeeper.GetAppTextSize(context));

		TextView lblExchangeKeyText = (TextView) findViewById(R.id.lblExchangeKey);
		lblExchangeKeyText.setText(PersianReshape.reshape(context, R.string.exchange_key));
		lblExchangeKeyText.setTypeface(ValueKeeper.getTypeFace(context));
		lblExchangeKeyText.setTextSize(ValueKeeper.GetAppTextSize(context));

		TextView lblPanelNumber = (TextView) findViewById(R.id.lblPanelNumber);
		lblPanelNumber.setText(PersianReshape.reshape(context, R.string.panel_number));
		lblPanelNumber.setTypeface(ValueKeeper.getTypeFace(context));
		lblPanelNumber.setTextSize(ValueKeeper.GetAppTextSize(context));

		txtExchangeKey = (EditText) findViewById(R.id.txt_DialogActivity_ExchangeKey);
		txtPanelNumber = (EditText) findViewById(R.id.txtpanelNumber);

		Button btnSend = (Button) findViewById(R.id.btn_DialogActivity_ExchangeKey_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_DialogActivity_ExchangeKey_Cancel);

		btnSend.setTypeface(ValueKeeper.getTypeFace(context));
		btnCancel.setTypeface(ValueKeeper.getTypeFace(context));

		btnSend.setText(PersianReshape.reshape(context, R.string.Send));
		btnCancel.setText(PersianReshape.reshape(context, R.string.BackTo));

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String exchangeKey, panelNumber;
				exchangeKey = txtExchangeKey.getText().toString();
				panelNumber = txtPanelNumber.getText().toString();

				// Both fields must be non-empty; a field holding only spaces still passes this
				// check.
				if (!exchangeKey.equals("") && !panelNumber.equals("")) {
					SMSHelper exchangeKeySms = new SMSHelper(context);
					boolean send = exchangeKeySms.SendSMS(panelNumber, "^/30/" + exchangeKey);

					if (send) {
						// Deleting before inserting keeps a single row with CP_ID -198 instead of
						// stacking duplicates on repeated sends.
						ValueKeeper.GetDBHelperGlobal().DeleteFromDB("tblCompanies", "CP_ID = -198");
						ValueKeeper.GetDBHelperGlobal().InsertIntoDB("tblCompanies", new Object[] { -198, "", panelNumber });
					}

					// This box is shown whether or not the send succeeded; only the database
					// update depends on the send result.
					MessageBox.Show(context, R.string.smsSent_youRecieveNotif, new Runnable() {
						public void run() {
							setResult(1577);
							finish();
						}
					}, MessageBox.MessageBoxIcon.OK);

				}

				else
					Toast.makeText(context, PersianReshape.reshape(context, R.string.Err_InputExchangeKey), Toast.LENGTH_LONG).show();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setResult(1577);
				finish();
			}
		});

	}

	public void checkActCode(View v) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity's default handling can finish the activity on an outside touch, so
		// ACTION_OUTSIDE is consumed here before reaching super, keeping the dialog open.
		return event.getAction() == MotionEvent.ACTION_OUTSIDE ? true : super.onTouchEvent(event);
	}

	/**
	 * Uses the same result code as the back button, so the caller sees an identical outcome.
	 */
	public void cancelAndFinish(View v) {
		setResult(1577);
		finish();
	}

}
