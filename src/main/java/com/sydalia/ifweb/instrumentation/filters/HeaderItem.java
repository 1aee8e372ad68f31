/*
 * Pairs a header name with a value pattern: "*" matches any value, any other pattern matches by
 * substring, and items sort by header, then by value.
 */
package com.sydalia.ifweb.instrumentation.filters;

/**
 * Holds Header and Value with logic to check equality.
 */
public class HeaderItem implements Comparable {
	public final String m_header;
	public final String m_value;
	private static final String ALL_VALUES = "*";
	private final boolean m_checkVal;
	
	public HeaderItem(final String header, final String value) {
		m_header = header;
		m_value = value;
		m_checkVal = !ALL_VALUES.equals(value);
	}

	public boolean doesValueMatch(final String value) {
		if (m_checkVal) {
			// Substring test, so the pattern gzip matches "x-gzip, deflate"; the value passed in
			// must be non-null.
			return (value.indexOf(m_value) != -1);
		} else {
			return true;
		}
	}
	
	@Override
	public String toString() {
		return "header='" + m_header + "', value='" + m_value + "', checkVal=" + m_checkVal;
	}

	@Override
	public int compareTo(final Object o) {
		final int rc = m_header.compareTo(((HeaderItem)o).m_header);
		return (rc == 0 ? m_value.compareTo(((HeaderItem)o).m_value) : rc);
	}
}
