/*
 * A mic icon tagged with a member's uid, whose selected state marks the non-normal case.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * One member's mic icon: normal, or selected (lit) otherwise.
 */
public class MicStatusView extends ImageView {
    public int userId;

    public MicStatusView(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_btn_speak_now);
    }

    /**
     * Passing false selects the view; passing true clears the selection.
     */
    public void setNomalStaus(boolean normal) {
        setSelected(!normal);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
