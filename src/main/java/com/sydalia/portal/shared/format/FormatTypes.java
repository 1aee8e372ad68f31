package com.sydalia.portal.shared.format;

/**
 * The display formats a field (column) of a portlet can have, with the unit shown next to the
 * field caption ("unit." + unit is a key of the general resource).
 */
public enum FormatTypes
{
	STRING("string", "none"),
	NUMBER("number", "number"),
	FLOAT("float", "number"),
	PERCENTAGE_FLOAT("percentage-float", "percent"),
	DATE("date", "date"),
	DURATION("duration-HH:MI:SS.T", "time"),
	ICON("icon", "none"),
	LINK("link", "none"),
	HTML("html", "none"),
	STRING_HTML_LINK("stringHTMLLink", "none");

	private final String m_strFormat;
	private final String m_strUnit;

	private FormatTypes(String strFormat, String strUnit)
	{
		m_strFormat = strFormat;
		m_strUnit = strUnit;
	}

	/**
	 * @return the format name used in the fields XML
	 */
	public String getFormat()
	{
		return m_strFormat;
	}

	/**
	 * @return the format of that name, or null
	 */
	public static FormatTypes getFormatType(String strFormat)
	{
		for (FormatTypes formatType : values()) {
			if (formatType.m_strFormat.equals(strFormat)) {
				return formatType;
			}
		}
		return null;
	}

	public static boolean isFormatExist(String strFormat)
	{
		return getFormatType(strFormat) != null;
	}

	/**
	 * @return the unit of the format; "none" for a format that is not known
	 */
	public static String getUnitForFormat(String strFormat)
	{
		FormatTypes formatType = getFormatType(strFormat);
		return formatType == null ? "none" : formatType.m_strUnit;
	}
}
