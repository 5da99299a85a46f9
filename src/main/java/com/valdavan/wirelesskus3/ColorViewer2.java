/*
 * Shows color-flow and power frames on top of the enhance viewer. setActivity inflates the color
 * layout and binds every view. showFrame then lets EnhanceViewer write the base labels before it
 * draws the overlay. Both frame kinds take the same path: set colorView's bitmap using dscor's
 * pixel scale, stretch the palette into colorBar, rotate the four corners of the frame's box by
 * its steer angle and pass them to colorView, then fill the mode, gain and steer labels. The show
 * methods read dscor, which updateScale assigns.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.ColorData;
import app.ultrasound.render.ColorFrame;
import app.ultrasound.render.PowerData;
import app.ultrasound.render.ScanFrame;

import java.text.DecimalFormat;

/**
 * Viewer for both color-flow frames and power frames, built on EnhanceViewer. Use getInstance
 * to get the one instance. Exactly one of powerFrame and colorFrame is set after each show call.
 */
public class ColorViewer2 extends EnhanceViewer {

    /**
     * The show methods rewrite these three labels (gain, steer and mode name) on every frame.
     */
    TextView colorGainLabel;
    TextView steerLabel;
    TextView modeLabel;
    /**
     * The palette strip is rebuilt from colorData on each frame. topLabel and bottomLabel show the
     * velocity range at its two ends and are visible only for color frames.
     */
    ImageView colorBar;
    TextView topLabel;
    TextView bottomLabel;
    /**
     * Overlay view that receives the frame bitmap and the rotated corner points.
     */
    USColorView colorView;
    PowerData powerFrame;
    ColorFrame colorFrame;
    /**
     * Config of the last shown frame, cast from its config field; the palette bitmap is built from
     * it.
     */
    ColorData colorData;
    /**
     * Box edges copied from the last frame's stats before rotation: left and right go to the X
     * fields, top to startY and bottom to endY.
     */
    float startX;
    float endX;
    float startY;
    float endY;


    /**
     * Holds the lazily created instance. It is kept apart from EnhanceViewer's instance, so each
     * class returns its own object.
     */
    protected static ColorViewer2 instance = null;


    /**
     * Protected, so only getInstance, subclasses and classes in the package can create one.
     */
    protected ColorViewer2()
    {



    }


    /**
     * Draws a power frame. Clearing colorFrame keeps one frame field set at a time. The velocity
     * labels are hidden because they only apply to color frames.
     */
    private void showPowerFrame(PowerData powerFrame)
    {


        this.powerFrame = powerFrame;
        colorFrame = null;
        // The cast requires power frame data to be ColorData, or a ClassCastException is thrown.
        colorData = (ColorData)powerFrame.config;
        float pixelScale = dscor.getPixelScale();
        colorView.setBitmap(dscor.toBitmap(powerFrame), pixelScale, pixelScale);

        topLabel.setVisibility(View.INVISIBLE);
        bottomLabel.setVisibility(View.INVISIBLE);

        Matrix matrix = new Matrix();
        // Stretches the palette 15 times in width and 1.5 times in height, so a 4x256 palette
        // becomes 60x384. The true argument to createBitmap filters the stretched pixels.
        matrix.postScale(15, 1.5f);

        Bitmap resizeBmp = null;
        resizeBmp = Bitmap.createBitmap(dscor.toBitmap(colorData),0,0,dscor.toBitmap(colorData).getWidth(),dscor.toBitmap(colorData).getHeight(),matrix,true);
        colorBar.setImageBitmap(resizeBmp);

        PowerData.FrameStats geometry = powerFrame.stats;
        this.startX = geometry.left;
        this.endX = geometry.right;
        this.startY = geometry.top;
        this.endY = geometry.bottom;
        int steer = geometry.steer;

        // Corners are top-left, top-right, bottom-left and bottom-right of the box, and each one
        // is rotated by the steer angle through dscor before drawing.
        CoordPoint ptLeft = new CoordPoint(startX, startY);
        CoordPoint ptRight = new CoordPoint(endX, startY);
        CoordPoint ptBottomLeft = new CoordPoint(startX, endY);
        CoordPoint ptBottomRight = new CoordPoint(endX, endY);
        ptLeft = dscor.rotate(ptLeft, steer);
        ptRight = dscor.rotate(ptRight, steer);
        ptBottomLeft = dscor.rotate(ptBottomLeft, steer);
        ptBottomRight = dscor.rotate(ptBottomRight, steer);
        // When the config uses points, the rotated corners are drawn directly. Otherwise colorView
        // first gets dscor's pivot, and the corners are passed with the flag cleared.
        if (powerFrame.config.usesPoints()) {
            colorView.setPoints(ptLeft, ptRight, ptBottomLeft, ptBottomRight);
        } else {
            CoordPoint pivot = dscor.getPivot();
            colorView.setPivot(pivot);
            colorView.setPointsFlagged(ptLeft, ptRight, ptBottomLeft, ptBottomRight, false);
        }

        // Steer is shown in degrees, so a steer of 10 reads "Steer: 10 °".
        modeLabel.setText("Power:");
        colorGainLabel.setText("GN: " + geometry.gain);
        steerLabel.setText("Steer: " + geometry.steer + " °");
    }

