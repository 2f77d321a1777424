package com.elnoren.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A toolbar action: a text, an icon, or both.
 */
public class ActionView extends TextView {

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionText(String text) {
        setText(text);
    }

    public void setActionIcon(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Leaves the action empty: no text, no icon. */
    public void clear() {
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
