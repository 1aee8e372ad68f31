package com.sydalia.portal.timeFrame;

/**
 * The time parameters of the portlets, as the time-frame portlets submit them and as they are kept
 * in the "timeParametersString" preference:
 * radioValue:R;unit:D;timePeriod:1;fromDate:&lt;GMT ms&gt;;toDate:&lt;GMT ms&gt;;summaryLevel:T;offset:0
 * (fields 3, 4 and 5 are the from and to times and the summary level).
 */
public class TimeFrameParametersASD
{
	/** Radio value of a time frame relative to now (the last timePeriod units). */
	static final String RADIO_RELATIVE = "R";

	private String m_radioValue;
	private String m_unit;
	private String m_timePeriod;
	private String m_fromDate;
	private String m_toDate;
	private String m_timeParametersASD;
	private String m_offset;
	private String m_summaryLevel = "";

	/**
	 * @param radioValue "R" for the last timePeriod units, any other value for the from and to dates
	 * @param unit the unit of timePeriod: "H" hours, "D" days, "W" weeks or "M" months
	 * @param timePeriod the number of units
	 * @param fromDate start of the time frame in GMT milliseconds
	 * @param toDate end of the time frame in GMT milliseconds
	 * @param timeParametersASD the time parameters string, "" until it is built
	 * @param offset the time zone offset of the client in minutes
	 */
	public TimeFrameParametersASD(String radioValue, String unit, String timePeriod, String fromDate, String toDate, String timeParametersASD, String offset)
	{
		m_radioValue = radioValue;
		m_unit = unit;
		m_timePeriod = timePeriod;
		m_fromDate = fromDate;
		m_toDate = toDate;
		m_timeParametersASD = timeParametersASD;
		m_offset = offset;
	}

	/**
	 * Reads the parameters back from a time parameters string; missing fields become "".
	 */
	void read(String timeParametersASD)
	{
		String[] values = {"", "", "", "", "", "", ""};
		String[] fields = timeParametersASD.split(";");
		for (int i = 0; i < fields.length && i < values.length; i++) {
			int index = fields[i].indexOf(':');
			values[i] = index == -1 ? "" : fields[i].substring(index + 1);
		}
		m_radioValue = values[0];
		m_unit = values[1];
		m_timePeriod = values[2];
		m_fromDate = values[3];
		m_toDate = values[4];
		m_summaryLevel = values[5];
		m_offset = values[6];
		m_timeParametersASD = timeParametersASD;
	}

	/**
	 * Builds the time parameters string from the parameters.
	 */
	String buildTimeParametersASD()
	{
		m_timeParametersASD = "radioValue:" + m_radioValue + ";unit:" + m_unit + ";timePeriod:" + m_timePeriod
			+ ";fromDate:" + m_fromDate + ";toDate:" + m_toDate + ";summaryLevel:" + m_summaryLevel + ";offset:" + m_offset;
		return m_timeParametersASD;
	}

	boolean isRelative()
	{
		return RADIO_RELATIVE.equals(m_radioValue);
	}

	String getUnit()
	{
		return m_unit;
	}

	String getTimePeriod()
	{
		return m_timePeriod;
	}

	String getFromDate()
	{
		return m_fromDate;
	}

	void setFromDate(String fromDate)
	{
		m_fromDate = fromDate;
	}

	String getToDate()
	{
		return m_toDate;
	}

	void setToDate(String toDate)
	{
		m_toDate = toDate;
	}

	String getTimeParametersASD()
	{
		return m_timeParametersASD;
	}

	public String getSummaryLevel()
	{
		return m_summaryLevel;
	}

	void setSummaryLevel(String summaryLevel)
	{
		m_summaryLevel = summaryLevel;
	}
}
