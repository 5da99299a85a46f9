/*
 * Draws the PW overlay from the last frame given to setFrame. Each point is an image (line,
 * sample) pair turned into view coordinates by the named screen's rotate, with the frame's steer.
 * setFrame must run before anything shows, since onDraw returns early while no frame is held.
 * setFrame also reads the gate's middle sample from the current probe settings at that moment, not
 * at draw time.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;
import app.ultrasound.render.PwFrame;

/**
 * The PW line over the B image: the frame's gate line (params.lineIndex) steered by params.steer,
 * the gate (params.volume samples about the settings' gate sample) as two bars across it, and the
 * angle-correction mark (params.angle from the line) at the gate. The "PW_VIEW_DSCOR" screen maps
 * image pixels onto this view, which lies over the image view.
 */
public class USPWLineView extends View {

    /**
     * The last frame passed to setFrame; null until then, which keeps onDraw blank.
     */
    PwFrame frame;
    /** The gate's middle sample. */
    int gateSample;
    /**
     * One paint is shared by the line, the bars and the mark, and onDraw switches its colour and
     * dash effect for each part, so the drawing order matters.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public USPWLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 2 px stroke set here holds for every line drawn, dashed or solid.
        paint.setStrokeWidth(2);
    }

    /**
     * Takes the frame's gate; the middle sample comes from the settings the frame was made with.
     */
    public void setFrame(PwFrame pwFrame, boolean redraw) {
        frame = pwFrame;
        // Read from the current ProbeSettings each time a frame arrives, so a gate moved in the
        // settings shows from the next frame on.
        gateSample = ((ProbeSettings) ProbeManager.getInstance(null).getCurrent()).getOffsetY();
        // With false the new gate appears only when the view is next redrawn.
        if (redraw) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        AnnotationScreen dscor = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
        PwFrame.Params p = frame.params;
        // Samples 0 to sampleCount span the whole line, from its start to its far end.
        CoordPoint start = dscor.rotate(new CoordPoint(p.lineIndex, 0), p.steer);
        CoordPoint end = dscor.rotate(new CoordPoint(p.lineIndex, frame.sampleCount), p.steer);
        // The bars sit half the volume either side of the middle sample: gateSample 200 and volume
        // 20 put them at samples 190 and 210. The float divide keeps odd volumes centred, so 21
        // gives 189.5 and 210.5.
        CoordPoint near = dscor.rotate(new CoordPoint(p.lineIndex, gateSample - p.volume / 2f), p.steer);
        CoordPoint far = dscor.rotate(new CoordPoint(p.lineIndex, gateSample + p.volume / 2f), p.steer);
        paint.setColor(Color.GREEN);
        // A 10 px on, 10 px off dash is set for the line and cleared right after, so the bars and
        // the mark are drawn solid.
        paint.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 0f));
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        paint.setPathEffect(null);
        // Unit vector along the line; the bars lie across it, 20 px long.
        float length = (float) Math.hypot(end.x - start.x, end.y - start.y);
        // (-uy, ux) is perpendicular to this unit vector, so each bar runs 10 px to each side of
        // its gate point.
        float ux = (end.x - start.x) / length, uy = (end.y - start.y) / length;
        canvas.drawLine(near.x - 10 * uy, near.y + 10 * ux, near.x + 10 * uy, near.y - 10 * ux, paint);
        canvas.drawLine(far.x - 10 * uy, far.y + 10 * ux, far.x + 10 * uy, far.y - 10 * ux, paint);
        // The angle mark: 40 px through the gate centre, turned angle degrees from the line.
        double a = Math.toRadians(p.angle);
        // Rotating (ux, uy) by the angle gives the mark's direction. For a line straight down (0,
        // 1) and angle 60, ax = -sin 60 × 20 ≈ -17.3 and ay = cos 60 × 20 = 10. Angle 0 lays the
        // mark along the line itself.
        float ax = (float) (ux * Math.cos(a) - uy * Math.sin(a)) * 20;
        float ay = (float) (ux * Math.sin(a) + uy * Math.cos(a)) * 20;
        // The mark is centred midway between the two gate points, so it stays at the gate's middle
        // after steering.
        float cx = (near.x + far.x) / 2, cy = (near.y + far.y) / 2;
        paint.setColor(Color.YELLOW);
        canvas.drawLine(cx - ax, cy - ay, cx + ax, cy + ay, paint);
    }
}
