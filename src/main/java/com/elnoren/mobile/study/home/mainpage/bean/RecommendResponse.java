package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * Home recommendation reply (no caller reads its fields).
 */
public class RecommendResponse {
}