    /**
     * Fills the palette end labels with a symmetric velocity range. The curve value at depthIndex
     * is multiplied by 154000, divided by frequency*1e6*4*cos(π/3) and then by 4, and 0.05 is
     * added before formatting. Example: value 1 and frequency 2 give 154000/(2e6*4*0.5)/4 =
     * 0.009625, plus 0.05 = 0.059625, so the top label shows "0.1" and the bottom "-0.1". A zero
     * frequency divides by zero and yields an infinite or NaN float.
     */
    private void updateScaleLabels(ColorFrame colorFrame)
    {
        ColorData colorData = (ColorData)colorFrame.config;
        // colorFrame.depthIndex must be inside the curve values array.
        float value = colorData.curve.values[colorFrame.depthIndex];
        float velocity = value * 154000.0f / (colorData.curve.frequency * 1000000.0f * 4.0f * (float)Math.cos(1.0471976f)) / 4;
        velocity += 0.05f;
        // The pattern always prints at least one integer digit and exactly one decimal, so 12.345
        // becomes "12.3".
        DecimalFormat format = new DecimalFormat("##0.0");

        topLabel.setText("" + format.format(velocity));
        bottomLabel.setText("" + format.format(-velocity));
    }
    /**
     * Draws a color frame. It mirrors showPowerFrame, but shows and refreshes the velocity labels
     * and passes false to toBitmap.
     */
    private void showColorFrame(ColorFrame colorFrame)
    {
        this.colorFrame = colorFrame;
        powerFrame = null;
        colorData = (ColorData)colorFrame.config;
        colorView.setBitmap(dscor.toBitmap(colorFrame, false), dscor.getPixelScale(), dscor.getPixelScale());

        // Made visible again here because showPowerFrame hides them.
        topLabel.setVisibility(View.VISIBLE);
        bottomLabel.setVisibility(View.VISIBLE);

        Matrix matrix = new Matrix();
        matrix.postScale(15, 1.5f);

        Bitmap resizeBmp = null;
        resizeBmp = Bitmap.createBitmap(dscor.toBitmap(colorData, false),0,0,dscor.toBitmap(colorData, false).getWidth(),dscor.toBitmap(colorData, false).getHeight(),matrix,true);
        colorBar.setImageBitmap(resizeBmp);

        updateScaleLabels(colorFrame);


        ColorFrame.FrameStats geometry = colorFrame.stats;
        this.startX = geometry.left;
        this.endX = geometry.right;
        this.startY = geometry.top;
        this.endY = geometry.bottom;


        CoordPoint ptLeft = new CoordPoint(startX, startY);
        CoordPoint ptRight = new CoordPoint(endX, startY);
        CoordPoint ptBottomLeft = new CoordPoint(startX, endY);
        CoordPoint ptBottomRight = new CoordPoint(endX, endY);
        int steer = geometry.steer;
        ptLeft = dscor.rotate(ptLeft, steer);
        ptRight = dscor.rotate(ptRight, steer);
        ptBottomLeft = dscor.rotate(ptBottomLeft, steer);
        ptBottomRight = dscor.rotate(ptBottomRight, steer);
        if (colorFrame.config.usesPoints()) {
            colorView.setPoints(ptLeft, ptRight, ptBottomLeft, ptBottomRight);
        } else {
            CoordPoint pivot = dscor.getPivot();
            colorView.setPivot(pivot);
            colorView.setPointsFlagged(ptLeft, ptRight, ptBottomLeft, ptBottomRight, false);
        }

        modeLabel.setText("Color:");
        colorGainLabel.setText("GN: " + geometry.gain);
        steerLabel.setText("Steer: " + geometry.steer + " °");
    }


    /**
     * Synchronized, so concurrent first calls create only one instance. Later calls return that
     * same object without rebuilding its views, so setActivity must run before the viewer is used.
     */
    public synchronized static ColorViewer2 getInstance() {

        if (instance == null)
            instance = new ColorViewer2();
        return instance;
    }

