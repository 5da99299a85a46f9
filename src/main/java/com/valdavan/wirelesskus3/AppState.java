/*
 * Shows B/M frames. showFrame sends the B image to the inherited image view and the M trace to
 * motionView, and remembers the frame. addMark then takes a new measurement's scale from that
 * frame, so a frame must have been shown before a mark is added. setActivity must run before
 * showFrame, because motionView is looked up there. Every frame passed in must be a MotionData,
 * since showFrame casts to it.
 */
package com.valdavan.wirelesskus3;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.MotionData;
import app.ultrasound.render.ScanFrame;

/**
 * Singleton viewer for the B/M mode. Its bm_viewer layout holds the general_ ids, so labels and
 * buttons work as in GeneralViewer; the B image with the M line fills the upper 60% and the M
 * trace of that line the lower 40%, between 15% and 85% of the width, where the B/M measurements
 * (height, body height, heart rate, time) are placed.
 */
public class AppState extends GeneralViewer {

    /**
     * Created on the first getInstance call; nothing here clears it, so every caller shares one
     * viewer.
     */
    protected static AppState instance;

    /** The frame shown, a MotionData: the measurements read the trace's dates from it. */
    ScanFrame currentData;

    USMotionView motionView;

    protected AppState() {
        layoutId = R.layout.bm_viewer;
    }

    /**
     * synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // motionView belongs to bm_viewer and is looked up after the inherited setup has run.
        motionView = view.findViewById(R.id.bm_motion_image);
    }

    /**
     * Draws nothing until the image view is laid out. The B image goes to the image view, the
     * frame's trace to the motion view; both flip with the image.
     */
    @Override
    public void showFrame(ScanFrame frame) {
        dscor = AnnotationScreen.getInstance("BM_VIEW_DSCOR");
        // A false return ends the call before currentData changes, so the marks keep using the
        // last frame that was drawn.
        if (!dscor.setViewSize(imageView.getWidth(), imageView.getHeight())) {
            return;
        }
        currentData = frame;
        scanConfig = frame.config;
        scaleView.setScale(dscor.getScale());
        scaleView.setRevert(upsideDown);

        imageView.setData(frame, 1, mirrored, upsideDown);
        // The cast throws for any other frame type; MainActivity.viewerFor sends only MotionData
        // frames to this viewer.
        motionView.setMotionData((MotionData) frame, upsideDown);
        showLabels(frame);
    }

    /**
     * GeneralViewer's guards decide whether the mark is taken. The measurement's scale is the image
     * depth over the height of the trace, whose rows span that depth.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addMark(LayerItem item) {
        if (!canAddMark(item)) {
            return;
        }
        markView.mainMark.reset();
        markView.mainMark.addItem(item);
        // Type 1 items are SelectableLayers and type 2 items TextAnnotations; the casts depend on
        // that pairing. Each new item also drops the earlier selection of its kind.
        if (item.getType() == 1) {
            markView.activeLayer = (SelectableLayer) item;
            // Worked: a depth of 160 over a 400 px trace gives 0.4 depth units per pixel. The
            // depth comes from the depths table at the frame's own depthIndex.
            markView.activeLayer.setScale(currentData.config.values.depths[currentData.depthIndex] / (float) motionView.getHeight());
            markView.activeLayer.setLocked(wideLayout);
            markView.activeLayer.setImages(markView.loadMarkBitmap(markView.activeLayer.getIndex(), false),
                    markView.loadMarkBitmap(markView.activeLayer.getIndex(), true));
            markView.selectedLayer = null;
        } else if (item.getType() == 2) {
            markView.activeText = (TextAnnotation) item;
            markView.activeText.select();
            markView.selectedText = null;
        }
        markView.invalidate();
        markView.setClickable(true);
        // Every added mark sets a new touch listener, replacing the one before.
        markView.setOnTouchListener(new AnnotateTouchListener(this));
    }
}
