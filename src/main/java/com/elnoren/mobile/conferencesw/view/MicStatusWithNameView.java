package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A member's mic icon and name in one bar, as the meeting tiles show them.
 */
public class MicStatusWithNameView extends LinearLayout {
    public MicStatusView micStatusView;
    public TextView nameText;

    public MicStatusWithNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        micStatusView = new MicStatusView(context);
        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setSingleLine(true);
        addView(micStatusView);
        addView(nameText);
    }

    /** Where the bar is shown: the grid (2) shows the name smaller than the main pane. */
    public void setFrom(int from) {
        nameText.setTextSize(from == 2 ? 12 : 14);
    }
}
