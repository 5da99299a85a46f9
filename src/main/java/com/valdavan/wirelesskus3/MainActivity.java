/*
 * Main screen of the app. onFrame takes live frames from ProbeManager, picks the viewer for each
 * frame's type, attaches it to imageArea and records the frame. setFrozen switches between live
 * display and review, where the seek bar, PlaybackTimerTask and drawFrame step through the
 * recorded frames. Every bar button and popup button calls onClick; popup buttons carry their
 * string resource id as their view id, so one switch tells them apart. probeManager is set on a
 * background thread started in onCreate, and MonitorTask polls every 200 ms to keep the screen on
 * and the buttons current.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ultrasound.render.ColorFrame;
import app.ultrasound.render.ConfigProbe;
import app.ultrasound.render.ImageConfig;
import app.ultrasound.render.MarkCurve;
import app.ultrasound.render.MotionData;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;
import app.ultrasound.render.PwFrame;
import app.ultrasound.render.ScanFrame;

import com.valdavan.wirelesskus3.exam.ExamStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * The launcher screen. It links to the probe, shows its frames in the viewer of the probe's mode
 * (NullViewer until the probe answers), keeps the last maxFrames frames for cine review after a
 * freeze, and opens the popups and screens of the button bar. Each popup is a column of plain
 * buttons whose ids are their text ids, so one onClick serves the bar and every popup.
 */
public class MainActivity extends Activity implements ProbeManager.FrameListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PopupWindow.OnDismissListener {

    /** The live activity; the report page reaches imageArea through it. */
    static MainActivity instance;

    /** Cine buffer size; SettingActivity cycles it through 100, 200, 500 and 1000. */
    static int maxFrames = 100;

    /**
     * Request codes that let onActivityResult tell the settings screen from the patient screen.
     */
    static final int REQUEST_SETTINGS = 1;
    static final int REQUEST_PATIENT = 2;

    /**
     * The order matters: for probes with only three modes, Arrays.copyOf(MODES, 5) keeps the first
     * five entries and so drops B/M.
     */
    static final int[] MODES = {R.string.main_mode_b, R.string.main_mode_enhanced, R.string.main_mode_color,
            R.string.main_mode_power, R.string.main_mode_pw, R.string.main_mode_bm};
    /**
     * onClick picks one of these menus by viewer type and maps each id to its mark class.
     */
    static final int[] B_MARKS = {R.string.human_length, R.string.main_ellipse, R.string.human_angle,
            R.string.main_trace, R.string.human_bpd, R.string.human_fl, R.string.human_crl, R.string.human_gs,
            R.string.human_hc, R.string.human_ac, R.string.main_efw_bpd, R.string.main_efw_fl};
    static final int[] PW_MARKS = {R.string.human_pw_velocity, R.string.main_sd_ri, R.string.main_heart_rate};
    static final int[] BM_MARKS = {R.string.main_height, R.string.main_body_height, R.string.main_heart_rate,
            R.string.human_bm_time};

    /**
     * volatile because initProbeManager writes it on DelayedRefresh's thread and the main thread
     * reads it.
     */
    volatile ProbeManager probeManager;

    /** The shown viewer; the viewers attach here. */
    FrameLayout imageArea;
    /**
     * Never null: initViews starts it at NullViewer, and attachViewer reads the mirror flag from
     * it.
     */
    ViewerBase viewer;
    /** B mode shows EnhanceViewer (smoothed frames) instead of GeneralViewer. */
    boolean enhanced = false;

    /** The patient panel; it moves into the patient view of each attached viewer. */
    View controls;
    TextView patientNameLabel;
    TextView patientIdLabel;
    /**
     * Sent to PatientActivity and replaced by the record it returns.
     */
    MeasureRecord patient = new MeasureRecord();

    Button freezeButton;
    Button modeButton;
    Button measureButton;
    Button annotateButton;
    Button biopsyButton;
    Button gainButton;
    Button examinationsButton;
    ImageView playButton;
    SeekBar frameSeekbar;

    PopupWindow examinationPopup;
    PopupWindow measurePopup;
    PopupWindow morePopup;
    PopupWindow biopsyPopup;
    PopupWindow gainPopup;
    PopupWindow modePopup;

