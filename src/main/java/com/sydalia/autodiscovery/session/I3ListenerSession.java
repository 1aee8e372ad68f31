/*
 * Runs message codes on a host through its i3 listener, sending each request as its own
 * ClientRequestor exchange rather than holding an open connection. isConnected, connectAndLogin0
 * and runCommandByMsgCode all go through sendMessageByI3Communication. It builds the request data,
 * addresses it by server id or by host name, and maps communication failures to SessionException
 * statuses. runCommandByMsgCode then turns those statuses into ADException types, and because
 * nothing stays open between calls, physicalClose has nothing to release.
 */
package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.session.ConnectionProperties;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.main.MainInformation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Session that sends message codes to the i3 listener of the host.
 */
public class I3ListenerSession extends AbstractADTransportSession 
{

	/**
	 * Construction new session from connectionProperties
	 * @param properties
	 */
	protected I3ListenerSession(ConnectionProperties properties)
	{
		super (properties);
	}

//------------------------------------------
//
// Functional Methods:
//
//------------------------------------------
	public boolean isConnected ()
	{
		// Probes the listener with the configured is-connected message code and no input; any
		// SessionException is logged and counts as not connected.
		boolean rc = false;
		String output = null;
		try
		{
			ADConfig adConfig = ADConfig.getADConfig();
			StringWriter writer = new StringWriter();
			String hostName = m_connectionProperties.getHostName();
                        Integer serverId = m_connectionProperties.getServerId();
			sendMessageByI3Communication(serverId, hostName, "IN",
				adConfig.getI3ListenerSessionIsConnectedMsgCode(),
				null, false, adConfig.getI3ListenerSessionTimeout(), writer);
			output = writer.toString();
			// Only a reply starting with the configured prefix counts; extra trailing text is
			// allowed.
			if (output.startsWith(adConfig.getI3ListenerSessionIsConnectedReply()) )
			{
				rc = true;
			}
		}
		catch (SessionException ex)
		{
			ADLogger.focalLogger.log(Level.WARNING, "1005101", new Object [] {this}, ex);
		}
		return rc;
	}

	public String runCommandByMsgCode(I3DetectorCommand command, long timeout)
		throws ADException
	{
            
		ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE,"requested to run command "+command+" on host: "+ 
				m_connectionProperties.getHostName()+ " with timeout: "+
				timeout, null);

