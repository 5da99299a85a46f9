/*
 * Shows color-flow and power Doppler frames as an overlay after the parent class has drawn each
 * frame, through one shared instance. setActivity must run first: it inflates the layout and binds
 * every view the other methods draw into. Each showFrame call routes the frame by type to
 * showColorData or showPowerData. These draw the overlay bitmap, a stretched color bar, the
 * rotated region outline and the text labels. updateScale refreshes the depth scale for a frame,
 * and the colorData, colorFrame, powerData and rect fields keep what the last frame held.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ColorData;
import app.ultrasound.render.ColorFrame;
import app.ultrasound.render.PowerData;
import app.ultrasound.render.ScanFrame;

import java.text.DecimalFormat;

// Viewer that overlays color and power Doppler frames on the image.
public class ColorViewer extends EnhanceViewer {

    /**
     * Single shared viewer, created lazily by getInstance; the constructor is protected so other
     * code goes through that method.
     */
    protected static ColorViewer instance;
    /**
     * Mirrors the color image and color bar on the next showColorData call; power frames ignore
     * it. Changed only through setFlipped.
     */
    boolean flipped=false;

    protected ColorViewer(){

    }

    /**
     * Config of the last frame shown, cast to ColorData whichever frame type it came from.
     */
    ColorData colorData;
    /**
     * showPowerData sets this to null and showColorData sets powerData to null, so after either
     * show call only one of the two is set.
     */
    ColorFrame colorFrame;
    PowerData powerData;
    TextView colorGainLabel;
    TextView steerLabel;
    TextView modeLabel;
    USColorView colorView;
    TextView topLabel;
    TextView bottomLabel;
    ImageView colorBar;
    TextView prfLabel;
    TextView wfLabel;

    /**
     * Corners of the last frame's color region as read from its stats, before they are rotated by
     * the steer value.
     */
    float rectLeft,rectRight,rectTop,rectBottom;

    /**
     * Shows a power frame. Clearing colorFrame means only one frame type is held at a time.
     */
    private void showPowerData(PowerData data){

        powerData = data;
        colorFrame = null;

        // Power frames also keep a ColorData config; a config of any other type throws
        // ClassCastException here.
        colorData = (ColorData)data.config;
        // One pixel scale is passed for both x and y, so the overlay keeps its aspect ratio.
        float scale = dscor.getPixelScale();
        colorView.setBitmap(dscor.toBitmap(data),scale,scale);
          // The velocity range at the bar ends belongs to color frames only, so both end labels
          // are hidden for power.
          topLabel.setVisibility(View.INVISIBLE);
          bottomLabel.setVisibility(View.INVISIBLE);

        // The bar bitmap from dscor.toBitmap with a null config is stretched 15 times wide and 1.5
        // times tall before display; it is fetched three times, once for pixels and once each for
        // width and height.
        Matrix matrix = new Matrix();
        matrix.postScale(15f,1.5f);
        Bitmap newBm = Bitmap.createBitmap(dscor.toBitmap((ColorData)null),
                0,0,
                dscor.toBitmap((ColorData)null).getWidth(),
                dscor.toBitmap((ColorData)null).getHeight(),matrix,true);
        colorBar.setImageBitmap(newBm);

        PowerData.FrameStats stats = data.stats;
        rectLeft = stats.left;
        rectRight = stats.right;
        rectTop = stats.top;
        rectBottom = stats.bottom;
        int steer = stats.steer;
        // Corners go top-left, top-right, bottom-left, bottom-right, and each one is rotated by
        // the frame's steer value through dscor.rotate.
        AnnotationScreen.CoordPoint A = new AnnotationScreen.CoordPoint(rectLeft,rectTop);
        AnnotationScreen.CoordPoint B = new AnnotationScreen.CoordPoint(rectRight,rectTop);
        AnnotationScreen.CoordPoint C = new AnnotationScreen.CoordPoint(rectLeft,rectBottom);
        AnnotationScreen.CoordPoint D = new AnnotationScreen.CoordPoint(rectRight,rectBottom);
        A = dscor.rotate(A,steer);
        B = dscor.rotate(B,steer);
        C = dscor.rotate(C,steer);
        D = dscor.rotate(D,steer);
        // Configs that use points get the four corners directly; the others first get the pivot
        // from dscor, and the corners are then passed with the flag false.
        if( data.config.usesPoints() ){
            colorView.setPoints(A,B,C,D);
        }else{
            AnnotationScreen.CoordPoint origin = dscor.getPivot();
            colorView.setPivot(origin);
            colorView.setPointsFlagged(A,B,C,D,false);
        }

        modeLabel.setText("Power:");
        colorGainLabel.setText("GN: "+data.stats.gain);
        steerLabel.setText("Steer: "+data.stats.steer+" °");
        // stats.prf is divided by 1000 for the K label, so 2500 shows as PRF: 2.5K.
        float prf = data.stats.prf/1000.0f;
        prfLabel.setText("PRF: "+prf+"K");
        wfLabel.setText("WF: "+data.stats.wf);

    }

    /**
     * Sets the color bar end labels to plus and minus vel = prf * c / (f * ph * cos 60°) * 0.25,
     * where f is stats.frequency times 1e6 and prf is the raw value. Example: prf 4000 and
     * frequency 5 give f = 5e6, a denominator of 5e6 * 4 * 0.5 = 1e7, then 4000 * 154000 / 1e7 =
     * 61.6, times 0.25 = 15.4, so the labels read 15.4 and -15.4.
     */
    private void updateRangeLabels(ColorFrame data){
        ColorFrame.FrameStats stats = data.stats;
        float prf = stats.prf;
        int ph = 4;
        float c = 154000.0f;    // cm / s
        float f = stats.frequency * (1000000f);
        float angle = (float) (Math.PI/3.0f);
        float vel = prf*c/(f*ph*(float)Math.cos(angle))*0.25f;    // cm/s
        // Pattern ##0.0 keeps one decimal and at least one integer digit, so 15.42 prints as 15.4.
        DecimalFormat format = new DecimalFormat("##0.0");
        topLabel.setText(""+format.format(vel));
        bottomLabel.setText(""+format.format(-vel));
    }

    /**
     * Color counterpart of showPowerData, with the same corner and label steps. Here the bitmaps
     * honor flipped, and the bar end labels stay visible with the range from updateRangeLabels.
     */
    private void showColorData(ColorFrame data){

        colorFrame = data;
        powerData = null;

        colorData = (ColorData)data.config;
        colorView.setBitmap(dscor.toBitmap(data,flipped),dscor.getPixelScale(),dscor.getPixelScale());

        topLabel.setVisibility(View.VISIBLE);
        bottomLabel.setVisibility(View.VISIBLE);

        Matrix matrix = new Matrix();
        matrix.postScale(15f,1.5f);
        Bitmap newBm = Bitmap.createBitmap(dscor.toBitmap((ColorData)null,flipped),
                0,0,
                dscor.toBitmap((ColorData)null,flipped).getWidth(),
                dscor.toBitmap((ColorData)null,flipped).getHeight(),matrix,true);
        colorBar.setImageBitmap(newBm);

        updateRangeLabels(data);

        ColorFrame.FrameStats stats = data.stats;
        rectLeft = stats.left;
        rectRight = stats.right;
        rectTop = stats.top;
        rectBottom = stats.bottom;
        AnnotationScreen.CoordPoint A = new AnnotationScreen.CoordPoint(rectLeft,rectTop);
        AnnotationScreen.CoordPoint B = new AnnotationScreen.CoordPoint(rectRight,rectTop);
        AnnotationScreen.CoordPoint C = new AnnotationScreen.CoordPoint(rectLeft,rectBottom);
        AnnotationScreen.CoordPoint D = new AnnotationScreen.CoordPoint(rectRight,rectBottom);
        int steer = data.stats.steer;
        A = dscor.rotate(A,steer);
        B = dscor.rotate(B,steer);
        C = dscor.rotate(C,steer);
        D = dscor.rotate(D,steer);
        if( data.config.usesPoints() ){
            colorView.setPoints(A,B,C,D);
        }else{
            AnnotationScreen.CoordPoint origin = dscor.getPivot();
            colorView.setPivot(origin);
            colorView.setPointsFlagged(A,B,C,D,false);
        }

        modeLabel.setText("Color:");
        colorGainLabel.setText("GN: "+data.stats.gain);
        steerLabel.setText("Steer: "+data.stats.steer+" °");
        float prf = data.stats.prf/1000.0f;
        prfLabel.setText("PRF: "+prf+"K");
        wfLabel.setText("WF: "+data.stats.wf);

    }

    /**
     * Synchronized so that two first calls at once cannot create two viewers.
     */
    public static synchronized ColorViewer getInstance() {
        if (instance == null) {
            instance = new ColorViewer();
        }
        return instance;
    }

    @Override
    public void setActivity(Activity act) {
        // Every view and label field the show methods use is bound only here, so this must run
        // before showFrame or setSizeState.
        activity = act;
        view = activity.getLayoutInflater().inflate(R.layout.color_ex_viewer, null);
        imageView = view.findViewById(R.id.color_ex_image);
        scaleView = view.findViewById(R.id.color_ex_scale);
        grayBars = view.findViewById(R.id.color_ex_grayBars);
        colorView = view.findViewById(R.id.color_ex_color_image);
        markView  = view.findViewById(R.id.color_ex_mark_view);

        timeLabel = view.findViewById(R.id.color_ex_timelabel);
        gainLabel = view.findViewById(R.id.color_ex_gainlabel);
        zoomLabel = view.findViewById(R.id.color_ex_zoomlabel);
        patientView = view.findViewById(R.id.color_ex_patient_view);
        enhLabel = view.findViewById(R.id.color_ex_enh);
        drLabel = view.findViewById(R.id.color_ex_dr);
        freqLabel = view.findViewById(R.id.color_ex_f);

        liveLabel = (TextView)view.findViewById(R.id.color_ex_live_label);
        countLabel = (TextView)view.findViewById(R.id.color_ex_count_label);
        colorGainLabel = (TextView)view.findViewById(R.id.color_ex_gain);
        steerLabel = (TextView)view.findViewById(R.id.color_ex_steer);
        modeLabel = (TextView)view.findViewById(R.id.color_ex_);
        colorBar = (ImageView)view.findViewById(R.id.color_ex_colorbar);
        // A click on the color bar goes to FreezeClickListener with this viewer.
        colorBar.setOnClickListener(new FreezeClickListener(this));

        topLabel = (TextView)view.findViewById(R.id.color_ex_bar_top_label);
        bottomLabel = (TextView)view.findViewById(R.id.color_ex_bar_bottom_label);

        prfLabel = (TextView)view.findViewById(R.id.color_ex_prf);
        wfLabel = (TextView)view.findViewById(R.id.color_ex_wf);

        fiveButtonsLayout = view.findViewById(R.id.color_ex_fivebuttons_layout);
        upButton = view.findViewById(R.id.color_ex_btn_up);
        leftButton = view.findViewById(R.id.color_ex_btn_left);
        sureButton = view.findViewById(R.id.color_ex_btn_sure);
        rightButton = view.findViewById(R.id.color_ex_btn_right);
        downButton = view.findViewById(R.id.color_ex_btn_down);
        outLeftButton = view.findViewById(R.id.color_ex_btn_out_left);
        outRightButton = view.findViewById(R.id.color_ex_btn_out_right);
        annotateEditText = view.findViewById(R.id.color_ex_annote_editext);
        cleanButton = view.findViewById(R.id.color_ex_clean);

        // The marker size becomes 10 mm in pixels for this display; it is written to a static
        // field of GeneralViewer, not to this instance.
        float mm10Px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, act.getResources().getDisplayMetrics());
        GeneralViewer.markerSize = mm10Px;

        // Listeners are attached last, after every view they use is bound.
        setButtonListeners();
        setupTouch();
    }

    @Override
    public void showFrame(ScanFrame frame){
        super.showFrame(frame);

        // While the image view has no positive width the overlay is skipped, though the parent has
        // already handled the frame.
        if( imageView.getWidth() <= 0 ) return;

        // Frames that are neither color nor power get no overlay.
        if( frame.isColor() ) showColorData( (ColorFrame)frame );
        else if (frame.isPower() ) showPowerData((PowerData)frame);
    }

    @Override
    protected void updateScale(ScanFrame data) {
        // dscor is fetched again from the shared AnnotationScreen instance for the general view
        // before its scale is applied.
        dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        scaleView.applyScale( dscor.getScale(), false);

        colorData = (ColorData)data.config;
        // One depth value, looked up by the frame's depthIndex, is set on the scale in opaque
        // green (ARGB 0xFF009966); any frame that is not color is cast to PowerData.
        if( data.isColor() ) {
            colorFrame = (ColorFrame) data;
            float[] values = {colorData.valueAt( colorFrame.depthIndex )};
            scaleView.setValues(values, 0xFF009966);
        }else{
            powerData = (PowerData) data;
            float[] values = {colorData.valueAt( powerData.depthIndex )};
            scaleView.setValues(values, 0xFF009966);
        }
    }

    /**
     * ImageTouchListener also reads sizeState: when true, a one-finger drag resizes the region
     * instead of moving it.
     */
    public void setSizeState(boolean sizeState){
        this.sizeState=sizeState;
        colorView.setSizeState(this.sizeState);
    }

    /**
     * Only stored; the color image and bar pick it up on the next color frame.
     */
    public void setFlipped(boolean flipped){
        this.flipped = flipped;
    }

    @Override
    protected void setupTouch(){
        view.setClickable(true);
        // The gesture detector gets events only when ImageTouchListener finds no ready report.
        gestureDetector = new GestureDetector( activity, new FlingListener());
        // Touches on the whole view go to ImageTouchListener.
        view.setOnTouchListener( new ImageTouchListener(this));
    }

    public boolean isSizeState() {
        return sizeState;
    }
}
