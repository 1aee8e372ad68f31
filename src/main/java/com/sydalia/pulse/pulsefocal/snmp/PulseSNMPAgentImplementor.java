/*
 * Answers SNMP get, set and get-next requests for metric data through the SNMP library's
 * SNMPv1AgentInterface. startListener opens that interface on the port and version that
 * refreshSettings loads from i3AlertsSNMPUtil, and registers this object so the library calls
 * processRequest and processGetNextRequest for incoming PDUs. Each variable binding is answered
 * only when the community is public and i3AlertsSNMPUtil accepts the OID. The handle methods look
 * up the metric and its value or write the new value. pulseSNMPException error types are turned
 * into SNMP get or set exceptions with a one-based error index. stopListenerIfActivated closes the
 * interface and clears it so the agent can be started again.
 */
package com.sydalia.pulse.pulsefocal.snmp;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.logic.Metric;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import edu.drexel.gicl.sevy.snmp.SNMPBadValueException;
import edu.drexel.gicl.sevy.snmp.SNMPGetException;
import edu.drexel.gicl.sevy.snmp.SNMPObject;
import edu.drexel.gicl.sevy.snmp.SNMPObjectIdentifier;
import edu.drexel.gicl.sevy.snmp.SNMPOctetString;
import edu.drexel.gicl.sevy.snmp.SNMPPDU;
import edu.drexel.gicl.sevy.snmp.SNMPRequestListener;
import edu.drexel.gicl.sevy.snmp.SNMPSequence;
import edu.drexel.gicl.sevy.snmp.SNMPSetException;
import edu.drexel.gicl.sevy.snmp.SNMPVariablePair;
import edu.drexel.gicl.sevy.snmp.SNMPv1AgentInterface;

import java.io.PrintWriter;

public class PulseSNMPAgentImplementor implements SNMPRequestListener
{
	/**
	 * These are the error types carried by pulseSNMPException. handleSetLegacyError and
	 * handleGetLegacyError map each one to an SNMP error status, and any unknown type is treated
	 * as general.
	 */
	public static final int TYPE_GENERAL_ERROR = 0;

	public static final int TYPE_READ_ONLY_SET = 1;

	public static final int TYPE_NOT_AVAILABLE = 2;

	private i3AlertsSNMPUtil m_alertsSnmpUtil;

	private SNMPv1AgentInterface m_agentInterface;

	/**
	 * Port and version stay null until refreshSettings runs; startListener and its logs read them,
	 * so the agent opens on whatever was loaded last.
	 */
	private Integer AGENT_PORT = null;

	private String SNMP_VERSION = null;

	/**
	 * This is the version code passed to SNMPv1AgentInterface: 0 when the configured version is
	 * exactly v1, and 1 otherwise.
	 */
	private int packageTranslatedVersion;

	/**
	 * Bindings from requests carrying any other community string are left out of the response.
	 */
	private final String READ_COMMUNITY = "public";

	private static LogServices rLogger = FocalController.rLogger;

	public PulseSNMPAgentImplementor(i3AlertsSNMPUtil alertsSnmpUtil)
	{
		this.m_alertsSnmpUtil = alertsSnmpUtil;
	}

	/*
	 * starting SNMP listener method
	 */
	public void startListener(PulseSNMPerrorStream errorStream) throws PssException
	{
		// The agent interface writes its diagnostic output into the error stream's piped writer.
		PrintWriter pWriter = new PrintWriter(errorStream.getPipedWriter());

		try
		{
			m_agentInterface = new SNMPv1AgentInterface(this.packageTranslatedVersion, AGENT_PORT, pWriter);

			m_agentInterface.addRequestListener(this);
			m_agentInterface.setReceiveBufferSize(5120); // 5K SNMP Get request/message buffer
			m_agentInterface.startReceiving();
			rLogger.log(LogServices.CONFIG, "3575004", new Object[]
			{ AGENT_PORT});
			rLogger.log(LogServices.CONFIG, "3575008", new Object[]
			{ SNMP_VERSION});
			rLogger.log(LogServices.CONFIG, "3575012", new Object[]
			{ READ_COMMUNITY});
		}
		catch (Exception e)
		{
			rLogger.log(LogServices.WARNING, "3590065", e);

			String errMsg = "Error initializing SNMP agent with parameters:\n" + " SNMP version : " + SNMP_VERSION + "\n" + " SNMP port : " + AGENT_PORT
					+ "\n" + " Make sure these parameters are correct and the SNMP port is available.";
			// Any setup failure is logged with its cause at WARNING and rethrown as PssException
			// 4006, whose message names the version and port tried.
			throw new PssException(4006, "PulseSnmpAgentImplementor->startListener", errMsg);
		}
	}

