/*
 * Drives the general ultrasound viewing screen: setActivity inflates the layout, finds its views
 * and attaches button, touch and layout listeners, and it must run before any other call.
 * showFrame passes each ScanFrame through the shared annotation screen named GENERAL_VIEW_DSCOR to
 * the image view, scale and labels, and keeps the frame and its config for later measurements and
 * flings. New marks pass the guards in canAddMark before placeMark adds them to the mark view's
 * main layer set and puts that view under touch control. One click handler serves the direction
 * pad in two modes: while biopsyActive it moves the biopsy guide and refreshes its labels,
 * otherwise it nudges, confirms or deletes the selected mark.
 */
package com.valdavan.wirelesskus3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ConfigDefaults;
import app.ultrasound.render.ConfigProbe;
import app.ultrasound.render.OptionalInterface;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ScanFrame;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GeneralViewer extends ViewerBase implements View.OnClickListener {
    /**
     * Only getInstance assigns this, so every caller of getInstance gets the same object.
     */
    protected static GeneralViewer instance;

    TextView timeLabel;
    TextView gainLabel;

    TextView zoomLabel;

    USMarkView markView;

    TextView positionLabel;
    TextView positionXLabel;
    TextView angleLabel;

    GestureDetector gestureDetector;

    RelativeLayout fiveButtonsLayout;
    USImageButton upButton;
    USImageButton leftButton;
    ImageButton sureButton;
    USImageButton rightButton;
    USImageButton downButton;

    USImageButton outLeftButton;
    USImageButton outRightButton;
    ImageButton cleanButton;
    EditText annotateEditText;

    protected float displayHeight;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    protected boolean keyboardShown;

    /**
     * While true, onClick routes the direction pad to the biopsy guide instead of the selected
     * mark; setBiopsyMode sets it, while the sure button, canAddMark and live states other than 1
     * clear it.
     */
    boolean biopsyActive = false;

    boolean measuring = false;

    boolean touching = false;

    /**
     * Ten millimetres converted to pixels for the current display in setActivity; it is static, so
     * all viewers share the last value computed.
     */
    public static float markerSize;

    protected boolean ready = false;

    // Whether the closest of the listed points lies less than 20 units away from the given one.
    boolean isNearExistingPoint(ArrayList<AnnotationScreen.CoordPoint> arrayList, AnnotationScreen.CoordPoint point) {
        // Starts far above the threshold, so an empty list yields false. Example: points at
        // distances 30 and 15 leave lastDis at 15 and give true; a single point at 25 leaves 25
        // and gives false.
        float lastDis = 10000.0f;
        float distance = 0.0f;
        for (int i = 0; i < arrayList.size(); i++) {
            AnnotationScreen.CoordPoint other = arrayList.get(i);
            distance = (float) Math.sqrt((other.x - point.x) * (other.x - point.x) + (other.y - point.y) * (other.y - point.y));
            // Any distance under 20 also passes the 50 limit, so that limit does not change the
            // result.
            if (distance < 50f && distance < lastDis) {
                lastDis = distance;
            }
        }
        return lastDis < 20f;
    }

    /**
     * Turns flings on the viewer into frame navigation or probe stepping; it is handed to the
     * GestureDetector built in setupTouch.
     */
    protected class FlingListener extends GestureDetector.SimpleOnGestureListener {
        public FlingListener() {
        }

        // Horizontal flings post 8193/8194 to the handler while the probe is not live;
        // vertical flings step the live probe.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Deltas are start minus end, so a positive dx is a right-to-left swipe and a positive
            // dy a bottom-to-top swipe.
            float dx = e1.getX() - e2.getX();
            float dy = e1.getY() - e2.getY();
            final float fdx = Math.abs(dx);
            float fdy = Math.abs(dy);
            // Looked up once per fling; with no current probe neither branch acts.
            final OptionalInterface probe = ProbeManager.getInstance(activity).getCurrentProbe();

            // Horizontal movement must strictly exceed vertical movement; a perfectly diagonal
            // fling falls through to the vertical handling.
            if (fdx > fdy) {
                // Horizontal flings act only on a probe that is not live and only after setHandler
                // supplied a handler; right-to-left sends 8193, left-to-right sends 8194.
                if (probe != null && !probe.isLive() && messageHandler != null) {
                    Message msg;
                    if (dx > 0) {
                        msg = new Message();
                        msg.what = 8193;
                    } else {
                        msg = new Message();
                        msg.what = 8194;
                    }

                    messageHandler.sendMessage(msg);
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }

            ConfigProbe tmp;
            int next;

            if (probe != null && probe.isLive()) {

                // For models other than KW-1C the probe steps itself, with upsideDown swapping the
                // direction; for KW-1C the current probe is cast to ConfigProbe and its mode is
                // cycled through 0 to 3.
                if (dy > 0) {
                    if (!scanConfig.model.startsWith("KW-1C ")) {
                        if (upsideDown) {
                            probe.stepUp();
                        } else {
                            probe.stepDown();
                        }
                    } else {
                        tmp= (ConfigProbe) ProbeManager.getInstance(activity).getCurrentProbe();
                        // Adding 4 before the modulo keeps the previous-mode value non-negative:
                        // mode 0 gives 3, and mode 2 gives 5, which becomes 1.
                        next= tmp.getMode() -1 +4;
                        if( upsideDown)
                        {
                            next= next%4;
                        }
                        else
                        {
                            // This overwrites the previous-mode value from above. When not
                            // upsideDown, an upward fling moves to the next mode instead, so
                            // upsideDown reverses the direction.
                            next= (tmp.getMode() +1) %4;
                        }

                        if(!tmp.hasOnlyThreeModes()) {
                            tmp.setMode( next);
                        }
                        else
                        {
                            // With only three modes, 3 is skipped by wrapping: going back from 0
                            // lands on 2, going forward from 2 lands on 0. Example: mode 2, not
                            // upsideDown, an upward fling gives next 3, which becomes 0.
                            if( next==3)
                            {
                                next=( upsideDown)?2:0;
                            }
                            tmp.setMode( next);
                        }
                    }
                } else {
                    if( !scanConfig.model.startsWith("KW-1C ")) {
                        if (upsideDown) {
                            probe.stepDown();
                        } else {
                            probe.stepUp();
                        }
                    }
                    else {

                        tmp= (ConfigProbe) ProbeManager.getInstance(activity).getCurrentProbe();
                        next= tmp.getMode() -1 +4;
                        if( upsideDown)
                        {
                            // Here upsideDown selects the next mode, the opposite of the upward
                            // fling.
                            next= (tmp.getMode() +1)%4;
                        }
                        else
                        {
                            next= next%4;
                        }

                        if( !tmp.hasOnlyThreeModes()) {
                            tmp.setMode( next);
                        }
                        else
                        {
                            if( next==3)
                            {
                                // Mirrors the upward case: with upsideDown, next was mode plus
                                // one, so 3 wraps to 0; otherwise it was mode minus one, so 3
                                // wraps to 2.
                                next=( upsideDown)?0:2;
                            }
                            tmp.setMode( next);
                        }
                    }
                }
            }

            // Vertical flings return the base class result whether or not the probe was stepped.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    protected GeneralViewer() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; setActivity must
     * still be called before the views can be used.
     */
    public static synchronized GeneralViewer getInstance() {
        if (instance == null) {
            instance = new GeneralViewer();
        }

        return instance;
    }

    @Override
    public void setLiveState(int state) {
        // The image view gets the same state; state 1 clears the measuring flag, and any other
        // state closes the biopsy controls.
        super.setLiveState(state);
        imageView.setLiveState(state);
        if (state == 1) {
            if (markView != null) {
                measuring = false;
            }

        } else {
            if (biopsyView != null) {
                biopsyActive = false;
                angleLabel.setVisibility(View.INVISIBLE);
                positionLabel.setVisibility(View.INVISIBLE);
                positionXLabel.setVisibility(View.INVISIBLE);
                setButtonsVisible(false);
            }
        }
    }

    /**
     * setActivity inflates whichever layout this holds, so a subclass can assign another id in its
     * constructor; the view lookups that follow still use the general ids.
     */
    protected int layoutId = R.layout.general_viewer;

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // Inflated without a parent, so the caller must place view in a hierarchy itself.
        view = this.activity.getLayoutInflater().inflate(layoutId, null);
        scaleView = (USScaleView) view.findViewById(R.id.general_scale);
        imageView = (USImageView) view.findViewById(R.id.general_image);
        grayBars = (ImageView) view.findViewById(R.id.general_grayBars);

        timeLabel = (TextView) view.findViewById(R.id.general_timelabel);
        gainLabel = (TextView) view.findViewById(R.id.general_gainlabel);

        zoomLabel = (TextView) view.findViewById(R.id.general_zoomlabel);
        patientView = (LinearLayout) view.findViewById(R.id.general_patient_view);

        liveLabel = (TextView) view.findViewById(R.id.general_live_label);
        countLabel = (TextView) view.findViewById(R.id.general_count_label);

        markView = (USMarkView) view.findViewById(R.id.mark_view);

        biopsyView = (USBiopsyView) view.findViewById(R.id.general_biopsy);
        positionLabel = (TextView) view.findViewById(R.id.general_biopsy_position_label);
        positionXLabel = (TextView) view.findViewById(R.id.general_biopsy_position_x_label);
        angleLabel = (TextView) view.findViewById(R.id.general_biopsy_angel_label);

        fiveButtonsLayout = (RelativeLayout) view.findViewById(R.id.general_fivebuttons_layout);
        upButton = (USImageButton) view.findViewById(R.id.general_btn_up);
        leftButton = (USImageButton) view.findViewById(R.id.general_btn_left);
        sureButton = (ImageButton) view.findViewById(R.id.general_btn_sure);
        rightButton = (USImageButton) view.findViewById(R.id.general_btn_right);
        downButton = (USImageButton) view.findViewById(R.id.general_btn_down);

        outLeftButton = (USImageButton) view.findViewById(R.id.general_btn_out_left);
        outRightButton = (USImageButton) view.findViewById(R.id.general_btn_out_right);
        cleanButton = (ImageButton) view.findViewById(R.id.general_clean);
        annotateEditText = (EditText) view.findViewById(R.id.general_annote_editext);

        markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics());
        // Both listener setups need the views found above, so they must come after the lookups.
        setButtonListeners();
        setupTouch();

        displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

        keyboardShown = false;

        layoutListener = new LayoutListener(this);
        // Registered on the window's decor view, so it runs on every global layout of the whole
        // window.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Updated by every showFrame call, even when the frame is not drawn.
     */
    String scanInfo;
    /**
     * Config of the last drawn frame; onFling reads its model name.
     */
    ConfigDefaults scanConfig;
    /**
     * Named annotation screen; placeMark and updateScale fetch the same name and so get the same
     * screen.
     */
    AnnotationScreen dscor;
    /**
     * Last drawn frame; placeMark hands it to the annotation screen to compute the scale of a new
     * measurement.
     */
    ScanFrame currentFrame;

    /**
     * Target of horizontal-fling messages; while it is null, horizontal flings do nothing.
     */
    protected Handler messageHandler;

    public void setHandler(Handler handler) {
        messageHandler = handler;
    }

    @Override
    public void showFrame(ScanFrame frame) {
        dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        // If the annotation screen rejects the image view's current size, only scanInfo is
        // refreshed and the frame is not drawn, so currentFrame and scanConfig keep the previous
        // frame.
        if (!dscor.setViewSize(imageView.getWidth(), imageView.getHeight())) {
            scanInfo = frame.config.getScanInfo();
            return;
        }
        currentFrame = frame;
        scanConfig = frame.config;
        // showLabels reads the scanConfig and dscor set above, so this order must hold.
        updateScale(frame);

        imageView.setData(frame, 0, mirrored, upsideDown);
        showLabels(frame);
    }

    /** Shows the frame's gray bar, date, gain and depth labels, biopsy guide and scan info. */
    protected void showLabels(ScanFrame frame) {

        Matrix matrix = new Matrix();
        // The gray bar bitmap is stretched five times in width and one and a half times in height
        // with filtering; a 10 by 256 source becomes 50 by 384.
        matrix.postScale(5.0f, 1.5f);
        Bitmap resizeBmp = Bitmap.createBitmap(dscor.getGrayBarBitmap(scanConfig), 0, 0,
                dscor.getGrayBarBitmap(scanConfig).getWidth(),
                dscor.getGrayBarBitmap(scanConfig).getHeight(), matrix, true);
        grayBars.setImageBitmap(resizeBmp);

        if (frame.date != null) {
            // Formatted in the device's default locale and time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeLabel.setText(dateFormat.format(frame.date));
        }

        String gainLabelText;
        // When locked, selectedIndex 0 adds an up arrow and 1 a down arrow; gain 40, locked, with
        // index 1 gives "GN: 40dB ↓".
        if (locked) {
            switch (selectedIndex) {
                case 0:
                    gainLabelText="GN: " + frame.gain + "dB ↑";
                    break;
                case 1:
                    gainLabelText="GN: " + frame.gain + "dB ↓";
                    break;
                default:
                    gainLabelText="GN: " + frame.gain + "dB";
                    break;
            }
        }
        else {
            gainLabelText="GN: "+ frame.gain+"dB";
        }

        gainLabel.setText(gainLabelText);

        // depthIndex must be a valid index into values.depths.
        zoomLabel.setText("D: " + frame.config.values.depths[frame.depthIndex] + "mm");

        // Keeps the biopsy guide in step with the frame being shown.
        if (biopsyView != null) {
            biopsyView.setFrame(frame);
        }

        scanInfo = frame.config.getScanInfo();

    }

    @SuppressLint("ClickableViewAccessibility")
    public void addMark(LayerItem item) {
        // A refused mark is dropped, but canAddMark may already have closed biopsy mode or
        // committed pending text.
        if (canAddMark(item)) {
            placeMark(item);
        }
    }

    /** The guards of every mark; false when the mark is refused. */
    protected boolean canAddMark(LayerItem item) {
        // Biopsy controls are closed first, even when the mark is then refused.
        if (biopsyActive) {
            biopsyActive = false;
            angleLabel.setVisibility(View.INVISIBLE);
            positionLabel.setVisibility(View.INVISIBLE);
            positionXLabel.setVisibility(View.INVISIBLE);
            setButtonsVisible(false);
        }
        if (markView == null)
            return false;

        // A text annotation that is still being placed blocks any new mark.
        if (markView.activeText != null)
            return false;

        // A selected text is committed, not discarded, before the remaining guards are checked.
        if (markView.selectedText != null) {
            commitAnnotation();
        }

        if (markView.activeLayer != null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.finish_measure), Toast.LENGTH_LONG).show();
            return false;
        }

        // At most four type 1 items are allowed: with four already present, the fifth is refused
        // with a toast.
        if (item.getType() == 1 && markView.mainMark.getCount(1) >= 4) {
            Toast.makeText(activity, activity.getString(R.string.measure_max), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void placeMark(LayerItem item) {

        // When the main layer already carries a line or drag measurement, adding a matching kind
        // first removes that extra point and clears its flag.
        if (item.getType() == 1) {
            if (markView.mainMark.hasLineFlag) {
                if (((SelectableLayer) item).isDraggable()) {
                    markView.mainMark.removeItem(markView.mainMark.getFifthPoint());
                    markView.mainMark.hasLineFlag = false;
                    measuring = false;
                }
            } else if (markView.mainMark.hasDragFlag) {
                if (((SelectableLayer) item).hasAngle()) {
                    markView.mainMark.removeItem(markView.mainMark.getFourthPoint());
                    markView.mainMark.hasDragFlag = false;
                }
            }
        }

        markView.mainMark.reset();
        markView.mainMark.addItem(item);
        if (item.getType() == 1) {
            markView.activeLayer = (SelectableLayer) item;
            // The scale comes from the shared annotation screen after it receives the last drawn
            // frame, so it matches what showFrame displayed.
            AnnotationScreen dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
            dscor.setFrame(currentFrame);

            markView.activeLayer.setScale(dscor.getScale());
            // The locked state follows wideLayout, the same flag that picks the larger control
            // sizes in positionControls.
            markView.activeLayer.setLocked(wideLayout);

            Bitmap image;
            Bitmap selectedImage;

            // Draggable measurements use image 4, selected or not. Others use their own index, with
            // the selected image flagged true.
            if (markView.activeLayer.isDraggable()) {
                markView.mainMark.hasLineFlag = true;
                image = markView.loadMarkBitmap(4, false);
                selectedImage = markView.loadMarkBitmap(4, false);
            } else {
                image = markView.loadMarkBitmap(markView.activeLayer.getIndex(), false);
                selectedImage = markView.loadMarkBitmap(markView.activeLayer.getIndex(), true);
            }

            markView.activeLayer.setImages(image, selectedImage);
            markView.selectedLayer = null;
        } else if (item.getType() == 2) {
            // Text annotations become active and selected; any earlier selected text was already
            // committed by canAddMark.
            markView.activeText = (TextAnnotation) item;
            markView.activeText.select();

            markView.selectedText = null;
        }

        markView.invalidate();
        markView.setClickable(true);
        // A fresh MarkTouchListener replaces any earlier one each time a mark is placed.
        markView.setOnTouchListener(new MarkTouchListener(this));

    }

    public void positionControls(LayerManager layers) {
        // The mark view must already be laid out, because before layout both sizes are zero.
        int viewWidth = markView.getWidth();
        int viewHeight = markView.getHeight();
        float width = 0.0f;
        float height = 0.0f;

        // The wide layout uses a 160 by 70 dp control region and sets larger item sizes; the
        // narrow layout uses 125 by 50 dp and leaves the LayerItem sizes unchanged.
        if (wideLayout) {
            width=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,160.0f, MyApplication.getAppContext().getResources().getDisplayMetrics());
            height=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70.0f, MyApplication.getAppContext().getResources().getDisplayMetrics());
            LayerItem.setIconSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f, MyApplication.getAppContext().getResources().getDisplayMetrics()));
            LayerItem.setLineHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20.0f, MyApplication.getAppContext().getResources().getDisplayMetrics()));
            LayerItem.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14.0f, MyApplication.getAppContext().getResources().getDisplayMetrics()));
        }
        else
        {
            width=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,125.0f, MyApplication.getAppContext().getResources().getDisplayMetrics());
            height=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50.0f, MyApplication.getAppContext().getResources().getDisplayMetrics());
        }

        // The region hugs the right edge and starts five region heights above the bottom. Example:
        // a 1080 by 1920 pixel view at density 2 in the narrow layout gives 250 by 100 pixels
        // placed at x 830, y 1420.
        ElementGroup.setSharedBounds(new SelectableLayer.Region( viewWidth - width, viewHeight - height * 5f, width, height));
        markView.setMainMark(layers);

        // The pad stays visible only while biopsy mode uses it.
        if (!biopsyActive) {
            setButtonsVisible(false);
        }
        cleanButton.setVisibility(View.INVISIBLE);
        annotateEditText.setVisibility(View.INVISIBLE);
    }

    public void setBiopsyMode(int mode) {
        if (biopsyView != null) {
            biopsyView.setBiopsy(mode);
            // Mode 1 hides the outer buttons and mode 2 shows them, and both enter biopsy mode;
            // other values leave biopsyActive unchanged.
            if (mode == 1) {
                outLeftButton.setVisibility(View.INVISIBLE);
                outRightButton.setVisibility(View.INVISIBLE);
                biopsyActive = true;
            } else if (mode == 2) {
                outLeftButton.setVisibility(View.VISIBLE);
                outRightButton.setVisibility(View.VISIBLE);
                biopsyActive = true;
            }
            // updateLabels reads the static USBiopsyView.biopsyMode, not this argument.
            updateLabels();
        }
    }

    protected void updateScale(ScanFrame frame) {
        dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        // The scale comes from the shared annotation screen, and setRevert receives the current
        // upsideDown flag.
        scaleView.setScale(dscor.getScale());
        scaleView.setRevert(upsideDown);
    }

    public void setBiopsyRight(boolean r) {
        // Does nothing when the layout has no biopsy view, as does setRevertMode.
        if (biopsyView == null)
            return;

        biopsyView.setBiopsyR(r);
    }

    @Override
    public boolean canMeasure() {
        return true;
    }

    public void setRevertMode(boolean r) {
        if (biopsyView == null)
            return;

        biopsyView.setRevert(r);
    }

    public void resetMarks() {
        // Pending text is committed after the clear, then the line flag and measuring state are
        // reset so that the next line measurement starts fresh.
        if (markView.mainMark != null) {
            markView.mainMark.clear();
            commitAnnotation();
            markView.invalidate();
            markView.mainMark.hasLineFlag = false;
            measuring = false;
        }
    }

    protected void setButtonsVisible(boolean isShow) {
        // Showing affects only the five-button pad and leaves the outer buttons as setBiopsyMode
        // set them; hiding hides all three.
        if (isShow) {
            fiveButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
            outLeftButton.setVisibility(View.INVISIBLE);
            outRightButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void commitAnnotation() {
        // Copies the edit box text and its on-screen size into the selected text's bounds, keeping
        // their position, then clears and hides the editor.
        if (markView.selectedText != null) {
            markView.selectedText.setText(annotateEditText.getText().toString());
            int width = annotateEditText.getWidth();
            int height = annotateEditText.getHeight();
            SelectableLayer.Region bounds = markView.selectedText.getBounds();
            bounds.width = width;
            bounds.height = height;
            markView.selectedText.setBounds(bounds);

            markView.selectedText = null;
            annotateEditText.setText("");
            annotateEditText.setVisibility(View.INVISIBLE);
            cleanButton.setVisibility(View.INVISIBLE);

        }
    }

    protected void setButtonListeners() {
        // The viewer itself handles every button, so onClick has to dispatch on view id.
        upButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        outLeftButton.setOnClickListener(this);
        outRightButton.setOnClickListener(this);
    }

    protected void setupTouch() {
        // The FlingListener acts only when touch events are passed to this detector.
        gestureDetector = new GestureDetector(activity, new GeneralViewer.FlingListener());
        view.setOnTouchListener(new FocusTouchListener(this));
        // Clickable and long-clickable let the root view consume a whole touch sequence, not just
        // its first event.
        view.setClickable(true);
        view.setLongClickable(true);
    }

    protected void updateLabels() {
        // Gives one decimal and at least one integer digit: 12.34 becomes "12.3" and 0.5 stays
        // "0.5".
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        // The line guide (mode 1) shows position and angle, and the point guide (mode 2) shows Y,
        // X and radius; any other mode hides the labels and pad and returns before the buttons are
        // shown.
        if (USBiopsyView.biopsyMode == 1) {
            String text = "X: " + decimalFormat.format(USBiopsyView.lineGuide.position) + "mm";
            positionLabel.setText(text);

            // The angle is appended unformatted, unlike the millimetre values.
            text = activity.getResources().getString(R.string.angle) + USBiopsyView.lineGuide.angle + "°";
            angleLabel.setText(text);

            positionLabel.setVisibility(View.VISIBLE);
            positionXLabel.setVisibility(View.INVISIBLE);
            angleLabel.setVisibility(View.VISIBLE);
            angleLabel.invalidate();
        } else if (USBiopsyView.biopsyMode == 2) {
            String text = "Y: " + decimalFormat.format(USBiopsyView.pointGuide.y) + "mm";
            positionLabel.setText(text);
            text = "X: " + decimalFormat.format(USBiopsyView.pointGuide.x) + "mm";
            positionXLabel.setText(text);
            text = "R: " + decimalFormat.format(USBiopsyView.pointGuide.radius) + "mm";
            angleLabel.setText(text);

            positionLabel.setVisibility(View.VISIBLE);
            positionXLabel.setVisibility(View.VISIBLE);
            angleLabel.setVisibility(View.VISIBLE);
        } else {
            positionLabel.setVisibility(View.INVISIBLE);
            positionXLabel.setVisibility(View.INVISIBLE);
            angleLabel.setVisibility(View.INVISIBLE);
            setButtonsVisible(false);
            return;
        }
        setButtonsVisible(true);

    }

    @Override
    public void onClick(View view) {
        // In biopsy mode the pad moves the guide, and each handled button refreshes the labels
        // afterwards; unknown ids return without a refresh.
        if (biopsyActive) {
            switch (view.getId()) {
                // Both the enhance and general ids are matched, so buttons carrying either set of
                // ids are handled alike.
                case R.id.enhance_btn_sure:
                case R.id.general_btn_sure:
                    biopsyActive = false;
                    angleLabel.setVisibility(View.INVISIBLE);
                    positionLabel.setVisibility(View.INVISIBLE);
                    positionXLabel.setVisibility(View.INVISIBLE);
                    setButtonsVisible(false);
                    return;

                case R.id.enhance_btn_left:
                case R.id.general_btn_left:
                    // Left and right send different move codes for the point guide (mode 2) than
                    // for the line guide; outer left sends the code that right sends for the line
                    // guide, and outer right the code that left sends.
                    if (USBiopsyView.biopsyMode == 2) {
                        biopsyView.move(5);

                    } else {
                        biopsyView.move(2);
                    }
                    break;

                case R.id.enhance_btn_right:
                case R.id.general_btn_right:
                    if (USBiopsyView.biopsyMode == 2) {
                        biopsyView.move(4);

                    } else {
                        biopsyView.move(3);

                    }
                    break;

                case R.id.enhance_btn_up:
                case R.id.general_btn_up:
                    biopsyView.move(0);
                    break;

                case R.id.enhance_btn_down:
                case R.id.general_btn_down:
                    biopsyView.move(1);

                    break;

                case R.id.enhance_btn_out_left:
                case R.id.general_btn_out_left:
                    biopsyView.move(3);
                    break;

                case R.id.enhance_btn_out_right:
                case R.id.general_btn_out_right:
                    biopsyView.move(2);
                    break;

                default:
                    return;
            }
            updateLabels();
        } else {
            // Outside biopsy mode the pad acts on the selected mark; cases that change something
            // break to the final invalidate, and the rest return.
            LayerItem itemC;
            switch (view.getId()) {
                case R.id.enhance_btn_sure:
                case R.id.general_btn_sure:
                case R.id.color_btn_sure:
                case R.id.color_ex_btn_sure:
                    // Confirm resets the selected layer and hides the pad; with nothing selected
                    // the click is ignored.
                    itemC = markView.selectedLayer;
                    if (itemC != null) {
                        itemC.reset();
                        markView.selectedLayer = null;
                        setButtonsVisible(false);
                        break;
                    } else
                        return;

                case R.id.enhance_btn_left:
                case R.id.general_btn_left:
                case R.id.color_btn_left:
                case R.id.color_ex_btn_left:
                    if (markView.selectedLayer != null) {
                        // Arrows nudge the selected layer's marker by 2 units; when the layer or
                        // its marker is missing, the click is ignored.
                        SelectableLayer.Marker m = markView.selectedLayer.getMarker();

                        if (m != null) {
                            m.centerX -= 2.0f;
                            break;
                        }
                    }
                    return;
                case R.id.enhance_btn_right:
                case R.id.general_btn_right:
                case R.id.color_btn_right:
                case R.id.color_ex_btn_right:
                    if (markView.selectedLayer != null) {
                        SelectableLayer.Marker m = markView.selectedLayer.getMarker();

                        if (m != null) {
                            m.centerX += 2.0f;
                            break;
                        }
                    }
                    return;

                case R.id.enhance_btn_up:
                case R.id.general_btn_up:
                case R.id.color_btn_up:
                case R.id.color_ex_btn_up:
                    if (markView.selectedLayer != null) {
                        SelectableLayer.Marker m = markView.selectedLayer.getMarker();

                        if (m != null) {
                            m.centerY -= 2.0f;
                            break;
                        }
                    }
                    return;
                case R.id.enhance_btn_down:
                case R.id.general_btn_down:
                case R.id.color_btn_down:
                case R.id.color_ex_btn_down:
                    if (markView.selectedLayer != null) {
                        SelectableLayer.Marker m = markView.selectedLayer.getMarker();

                        if (m != null) {
                            m.centerY += 2.0f;
                            break;
                        }
                    }
                    return;

                case R.id.color_clean:
                case R.id.color_ex_clean:
                case R.id.enhance_clean:
                case R.id.general_clean:
                    // Delete prefers the selected layer and returns after its own invalidate;
                    // otherwise it removes the selected text and hides its editor.
                    itemC = markView.selectedLayer;
                    if (itemC != null) {
                        markView.mainMark.removeItem(itemC);
                        cleanButton.setVisibility(View.INVISIBLE);
                        markView.invalidate();

                        fiveButtonsLayout.setVisibility(View.INVISIBLE);

                        // Deleting a layer during a measurement also clears the line flag, so a
                        // new line measurement can start.
                        if( measuring) {
                            markView.mainMark.hasLineFlag = false;
                            measuring = false;
                        }
                        return;
                    } else {
                        itemC = markView.selectedText;
                        if (itemC != null) {
                            markView.mainMark.removeItem(itemC);

                            annotateEditText.setHint("ANNOTATE");
                            annotateEditText.setVisibility(View.INVISIBLE);
                            cleanButton.setVisibility(View.INVISIBLE);
                        } else
                            return;
                    }
                    break;

                default:
                    return;
            }

            markView.invalidate();
        }
    }

}
