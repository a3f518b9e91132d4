package com.veldarel.qnex.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the cloud pages: JavaScript and DOM storage on, as the pages and their
 * "NexWebView" bridge need.
 */
public class IQWebView extends WebView {

    public IQWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public IQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
