/*
 * Drives a pulsed-wave display screen. setActivity inflates the pw_viewer layout, looks up its
 * views and wires touch and click handlers, so it must run before any other call. showFrame draws
 * each scan frame into the image, line and motion views and refreshes the text labels; addMark
 * later uses the last accepted frame and the motion view size to scale new measurements. Marking
 * state lives in markView (mainMark, activeLayer, selectedLayer, activeText, selectedText), which
 * addMark, the direction pad, the clean button and the annotation editor change.
 */
package com.valdavan.wirelesskus3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ColorData;
import app.ultrasound.render.ConfigDefaults;
import app.ultrasound.render.PwFrame;
import app.ultrasound.render.ScanFrame;

import java.text.SimpleDateFormat;

public class PwViewer extends ViewerBase implements View.OnClickListener {

    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    protected static PwViewer instance;

    /**
     * Last frame that showFrame accepted; addMark reads its config, depth index and params, and it
     * stays null until a frame has been drawn.
     */
    private PwFrame frame;

    private ConfigDefaults config;
    /**
     * Length of ten millimetres in pixels for this display, set in setActivity.
     */
    protected float markerSize;
    boolean touching = false;
    /**
     * Annotation screen looked up by the name PW_VIEW_DSCOR on each showFrame; addMark looks up
     * the same name to scale angle measurements.
     */
    AnnotationScreen dscor;

    private USPWMotionView motionView;
    private USPWLineView lineView;

    USMarkView markView;
    TextView timeLabel;
    TextView zoomLabel;
    TextView enhanceEnhLabel;
    TextView enhanceDrLabel;
    TextView enhanceFLabel;
    TextView pwLabel;
    TextView pwGainLabel;
    TextView gainLabel;
    TextView volumeLabel;
    TextView angleLabel;
    TextView steerLabel;
    RelativeLayout fiveButtonsLayout;
    USImageButton upButton;
    USImageButton leftButton;
    ImageButton sureButton;
    USImageButton rightButton;
    USImageButton downButton;
    USImageButton outLeftButton;
    USImageButton outRightButton;
    ImageButton cleanButton;
    EditText annotateEdit;
    boolean dirty = false;


    /**
     * After the base class sets the live or frozen label, live state hands clicks to the line view
     * and takes them from the measurement view; frozen state only disables the line view and
     * leaves markView's clickability as it was.
     */
    @Override
    public void setLiveState(int state){
        super.setLiveState(state);
        // 1 = live
        if(state == 1){
            markView.setClickable(false);
            lineView.setClickable(true);
        }else {
            lineView.setClickable(false);
        }
    }

    /**
     * Creates a viewer with no views; setActivity must run before any method that touches them.
     */
    protected PwViewer() {

    }

    /**
     * Static synchronized, so two threads making the first call cannot each create an instance.
     */
    public synchronized static PwViewer getInstance() {
        if(instance == null) {
            instance = new PwViewer();
        }
        return instance;

    }

    @Override
    public void setActivity(Activity mainActivity){
        activity = mainActivity;

        // Inflated with no parent, so the layout gets its size later when attachView adds it to a
        // container with MATCH_PARENT.
        view = activity.getLayoutInflater().inflate(R.layout.pw_viewer, null);

        scaleView = view.findViewById(R.id.pw_scale);
        imageView = view.findViewById(R.id.pw_image);
        grayBars = view.findViewById(R.id.pw_grayBars);
        motionView = view.findViewById(R.id.pw_motion_image);
        lineView = view.findViewById(R.id.pw_lineimage);
        timeLabel = view.findViewById(R.id.pw_timelabel);
        gainLabel = view.findViewById(R.id.pw_gainlabel);
        zoomLabel = view.findViewById(R.id.pw_zoomlabel);
        patientView = view.findViewById(R.id.pw_patient_view);
        enhanceEnhLabel = view.findViewById(R.id.pw_enhance_enh);
        enhanceDrLabel = view.findViewById(R.id.pw_enhance_dr);
        enhanceFLabel = view.findViewById(R.id.pw_enhance_f);
        pwLabel = view.findViewById(R.id.pw_pwlabel);
        pwGainLabel = view.findViewById(R.id.pw_pwgainlabel);
        steerLabel = view.findViewById(R.id.pw_steer);
        volumeLabel = view.findViewById(R.id.pw_volume);
        angleLabel = view.findViewById(R.id.pw_angle);
        liveLabel = view.findViewById(R.id.pw_livelabel);
        countLabel = view.findViewById(R.id.pw_countlabel);

        markView = view.findViewById(R.id.pw_measure);

        fiveButtonsLayout = view.findViewById(R.id.pw_fivebuttons_layout);
        upButton = view.findViewById(R.id.pw_btn_up);
        leftButton = view.findViewById(R.id.pw_btn_left);
        sureButton = view.findViewById(R.id.pw_btn_sure);
        rightButton = view.findViewById(R.id.pw_btn_right);
        downButton = view.findViewById(R.id.pw_btn_down);
        outLeftButton = view.findViewById(R.id.pw_btn_out_left);
        outRightButton = view.findViewById(R.id.pw_btn_out_right);
        cleanButton = view.findViewById(R.id.pw_clean);
        annotateEdit = view.findViewById(R.id.pw_editext);

        // For example at an xdpi of 254, 10 mm is 10 × 254 / 25.4 = 100 px.
        this.markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                10.0f, activity.getResources().getDisplayMetrics());

