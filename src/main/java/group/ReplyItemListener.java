package group;

import android.view.View;

import com.elnoren.mobile.group.TopicReply;

/**
 * What the screen showing a topic's replies does when the user acts on one.
 */
public interface ReplyItemListener {
    void onUserClick(String uid, String puid);

    /** The view the phone menu is shown over. */
    View getAnchorView();

    void onReplyClick(TopicReply reply, int position);

    void onPraiseClick(TopicReply reply);

    void onScoreClick(TopicReply reply, int position);

    void onScreenSelectChanged(int position, TopicReply reply, boolean selected);

    /** parent is null for a reply, the containing reply for a sub-reply. */
    void onEditReply(TopicReply reply, TopicReply parent, int index);

    void onReportReply(TopicReply reply);

    void onDeleteReply(TopicReply reply);
}
