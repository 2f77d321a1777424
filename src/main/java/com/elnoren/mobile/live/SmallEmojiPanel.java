/*
 * When constructed, adds one padded ImageView for each SmileUtils.getSmileItems entry. A tap is
 * forwarded to onSmileClick of the current listener, if one is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.util.SmileUtils;

import common.util.DisplayUtils;
import lib.app.mobile.chat.emoji.OnSmileItemClickListener;

/**
 * 小表情面板：每个小表情一格，点一下报给监听者。
 */
public class SmallEmojiPanel extends LinearLayout {
    public OnSmileItemClickListener itemClickListener;

    public SmallEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels for this display, so the padding looks the same across
        // densities.
        int padding = DisplayUtils.dp2px(context, 8);
        // The items are read once, at construction; the panel has no step that rebuilds its views.
        for (final SmileUtils.SmileItem item : SmileUtils.getSmileItems()) {
            ImageView view = new ImageView(context);
            view.setImageResource(item.getResId());
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a listener set later, or assigned straight
                    // to the public field, is the one that gets called.
                    if (itemClickListener != null)
                        itemClickListener.onSmileClick(item);
                }
            });
            addView(view);
        }
    }

    public void setItemClickListener(OnSmileItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