        // Both bind steps use the views found above, so they must come after the lookups.
        bindWaveTouch();
        bindButtons();
    }

    /**
     * Draws only when the "PW_VIEW_DSCOR" annotation screen fits the current image view size.
     * Otherwise the frame is dropped and the old display stays. The frame must be a PwFrame whose
     * config is ColorData, or a cast throws.
     */
    @Override
    public void showFrame(ScanFrame scanFrame) {
        dscor = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
        if (dscor.setViewSize(imageView.getWidth(),imageView.getHeight())){
            // Stored only on the accepted path, so addMark works from a frame that was actually
            // drawn.
            config = scanFrame.config;

            frame = (PwFrame) scanFrame;

            imageView.setData(scanFrame, 2, mirrored, false);

            // Scales the gray bar 5× across and 1.5× down with filtering; for example a 20×256
            // bitmap becomes 100×384.
            Matrix matrix = new Matrix();
            matrix.postScale(5, 1.5f);
            grayBars.setImageBitmap(Bitmap.createBitmap(dscor.getGrayBarBitmap(config), 0, 0, dscor.getGrayBarBitmap(config).getWidth(), dscor.getGrayBarBitmap(config).getHeight(), matrix, true));//灰度条

            //尺子
            scaleView.applyScale(dscor.getScale(),false);
            // The scale gets a single marker: the curve level at params.lineIndex.
            float[] temp = new float[1];
            temp[0] = ((ColorData)scanFrame.config).curve.levels[((PwFrame)scanFrame).params.lineIndex];
            scaleView.setValues(temp, 0xFF009966);
            // With no date the previous time text stays on screen.
            if(scanFrame.date != null){
                // Formats in the device's default time zone.
                SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeLabel.setText(myFmt.format(scanFrame.date));//时间
            }
            gainLabel.setText("GN: " + scanFrame.gain + "dB");//增益Gain
            // depthIndex selects both the depth shown here and the step used for the volume below;
            // an index past the depths array throws.
            zoomLabel.setText("D: " + scanFrame.config.values.depths[scanFrame.depthIndex] + "mm");//深度D
            enhanceEnhLabel.setText("ENH: " + frame.enhValue);//ENH
            enhanceDrLabel.setText("DR: " + frame.dynamicRange);//DR
            // Harmonic frames show the harmonic frequency with an H prefix, others the
            // fundamental.
            if(((PwFrame)scanFrame).harmonic){
                enhanceFLabel.setText("F: H" + ((ColorData) frame.config).frequencies.harmonic + " MHz");//F
            }else {
                enhanceFLabel.setText("F: " + ((ColorData) frame.config).frequencies.fundamental + " MHz");
            }
            pwGainLabel.setText("GN: " + ((PwFrame) scanFrame).params.gain);
            steerLabel.setText("Steer: " + ((PwFrame) scanFrame).params.steer + " °");
            // params.volume is divided by the depth step for the current depth index.
            float spacing = ((PwFrame) scanFrame).params.volume / scanFrame.config.values.getStep(scanFrame.depthIndex);
            // 1560 m/s speed of sound, halved for the round trip
            double volume = spacing * 1560.0f / 2.0f * 1000.0f;
            // For example, spacing 0.002 gives 0.002 × 1560 / 2 × 1000 = 1560, shown as "Volume:
            // 1560mm".
            // Adding 0.5 before the int cast rounds non-negative values half up. For example, 3.6
            // shows as 4.
            volumeLabel.setText("Volume: " + (int) (volume + 0.5f) + "mm");
            angleLabel.setText("Angle: " + ((PwFrame) scanFrame).params.angle + " °");

            // The line and motion views get the same frame; the motion view also supplies the
            // baseline and size that addMark uses.
            lineView.setFrame((PwFrame) scanFrame, true);
            motionView.setFrame((PwFrame) scanFrame, true);
        }
    }

    /**
     * Reads the baseline straight from the motion view; addMark copies this value into each new
     * measurement.
     */
    public int getBaseLine() {
       return motionView.getBaseLineIndex();
    }

    /**
     * Places the shared result box for measurements at markView's right edge, five box heights
     * above its bottom. In wide layout the box is 160×70 dp and LayerItem icon, line and text
     * sizes are set too; otherwise it is 125×50 dp. markView must already be laid out, or the box
     * is placed from a zero size. The manager is then attached, and the clean button and editor
     * are hidden.
     */
    public void beginMarking(LayerManager manager){
        int viewWidth = markView.getWidth();
        int viewHeight = markView.getHeight();
        float measureWidth;
        float measureHeight;
        if(wideLayout){
            measureWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
            measureHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
            float tempIconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
            LayerItem.setIconSize(tempIconSize);
            float tempLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
            LayerItem.setLineHeight(tempLineHeight);
            float tempTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
            LayerItem.setTextSize(tempTextSize);
        }else {
            measureWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
            measureHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    MyApplication.getAppContext().getResources().getDisplayMetrics());
        }
        // For example a 1000×600 px markView at density 1 in narrow layout gives x 875, y 600 −
        // 250 = 350, width 125, height 50.
        ElementGroup.setSharedBounds(new SelectableLayer.Region(viewWidth - measureWidth, viewHeight - measureHeight * 5, measureWidth, measureHeight));
        markView.setMainMark(manager);
        cleanButton.setVisibility(View.INVISIBLE);
        annotateEdit.setVisibility(View.INVISIBLE);
    }

    /**
     * PW frames accept measurements, unlike the base class default.
     */
    @Override
    public boolean canMeasure(){
        return true;
    }

    /**
     * Changes only the motion view; layers already created keep the baseline value addMark copied
     * into them.
     */
    public void setBaseLine(int baseLine){//基线
        motionView.setBaseLineIndex(baseLine);
    }

    /**
     * Does nothing before a main mark is set. Otherwise it clears every item, redraws, resets
     * hasLineFlag so addMark will not look for an old draggable line, and hides the direction pad.
     */
    public void clearSelection(){
        if(markView.mainMark != null) {
            markView.mainMark.clear();
            markView.invalidate();
            markView.mainMark.hasLineFlag = false;
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the editor text and the editor's current pixel size onto selectedText. It then clears
     * selectedText, so a repeat call does nothing until another label is edited.
     */
    protected void commitAnnotation(){
        if(markView.selectedText != null) {
            String text = annotateEdit.getText().toString();
            markView.selectedText.setText(text);
            // Only the size of the bounds changes; its position is kept. Before layout the editor
            // reports 0 × 0.
            int width = annotateEdit.getWidth();
            int height = annotateEdit.getHeight();
            SelectableLayer.Region bounds = markView.selectedText.getBounds();
            bounds.width = width;
            bounds.height = height;
            markView.selectedText.setBounds(bounds);
            markView.selectedText = null;
            annotateEdit.setText("");
            annotateEdit.setVisibility(View.INVISIBLE);
            cleanButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the direction pad and the counter label. Hiding the pad also hides the outer left and
     * right buttons, but showing it does not make them visible again.
     */
    protected void setButtonsVisible(boolean modeButtons) {
        if (modeButtons){
            fiveButtonsLayout.setVisibility(View.VISIBLE);
            countLabel.setVisibility(View.INVISIBLE);
        }else {
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
            countLabel.setVisibility(View.VISIBLE);
            outLeftButton.setVisibility(View.INVISIBLE);
            outRightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every button routes to onClick on this viewer, which tells them apart by id; the pw_ex ids
     * that onClick also accepts are not bound here.
     */
    protected void bindButtons(){
        // up button
        upButton.setOnClickListener(this);
        // left button
        leftButton.setOnClickListener(this);
        // sure button
        sureButton.setOnClickListener(this);
        // right button
        rightButton.setOnClickListener(this);
        // down button
        downButton.setOnClickListener(this);
        // clean button
        cleanButton.setOnClickListener(this);
        //out_left
        outLeftButton.setOnClickListener(this);
        //out_right
        outRightButton.setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindWaveTouch(){
        lineView.setClickable(true);
        lineView.setOnTouchListener(new PwDragListener(this));
    }

    /**
     * Adds one measurement (type 1) or comment (type 2) to markView's main mark and makes it the
     * item being edited. It returns silently while a comment is active. It shows a toast and
     * returns while a measurement is unfinished or four measurements already exist. Measurement
     * scales come from the last accepted frame and the current motion view size, so a frame must
     * have been shown first.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addMark(LayerItem measureItem) {
        if(this.markView == null) {
            return;
        }
        if(markView.activeText != null) {
            return;
        }
        //不允许再增加新的标注
        if(markView.activeLayer != null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.finish_measure), Toast.LENGTH_LONG).show();
            return ;
        }
        // type 1 = measurement, type 2 = comment
        //最多4条测量线
        if(measureItem.getType() == 1 &&
                markView.mainMark.getCount(1) >= 4) {
            Toast.makeText(activity, activity.getString(R.string.measure_max), Toast.LENGTH_LONG).show();
            return ;
        }
        //清理掉旧的可拖拽线
        if(measureItem.getType() == 1 &&
                markView.mainMark.hasLineFlag &&
                ((SelectableLayer) measureItem).isDraggable()) {
            if(markView.mainMark.getFifthPoint() != null) {
                markView.mainMark.removeItem(markView.mainMark.getFifthPoint());
                markView.mainMark.hasLineFlag = false;
            }
        }
        //清理掉选择层
        markView.mainMark.reset();
        markView.mainMark.addItem(measureItem);
        // The new measurement becomes the in-progress activeLayer, and any selected marker
        // (selectedLayer) is dropped.
        if(measureItem.getType() == 1) {
            markView.activeLayer = (SelectableLayer) measureItem;
            // Angle-bearing layers take the annotation screen's scale after it is set to the last
            // frame; others get a scale from depth, frequency and angle.
            if(markView.activeLayer.hasAngle()) {
                AnnotationScreen cursor = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
                cursor.setFrame(frame);
                markView.activeLayer.setScale(cursor.getScale());
            }else {
                // pscale = 1540 × 100 × depth / (frequency × 10^6 × 4 × cos(angle)), divided by
                // half the motion view height. For example depth 5, frequency 5, angle 0 and
                // height 400 give 770000 / 20000000 = 0.0385, then 0.0385 / 200 = 0.0001925. Near
                // 90° the cosine nears zero and the scale grows without bound.
                float depth = ((ColorData) frame.config).curve.values[frame.depthIndex];
                float freq = ((ColorData) frame.config).curve.frequency * 1000000;
                float c = 1540f * 100;
                float angle = (float) (Math.PI * (frame.params.angle / 180f));
                // getHeight() / 2 is integer division, so an odd height such as 401 uses 200.
                float pscale = c * depth / (freq * 4 * (float)Math.cos(angle)) / (motionView.getHeight() / 2);
                markView.activeLayer.setScale(pscale);
                // samples.length / 128 is integer division done before the cast. For example, width
                // 960, 1024 samples and depth 16 give 800 / (8 / 1) = 100.
                float lscale = (motionView.getWidth() - 160)
                        / ((float)(frame.params.samples.length / 128) / (depth * 0.0625f));
                markView.activeLayer.setPxPerSecond(lscale);
            }
            // The baseline index is copied as it is at this moment.
            markView.activeLayer.setBaseLineIndex(motionView.getBaseLineIndex());
            // Layers are locked in wide layout and unlocked otherwise.
            markView.activeLayer.setLocked(wideLayout);
            Bitmap image = null;
            Bitmap selectedImage = null;
            // Draggable items use bitmap 4 for both states. Other items use their own index, and
            // only the selected image passes true.
            if(markView.activeLayer.isDraggable()) {
                image = markView.loadMarkBitmap(4, false);
                selectedImage = markView.loadMarkBitmap(4, false);
            }else {
                image = markView.loadMarkBitmap(markView.activeLayer.getIndex(), false);
                selectedImage = markView.loadMarkBitmap(markView.activeLayer.getIndex(), true);
            }
            markView.activeLayer.setImages(image, selectedImage);
            markView.selectedLayer = null;
        }else if(measureItem.getType() == 2) {
            markView.activeText = (TextAnnotation) measureItem;
            markView.activeText.select();
            markView.selectedText = null;
        }
        markView.invalidate();
        // Each call makes markView clickable and gives it a new EditorTouchListener, replacing the
        // previous one.
        markView.setClickable(true);

        markView.setOnTouchListener(new EditorTouchListener(this));
    }

    /**
     * Direction buttons nudge the selected layer's marker by 2 px, sure ends the selection, and
     * clean deletes the selected layer or, failing that, the selected text. Cases that change
     * something break to the single redraw at the end; the rest return without redrawing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pw_btn_up:
            case R.id.pw_ex_btn_up:
                if(markView.selectedLayer == null) {
                    return;
                }
                // Up moves happen only while centerY is above 0.6 × height − 10. With height 500
                // the marker stops once centerY is 290 or less, so the last step can end at 289.
                if(markView.selectedLayer.getMarker().centerY > markView.getHeight() * 0.6f - 10) {
                    SelectableLayer.Marker marker = markView.selectedLayer.getMarker();
                    if(marker != null) {
                        marker.centerY -= 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_left:
            case R.id.pw_ex_btn_left:
                if(markView.selectedLayer == null) {
                    return;
                }
                // Left moves need centerX above 10; with 2 px steps the last one can end at 9.
                if(markView.selectedLayer.getMarker().centerX > 10) {
                    SelectableLayer.Marker marker = markView.selectedLayer.getMarker();
                    if(marker != null) {
                        marker.centerX -= 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_sure:
            case R.id.pw_ex_btn_sure:
                if(markView.selectedLayer == null) {
                    return;
                }
                // Ends the selection: the layer resets, nothing stays selected, and the counter
                // replaces the pad.
                markView.selectedLayer.reset();
                markView.selectedLayer = null;
                setButtonsVisible(false);
                break;
            case R.id.pw_btn_right:
            case R.id.pw_ex_btn_right:
                if(markView.selectedLayer == null) {
                    return;
                }
                // Right moves need centerX below width − 200; for example at width 1000 it must be
                // under 800 before the step.
                if(markView.selectedLayer.getMarker().centerX < markView.getWidth() - 200) {
                    SelectableLayer.Marker marker = markView.selectedLayer.getMarker();
                    if(marker != null) {
                        marker.centerX += 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_down:
            case R.id.pw_ex_btn_down:
                if(markView.selectedLayer == null) {
                    return;
                }
                // Down moves need centerY more than 60 px above the bottom edge.
                if(markView.selectedLayer.getMarker().centerY < markView.getHeight() - 60) {
                    SelectableLayer.Marker marker = markView.selectedLayer.getMarker();
                    if(marker != null) {
                        marker.centerY += 2;
                        break;
                    }
                }
                return;
            case R.id.pw_clean:
            case R.id.pw_ex_clean:
                // A selected layer is removed first and redrawn here, so a selected text in the
                // same state is left for the next press.
                if(markView.selectedLayer != null) {
                    markView.mainMark.removeItem(markView.selectedLayer);
                    cleanButton.setVisibility(View.INVISIBLE);
                    markView.invalidate();
                    fiveButtonsLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Removing the text also restores the editor hint and hides the editor and clean
                // button.
                if(markView.selectedText != null) {
                    markView.mainMark.removeItem(markView.selectedText);
                    annotateEdit.setHint("ANNOTATE");
                    annotateEdit.setVisibility(View.INVISIBLE);
                    cleanButton.setVisibility(View.INVISIBLE);
                    break;
                }
                return;
            default:
                return;
        }
        markView.invalidate();
    }
}
