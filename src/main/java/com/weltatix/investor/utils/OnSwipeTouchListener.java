package com.weltatix.investor.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects horizontal swipes: {@link #onSwipeLeft()}, {@link #onSwipeRight()}, and
 * {@link #onMenuSwipe()} for a right swipe of at least a quarter of the given width.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;
    private final int width;

    private float downX;
    private float downY;
    private long downTime;
    private boolean swipeHandled;
    private boolean tracking;

    public OnSwipeTouchListener(Context ctx, int width) {
        this.width = width;
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = event.getEventTime();
            swipeHandled = false;
            tracking = true;
        }
        boolean result = gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP && tracking && !swipeHandled) {
            // a swipe the detector didn't report as a fling (e.g. no move events in between)
            long duration = Math.max(1, event.getEventTime() - downTime);
            float dx = event.getX() - downX;
            float velocity = Math.abs(dx) * 1000f / duration;
            result = handleSwipe(dx, event.getY() - downY, velocity) || result;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return action == MotionEvent.ACTION_DOWN || result;
    }

    private boolean handleSwipe(float diffX, float diffY, float velocityX) {
        if (Math.abs(diffX) > Math.abs(diffY)
                && Math.abs(diffX) > SWIPE_THRESHOLD
                && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            swipeHandled = true;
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
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onMenuSwipe() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e2 == null || swipeHandled) {
                return false;
            }
            float startX = e1 != null ? e1.getX() : downX;
            float startY = e1 != null ? e1.getY() : downY;
            return handleSwipe(e2.getX() - startX, e2.getY() - startY, velocityX);
        }
    }
}
