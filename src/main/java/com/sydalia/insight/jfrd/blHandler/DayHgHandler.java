package com.sydalia.insight.jfrd.blHandler;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.pw.HourGroupsManager;

import java.util.ArrayList;
import java.util.List;

public class DayHgHandler {

	private List dayHgList = new ArrayList();
	public static final int DAY_HG_NOT_FOUND = -1;

	public DayHgHandler() {
	}

	public List getDayHgList() {
		return dayHgList;
	}

	/**
	 * Works out the day of week and hour group of the GMT time, stores them in the object and
	 * appends it; any lookup failure is rethrown as message 3010032.
	 */
	public void addHourGroupForDay(long longDate, DayHgInterface dayHgObj) throws InsightException {
		int dayOfWeek;
		int hourGroup;
		try {
			HourGroupsManager.getInstance();
			dayOfWeek = HourGroupsManager.getDayOfWeekOfGMT(longDate);
			hourGroup = HourGroupsManager.getInstance().getHourGroupIdOfGMT(longDate);
		}
		catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010032"), e);
		}
		dayHgObj.setDayOfWeek(dayOfWeek);
		dayHgObj.setHourGroup(hourGroup);
		dayHgList.add(dayHgObj);
	}

	// return the index of the element with the day of week and hour group of the given date,
	// or DAY_HG_NOT_FOUND if there is none
	public int checkExistance(long longDate) throws InsightException {
		int dayOfWeek;
		int hourGroup;
		try {
			HourGroupsManager.getInstance();
			dayOfWeek = HourGroupsManager.getDayOfWeekOfGMT(longDate);
			hourGroup = HourGroupsManager.getInstance().getHourGroupIdOfGMT(longDate);
		}
		catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010032"), e);
		}
		// A linear scan that returns the first matching element; the week/month element at index 0
		// has -1 values, so it can only match if a lookup returns -1.
		for (int j = 0; j < dayHgList.size(); j++) {
			if ((((DayHgInterface) dayHgList.get(j)).getDayOfWeek() == dayOfWeek) &&
				(((DayHgInterface) dayHgList.get(j)).getHourGroup() == hourGroup)) {
				return j;
			}
		}
		return DAY_HG_NOT_FOUND;
	}

	// the week/month element is kept first in the list, with day and hour group -1
	public void setWeekMonthBlElm(DayHgInterface dayHg) {
		dayHg.setDayOfWeek( -1);
		dayHg.setHourGroup( -1);
		// Inserting at index 0 shifts every index returned earlier by checkExistance.
		dayHgList.add(0, dayHg);
	}

	public DayHgInterface getWeekMonthObj() {
		// Returns index 0 even when setWeekMonthBlElm was never called, so it is then just the
		// first day element.
		if (dayHgList.isEmpty()) {
			return null;
		}
		return (DayHgInterface) dayHgList.get(0);
	}

}
