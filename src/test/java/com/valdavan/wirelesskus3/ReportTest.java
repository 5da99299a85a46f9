package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.valdavan.wirelesskus3.exam.AssetReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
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
            for (int i = 0; i < 250 && main.get().imageArea.getWidth() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            JsBridge.handleJs("{\"Function\":\"loadImage\"}");
            assertTrue(lastUrl(report).startsWith("javascript:loadMTForJSWithJson('{\\u0022Function\\u0022:\\u0022loadRawImage\\u0022"));

            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            JsBridge.handleJs("{\"Function\":\"saveReport\",\"Param1\":\"data:image/png;base64,"
                    + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
            File[] files = main.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
            assertEquals(1, files.length);
            assertTrue(files[0].length() > 0);
            assertEquals(report.getString(R.string.success_complete), ShadowToast.getTextOfLatestToast());
            assertTrue(report.isFinishing());
        } finally {
            main.pause().stop().destroy();
        }
    }
}
