/*
 * Screen that loads the address from the "url" extra into a JavaScript-enabled WebView under a
 * "WEBSITE" toolbar with an up arrow.
 */
package com.garritia.schoolconnect;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garritia.schoolconnect.custom.TfTextView;

public class WebViewActivity extends BaseActivity {

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // With the prompt off, Back goes to the default handling and closes the screen on the
        // first press instead of stepping back through pages the WebView has visited.
        setShowBackMessage(false);
        initToolbar();

        webView = (WebView) findViewById(R.id.webView);
        // Lets scripts on the loaded pages run; without it, pages that build their content in
        // JavaScript would show incomplete.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages the site links to open inside this WebView, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("WEBSITE");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
