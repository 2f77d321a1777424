/*
 * onInterceptTouchEvent decides whether a drag belongs to the back gesture, and onTouchEvent then
 * takes over the touch stream and fires the listener on release. downX, set on each ACTION_DOWN,
 * is shared between the two.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a page's view: a swipe to the right that starts at the left edge and crosses a third of
 * the width goes back (OnSwipeBackListener).
 */
public class SwipeBackLayout extends FrameLayout {
    private final int touchSlop;
    private boolean enableGesture = true;
    private OnSwipeBackListener listener;
    private float downX;

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Fills its parent. */
    public void setup() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public View attach(View content) {
        addView(content);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Takes the gesture only on a move whose down was within three touch slops of the left
        // edge and which has gone right by more than one slop. With a slop of 8 px, a down at x 20
        // and a move to x 30 qualify.
        return enableGesture && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX < touchSlop * 3 && ev.getX() - downX > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After interception this view gets the rest of the events; a release past a third of the
        // width, 360 px on a 1080 px view, triggers the listener.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > getWidth() / 3f && listener != null) {
            listener.onSwipeBack();
        }
        return true;
    }
}
