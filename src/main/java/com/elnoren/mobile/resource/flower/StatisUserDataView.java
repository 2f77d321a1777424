package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Place of a user's statistics (flowers) beside the user's name; the reply list keeps it hidden.
 */
public class StatisUserDataView extends LinearLayout {

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