		String output = null;
		String hostName = "";
		try
			{
			StringWriter writer = new StringWriter();
			hostName = m_connectionProperties.getHostName();
                        Integer serverId = m_connectionProperties.getServerId();
			sendMessageByI3Communication(serverId, hostName, "IN", command.getMsgCode(), 
                command.getInputStream(), command.getIsXmlInputStream(), timeout, writer);
			// Trimmed, so leading and trailing whitespace from the listener does not reach the
			// caller.
			output = writer.toString().trim();
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE,"run command: "+command+" has returned: "+ output, null);
			return output;
		}
		catch (SessionException ex)
		{
			// Timeout and session-creation statuses keep their meaning; every other
			// SessionException status, GENERAL_PROBLEM included, becomes COMMUNICATION_PROBLEM.
			int exceptionType = ADException.COMMUNICATION_PROBLEM;
			if (ex.getExceptionStatus() == ITLException.TIMEOUT_PROBLEM)
			{
				exceptionType = ADException.TIMEOUT_PROBLEM;
			}
			else if (ex.getExceptionStatus() == ITLException.CREATE_SESSION_PROBLEM)
			{
				exceptionType = ADException.CREATE_SESSION_PROBLEM;
			}
			throw new ADException("1005228", 
					new Object [] {command.getMsgCode(), hostName, Long.valueOf(timeout)}, 
						exceptionType, ex);
		}
	}

	public void connectAndLogin0()
		throws ADException
	{
		// Login is only a reachability probe; a failed probe is reported as
		// CREATE_SESSION_PROBLEM.
		if (!isConnected())
		{
			throw new ADException("1005230", 
				new Object [] {getHostName()}, ADException.CREATE_SESSION_PROBLEM);
		}
	}

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------
//		PRIVATE FUNCTIONAL CODE
//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

	private static void sendMessageByI3Communication(Integer serverId ,String hostname,
        String productCode, String msgCode,
		InputStream commandInput,
        boolean isXMLFormat,
		long timeout, Writer resultWriter)
			throws SessionException
	{
		InputStream inputStream = null;		
		try
		{
            // For a ByteArrayInputStream available() is the count of unread bytes, so null or
            // exhausted input is sent as one space in the i3 encoding.
            if (commandInput == null || commandInput.available() <= 0)
			{
				ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE,
				"Due to empty input, input stream was changed to"+
				" \" \" for msgCode: "+msgCode + " on host: "+hostname, null);
				commandInput = new ByteArrayInputStream(" ".getBytes(
							ADConfig.getADConfig().getI3ListenerSessionI3Encoding()));
			}
                        
	    ClientData data;
        // XML input is parsed into a JDOM Document with external general and parameter entities
        // turned off; a parse error reaches the Throwable handler below as COMMUNICATION_PROBLEM.
        if (isXMLFormat) {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities of the input document
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(commandInput);
            data = new ClientData(doc);

        } else {
            data = new ClientData(commandInput);
        }
        
		String alias;
		// Example: with no server id, host db01 and product code IN, the alias is
		// /server_n_code/db01/IN; with server id 42 it is /server_id/42.
		if (serverId == null) 
                {
			alias = "/server_n_code/"+hostname+"/"+productCode;
		}
		else
		{
			MainInformation.setMainThread(true);
			alias = "/server_id/"+serverId;
		}
				
		ClientRequestor requestor = new ClientRequestor(msgCode, alias);
		// The long timeout is cast to int, so it keeps its value only within int range.
		requestor.setTimeout((int) timeout);
		
		ClientData resp = requestor.sendAndReceive(data);
		
		inputStream = resp.getReturnedInputStream();
		// The reply is decoded with the same configured encoding used for the request input.
		StringUtils.readInputStreamToWriter(
               inputStream, resultWriter,
               ADConfig.getADConfig().getI3ListenerSessionI3Encoding());
		}
	catch (CommunicationException e)
	{
		// Timeouts and connect errors get their own statuses so runCommandByMsgCode can report
		// them as TIMEOUT_PROBLEM and CREATE_SESSION_PROBLEM.
		if (CommunicationConnectException.isTimeoutError(e))
		{
			throw new SessionException("Communication Exception (Interrupted) "+
				"because of timeout", ITLException.TIMEOUT_PROBLEM, e);
		}
		else if (CommunicationConnectException.isConnectError(e))
		{
			throw new SessionException("Communication Exception was thrown",
				ITLException.CREATE_SESSION_PROBLEM, e);
		}
		throw new SessionException("Communication Exception was thrown",
			ITLException.COMMUNICATION_PROBLEM, e);
	}
	catch (IOException e)
	{
		// Covers failures from available() and from reading the reply.
		throw new SessionException("Unable to read input stream due to IOException",
				ITLException.COMMUNICATION_PROBLEM, e);
	}
	catch (Throwable e)
	{
		throw new SessionException("Unable to send message to i3",
				ITLException.COMMUNICATION_PROBLEM, e);
	}
	finally
	{
		try
		{
			// Only the reply stream is closed here; the caller's input stream is left open. A
			// close failure is thrown from finally as GENERAL_PROBLEM and takes the place of any
			// exception already propagating.
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		}
		catch (IOException e)
		{
			throw new SessionException("Unable to close input stream due to IOException",
				ITLException.GENERAL_PROBLEM, e);
		}
	}
	}

	protected long getDefaultSessionTransportSessionTimeout()
	{
		return ADConfig.getADConfig().getI3ListenerSessionTimeout();
	}

	/**
	 * Empty because no connection is held between requests.
	 */
	public void physicalClose() throws ADException {
	}
	
	public String getWorkingDir()
	{
	    return null;
	}
	
	public String getSessionType()
	{
		return "I3ListenerSession";
	}
    
	public String getLastUsedInjector()
	{
		return "I3 BA";
	}
	
	protected void postLoginActions() throws ADException
	{
		// Do nothing
	}
}
