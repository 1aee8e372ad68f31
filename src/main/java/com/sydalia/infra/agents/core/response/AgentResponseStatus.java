/*
 * Parses status-style replies (status, start, stop) and keeps the latest parsed instance per agent
 * in a static cache. analyzeResponse reads the success line, then the status line, and after
 * SUCCESS with FAULT or BROKEN also a diagnostic, then caches itself. After FAIL it reads a
 * resource and throws it. Other responses call getCachedAgentStatus to show the last known status
 * next to errors or IVP results.
 */
package com.sydalia.infra.agents.core.response;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.resource.ResourceStream;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlFlat;

import java.util.Hashtable;

import org.jdom.Element;

public class AgentResponseStatus extends AgentResponseSuccessIndication {
	
	/**
	 * Static and shared by all threads; Hashtable synchronizes each put and get. A key is the
	 * main-thread flag followed by the agent key, so main-thread and other callers keep separate
	 * entries, e.g. "trueK" and "falseK" for agent key K.
	 */
	private static Hashtable<String, AgentResponseStatus> m_agentsStatusCache = new Hashtable<String, AgentResponseStatus>();

	/**
	 * UNKNOWN with time 0 until a status line is read.
	 */
	private AgentStatus m_status = AgentStatus.UNKNOWN;
	private long m_statusTime = 0;
	private UiMessage m_diagnostic;

	@Override
	public void addResultXml(Element response) throws PssInternalException {
		response.addContent(new Element("STATUS").setText(getStatus()));
		String time = "";
		// Time 0 means no status was read; STATUS_TIME is then empty while STATUS_TIME_LONG shows
		// 0.
		if (m_statusTime != 0) {
			time = PsDateFormat.formatGMT(m_statusTime);
		}
		response.addContent(new Element("STATUS_TIME").setText(time));
		response.addContent(new Element("STATUS_TIME_LONG").setText(Long.toString(m_statusTime)));
	}
	
	public static String getStatus(Element response) throws PssInternalException {
		// Reads the STATUS text from an element built by toXml, via the path
		// "agent-response/STATUS".
		return new XmlFlat(response).getElementText(AgentResponse.RESPONSE + "/" + "STATUS");
	}

	@Override
	protected void analyzeResponse(Throwable sendIvpError) throws PssInternalException {
		boolean success = isSuccess();
		// The status line is read and cached even after FAIL, before the failure is thrown.
		readStatus(success);
		if (success == false) {
			handleFailFromAgent();
		}
	}
	
	private void readStatus(boolean success) throws PssInternalException {
		String status = readLine();
		if (status == null) {
			throw new InfraException(null, "missing status on agent response. Status should be one of (+START, +STOP, etc.)");
		}
		m_status = AgentStatus.produce(status);
		// The diagnostic is read only after SUCCESS with FAULT or BROKEN; after FAIL, the next
		// resource is the failure message instead.
		if (success && (AgentStatus.FAULT == m_status || AgentStatus.BROKEN == m_status)) {
			readDiagnostic();
		}
		saveStatusCacheNow();
	}
	
	private void readDiagnostic() throws PssInternalException {
		ResourceStream resourceStream = new ResourceStream(getReader());
		resourceStream.setMustProvideResource(false);
		m_diagnostic = resourceStream.readResource();
	}
	
	private void saveStatusCacheNow() throws PssInternalException {
		//the cache key is prefixed by whether the caller runs on the main thread
		boolean prefix = MainThread.isMainThread();
		// The time is stamped when caching, and this instance itself is stored, so later reads see
		// these values.
		m_statusTime = System.currentTimeMillis();
		m_agentsStatusCache.put(prefix + getAgent().getKey(false), this);
	}
	
	private void handleFailFromAgent() throws PssInternalException {
		UiMessage uiMessage = new ResourceStream(getReader()).readResource();
		InfraException exception = new InfraException(uiMessage);
		// Thrown into analyzeResponseWrapper, which wraps it with the agent and operation details.
		exception.setLogData("1001606", null);
		throw exception;
	}
	
	public static AgentResponseStatus getCachedAgentStatus(AgentWithStatus agent) throws PssInternalException {	
		//the cache key is prefixed by whether the caller runs on the main thread
		boolean prefix = MainThread.isMainThread();
		// Null when nothing has been cached for this agent on this kind of thread.
		AgentResponseStatus response = m_agentsStatusCache.get(prefix + agent.getKey(false));
	
		return response;
	}
	
	public String getStatus() {
		return m_status.getCode();
	}
	
	public UiMessage getDiagnostic() {
		return m_diagnostic;
	}
	
	public AgentStatus getAgentStatus() {
		return m_status;
	}
	
	public long getStatusTime() {
		return m_statusTime;
	}
	
	public void setStatusTime(long time) {
		m_statusTime = time;
	}
	
	public void setStatus(AgentStatus status) {
		m_status = status;
	}
}
