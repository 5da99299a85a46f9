/*
 * Singleton PW viewer variant with a second line view and motion view. setActivity inflates its
 * layout, binds the widgets into the inherited fields and then wires touch and buttons. showFrame
 * fills the image, gray bar, depth scale, baseline and text labels from a PwFrame and passes the
 * frame to both extra views. addMark installs a new measure or text layer on the mark view and
 * sets a measure's scale. showFrame and addMark use the views that setActivity binds, and
 * addMark's measure setup reads the pwFrame stored by the last shown frame.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ColorData;
import app.ultrasound.render.ConfigDefaults;
import app.ultrasound.render.ScanFrame;
import app.ultrasound.render.PwFrame;

import java.text.SimpleDateFormat;

public class PwExViewer extends PwViewer {
    /**
     * Created lazily by the synchronized getInstance; the protected constructor keeps other
     * callers from making more.
     */
    protected static PwExViewer instance = null;

    PwFrame pwFrame;
    ConfigDefaults config;

	USPWExMotionView motionView2;
	USPWExLineView lineView2;
	TextView prfLabel;

    protected PwExViewer() {
    }
    
    public static synchronized PwExViewer getInstance() {
        if (instance == null) {
        	instance = new PwExViewer();
        }
        
        return instance;
    }
    
    @Override
    public void setLiveState(int state) {
    	String str;

    	// State 1 is live: the mark view becomes unclickable and the line view clickable. Any
    	// other state is freeze: only the line view turns unclickable and the mark view is left as
    	// it was.
    	if(state == 1) {
    		str = view.getResources().getString(R.string.live);
    		liveLabel.setText(str);
    		markView.setClickable(false);
    		lineView2.setClickable(true);
    	}
    	else {
    		str = view.getResources().getString(R.string.freeze);
    		liveLabel.setText(str);
    		lineView2.setClickable(false);
    	}
    }

    @Override
	public void setActivity(Activity activity) {
		this.activity = activity;
		
		view = this.activity.getLayoutInflater().inflate(R.layout.pw_ex_viewer, null);
		
		scaleView = (USScaleView) view.findViewById(R.id.pw_ex_scale);
		imageView = (USImageView) view.findViewById(R.id.pw_ex_image);
		grayBars = (ImageView) view.findViewById(R.id.pw_ex_grayBars);
		motionView2 = (USPWExMotionView) view.findViewById(R.id.pw_ex_motion_image);
		lineView2 = (USPWExLineView) view.findViewById(R.id.pw_ex_lineimage);
		timeLabel = (TextView) view.findViewById(R.id.pw_ex_timelabel);
		gainLabel = (TextView) view.findViewById(R.id.pw_ex_gainlabel);
		zoomLabel = (TextView) view.findViewById(R.id.pw_ex_zoomlabel);
		patientView = (LinearLayout) view.findViewById(R.id.pw_ex_patient_view);
		enhanceEnhLabel = (TextView) view.findViewById(R.id.pw_ex_enhance_enh);
		enhanceDrLabel = (TextView) view.findViewById(R.id.pw_ex_enhance_dr);
		enhanceFLabel = (TextView) view.findViewById(R.id.pw_ex_enhance_f);
		pwLabel = (TextView) view.findViewById(R.id.pw_ex_pwlabel);
		pwGainLabel = (TextView) view.findViewById(R.id.pw_ex_pwgainlabel);
		steerLabel = (TextView) view.findViewById(R.id.pw_ex_steer);
		volumeLabel = (TextView) view.findViewById(R.id.pw_ex_volume);
		angleLabel = (TextView) view.findViewById(R.id.pw_ex_angle);
		liveLabel = (TextView) view.findViewById(R.id.pw_ex_livelabel);
		countLabel = (TextView) view.findViewById(R.id.pw_ex_countlabel);
		prfLabel = (TextView) view.findViewById(R.id.pw_ex_prf);
		markView = (USMarkView) view.findViewById(R.id.pw_ex_measure);
		
		fiveButtonsLayout = (RelativeLayout) view.findViewById(R.id.pw_ex_fivebuttons_layout);
		upButton = (USImageButton) view.findViewById(R.id.pw_ex_btn_up);
		leftButton = (USImageButton) view.findViewById(R.id.pw_ex_btn_left);
		sureButton = (ImageButton) view.findViewById(R.id.pw_ex_btn_sure);
		rightButton = (USImageButton) view.findViewById(R.id.pw_ex_btn_right);
		downButton = (USImageButton) view.findViewById(R.id.pw_ex_btn_down);
		outLeftButton = (USImageButton) view.findViewById(R.id.pw_ex_btn_out_left);
		outRightButton = (USImageButton) view.findViewById(R.id.pw_ex_btn_out_right);
		cleanButton = (ImageButton) view.findViewById(R.id.pw_ex_clean);
		annotateEdit = (EditText) view.findViewById(R.id.pw_ex_editext);

		// The pixel count of 10 millimetres on this display.
		markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics());

		// Must follow the lookups, since bindWaveTouch uses lineView2.
		bindWaveTouch();
		bindButtons();
	}
	
    @Override
	public void showFrame(ScanFrame frame) {
    	// set annotation screen
        dscor = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
        // A false result drops the frame before any field changes, so config and pwFrame keep the
        // previous frame's values.
        if (!dscor.setViewSize(imageView.getWidth(), imageView.getHeight()))
        	return;
        
        this.config = frame.config;
        PwFrame pwFrame = (PwFrame) frame;
        this.pwFrame = pwFrame;
        
    	// PW view
        imageView.setData(frame, 2, mirrored, false);
        
        Matrix matrix = new Matrix();
        // The gray bar bitmap is stretched 5 times horizontally and 1.5 times vertically.
        matrix.postScale(5, 1.5f);

        grayBars.setImageBitmap(Bitmap.createBitmap(dscor.getGrayBarBitmap(this.config), 0, 0, dscor.getGrayBarBitmap(this.config).getWidth(), dscor.getGrayBarBitmap(this.config).getHeight(), matrix, true));
        
        // set depth scale
		scaleView.applyScale(dscor.getScale(), false);
		
		// set baseline
		float baseline = ((ColorData)frame.config).curve.levels[pwFrame.params.lineIndex];
		float[] baseLines = new float[1];
		baseLines[0] = baseline;
		scaleView.setValues(baseLines, 0xff009966);

		// update patient view
	    if (frame.date != null) {
	        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String timeString = dataFormat.format(frame.date);
	        timeLabel.setText(timeString);
	    }
	    gainLabel.setText("GN: " + frame.gain + "dB");
	    zoomLabel.setText("D: " + frame.config.values.depths[frame.depthIndex] + "mm");
	    
	    // update enhance view
	    enhanceEnhLabel.setText("ENH: " + pwFrame.enhValue);
	    enhanceDrLabel.setText("DR: " + pwFrame.dynamicRange);
	    ColorData enhance = (ColorData) pwFrame.config;
	    enhanceFLabel.setText(pwFrame.harmonic ? "F: H" + enhance.frequencies.harmonic + " MHz" : "F: " + enhance.frequencies.fundamental + " MHz");

	    // update pw view
        pwGainLabel.setText("GN: " + pwFrame.params.gain);
        steerLabel.setText("Steer: " + pwFrame.params.steer + " °");
        
        // The volume is divided by the depth's step, then multiplied by 1560, halved, multiplied
        // by 1000 and rounded. A quotient of 0.00001 gives 7.8, which shows as "Volume: 8mm".
        float volumeFloat = pwFrame.params.volume / frame.config.values.getStep(frame.depthIndex);
        volumeFloat = 1560.0f * volumeFloat / 2.0f * 1000.0f;    // unit : mm
        int volume = (int)(volumeFloat + 0.5);
        volumeLabel.setText("Volume: " + volume + "mm");
        
        angleLabel.setText("Angle: " + pwFrame.params.angle + " °");
        
        // Shown in thousands, so a prf of 4000 reads "PRF: 4.0K".
        float prf = pwFrame.params.prf / 1000.0f;
        prfLabel.setText("PRF: " + prf + "K");

		lineView2.setFrame(pwFrame, true);
		motionView2.setFrame(pwFrame, true);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void addMark(LayerItem layer) {
		// A new layer is refused while there is no mark view, while a text is still pending, or
		// while a measure is unfinished; only the last case shows a message.
		if (markView == null) {
			return;
		}

		if (markView.activeText != null) {
			return;
		}
		
		if (markView.activeLayer != null) {
			Toast.makeText(activity, activity.getResources().getString(R.string.finish_measure), Toast.LENGTH_LONG).show();
			return;	// do not add other measure data to the layer manager
		}
		
		// layer type 1: measure layer, type 2: text annotation
	    if (layer.getType() == 1) {
	    	// While the main mark has its line flag set, adding a draggable measure first removes
	    	// the item from getFifthPoint and clears the flag.
	    	if (markView.mainMark.hasLineFlag) {
	    		SelectableLayer measureLayer = (SelectableLayer) layer;
	    		if (measureLayer.isDraggable()) {
	    			LayerItem lengthLine = markView.mainMark.getFifthPoint();
	    			if (lengthLine != null) {
	    				markView.mainMark.removeItem(lengthLine);
	    				markView.mainMark.hasLineFlag = false;
	    			}
	    		}
	    	}
		}

		markView.mainMark.reset();
	    markView.mainMark.addItem(layer);

	    if(layer.getType() == 1) {
	        markView.activeLayer = (SelectableLayer) layer;

	        // Angle layers take the screen mapping's scale after it is set to this frame. Others
	        // get prf*154000/(4*frequency in Hz*cos(angle)) per half motion view height, where the
	        // half height uses integer division. With prf 4000, 2 MHz, angle 0 and height 400 this
	        // is 77/200 = 0.385.
	        if (markView.activeLayer.hasAngle()) {
		        AnnotationScreen dscor = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
		        dscor.setFrame(pwFrame);
		        markView.activeLayer.setScale(dscor.getScale());
	        } else {
	        	float prf = pwFrame.params.prf;
	        	float freqHz = pwFrame.params.frequency * 1000000.0f;
	        	float scale = prf * 154000.0f / (4.0f * freqHz * (float)Math.cos((float)(pwFrame.params.angle / 180.0f * Math.PI)));
	        	scale /= motionView2.getHeight() / 2;
	        	markView.activeLayer.setScale(scale);
	            // samples.length/128 is integer division. A width of 1160, 25600 samples and 100
	            // lines give 1000/(200/100) = 500 pixels per second.
	            float pivot = (float)motionView2.getWidth() - 160.0f;
	            pivot /= ((float)(pwFrame.params.samples.length / 128) / pwFrame.params.lineCount);
	            markView.activeLayer.setPxPerSecond(pivot);
	        }

	        markView.activeLayer.setBaseLineIndex(motionView2.getBaseLineIndex());
	        markView.activeLayer.setLocked(wideLayout);
	    	Bitmap image = null, selectedImage = null;
	        // Draggable layers use bitmap 4 for both states; others pick by layer index, with the
	        // second flag set only for the selected image.
	        if(markView.activeLayer.isDraggable()) {
		    	image = markView.loadMarkBitmap(4, false);
		    	selectedImage = markView.loadMarkBitmap(4, false);
	        } else {
	        	image = markView.loadMarkBitmap(markView.activeLayer.getIndex(), false);
	        	selectedImage = markView.loadMarkBitmap(markView.activeLayer.getIndex(), true);
	        }
	        markView.activeLayer.setImages(image, selectedImage);
	        
	        markView.selectedLayer = null;	// discard the last measure
	    } else if(layer.getType() == 2) {
	    	markView.activeText = (TextAnnotation) layer;
	    	markView.activeText.select();
	    	markView.selectedText = null;		// discard the last label
	    }
	    
	    markView.invalidate();
	    markView.setClickable(true);
	    // Each added mark installs a fresh EditorTouchListener, replacing whatever listener the
	    // mark view had.
	    markView.setOnTouchListener(new EditorTouchListener(this));
	}
	
	@Override
	public void setBaseLine(int line) {
		// The baseline is stored on and read from the second motion view, not the scale view.
		motionView2.setBaseLineIndex(line);
	}

	@Override
	protected void setButtonsVisible(boolean visible) {
		if(visible) {
			fiveButtonsLayout.setVisibility(View.VISIBLE);
			countLabel.setVisibility(View.INVISIBLE);
		} else {
			// Hiding also hides the outer left and right buttons, while showing does not bring
			// them back.
			fiveButtonsLayout.setVisibility(View.INVISIBLE);
			countLabel.setVisibility(View.VISIBLE);
			
			outLeftButton.setVisibility(View.INVISIBLE);
			outRightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void bindWaveTouch() {
		// The line view starts clickable with a pan listener; setLiveState later toggles its
		// clickability.
		lineView2.setClickable(true);
		lineView2.setOnTouchListener(new PanTouchListener(this));
	}
	
	@Override
	public int getBaseLine() {
		return motionView2.getBaseLineIndex();
	}
}
