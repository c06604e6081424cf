package com.elretia.jinan.bean;

/**
 * 行程(月份)对象
 */
public class MonthJourneyMode {
	// 天
	public int day;
	// 农历
	public String lunarDay;
	// default -1
	public int color = -1;
	// 是否有行程
	public boolean isSchedu = false;
	// 具体地点
	public String city = null;
}