	/*
	 * stopping the agent (only if activated).
	 */
	public void stopListenerIfActivated() throws Exception
	{
		// Clearing the field after closing the socket makes a second call do nothing.
		if (m_agentInterface != null)
		{
			m_agentInterface.stopReceiving();
			m_agentInterface.stopListenerSocket();
			m_agentInterface = null;
		}
	}

	/**
	 * This function sets the attributes of the SNMP Agent from the parameter values held by i3AlertsSNMPUtil.
	 */
	private void agentInitParameters()
	{
		this.AGENT_PORT = m_alertsSnmpUtil.getAgentListeningPort();
		this.SNMP_VERSION = m_alertsSnmpUtil.getAgentListeningVersion();

		// Only the exact string v1 maps to 0; any other value, such as v2c, maps to 1.
		if (SNMP_VERSION.equals("v1"))
		{
			this.packageTranslatedVersion = 0;
		}
		else
		{
			this.packageTranslatedVersion = 1;
		}
	}

	/**
	 * This function refreshes the attributes of the SNMP Agent. Call this method to reflect changes in the SNMP
	 * parameters (port number / version)
	 */
	public synchronized void refreshSettings()
	{
		agentInitParameters();
	}

	/*
	 * handling the SNMP get and set requests.
	 */
	public SNMPSequence processRequest(SNMPPDU requestPDU, String community) throws SNMPGetException, SNMPSetException
	{
		byte t = requestPDU.getPDUType();
		// -96 is a get request, -93 is a set request
		if ((t == -96) || (t == -93))
		{
			// Bindings are handled in request order. A null OID stops the loop, so later bindings
			// are dropped and the bindings answered so far are returned.
			SNMPSequence snmpsequence = requestPDU.getVarBindList();
			SNMPSequence Responsesequence = new SNMPSequence();
			for (int i = 0; i < snmpsequence.size(); i++)
			{
				SNMPSequence snmpvarindbind = (SNMPSequence) snmpsequence.getSNMPObjectAt(i);
				SNMPObjectIdentifier snmpOID = (SNMPObjectIdentifier) snmpvarindbind.getSNMPObjectAt(0);
				if (snmpOID == null)
				{
					break;
				}

				// A binding that fails the community or OID check is skipped without raising an
				// error, so the response can be shorter than the request.
				if ((community.equals(this.READ_COMMUNITY)) && m_alertsSnmpUtil.checkPreciseOid(snmpOID.toString()))
				{
					if (t == -93)
					{
						SNMPObject snmpValue = snmpvarindbind.getSNMPObjectAt(1);
						Responsesequence = handleSetRequest(i, snmpOID, snmpValue, Responsesequence);
					}
					else if (t == -96)
					{
						Responsesequence = handleGetRequest(i, snmpOID, Responsesequence);
					}
				}
			}
			return Responsesequence;
		}
		else
		{
			// Any other PDU type returns null without examining the bindings.
			return null;
		}
	}

