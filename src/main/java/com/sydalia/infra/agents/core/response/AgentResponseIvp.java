/*
 * Parses the reply of the ivp command and stores its findings with the agent. analyzeResponse
 * deletes the agent's stored IVP results, then collects messages from the reply or from the send
 * failure passed in. It adds the messages found by IvpFactory and inserts the combined set when
 * any exist. addResultXml then shows the last cached status plus the collected messages and a GMT
 * creation time.
 */
package com.sydalia.infra.agents.core.response;

import com.sydalia.infra.agents.core.analyzer.IvpFactory;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractIvpAnalyzer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.resource.ResourceStream;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiMessages;

import org.jdom.Element;

public class AgentResponseIvp extends AgentResponseSuccessIndication {

	/**
	 * Accumulates messages from both sources; addIfNotExist keeps duplicates out.
	 */
	private UiMessages m_messages = new UiMessages();


	@Override
	public void addResultXml(Element response) throws PssInternalException {
		AgentResponseStatus status = AgentResponseStatus.getCachedAgentStatus(getAgent());
		if (status != null) {
			status.addResultXml(response);
		}
		// With no messages, neither IVP_ERRORS nor IVP_CREATE_TIME is added. The time is when the
		// XML is built, not when the check ran.
		if (m_messages.size() > 0) {
			Element errors = new Element("IVP_ERRORS");
			errors.addContent(m_messages.toXml());
			response.addContent(errors);
			
			String now = PsDateFormat.formatGMT(System.currentTimeMillis());
			response.addContent(new Element("IVP_CREATE_TIME").setText(now));
		}
	}

	@Override
	protected void analyzeResponse(Throwable sendIvpError) throws PssInternalException {	
		
		//Note, first line is not verified, it might be +FAIL
		
		getAgent().deleteIvp();
		getPsControlMessages(sendIvpError); //obtains IVP message form PS_CONTROL or message of sending the ivp
		getIvpAdditionalMessages();
		
		if (m_messages.size() > 0) {
			getAgent().insertIvp(m_messages);
		}
	}
	
	private void getPsControlMessages(Throwable sendIvpError) throws PssInternalException {
		try {
			// Rethrowing routes the send failure through the same catch as read errors, so it is
			// logged into m_messages as an IVP message.
			if (sendIvpError != null) {
				//sending the ivp request failed, report it as an ivp error
				throw sendIvpError;
			}
			boolean isSuccess = isSuccess();
			// A FAIL reply is followed by resources, each read as a message; after SUCCESS the
			// rest of the stream is not read here.
			if (isSuccess == false) {
				readIvpMessages();
			}
		} catch (Throwable e) {
			// Errors do not escape here; they become messages, so the additional IvpFactory checks
			// still run.
			AbstractIvpAnalyzer.logAgentIvpError(e, getAgent(), m_messages);
		}
	}

	private void getIvpAdditionalMessages() throws PssInternalException {
		IvpFactory analyzer = new IvpFactory(getAgent());
		UiMessages messages = analyzer.analyze();
		m_messages.addIfNotExist(messages);
	}
	
	private void readIvpMessages() throws PssInternalException {
		ResourceStream resourceStream = new ResourceStream(getReader());
		resourceStream.setMustProvideResource(true);
		try {
			m_messages.addIfNotExist(resourceStream.readAllResources());
		} catch (Exception e) {
			throw new InfraException(e, "error reading ivp messages");
		}
	}
	
	public UiMessages getIvpMessages() {
		return m_messages;
	}
}
