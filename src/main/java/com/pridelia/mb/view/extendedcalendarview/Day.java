/*
 * Immutable year, month and day value produced by the calendar's grid cells.
 */
package com.pridelia.mb.view.extendedcalendarview;

/**
 * 日历上的一天：月份从0开始（与Calendar.MONTH相同）
 */
public class Day {
	private int year;
	private int month;
	private int day;

	public Day(int year, int month, int day) {
		this.year = year;
		// Month is 0-based, so new Day(y, 0, 5) is 5 January.
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
