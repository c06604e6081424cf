package com.elretia.jinan._interface;

/**
 * 标记接口：挂在 MainActivity 里、由它管理 actionbar 菜单的页面（fragment）。
 * MainActivity.onAttachFragment 先转换成这个类型，再转换成 IGetCurrentDay。
 */
public interface ActionbarMenuView {
}
