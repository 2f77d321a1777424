/*
 * Actions the emoji panel reports to its host: sending text with a ChatMsgReply, selecting a
 * position, an expression or a smile, and cancelling.
 */
package lib.app.mobile.chat.emoji;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * 表情面板的操作。
 */
public interface OnSmileItemClickListener {
    boolean onSendText(CharSequence text, ChatMsgReply msgReply);

    void onItemSelected(int position);

    void onExpressionClick(ExpressionInfo item);

    void onCancel();

    void onSmileClick(SmileUtils.SmileItem smile);
}
