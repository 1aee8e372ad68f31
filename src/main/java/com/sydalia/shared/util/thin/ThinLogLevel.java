/*
 * Logging level made of a display name and a numeric severity. A threshold level includes any
 * message level of equal or greater value, and numeric text maps back to the six predefined
 * constants.
 */
package com.sydalia.shared.util.thin;

public class ThinLogLevel
{
	public static final ThinLogLevel ALL = new ThinLogLevel("All", 0);
	public static final ThinLogLevel FINE = new ThinLogLevel("Fine", 10);
	public static final ThinLogLevel CONFIG = new ThinLogLevel("Config", 20);
	public static final ThinLogLevel INFO = new ThinLogLevel("Info", 30);
	public static final ThinLogLevel WARNING = new ThinLogLevel("Warning", 40);
	public static final ThinLogLevel SEVERE = new ThinLogLevel("Severe", 50);

	private String m_level;
	private int m_value;

	public ThinLogLevel(String level, int value)
	{
		m_level = level;
		m_value = value;
	}

	public String toString()
	{
		return m_level;
	}

	public int getValue()
	{
		return m_value;
	}

	/**
	 * Example: a threshold of INFO (30) includes WARNING (40) and INFO itself, but not FINE (10).
	 */
	public boolean includes(ThinLogLevel logged)
	{
		if (logged.m_value >= m_value)
			return true;

		return false;
	}

	public static ThinLogLevel produce(String levelString)
	{
		// Non-numeric text makes parseInt throw NumberFormatException.
		int level = Integer.parseInt(levelString);

		switch (level)
		{
			case 0:
				return ALL;
			case 10:
				return FINE;
			case 20:
				return CONFIG;
			case 30:
				return INFO;
			case 40:
				return WARNING;
			case 50:
				return SEVERE;
		}

		// Any other number, for example 15 or 60, falls back to CONFIG.
		return CONFIG;
	}
}
