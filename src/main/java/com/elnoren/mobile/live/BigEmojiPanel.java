/*
 * In the constructor, adds one padded ImageView for each entry of EmojiTextUtils.getEmojiInfos. A
 * tap on any of them goes to the listener. The listener is read at tap time, so one set after
 * construction still takes effect.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.util.DisplayUtils;
import lib.app.mobile.live.EmojiTextUtils;

/**
 * 大表情面板：每个大表情一格，点一下报给监听者。
 */
public class BigEmojiPanel extends LinearLayout {
    public OnBigItemClickListener itemClickListener;

    public interface OnBigItemClickListener {
        void onItemClick(EmojiTextUtils.EmojiInfo emojiInfo);
    }

    public BigEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels for this context, so the padding keeps the same size across
        // screen densities.
        int padding = DisplayUtils.dp2px(context, 8);
        // item is final so that each click listener captures its own entry.
        for (final EmojiTextUtils.EmojiInfo item : EmojiTextUtils.getEmojiInfos()) {
            ImageView view = new ImageView(context);
            view.setImageResource(item.getResId());
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no listener has been set or the listener has been set
                    // to null.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnBigItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
