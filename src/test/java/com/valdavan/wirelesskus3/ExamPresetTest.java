/*
 * Sets the probe.model property before the activity starts, so the probe comes up with
 * ThyroidPreset and its exam list. The test picks an exam from the exam popup and checks gain,
 * zoom and the button label. It then restarts the activity and checks that the new settings take
 * the stored pick and that ReportActivity's loadExam script names it. The finally block destroys
 * whichever activity the controller holds and clears the property, so later tests get the default
 * probe.
 */
package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;
import app.ultrasound.render.ThyroidPreset;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
            // Polls like MainActivityTest.waitFor until GeneralViewer is active with the preset
            // loaded, but the outcome is not asserted; a timeout shows up in the assertions below.
            for (int i = 0; i < 250 && !(ViewerBase.getActive() instanceof GeneralViewer
                    && activity.probeManager.getConfig() instanceof ThyroidPreset); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            // Before any pick, the report's exam script names none.
            assertTrue(ReportTest.callApp(report, "loadExam", "").contains("Exam:None"));
            activity.findViewById(R.id.main_exam).performClick();
            // The popup's content holds a panel as its first child, and the list is the panel's
            // first child.
            ViewGroup panel = (ViewGroup) ((ViewGroup) activity.examinationPopup.getContentView()).getChildAt(0);
            ListView list = (ListView) panel.getChildAt(0);
            assertEquals(Arrays.asList("thyroid", "smallParts", "pediatrics", "vascular", "carotid", "breast", "msk"),
                    activity.examinations);

            // Position 5 of the seven listed exams is breast, whose preset sets gain 60 and zoom
            // 2.
            list.performItemClick(null, 5, 5);
            ProbeSettings settings = (ProbeSettings) activity.probeManager.getCurrent();
            assertEquals(60, settings.gain);
            assertEquals(2, settings.zoom);
            assertEquals("Breast", activity.examinationsButton.getText().toString());

            // After a restart the probe's new settings take the stored pick; the report page names it.
            controller.pause().stop().destroy();
            // Reassigned so that the finally block destroys this second activity; the first one
            // was already destroyed above.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            ProbeManager manager = ProbeManager.getInstance(null);
            // Waits for a settings object other than the one from before the restart, once it
            // reports ready.
            assertTrue(MainActivityTest.waitFor(() -> manager.getCurrent() != settings && manager.getCurrent().isReady()));
            ProbeSettings current = (ProbeSettings) manager.getCurrent();
            assertEquals(60, current.gain);
            assertEquals(2, current.zoom);
            assertEquals("Breast", controller.get().examinationsButton.getText().toString());
            report = Robolectric.buildActivity(ReportActivity.class).setup().get();
            String url = ReportTest.callApp(report, "loadExam", "");
            assertTrue(url, url.startsWith("javascript:loadMTForJSWithJson(") && url.contains("Exam:Breast"));
        } finally {
            controller.pause().stop().destroy();
            System.clearProperty("probe.model");
        }
    }
}
