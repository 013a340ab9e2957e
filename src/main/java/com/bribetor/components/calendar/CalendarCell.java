package com.bribetor.components.calendar;

/**
 * 月历中的一个日期格子，month 从 1 开始。
 */
public class CalendarCell {

	private int year;
	private int month;
	private int dayOfMonth;

	CalendarCell(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}
}
