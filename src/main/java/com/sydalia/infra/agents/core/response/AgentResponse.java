/*
 * Runs one agent command and turns its outcome into XML. sendAndAnalyze checks permissions and
 * sends the operation to the agent, or reads a supplied reply string instead. It hands the reply
 * stream to the subclass's analyzeResponse and stores failures in m_error instead of throwing
 * them. toXml must follow; it emits either the subclass's result or the stored error plus the
 * agent's last cached status. The fields hold the state of the latest sendAndAnalyze call on this
 * instance.
 */
package com.sydalia.infra.agents.core.response;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.AgentOperationIvp;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.InputStream;

import org.jdom.Element;

/**
 * 
 * This class should be extended by abstract class. Then, every agent command should be matched to one of this abstract sub-classes.  
 * The command and its sub-classes handle the depiction logic and the XML creation 
 */

public abstract class AgentResponse {
	
	/**
	 * Error number for wrapped analysis errors that are not general errors; the general case uses
	 * 11502 instead.
	 */
	public static int ERROR_CODE_WRAPPER = 11509;
	public static String RESPONSE = "agent-response";
	
	/**
	 * Replaced on each send and closed in sendAndAnalyze's finally block; subclasses read it
	 * through readLine or getReader.
	 */
	private ScriptInputStreamFilter m_reader; //status (+START, +STOP, etc.) followed by resources or optional data
	private AgentWithStatus m_agent;
	/**
	 * Null after a successful analysis; otherwise it holds the failure that toXml reports.
	 */
	private Throwable m_error;
	private Element m_originalRequest;
	private AgentOperation m_request;
	
	//depicting the success indication is analyzed by sub-class
	protected abstract void analyzeResponse(Throwable sendIvpError) throws PssInternalException;
	public abstract void addResultXml(Element response) throws PssInternalException;

	/**
	 * @param operation (agent request) i.e. status, start, stop 
	 */
	public void sendAndAnalyze(AgentWithStatus agent, AgentOperation operation, Element originalRequest, String alternateAgentResponse) throws PssInternalException {
		// Cleared first so that an error from an earlier call on this instance is not reported
		// again.
		m_error = null;
		m_agent = agent;
		// This exception escapes to the caller, unlike every later failure, which is stored in
		// m_error.
		if (agent == null) {
			throw new InfraException(null, "agent is null");
		}
		m_request = operation;
		m_originalRequest = originalRequest;
		boolean sendIvpProblem = false; //special treatment for IVP send problem. See bellow
		try {
			operation.verifyPermissions(originalRequest, agent);
			
			//sending errors to IVP are going to be reported as IVP error
			//other send errors are reported like any other web call
			if (operation instanceof AgentOperationIvp) {
				// The flag is set just before sending and cleared just after, so only a failure
				// inside sendRequestToAgent for an IVP operation takes the special path;
				// permission and analysis failures are stored directly.
				sendIvpProblem = true;
			}
			sendRequestToAgent(operation, alternateAgentResponse);
			sendIvpProblem = false;
			analyzeResponseWrapper(null);
		} catch (Throwable e) {
			// For IVP, the send failure is handed to analyzeResponse so it is recorded as an IVP
			// message; only a failure of that analysis is stored.
			if (sendIvpProblem) {
				try {
					analyzeResponseWrapper(e);
				} catch (Throwable e2) {
					m_error = e2;
				}
			} else {
				m_error = e; 
			}
		} finally {
			// Null when no reply stream has been opened on this instance.
			if (m_reader != null) {
				m_reader.close();
			}
		}
	}
	
	/**
	 * Returns false and leaves the exception untouched unless its message code is the general
	 * error. Otherwise it sets error number 11502, the agent's parameters and the operation
	 * description, then returns true.
	 */
	public static boolean wrapWithGenrealError(InfraException agentException, Parameters parameters, AgentOperation request) throws PssInternalException {
		if (agentException.getUiMessage().getCode() != UiMessage.CODE_GENERAL_ERROR) {
			return false;
		}
		agentException.setErrorNumber(11502);
		agentException.setParameters(parameters);
		agentException.setParameter("operation", request.getRequestDescription());
		return true;		
	}
	
