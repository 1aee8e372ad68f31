package com.sydalia.ux.timeFrame.service;

import java.io.Serializable;

/**
 * A time frame worked out by TimeFrameService, sent to the Flex client: its from and to times
 * (GMT ms), its summary level, and the identifier and product the client asked with.
 */
public class TimeFrameServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private long m_from;
	private long m_to;
	private String m_summaryLevel;
	private String m_identifier;
	private String m_productId;

	/**
	 * Needed by the remoting layer, which builds the object and then sets its properties.
	 */
	public TimeFrameServiceResponse() {
	}

	public TimeFrameServiceResponse(long from, long to, String summaryLevel, String identifier, String productId) {
		m_from = from;
		m_to = to;
		m_summaryLevel = summaryLevel;
		m_identifier = identifier;
		m_productId = productId;
	}

	public long getFrom() {
		return m_from;
	}

	public void setFrom(long from) {
		m_from = from;
	}

	public long getTo() {
		return m_to;
	}

	public void setTo(long to) {
		m_to = to;
	}

	public String getSummaryLevel() {
		return m_summaryLevel;
	}

	public void setSummaryLevel(String summaryLevel) {
		m_summaryLevel = summaryLevel;
	}

	public String getIdentifier() {
		return m_identifier;
	}

	public void setIdentifier(String identifier) {
		m_identifier = identifier;
	}

	public String getProductId() {
		return m_productId;
	}

	public void setProductId(String productId) {
		m_productId = productId;
	}

	@Override
	public String toString() {
		return "TimeFrameServiceResponse [from=" + m_from + ", to=" + m_to + ", summaryLevel=" + m_summaryLevel
			+ ", identifier=" + m_identifier + ", productId=" + m_productId + "]";
	}
}
