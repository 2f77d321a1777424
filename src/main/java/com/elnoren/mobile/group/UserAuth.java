package com.elnoren.mobile.group;

/**
 * The current user's rights in a topic: on the topic and on its replies.
 */
public class UserAuth {
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }
}
