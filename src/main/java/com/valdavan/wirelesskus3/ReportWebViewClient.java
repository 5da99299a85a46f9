/*
 * Keeps link navigation inside the report's WebView: each requested URL is logged under the
 * activity's tag and loaded into the same view.
 */
package com.valdavan.wirelesskus3;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ReportWebViewClient extends WebViewClient{

        final ReportActivity activity;
        ReportWebViewClient(ReportActivity report)
        {
                super();
                activity = report;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
                Log.d(activity.TAG, " url:" + url);
                view.loadUrl(url);
                // Returning true tells WebView that the host handled the request, so WebView does
                // not start its own load.
                return true;
        }
}
