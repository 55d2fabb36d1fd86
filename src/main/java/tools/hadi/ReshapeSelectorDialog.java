/*
 * Shows one message in three forms: unchanged, reshaped by reshapeBase and reversed by
 * reshape_reverse. The user picks whichever form displays correctly. Tapping a label stores its
 * index (0, 1 or 2) in PersianReshape.Reshape_Type_Index, saves it under the preference
 * "ReshapeIDx", sets result code 130901 and finishes.
 */
package tools.hadi;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torvezo.remoteprojectmanagement.R;

public class ReshapeSelectorDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reshape_selector_dialog);
		
		
		TextView lblNoReshape , lblReshape , lblReshapeReverse;
		lblNoReshape = (TextView)findViewById(R.id.lblNoReshape);
		lblReshape = (TextView)findViewById(R.id.lblReshape);
		lblReshapeReverse = (TextView)findViewById(R.id.lblReshapeReverse);
		
		lblNoReshape.setText(getString(R.string.reshape_msg));
		lblReshape.setText( PersianReshape.reshapeBase(getString(R.string.reshape_msg)) );
		lblReshapeReverse.setText( PersianReshape.reshape_reverse(getString(R.string.reshape_msg)));
		
		// All three labels use the same font from the assets folder named by ValueKeeper.FontName,
		// so they differ only in reshaping.
		Typeface face = Typeface.createFromAsset(getAssets(), "font/" + ValueKeeper.FontName);
        lblNoReshape.setTypeface(face);
        lblReshape.setTypeface(face);
        lblReshapeReverse.setTypeface(face);
        
		
		// Indexes follow label order: no reshape 0, reshape 1, reversed 2. The static field
		// applies at once, and the preference keeps the choice for later runs.
		lblNoReshape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersianReshape.Reshape_Type_Index = 0;
				SharedPrefrencesHelper.setIntPref(getApplicationContext(),"ReshapeIDx",PersianReshape.Reshape_Type_Index);
				// The caller can recognise a finished choice by this result code, which is the
				// same for all three labels.
				setResult(130901);
				finish();
			}
		});
		lblReshape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersianReshape.Reshape_Type_Index = 1;
				SharedPrefrencesHelper.setIntPref(getApplicationContext(),"ReshapeIDx",PersianReshape.Reshape_Type_Index);
				setResult(130901);
				finish();
			}
		});
		lblReshapeReverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersianReshape.Reshape_Type_Index = 2;
				SharedPrefrencesHelper.setIntPref(getApplicationContext(),"ReshapeIDx",PersianReshape.Reshape_Type_Index);
				setResult(130901);
				finish();
			}
		});
	}

	/**
	 * Back is ignored, so the dialog closes only when one of the three labels is tapped.
	 */
	@Override
	public void onBackPressed() 
	{
	}  
}
