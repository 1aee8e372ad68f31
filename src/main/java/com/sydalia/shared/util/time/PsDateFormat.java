package com.sydalia.shared.util.time;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The product's date and time text format, yyyy-MM-dd HH:mm:ss.SSS, in the local time zone or
 * in GMT. Parsing also takes yyyy-MM-dd HH:mm:ss and yyyy-MM-dd HH:mm.
 * A new SimpleDateFormat is used on each call, since SimpleDateFormat is not thread safe.
 */
public class PsDateFormat
{
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String FORMAT_NO_MILLISECONDS = "yyyy-MM-dd HH:mm:ss";

	/** Length of the text yyyy-MM-dd HH:mm */
	private static final int NO_SECONDS = 16;
	/** Length of the text yyyy-MM-dd HH:mm:ss */
	private static final int NO_MILLIS = 19;

	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	private static SimpleDateFormat getFormat(String pattern, boolean gmt)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (gmt)
			format.setTimeZone(GMT);
		return format;
	}

	public static String format(long time)
	{
		return format(new Date(time));
	}

	public static String format(Date date)
	{
		return getFormat(FORMAT, false).format(date);
	}

	public static String formatGMT(long time)
	{
		return formatGMT(new Date(time));
	}

	public static String formatGMT(Date date)
	{
		return getFormat(FORMAT, true).format(date);
	}

	public static String formatGMTNoMilliseconds(long time)
	{
		return getFormat(FORMAT_NO_MILLISECONDS, true).format(new Date(time));
	}

	/**
	 * Parses local time text.
	 */
	public static Timestamp parse(String text) throws ParseException
	{
		return parse(text, false);
	}

	/**
	 * Parses GMT time text.
	 */
	public static Timestamp parseGMT(String text) throws ParseException
	{
		return parse(text, true);
	}

	/**
	 * The timestamp whose local date and time text is the GMT text of the given time, as
	 * parse(formatGMT(time)) gives.
	 */
	public static Timestamp getTimestampGMT(long time) throws PssInternalException
	{
		try
		{
			return parse(formatGMT(time));
		}
		catch (ParseException e)
		{
			throw new InfraException(e, "error translating time " + time + " to GMT timestamp");
		}
	}

	private static Timestamp parse(String text, boolean gmt) throws ParseException
	{
		if (text == null)
			throw new ParseException("null time text", 0);
		// the short forms are completed as TimeTranslationTool does
		String full = text.trim();
		if (full.length() == NO_SECONDS)
			full += ":00.000";
		else if (full.length() == NO_MILLIS)
			full += ".000";
		Date date = getFormat(FORMAT, gmt).parse(full);
		return new Timestamp(date.getTime());
	}
}
