/*
 * Binds topic replies to list rows, pinned replies first and regular ones after, and builds each
 * row's styled text, images, attachments, nested sub-replies and long-press action popups. getView
 * picks the reply by position, reuses cached views through ViewHolder, and calls bind methods that
 * fill the row and forward taps to the ReplyItemListener. Reply text passes through mention
 * linking, keyword highlighting, link detection and smiley substitution. Handlers share
 * suppressClick, the position-keyed selectedStates and a view tag set on long press that stops the
 * next span click. The listener must be set before any tap, since most handlers call it without a
 * check.
 */
package group.reply;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.widget.CircleImageView;

import base.popup.PopupManager;
import chat.widget.PhonePopupMenu;
import common.util.DisplayUtils;
import common.util.LinkUtils;
import common.util.TimeUtils;
import common.lib.util.ViewUtils;
import common.util.StringUtils;
import common.util.UrlUtils;
import contact.remark.RemarkNameResolver;
import app.common.tools.BitmapUtils;
import group.ReplyItemListener;
import image.url.ImageUrlBuilder;
import ui.TextDrawable;
import web.WebLinkHandler;

import java.util.ArrayList;
import java.util.List;

public class TopicReplyAdapter extends BaseAdapter {
    /**
     * Id of the sub-reply to highlight. bindSubReplies gives a sub-reply view a fixed highlight
     * colour when its getId() equals this value, and sets every other one transparent. Defaults to
     * 0.
     */
    public int selectedId;
    /**
     * Receives the pin or unpin tap from the popup menu, with the reply whose pin state should
     * change. The popup skips the call when no listener is set.
     */
    public interface TopListener{
        void onTopClick(TopicReply topicReply);
    }
    /**
     * Bound to the looper of the thread that constructs the adapter. showCallMenu uses it to clear
     * suppressClick after a delay.
     */
    public Handler handler =new Handler();
    public TopListener getTopListener() {
        return topListener;
    }

    public void setTopListener(TopListener topListener) {
        this.topListener = topListener;
    }

    public TopListener topListener;

    /**
     * Cached child views of one inflated row, stored as the row's tag in getView so that a
     * recycled convertView skips the findViewById lookups. Because rows are reused, the bind
     * methods hide or reset views for the empty case instead of only filling the present case.
     */
    public final static class ViewHolder {
        public CircleImageView avatar;
        public TextView author;
        public TextView organization;
        public StatisUserDataView userFlower;
        public Button friendsButton;
        public Button praiseButton;
        public Button replyButton;
        public TextView floor;
        public TextView time;
        public RelativeLayout replyLayout;
        public RelativeLayout replyContentLayout;
        public TextView content;
        public LinearLayout imageLayout;
        public ArrayList<ImageView> imageViews;
        public TextView editTip;
        public View cover;
        public LinearLayout subReplyLayout; // for rendering sub replies
        public TextView topTag;
        public RelativeLayout bottomLayout;
        public RelativeLayout tagLayout;
        public TextView score;
        public ImageView screenImage;// 屏蔽图标
        public TextView screenText;//屏蔽
        public LinearLayout screenLayout;// 屏蔽区域
        public AttachmentViewLayout attachmentLayout;
    }

    /**
     * Six minutes: 1000 ms × 60 × 6 = 360,000 ms. Replies at most this old get their time drawn in
     * red by bindTime and bindHeader, and older ones turn grey.
     */
    public static final long EDITABLE_MILLIS = 1000 * 60 * 6;
    /**
     * Static, so every adapter instance inflates the same layout. getView reads it for each new
     * row, and the layout must hold all the ids looked up there.
     */
    public static int itemLayout = R.layout.item_topic_reply;


    public Context context;
    public LayoutInflater inflater;
    public List<TopicReply> replies; // real replies
    public List<TopicReply> pinnedReplies; //pinned replies

    public OperationAuth operationAuth;

    /**
     * Text to highlight in red in reply bodies and sub-reply lines, passed as is to
     * StringUtils.highlightKeyword.
     */
    public String keyword;

    /**
     * When true, the popup offers Delete on every reply, whoever wrote it.
     */
    public boolean allowDelete;

    /**
     * Maps creator ids to display names in getView. When it is null, getView shows the reply's own
     * creator name.
     */
    public RemarkNameResolver nameResolver;

    /**
     * Receives user, reply, score, praise, edit, delete, report and selection events, and supplies
     * the anchor view for the call menu.
     */
    public ReplyItemListener listener;

    /**
     * Source of the current user's reply permissions for the popup and of the score setting. When
     * it is null, bindScore is skipped and the popup uses a default ReplyAuth.
     */
    public Topic topic;

    /**
     * Controls whether getView shows the per-row selection icon.
     */
    public boolean showScreen;

    /**
     * Selection flags keyed by adapter position, not by reply id, so a flag stays with a row index
     * if the lists change. Missing keys read as false.
     */
    public SparseBooleanArray selectedStates = new SparseBooleanArray();

    /**
     * Form with no pinned replies; the other constructor turns the null into an empty list.
     */
    public TopicReplyAdapter(Context context, List<TopicReply> replies, OperationAuth operationAuth) {
        this(context, replies, null ,operationAuth);
    }

