package com.sydalia.portal.timeFrame;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.general.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * The time frame the portlets show. The time-frame portlet submits it and it is kept in the
 * application session, so every portlet of the user reads the same time frame; each portlet stores
 * it in its own preferences ("timeParametersString", "timeFrameLocalString" and "summaryLevel"),
 * where its renderer reads it.
 */
public class TimeFrame
{
	protected static final String PREF_TIME_PARAMETERS	= "timeParametersString";
	protected static final String PREF_TIME_FRAME_LOCAL	= "timeFrameLocalString";
	protected static final String PREF_SUMMARY_LEVEL	= "summaryLevel";

	/** Summary levels from the finest to the coarsest. */
	private static final String[] SUMMARY_LEVELS = {"T", "H", "D", "W", "M"};
	/** The longest time frame (ms) shown at each summary level; longer ones use "M". */
	private static final long[] SUMMARY_LEVEL_MAX_RANGES = {86400000L, 7 * 86400000L, 92 * 86400000L, 366 * 86400000L};

	private static final String LOCAL_FORMAT = "MMM d,yyyy HH:mm";

	/**
	 * Reads the current time frame (the submitted one, or the one stored in the portlet, or the last
	 * day), works out its dates and its summary level, at least minSummaryLevel.
	 *
	 * @param blnStore whether to store the time frame in the portlet preferences
	 */
	public TimeFrameParametersASD updateTimeParametersPortlet(PortletRequest req, Resource res, User user, String minSummaryLevel, boolean blnStore)
	{
		PortletPreferences pf = req.getPreferences();
		String timeParametersASD = (String) req.getPortletSession().getAttribute(getKey(PREF_TIME_PARAMETERS), PortletSession.APPLICATION_SCOPE);
		if (timeParametersASD == null || "".equals(timeParametersASD)) {
			timeParametersASD = pf.getValue(getKey(PREF_TIME_PARAMETERS), "");
		}
		TimeFrameParametersASD params = newParameters();
		if (!"".equals(timeParametersASD)) {
			params.read(timeParametersASD);
		}
		calculate(params, minSummaryLevel);
		if (blnStore) {
			store(pf, params, user);
		}
		return params;
	}

	/**
	 * Takes a submitted time frame: works out its dates and summary level and keeps it for all the
	 * portlets of the session and in the portlet preferences.
	 */
	public TimeFrameParametersASD setTimeParameters(TimeFrameParametersASD params, PortletRequest req, Resource res, User user)
	{
		calculate(params, SUMMARY_LEVELS[0]);
		req.getPortletSession().setAttribute(getKey(PREF_TIME_PARAMETERS), params.getTimeParametersASD(), PortletSession.APPLICATION_SCOPE);
		store(req.getPreferences(), params, user);
		return params;
	}

	/**
	 * The daily and coarser summaries are made by GMT days, so they are shown in GMT; finer ones are
	 * shown in the time zone of the user.
	 */
	public TimeZone getTimeZone(User user, String summaryLevel)
	{
		if (getLevelIndex(summaryLevel) >= getLevelIndex("D")) {
			return TimeZone.getTimeZone("GMT");
		}
		return user.getTimeZone();
	}

	/**
	 * @return the name under which this time frame keeps the given value
	 */
	protected String getKey(String name)
	{
		return name;
	}

	/**
	 * @return the parameters of the default time frame, the last day
	 */
	protected TimeFrameParametersASD newParameters()
	{
		return new TimeFrameParametersASD(TimeFrameParametersASD.RADIO_RELATIVE, "D", "1", "", "", "", "0");
	}

	/**
	 * Sets the from and to dates of a relative time frame (the last timePeriod units up to now, or
	 * up to the to date when that is given and the from date is not) and the summary level.
	 */
	protected void calculate(TimeFrameParametersASD params, String minSummaryLevel)
	{
		long to = parseTime(params.getToDate(), System.currentTimeMillis());
		if (params.isRelative()) {
			to = System.currentTimeMillis();
		}
		if (params.isRelative() || parseTime(params.getFromDate(), -1) == -1) {
			GregorianCalendar from = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			from.setTimeInMillis(to);
			from.add(getCalendarField(params.getUnit()), -(int) parseTime(params.getTimePeriod(), 1));
			params.setFromDate(String.valueOf(from.getTimeInMillis()));
		}
		params.setToDate(String.valueOf(to));

		long range = to - Long.parseLong(params.getFromDate());
		int level = SUMMARY_LEVEL_MAX_RANGES.length;
		for (int i = 0; i < SUMMARY_LEVEL_MAX_RANGES.length; i++) {
			if (range <= SUMMARY_LEVEL_MAX_RANGES[i]) {
				level = i;
				break;
			}
		}
		params.setSummaryLevel(SUMMARY_LEVELS[Math.max(level, getLevelIndex(minSummaryLevel))]);
		params.buildTimeParametersASD();
	}

	private void store(PortletPreferences pf, TimeFrameParametersASD params, User user)
	{
		SimpleDateFormat format = new SimpleDateFormat(LOCAL_FORMAT, Locale.US);
		format.setTimeZone(getTimeZone(user, params.getSummaryLevel()));
		String local = format.format(new Date(Long.parseLong(params.getFromDate()))) + " to "
			+ format.format(new Date(Long.parseLong(params.getToDate())));
		try {
			pf.setValue(getKey(PREF_TIME_PARAMETERS), params.getTimeParametersASD());
			pf.setValue(getKey(PREF_TIME_FRAME_LOCAL), local);
			pf.setValue(getKey(PREF_SUMMARY_LEVEL), params.getSummaryLevel());
			pf.store();
		} catch (Exception e) {
			throw new IllegalStateException("Failed to store the time frame in the portlet preferences", e);
		}
	}

	private static int getLevelIndex(String summaryLevel)
	{
		for (int i = 0; i < SUMMARY_LEVELS.length; i++) {
			if (SUMMARY_LEVELS[i].equals(summaryLevel)) {
				return i;
			}
		}
		return 0;
	}

	private static int getCalendarField(String unit)
	{
		if ("H".equals(unit)) {
			return Calendar.HOUR_OF_DAY;
		} else if ("W".equals(unit)) {
			return Calendar.WEEK_OF_YEAR;
		} else if ("M".equals(unit)) {
			return Calendar.MONTH;
		}
		return Calendar.DAY_OF_MONTH;
	}

	private static long parseTime(String value, long defaultValue)
	{
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
