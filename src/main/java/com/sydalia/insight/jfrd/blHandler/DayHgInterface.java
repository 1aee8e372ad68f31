/*
 * Day-of-week and hour-group accessors shared by baseline list elements.
 */
package com.sydalia.insight.jfrd.blHandler;

public interface DayHgInterface {
	
	void setHourGroup(int hourGroup);
	void setDayOfWeek(int dayOfWeek);
	int getHourGroup();
	int getDayOfWeek();

	
}
