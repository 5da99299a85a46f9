/*
 * Turns each PW frame into a 128-row grayscale bitmap in setFrame, and stretches it over the view
 * in onDraw with a zero line and three velocity labels in the right strip. The baseline's row
 * shift is baked into the bitmap, so setBaseLineIndex rebuilds it from the held frame, while
 * onDraw only scales and labels. onDraw returns early until setFrame has made a bitmap.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ultrasound.render.PwFrame;

/**
 * The PW Doppler spectrum: each frame's columns (params.samples, 128 bins each, oldest first)
 * fill the view but its right 160 px, so the newest is at the right. Zero velocity lies at
 * baseLineIndex / 4 of the height; flow toward the probe is drawn above it, away below it, and
 * what passes the edge wraps round to the other side. The right strip shows the velocities at the
 * top and bottom edges.
 */
public class USPWMotionView extends View {

    /** 0 puts zero velocity at the top, 4 at the bottom; PW marks read it as setBaseLineIndex. */
    int baseLineIndex = 2;
    PwFrame frame;
    /**
     * Built by setFrame, columns wide and 128 high with one pixel per spectrum bin, and scaled to
     * the view when drawn.
     */
    Bitmap spectrum;
    /**
     * Reused across frames whose sample arrays have the same length; a different length allocates
     * a new array.
     */
    int[] colors;
    Paint paint = new Paint();

    public USPWMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBaseLineIndex() {
        return baseLineIndex;
    }

    public void setBaseLineIndex(int index) {
        baseLineIndex = index;
        if (frame != null) {
            // Rebuilt at once, without waiting for the next frame, because the row-to-bin mapping
            // depends on the baseline.
            setFrame(frame, true);
        }
    }

    /**
     * Turns the frame's spectrum into a bitmap, one column per spectrum column, with bin 64 + k at
     * k rows above the zero line; redraw repaints the view.
     */
    public void setFrame(PwFrame pwFrame, boolean redraw) {
        frame = pwFrame;
        byte[] samples = pwFrame.params.samples;
        // Integer division: any bytes past the last full 128-bin column are not drawn.
        int columns = samples.length / 128;
        if (colors == null || colors.length != samples.length) {
            colors = new int[samples.length];
        }
        // The zero row: baseline 2 gives row 64 and baseline 1 gives row 32.
        int zero = 32 * baseLineIndex;
        for (int row = 0; row < 128; row++) {
            // Row zero - k shows bin 64 + k, taken mod 128 so rows past the edge wrap to the other
            // side. floorMod keeps the index in 0..127 when 64 + zero - row is negative. With
            // baseline 2, row 0 shows bin 0 and row 127 bin 1. With baseline 1, row 0 shows bin 96
            // and row 127 bin 97.
            int bin = Math.floorMod(64 + zero - row, 128);
            for (int c = 0; c < columns; c++) {
                // Samples are stored column by column, 128 bins each, while the bitmap array runs
                // row by row. The unsigned byte times 0x010101 copies it into red, green and blue
                // under full alpha, so 0x40 becomes 0xFF404040.
                colors[row * columns + c] = 0xFF000000 | (samples[c * 128 + bin] & 0xFF) * 0x010101;
            }
        }
        spectrum = Bitmap.createBitmap(colors, columns, 128, Bitmap.Config.ARGB_8888);
        if (redraw) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spectrum == null) {
            return;
        }
        // The right 160 px are kept for the velocity labels.
        float width = getWidth() - 160;
        // With height 400, baseline 2 puts the zero line at y 200 and baseline 1 at y 100. These
        // match the bitmap's zero row, 64 or 32 of 128, once it is stretched.
        float zeroY = getHeight() * baseLineIndex / 4f;
        canvas.drawBitmap(spectrum, null, new RectF(0, 0, width, getHeight()), paint);
        paint.setColor(Color.GREEN);
        canvas.drawLine(0, zeroY, width, zeroY, paint);
        // Half the height spans the Nyquist velocity prf * c / (4 f cos angle), in cm/s.
        PwFrame.Params p = frame.params;
        // For example, prf 4000, frequency 3.5 and angle 0 give 4000 × 154000 / (4 × 3.5 ×
        // 1000000) = 44 cm/s.
        float nyquist = p.prf * 154000f / (4f * p.frequency * 1000000f * (float) Math.cos(Math.toRadians(p.angle)));
        // At height 400 that is 44 / 200 = 0.22 cm/s per pixel.
        float perPx = nyquist / (getHeight() / 2f);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // The top label is the velocity at y 0 and the bottom label the negative velocity at the
        // bottom edge. Height 400 with baseline 1 gives 22 and -66 cm/s, together twice the
        // Nyquist value. The top label's text baseline sits one text height down, so the text is
        // not clipped.
        canvas.drawText(Math.round(zeroY * perPx) + " cm/s", width + 8, paint.getTextSize(), paint);
        // Shifting down by a third of the text size roughly centres the 0 on the zero line.
        canvas.drawText("0", width + 8, zeroY + paint.getTextSize() / 3, paint);
        canvas.drawText(-Math.round((getHeight() - zeroY) * perPx) + " cm/s", width + 8, getHeight() - 4, paint);
    }
}
