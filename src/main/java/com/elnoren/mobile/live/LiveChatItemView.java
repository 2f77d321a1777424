/*
 * Renders one live-chat row with a time header, the sender's avatar and name, and the message
 * text. bindTime shows or hides the header using flags on the LiveChatMessage. bind fills the text
 * at once, then fills the name and avatar later through an asynchronous UserInfoLoader lookup,
 * showing the raw sender uid until the lookup answers. Tapping the name or avatar goes through
 * onContactSelected. Depending on the overlay permission and a stored prompt setting, it either
 * opens the sender's profile or first asks about the floating window.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import common.app.contacts.user.info.UserInfoLoader;
import lib.app.mobile.chat.time.MessageTimeFormatter;
import lib.app.mobile.live.event.FloatWindowEvent;
import lib.app.mobile.live.EmojiTextUtils;
import core.util.OverlayPermissionUtil;
import lib.app.mobile.live.PermissionHelper;
import common.lib.util.ViewUtils;
import common.util.DisplayUtils;
import common.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LiveChatItemView extends RelativeLayout{
    /**
     * The child views are public and assigned once in initView, so code that holds the row can
     * read them directly.
     */
    public TextView timeView;
    public RoundedImageView avatarView;
    public TextView nameView;
    public TextView contentView;
    // 当前消息的来源，打开资料页时决定是否显示单位
    private String source;
    // 当前绑定的消息，行被复用后晚到的联系人结果不再写入
    private CXIMMessage boundMessage;

    public LiveChatItemView(Context context) {
        super(context);
        initView();
    }

    public LiveChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the layout is inflated once per instance and the four child
     * fields are set before any bind call. The 10 dp horizontal padding is converted to pixels for
     * the device density; vertical padding is zero.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.item_live_cxim_view, this);
        setPadding(DisplayUtils.dp2px(getContext(), 10),0, DisplayUtils.dp2px(getContext(), 10),0);
        timeView = (TextView)findViewById(R.id.time);
        avatarView = (RoundedImageView)findViewById(R.id.avatar);
        nameView = (TextView)findViewById(R.id.name);
        contentView = (TextView)findViewById(R.id.content);
    }

    /**
     * Call this on every bind. A hidden header uses GONE rather than INVISIBLE, so it takes no
     * space. isFirstTimeToday is passed to the formatter along with the timestamp to choose how
     * the time is written.
     */
    public void bindTime(LiveChatMessage msg) {
        if (msg.isShowTime()) {
            timeView.setVisibility(VISIBLE);
            timeView.setText(MessageTimeFormatter.format(msg.getCximMessage().getMessageTimestamp(), msg.isFirstTimeToday()));
        } else {
            timeView.setVisibility(GONE);
        }
    }

    /**
     * Only MT_Chat messages are drawn. For a null message, any other type or null bodies, the
     * views keep whatever an earlier bind put in them, which matters when rows are reused.
     */
    public void bind(final LiveChatMessage msg) {
        final CXIMMessage message = msg.getCximMessage();
        source = msg.getSource();
        boundMessage = message;
        if (message != null && message.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
            CXIMMessageBody[] bodies = message.getMessageBodys();
            if (bodies != null) {
                // Only the first body is read, and it is cast to a text body.
                CXIMTextMessageBody body = (CXIMTextMessageBody)bodies[0];
                CharSequence charSequence = body.getTextContent();
                if (EmojiTextUtils.isEmoji(charSequence.toString())) {
                    // 消息是emoji（大表情）
                    Spannable emoji = EmojiTextUtils.getEmojiSpannable(getContext(), charSequence.toString());
                    contentView.setText(emoji);
                    // Big emoji are shown without a bubble by making the background fully
                    // transparent. The other branch resets alpha to 255, and both branches must
                    // set it because the same view may earlier have been bound to the other kind
                    // of message.
                    contentView.getBackground().setAlpha(0);
                } else {
                    // 普通消息
                    Spannable span = SmileUtils.getSmiledText(getContext(), charSequence);
                    contentView.setText(span);
                    contentView.getBackground().setAlpha(255);
                }

                // The uid is shown first so the name is never blank while the lookup is pending;
                // onFailure falls back to the same uid.
                nameView.setText(message.getSendUid());
                // Click listeners for name and avatar are cleared here and attached only in
                // onSuccess, so a reused row never opens an earlier sender's profile.
                nameView.setOnClickListener(null);
                avatarView.setOnClickListener(null);
                UserInfoLoader.getInstance(getContext()).load(message.getSendUid(), new UserInfoLoader.Callback() {
                    @Override
                    public void onSuccess(ContactPersonInfo info) {
                        if (message != boundMessage) {
                            return;
                        }
                        String name = info.getName();
                        // An empty contact name falls back to the uid, so the row always shows
                        // some identifier.
                        if (StringUtils.isEmpty(name)) {
                            name = message.getSendUid();
                        }
                        nameView.setText(name);
                        nameView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onContactSelected(info);
                            }
                        });

                        String avatarUrl = info.getPic();
                        // ic_default_image is passed here and is also the drawable onFailure sets,
                        // so both paths share the same fallback picture.
                        ViewUtils.loadImage(getContext(), avatarUrl, avatarView, R.drawable.ic_default_image);
                        avatarView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onContactSelected(info);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        if (message != boundMessage) {
                            return;
                        }
                        nameView.setText(message.getSendUid());
                        avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                    }
                });

            }
        }
    }

    /**
     * There are three outcomes. With overlay permission, the profile opens and a FloatWindowEvent
     * is posted on the default EventBus. Without permission but with prompting turned off, the
     * profile opens and no event is posted. Otherwise only the dialog is shown and the profile is
     * not opened on this tap.
     */
    private void onContactSelected(final ContactPersonInfo info) {
        if (OverlayPermissionUtil.hasPermission(getContext())) {
            openUserProfile(info);
            EventBus.getDefault().post(new FloatWindowEvent());
        } else if (!PermissionHelper.shouldPrompt(getContext())) {
            openUserProfile(info);
        } else {
            showFloatWindowDialog();
        }
    }

    /**
     * The profile screen receives the contact's puid and uid as extras, and showUnit 1 when the
     * message's source is "zhuanti"; it is started from this view's context.
     */
    private void openUserProfile(ContactPersonInfo info) {
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", info.getPuid());
        intent.putExtra("uid", info.getUid());
        intent.putExtra("showUnit", TextUtils.equals(source, "zhuanti") ? 1 : 0);
        getContext().startActivity(intent);
    }

    /**
     * The negative button stores shouldPrompt=false, so later taps take the second branch of
     * onContactSelected and go straight to the profile. The positive button requests the
     * permission and leaves the prompt setting unchanged, so the dialog can appear again if
     * permission is still missing.
     */
    private void showFloatWindowDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText(R.string.live_open_float_window);
        dialog.setMessageText(R.string.live_float_view_tip);
        dialog.setCancelable(true);
        dialog.setNegativeButton(R.string.live_not_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionHelper.setShouldPrompt(getContext(), false);
            }
        });
        dialog.setPositiveButton(R.string.live_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OverlayPermissionUtil.requestPermission(getContext());
            }
        });
        dialog.show();
    }
}
