/*
 * Shows the about screen with a back row, a title, the app version read from ConfigAction, and two
 * rows that each open ActivityWebView on a fixed help page with its own title. It never attaches
 * to ConfigAction, because it only reads the version and starts no request.
 */
package com.bravario.aircarowner.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.model.action.ConfigAction;
import com.bravario.aircarowner.ui.BaseActivity;

/**
 * 关于
 * 页面
 */
public class ActivityAbout extends BaseActivity implements View.OnClickListener {

    private ConfigAction mConfigAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Fetched from the shared model before initView runs, because initView reads the version
        // name from it.
        mConfigAction = mAppModel.getConfigAction();

        initView();
    }

    private void initView() {
        // The back row and both help rows share this activity as their listener, and onClick tells
        // them apart by view id.
        findViewById(R.id.lyt_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.about);

        ((TextView) findViewById(R.id.txt_version)).setText("V" + mConfigAction.getVersionName());

        findViewById(R.id.lyt_use).setOnClickListener(this);
        findViewById(R.id.lyt_issue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                finish();
                break;
            case R.id.lyt_use:  // 使用说明
                String howToUseUrl = "http://www.carrental.example/app/airplus-howto.html";
                // The page title comes from a string resource, so it follows the device language,
                // while the URL stays the same.
                ActivityWebView.launchMe(this, getString(R.string.how_to_use), howToUseUrl);
                break;
            case R.id.lyt_issue:    // 常见问题
                String usualIssuesUrl = "http://www.carrental.example/app/airplus-qa.html";
                ActivityWebView.launchMe(this, getString(R.string.usual_issues), usualIssuesUrl);
                break;
        }
    }
}
