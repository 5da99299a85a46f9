/*
 * Shows enhanced scan frames and serves as the base of ColorViewer2. setActivity inflates the
 * enhance layout, binds the image, scale, label, biopsy and button views, and wires touch and
 * buttons. It also registers a LayoutListener that tracks the soft keyboard from window layout
 * changes. showFrame casts each frame to EnhanceFrame with a ColorData config and writes the ENH,
 * DR and frequency labels. When locked, it also colors the selected setting's label green and the
 * others white. updateScale fills the scale view from the frame's values.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ColorData;
import app.ultrasound.render.EnhanceFrame;
import app.ultrasound.render.ScanFrame;

/**
 * Extends GeneralViewer, whose inherited view fields these methods bind and read.
 */
public class EnhanceViewer extends  GeneralViewer {

    TextView enhLabel;
    TextView drLabel;
    TextView freqLabel;
    /**
     * Kept separate from ColorViewer2.instance, so each class's getInstance returns an object of
     * its own class.
     */
    protected static EnhanceViewer instance = null;
    /**
     * Last frame and its config, stored by showFrame and used for the label text.
     */
    EnhanceFrame frame;
    ColorData data;
    /**
     * Starts false; ColorViewer2 reads and sets it through its size-state methods.
     */
    protected boolean sizeState=false;

    protected EnhanceViewer()
    {



    }



    /**
     * Synchronized lazy creation; the instance has no views until setActivity is called.
     */
    public synchronized static EnhanceViewer getInstance() {

        if (instance == null)
            instance = new EnhanceViewer();
        return instance;
    }

    /**
     * Inflates a fresh view tree on every call, and each call adds another layout listener to the
     * window's decor view.
     */
    @Override
    public void setActivity(Activity activity){

        this.activity=activity;
        view=activity.getLayoutInflater().inflate(R.layout.enhance_viewer,null);

        imageView = (USImageView)view.findViewById(R.id.enhance_image);
        scaleView = (USScaleView)view.findViewById(R.id.enhance_scale);
        grayBars = (ImageView)view.findViewById(R.id.enhance_grayBars);

        timeLabel = (TextView)view.findViewById(R.id.enhance_timelabel);
        gainLabel = (TextView)view.findViewById(R.id.enhance_gainlabel);
        zoomLabel = (TextView)view.findViewById(R.id.enhance_zoomlabel);
        patientView = (LinearLayout) view.findViewById(R.id.enhance_patient_view);
        enhLabel = (TextView)view.findViewById(R.id.enhance_enh);
        drLabel = (TextView)view.findViewById(R.id.enhance_dr);
        freqLabel = (TextView)view.findViewById(R.id.enhance_f);
        liveLabel = (TextView)view.findViewById(R.id.enhance_live_label);
        countLabel = (TextView)view.findViewById(R.id.enhance_count_label);

        markView = (USMarkView)view.findViewById(R.id.enhance_mark_view);
        biopsyView = (USBiopsyView)view.findViewById(R.id.enhance_biopsy);
        positionLabel = (TextView)view.findViewById(R.id.enhance_biopsy_position_label);
        positionXLabel = (TextView)view.findViewById(R.id.enhance_biopsy_position_x_label);
        angleLabel = (TextView)view.findViewById(R.id.enhance_biopsy_angel_label);

        fiveButtonsLayout = (RelativeLayout)view.findViewById(R.id.enhance_fivebuttons_layout);
        upButton = (USImageButton)view.findViewById(R.id.enhance_btn_up);
        leftButton = (USImageButton)view.findViewById(R.id.enhance_btn_left);
        sureButton = (ImageButton)view.findViewById(R.id.enhance_btn_sure);
        rightButton = (USImageButton)view.findViewById(R.id.enhance_btn_right);
        downButton = (USImageButton)view.findViewById(R.id.enhance_btn_down);
        outLeftButton = (USImageButton)view.findViewById(R.id.enhance_btn_out_left);
        outRightButton = (USImageButton)view.findViewById(R.id.enhance_btn_out_right);
        cleanButton = (ImageButton)view.findViewById(R.id.enhance_clean);
        annotateEditText = (EditText)view.findViewById(R.id.enhance_annote_editext);

        // Converts 10 mm into pixels for the screen's density.
        markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics());

