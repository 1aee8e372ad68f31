/*
 * Builds SNMP traps that describe one metric alert and sends them to a single configured
 * destination. The constructor looks up the local host address once. refreshSettings copies the
 * destination host, port and version from the alerts utility into static fields, and sendTrap800
 * reads those fields, so refreshSettings must run before the first send. sendTrap800 cuts the
 * message to the configured size and picks one of two variable-binding layouts based on
 * Util.oldSNMPStyle. It then wraps the bindings in a v1 or v2 PDU. Both public methods are
 * synchronized on the instance, so a send never sees a half-applied settings refresh.
 */
package com.sydalia.pulse.pulsefocal.snmp;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import edu.drexel.gicl.sevy.snmp.SNMPBadValueException;
import edu.drexel.gicl.sevy.snmp.SNMPIPAddress;
import edu.drexel.gicl.sevy.snmp.SNMPObject;
import edu.drexel.gicl.sevy.snmp.SNMPObjectIdentifier;
import edu.drexel.gicl.sevy.snmp.SNMPOctetString;
import edu.drexel.gicl.sevy.snmp.SNMPTimeTicks;
import edu.drexel.gicl.sevy.snmp.SNMPTrapSenderInterface;
import edu.drexel.gicl.sevy.snmp.SNMPVarBindList;
import edu.drexel.gicl.sevy.snmp.SNMPVariablePair;
import edu.drexel.gicl.sevy.snmp.SNMPv1TrapPDU;
import edu.drexel.gicl.sevy.snmp.SNMPv2TrapPDU;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class PulseSNMPTrapSender {
	/**
	 * Supplies the destination host, port and version that trapInitParameters copies into the
	 * static fields.
	 */
	private i3AlertsSNMPUtil m_alertsSnmpUtil;
	/**
	 * Created once and reused for every trap; the destination port is set on it again at each
	 * send.
	 */
	SNMPTrapSenderInterface m_trapSenderInterface;
	
	/**
	 * Static, so all instances share it; it stays null until refreshSettings runs and is replaced
	 * on every refresh.
	 */
	public static String SNMP_TRAP_DESTINATION_HOST = null;
	public static Integer SNMP_TRAP_DESTINATION_PORT = null;
	/**
	 * Community string sent with every trap, v1 or v2; no code here changes it.
	 */
	public static String SNMP_TRAP_COMMUNITY = "public";
	/**
	 * A value of 1 selects a v1 PDU in sendTrap800, and any other value selects v2.
	 */
	private static Integer SNMP_TRAP_VERSION = null;
	/**
	 * Raw address bytes of the local host, or null when the lookup failed; used only as the v1
	 * agent address.
	 */
	private byte[] localHastIp;
	
	private static LogServices rLogger = FocalController.rLogger;
	
	public PulseSNMPTrapSender(i3AlertsSNMPUtil alertsSnmpUtil) throws SocketException {
		m_alertsSnmpUtil = alertsSnmpUtil;
		m_trapSenderInterface = new SNMPTrapSenderInterface();
		
		// Resolved once here, so a later change to the host's address is not seen until a new
		// sender is built.
		localHastIp = getLocalHostIp();
	}
	
	/**
	 * Shares the instance lock with sendTrap800, so host, port and version change together between
	 * sends.
	 */
	public synchronized void refreshSettings() {
		trapInitParameters();
	}	
	
	private void trapInitParameters() {
		SNMP_TRAP_DESTINATION_HOST = m_alertsSnmpUtil.getTrapDestinationHost();
		SNMP_TRAP_DESTINATION_PORT = m_alertsSnmpUtil.getTrapDestinationPort();
		SNMP_TRAP_VERSION = m_alertsSnmpUtil.getTrapVersion();
		rLogger.log(LogServices.CONFIG,"3575057",new Object[] {SNMP_TRAP_DESTINATION_HOST,SNMP_TRAP_DESTINATION_PORT,SNMP_TRAP_VERSION} );
	}
	
	public synchronized void sendTrap800(String metric, String instance, String technology, String machine, 
			String apptier, String environment, String sampled, String returnedAlert, 
			String returnedValue, String thresholds, String trapMessage, String metricId, String oidString) throws Exception {
		
		
		// Read on every call, so a change to the flag takes effect with the next trap.
		boolean oldTrapStyle = Util.oldSNMPStyle;
		String hostID = SNMP_TRAP_DESTINATION_HOST;
		// For example, with size 900 a 1000-character message keeps its first 900 characters,
		// while a 900-character message is sent whole.
		int size = PulseSnmpConfig.getTrapSize();
		if ( trapMessage.length() > size ) {
			trapMessage = trapMessage.substring(0, size);
		}
		// OID attributes
		SNMPObjectIdentifier OID = new SNMPObjectIdentifier(oidString);
		InetAddress hostAddress = InetAddress.getByName(hostID); // receiving host
		
		SNMPIPAddress agentAddress = null;
		// When the local host lookup failed in the constructor, the site's configured bind address
		// is used instead.
		if (localHastIp == null)
			agentAddress = new SNMPIPAddress(SiteConfigParms.getLocalBindAddress());
		else
			agentAddress = new SNMPIPAddress(localHastIp);
		
		// Generic trap 6 is the SNMPv1 enterpriseSpecific type, so receivers identify the event by
		// the enterprise OID together with specific code 1.
		int genericTrap = 6;
		int specificTrap = 1;
		// Uses hundredths of a second since the JVM started, wrapping at 2^32 as TimeTicks do,
		// e.g. 1234567 ms becomes 123456 ticks.
		SNMPTimeTicks timestamp = new SNMPTimeTicks((ManagementFactory.getRuntimeMXBean().getUptime() / 10) % 4294967296L);
		
		SNMPVarBindList varBindList = null;
		// The old layout carries only the message, while the new layout carries twelve bindings
		// with the message as the last one.
		if (oldTrapStyle) {
			varBindList = buildOldStyleTrapVarBinds(trapMessage, OID);
		}
		else {
			varBindList = buildTrapVarBinds(metric, instance, technology, machine,
					apptier, environment, sampled, returnedAlert, returnedValue, thresholds, trapMessage, metricId, OID);
		}
		
		m_trapSenderInterface.setDestinationPort(SNMP_TRAP_DESTINATION_PORT);
		
		// Unboxing the static Integer throws NullPointerException if refreshSettings has never
		// run; the same applies to the port two lines above.
		int version = SNMP_TRAP_VERSION;
		// A v1 PDU carries the enterprise OID, the agent address and the trap codes, while a v2
		// PDU carries only the timestamp, the OID and the bindings.
		if (1 == version) {
			// SNMP V1 trap
			SNMPv1TrapPDU pduV1 = new SNMPv1TrapPDU(OID, agentAddress,
					genericTrap, specificTrap, timestamp, varBindList);
			m_trapSenderInterface.sendTrap(hostAddress,	SNMP_TRAP_COMMUNITY, pduV1);
		}
		else {
			// SNMP V2 trap
			SNMPv2TrapPDU pduV2 = new SNMPv2TrapPDU(timestamp, OID,	varBindList);
			m_trapSenderInterface.sendTrap(hostAddress,	SNMP_TRAP_COMMUNITY, pduV2);
		}	
		
		// The check skips building the string when finer logging is off.
		if (rLogger.finerActive()) {
			rLogger.finer("3575054: Send SNMP Trap to host-(" 
					+ hostID + ") to port-(" + SNMP_TRAP_DESTINATION_PORT.toString() + ") ,snmp version-("
					+ version + ")" + " snmp message:\n" + trapMessage);		
		}
		
	}

	/**
	 * Returns a list with a single binding: the message text under the base OID plus ".0".
	 */
	private SNMPVarBindList buildOldStyleTrapVarBinds(String trapMessage, SNMPObjectIdentifier OID) throws SNMPBadValueException {
		SNMPVarBindList varBindList = new SNMPVarBindList();
		// For example, a base OID of ".1.2.3" gives ".1.2.3.0".
		String itemIDString = OID.toString() + PulseSnmpConfig.POST_FIX_RETURNED_OLD_STRING;
		SNMPObjectIdentifier itemID = new SNMPObjectIdentifier(itemIDString);
		SNMPObject itemValue = new SNMPOctetString(trapMessage);
		varBindList.addSNMPObject(new SNMPVariablePair(itemID, itemValue));

		return varBindList;
	}
	
	/**
	 * Each argument becomes an octet string under the base OID plus a fixed suffix, in this order:
	 * .7, .14, .8, .10, .11, .12, .13, .6, .1, .15, .16, .0.
	 */
	private SNMPVarBindList buildTrapVarBinds(String metric, String instance, String technology, String machine, 
			String apptier, String environment, String sampled, String returnedAlert, 
			String returnedValue, String thresholdsValue, String trapMessage, String metricId, SNMPObjectIdentifier OID) throws SNMPBadValueException {		
		SNMPVarBindList varBindList = new SNMPVarBindList();
		String metricNameString = OID.toString() + PulseSnmpConfig.POST_FIX_METRIC_NAME;
		SNMPObjectIdentifier metricName = new SNMPObjectIdentifier(metricNameString);
		SNMPObject metricNameValue = new SNMPOctetString(metric);
		varBindList.addSNMPObject(new SNMPVariablePair(metricName, metricNameValue));
		
		String metricIDString = OID.toString() + PulseSnmpConfig.POST_FIX_METRIC_ID_STRING;
		SNMPObjectIdentifier metricID = new SNMPObjectIdentifier(metricIDString);
		SNMPObject metricIDValue = new SNMPOctetString(metricId);
		varBindList.addSNMPObject(new SNMPVariablePair(metricID, metricIDValue));
		
		String instanceIDString = OID.toString() + PulseSnmpConfig.POST_FIX_INSTANCE;
		SNMPObjectIdentifier instanceID = new SNMPObjectIdentifier(instanceIDString);
		SNMPObject instanceValue = new SNMPOctetString(instance);
		varBindList.addSNMPObject(new SNMPVariablePair(instanceID, instanceValue));
		
		String technologyIDString = OID.toString() + PulseSnmpConfig.POST_FIX_TECHNOLOGY;
		SNMPObjectIdentifier technologyID = new SNMPObjectIdentifier(technologyIDString);
		SNMPObject technologyValue = new SNMPOctetString(technology);
		varBindList.addSNMPObject(new SNMPVariablePair(technologyID, technologyValue));
		
		String machineIDString = OID.toString() + PulseSnmpConfig.POST_FIX_MACHINE;
		SNMPObjectIdentifier machineID = new SNMPObjectIdentifier(machineIDString);
		SNMPObject machineValue = new SNMPOctetString(machine);
		varBindList.addSNMPObject(new SNMPVariablePair(machineID, machineValue));
		
		String apptierIDString = OID.toString() + PulseSnmpConfig.POST_FIX_APPTIER;
		SNMPObjectIdentifier apptierID = new SNMPObjectIdentifier(apptierIDString);
		SNMPObject apptierValue = new SNMPOctetString(apptier);
		varBindList.addSNMPObject(new SNMPVariablePair(apptierID, apptierValue));
		
		String environmentIDString = OID.toString() + PulseSnmpConfig.POST_FIX_ENV;
		SNMPObjectIdentifier environmentID = new SNMPObjectIdentifier(environmentIDString);
		SNMPObject environmentValue = new SNMPOctetString(environment);
		varBindList.addSNMPObject(new SNMPVariablePair(environmentID, environmentValue));
		
		String sampledIDString = OID.toString() + PulseSnmpConfig.POST_FIX_SAMPLE_ON;
		SNMPObjectIdentifier sampledID = new SNMPObjectIdentifier(sampledIDString);
		SNMPObject sampledValue = new SNMPOctetString(sampled);
		varBindList.addSNMPObject(new SNMPVariablePair(sampledID, sampledValue));
		
		String returnedAlertIDString = OID.toString() + PulseSnmpConfig.POST_FIX_RETURNED_ALERT;
		SNMPObjectIdentifier returnedAlertID = new SNMPObjectIdentifier(returnedAlertIDString);
		SNMPObject returnedAlertValue = new SNMPOctetString(returnedAlert);
		varBindList.addSNMPObject(new SNMPVariablePair(returnedAlertID, returnedAlertValue));
		
		String returnedValueIDString = OID.toString() + PulseSnmpConfig.POST_FIX_RETURNED_VALUE;
		SNMPObjectIdentifier returnedValueID = new SNMPObjectIdentifier(returnedValueIDString);
		SNMPObject returnedValueValue = new SNMPOctetString(returnedValue);
		varBindList.addSNMPObject(new SNMPVariablePair(returnedValueID, returnedValueValue));
		
		String thresholdsIDString = OID.toString() + PulseSnmpConfig.POST_FIX_THRESHOLDS;
		SNMPObjectIdentifier thresholdsID = new SNMPObjectIdentifier(thresholdsIDString);
		SNMPObject thresholdsValueValue = new SNMPOctetString(thresholdsValue);
		varBindList.addSNMPObject(new SNMPVariablePair(thresholdsID, thresholdsValueValue));
		
		// This is the same binding the old layout sends alone, so both layouts carry the message
		// under ".0".
		String itemIDString = OID.toString() + PulseSnmpConfig.POST_FIX_RETURNED_OLD_STRING;
		SNMPObjectIdentifier itemID = new SNMPObjectIdentifier(itemIDString);
		SNMPObject itemValue = new SNMPOctetString(trapMessage);
		varBindList.addSNMPObject(new SNMPVariablePair(itemID, itemValue));

		return varBindList;
	}

	/**
	 * Returns null on UnknownHostException, and sendTrap800 then falls back to the site bind
	 * address.
	 */
	private byte[] getLocalHostIp() {
		
		InetAddress addr = null;
		byte[] ip = null;
		
		try {
			addr = InetAddress.getLocalHost();
			ip = addr.getAddress();
		}
		catch (UnknownHostException e) {
			rLogger.finer( "Could not determine local Hostname. Setting default value localhost. StackTrace:" + e);
		}
		return ip;
	}
}
