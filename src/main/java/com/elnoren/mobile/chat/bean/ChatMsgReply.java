package com.elnoren.mobile.chat.bean;

/**
 * 发送时引用回复的消息。
 */
public class ChatMsgReply {
}
