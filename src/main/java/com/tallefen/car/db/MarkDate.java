package com.tallefen.car.db;

/**
 * One cell of the track calendar: the text shown (day of month or weekday name), the date
 * ("yyyy-MM-dd", null for header and filler cells) and whether that day has a track.
 */
public class MarkDate {

	private String day;
	private String date;
	private boolean mark;

	public String getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	public boolean isMark() {
		return mark;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}
}
