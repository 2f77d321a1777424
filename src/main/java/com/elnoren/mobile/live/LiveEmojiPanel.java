/*
 * Two-tab emoji picker in which a small-emoji panel and a big-emoji panel share one area, with one
 * visible at a time. Taps in either panel go to a single OnEmojiListener: small emoji to
 * onEmojiSelected and big emoji to onBigEmojiSelected. The tab views switch which panel is visible
 * and swap their backgrounds, giving the active tab chat_expression and the other white. The big
 * panel is shown first.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import lib.app.mobile.chat.emoji.OnSmileItemClickListener;
import lib.app.mobile.live.EmojiTextUtils;

public class LiveEmojiPanel extends LinearLayout {
    public SmallEmojiPanel smallPanel;
    public BigEmojiPanel bigPanel;
    public OnEmojiListener listener;

    /**
     * Callers implement this to receive picks. It is optional, and picks are dropped while
     * listener is null.
     */
    public interface OnEmojiListener {
        void onEmojiSelected(SmileUtils.SmileItem smiley);

        void onBigEmojiSelected(EmojiTextUtils.EmojiInfo emojiInfo);
    }

    /**
     * All constructors chain down to the three-argument one, so initView runs once, with
     * defStyleAttr 0 unless one is given.
     */
    public LiveEmojiPanel(Context context) {
        this(context, null);
    }

    public void setOnEmojiListener(OnEmojiListener listener) {
        this.listener = listener;
    }

    public LiveEmojiPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveEmojiPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The inflated layout must contain smile_panel, big_smile_panel, rlSmile and rlBigSmile
        // with the types cast below.
        View.inflate(getContext(), R.layout.view_live_emoji, this);
        smallPanel = (SmallEmojiPanel) findViewById(R.id.smile_panel);
        // Only onSmileClick is forwarded. onSendText returns false, and the remaining callbacks
        // have empty bodies.
        smallPanel.setItemClickListener(new OnSmileItemClickListener() {
            @Override
            public boolean onSendText(CharSequence charSequence, ChatMsgReply msgReply) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public void onExpressionClick(ExpressionInfo item) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSmileClick(SmileUtils.SmileItem smile) {
                if (listener != null)
                    listener.onEmojiSelected(smile);
            }
        });
        bigPanel = (BigEmojiPanel) findViewById(R.id.big_smile_panel);
        bigPanel.setOnItemClickListener(new BigEmojiPanel.OnBigItemClickListener() {
            @Override
            public void onItemClick(EmojiTextUtils.EmojiInfo smile) {
                if (listener != null) {
                    listener.onBigEmojiSelected(smile);
                }
            }
        });

        // The starting state matches a selected big tab: big panel visible and big tab coloured
        // chat_expression.
        smallPanel.setVisibility(GONE);
        bigPanel.setVisibility(VISIBLE);

        final RelativeLayout smallTab = (RelativeLayout) findViewById(R.id.rlSmile);
        final RelativeLayout bigTab = (RelativeLayout) findViewById(R.id.rlBigSmile);

        smallTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        bigTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));

        // Each tab listener sets both panels and both backgrounds, so the state stays consistent
        // whichever tab is tapped, including a second tap on the tab already active.
        smallTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));
                bigTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                smallPanel.setVisibility(VISIBLE);
                bigPanel.setVisibility(GONE);
            }
        });
        bigTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                bigTab.setBackgroundColor(getContext().getResources().getColor(R.color.chat_expression));
                smallPanel.setVisibility(GONE);
                bigPanel.setVisibility(VISIBLE);
            }
        });
    }
}
