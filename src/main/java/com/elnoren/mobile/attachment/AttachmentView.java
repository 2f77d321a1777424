/*
 * Shows an Attachment as padded one-line text naming its kind, with a trailing arrow appended when
 * asked.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.R;

import common.util.DisplayUtils;

/**
 * One attachment as a card line: its kind, and the tail arrow when shown.
 */
public class AttachmentView extends TextView {

    public AttachmentView(Context context) {
        super(context);
        // 8dp converted to pixels for the screen density, used on all four sides.
        int padding = DisplayUtils.dp2px(context, 8);
        setPadding(padding, padding, padding, padding);
    }

    public void setAttachment(Attachment attachment, boolean showTailView) {
        // Type 26 reads as voice, 29 as video, and any other type as file.
        int kind = attachment.getAttachmentType() == 26 ? R.string.attachment_voice
                : attachment.getAttachmentType() == 29 ? R.string.attachment_video : R.string.attachment_file;
        setText(getContext().getString(kind) + (showTailView ? "  ›" : ""));
    }
}
