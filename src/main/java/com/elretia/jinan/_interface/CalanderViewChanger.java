package com.elretia.jinan._interface;

/**
 * 行程表变化后通知日历视图刷新
 */
public interface CalanderViewChanger {
    void change();
}
