package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Shows the bundled HTML report page, in Chinese or English depending on the device language.
 */
public class ReportActivity extends AppCompatActivity {

    public String TAG = "ReportActivity";
    public static Context mContext;
    private ImageButton backButton;
    private WebView mWebView;



    /**
     * Exposed to page scripts as "hello". The annotation is what makes the method callable from
     * JavaScript. Each JSON string goes to the top-level JsBridge.
     */
    public class JsBridge {
        @JavascriptInterface
        public void loadJSForMTWithJson(String json) {
            com.valdavan.wirelesskus3.JsBridge.handleJs(json);
        }

    }

    private static String[] PERMISSIONS_STORAGE =
            {"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Requests both storage permissions with request code 1, only when write access is not
     * granted. Exceptions are printed, not rethrown.
     */
    public static void requestStoragePermission(Activity activity) {
        // 检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        try {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        requestStoragePermission(this);
        // Holds the most recently created report activity. It must be set before
        // ImageBridge.setContext reads it below.
        ReportActivity.mContext = this;
        mWebView = (WebView) findViewById(R.id.webview);
        String language = Locale.getDefault().getLanguage();
        // Any language code starting with "zh" selects the Chinese page.
        if (language.startsWith("zh"))
            mWebView.loadUrl("file:///android_asset/report_cn.html");
        else
            mWebView.loadUrl("file:///android_asset/report.html");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.addJavascriptInterface(new JsBridge(), "hello");
        mWebView.setWebViewClient(new ReportWebViewClient(this));

        ImageBridge.setContext(mContext);
        ImageBridge.setWebView(mWebView);


        backButton = (ImageButton)findViewById(R.id.report_back);
        backButton.setOnClickListener(new BackClickListener(this));

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history steps back and then closes the activity anyway. Other keys, and
        // back with no history, go to super, which closes the activity on back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();   //后退
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