    /**
     * Null lists become empty lists so getCount, getItem and findSelectedPosition can read sizes
     * without checks. The given lists are kept by reference, not copied, so changes the caller
     * makes show up when the list is redrawn.
     */
    public TopicReplyAdapter(Context context, List<TopicReply> replies, List<TopicReply> pinnedReplies, OperationAuth operationAuth){
        super();
        this.replies = replies;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pinnedReplies = pinnedReplies;
        this.operationAuth = operationAuth;
        this.nameResolver = RemarkNameResolver.getInstance(context);
        if (this.replies == null) {
            this.replies = new ArrayList<>();
        }

        if (this.pinnedReplies == null) {
            this.pinnedReplies = new ArrayList<>();
        }
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
    public void setListener(ReplyItemListener listener){
        this.listener = listener;
    }

    /**
     * Pinned rows plus regular rows: 2 pinned and 5 regular replies give 7 rows.
     */
    public int getCount() {
        return pinnedReplies.size() + replies.size();
    }

    /**
     * Pinned replies take the first positions. With 2 pinned and 5 regular replies, position 1
     * returns pinnedReplies[1] and position 3 returns replies[3 - 2] = replies[1]. A position past
     * the pinned ones returns null when replies is empty.
     */
    public Object getItem(int position) {
        int pinnedRepliesSize = pinnedReplies.size();
        if (position < pinnedRepliesSize) {
            return pinnedReplies.get(position);
        } else {
            return replies == null || replies.isEmpty() ? null : replies.get(position - pinnedRepliesSize) ;
        }
    }

    /**
     * The id is the position itself, so ids change whenever rows are added or removed before a
     * row.
     */
    public long getItemId(int position) {
        return position;
    }




    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    /**
     * Adds a clickable blue span over every occurrence of every non-empty display name of each
     * mention, searching the builder's whole text. For the text "Li met Li" and the name "Li", the
     * scan finds 0 and then 7, sets spans [0,2) and [7,9), and stops when pos reaches 9, the
     * length. Taps call listener.onUserClick with the mention's uid and puid.
     */
    private void linkMentions(SpannableStringBuilder builder, List<AtToInfo> ats) {
        for(final AtToInfo atToInfo : ats) {
            String[] displayNames = atToInfo.getDisplayNames();
            for (int i = 0; i < displayNames.length; i++) {
                String mentionName = displayNames[i];
                if (StringUtils.isEmpty(mentionName)) {
                    continue;
                }
                // pos moves past each match, so the loop always advances and overlapping
                // occurrences are not matched twice.
                int pos = 0;
                while (pos < builder.length()) {
                    // Spans do not change the characters, so indexes into this fresh string stay
                    // valid for setSpan.
                    int start = builder.toString().indexOf(mentionName, pos);
                    if (start < 0) {
                        break;
                    }
                    pos = start + mentionName.length();
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A long press sets tag_on_long_clicked on the view. The span then
                            // skips this click and clears the tag, so the long press does not also
                            // open the user.
                            if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                                listener.onUserClick(atToInfo.getUid(), atToInfo.getPuid());
                            }
                            widget.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only the colour is set and super is not called, so the default link
                            // underline is not applied.
                            ds.setColor(0xff0099ff);
                        }
                    }, start, start + mentionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // A zero-width space is appended after linking, so the text ends with a character outside
        // every mention span.
        if (builder != null) {
            builder.append("\u200b");
        }
    }
    /**
     * Builds the body text of a top-level row: mention spans, red keyword highlighting, detected
     * e-mail, URL and phone links, then smiley images. LinkMovementMethod is set so the clickable
     * spans receive taps. E-mail taps open a send chooser, URLs open through WebLinkHandler and
     * phone numbers show the call menu.
     */
    private void bindContent(final ViewHolder holder, final TopicReply reply) {
        // A null body is replaced with an empty string on the model itself, so later reads, such
        // as the popup's copy check, see "".
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        List<AtToInfo> ats = reply.getAtTo();

        // With mentions, they are linked on the raw text before the keyword and link passes add
        // their own spans.
        if (ats != null && !ats.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder(reply.getContent());
            linkMentions(builder, ats);
            SpannableStringBuilder sb = StringUtils.highlightKeyword(builder, keyword, Color.parseColor("#FFFF0000"));
            holder.content.setText(sb);
            // The pattern passed below matches an optional http, https or ftp scheme, then either
            // a dotted IPv4 address with each part from 0 to 255 or a host name ending in one of
            // the listed suffixes, with an optional port and path.
            LinkUtils.addLinks(sb, new LinkUtils.OnLinkClickListener() {
                @Override
                public void onEmailClick(String mail) {
                    sendEmail(mail);
                }

                @Override
                public void onUrlClick(String plink) {
                    WebLinkHandler.open(context, plink);
                }

                @Override
                public void onPhoneClick(String phone) {
                    showCallMenu(phone);
                }
            }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            // Smiley codes become images last, after every text match has run on the plain
            // characters.
            Spannable res = SmileUtils.getSmiledText(context, sb);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.content.setText(res);
        } else {
            // Without mentions there are no spans yet, so highlighting and link detection work
            // directly on the plain body.
            SpannableStringBuilder builder = new SpannableStringBuilder(reply.getContent());
            StringUtils.highlightKeyword(builder, keyword, Color.parseColor("#FFFF0000"));

            LinkUtils.addLinks(builder, new LinkUtils.OnLinkClickListener() {
                @Override
                public void onEmailClick(String mail) {
                    sendEmail(mail);
                }

                @Override
                public void onUrlClick(String plink) {
                    WebLinkHandler.open(context, plink);
                }

                @Override
                public void onPhoneClick(String phone) {
                    showCallMenu(phone);
                }
            }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            Spannable res = SmileUtils.getSmiledText(context, builder);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.content.setText(res);
        }

    }

    // set while the call menu is shown so that the next click on an item is ignored
    public boolean suppressClick = false;

    /**
     * Shows a call and copy menu for a tapped phone number. suppressClick is raised at once and
     * the posted runnable clears it 1000 ms later, so only a row click within that second is
     * swallowed, and a click that is swallowed also clears it.
     */
    public void showCallMenu(final String text) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressClick = false;
            }
        }, 1000);
        suppressClick = true;
        // Labels come from string resources; cancel and dismiss do nothing.
        PhonePopupMenu popupMenu = new PhonePopupMenu(context);
        popupMenu.setCallText(context.getResources().getString(R.string.chat_phone_call));
        popupMenu.setCopyText(context.getResources().getString(R.string.chat_phone_copy));
        popupMenu.setOnMenuClickListener(new PhonePopupMenu.OnMenuClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onCopy() {
                copyText(text);
            }

            @Override
            public void onCall() {
                dial(text);
            }

            @Override
            public void onDismiss() {

            }
        });
        // The menu is shown only when a listener can supply the anchor view, but it is registered
        // with PopupManager either way.
        if (listener != null) {
            popupMenu.showAtLocation(listener.getAnchorView(), Gravity.BOTTOM, 0, 0);
        }
        PopupManager.getInstance().register(popupMenu);
    }
    /**
     * Replaces the clipboard text through the older android.text clipboard API.
     */
    private void copyText(String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void dial(String phone) {
        Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
    /**
     * Offers the apps that handle ACTION_SEND, with the address in EXTRA_EMAIL, in a chooser with
     * a fixed title.
     */
    public void sendEmail(String email) {
        String[] recipients={email};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL,recipients);
        context.startActivity(Intent.createChooser(intent,"发送"));
    }
    /**
     * The pin tag shows only when getTop() is exactly 1. Any other value hides it, which also
     * resets a recycled row.
     */
    public void bindTopTag(ViewHolder holder, TopicReply reply) {
        holder.topTag.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View. GONE);
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setShowScreen(boolean showScreen) {
        this.showScreen = showScreen;
    }

    public void setReadOnly(boolean readOnly) {

    }

    /**
     * Scans positions 0 to getCount() - 1 and returns the first one flagged true, or -1 when none
     * is.
     */
    public int findSelectedPosition() {
        int pinnedRepliesSize = pinnedReplies.size();
        for (int i = 0; i < pinnedRepliesSize + replies.size(); i++) {
            if (selectedStates.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears every flag first, so at most one position holds a value afterwards; passing false
     * leaves nothing selected.
     */
    public void setSelection(int position, boolean select) {
        selectedStates.clear();
        selectedStates.put(position, select);
    }

    /**
     * Converts indent from dp to pixels, adds it as right padding on the organization text, and
     * pulls tagLayout left by the same amount with a negative left margin. At density 3, an indent
     * of 10 gives 30 px of padding and a margin of -30 px. Missing layout params are replaced by
     * wrap-content margin params.
     */
    public void setIndent(int indent, ViewHolder holder) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.tagLayout.getLayoutParams();
        int paddingLeft = DisplayUtils.dp2px(context, indent);
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        holder.organization.setPadding(0, 0, paddingLeft, 0);
        params.leftMargin = - paddingLeft;
        holder.tagLayout.setLayoutParams(params);
    }

    /**
     * Builds a sub-reply line as one styled string: author, then an optional reply marker and
     * target name, a full-width colon, the body, two spaces and the short time. For author "Ann",
     * no reply target and body "hi", the text is "Ann：hi  " plus the time. [0,3) is the clickable
     * blue author, the colon at 3 is blue, [4,8) is grey, and the time is drawn as an image.
     */
    private void bindHeader(final TextView textView, final TopicReply reply) {

        String creater = reply.getCreater_name();
        if (StringUtils.isEmpty(creater)) {
            // An empty name becomes two spaces, so the author span covers a non-empty range.
            creater = "  ";
        }

        final TopicReply replyTo = reply.getReplyTo();
        String replyName = "";
        String middle = "";
        if (replyTo != null) {
            // The reply-to part is added only when both the uid and the puid of this reply's
            // author differ from the target's, so a reply to oneself shows no marker.
            if (!(reply.getCreater_id() == replyTo.getReplyToUid() || reply.getCreaterPuid() == replyTo.getReplyToPuid())) {
                replyName = replyTo.getReplyToName();
                if (StringUtils.isEmpty(replyName)) {
                    replyName = "  ";
                }
                middle = context.getResources().getString(R.string.topiclist_code_reply);

            }
        }


        String prefix = creater + middle + replyName + "：";
        String content = prefix + reply.getContent() + "  ";
        // The short time goes at the end of the line; bindTime uses the longer formatTime for
        // top-level rows.
        String dateStr = TimeUtils.formatShortTime(reply.getCreate_time());
        String completeContent = content + dateStr;


        SpannableStringBuilder builder = new SpannableStringBuilder(completeContent);


        // Same recency rule as bindTime: at most EDITABLE_MILLIS old means red.
        long diff = System.currentTimeMillis() - reply.getCreate_time();
        boolean isRecent = diff <= EDITABLE_MILLIS;

        // Author span. Taps open the author unless a long press just happened, and updateDrawState
        // removes the underline and sets a transparent background.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                    listener.onUserClick("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, 0, creater.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // Reply-target span over the target name only, between the marker and the colon. Without a
        // target, both ends equal creater.length(), so the span covers nothing.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                    // replyTo is read only on a tap. It is non-null whenever this span covers
                    // text, because replyName is filled only when replyTo exists.
                    listener.onUserClick(replyTo.getReplyToUid() + "", replyTo.getReplyToPuid() + "");
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, (creater + middle).length(), (creater + middle + replyName).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, creater.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), creater.length(), (creater + middle).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (creater + middle).length(), (creater + middle + replyName + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (creater + middle + replyName + "：").length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        {
            // The time is rendered into a bitmap and set as an ImageSpan over the time characters,
            // which draws it with its own text size and colour and with extra height.
            TextDrawable drawable = new TextDrawable(context);
            drawable.setTextSize(12);
            if (isRecent) {
                drawable.setTextColor(Color.parseColor("#FFFF3333"));
            } else {
                drawable.setTextColor(Color.parseColor("#FFCCCCCC"));
            }
            drawable.setText(dateStr);
            int topMargin = DisplayUtils.dp2px(context, 3);
            // The bounds add topMargin to the intrinsic height; at density 3 that is 9 px more.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + topMargin);

            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            builder.setSpan(new ImageSpan(context, bitmap), content.length(), completeContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Keyword highlighting, link detection and mention linking run on the full string, so
        // matches can also fall in the author or target names.
        SpannableStringBuilder sb = StringUtils.highlightKeyword(builder, keyword, Color.parseColor("#FFFF0000"));
        LinkUtils.addLinks(sb, new LinkUtils.OnLinkClickListener() {
            @Override
            public void onEmailClick(String mail) {
                sendEmail(mail);
            }

            @Override
            public void onUrlClick(String plink) {
                WebLinkHandler.open(context, plink);
            }

            @Override
            public void onPhoneClick(String phone) {
                showCallMenu(phone);
            }
        }, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
        // Here mentions are linked after the other passes, the reverse of the order in
        // bindContent.
        if (reply.getAtTo() != null && !reply.getAtTo().isEmpty()) {

            linkMentions(sb, reply.getAtTo());
        }

        Spannable res = SmileUtils.getSmiledText(context, sb);

        textView.setText(res);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Resets the score view first because rows are recycled, then fills it from the reply's
     * ScoreItem. A non-zero average is shown with the marked icon, with a trailing ".0" cut off:
     * 4.0 becomes "4", 10.0 becomes "10", and 4.5 stays "4.5". A zero average shows the unmarked
     * icon and no text.
     */
    private void bindScore(ViewHolder holder, final TopicReply reply, Topic topic, final int position) {

        holder.score.setVisibility(View.GONE);
        holder.score.setText("");
        ScoreItem score = reply.getScore();
        if (score != null) {
            if (score.getAvg_score() != 0) {

                // With a non-zero score, the view becomes visible for the reply's own author,
                // compared as uid strings.
                if (AccountManager.getInstance().getAccount().getUid().equals(reply.getCreater_id() + "")) {
                    holder.score.setVisibility(View.VISIBLE);
                }
                String scoreStr = String.valueOf(score.getAvg_score());

                if (scoreStr.endsWith(".0")) {
                    scoreStr = scoreStr.substring(0, scoreStr.indexOf(".0"));
                }
                scoreStr = score.getAvg_score() == 0 ? "" : scoreStr;
                holder.score.setText(scoreStr);
                holder.score.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_res_marked), null, null, null);

            } else {
                holder.score.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_res_unmark), null, null, null);
            }

        }


        // When the current user's score setting is 1, the view is shown whatever the score, and
        // taps go to listener.onScoreClick with the row position.
        if (topic.getUserAuth() != null) {
            int set = topic.getUserAuth().getOperationAuth().getScoreSet();
            if (set == 1) {
                holder.score.setVisibility(View.VISIBLE);
                holder.score.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onScoreClick(reply, position);
                        }

                    }
                });
            }

        }

    }

    private SpannableStringBuilder highlightText(String str) {
        SparseIntArray urlPositions = UrlUtils.findUrlRanges(str);
        SpannableStringBuilder res = new SpannableStringBuilder(str);
        res.setSpan(null, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (urlPositions != null && urlPositions.size() > 0) {
            for (int i = 0; i < urlPositions.size(); i++) {
                int pos = urlPositions.keyAt(i);
                int endPos = urlPositions.get(pos);
                res.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), pos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return res;
    }

    /**
     * The icon's selected state follows the flag, and the label is visible only while it is
     * selected.
     */
    private void updateSelectState(ImageView ivScreen, TextView tvScreen, boolean selected){
        ivScreen.setSelected(selected);
        if(selected){
            tvScreen.setVisibility(View.VISIBLE);
        }else{
            tvScreen.setVisibility(View.GONE);
        }

    }

    /**
     * New rows are inflated with a null parent and get a fresh ViewHolder stored as their tag;
     * recycled rows reuse theirs. The bind steps below then fill the holder for the reply at this
     * position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View contentView;
        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(itemLayout, null);
            holder.avatar = (CircleImageView) contentView.findViewById(R.id.ivAvatar);
            holder.author = (TextView) contentView.findViewById(R.id.tvAuthor);
            holder.organization = (TextView) contentView.findViewById(R.id.tvOrganization);
            holder.userFlower = (StatisUserDataView) contentView.findViewById(R.id.userFlower);
            holder.friendsButton = (Button) contentView.findViewById(R.id.btnFriends);
            holder.praiseButton = (Button) contentView.findViewById(R.id.btnPraise);
            holder.replyButton = (Button) contentView.findViewById(R.id.btnReply);
            holder.floor = (TextView) contentView.findViewById(R.id.tvFloor);
            holder.time = (TextView) contentView.findViewById(R.id.tvReplyTime);
            holder.replyLayout = (RelativeLayout) contentView.findViewById(R.id.rlReply);
            holder.replyContentLayout = (RelativeLayout) contentView.findViewById(R.id.rlReplyContent);
            holder.content = (TextView) contentView.findViewById(R.id.tvReplyContent);
            holder.imageLayout = (LinearLayout) contentView.findViewById(R.id.llReplyImage);
            holder.topTag = (TextView) contentView.findViewById(R.id.tvTopTag);
            holder.bottomLayout = (RelativeLayout) contentView.findViewById(R.id.rlBottom);
            holder.tagLayout = (RelativeLayout) contentView.findViewById(R.id.rlTag);
            holder.editTip = (TextView) contentView.findViewById(R.id.tvReplyEditTip);
            holder.cover = contentView.findViewById(R.id.viewCover);
            holder.subReplyLayout = (LinearLayout) contentView.findViewById(R.id.llSubReplies);
            holder.score = (TextView) contentView.findViewById(R.id.ivMark);
            holder.screenImage = (ImageView) contentView.findViewById(R.id.iv_screen);
            holder.screenText = (TextView) contentView.findViewById(R.id.tv_screen);
            holder.screenLayout = (LinearLayout) contentView.findViewById(R.id.ll_screen);
            holder.attachmentLayout = (AttachmentViewLayout) contentView.findViewById(R.id.attachmentLayout);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            contentView = convertView;
        }

        final TopicReply reply = (TopicReply) getItem(position);

        // Loads the avatar with a default head image; tapping it opens the author through
        // listener.onUserClick.
        ViewUtils.loadImage(context, reply.getPhoto(), holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
            }
        });
        // A non-zero puid is used for the name lookup, otherwise the uid. The reply's own creator
        // name is passed as the second argument.
        if (nameResolver != null) {
            String serverCreaterName;
            if (reply.getCreaterPuid() != 0) {
                serverCreaterName = nameResolver.getNameByPuid(reply.getCreaterPuid() + "", reply.getCreater_name());
            } else {
                serverCreaterName = nameResolver.getNameByUid(reply.getCreater_id() + "", reply.getCreater_name());
            }
            holder.author.setText(serverCreaterName);
        } else {
            holder.author.setText(reply.getCreater_name());
        }
        holder.organization.setText(reply.getCreaterFacility());
        // The organization is hidden when it is empty or equal to one fixed literal name.
        if(StringUtils.isEmpty(reply.getCreaterFacility()) || StringUtils.isEqual("示例公司",reply.getCreaterFacility())){
            holder.organization.setVisibility(View.GONE);
        }else{
            holder.organization.setVisibility(View.VISIBLE);
        }
        final ImageView ivScreen = holder.screenImage;
        if(showScreen){
            ivScreen.setVisibility(View.VISIBLE);
        }else{
            ivScreen.setVisibility(View.GONE);
        }
        final TextView tvScreen = holder.screenText;
        LinearLayout screenLayout = holder.screenLayout;
        // Selection is read by position, so the icon shows the stored flag even on a recycled
        // view.
        updateSelectState(ivScreen, tvScreen,selectedStates.get(position));
        screenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag toggles on every tap. The listener call and the icon refresh
                // happen only when a listener is set.
                selectedStates.put(position, !selectedStates.get(position));
                if(listener!=null){
                    listener.onScreenSelectChanged(position,reply,selectedStates.get(position));
                    updateSelectState(ivScreen, tvScreen,selectedStates.get(position));
                }

            }
        });


        // The flower and friends views are always hidden by their bind methods.
        bindUserFlower(holder, reply);
        bindFriends(holder, reply);
        holder.floor.setText(reply.getFloor());
        bindTime(holder, reply);
        bindPraise(holder, reply);

        // Each row-level click handler checks suppressClick first. If it is set, the click only
        // clears it instead of opening the reply.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }
                listener.onReplyClick(reply, position);
            }
        });

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }
                listener.onReplyClick(reply, position);
            }
        });

        bindReplyContent(holder, reply, position);
        bindImages(holder,reply, position);

        // For blank text the edit tip is cleared and hidden, so a recycled row does not keep
        // another reply's note.
        if (StringUtils.isBlank(reply.getUpdateText())) {
            holder.editTip.setVisibility(View.GONE);
            holder.editTip.setText("");
        } else {
            holder.editTip.setText(reply.getUpdateText());
            holder.editTip.setVisibility(View.VISIBLE);
        }
        // The dimming cover starts hidden; showPopupMenu shows it while its popup is open and
        // hides it on dismiss.
        holder.cover.setVisibility(View.GONE);
        bindSubReplies(holder, reply, position);
        // The whole row also opens the reply, after the same suppressClick check.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }
                listener.onReplyClick(reply, position);
            }
        });

        bindTopTag(holder, reply);

        bindAttachments(reply, holder, position);
        // Scoring needs the topic for the user's permissions, so it is bound only after setTopic
        // has supplied one.
        if (topic != null) {
            bindScore(holder, reply, topic, position);
        }


        return contentView;
    }

    /**
     * Hides the attachment area when the reply has none. Otherwise it fills the area without the
     * tail view, and a long press on an attachment opens the popup as for a top-level reply, with
     * parent null.
     */
    private void bindAttachments(final TopicReply reply, final ViewHolder holder, final int position) {
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
            return;
        }
        List<Attachment> attachmentList = reply.getAttachment();
        holder.attachmentLayout.setShowTailView(false);
        holder.attachmentLayout.setAttachmentList(attachmentList);
        holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isImageAttachment, AttachmentView attachmentView) {
                showPopupMenu(reply, null, holder.replyContentLayout, holder.content, holder.cover, position);
                return false;
            }
        });
        holder.attachmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the sub-reply list on every bind: old child views are removed, and one
     * item_sub_reply view is inflated per sub-reply, so the work grows with the number of
     * sub-replies each time the row is bound. Clicks on a sub-reply report the sub-reply with the
     * parent row's position.
     */
    private void bindSubReplies(final ViewHolder holder, final TopicReply reply, final int position) {
        List<TopicReply> subReplies = reply.getSecond_data();
        holder.subReplyLayout.removeAllViews();
        if (subReplies == null || subReplies.isEmpty()) {
            holder.subReplyLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < subReplies.size(); i++) {
                final TopicReply subReply = subReplies.get(i);
                final View subView = inflater.inflate(R.layout.item_sub_reply, null);
                if(subReply.getId() == selectedId){
                    subView.setBackgroundColor(Color.parseColor("#FFE9EEF4"));
                }else{
                    subView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                subView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (suppressClick) {
                            suppressClick = false;
                            return;
                        }
                        listener.onReplyClick(subReply, position);
                    }
                });
                // The view is added before its children are bound; bindHeader and the image and
                // attachment binders then fill it in place.
                holder.subReplyLayout.addView(subView);
                final TextView textView = (TextView) subView.findViewById(R.id.tvReply);
                RelativeLayout imageContainer = (RelativeLayout) subView.findViewById(R.id.rlImage);
                final View cover = subView.findViewById(R.id.viewCover);
                cover.setVisibility(View.GONE);
                TextView editTip = (TextView) subView.findViewById(R.id.tvReplyEditTip);
                bindHeader(textView, subReply);

                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (suppressClick) {
                            suppressClick = false;
                            return;
                        }
                        listener.onReplyClick(subReply, position);
                    }
                });

                // A long press opens the popup with the parent reply set, which drops the pin item
                // and changes the x offset. It also marks the view, so the header spans ignore the
                // click that follows.
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopupMenu(subReply, reply, subView, textView, cover, position);
                        v.setTag(R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });

                // Unlike the top-level edit tip, the text is not cleared here, because each sub
                // view is freshly inflated.
                if (StringUtils.isBlank(subReply.getUpdateText())) {
                    editTip.setVisibility(View.GONE);
                } else {
                    editTip.setText(subReply.getUpdateText());
                    editTip.setVisibility(View.VISIBLE);
                }
                // Up to three thumbnails and any attachments are bound into this sub view, and
                // their popups reuse its text view and cover.
                bindPreviewImages(subReply, position, reply, imageContainer, subView, textView, cover);
                bindAttachmentLayout(subReply, reply, subView, cover, textView, position);
            }
            holder.subReplyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same as bindAttachments but for a sub-reply view: the layout is found inside itemView, and a
     * long press opens the popup with the parent reply, so the sub-reply rules apply.
     */
    private void bindAttachmentLayout(final TopicReply reply, final TopicReply parent, final View itemView, final View cover, final TextView textView, final int position) {
        AttachmentViewLayout attachmentViewLayout = (AttachmentViewLayout) itemView.findViewById(R.id.attachmentLayout);
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentViewLayout.setVisibility(View.GONE);
            return;
        }
        List<Attachment> attachmentList = reply.getAttachment();
        attachmentViewLayout.setShowTailView(false);
        attachmentViewLayout.setAttachmentList(attachmentList);
        attachmentViewLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isImageAttachment, AttachmentView attachmentView) {
                showPopupMenu(reply, parent, itemView, textView, cover, position);
                return false;
            }
        });
        attachmentViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the flower view; the reply is not read.
     */
    private void bindUserFlower(ViewHolder holder, TopicReply reply) {
        holder.userFlower.setVisibility(View.GONE);
    }

    /**
     * Shows the full time in red while the reply is at most EDITABLE_MILLIS old and in grey after
     * that. At 5 minutes (300,000 ms) it is red, and at 7 minutes (420,000 ms) it is grey. A
     * create time in the future gives a negative diff and also shows red.
     */
    private void bindTime(ViewHolder holder, TopicReply reply) {
        holder.time.setText(TimeUtils.formatTime(reply.getCreate_time()));
        long diff = System.currentTimeMillis() - reply.getCreate_time();
        if (diff > EDITABLE_MILLIS) {
            holder.time.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            holder.time.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    /**
     * A reply with no mentions and a blank body hides the content view and removes its listeners,
     * so a recycled row cannot fire for its old reply.
     */
    private void bindReplyContent(final ViewHolder holder, final TopicReply reply, final int position) {
        if ((reply.getAtTo() == null || reply.getAtTo().isEmpty()) && StringUtils.isBlank(reply.getContent())) {
            holder.content.setVisibility(View.GONE);
            holder.content.setText("");
            holder.content.setOnClickListener(null);
            holder.content.setOnLongClickListener(null);
        } else {


            // An exception from building the spans is printed, and the content view keeps its
            // previous listeners and visibility.
            try {
                bindContent(holder, reply);
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (suppressClick) {
                            suppressClick = false;
                            return;
                        }
                        listener.onReplyClick(reply, position);
                    }
                });
                // A long press opens the reply popup anchored on the content area, with the row's
                // cover.
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopupMenu(reply, null, holder.replyContentLayout, holder.content, holder.cover, position);
                        // the mention spans skip their click while this tag is set
                        v.setTag(R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });
                holder.content.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the full-size image list. Each image gets a new ImageView, sized from its lit
     * dimensions against maxWidth, the screen width less 80 dp. At 1080 px and density 3, maxWidth
     * is 840: a 600×400 image grows to 840×560, a 1000×500 image shrinks to 840×420, and a 200×100
     * image, not over a third of maxWidth (280), keeps 200×100.
     */
    private void bindImages(final ViewHolder holder, final TopicReply reply, final int position) {
        List<TopicImage> images = reply.getImg_data();
        holder.imageLayout.removeAllViews();

        if (images == null || images.isEmpty()) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            // imgsTemp is complete before any click can run, so each click handler previews the
            // whole list starting at its own index.
            final ArrayList<TopicImage> imgsTemp = new ArrayList<TopicImage>();
            int screenWidth = DisplayUtils.getScreenWidth(context);
            int maxWidth = screenWidth - DisplayUtils.dp2px(context, 80);
            for (int i = 0; i < images.size(); i++) {
                final TopicImage image = images.get(i);
                imgsTemp.add(image) ;
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(1, 1, 1, 1);
                iv.setBackgroundResource(R.drawable.bg_image_boder_d9d9d9);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Height over width of the lit size. With a zero width this gives infinity or NaN,
                // but then neither scaling branch is taken and the natural size is used.
                float scaleRate = (float)image.getLitHeight() / image.getLitWidth();
                float imageHeight = maxWidth * scaleRate;
                // Layout params are attached only for a positive lit height; otherwise the view is
                // added without these params.
                if (image.getLitHeight() > 0) {
                    if (maxWidth > image.getLitWidth() && image.getLitWidth() > maxWidth / 3) {
                        params.width = maxWidth;
                        params.height = (int) imageHeight;
                    } else if (maxWidth < image.getLitWidth()) {
                        params.width = maxWidth;
                        params.height = (int) imageHeight;
                    } else {
                        params.width = image.getLitWidth();
                        params.height = image.getLitHeight();
                    }
                    iv.setLayoutParams(params);
                }
                // The bottom margin is written into the params object already attached above, so
                // it takes effect only when the height branch ran.
                params.setMargins(0, 0, 0, DisplayUtils.dp2px(context, 13));
                ViewUtils.loadImage(context, ImageUrlBuilder.buildLitImageUrl(image.getLitimg(), image.getWidth(), image.getHeight(), 720), iv, R.drawable.bg_img_default);
                final int index = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImages(imgsTemp, index);
                    }
                });

                // A long press on an image opens the reply popup but, unlike the text, does not
                // set tag_on_long_clicked.
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopupMenu(reply, null, holder.replyContentLayout, holder.content, holder.cover, position);
                        return true;
                    }
                });
                holder.imageLayout.addView(iv);
            }


            // Taps on the image strip outside the images open the reply, after the suppressClick
            // check.
            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suppressClick) {
                        suppressClick = false;
                        return;
                    }
                    listener.onReplyClick(reply, position);
                }
            });

            holder.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(reply, null, holder.replyContentLayout, holder.content, holder.cover, position);
                    return true;
                }
            });
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows up to three square thumbnails for a sub-reply, plus a more marker when there are over
     * three. Each side is a third of the screen width less 74 dp: at 1080 px and density 3, (1080
     * - 222) / 3 = 286 px. The container and all four image views are hidden first, so a sub-reply
     * without images shows none.
     */
    private void bindPreviewImages(final TopicReply reply, final int position, final TopicReply parent, final View imageContainer, final View itemView, final TextView textView, final View cover) {
        imageContainer.setVisibility(View.GONE);
        final List<TopicImage> images = reply.getImg_data();
        if (images == null || images.isEmpty()) {
            return;
        }
        final ImageView ivImage0 = (ImageView) imageContainer.findViewById(R.id.ivImage0);
        ivImage0.setVisibility(View.GONE);
        final ImageView ivImage1 = (ImageView) imageContainer.findViewById(R.id.ivImage1);
        ivImage1.setVisibility(View.GONE);
        final ImageView ivImage2 = (ImageView) imageContainer.findViewById(R.id.ivImage2);
        ivImage2.setVisibility(View.GONE);
        final ImageView ivMore = (ImageView) imageContainer.findViewById(R.id.ivMore);
        ivMore.setVisibility(View.GONE);
        final int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 74)) / 3;
        for (int i = 0; i < images.size() && i < 3; i++) {
            final TopicImage image = images.get(i);
            final ImageView imageView;
            if (i == 0) {
                imageView = ivImage0;
            } else if (i == 1) {
                imageView = ivImage1;
            } else if (i == 2) {
                imageView = ivImage2;
            } else {
                break;
            }
            setImageSize(imageView, width, width);
            ViewUtils.loadImage(context, ImageUrlBuilder.buildImageUrl(image.getImgUrl(), image.getWidth(), image.getHeight(), 320), imageView, R.drawable.bg_img_default);
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap previews the sub-reply's full image list from this thumbnail,
                    // including images beyond the third.
                    previewImages(images, index);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(reply, parent, itemView, textView, cover, position);
                    return true;
                }
            });
            imageView.setVisibility(View.VISIBLE);
        }

        // Taps on the container outside the thumbnails open the sub-reply, after the suppressClick
        // check; position is the parent row's.
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }
                listener.onReplyClick(reply, position);
            }
        });
        imageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(reply, parent, itemView, textView, cover, position);
                return true;
            }
        });


        // The more marker appears only when there are over three images.
        if (images.size() > 3) {
            ivMore.setVisibility(View.VISIBLE);
        }
        imageContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Changes the view's existing layout params in place, so the view must already have params, as
     * views inflated from a layout do.
     */
    private void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Gives every image a new PreviewConfig with edit and showOpt set to 1, which changes the
     * model objects themselves, then opens the viewer on a copy of the list at index.
     */
    private void previewImages(List<TopicImage> images, int index) {
        for (TopicImage topicImage : images) {
            PreviewConfig previewConfig = new PreviewConfig();
            previewConfig.setEdit(1);
            previewConfig.setShowOpt(1);
            topicImage.setConfig(previewConfig);
        }
        ArrayList<TopicImage> arrayList = new ArrayList<TopicImage>(images);
        TopicImageViewerActivity.start(context, arrayList, index, true);

    }

    /**
     * Always hides the friends button; the reply is not read.
     */
    private void bindFriends(ViewHolder holder, TopicReply reply) {
        holder.friendsButton.setVisibility(View.GONE);
    }

    /**
     * The icon shows praised when getIsPraise() is non-zero. The count shows only when positive;
     * zero or negative counts show no text. Taps go to listener.onPraiseClick with no local
     * change, so the row changes only when it is bound again.
     */
    private void bindPraise(ViewHolder holder, final TopicReply reply) {

        final int praiseCount = reply.getPraiseCount();
        if (reply.getIsPraise() == 0) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
        } else {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
        }

        if (reply.getPraiseCount() <= 0) {
            holder.praiseButton.setText("");
        } else {
            holder.praiseButton.setText("" + praiseCount);
        }

        holder.praiseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onPraiseClick(reply);
            }
        });
    }


    /**
     * Builds a toolbar popup for one reply with up to five actions in fixed order: Copy, Edit, Pin
     * or Unpin, Delete and Report. parent is null for top-level replies and the parent reply for
     * sub-replies; it decides whether Pin is offered and how far the popup is shifted. cover is
     * shown while the popup is open and hidden by the dismiss listener.
     */
    public void showPopupMenu(final TopicReply reply, final TopicReply parent, final View itemView, final TextView textView, final View cover, final int index) {
        final View popupView = inflater.inflate(R.layout.pw_toolbar_1_group,
                null);
        ReplyAuth auth = null;
        LinearLayout items = (LinearLayout) popupView.findViewById(R.id.llItems);

        // The popup is focusable; with a background set and outside touch enabled, a touch outside
        // dismisses it.
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
        if (topic != null && topic.getUserAuth() != null) {
            auth = topic.getUserAuth().getReplyAuth();
        }

        // Without a topic or user auth, a fresh ReplyAuth is used, so the permission checks below
        // read its defaults.
        if (auth == null) {
            auth = new ReplyAuth();
        }
        int copyCount = 0;
        int deleteCount = 0;
        int updateCount = 0;
        int topCount = 0;
        int reportCount = 0;

        // Copy is offered only when the body is non-empty.
        if (!StringUtils.isEmpty(reply.getContent())) {
            copyCount = 1;
        }

        if (copyCount == 1) {
            // the copy button is part of the popup layout itself
            Button btnCopy = (Button) popupView.findViewById(R.id.btn);
            btnCopy.setVisibility(View.VISIBLE);
            btnCopy.setText(context.getString(R.string.topiclist_code_Copy));

            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (reply == null) {
                        return;
                    }
                    copyText(reply.getContent());
                }
            });
        }

        // Edit is offered to the author, matched by uid or puid compared as strings, or when the
        // reply auth's update flag is 1.
        if (
                StringUtils.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                        ||
                        StringUtils.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                        || auth.getUpdate() == 1) {
            updateCount = 1;
        }
        // Delete is offered under the same author checks, plus allowDelete or a reply auth delete
        // flag of 1.
        if (
                allowDelete
                        || StringUtils.isEqual("" + reply.getCreater_id(), AccountManager.getInstance().getAccount().getUid())
                        ||
                        StringUtils.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                        || auth.getDelete() == 1) {
            deleteCount = 1;
        }
        // Report is offered for any reply whose author puid differs from the current account's
        // puid.
        if (!StringUtils.isEqual("" + reply.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            reportCount = 1;
        }

        // an item only shows its divider when another item comes before it
        if (updateCount == 1) {
            View item = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btn = (Button) item.findViewById(R.id.btn1);
            final View divider = item.findViewById(R.id.show_divler);
            if (copyCount == 0) {
                divider.setVisibility(View.GONE);
            }
            // Each optional item is a separately inflated pw_toolbar_item added to llItems in the
            // order built here, which is the on-screen order.
            items.addView(item);
            btn.setText(context.getString(R.string.topiclist_code_Edit));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    listener.onEditReply(reply, parent, index);
                }
            });
        }

        // Pin is offered only for top-level replies, and only when the auth's top flag is 1.
        boolean topSet = auth.getTopSet() == 1;
        if (topSet && parent == null) {
            topCount = 1;
        }

        if (topCount == 1) {
            View item = inflater.inflate(R.layout.pw_toolbar_item, null);
            items.addView(item);
            final View divider = item.findViewById(R.id.show_divler);
            if (copyCount == 0 && updateCount == 0) {
                divider.setVisibility(View.GONE);
            }
            Button btn = (Button) item.findViewById(R.id.btn1);

            // The label follows getTop(): 0 gives Pin, 1 gives Unpin, and any other value keeps
            // the layout's own text.
            int topState = reply.getTop();
            if (topState == 0) {
                btn.setText(context.getString(R.string.topic_Top));
            } else if (topState == 1) {
                btn.setText(context.getString(R.string.topic_Unpin));
            }


            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    // Without a TopListener the tap only dismisses the popup.
                    if (TopicReplyAdapter.this.getTopListener() != null) {
                        TopicReplyAdapter.this.getTopListener().onTopClick(reply);
                    }

                }
            });
        }


        if (deleteCount == 1) {
            View deleteItemView = inflater.inflate(R.layout.pw_toolbar_item,
                    null);

            Button btnDelete = (Button) deleteItemView.findViewById(R.id.btn1);
            items.addView(deleteItemView);
            View divider = deleteItemView.findViewById(R.id.show_divler);
            if (copyCount == 0 && updateCount == 0 && topCount == 0) {
                divider.setVisibility(View.GONE);
            }
            btnDelete.setText(context.getString(R.string.topiclist_code_Delete));
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // Delete goes through a confirmation dialog; nothing is removed here.
                    confirmDelete(reply);
                }
            });
        }

        if (reportCount == 1) {
            View reportItemView = inflater.inflate(R.layout.pw_toolbar_item,
                    null);
            Button btnReport = (Button) reportItemView.findViewById(R.id.btn1);
            btnReport.setText(context.getString(R.string.topic_Report));
            btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    listener.onReportReply(reply);
                }
            });
            View divider = reportItemView.findViewById(R.id.show_divler);
            // Report comes last, so its divider shows whenever any of the four earlier items is
            // present.
            if (copyCount == 0 && updateCount == 0 && topCount == 0 && deleteCount == 0) {
                divider.setVisibility(View.GONE);
            }
            items.addView(reportItemView);
        }


        // 设置好参数之后再show
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // offsets below need.
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();

        // A y offset of minus (item height + popup height) moves the popup from below the anchor
        // to just above it. The x offset is half the spare screen width, and top-level replies
        // shift a further 42 dp left: at 1080 px, a 600 px popup and density 3, that is (1080 -
        // 600) / 2 - 126 = 114 px, against 240 px for a sub-reply.
        window.showAsDropDown(itemView, parent == null ? (DisplayUtils.getScreenWidth(context) -  popupWidth) / 2 - DisplayUtils.dp2px(context, 42) : (DisplayUtils.getScreenWidth(context) -  popupWidth) / 2, - itemView.getHeight() -  popupHeight);
        // Registered with PopupManager, like the call menu.
        PopupManager.getInstance().register(window);
        cover.setVisibility(View.VISIBLE);
    }

    /**
     * Uses a resource message that mentions the sub-replies when the reply has any, and a fixed
     * message otherwise. Only the positive button calls listener.onDeleteReply; cancel just
     * dismisses.
     */
    public void confirmDelete(final TopicReply reply) {

        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(reply.getSecond_data() != null && reply.getSecond_data().size() != 0 ? context.getString(R.string.note_delete_reply) : "真的要删除此回复吗？");
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                listener.onDeleteReply(reply);
            }
        });
        dialog.show();
    }

}