    /**
     * Binds this subclass's own layout without calling EnhanceViewer.setActivity. As a result the
     * biopsy views are not bound here, displayHeight is not set and no keyboard LayoutListener is
     * registered. Views must be bound before setButtonListeners and setupTouch run, because both
     * use them.
     */
    @Override
    public void setActivity(Activity activity){

        this.activity=activity;
        LayoutInflater flater=activity.getLayoutInflater();
        view=flater.inflate(R.layout.color_viewer,null);

        imageView = (USImageView)view.findViewById(R.id.color_image);
        scaleView = (USScaleView)view.findViewById(R.id.color_scale);
        grayBars = (ImageView)view.findViewById(R.id.color_grayBars);
        colorView = (USColorView)view.findViewById(R.id.color_color_image);
        markView = (USMarkView)view.findViewById(R.id.color_mark_view);


        timeLabel = (TextView)view.findViewById(R.id.color_timelabel);
        gainLabel = (TextView)view.findViewById(R.id.color_gainlabel);
        zoomLabel = (TextView)view.findViewById(R.id.color_zoomlabel);
        patientView = (LinearLayout) view.findViewById(R.id.color_patient_view);
        enhLabel = (TextView)view.findViewById(R.id.color_enh);
        drLabel = (TextView)view.findViewById(R.id.color_dr);
        freqLabel = (TextView)view.findViewById(R.id.color_f);
        liveLabel = (TextView)view.findViewById(R.id.color_live_label);
        countLabel = (TextView)view.findViewById(R.id.color_count_label);
        colorGainLabel = (TextView)view.findViewById(R.id.color_gain);
        steerLabel = (TextView)view.findViewById(R.id.color_steer);
        modeLabel = (TextView)view.findViewById(R.id.color_);
        colorBar = (ImageView)view.findViewById(R.id.color_colorbar);
        topLabel = (TextView)view.findViewById(R.id.colorbar_top_label);
        bottomLabel = (TextView)view.findViewById(R.id.colorbar_bottom_label);

        fiveButtonsLayout = (RelativeLayout)view.findViewById(R.id.color_fivebuttons_layout);
        upButton = (USImageButton)view.findViewById(R.id.color_btn_up);
        leftButton = (USImageButton)view.findViewById(R.id.color_btn_left);
        sureButton = (ImageButton)view.findViewById(R.id.color_btn_sure);
        rightButton = (USImageButton)view.findViewById(R.id.color_btn_right);
        downButton = (USImageButton)view.findViewById(R.id.color_btn_down);
        outLeftButton = (USImageButton)view.findViewById(R.id.color_btn_out_left);
        outRightButton = (USImageButton)view.findViewById(R.id.color_btn_out_right);
        cleanButton = (ImageButton)view.findViewById(R.id.color_clean);
        annotateEditText = (EditText)view.findViewById(R.id.color_annote_editext);
        // Converts 10 mm into pixels for the current screen density.
        markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics());

        setButtonListeners();
        setupTouch();

    }

    /**
     * EnhanceViewer updates the common labels first. The overlay is drawn only once imageView has
     * a width, so a frame shown before layout gets labels but no overlay. Frames that are neither
     * color nor power also get no overlay.
     */
    @Override
    public void showFrame(ScanFrame aFrame){
        super.showFrame(aFrame);

        if (imageView.getWidth() <= 0)
            return;

        if (aFrame.isColor()) {

            showColorFrame((ColorFrame) aFrame);


        } else if (aFrame.isPower()) {
            showPowerFrame((PowerData)aFrame);
        }


    }

    /**
     * Overrides EnhanceViewer.updateScale without calling it, so the scale's reversal flag is not
     * set here. Any frame that is not color is cast to PowerData, which throws ClassCastException
     * for other frame types. Both branches color the scale with the opaque ARGB value 0xFF009966.
     */
    @Override
    protected void updateScale(ScanFrame frame){
        // transformation from scan to Bitmap coordinates
        dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        scaleView.applyScale(dscor.getScale(), false);
        if (frame.isColor()) {
            colorFrame = (ColorFrame)frame;
            scaleView.setValues(colorFrame.getColorValues(), 0xFF009966);
        } else {
            powerFrame = (PowerData)frame;
            scaleView.setValues(powerFrame.getColorValues(), 0xFF009966);
        }
    }

    /**
     * Measuring is always allowed in this viewer.
     */
    @Override
    public boolean canMeasure()
    {
        return true;
    }

    /**
     * colorView is bound in setActivity, so calling this earlier throws NullPointerException.
     */
    public void setSizeState(boolean state) {
        sizeState = state;
        this.colorView.setSizeState(sizeState);
    }



    /**
     * Needs activity and view to be set, which is why it runs at the end of setActivity. Fling
     * gestures go to the detector, and raw touches go to ImageTouchListener with this viewer.
     */
    @Override
    protected void setupTouch() {
        view.setClickable(true);
        gestureDetector = new GestureDetector(activity, new FlingListener());
        view.setOnTouchListener(new ImageTouchListener(this));
    }

    public boolean isSizeState(){
        return this.sizeState;
    }




}
