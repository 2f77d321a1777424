/*
 * Holds one row of the notice list, either a received notice or a sent letter, told apart by
 * sendTag, with a getter and setter for each field. Counts, read flags and pinning sit beside the
 * content and raw-string payloads. No field is derived from another, so each change must be
 * written through its own setter.
 */
package com.elnoren.mobile.notify;

/**
 * A notice or letter of the notice list: received (sendTag 0) or sent (sendTag 1); top 1 is pinned.
 */
public class NoticeInfo {
    /**
     * Int id set through setId, separate from the string idCode.
     */
    private int id;
    private String logo;
    private String title;
    private String content;
    /**
     * The creator's puid as an int, while other classes here carry puids as strings, so comparing
     * them needs a conversion on one side.
     */
    private int createrPuid;
    private long insertTime;
    private String createrName;
    private String toNameStr;
    private int sourceType;
    private String tag;
    private String idCode;
    private int send_sign;
    /**
     * 1 when pinned; nothing here ties it to topTime, so pinning or unpinning should write both.
     */
    private int top;
    /**
     * count_all and count_read are independent counts with no check between them; a read ratio
     * needs a guard, since 3 read of 0 in integer division would throw.
     */
    private int count_all;
    private int count_read;
    /**
     * isread and readStatus are two separate fields; setting one never changes the other.
     */
    private int isread;
    private int readStatus;
    private int folderId;
    private String letterMode;
    private int allowComments;
    /**
     * receiverArrayStr, toccStr and issuingArrayStr stay raw strings; any structure inside them is
     * parsed by callers, not here.
     */
    private String receiverArrayStr;
    private String toccStr;
    private String editorId;
    /**
     * A flag beside both content and rtf_content; the class holds both texts and picks neither.
     */
    private int isRtf;
    private String rtf_content;
    private String extendParamStr;
    /**
     * Images and attachments are raw strings here, unlike Note, which keeps attachments as a list.
     */
    private String imgStr;
    private String attachment;
    private String replyStr;
    private String issuingDeptId;
    private String sourceUrl;
    private int isProcess;
    private int status;
    private String issuingArrayStr;
    /**
     * send_sign is a separate field; the received-or-sent split reads sendTag.
     */
    private int sendTag;
    /**
     * A long pin time, kept apart from top.
     */
    private long topTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getToNameStr() {
        return toNameStr;
    }

    public void setToNameStr(String toNameStr) {
        this.toNameStr = toNameStr;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public int getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public String getReceiverArrayStr() {
        return receiverArrayStr;
    }

    public void setReceiverArrayStr(String receiverArrayStr) {
        this.receiverArrayStr = receiverArrayStr;
    }

    public String getToccStr() {
        return toccStr;
    }

    public void setToccStr(String toccStr) {
        this.toccStr = toccStr;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public String getExtendParamStr() {
        return extendParamStr;
    }

    public void setExtendParamStr(String extendParamStr) {
        this.extendParamStr = extendParamStr;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    public String getIssuingDeptId() {
        return issuingDeptId;
    }

    public void setIssuingDeptId(String issuingDeptId) {
        this.issuingDeptId = issuingDeptId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIssuingArrayStr() {
        return issuingArrayStr;
    }

    public void setIssuingArrayStr(String issuingArrayStr) {
        this.issuingArrayStr = issuingArrayStr;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }
}
