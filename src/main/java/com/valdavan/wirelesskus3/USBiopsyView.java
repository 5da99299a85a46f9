/*
 * Draws a biopsy guide over the image from static state, so every instance draws the same guide.
 * The guide is stored in millimetres and converted to view pixels by dividing by scale, measured
 * from originX, originY (the skin at the image centre), which setFrame takes from the general
 * view's mapping. The per-instance flags right, revert and enhance change only how this view
 * draws. move applies pad steps to the static state, and onDraw returns early unless the mode is 1
 * or 2.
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
import app.ultrasound.render.ScanFrame;

/**
 * Biopsy guide drawn over the image. Mode 1 is a needle line entering at the skin X mm from the
 * image centre at an angle to the skin, from the left side (or the right, setBiopsyR); mode 2 is a
 * target point at X, Y mm with a circle of R mm. The guide state is static, so the general and
 * enhance viewers share it.
 */
public class USBiopsyView extends View {

    /** 0 none, 1 line guide, 2 point guide. */
    static int biopsyMode = 0;
    /**
     * The final instances are shared, and their fields are changed in place by reset and move.
     */
    static final LineGuide lineGuide = new LineGuide();
    static final PointGuide pointGuide = new PointGuide();

    /** Line guide: entry point on the skin (mm, right of the centre positive) and angle in degrees. */
    static class LineGuide {
        float position;
        int angle;
    }

    /** Point guide: target (mm, x right of the centre, y below the skin) and circle radius (mm). */
    static class PointGuide {
        float x, y, radius;
    }

    /**
     * Per instance, unlike the guide state; set through setBiopsyR, setRevert and
     * setBiopsyEnhance.
     */
    boolean right = false;
    boolean revert = false;
    boolean enhance = false;
    /** mm per view px. */
    float scale = 0.2f;
    /** The skin at the image centre, view px. */
    float originX, originY;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public USBiopsyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Back to no guide, the line at the centre at 45 degrees and the point 20 mm deep with a 5 mm
     * circle.
     */
    static void reset() {
        biopsyMode = 0;
        lineGuide.position = 0f;
        lineGuide.angle = 45;
        pointGuide.x = 0f;
        pointGuide.y = 20f;
        pointGuide.radius = 5f;
    }

    static {
        reset();
    }

    public void setBiopsy(int mode) {
        // The mode is static and changes it for every instance, but only this view is invalidated.
        biopsyMode = mode;
        invalidate();
    }

    public void setBiopsyR(boolean r) {
        right = r;
        invalidate();
    }

    /**
     * The image is flipped up/down, so the skin is at the bottom.
     */
    public void setRevert(boolean r) {
        revert = r;
        invalidate();
    }

    /**
     * Enhanced guide: drawn solid and wider instead of dashed.
     */
    public void setBiopsyEnhance(boolean e) {
        enhance = e;
        invalidate();
    }

    /**
     * Takes the mm per px of the general view and where its image's centre line starts.
     */
    public void setFrame(ScanFrame frame) {
        AnnotationScreen dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        scale = dscor.getScale();
        // The column is midway between the two centre lines, at sample 0. For example, 128 lines
        // give column 63.5, between columns 63 and 64.
        AnnotationScreen.CoordPoint origin = dscor.toScreen(
                new AnnotationScreen.CoordPoint(frame.config.values.lineCount / 2f - 0.5f, 0));
        originX = origin.x;
        originY = origin.y;
        // No guide shown, so there is nothing to redraw.
        if (biopsyMode != 0) {
            invalidate();
        }
    }

    /**
     * Pad codes of GeneralViewer.onClick, in steps of 0.5 mm or 1 degree. Mode 1: 0 up and 1 down
     * steepen and flatten the line (1..89 degrees), 2 left and 3 right move its entry. Mode 2: 0 up
     * and 1 down move the point up and down (not above the skin), 5 left and 4 right move it
     * sideways, 3 (outer left) and 2 (outer right) shrink and grow the circle (at least 0.5 mm).
     */
    public void move(int code) {
        // Codes that the current mode does not handle change nothing, but the view is still
        // invalidated.
        if (biopsyMode == 1) {
            switch (code) {
                case 0: lineGuide.angle = Math.min(89, lineGuide.angle + 1); break;
                case 1: lineGuide.angle = Math.max(1, lineGuide.angle - 1); break;
                case 2: lineGuide.position -= 0.5f; break;
                case 3: lineGuide.position += 0.5f; break;
            }
        } else if (biopsyMode == 2) {
            switch (code) {
                case 0: pointGuide.y = Math.max(0f, pointGuide.y - 0.5f); break;
                case 1: pointGuide.y += 0.5f; break;
                case 5: pointGuide.x -= 0.5f; break;
                case 4: pointGuide.x += 0.5f; break;
                case 3: pointGuide.radius = Math.max(0.5f, pointGuide.radius - 0.5f); break;
                case 2: pointGuide.radius += 0.5f; break;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Mode 0, or any other value, draws nothing.
        if (biopsyMode != 1 && biopsyMode != 2) {
            return;
        }
        // A flipped image puts the skin line at the bottom, as USImageView flips it.
        if (revert) {
            // Flips about the view's horizontal centre line, so every draw below, including
            // originY, is mirrored with it.
            canvas.scale(1, -1, getWidth() / 2f, getHeight() / 2f);
        }
        paint.setStrokeWidth(enhance ? 4 : 2);
        // Normal guides use 10 px dashes with 10 px gaps.
        paint.setPathEffect(enhance ? null : new DashPathEffect(new float[]{10f, 10f}, 0f));
        if (biopsyMode == 1) {
            // From the entry point the needle runs down and away from its side; a right-side guide
            // mirrors the slant.
            float x0 = originX + lineGuide.position / scale;
            // The line reaches the view's bottom edge. For example, with a height of 800 and
            // originY of 100 there are 700 px to fall: 45 degrees gives a run of 700 px and 60
            // degrees about 404 px, so a steeper angle gives a shorter run.
            float run = (float) ((getHeight() - originY) / Math.tan(Math.toRadians(lineGuide.angle)));
            canvas.drawLine(x0, originY, right ? x0 - run : x0 + run, getHeight(), paint);
        } else {
            // For example, with scale 0.2 mm per px, x = 5 mm lies 25 px right of originX, and a 5
            // mm radius is 25 px.
            float x = originX + pointGuide.x / scale;
            float y = originY + pointGuide.y / scale;
            float r = pointGuide.radius / scale;
            canvas.drawCircle(x, y, r, paint);
            // The crosshair is always solid; each arm reaches r / 2 from the centre, so the cross
            // spans one radius. The next onDraw sets the path effect again.
            paint.setPathEffect(null);
            canvas.drawLine(x - r / 2, y, x + r / 2, y, paint);
            canvas.drawLine(x, y - r / 2, x, y + r / 2, paint);
        }
    }
}
