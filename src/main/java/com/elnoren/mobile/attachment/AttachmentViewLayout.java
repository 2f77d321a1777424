package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The attachments of a note or reply, one card each, top to bottom.
 */
public class AttachmentViewLayout extends LinearLayout {

    public interface OnItemLongClickListener {
        boolean onItemLongClick(boolean isImageAttachment, AttachmentView attachmentView);
    }

    private boolean showTailView = true;
    private OnItemLongClickListener onItemLongClickListener;

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Applies to the cards of the next setAttachmentList. */
    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setAttachmentList(List<Attachment> attachments) {
        removeAllViews();
        for (Attachment attachment : attachments) {
            final AttachmentView view = new AttachmentView(getContext());
            view.setAttachment(attachment, showTailView);
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Voice and video cards: no attachment type of an image is known.
                    return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(false, view);
                }
            });
            addView(view);
        }
    }
}
