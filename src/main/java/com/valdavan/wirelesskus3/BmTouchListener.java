/*
 * Lets the user drag the image view's mark point. A down within 30 pixels of the point grabs it.
 * Each move converts the touch to image coordinates, rounds and clamps it to the frame's line and
 * sample ranges, and maps it back to the screen. A change of line index is passed to the current
 * ImageReport through selectLine.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ImageReport;
import app.ultrasound.render.ProbeManager;

class BmTouchListener implements View.OnTouchListener {
    final USBMImageView imageView;
    boolean dragging;

    BmTouchListener(USBMImageView image) {
        imageView = image;
        dragging = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        float x = evt.getX(), y = evt.getY();

        // Touches are mirrored to match the drawn image; with a height of 400, a y of 100 becomes
        // 300.
        if (imageView.mirrorY)
        	y = imageView.getHeight() - y;
        if (imageView.mirrorX)
        	x = imageView.getWidth() - x;

        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
            AnnotationScreen.CoordPoint uv = imageView.markPoint;
        	// the touch grabs the mark point only within 30 pixels of it
        	if (x < uv.x - 30 || x > uv.x + 30 || y < uv.y - 30 || y > uv.y + 30) {
        		dragging = false;
        	} else {
        		dragging = true;
        	}
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
        	// only a drag that grabbed the mark point moves it
        	if (!dragging)
        		break;
        	AnnotationScreen.CoordPoint point = new AnnotationScreen.CoordPoint(x, y);

            // convert the touch point into pixel offset in the image
        	AnnotationScreen dscor = AnnotationScreen.getInstance("BM_VIEW_DSCOR");
        	// Rounds to the nearest line, so 3.6 becomes 4. x is then clamped to 0 through
        	// lineCount-1 and y to 10 through sampleCount-10, so with 512 samples a y of 505
        	// becomes 502.
        	point = dscor.toImage(point);
        	point.x = (int)(point.x + 0.5f);
        	if (point.x < 0) {
        		point.x = 0;
        	} else if (point.x > imageView.frame.config.values.lineCount - 1) {
        		point.x = imageView.frame.config.values.lineCount - 1;
        	}
        	if (point.y < 10) {	// lower boundary
        		point.y = 10;
        	} else if (point.y > imageView.frame.config.values.sampleCount - 10) {	// upper boundary
        		point.y = imageView.frame.config.values.sampleCount - 10;
        	}
        	// The clamped point is mapped back to the screen so the mark sits on the snapped line
        	// rather than under the raw finger.
        	AnnotationScreen.CoordPoint screenPoint = dscor.toScreen(point);
        	int lineIndex = (int)point.x;
        	if (lineIndex != imageView.lineIndex) {	// change baseline
        		imageView.lineIndex = lineIndex;
        		// When there is no current report, only the view's lineIndex changes.
        		ImageReport imageReport = ProbeManager.getInstance(null).getCurrent();
        		if (imageReport != null)
        			imageReport.selectLine(lineIndex);
        	}
        	
            imageView.markPoint = screenPoint;

            imageView.invalidate();
            break;
        }
         return false;
    }
}
