package com.sydalia.ux.timeFrame.service;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Works out the time frames the UX screens show: the summary level a time frame is shown at, and,
 * for statistical data, the from and to times widened to whole units of that level. Time zone
 * offsets are the client's, in minutes, as the browser gives them (GMT minus local time, e.g.
 * -120 for GMT+2).
 */
public class TimeFrameService {

	/** Summary levels from the finest to the coarsest. */
	private static final String[] SUMMARY_LEVELS = {"T", "H", "D", "W", "M"};
	/** The longest time frame (ms) shown at each summary level; longer ones use "M". */
	private static final long[] SUMMARY_LEVEL_MAX_RANGES = {86400000L, 7 * 86400000L, 92 * 86400000L, 366 * 86400000L};
	/** One time slice is 15 minutes. */
	private static final long TIME_SLICE_MILLIS = 15 * 60 * 1000L;

	/**
	 * The environment or instance the client last initialized the time frame for; it answers for
	 * requests that carry no identifier of their own.
	 */
	private static String s_contextId = null;

	/**
	 * Sets the environment (isEnvId) or instance the following time frames are for.
	 *
	 * @throws PssInternalException when the id is not an environment or instance id (a number)
	 */
	public void init(String id, boolean isEnvId) throws PssInternalException {
		try {
			Long.parseLong(id.trim());
		} catch (Exception e) {
			throw new PssInternalException("Illegal " + (isEnvId ? "environment" : "instance") + " id: " + id, e);
		}
		synchronized (TimeFrameService.class) {
			s_contextId = id.trim();
		}
	}

	/**
	 * Picks the summary level of the from-to range, at least minSummaryLevel. Statistical data is
	 * kept per unit of its summary level, so its from time is moved back to the start of its unit
	 * and its to time forward to the end of its unit; other data keeps the times as given.
	 *
	 * @param offset the client's time zone offset in minutes
	 * @param fromTimeZoneOffset the client's offset at the from time, when daylight saving makes it
	 *        differ from offset; 0 takes offset
	 * @param toTimeZoneOffset likewise at the to time
	 */
	public TimeFrameServiceResponse getTimeFrame(long from, long to, String identifier, String productId, String minSummaryLevel,
			boolean isStatistical, long offset, int fromTimeZoneOffset, int toTimeZoneOffset) {
		String summaryLevel = calcSummaryLevel(to - from, minSummaryLevel);

		long frameFrom = from;
		long frameTo = to;
		if (isStatistical) {
			long fromOffset = (fromTimeZoneOffset != 0) ? fromTimeZoneOffset : offset;
			long toOffset = (toTimeZoneOffset != 0) ? toTimeZoneOffset : offset;
			frameFrom = unitStart(from, summaryLevel, fromOffset);
			long toUnitStart = unitStart(to, summaryLevel, toOffset);
			frameTo = (toUnitStart == to) ? to : unitEnd(toUnitStart, summaryLevel, toOffset);
		}

		return new TimeFrameServiceResponse(frameFrom, frameTo, summaryLevel, getIdentifier(identifier), productId);
	}

	/**
	 * The orientation time frame of a point: the whole unit of summaryLevel that holds the from
	 * time, shown at the summary level of its length, so a point drills into a finer level.
	 *
	 * @param offset the client's time zone offset in minutes
	 */
	public TimeFrameServiceResponse calcOrientationTimeFrame(long from, String productId, String summaryLevel, long offset) {
		long frameFrom = unitStart(from, summaryLevel, offset);
		long frameTo = unitEnd(frameFrom, summaryLevel, offset);

		return new TimeFrameServiceResponse(frameFrom, frameTo, calcSummaryLevel(frameTo - frameFrom, SUMMARY_LEVELS[0]),
				getIdentifier(null), productId);
	}

	private static String getIdentifier(String identifier) {
		if (identifier != null) {
			return identifier;
		}
		synchronized (TimeFrameService.class) {
			return s_contextId;
		}
	}

	private static String calcSummaryLevel(long range, String minSummaryLevel) {
		int level = SUMMARY_LEVEL_MAX_RANGES.length;
		for (int i = 0; i < SUMMARY_LEVEL_MAX_RANGES.length; i++) {
			if (range <= SUMMARY_LEVEL_MAX_RANGES[i]) {
				level = i;
				break;
			}
		}
		return SUMMARY_LEVELS[Math.max(level, getLevelIndex(minSummaryLevel))];
	}

	private static int getLevelIndex(String summaryLevel) {
		for (int i = 0; i < SUMMARY_LEVELS.length; i++) {
			if (SUMMARY_LEVELS[i].equals(summaryLevel)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Start of the unit of summaryLevel that holds time: the time slice, hour, day, week (from
	 * Monday) or month, in the client's local time.
	 */
	private static long unitStart(long time, String summaryLevel, long offsetMinutes) {
		long localShift = offsetMinutes * 60000L;
		int levelIndex = getLevelIndex(summaryLevel);
		if (levelIndex == 0) {
			return Math.floorDiv(time - localShift, TIME_SLICE_MILLIS) * TIME_SLICE_MILLIS + localShift;
		}

		// The calendar runs in GMT over local times, so its fields are the client's local fields.
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTimeInMillis(time - localShift);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		if (levelIndex >= 2) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (levelIndex == 3) {
			int daysFromMonday = (cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
			cal.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
		} else if (levelIndex == 4) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTimeInMillis() + localShift;
	}

	/**
	 * End of the unit of summaryLevel that starts at unitStart.
	 */
	private static long unitEnd(long unitStart, String summaryLevel, long offsetMinutes) {
		long localShift = offsetMinutes * 60000L;
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(unitStart - localShift);
		switch (getLevelIndex(summaryLevel)) {
		case 0:
			return unitStart + TIME_SLICE_MILLIS;
		case 1:
			cal.add(Calendar.HOUR_OF_DAY, 1);
			break;
		case 2:
			cal.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case 3:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		default:
			cal.add(Calendar.MONTH, 1);
			break;
		}
		return cal.getTimeInMillis() + localShift;
	}
}
