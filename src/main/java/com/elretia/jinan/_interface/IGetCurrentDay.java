package com.elretia.jinan._interface;

import java.util.Date;

/**
 * 日历页当前选中的日期
 */
public interface IGetCurrentDay {
    Date getCurrentSelected();
}
