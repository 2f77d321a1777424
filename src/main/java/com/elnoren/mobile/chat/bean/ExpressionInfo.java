package com.elnoren.mobile.chat.bean;

/**
 * 表情商店里的一个表情。
 */
public class ExpressionInfo {
}