	public SNMPSequence processGetNextRequest(SNMPPDU requestPDU, String community) throws SNMPGetException
	{
		byte t = requestPDU.getPDUType();
		// -95 is a get-next request
		if (t == -95)
		{
			SNMPSequence snmpsequence = requestPDU.getVarBindList();
			SNMPSequence Responsesequence = new SNMPSequence();
			for (int i = 0; i < snmpsequence.size(); i++)
			{
				SNMPSequence snmpvarindbind = (SNMPSequence) snmpsequence.getSNMPObjectAt(i);
				SNMPObjectIdentifier snmpOID = (SNMPObjectIdentifier) snmpvarindbind.getSNMPObjectAt(0);
				if (snmpOID == null)
				{
					break;
				}
				// This uses the same community and OID filter as processRequest, and each accepted
				// binding is answered by handleGetNext.
				if ((community.equals(this.READ_COMMUNITY)) && m_alertsSnmpUtil.checkPreciseOid(snmpOID.toString()))
				{
					Responsesequence = handleGetNext(i, snmpOID, Responsesequence);
				}
			}
			return Responsesequence;
		}
		else
		{
			return null;
		}
	}

	private SNMPSequence handleSetRequest(int i, SNMPObjectIdentifier snmpOID, SNMPObject snmpValue, SNMPSequence Responsesequence)
			throws SNMPSetException
	{
		String oid = snmpOID.toString();
		String newVal = snmpValue.toString();
		// An empty new value is refused before anything is written, with status 2 and the
		// one-based index of the binding.
		if (newVal.equals(""))
		{
			// empty value - report the parameter as unavailable
			rLogger.log(LogServices.WARNING, "3575035", new Object[]
			{ oid});
			SNMPSetException e = new SNMPSetException("Trying to get unavailable parameter. Look at i3 Inform Alerts log", i + 1,
					2);
			throw e;
		}
		try
		{
			m_alertsSnmpUtil.setOidValue(oid, newVal);
		}
		catch (pulseSNMPException e1)
		{
			// Errors from setOidValue keep their type through handleSetLegacyError, so a read-only
			// target gives status 4.
			SNMPSetException e = handleSetLegacyError(e1, i);
			throw e;
		}
		try
		{
			// On success the response echoes the requested OID with the value just set.
			SNMPVariablePair newPair = new SNMPVariablePair(snmpOID, snmpValue);
			Responsesequence.addSNMPObject(newPair);
		}
		catch (SNMPBadValueException ex)
		{
			throw new SNMPSetException("Unexpected error", i + 1, 3);
		}
		return Responsesequence;
	}

	private SNMPSequence handleGetRequest(int i, SNMPObjectIdentifier snmpOID, SNMPSequence Responsesequence) throws SNMPGetException
	{
		SNMPVariablePair newPair = null;
		try
		{
			String oid = snmpOID.toString();
			Metric metric = m_alertsSnmpUtil.getMetric(oid);

			// Both a missing metric and an OID outside the metric's items end as status 5 general
			// errors through handleGetLegacyError.
			if (metric == null)
			{ // no metric associated with this OID -> general error
				throw new pulseSNMPException(PulseSNMPAgentImplementor.TYPE_GENERAL_ERROR);
			}
			// check if the item requested to get is within the items - no else throw an exception!
			String oidStr = m_alertsSnmpUtil.getCurrentOid(oid, metric.metricItems);

			if (oidStr == null)
			{ // the requested item is not within the items of the metric ->
				// general error
				throw new pulseSNMPException(PulseSNMPAgentImplementor.TYPE_GENERAL_ERROR);
			}

			// The root OID, with or without the leading dot, is answered with an empty string
			// instead of an item value.
			String value;

			// Build the metric list of items
			if (oidStr.equalsIgnoreCase(".1.3.6.1.4.1.2608.1000") || oidStr.equalsIgnoreCase("1.3.6.1.4.1.2608.1000"))
			{
				value = "";
			}
			else
			{
				value = m_alertsSnmpUtil.getOidValue(oidStr, metric);
			}

			newPair = new SNMPVariablePair(snmpOID, new SNMPOctetString(value));
			Responsesequence.addSNMPObject(newPair);
		}
		catch (SNMPBadValueException ex)
		{
		}
		catch (pulseSNMPException e)
		{
			SNMPGetException ex = handleGetLegacyError(e, i);
			throw ex;
		}
		return Responsesequence;
	}

