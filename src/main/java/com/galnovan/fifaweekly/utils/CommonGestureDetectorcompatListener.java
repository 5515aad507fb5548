/*
 * Turns raw gestures into a fling in one of four directions or a confirmed tap for one listener. A
 * single flag decides whether handled events are reported as consumed.
 */
package com.galnovan.fifaweekly.utils;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles gestures: flings in four directions and single tap action
 */
public class CommonGestureDetectorcompatListener extends GestureDetector.SimpleOnGestureListener {
    private OnCommonGestureListener commonGestureListener;
    private static final String TAG = "CommonGestureCompat";
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * When false, flings are still passed to the listener, but onDown and onFling both return
     * false.
     */
    private boolean shouldInterceptHandledEvents;

    public CommonGestureDetectorcompatListener(OnCommonGestureListener listener) {
        shouldInterceptHandledEvents = true;
        this.commonGestureListener = listener;
    }

    public void setShouldInterceptHandledEvents(boolean shouldInterceptHandledEvents) {
        this.shouldInterceptHandledEvents = shouldInterceptHandledEvents;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Whether the down event counts as handled follows the flag alone.
        return shouldInterceptHandledEvents;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The larger of the two offsets picks the axis, and a tie goes to vertical. For
            // example, diffX 150 and diffY 40 with velocityX 300 gives RIGHT. diffX -80 with diffY
            // 10 fails the 100-pixel threshold and reports nothing, because the vertical axis is
            // not tried.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {

                        commonGestureListener.onFling(FlingDirection.RIGHT);
                    } else {
                        commonGestureListener.onFling(FlingDirection.LEFT);
                    }
                    result = true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    commonGestureListener.onFling(FlingDirection.DOWN);
                } else {
                    commonGestureListener.onFling(FlingDirection.UP);

                }
                result = true;
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
        }
        if (!shouldInterceptHandledEvents) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        commonGestureListener.onTapConfirmed();
        // The listener is always notified, but the return value comes from the superclass.
        return super.onSingleTapConfirmed(e);
    }

    public interface OnCommonGestureListener {
        void onFling(FlingDirection direction);

        void onTapConfirmed();
    }


    public enum FlingDirection {
        LEFT, RIGHT, UP, DOWN
    }

}
