/*
 * Carries one reply as fields that only getters expose, except content, which setContent can
 * replace. Replies nest in two ways: replyTo holds a single TopicReply and second_data holds a
 * list of them. Code that walks a reply can therefore go down several levels, and it must allow
 * for null at each level, since nothing in this class sets these fields.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;

/**
 * A reply to a topic, or a sub-reply inside one (second_data). replyTo is the reply answered,
 * which carries the ids and name of the user it answered.
 */
public class TopicReply {
    private long id;
    private String content;
    private List<AtToInfo> atTo;
    private long creater_id;
    private long createrPuid;
    private String creater_name;
    private String createrFacility;
    private String photo;
    private long create_time;
    private String floor;
    private String updateText;
    private int top;
    private int praiseCount;
    private int isPraise;
    private ScoreItem score;
    /**
     * This is a full TopicReply, so the answered reply's own replyTo and second_data can be
     * reached from here too.
     */
    private TopicReply replyTo;
    private long replyToUid;
    private long replyToPuid;
    private String replyToName;
    /**
     * Each sub-reply is a TopicReply of its own and can in turn carry second_data.
     */
    private List<TopicReply> second_data;
    /**
     * TopicImage is Serializable, which lets these images travel in an Intent extra to
     * TopicImageViewerActivity. Its start method needs them in an ArrayList.
     */
    private List<TopicImage> img_data;
    private List<Attachment> attachment;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * This is the only setter. Content can be replaced after the reply is built, but every other
     * field keeps its value.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public long getCreater_id() {
        return creater_id;
    }

    public long getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public String getPhoto() {
        return photo;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getFloor() {
        return floor;
    }

    public String getUpdateText() {
        return updateText;
    }

    public int getTop() {
        return top;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public ScoreItem getScore() {
        return score;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public long getReplyToUid() {
        return replyToUid;
    }

    public long getReplyToPuid() {
        return replyToPuid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }
}