	/**
	 * Only PssInternalException is wrapped; other throwables reach sendAndAnalyze unchanged.
	 */
	private void analyzeResponseWrapper(Throwable sendIvpError) throws PssInternalException {
		try {
			analyzeResponse(sendIvpError);
		} catch (PssInternalException e) {
			InfraException agentException = new InfraException(e, "error in agent response");
			// For a specific error, the original code and its text in the agent's language become
			// parameters, so the wrapping 11509 message still shows them.
			if (!wrapWithGenrealError(agentException, m_agent.getResourceParameters(), m_request)) {
				int originalCode = e.getUiMessage().getCode();
				UiLanguage language = m_agent.getLanguage();
				String originalDescription = e.getUiMessage().getText(language, false);
				agentException.setErrorNumber(AgentResponse.ERROR_CODE_WRAPPER);
				agentException.setParameters(m_agent.getResourceParameters());
				agentException.setParameter("code", originalCode);
				agentException.setParameter("message", originalDescription);
				agentException.setParameter("operation", m_request.getRequestDescription());
			}
			
			// Uses the original exception's log resource when the wrapper reports log data;
			// otherwise it uses 1001600.
			String logResource = "1001600";
			if (agentException.logDataExists()) {
				logResource = e.getLogResource();
			}
			
			agentException.setLogData(logResource, new Object[] {m_agent.getProductCode(), m_agent.getInstallationCode(), m_agent.getServer().getName(), m_request.getRequestDescription()});
			// Attaches the reply text read so far, so the log shows what the agent sent.
			agentException.addLogAdditionalParameter(m_reader.getAccumulatedStreamData());
			throw agentException;
		}
	}

	public Element toXml(boolean convertErrorToResource) throws PssInternalException {
		return toXml(convertErrorToResource, false);
	}

	/**
	 * translateKey is passed through to the agent's getKey for the AGENT_KEY element.
	 */
	public Element toXml(boolean convertErrorToResource, boolean translateKey) throws PssInternalException {
		Element response = new Element(RESPONSE);
		
		Element key = new Element("AGENT_KEY");
		key.setText(m_agent.getKey(translateKey));
		response.addContent(key);
		
		if (m_error != null) {
			// The stored error is logged again on every toXml call.
			Element error = ExceptionHandler.logAndReturnXmlError(m_error, AgentsLogger.getLogger());
			if (convertErrorToResource) {
				// With convertErrorToResource, only the element's name changes to resource; its
				// content stays.
				error.setName("resource");
			}
			response.addContent(error);
			
			//add the last cached status next to the error
			AgentResponseStatus status = AgentResponseStatus.getCachedAgentStatus(getAgent());
			// Null when no status reply has been cached for this agent under the current kind of
			// thread.
			if (status != null) {
				status.addResultXml(response);
			}
			
		} else {
			addResultXml(response);
		}
		
		return response;
	}
	
	private void sendRequestToAgent(AgentOperation operation, String alternateAgentResponse) throws PssInternalException {
		InputStream agentResult;
		// A supplied reply string replaces the real round trip and is parsed exactly like an agent
		// reply.
		if (alternateAgentResponse == null) {
			agentResult = m_agent.prepareAndSendRequest(operation);
		} else {
			EnhancedString tempString = new EnhancedString(alternateAgentResponse);
			agentResult = tempString.getInputStream();
		}
		m_reader = new ScriptInputStreamFilter(agentResult);
	}

	protected ScriptInputStreamFilter getReader() {
		return m_reader;
	}
	
	protected AgentWithStatus getAgent() {
		return m_agent;
	}
	
	protected Element getOriginalRequest() {
		return m_originalRequest;
	}
	
	/**
	 * Returns null at the end of the reply and logs each non-null line at finer level with the
	 * agent description. Read failures are rewrapped as InfraException.
	 */
	protected String readLine() throws PssInternalException {
		try {
			String line = m_reader.readLine();
			if (line != null) {
				AgentsLogger.getLogger().finer("line from agent (" + m_agent.getAgentDescription(UiLanguage.DEFAULT) + ") is:\n" + line);
			}
			return line;
		} catch (PssInternalException e) {
			throw new InfraException(e, "error reading line from agent response");
		}
	}
	
	public Throwable getResultError() {
		return m_error;
	}
}
