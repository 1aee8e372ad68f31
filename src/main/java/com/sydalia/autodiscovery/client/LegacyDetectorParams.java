/*
 * Bundle of one legacy detector request: an optional host id, host name, message code, input text
 * and a flag for XML input. Sessions build it and pass it to the manager service.
 */
package com.sydalia.autodiscovery.client;

public class LegacyDetectorParams {
	
	private String m_hostName;
	private Integer m_hostId;
	private String m_msgCode;
	private String m_messageInput;
	private boolean m_isXmlInputStream;
	
	public LegacyDetectorParams(String hostName, String msgCode, String messageInput, boolean isXmlInputStream) {
		this(null, hostName, msgCode, messageInput, isXmlInputStream);
	}
	
	public LegacyDetectorParams(Integer hostId, String hostName, String msgCode, String messageInput, boolean isXmlInputStream) {
		m_hostId = hostId;
		m_hostName = hostName;
		m_msgCode = msgCode;
		m_messageInput = messageInput;
		m_isXmlInputStream = isXmlInputStream;
	}
	
	public String getHostName() {
		return m_hostName;
	}
	
	public Integer getHostId() {
		return m_hostId;
	}
	
	public String getMessageInput() {
		return m_messageInput;
	}
	
	public String getMsgCode() {
		return m_msgCode;
	}
	
	public boolean getIsXmlInputStream() {
		return m_isXmlInputStream;
	}
	
	/**
	 * Masks credentials for logging: in multiline mode each line that begins with "password " is
	 * replaced whole, so "user a\npassword x" prints as "user a\npassword *****". The host id and
	 * the XML flag are not printed.
	 */
	public String toString() {
		return "Host: " + m_hostName + " msgCode: " + m_msgCode + " input stream: "
				+ (m_messageInput == null ? null : m_messageInput.replaceAll("(?m)^password .*$", "password *****"));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
	         return true;
	      // The exact-class check means a subclass instance never equals a LegacyDetectorParams.
	      // Every field, including the XML flag, must match, and two nulls count as equal.
	      if ((obj == null) || (obj.getClass() != this.getClass()))
	         return false;
	      // object must be LegacyDetectorParams at this point
	      LegacyDetectorParams other = (LegacyDetectorParams)obj;
	      return (m_hostId == other.m_hostId ||
	    		  (m_hostId != null && m_hostId.equals(other.m_hostId))) &&           
    			  (m_hostName == other.m_hostName ||
    			  (m_hostName != null && m_hostName.equals(other.m_hostName))) && 
    			  (m_msgCode == other.m_msgCode ||
    			(m_msgCode != null && m_msgCode.equals(other.m_msgCode))) &&
    			  (m_messageInput == other.m_messageInput ||
    			(m_messageInput != null && m_messageInput.equals(other.m_messageInput))) && 
    			  	m_isXmlInputStream == other.m_isXmlInputStream;
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		// Sums the hashes of the four object fields after a single 31* step. The XML flag is left
		// out, which still gives equal objects equal hashes.
		hash = 31 * hash + (null == m_hostId ? 0 : m_hostId.hashCode()) +
				(null == m_hostName ? 0 : m_hostName.hashCode()) +
				(null == m_msgCode ? 0 : m_msgCode.hashCode()) +
				(null == m_messageInput ? 0 : m_messageInput.hashCode());
		return hash;
    }
}