    /** String-resource names of the current preset's exams. */
    List<String> examinations;
    /** The probe settings the stored exam was last applied to. */
    ProbeSettings examSettings;

    /** Frames recorded while live, the oldest dropped past maxFrames. */
    final List<FrameState> frames = new ArrayList<>();
    /**
     * volatile because the timers here run their tasks on their own threads.
     */
    volatile int frameIndex = 0;
    volatile boolean frozen = false;
    volatile boolean playing = false;
    /**
     * Null while not playing; togglePlay makes a new Timer for each run.
     */
    volatile Timer playTimer;
    volatile Timer refreshTimer;
    Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // Must exist before the first attachViewer call, which sends to it.
        messageHandler = new PlaybackHandler(this);
        // Called on the main thread, runOnUiThread runs the runnable at once, before onCreate
        // returns.
        runOnUiThread(new ResetRunnable(this));
        // The probe link is set up off the main thread.
        new Thread(new DelayedRefresh(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so that their threads end with the activity.
        if (refreshTimer != null) refreshTimer.cancel();
        if (playTimer != null) playTimer.cancel();
        probeManager.stop();
    }

    /**
     * Binds the bar and the patient panel and shows NullViewer. A viewer left active by an earlier
     * activity is forgotten, so attachView shows the new one here.
     */
    void initViews() {
        imageArea = findViewById(R.id.main_image_area);
        controls = findViewById(R.id.main_controls);
        ((ViewGroup) controls.getParent()).removeView(controls);
        patientNameLabel = controls.findViewById(R.id.main_patient_name);
        patientIdLabel = controls.findViewById(R.id.main_patient_id);
        freezeButton = bindButton(R.id.main_freeze);
        modeButton = bindButton(R.id.main_mode);
        measureButton = bindButton(R.id.main_measure);
        annotateButton = bindButton(R.id.main_annotate);
        biopsyButton = bindButton(R.id.main_biopsy);
        gainButton = bindButton(R.id.main_gain);
        examinationsButton = bindButton(R.id.main_exam);
        bindButton(R.id.main_save);
        bindButton(R.id.main_more);
        playButton = findViewById(R.id.main_play);
        playButton.setOnClickListener(this);
        frameSeekbar = findViewById(R.id.main_seekbar);
        frameSeekbar.setOnSeekBarChangeListener(this);

        ViewerBase.active = null;
        viewer = NullViewer.getInstance();
        // viewer is already NullViewer here, so attachViewer copies the mirror flag from the same
        // instance.
        attachViewer(viewer);
    }

    Button bindButton(int id) {
        Button button = findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    /** Runs on DelayedRefresh's thread: starts the probe link and watches for its display. */
    void initProbeManager() {
        probeManager = ProbeManager.getInstance(this);
        ExamStore.getInstance(this);
        startMonitor();
    }

    void startMonitor() {
        refreshTimer = new Timer();
        // MonitorTask runs at once and then every 200 ms on refreshTimer's thread.
        refreshTimer.schedule(new MonitorTask(this), 0, 200);
    }

    /** MonitorTask saw the probe display running (true): the screen stays on while it streams. */
    static void updateRefreshState(MainActivity activity, boolean running) {
        activity.setKeepScreenOn(running);
        activity.updateButtonStates();
    }

    void setKeepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    void applyNavigationBarColor() {
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    /** Enables what the probe state and the shown viewer allow; the cine controls show when frozen. */
    void updateButtonStates() {
        // Any viewer other than NullViewer means frames have arrived from the probe.
        boolean connected = viewer != NullViewer.getInstance();
        freezeButton.setEnabled(connected);
        freezeButton.setSelected(frozen);
        modeButton.setEnabled(connected && !frozen);
        gainButton.setEnabled(connected && !frozen);
        // Marks need a frozen frame and a viewer that can measure; the biopsy guide needs live
        // frames and a viewer that has a biopsy view.
        measureButton.setEnabled(frozen && viewer.canMeasure());
        annotateButton.setEnabled(frozen && viewer.canMeasure());
        biopsyButton.setEnabled(!frozen && viewer.biopsyView != null);
        // The exam button stays off while the probe's preset lists no exams.
        examinationsButton.setEnabled(connected && !((ImageConfig) probeManager.getConfig()).getExamNames().isEmpty());
        playButton.setVisibility(frozen ? View.VISIBLE : View.INVISIBLE);
        frameSeekbar.setVisibility(frozen ? View.VISIBLE : View.INVISIBLE);
    }

    /** A live frame from the probe, on the main thread. A frame of another mode brings its viewer. */
    @Override
    public void onFrame(ScanFrame frame) {
        // Frames that arrive while frozen are dropped, so the recording stays as it was at the
        // freeze.
        if (frozen) return;
        // Identity test: each new settings object from the probe gets applyStoredExam once, and
        // nothing more happens while it stays the same.
        if (ProbeManager.getInstance(null).getCurrent() != examSettings) applyStoredExam();
        ViewerBase next = viewerFor(frame);
        if (next != viewer) {
            attachViewer(next);
            viewer.setLiveState(1);
            // A viewer change drops the recording, so frames of two modes never mix in one review.
            frames.clear();
        }
        frames.add(new FrameState(frame));
        // Removing from the front keeps the list at maxFrames: with 100 set, the 101st frame drops
        // the oldest, and the counter then reads 100 of 100.
        if (frames.size() > maxFrames) frames.remove(0);
        viewer.showFrame(frame);
        viewer.setCounter(frames.size(), frames.size());
    }

    /** Mode 3 frames go to B/M, 2 to PW, 1 to Color/Power, 0 to B; spectral presets get the Ex viewers. */
    ViewerBase viewerFor(ScanFrame frame) {
        // The cast assumes an ImageConfig. The checks run in order and the first match wins;
        // anything that is not MotionData, PwFrame or ColorFrame goes to the B viewers.
        boolean spectral = ((ImageConfig) frame.config).isSpectralEnabled();
        if (frame instanceof MotionData) return AppState.getInstance();
        if (frame instanceof PwFrame) return spectral ? PwExViewer.getInstance() : PwViewer.getInstance();
        if (frame instanceof ColorFrame) return spectral ? ColorViewer.getInstance() : ColorViewer2.getInstance();
        return enhanced ? EnhanceViewer.getInstance() : GeneralViewer.getInstance();
    }

    /** Shows a viewer in imageArea; the patient panel, the mirror and the flip go along. */
    void attachViewer(ViewerBase next) {
        // setActivity runs only when the viewer was last bound to another activity or to none.
        if (next.activity != this) next.setActivity(this);
        // The mirror flag is read from the old viewer before viewer is replaced; the flip is
        // static and shared by all viewers.
        next.mirrored = viewer.mirrored;
        ViewerBase.attachView(imageArea, next, controls);
        viewer = next;
        if (next instanceof GeneralViewer) {
            ((GeneralViewer) next).setHandler(messageHandler);
            ((GeneralViewer) next).setRevertMode(ViewerBase.upsideDown);
        }
        messageHandler.sendEmptyMessage(10002);
    }

    /** Freezing shows the last recorded frame for review; going live drops the recording. */
    void setFrozen(boolean freeze) {
        // frozen is set first, so onFrame drops frames from this point on.
        frozen = freeze;
        probe().setLive(!freeze);
        viewer.setLiveState(freeze ? 0 : 1);
        if (freeze) {
            messageHandler.sendEmptyMessage(10007);
            // setMax may call back with the old position, so the index is set after it.
            frameSeekbar.setMax(frames.size() - 1);
            frameIndex = frames.size() - 1;
            drawFrame(frameIndex);
        } else {
            if (playing) stopPlaying();
            // Going live discards the recording, and an empty LayerManager replaces the marks of
            // the reviewed frame.
            frames.clear();
            showMarks(new LayerManager());
            // Starts the monitor again only when none is scheduled.
            if (refreshTimer == null) startMonitor();
        }
        messageHandler.sendEmptyMessage(10002);
    }

    /** Shows recorded frame i with its own marks. */
    void drawFrame(int i) {
        // i must lie within frames; setFrozen and the seek bar's range keep it there.
        FrameState state = frames.get(i);
        viewer.showFrame(state.frame);
        // The marks stored with the frame replace those on screen, so marks made on one frame do
        // not show on another.
        showMarks(state.marks);
        viewer.setCounter(i + 1, frames.size());
        frameSeekbar.setProgress(i);
    }

    void showMarks(LayerManager marks) {
        // Only GeneralViewer and PwViewer show marks; other viewers ignore the call.
        if (viewer instanceof GeneralViewer) {
            ((GeneralViewer) viewer).positionControls(marks);
        } else if (viewer instanceof PwViewer) {
            ((PwViewer) viewer).beginMarking(marks);
        }
    }

    /** Plays from the shown frame (from the first one at the end); PlaybackTimerTask stops at the end. */
    void togglePlay() {
        if (playing) {
            stopPlaying();
            return;
        }
        if (frameIndex >= frames.size() - 1) frameIndex = 0;
        playing = true;
        MarkCurve.getInstance().setPlaying(true);
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        playTimer = new Timer();
        // A 40 ms period plays 25 frames per second.
        playTimer.schedule(new PlaybackTimerTask(this), 0, 40);
    }

    void stopPlaying() {
        playTimer.cancel();
        playTimer = null;
        // Frames the timer already posted are not drawn after a stop (nor after going live).
        messageHandler.removeMessages(10003);
        playing = false;
        // The timer ran ahead of the dropped frames: the index goes back to the frame on screen.
        frameIndex = frameSeekbar.getProgress();
        MarkCurve.getInstance().setPlaying(false);
        playButton.setImageResource(R.mipmap.btn_play);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Flings (8193/8194) and the user move the bar; playback draws its frames itself.
        if (!playing) {
            // The bar's position becomes frameIndex, so playback and redraws after mirror or flip
            // start from the frame shown.
            frameIndex = progress;
            drawFrame(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The picked exam's settings show on live frames, so a frozen screen goes live. */
    void onExaminationSelected(String examName) {
        if (frozen) setFrozen(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_freeze:
                setFrozen(!frozen);
                return;
            case R.id.main_play:
                togglePlay();
                return;
            case R.id.main_mode:
                // Each popup is kept in its own field, so that a later pick can dismiss it.
                modePopup = showPopup(view, new WindowDismissTouchListener(this),
                        probe().hasOnlyThreeModes() ? Arrays.copyOf(MODES, 5) : MODES);
                return;
            case R.id.main_measure:
                measurePopup = showPopup(view, new PopupDismissTouchListener(this),
                        viewer instanceof AppState ? BM_MARKS : viewer instanceof PwViewer ? PW_MARKS : B_MARKS);
                return;
            case R.id.main_annotate:
                // A text note is added at once, with no popup.
                addMark(new TextAnnotation());
                return;
            case R.id.main_biopsy:
                biopsyPopup = showPopup(view, new SecondWindowDismissTouchListener(this), R.string.main_biopsy_line,
                        R.string.main_biopsy_point, R.string.main_biopsy_left, R.string.main_biopsy_right,
                        R.string.main_biopsy_off);
                return;
            case R.id.main_gain:
                // While locked the labels mark the value that + and - change.
                viewer.locked = true;
                // Baseline (the first item) is for the PW spectrum only.
                int[] gainItems = {R.string.main_baseline, R.string.main_gain, R.string.main_depth, R.string.main_freq,
                        R.string.main_dr, R.string.main_enh, R.string.main_plus, R.string.main_minus};
                // Other viewers get the list from index 1 on, without baseline.
                gainPopup = showPopup(view, new ThirdPopupDismissTouchListener(this), viewer instanceof PwViewer
                        ? gainItems : Arrays.copyOfRange(gainItems, 1, gainItems.length));
                // Only the gain popup reports its dismissal, and onDismiss then unlocks the
                // labels.
                gainPopup.setOnDismissListener(this);
                return;
            case R.id.main_exam:
                showExaminations(view);
                return;
            case R.id.main_save:
                // imageArea is captured as drawn, with its marks and labels.
                if (saveImage(this, captureView(imageArea))) {
                    Toast.makeText(this, R.string.main_image_saved, Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.main_more:
                // Box size (the last item) is for the colour box only.
                int[] moreItems = {R.string.main_settings, R.string.main_patient, R.string.main_b_line,
                        R.string.main_mirror, R.string.main_flip, R.string.main_box_size};
                // Both colour viewers get every item; all others lose the last one, box size.
                morePopup = showPopup(view, new SecondPopupDismissTouchListener(this),
                        viewer instanceof ColorViewer || viewer instanceof ColorViewer2
                        ? moreItems : Arrays.copyOf(moreItems, moreItems.length - 1));
                return;
            // selectedIndex: 0 and 1 gain (up, down), 2 depth, 3 F, 4 DR, 5 ENH (no label marks it), 6 PW baseline
            case R.string.main_gain:
                viewer.selectedIndex = 0;
                return;
            case R.string.main_depth:
                viewer.selectedIndex = 2;
                return;
            case R.string.main_freq:
                viewer.selectedIndex = 3;
                return;
            case R.string.main_enh:
                viewer.selectedIndex = 5;
                return;
            case R.string.main_dr:
                viewer.selectedIndex = 4;
                return;
            case R.string.main_baseline:
                viewer.selectedIndex = 6;
                return;
            // + and - return early like the value picks above, so the gain popup stays open for
            // repeated steps.
            case R.string.main_plus:
                changeSetting(1);
                return;
            case R.string.main_minus:
                changeSetting(-1);
                return;

            case R.string.main_mode_b:
                // Only the probe's mode changes here; the viewer follows when the first frame of
                // the new mode reaches onFrame.
                setMode(0, false);
                break;
            case R.string.main_mode_enhanced:
                setMode(0, true);
                break;
            case R.string.main_mode_color:
            case R.string.main_mode_power:
                // Colour and power share probe mode 1, and setPower tells them apart.
                probeManager.setPower(view.getId() == R.string.main_mode_power);
                setMode(1, false);
                break;
            case R.string.main_mode_pw:
                setMode(2, false);
                break;
            case R.string.main_mode_bm:
                setMode(3, false);
                break;

            case R.string.human_length:
                addMark(new LengthMeasure());
                break;
            case R.string.main_ellipse:
                addMark(new AreaMeasure());
                break;
            case R.string.human_angle:
                addMark(new AngleLayer());
                break;
            case R.string.main_trace:
                addMark(new TraceAreaView());
                break;
            case R.string.human_bpd:
                addMark(new BpdGestationalOverlay());
                break;
            case R.string.human_fl:
                addMark(new FlGestationalOverlay());
                break;
            case R.string.human_crl:
                addMark(new CrlGestationalOverlay());
                break;
            case R.string.human_gs:
                addMark(new GestationalAgeMarker());
                break;
            case R.string.human_hc:
                addMark(new HeadCircumferenceMarker());
                break;
            case R.string.human_ac:
                addMark(new GestationInfoLayer());
                break;
            case R.string.main_efw_bpd:
                addMark(new BpdWeightOverlay());
                break;
            case R.string.main_efw_fl:
                addMark(new FlWeightOverlay());
                break;
            case R.string.human_pw_velocity:
                addMark(new PwVelocityMarkerView());
                break;
            case R.string.main_sd_ri:
                addMark(new PwSdRiMarkerView());
                break;
            case R.string.main_heart_rate:
                // Heart rate uses one mark class on the PW spectrum and another on the B/M trace.
                addMark(viewer instanceof PwViewer ? new HeartRateMarkerView() : new HeartRateMeasure());
                break;
            case R.string.main_height:
                addMark(new HeightMeasure());
                break;
            case R.string.main_body_height:
                addMark(new BodyHeightMeasure());
                break;
            case R.string.human_bm_time:
                addMark(new TimeRangeOverlay());
                break;

            case R.string.main_biopsy_line:
                setBiopsy(1);
                break;
            case R.string.main_biopsy_point:
                setBiopsy(2);
                break;
            case R.string.main_biopsy_off:
                setBiopsy(0);
                break;
            case R.string.main_biopsy_left:
                ((GeneralViewer) viewer).setBiopsyRight(false);
                break;
            case R.string.main_biopsy_right:
                ((GeneralViewer) viewer).setBiopsyRight(true);
                break;

            case R.string.main_settings:
                // The current channel and band go to the settings screen, and onActivityResult
                // applies the channel it returns.
                startActivityForResult(new Intent(this, SettingActivity.class)
                        .putExtra("channel", probe().getChannel()).putExtra("is5g", probe().is5g()), REQUEST_SETTINGS);
                break;
            case R.string.main_patient:
                startActivityForResult(new Intent(this, PatientActivity.class).putExtra("Patient", patient),
                        REQUEST_PATIENT);
                break;
            case R.string.main_b_line:
                // A static flag, shared by every image view.
                USImageView.setEnableBLine(!USImageView.isEnableBLine());
                break;
            case R.string.main_mirror:
                viewer.mirrored = !viewer.mirrored;
                // While frozen no new frame arrives, so the shown frame is drawn again; live
                // frames take the change with them.
                if (frozen) drawFrame(frameIndex);
                break;
            case R.string.main_box_size:
                if (viewer instanceof ColorViewer) {
                    ((ColorViewer) viewer).setSizeState(!((ColorViewer) viewer).isSizeState());
                } else {
                    ((ColorViewer2) viewer).setSizeState(!((ColorViewer2) viewer).isSizeState());
                }
                break;
            case R.string.main_flip:
                // upsideDown is static, so every viewer flips, including those not attached yet.
                ViewerBase.upsideDown = !ViewerBase.upsideDown;
                if (viewer instanceof GeneralViewer) {
                    ((GeneralViewer) viewer).setRevertMode(ViewerBase.upsideDown);
                }
                if (frozen) drawFrame(frameIndex);
                break;
            default:
                // Ids not listed here leave every popup open.
                return;
        }
        // A popup item was picked: close its popup.
        for (PopupWindow popup : new PopupWindow[]{modePopup, measurePopup, biopsyPopup, morePopup}) {
            if (popup != null) popup.dismiss();
        }
    }

    /** The gain popup closed: the labels stop marking the selected value. */
    @Override
    public void onDismiss() {
        viewer.locked = false;
    }

    ConfigProbe probe() {
        // The current probe must be a ConfigProbe, or the cast throws.
        return (ConfigProbe) probeManager.getCurrentProbe();
    }

    /** The probe switches mode; its next frames bring the viewer (onFrame). */
    void setMode(int mode, boolean enhance) {
        // enhanced must be set before the probe's next frame reaches viewerFor, which reads it to
        // choose the B viewer.
        enhanced = enhance;
        probeManager.setEnhanced(enhance);
        probe().setMode(mode);
    }

    /** + (1) or - (-1) on the value selected in the gain popup. */
    void changeSetting(int step) {
        ProbeSettings settings = (ProbeSettings) probeManager.getCurrent();
        // selectedIndex holds the values set in onClick; any value without a case here adjusts
        // gain.
        switch (viewer.selectedIndex) {
            case 2:
                if (step > 0) {
                    probe().stepUp();
                } else {
                    probe().stepDown();
                }
                break;
            case 3:
                // Only two values are used: + sets 1 and - sets 0.
                settings.frequency = step > 0 ? 1 : 0;
                break;
            case 4:
                // Dynamic range stays at 1 or above, ENH within 0 to 100, and the PW baseline
                // within 0 to 4, so baseline 4 plus one stays 4.
                settings.dynamicRange = Math.max(1, settings.dynamicRange + step);
                break;
            case 5:
                settings.enhValue = Math.max(0, Math.min(100, settings.enhValue + step));
                break;
            case 6:
                PwViewer pw = (PwViewer) viewer;
                pw.setBaseLine(Math.max(0, Math.min(4, pw.getBaseLine() + step)));
                break;
            default:
                // Gain marks its label as up (0) or down (1) by the step, and gain itself moves by
                // one per press.
                viewer.selectedIndex = step > 0 ? 0 : 1;
                settings.gain += step;
                break;
        }
    }

    void addMark(LayerItem item) {
        // Any viewer other than these fails the cast; measure and annotate are enabled only while
        // frozen and viewer.canMeasure() is true.
        if (viewer instanceof PwViewer) {
            ((PwViewer) viewer).addMark(item);
        } else {
            ((GeneralViewer) viewer).addMark(item);
        }
    }

    /** Biopsy guide 0 off, 1 line, 2 point. */
    void setBiopsy(int mode) {
        ((GeneralViewer) viewer).setBiopsyMode(mode);
        if (viewer instanceof EnhanceViewer) {
            ((EnhanceViewer) viewer).setBiopsyEnhance(mode != 0);
        }
    }

    /** The exam list of the current preset; DialogItemClickListener applies the pick. */
    void showExaminations(View anchor) {
        // Kept in a field so the list's click listener can map a position to a name.
        examinations = ((ImageConfig) probeManager.getConfig()).getExamNames();
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        ImageView arrow = new ImageView(this);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        list.setAdapter(new ExamListAdapter(this, examinations));
        list.setOnScrollListener(new ArrowScrollListener(this, arrow));
        list.setOnItemClickListener(new DialogItemClickListener(this, arrow));
        panel.setBackgroundColor(Color.DKGRAY);
        // The list is 200 dp wide: at density 2.5 that is 500 px.
        panel.addView(list, (int) (200 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.addView(arrow);
        examinationPopup = showPopup(anchor, new DismissTouchListener(this), panel);
    }

    /**
     * The probe's config is known (new settings came with a frame): the exam stored for it comes in
     * effect as a pick from the list does. With none stored, no exam is in effect and the button
     * keeps its label.
     */
    void applyStoredExam() {
        ProbeManager manager = ProbeManager.getInstance(null);
        // Recorded before the lookup, so onFrame does not call again for these settings even when
        // no exam is stored.
        examSettings = (ProbeSettings) manager.getCurrent();
        ExamStore store = ExamStore.getInstance(this);
        String examId = manager.getConfig().getExamId();
        String examName = store.getExamName(examId);
        if (examName.equals(ExamStore.NONE)) return;
        examSettings.apply(store.load(examId, examName));
        // examName is a string resource name; getIdentifier turns it into the id that the button
        // shows.
        examinationsButton.setText(getResources().getIdentifier(examName, "string", getPackageName()));
    }

    /** A popup column of plain buttons, one per text; the text id is the button id. + and - repeat. */
    PopupWindow showPopup(View anchor, View.OnTouchListener dismissListener, int... texts) {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int text : texts) {
            Button button = text == R.string.main_plus || text == R.string.main_minus
                    ? new USButton(this, null, android.R.attr.buttonStyle) : new Button(this);
            // The button id is the text id, so the string cases in onClick match it.
            button.setId(text);
            button.setText(text);
            button.setOnClickListener(this);
            column.addView(button);
        }
        return showPopup(anchor, dismissListener, column);
    }

    /**
     * Shows the panel over the whole window, right-aligned above the anchor. A touch beside the
     * panel reaches the popup's root, whose dismiss listener closes it.
     */
    PopupWindow showPopup(View anchor, View.OnTouchListener dismissListener, View panel) {
        FrameLayout root = new FrameLayout(this);
        root.setOnTouchListener(dismissListener);
        View window = getWindow().getDecorView();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        // Right edges line up and the panel sits above the anchor: with a 1080 px window and an
        // anchor at x 900 that is 120 wide, rightMargin is 60, and bottomMargin puts the panel's
        // bottom at the anchor's top.
        params.rightMargin = window.getWidth() - at[0] - anchor.getWidth();
        params.bottomMargin = window.getHeight() - at[1];
        root.addView(panel, params);
        // The popup fills the window, so a touch outside the panel lands on root.
        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        return popup;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_SETTINGS) {
            // Channel 1 is used when the result has no channel.
            probe().setChannel(data.getIntExtra("channel", 1));
        } else if (requestCode == REQUEST_PATIENT) {
            patient = (MeasureRecord) data.getSerializableExtra("Patient");
            patientNameLabel.setText(patient.getLabel());
            patientIdLabel.setText(patient.getNote());
        }
    }

    /** Draws the view, as laid out, into a new bitmap. */
    static Bitmap captureView(View view) {
        // The view must be laid out, since createBitmap throws on a zero width or height.
        // ARGB_8888 takes 4 bytes per pixel: a 1000 x 800 view is 3,200,000 bytes, the size that
        // saveImage checks.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG in the app's picture folder, named by the time. Refused with a
     * toast when the free space is less than the bitmap's size.
     */
    static boolean saveImage(Context context, Bitmap bitmap) {
        // The check uses the uncompressed size, which the JPEG normally stays below.
        if (StorageUtils.availableBytes() < bitmap.getByteCount()) {
            Toast.makeText(context, R.string.main_no_space, Toast.LENGTH_LONG).show();
            return false;
        }
        // The name goes down to milliseconds, and Locale.US keeps the digits ASCII.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        // getExternalFilesDir gives the app's own folder on external storage.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on JPEG's 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return true;
        } catch (IOException e) {
            // A write error is only logged; the method returns false and no toast is shown.
            e.printStackTrace();
            return false;
        }
    }
}
