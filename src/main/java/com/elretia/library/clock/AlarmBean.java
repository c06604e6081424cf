/*
 * Holds one reminder's wall-clock ring time in milliseconds, its notification text and the trip
 * id. It is Serializable so AlarmService can put it in an Intent extra.
 */
package com.elretia.library.clock;

import java.io.Serializable;

/**
 * 当前设定的闹钟：响铃时间、提醒标题（"HH:mm 行程标题"）和行程 id
 */
public class AlarmBean implements Serializable {
    public long time;
    public String title;
    public String id;

    public AlarmBean(long time, String title, String id) {
        this.time = time;
        this.title = title;
        this.id = id;
    }
}
