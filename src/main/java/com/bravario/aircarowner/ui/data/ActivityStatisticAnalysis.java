/*
 * Statistic analysis screen with a back control and a week/month toggle. onCreate inflates the
 * layout, wires the three views to one click handler and starts with week selected. Each toggle
 * click selects one label and clears the other, so after any toggle exactly one is selected. Only
 * the labels' selected state changes; no data is loaded here.
 */
package com.bravario.aircarowner.ui.data;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.ui.BaseActivity;

public class ActivityStatisticAnalysis extends BaseActivity implements View.OnClickListener {
    private TextView txtWeek;
    private TextView txtMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_analysis);

        initView();

        txtWeek.setSelected(true);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);
        txtWeek = findViewById(R.id.txt_week);
        txtWeek.setOnClickListener(this);
        txtMonth = findViewById(R.id.txt_month);
        txtMonth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back:
                // Back closes this screen and returns to whatever started it.
                finish();
                break;
            case R.id.txt_week:
                txtWeek.setSelected(true);
                txtMonth.setSelected(false);
                break;
            case R.id.txt_month:
                txtWeek.setSelected(false);
                txtMonth.setSelected(true);
                break;
        }
    }
}
