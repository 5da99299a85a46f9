/*
 * Holds the parts shared by the frame viewers. Subclasses inflate view and fill the image, scale
 * and label fields in setActivity, then render frames in showFrame. attachView swaps the viewer
 * shown in a container and records it in the static active, moving a controls view into the new
 * viewer's patientView. setLiveState and setCounter write to labels, so setActivity must have set
 * those first.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ultrasound.render.ScanFrame;

public abstract class ViewerBase {

    /**
     * Viewer currently shown; only attachView sets it.
     */
    protected static ViewerBase active;

    /** The local LAYOUT view */
    protected View view;

    protected USScaleView scaleView;

    /** The image view */
    protected USImageView imageView;
    protected ImageView grayBars;
    TextView liveLabel, countLabel;
    protected Activity activity;

    USBiopsyView biopsyView;

    public boolean mirrored = false;

    protected boolean biopsyEnhanced = false;
    protected boolean locked = false;

    protected LinearLayout patientView;

    protected static boolean upsideDown;

    protected int selectedIndex = 0;

    boolean wideLayout = false;

    public static ViewerBase getActive(){
        return active;
    }

    public abstract void showFrame(ScanFrame scanFrame);

    public void setWideLayout(boolean wide){
        wideLayout = wide;
    }

    public boolean canMeasure(){ return false; }

    /**
     * Returns early for a null root or when child is already active, so controls are not added
     * twice. The old viewer's patientView is emptied first, which releases controls if they were
     * there, since adding a view that still has a parent throws.
     */
    public static void attachView(ViewGroup viewRoot, ViewerBase child, View controls){
        if(viewRoot == null){
            return;
        }

        if(ViewerBase.active == child ) return;


        if (ViewerBase.active != null) {
            ViewerBase.active.patientView.removeAllViews();
        }

        ViewerBase.active = child;
        viewRoot.removeAllViews();
        viewRoot.addView(ViewerBase.active.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ViewerBase.active.patientView.addView(controls);
    }

    public View getView(){
        return view;
    }

    public void setLiveState(int state){
        String text;
        // 1 = live
        if (state == 1){
            text = view.getResources().getString(R.string.live);
        }else {
            text = view.getResources().getString(R.string.freeze);
        }
        liveLabel.setText(text);
    }

    /**
     * Shows the position as index/count; for example index 3 of 10 gives 3/10.
     */
    public void setCounter(int index, int count){
        countLabel.setText(index+"/"+count);
    }

    public void setActivity(Activity mainActivity) {
        activity = mainActivity;
    }
}
