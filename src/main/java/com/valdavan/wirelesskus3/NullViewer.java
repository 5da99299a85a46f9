/*
 * A singleton viewer that shows no image. setActivity inflates its layout, fills the labels with
 * placeholder text, and starts a Timer whose ClockTickTask sends tickWhat messages to handler once
 * a second. updateTime writes the current local date and time into timeLabel. showFrame ignores
 * every frame.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import app.ultrasound.render.ScanFrame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class NullViewer extends ViewerBase {
    TextView timeLabel;
    TextView gainLabel;
    TextView zoomLabel;

    /**
     * getInstance creates this lazily under a lock; the public constructor can still make other
     * instances.
     */
    protected static NullViewer instance = null;

    /**
     * The what code that marks clock-tick messages sent to handler.
     */
    static final int tickWhat = 100001;

    Handler handler;
    private Timer timer;

    public NullViewer() {
        handler = new MessageHandler(this);
    }

    public static synchronized NullViewer getInstance() {
        if (instance == null) {
            instance = new NullViewer();
        }
        return instance;
    }

    @Override
    public void setActivity(Activity act) {
        super.setActivity(act);

        view = activity.getLayoutInflater().inflate(R.layout.null_viewer, null);

        timeLabel = view.findViewById(R.id.null_timelabel);
        zoomLabel = view.findViewById(R.id.null_zoomlabel);
        gainLabel = view.findViewById(R.id.null_gainlabel);
        patientView = view.findViewById(R.id.null_patient_view);
        liveLabel = view.findViewById(R.id.null_live_label);
        countLabel = view.findViewById(R.id.null_count_label);

        // Each setActivity call starts another Timer in place of the last one.
        startTimer();

        zoomLabel.setText("D: --");
        gainLabel.setText("GN: --");
        String freeze = view.getResources().getString(R.string.freeze);
        liveLabel.setText(freeze);
        countLabel.setText("0/0");
    }

    @Override
    public void showFrame(ScanFrame frame) {
    }

    public void startTimer() {
        // The old Timer is cancelled so only one tick source runs. The new one fires at once and
        // then every 1000 ms.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new ClockTickTask(this), 0, 1000);
    }

    public void updateTime() {
        // A new formatter is built on each call, using the default locale and a 24-hour clock.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String fmtTime = fmt.format(date);
        // setActivity must have run first, or timeLabel is null.
        timeLabel.setText(fmtTime);
    }
}
