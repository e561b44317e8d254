package com.weltatix.investor.reside_menu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The side menu put around an activity's content: opening shrinks the content to the right
 * and shows the menu on the left; a tap on the shrunk content closes it.
 */
public class ResideMenu extends FrameLayout {

    private final LinearLayout menuContainer;
    private View contentView;
    private float scaleValue = 0.5f;
    private boolean opened;
    private boolean tapOnContent;

    public ResideMenu(Context context) {
        super(context);
        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setVisibility(View.GONE);
    }

    /**
     * Sets the drawable shown behind the menu and the shrunk content.
     */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * Moves the activity's content into this view and puts this view into the decor view.
     * The menu container lies above the content; it is only shown, left of the shrunk
     * content, while the menu is open (so touches there reach the menu first).
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(menuContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** No 3D effect, no swipe on the menu, no views to ignore here: accepted and not kept. */
    public void setUse3D(boolean use3D) {
    }

    public void setSwipeDirectionDisable(int direction) {
    }

    public void addIgnoredView(View v) {
    }

    /**
     * Adds an item to the menu (only the left menu exists).
     */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuContainer.addView(menuItem, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Shows the (left) menu and shrinks the content towards the right edge, at once.
     */
    public void openMenu(int direction) {
        if (contentView == null) {
            return;
        }
        menuContainer.setVisibility(View.VISIBLE);
        placeContentPivot();
        contentView.setScaleX(scaleValue);
        contentView.setScaleY(scaleValue);
        opened = true;
    }

    private void placeContentPivot() {
        contentView.setPivotX(contentWidth());
        contentView.setPivotY(contentHeight() / 2f);
    }

    /**
     * The menu takes the width the shrunk content leaves free on the left.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
        if (lp != null && width > 0) {
            lp.width = Math.round(width * (1f - scaleValue));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (opened && contentView != null) {
            placeContentPivot();
        }
    }

    /**
     * Hides the menu and gives the content its full size back.
     */
    public void closeMenu() {
        if (contentView != null) {
            contentView.setScaleX(1f);
            contentView.setScaleY(1f);
        }
        menuContainer.setVisibility(View.GONE);
        opened = false;
        tapOnContent = false;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * While open, a touch on the shrunk content is consumed and a tap there closes the menu;
     * every other touch goes on to the children (the menu when open, the content when closed).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (opened && action == MotionEvent.ACTION_DOWN) {
            tapOnContent = isOnContent(ev.getX(), ev.getY());
        }
        if (opened && tapOnContent) {
            if (action == MotionEvent.ACTION_UP) {
                tapOnContent = false;
                if (isOnContent(ev.getX(), ev.getY())) {
                    closeMenu();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                tapOnContent = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether (x, y), in this view's coordinates, lies on the content as it is drawn while
     * open (scaled by scaleValue about its right-centre point).
     */
    private boolean isOnContent(float x, float y) {
        if (contentView == null) {
            return false;
        }
        float width = contentWidth();
        float height = contentHeight();
        float left = contentView.getLeft() + width * (1f - scaleValue);
        float right = contentView.getLeft() + width;
        float top = contentView.getTop() + height * (1f - scaleValue) / 2f;
        float bottom = top + height * scaleValue;
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    private int contentWidth() {
        return contentView.getWidth() > 0 ? contentView.getWidth() : getWidth();
    }

    private int contentHeight() {
        return contentView.getHeight() > 0 ? contentView.getHeight() : getHeight();
    }
}
