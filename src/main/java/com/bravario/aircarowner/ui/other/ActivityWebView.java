package com.bravario.aircarowner.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.ui.BaseActivity;

/**
 * 网页页面: the page at the "url" extra under a title bar showing the "title" extra.
 */
public class ActivityWebView extends BaseActivity implements View.OnClickListener {

    public static void launchMe(Context context, String title, String url) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The platform agreement, on the same site as the help pages opened from ActivityAbout.
     */
    public static void launchPlatformProtocol(Context context) {
        launchMe(context, context.getString(R.string.platform_protocol),
                "http://www.carrental.example/app/airplus-protocol.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.lyt_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.web_view);
        // Links followed on the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                finish();
                break;
        }
    }
}
