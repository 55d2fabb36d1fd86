// Stand-in for com.zenkun.datetimepicker (not served by any registry): a Persian date picker dialog with only the members this app calls.
package com.zenkun.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * An AlertDialog with three NumberPickers built in code, left to right: year, month (1..12), day
 * (1..days of that Persian month). It opens on the date given to newInstance; OK calls the
 * listener with the picked values (month still 1..12), Cancel calls nothing.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";

    private OnDateSetListener listener;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt(ARG_YEAR);
        int month = Math.max(1, Math.min(12, args.getInt(ARG_MONTH)));
        int day = args.getInt(ARG_DAY);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(Math.min(1300, year));
        yearPicker.setMaxValue(Math.max(1500, year));
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);

        final NumberPicker dayPicker = new NumberPicker(getActivity());
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(daysInMonth(year, month));
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), day)));

        NumberPicker.OnValueChangeListener limitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(limitDays);
        monthPicker.setOnValueChangedListener(limitDays);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(yearPicker, lp);
        layout.addView(monthPicker, new LinearLayout.LayoutParams(lp));
        layout.addView(dayPicker, new LinearLayout.LayoutParams(lp));

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yearPicker.clearFocus();
                        monthPicker.clearFocus();
                        dayPicker.clearFocus();
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                    monthPicker.getValue(), dayPicker.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** 31 for months 1-6, 30 for 7-11, 29 or 30 (leap year) for 12, as ICU's Persian calendar says. */
    private static int daysInMonth(int year, int month) {
        Calendar persian = Calendar.getInstance(new ULocale("en_US@calendar=persian"));
        persian.clear();
        persian.set(year, month - 1, 1);
        return persian.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
