package com.elretia.jinan.util;

/**
 * 列表加载方式: 加载更多, 首次加载, 下拉刷新
 */
public enum AbsListViewLoad_Style {
    loadMore, load_default, load_refresh
}
