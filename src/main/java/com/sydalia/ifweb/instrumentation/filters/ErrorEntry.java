package com.sydalia.ifweb.instrumentation.filters;

/**
 * This class is used to record errors in the filter. At this moment
 * it is used only to display the errors in the filter management application.
 *
 */
class ErrorEntry {
	/**
	 * One immutable record. The time is epoch milliseconds, and the throwable may be null.
	 */
	private final long m_time;
	private final String m_errorMsg;
	private final Throwable m_th;
	private final String m_level;
	private final String m_contextName;
	private final String m_instanceId;

	/**
	 * Context and instance id are "NA" when the caller gives no value.
	 */
	public ErrorEntry(final long time, final String errorMsg, final Throwable th, final String level, final String contextName, final String instanceId) {
		m_time = time;
		m_errorMsg = errorMsg;
		m_th = th;
		m_level = level;
		m_contextName = contextName;
		m_instanceId = instanceId;
	}

	public long getTime() {
		return m_time;
	}

	public String getErrorMsg() {
		return m_errorMsg;
	}

	public Throwable getException() {
		return m_th;
	}

	public String getLevel() {
		return m_level;
	}

	public String getContextName() {
		return m_contextName;
	}

	public String getInstanceId() {
		return m_instanceId;
	}
}
