/*
 * Shows a bundled HTML page in a WebView with a progress bar. The isHelp extra picks the introduce
 * page when true and the help page otherwise, and the locale's language code picks the Chinese,
 * Russian or English copy. The WebView is built in code and added to a layout, and onDestroy
 * detaches it and destroys it.
 */
package com.dallarex.ahome.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dallarex.ahome.R;

/**
 * Display the introduction of the product and how to use it.
 */
public class QuestionActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        Intent intent = getIntent();
        //isHelp is true:product instructions isHelp is false:Help
        boolean isHelp = intent.getBooleanExtra("isHelp", false);
        initTitleBar(getString(R.string.app_name));
        LinearLayout layout = findViewById(R.id.linear_layout);
        // The WebView is built with the application context rather than with this activity.
        webView = new WebView(getApplicationContext());
        layout.addView(webView);
        progressBar = findViewById(R.id.progress_bar);
        String language = getResources().getConfiguration().locale.getLanguage();
        if (isHelp) {
            // The check uses endsWith on the language code, and any code that ends in neither zh
            // nor ru falls back to the English page.
            if (language.endsWith("zh")) {
                webView.loadUrl("file:///android_asset/introduce.html");
            } else if (language.endsWith("ru")) {
                webView.loadUrl("file:///android_asset/introduce_ru.html");
            } else {
                webView.loadUrl("file:///android_asset/introduce_en.html");
            }
        } else {
            if (language.endsWith("zh")) {
                webView.loadUrl("file:///android_asset/help.html");
            } else if (language.endsWith("ru")) {
                webView.loadUrl("file:///android_asset/help_ru.html");
            } else {
                webView.loadUrl("file:///android_asset/help_en.html");
            }
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and shows the current value for any lower progress, so it
                // reappears whenever progress drops below 100 again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, so the WebView's default long-press
                // handling, such as text selection, does not run.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