	private SNMPSetException handleSetLegacyError(pulseSNMPException e, int index)
	{
		SNMPSetException SNMPe = null;
		// Error indexes are one-based: a failure on the third binding (index 2) reports index 3.
		int errorIndex = index + 1;
		int errorType = e.getErrorType();
		int errorStatus;
		// Unavailable maps to status 2, read-only to 4, and general or any unrecognised type to 5.
		switch (errorType)
		{
			case TYPE_NOT_AVAILABLE:
				errorStatus = 2;
				SNMPe = new SNMPSetException("Trying to set unavailable parameter. Look at i3 Inform Alerts log", errorIndex, errorStatus);
			break;
			case TYPE_READ_ONLY_SET:
				errorStatus = 4;
				SNMPe = new SNMPSetException("Trying to set a read-only variable. Look at i3 Inform Alerts log", errorIndex, errorStatus);
			break;
			default: // case TYPE_GENERAL_ERROR:
				errorStatus = 5;
				SNMPe = new SNMPSetException("General error. Look at i3 alerts log", errorIndex, errorStatus);
		}
		return SNMPe;
	}

	private SNMPGetException handleGetLegacyError(pulseSNMPException e, int index)
	{
		SNMPGetException SNMPe = null;
		int errorIndex = index + 1;
		int errorType = e.getErrorType();
		int errorStatus;
		// Get has no read-only case, so only the unavailable (2) and general (5) statuses arise.
		switch (errorType)
		{
			case TYPE_NOT_AVAILABLE:
				errorStatus = 2;
				SNMPe = new SNMPGetException("Trying to get unavailable parameter. Look at i3 Inform Alerts log", errorIndex, errorStatus);
			break;
			default: // case TYPE_GENERAL_ERROR:
				errorStatus = 5;
				SNMPe = new SNMPGetException("General error. Look at i3 Inform Alerts log", errorIndex, errorStatus);
		}
		return SNMPe;
	}

	private SNMPSequence handleGetNext(int i, SNMPObjectIdentifier snmpOID, SNMPSequence Responsesequence) throws SNMPGetException
	{
		SNMPVariablePair newNextPair = null;
		try
		{
			String oid = snmpOID.toString();
			Metric metric = m_alertsSnmpUtil.getMetric(oid);

			if (metric == null)
			{ // no metric associated with this OID -> general error
				throw new pulseSNMPException(PulseSNMPAgentImplementor.TYPE_GENERAL_ERROR);
			}

			// check if the item requested to get is within the items - no else throw an exception!
			String oidStr = m_alertsSnmpUtil.getNextOid(oid, metric.metricItems);

			// Unlike handleGetRequest, an OID with no next item is reported as unavailable with
			// status 2, not as a general error.
			if (oidStr == null)
			{ // the requested item is not within the items of the metric ->
				// the OID is not available - exception
				// SNMP_error_NoSuchName
				throw new pulseSNMPException(PulseSNMPAgentImplementor.TYPE_NOT_AVAILABLE);
			}

			String value;

			// Build the metric list of items
			if (oidStr.equalsIgnoreCase(".1.3.6.1.4.1.2608.1000") || oidStr.equalsIgnoreCase("1.3.6.1.4.1.2608.1000"))
			{
				value = "";
			}
			else
			{
				value = m_alertsSnmpUtil.getOidValue(oidStr, metric);
			}

			// The response pairs the requested OID with an inner pair holding the next OID and its
			// value.
			SNMPObjectIdentifier newOid = new SNMPObjectIdentifier(oidStr);
			newNextPair = new SNMPVariablePair(newOid, new SNMPOctetString(value));
			SNMPVariablePair newPair = new SNMPVariablePair(snmpOID, newNextPair);
			Responsesequence.addSNMPObject(newPair);
		}
		catch (edu.drexel.gicl.sevy.snmp.SNMPBadValueException ex)
		{
		}
		catch (pulseSNMPException e)
		{
			SNMPGetException ex = handleGetLegacyError(e, i);
			throw ex;
		}
		return Responsesequence;
	}
}
