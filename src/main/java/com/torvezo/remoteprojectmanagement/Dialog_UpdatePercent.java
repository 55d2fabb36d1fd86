/*
 * Shows one activity row from the local tblActivities table and lets the user record new progress
 * for it as either a percent or a quantity. onCreate reads the row by the ActCode extra, fills the
 * labels and wires the buttons. Saving sends the value by web service or by SMS, depending on
 * ValueKeeper.getSendMethodID, and on success SavePercents writes the new percent, quantity and
 * sync flag back into the same row. The crActDetail cursor is shared by onCreate, the save
 * callbacks and onDestroy, so it stays open for the whole life of the activity. The two radio
 * buttons are kept mutually exclusive by RefreshRadios, with DisableRadioFunctions stopping their
 * listeners from re-entering it.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SMSHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Dialog_UpdatePercent extends Activity {
	/**
	 * Comes from the "ActCode" intent extra and goes unquoted into the SQL where clause, so it is
	 * matched as a numeric literal.
	 */
	String ActCode;

	RadioButton rdbTypePercent, rdbTypeValue;
	Context context;
	/**
	 * True only while RefreshRadios runs, so the listener fired by its own setChecked(false) call
	 * does nothing instead of calling RefreshRadios again.
	 */
	boolean DisableRadioFunctions = false;
	WebServiceHelper wsHelper;
	Cursor crActDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		wsHelper = new WebServiceHelper(context);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_percent);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			ActCode = bundle.getString("ActCode");
		// Kept in a field because the save callbacks later read A_Total_QTY and A_ID from this same
		// cursor, so it stays open until onDestroy closes it.
		crActDetail = ValueKeeper.GetDBHelper().ReadfromDB(
				"tblActivities", "A_ActivityCode =" + ActCode);
		// An empty result closes the cursor and finishes. The return is needed because finish()
		// does not stop onCreate, and the column reads below would fail on a cursor with no rows.
		if (crActDetail.getCount() <= 0) {
			Toast.makeText(context,
					PersianReshape.reshape(context, R.string.no_data_to_display),
					Toast.LENGTH_SHORT).show();
			crActDetail.close();
			finish();
			return;
		}

		TextView lblActCode = (TextView) findViewById(R.id.lblActCode);
		lblActCode.setText(PersianReshape
				.reshape(context, R.string.ActivityCode));
		lblActCode.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblActCodeValue = (TextView) findViewById(R.id.lblActCodeValue);
		lblActCodeValue.setText(ActCode + "");
		lblActCodeValue.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblActDesc = (TextView) findViewById(R.id.lblActDesc);
		lblActDesc.setText(PersianReshape.reshape(context,
				R.string.ActivityDescription));
		lblActDesc.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblActDescValue = (TextView) findViewById(R.id.lblActDescValue);
		// This read and the ones below rely on ReadfromDB leaving the cursor on its first row.
		lblActDescValue
				.setText(PersianReshape.reshape(crActDetail.getString(crActDetail
						.getColumnIndex("A_ActivityDescription"))));
		lblActDescValue.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblLastPercent = (TextView) findViewById(R.id.lblLastPercent);
		lblLastPercent.setText(PersianReshape.reshape(context,
				R.string.last_percent));
		lblLastPercent.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblLastPercentValue = (TextView) findViewById(R.id.lblLastPercentValue);
		// The double is turned into text by concatenation, so a stored 45 shows as "45.0".
		lblLastPercentValue.setText(crActDetail.getDouble(crActDetail
				.getColumnIndex("A_Percent"))
				+ "");
		lblLastPercentValue.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblLastValue = (TextView) findViewById(R.id.lblLastValue);
		lblLastValue.setText(PersianReshape
				.reshape(context, R.string.last_value));
		lblLastValue.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblLastValueValue = (TextView) findViewById(R.id.lblLastValueValue);
		lblLastValueValue.setText(crActDetail.getDouble(crActDetail
				.getColumnIndex("A_QTY"))
				+ "");
		lblLastValueValue.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblNewProgress = (TextView) findViewById(R.id.lblNewProgress);
		lblNewProgress.setText(PersianReshape.reshape(context,
				R.string.progress_value));
		lblNewProgress.setTypeface(ValueKeeper.getTypeFace(context));

		final EditText txtNewProgressValue = (EditText) findViewById(R.id.txtNewProgressValue);
		txtNewProgressValue.setTypeface(ValueKeeper.getTypeFace(context));
		// The decimal flag allows a point, but with no signed flag a minus sign cannot be typed.
		txtNewProgressValue.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		TextView lblType = (TextView) findViewById(R.id.lblType);
		lblType.setText(PersianReshape.reshape(context, R.string.type));
		lblType.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblTypePercent = (TextView) findViewById(R.id.lblTypePercent);
		lblTypePercent.setText(PersianReshape.reshape(context,
				R.string.type_percent));
		lblTypePercent.setTypeface(ValueKeeper.getTypeFace(context));

		TextView lblTypeValue = (TextView) findViewById(R.id.lblTypeValue);
		lblTypeValue.setText(PersianReshape
				.reshape(context, R.string.type_qty));
		lblTypeValue.setTypeface(ValueKeeper.getTypeFace(context));

		rdbTypePercent = (RadioButton) findViewById(R.id.rdbTypePercent);
		rdbTypeValue = (RadioButton) findViewById(R.id.rdbTypeValue);

		// Checking one button unchecks the other through RefreshRadios, and the listener calls
		// that this triggers are ignored while DisableRadioFunctions is true.
		rdbTypePercent
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!DisableRadioFunctions)
							RefreshRadios(rdbTypePercent);
					}
				});
		rdbTypeValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!DisableRadioFunctions)
					RefreshRadios(rdbTypeValue);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(PersianReshape.reshape(context, R.string.back));
		btnCancel.setTypeface(ValueKeeper.getTypeFace(context));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnSaveProgress = (Button) findViewById(R.id.btnSaveProgress);
		btnSaveProgress.setText(PersianReshape.reshape(context,
				R.string.save_progress));
		btnSaveProgress.setTypeface(ValueKeeper.getTypeFace(context));
		btnSaveProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entered text must parse as a double, so input such as "." is rejected along
				// with empty text.
				final String newPrg = txtNewProgressValue.getText().toString();
				// A lone "." passes the decimal input type but is no number.
				boolean unparsable = false;
				try {
					Double.parseDouble(newPrg);
				} catch (NumberFormatException e) {
					unparsable = true;
				}
				if (newPrg.equals("") || unparsable) {
					Toast.makeText(
							context,
							PersianReshape.reshape(context,
									R.string.please_fill_requires),
							Toast.LENGTH_SHORT).show();
					return;
				}

				int SendMethod = ValueKeeper.getSendMethodID(context);
				String ActivityCodes = ActCode;
				// Kind "1" means percent and "2" means quantity. When the percent button is
				// unchecked the kind is "2", and SavePercents uses the same test, so the sent kind
				// and the stored row agree.
				String AdvanceKinds = rdbTypePercent.isChecked() ? "1" : "2";
				String AdvanceValues = newPrg;
				switch (SendMethod) {
				case 0: // Web Servic Method
					// The request is project|activity|value|kind|1|mobile. For example, project
					// 12, activity 305 and 40 percent give "12|305|40|1|1|" followed by the mobile
					// number.
					String ActivitiesCodeAndNewPercents = "";
					ActivitiesCodeAndNewPercents += ValueKeeper
							.getProjectID(context, false) + "|";
					ActivitiesCodeAndNewPercents += ActivityCodes + "|";
					ActivitiesCodeAndNewPercents += AdvanceValues + "|";
					ActivitiesCodeAndNewPercents += AdvanceKinds + "|";
					ActivitiesCodeAndNewPercents += 1 + "|";
					ActivitiesCodeAndNewPercents += ValueKeeper
							.getMobileNo(context);

					wsHelper.SendRequest(ValueKeeper.MethodNameNewPercent(),
							new String[] { "ReqParams" },
							new String[] { ActivitiesCodeAndNewPercents }, -1,
							new RunnableOnCompletion() {
								@Override
								public void run(String[] arResponse) {
									// The first response string is split on '-', and its first
									// piece is the status code.
									String[] ar = ValueKeeper.Split(
											arResponse[0], '-');
									// Code "0" is success: the row is saved with Synced=1 and the
									// dialog closes once the message box is confirmed.
									if (ar[0].equalsIgnoreCase("0")) {
										SavePercents(1, crActDetail, newPrg);
										MessageBox.Show(context, R.string.SuccessInfoSent,
												new Runnable() {
													@Override
													public void run() {
														finish();
													}
												}, MessageBox.MessageBoxIcon.OK);
									} else {
										String err;
										ValueKeeper.DontHideLoading = false;
										// Codes "1" to "7" map to specific messages and any other
										// code to a generic retry message. The dialog stays open
										// so the user can correct the value and send again.
										if (ar[0].equals("1"))
											err = getString(R.string.wrong_project_id);
										else if (ar[0].equals("2"))
											err = getString(R.string.wrong_act_code);
										else if (ar[0].equals("3"))
											err = getString(R.string.numberOfValuesAndActsNotEqual);
										else if (ar[0].equals("4"))
											err = getString(R.string.invalid_data_or_value_type);
										else if (ar[0].equals("5"))
											err = getString(R.string.invalid_values);
										else if (ar[0].equals("6"))
											err = getString(R.string.wrong_type_qty_or_percent);
										else if (ar[0].equals("7"))
											err = getString(R.string.cannot_save_qty);
										else
											err = getString(R.string.Err_PlzTryAgain);
										MessageBox.Show(context, err,
												new Runnable() {
													@Override
													public void run() {
													}
												}, MessageBox.MessageBoxIcon.Error);

									}
								}
							});
					break;
				// The SMS is "^/20/project/activity/kind/value", with kind before value, the
				// reverse of the web service order. For example, "^/20/12/305/1/40".
				case 1: // Send request by SMS
					String SMSStr = "";
					SMSStr += "^/20/"
							+ ValueKeeper.getProjectID(context, false) + "/";
					SMSStr += ActivityCodes + "/";
					SMSStr += AdvanceKinds + "/";
					SMSStr += AdvanceValues;
					SMSHelper smsHelper = new SMSHelper(context);
					smsHelper.SendSMS(ValueKeeper.getPanelNumber(context),
							SMSStr);
					// No reply is awaited for an SMS, so the row is saved as unsynced (Synced=0).
					SavePercents(0, crActDetail, newPrg);
					MessageBox.Show(context, R.string.SuccessInfoSent, new Runnable() {
						@Override
						public void run() {
							// Result code 1578 is set only on the SMS path.
							setResult(1578);
							finish();
						}
					}, MessageBox.MessageBoxIcon.OK);

					break;
				// For any other send method the click does nothing and the dialog stays open.
				default:
					break;
				}

			}
		});

	}

	/**
	 * Derives both the percent and the quantity from the entered value, using the row's
	 * A_Total_QTY, then updates the row found by its A_ID. The column reads use the cursor that
	 * was opened in onCreate.
	 */
	private void SavePercents(int Synced, Cursor crActRow,
			String newPrg) {
		double newPer = 0;
		double newVol = 0;
		double A_Total_QTY = crActRow
				.getDouble(crActRow.getColumnIndex("A_Total_QTY"));
		int A_ID = crActRow.getInt(crActRow.getColumnIndex("A_ID"));
		if (rdbTypePercent.isChecked()) { // درصد
			try {
				newPer = Double.parseDouble(newPrg);
				// For example, 40 percent of a total of 250 gives a quantity of 100.
				newVol = (newPer / 100) * A_Total_QTY;
				// unsynced values are stored negative
                if (Synced == 0 && newPer > 0)
                    newPer = newPer * -1;
			} catch (Exception e) {
			}
		} else { // مقدار
			try {
				newVol = Double.parseDouble(newPrg);
				// For example, a quantity of 300 against a total of 250 gives 120 percent, which
				// is capped to 100, while the quantity stays 300.
				newPer = (newVol / A_Total_QTY) * 100;
				if (newPer > 100)
					newPer = 100;
                // Only the value the user typed is negated when unsynced. An SMS entry of 40
                // percent stores A_Percent -40 and A_QTY 100.
                if (Synced == 0 && newVol > 0)
                    newVol = newVol * -1;
			} catch (Exception e) {
			}
		}
		// If parsing failed, the swallowed exception leaves the values at 0, or at whatever was
		// computed before the failure.
		ValueKeeper.GetDBHelper().UpdateDB(
				"tblActivities",
				new String[] { "A_Percent", "A_QTY", "A_Synced" },
				new Object[] { newPer, newVol, Synced }, "A_ID = "
						+ A_ID);

	}

	@Override
	protected void onDestroy() {
		// Also runs after the empty-result path in onCreate, which has already closed the cursor.
		crActDetail.close();
		super.onDestroy();
	}

	/**
	 * Unchecks every radio button except the one passed in, so only one of the two stays checked.
	 */
	private void RefreshRadios(RadioButton rdbException) {
		DisableRadioFunctions = true;
		if (rdbException != rdbTypePercent)
			rdbTypePercent.setChecked(false);
		if (rdbException != rdbTypeValue)
			rdbTypeValue.setChecked(false);
		DisableRadioFunctions = false;
	}

}
