package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.valdavan.wirelesskus3.exam.AssetReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The report page and its bridge to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReportTest {

    private static String lastUrl(ReportActivity report) {
        return shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Calls the app as report.js does, through the page's "hello"; gives the page's last URL. */
    static String callApp(ReportActivity report, String function, String param1) {
        ((ReportActivity.JsBridge) shadowOf((WebView) report.findViewById(R.id.webview)).getJavascriptInterface("hello"))
                .loadJSForMTWithJson("{\"Function\":\"" + function + "\",\"Param1\":\"" + param1 + "\"}");
        return lastUrl(report);
    }

    @Test
    public void eachLocaleLoadsItsPage() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            assertEquals("file:///android_asset/report_cn.html", lastUrl(report));
            Locale.setDefault(Locale.US);
            report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            assertEquals("file:///android_asset/report.html", lastUrl(report));
            // With no page history, the back key closes the report.
            report.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            report.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(report.isFinishing());
            for (String page : new String[] {"report.html", "report_cn.html"}) {
                assertTrue(page, AssetReader.readAsset(report, page).contains("<script src=\"report.js\">"));
            }
            String script = AssetReader.readAsset(report, "report.js");
            assertTrue(script.contains("function loadMTForJSWithJson(json)")
                    && script.contains("\"loadImage\"") && script.contains("\"loadExam\"") && script.contains("\"saveReport\""));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pageGetsTheImageAndItsSavedReportIsWritten() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The default probe, SX-2CT 1, has no exams: none is in effect.
            assertTrue(MainActivityTest.waitFor(() -> main.get().viewer != NullViewer.getInstance()));
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            assertTrue(callApp(report, "loadImage", "").startsWith("javascript:loadMTForJSWithJson('{\\u0022Function\\u0022:\\u0022loadRawImage\\u0022"));
            assertTrue(callApp(report, "loadExam", "").contains("Exam:None"));
            assertEquals("Exam", main.get().examinationsButton.getText().toString());

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
            File pictures = main.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            callApp(report, "saveReport", data);
            assertEquals(report.getString(R.string.main_no_space), ShadowToast.getTextOfLatestToast());
            assertTrue(!report.isFinishing() && pictures.listFiles().length == 0);

            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            callApp(report, "saveReport", data);
            File[] files = pictures.listFiles();
            assertEquals(1, files.length);
            assertTrue(files[0].length() > 0);
            assertEquals(report.getString(R.string.success_complete), ShadowToast.getTextOfLatestToast());
            assertTrue(report.isFinishing());
        } finally {
            main.pause().stop().destroy();
        }
    }
}
