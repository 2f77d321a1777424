package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main pane's video container: the selected member's video or a shared screen.
 */
public class ScaleRootView extends MeetSurfaceViewContainer {

    public ScaleRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
