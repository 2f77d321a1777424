package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one member's video SurfaceView.
 */
public class MeetSurfaceViewContainer extends FrameLayout {

    public MeetSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The SurfaceView held, or null. */
    public SurfaceView getMeetingSurfaceView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) getChildAt(i);
            }
        }
        return null;
    }

    public void removeSurfaceView() {
        SurfaceView view = getMeetingSurfaceView();
        if (view != null) {
            removeView(view);
        }
    }

    /** Holds this one surface, in place of the one held before. */
    public void addSurfaceView(SurfaceView view, ViewGroup.LayoutParams params) {
        removeSurfaceView();
        addView(view, params);
    }
}
