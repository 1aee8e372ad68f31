/*
 * Holds an inclusive range of IP addresses converted to numbers, rejects a range whose end is
 * below its start, and keeps the original strings for display.
 */
package com.sydalia.ifweb.instrumentation.filters;

/**
 * IP range.
 */
public class IPRange {
	private final String m_formStr;
	private final String m_toStr;
	private final long m_from;
	private final long m_to;

	public IPRange(final String from, final String to) {
		m_formStr = from;
		m_toStr = to;
		m_from = Utils.convertIPStrToLong(from);
		m_to = Utils.convertIPStrToLong(to);
		if (m_to < m_from) {
			throw new IllegalArgumentException("IP range is illegal");
		}
	}
	
	@Override
	public String toString() {
		return "from: " + m_formStr + "(" + m_from + ") - to: " + m_toStr + "(" + m_to + ")";
	}

	public boolean isInRange(final long ip) {
		// Both ends are inclusive, so equal from and to bounds match exactly one address.
		return ((ip >= m_from) && (ip <= m_to));
	}

	public String getFrom() {
		return m_formStr;
	}

	public String getTo() {
		return m_toStr;
	}
}
