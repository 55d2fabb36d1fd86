/*
 * Shows one list row per report kind and opens DialogActivity_LastReportSelector for the tapped
 * row. Two parallel arrays define the list: REP_TITLES gives the row texts and REP_TYPES gives the
 * key string sent under the "RepType" extra. Each row is styled with the app typeface and text
 * size when it is drawn.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

/**
 * The reports screen: one row per report kind, each opening the saved reports of its RepType.
 */
public class Activity_Reports extends Activity {

    /**
     * Entry i of REP_TYPES belongs to entry i of REP_TITLES, and the tapped position indexes both
     * arrays. The two arrays must therefore keep the same length and order.
     */
    private static final String[] REP_TYPES = {"ScurveReport", "ColumnReport", "DailyReport",
            "ThreeWeeklyReport", "DelaysReport", "ProblemsReport", "PerformedActivities", "TimingProgram"};
    private static final int[] REP_TITLES = {R.string.Detailed, R.string.ColumnReport, R.string.DailyProgram,
            R.string.ThreeWeekly, R.string.Delays, R.string.ProblemsReport, R.string.PerformedActivities,
            R.string.timing_program};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(PersianReshape.reshape(this, R.string.Reports));
        setContentView(R.layout.activity_main);

        // Titles are reshaped once here; the adapter only shows these ready strings.
        String[] titles = new String[REP_TITLES.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = PersianReshape.reshape(this, REP_TITLES[i]);

        ListView lstItems = (ListView) findViewById(R.id.lst_FragmentActivityMain);
        lstItems.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_main, R.id.lbl_AdapterMain, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows may be recycled views, so the typeface and size are set again each time a
                // row is returned.
                View row = super.getView(position, convertView, parent);
                TextView lbl = (TextView) row.findViewById(R.id.lbl_AdapterMain);
                lbl.setTypeface(ValueKeeper.getTypeFace(getContext()));
                lbl.setTextSize(ValueKeeper.GetAppTextSize(getContext()));
                return row;
            }
        });
        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(Activity_Reports.this, DialogActivity_LastReportSelector.class);
                // The extra carries the key of the tapped row, for example position 1 sends
                // "ColumnReport".
                in.putExtra("RepType", REP_TYPES[position]);
                startActivity(in);
            }
        });
    }
}
