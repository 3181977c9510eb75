/*
 * Turns touch events into the turn of the line between two tracked fingers, and reports it to a
 * RotateListener on each move while both fingers are down. onTouchEvent records the first finger
 * at ACTION_DOWN and the second at ACTION_POINTER_DOWN. At that point the start angle is taken and
 * the reading is reset to zero.
 */
package com.evrabex.photo.widgets.collage;

import android.view.MotionEvent;

/**
 * Follows a two-finger turn. getAngle() is the turn in degrees (-180..180) of the line through
 * the two fingers since the second one went down, counted the other way from the screen's
 * clockwise: a clockwise turn of 30 degrees reads -30.
 */
public class RotationGestureDetector {
    private final RotateListener listener;
    private int firstId = -1;
    private int secondId = -1;
    private double startAngle;
    private float angle;

    public RotationGestureDetector(RotateListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondId = event.getPointerId(event.getActionIndex());
                startAngle = lineAngle(event);
                angle = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != -1 && secondId != -1 && event.findPointerIndex(firstId) >= 0 && event.findPointerIndex(secondId) >= 0) {
                    // The atan2 of the line runs from -180 to 180 degrees, so the difference can
                    // reach ±360, and folding brings it back into range. A start of 170 and a
                    // current -170 give 340, which reads as -20.
                    float degrees = (float) Math.toDegrees(startAngle - lineAngle(event)) % 360;
                    angle = degrees < -180 ? degrees + 360 : degrees > 180 ? degrees - 360 : degrees;
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == firstId) {
                    // If the first finger lifts, the remaining one becomes the first. Moves are
                    // ignored until a new second finger goes down.
                    firstId = secondId;
                }
                secondId = -1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                break;
        }
        return true;
    }

    private double lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        // The vector points from the second finger to the first, with screen y growing downward.
        return Math.atan2(event.getY(first) - event.getY(second), event.getX(first) - event.getX(second));
    }

    public interface RotateListener {
        void onRotation(RotationGestureDetector detector);
    }
}
