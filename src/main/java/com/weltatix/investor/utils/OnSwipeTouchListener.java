/*
 * Turns a touch, from down to up, into a horizontal swipe callback; subclasses override the three
 * empty hooks. ACTION_UP measures its travel against the start point saved on ACTION_DOWN.
 */
package com.weltatix.investor.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects horizontal swipes: {@link #onSwipeLeft()}, {@link #onSwipeRight()}, and
 * {@link #onMenuSwipe()} for a right swipe of at least a quarter of the given width.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel, in the pixel units MotionEvent reports, for a swipe to count.
     */
    private static final int SWIPE_THRESHOLD = 100;

    private final int width;

    private float downX;
    private float downY;

    public OnSwipeTouchListener(Context ctx, int width) {
        this.width = width;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture, so the view keeps receiving the later events
                // of it, ACTION_UP included.
                return true;
            case MotionEvent.ACTION_UP:
                float diffX = event.getX() - downX;
                // The move must be more horizontal than vertical and longer than 100. Example:
                // down at (10,50) and up at (300,80) give diffX 290, which beats both dy 30 and
                // 100, so onSwipeRight fires; with width 1000 the limit is 250, so onMenuSwipe
                // fires too.
                if (Math.abs(diffX) > Math.abs(event.getY() - downY) && Math.abs(diffX) > SWIPE_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                        if (diffX >= width / 4f) {
                            onMenuSwipe();
                        }
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onMenuSwipe() {
    }
}