        setButtonListeners();
        setupTouch();

        // LayoutListener compares against displayHeight and keyboardShown on each global layout. A
        // visible frame shorter than displayHeight by more than a third counts as the keyboard
        // being shown.
        displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        keyboardShown = false;
        layoutListener = new LayoutListener(this);
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * super.showFrame runs first; the frame and its config are then kept in fields.
     */
    @Override
    public void showFrame(ScanFrame aFrame){

        super.showFrame(aFrame);

        // Subclasses reach this through super.showFrame, so every frame they pass must cast to
        // EnhanceFrame and carry ColorData.
        frame = (EnhanceFrame) aFrame;
        data = (ColorData) aFrame.config;

        // Both branches write the same text, and only the locked branch adds highlighting.
        // selectedIndex 0 and 1 both highlight gain, 2 highlights zoom, 3 frequency and 4 dynamic
        // range. Any other index leaves the label colors as they were.
        if (locked) {
            enhLabel.setText("ENH: " + frame.enhValue);
            switch (selectedIndex) {
                case 0:
                case 1:
                    // gain
                    gainLabel.setTextColor(Color.GREEN);
                    zoomLabel.setTextColor(Color.WHITE);
                    freqLabel.setTextColor(Color.WHITE);
                    drLabel.setTextColor(Color.WHITE);
                    break;
                case 2:
                    // ZOOM
                    gainLabel.setTextColor(Color.WHITE);
                    zoomLabel.setTextColor(Color.GREEN);
                    freqLabel.setTextColor(Color.WHITE);
                    drLabel.setTextColor(Color.WHITE);
                    break;
                case 3:
                    // F
                    gainLabel.setTextColor(Color.WHITE);
                    zoomLabel.setTextColor(Color.WHITE);
                    freqLabel.setTextColor(Color.GREEN);
                    drLabel.setTextColor(Color.WHITE);
                    break;
                case 4:
                    // DR
                    gainLabel.setTextColor(Color.WHITE);
                    zoomLabel.setTextColor(Color.WHITE);
                    freqLabel.setTextColor(Color.WHITE);
                    drLabel.setTextColor(Color.GREEN);
                    break;

            }
            drLabel.setText("DR: " + frame.dynamicRange);
            // Harmonic frames show the harmonic frequency after an "H", so a harmonic value of 7
            // reads "F: H7 MHz"; other frames show the fundamental.
            freqLabel.setText(!frame.harmonic ? "F: " + data.frequencies.fundamental + " MHz"
                    : "F: H" + data.frequencies.harmonic + " MHz");
        }
        else {
            enhLabel.setText("ENH: " + frame.enhValue);
            drLabel.setText("DR: " + frame.dynamicRange);
            freqLabel.setText(!frame.harmonic ? "F: " + data.frequencies.fundamental + " MHz"
                    : "F: H" + data.frequencies.harmonic + " MHz");

        }


    }

    /**
     * Takes dscor from the shared AnnotationScreen instance before its scale is used. The frame
     * must be an EnhanceFrame or the cast throws.
     */
    @Override
    protected void updateScale(ScanFrame frame){
        // transformation from scan to Bitmap coordinates
        dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        scaleView.applyScale(dscor.getScale(), false);
        scaleView.setValues(((EnhanceFrame)frame).getValues(), Color.WHITE);
        // The reversal flag follows the shared ViewerBase.upsideDown value.
        scaleView.setRevert(ViewerBase.upsideDown);
    }

    /**
     * Without a biopsy view the call is ignored and biopsyEnhanced stays unchanged.
     */
    public void setBiopsyEnhance(boolean enable)
    {
        if (biopsyView != null) {
            biopsyEnhanced = enable;
            biopsyView.setBiopsyEnhance(biopsyEnhanced);
        }
    }




}
