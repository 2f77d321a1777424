package com.elnoren.mobile.study.home.homepage.bean;

/**
 * Home recommendation bean (no caller reads its fields).
 */
public class RecommendCount {
}
