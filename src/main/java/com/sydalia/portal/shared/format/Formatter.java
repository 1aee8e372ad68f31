package com.sydalia.portal.shared.format;

import com.sydalia.portal.shared.Resource;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the values of an adapter response for display, by the format of their field
 * (see {@link FormatTypes}). Numbers are shown in the locale of the portlet resource, dates
 * (GMT timestamps "yyyy-MM-dd HH:mm:ss") in the time zone of the user. A numeric value that is
 * empty or not a number is shown as "N/A"; values of other formats are shown as they are.
 */
public class Formatter
{
	/** Display text of a numeric value that is missing or not a number. */
	public static final String NOT_AVAILABLE = "N/A";

	private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Result of a format call; m_strValue is the text to display.
	 */
	public static class FormatResults
	{
		public String m_strValue;

		public FormatResults(String strValue)
		{
			m_strValue = strValue;
		}
	}

	private Locale m_locale;
	private TimeZone m_timeZone = TimeZone.getDefault();

	/**
	 * @param resWebApp resource of the portlet webapp; its locale is used for numbers
	 * @param strWebAppName name of the portlet webapp (the formats are the same for all webapps)
	 */
	public Formatter(Resource resWebApp, String strWebAppName)
	{
		m_locale = resWebApp != null && resWebApp.getLocale() != null ? resWebApp.getLocale() : Locale.getDefault();
	}

	public TimeZone getTimeZone()
	{
		return m_timeZone;
	}

	public void setTimeZone(TimeZone timeZone)
	{
		m_timeZone = timeZone;
	}

	/**
	 * @param strValue the value as it came in the response
	 * @param strFormat the format name of the field
	 */
	public FormatResults format(String strValue, String strFormat)
	{
		FormatTypes formatType = FormatTypes.getFormatType(strFormat);
		if (formatType == null) {
			return new FormatResults(strValue);
		}
		switch (formatType) {
			case NUMBER:
				return new FormatResults(formatNumber(strValue, 0));
			case FLOAT:
				return new FormatResults(formatNumber(strValue, 2));
			case PERCENTAGE_FLOAT:
				String strNumber = formatNumber(strValue, 2);
				return new FormatResults(NOT_AVAILABLE.equals(strNumber) ? strNumber : strNumber + "%");
			case DURATION:
				return new FormatResults(formatDuration(strValue));
			case DATE:
				return new FormatResults(formatDate(strValue));
			default:
				return new FormatResults(strValue);
		}
	}

	private String formatNumber(String strValue, int intFractionDigits)
	{
		double dblValue;
		try {
			dblValue = Double.parseDouble(strValue.trim());
		} catch (Exception e) {
			return NOT_AVAILABLE;
		}
		NumberFormat numberFormat = NumberFormat.getNumberInstance(m_locale);
		numberFormat.setMinimumFractionDigits(intFractionDigits);
		numberFormat.setMaximumFractionDigits(intFractionDigits);
		return numberFormat.format(dblValue);
	}

	/**
	 * A duration in seconds as HH:MM:SS.T (tenths of a second).
	 */
	private String formatDuration(String strValue)
	{
		double dblSeconds;
		try {
			dblSeconds = Double.parseDouble(strValue.trim());
		} catch (Exception e) {
			return NOT_AVAILABLE;
		}
		long lngTenths = Math.round(dblSeconds * 10);
		long lngHours = lngTenths / 36000;
		long lngMinutes = (lngTenths / 600) % 60;
		long lngSeconds = (lngTenths / 10) % 60;
		return String.format("%02d:%02d:%02d.%d", lngHours, lngMinutes, lngSeconds, lngTenths % 10);
	}

	/**
	 * A GMT timestamp shown in the time zone of the user; a value that is not a timestamp is
	 * shown as it is.
	 */
	private String formatDate(String strValue)
	{
		if (strValue == null) {
			return "";
		}
		try {
			SimpleDateFormat gmtFormat = new SimpleDateFormat(TIMESTAMP_PATTERN);
			gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = gmtFormat.parse(strValue.trim());
			SimpleDateFormat userFormat = new SimpleDateFormat(TIMESTAMP_PATTERN);
			userFormat.setTimeZone(m_timeZone);
			return userFormat.format(date);
		} catch (ParseException e) {
			return strValue;
		}
	}
}
