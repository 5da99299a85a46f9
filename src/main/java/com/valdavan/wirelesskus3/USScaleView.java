/*
 * Draws a vertical scale: a white line down the left edge with ticks every 5 value units, labelled
 * every 10, and a coloured triangle pointing at each stored value. Values become pixels by
 * dividing by scale, so scale is value units per pixel. setValues and applyScale store state and
 * optionally request a redraw. revert mirrors the whole drawing top to bottom.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class USScaleView extends View {
    private float strokeWidth;
    public double scale;
    protected float[] values;
    protected int color;

    /**
     * When true, onDraw mirrors the canvas vertically about its centre, so zero sits at the bottom
     * instead of the top.
     */
    Boolean revert;

    public USScaleView(Context context) {
        super(context);
        scale = 0.2;
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyApplication.getAppContext().getResources().getDisplayMetrics());

        revert = false;
    }

    public USScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scale = 0.2;
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyApplication.getAppContext().getResources().getDisplayMetrics());

        revert = false;
    }

    public USScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scale = 0.2;
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, MyApplication.getAppContext().getResources().getDisplayMetrics());

        revert = false;
    }

    /**
     * With invalidate false, the new scale shows only at the next redraw triggered some other way.
     */
    public void applyScale(float scale, boolean invalidate) {
        this.scale = scale;
        if (invalidate) invalidate();
    }

    public void setValues(float[] values, int color) {
        setValues(values, color, true);
    }


    public void setValues(float[] values, int color, boolean invalidate) {
        // The array is kept by reference, so later changes to it appear at the next draw.
        this.values = values;
        this.color = color;
        if (invalidate) invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        if(revert) canvas.scale(1,-1, this.getWidth()/2,this.getHeight()/2);
        float w = this.getWidth();
        float h = this.getHeight();

        Paint p = new Paint();

        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(strokeWidth);
        canvas.drawLine(0, 0, 0, h, p);

        float y = 1;
        // The h terms cancel, giving 5/scale pixels per tick: scale 0.2 puts ticks 25 px apart,
        // matching the 5 value units each tick stands for.
        float dy = (float) (((double) h / (scale * h)) * 5);

        boolean withLabel = true;
        // Labelled ticks are two steps apart, so each label is 10 more than the last.
        int lbl = 0;

        // Ticks alternate between long labelled ones and short unlabelled ones
        for (y = 1; y <= h; y += dy) {
            if (withLabel) {
                canvas.drawLine(0, y, w / 3, y, p);
                p.setTextSize(6 * MyApplication.getSpPx());
                // The text baseline sits one stroke width below the tick.
                canvas.drawText("" + lbl * 10, (w / 3) + 2, y + strokeWidth, p);
                lbl++;
            } else {
                canvas.drawLine(0, y, (w / 3) * 0.6f, y, p);
            }
            withLabel = !withLabel;
        }


        p.setColor(color);
        if (values != null) {
            // Draw a triangular marker for each value
            for (int i = 0; i < values.length; i++) {
                Path path = new Path();
                // The tip is at the value's pixel position; for example, value 30 at scale 0.2
                // lands at y 150. The base is 8 dp to the right and 12 dp tall.
                path.moveTo(0, (float)(values[i]/scale));
                path.lineTo(8 * MyApplication.getDipPx(), (float)(values[i]/scale - (6 * MyApplication.getDipPx())));
                path.lineTo(8 * MyApplication.getDipPx(), (float)(values[i]/scale + (6 * MyApplication.getDipPx())));
                path.close();
                canvas.drawPath(path, p);
            }
        }
    }

    public void setRevert(Boolean b){
        this.revert = b;
    }

    public void setScale(float v) {
        applyScale(v, true);
    }
}
