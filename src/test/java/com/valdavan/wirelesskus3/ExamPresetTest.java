package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import app.ultrasound.render.ProbeSettings;
import app.ultrasound.render.ThyroidPreset;
import com.valdavan.wirelesskus3.exam.ExamStore;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The exam popup of a probe with presets: the pick is applied, shown, kept and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ExamPresetTest {

    @Test
    public void pickedExamIsAppliedShownAndKept() throws Exception {
        System.setProperty("probe.model", "KW-1C 1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity activity = controller.get();
            for (int i = 0; i < 250 && !(ViewerBase.getActive() instanceof GeneralViewer
                    && activity.probeManager.getConfig() instanceof ThyroidPreset); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            activity.findViewById(R.id.main_exam).performClick();
            ViewGroup panel = (ViewGroup) ((ViewGroup) activity.examinationPopup.getContentView()).getChildAt(0);
            ListView list = (ListView) panel.getChildAt(0);
            assertEquals(Arrays.asList("thyroid", "smallParts", "pediatrics", "vascular", "carotid", "breast", "msk"),
                    activity.examinations);

            list.performItemClick(null, 5, 5);
            ProbeSettings settings = (ProbeSettings) activity.probeManager.getCurrent();
            assertEquals(60, settings.gain);
            assertEquals(2, settings.zoom);
            assertEquals("Breast", activity.examinationsButton.getText().toString());

            // A new store, as after a restart, has the pick; the report page gets its exam line.
            String examId = activity.probeManager.getConfig().getExamId();
            assertEquals("breast", ExamStore.getInstance(RuntimeEnvironment.getApplication()).getExamName(examId));
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            JsBridge.handleJs("{\"Function\":\"loadExam\"}");
            String url = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("javascript:loadMTForJSWithJson(") && url.contains("Exam:Breast"));
        } finally {
            controller.pause().stop().destroy();
            System.clearProperty("probe.model");
        }
    }
}
