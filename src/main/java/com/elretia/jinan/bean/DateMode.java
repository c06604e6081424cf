/*
 * Holds one day as Gregorian numbers and lunar text plus a weekday; toString joins the numbers
 * with no zero padding.
 */
package com.elretia.jinan.bean;

/**
 * 农历、公历
 * 
 */
public class DateMode {
	/** 公历 */
	public int scheduleYear;
	public int scheduleMonth;
	public int scheduleDay;
	/** 农历 */
	public String nongliYear;
	public String scheduleLunarDay;
	public String week;

	@Override
	public String toString() {
		return scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;
	}
}
