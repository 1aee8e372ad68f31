package com.sydalia.pulse.pulsefocal.snmp;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.logic.Metric;
import com.sydalia.pulse.pulsefocal.logic.SnmpAction;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

/**
 * This class encapsulates the all SNMP connectivity logic :
 * It allows PSS to send SNMP traps to remote SNMP servers
 * via the PulseSNMPTrapSender class and to handle remote 
 * SNMP GET/SET requests via the PulseSNMPAgentImplementor class. 
 */
public class PulseSnmpController {

	/**
	 * Lazily created singleton; see getPulseSnmpController.
	 */
	private static PulseSnmpController snmpController = null;
	
	private PulseSNMPerrorStream errorStream;
	
	private PulseSNMPAgentImplementor agent;
	private PulseSNMPTrapSender trapSender;
	private i3AlertsSNMPUtil alertsSNMPUtil;

	private static final String DEFAULT_RUN_SNMP					= "NO";
	/**
	 * Overwritten from the "run-snmp" parameter on every refresh; when that parameter is missing
	 * it falls back to "NO".
	 */
	public static String RUN_SNMP 									= "YES";
	
	private static LogServices rLogger = FocalController.rLogger;
		
	/**
	 * Reads RUN_SNMP before the utilities are built; trap destination settings stay unset until
	 * refreshSettings runs.
	 */
	private PulseSnmpController(ConnectionManager dbConnection) throws Exception {

		agentInitParameters();
		
		alertsSNMPUtil =  new i3AlertsSNMPUtil(dbConnection);
		trapSender = new PulseSNMPTrapSender(alertsSNMPUtil);
		agent = new PulseSNMPAgentImplementor(alertsSNMPUtil);
	}
	
	/**
	 * Create and initialize if not exist the PulseSnmpController.
	 * If the PulseSnmpController already exists,
	 * return the reference to it.
	 * 
	 * @param dbConnection source for relational db connectivity
	 * @return the reference to an existing (equivalent) instance
	 * @throws PssException
	 */
	public static synchronized PulseSnmpController getPulseSnmpController
												(ConnectionManager dbConnection) 
												throws PssException {

		// The instance is stored before refreshSettings runs, so if refreshing fails the
		// half-set-up instance is still returned by later calls and is not rebuilt.
		if (snmpController == null) {
			
			try {
				snmpController = new PulseSnmpController(dbConnection);
				snmpController.refreshSettings();
				
			} catch(Exception e) {
				rLogger.log(LogServices.WARNING, "3575002");
				throw new PssException(30063,
					"PulseSnmpController->getPulseSnmpController", 
					"Error while initializing the SNMP connectivity "
					+"component. \nException: "+ e.toString());
			}
		}
		
		return snmpController;
	}
	
	/**
	 * The SNMP listener is restarted on every refresh while RUN_SNMP is YES, so a refresh also
	 * picks up changed listener settings.
	 */
	public void refreshSettings() throws Exception {
		
		agentInitParameters();
		trapSender.refreshSettings();
		agent.refreshSettings();
		
		if (RUN_SNMP.equalsIgnoreCase("YES")) {
			restartSNMPAgent();
			rLogger.log(LogServices.INFO, "3575000");
		} else {
			stopSNMPAgent();
			if (rLogger.finerActive())
				rLogger.finer("3575001: Do not run the SNMP agent (RUN_SNMP=NO)");
		}
	}
	
	private synchronized void restartSNMPAgent() throws Exception {
		
		// Stopping first avoids a second listener and error stream when the agent is already
		// running.
		stopSNMPAgent();
		startSNMPAgent();
	}
	
	private synchronized void stopSNMPAgent() throws Exception {
		
		agent.stopListenerIfActivated();
		
		if (errorStream != null) {
			errorStream.InteruptIfActive();
		}
		// Cleared so that a later stop does not interrupt a stream that has already ended.
		errorStream = null;
	}
	
	private synchronized void startSNMPAgent() throws Exception {
		
		// set stream for thread communication 
		errorStream = new PulseSNMPerrorStream();
		errorStream.startRead();

		// start snmp listener
		agent.startListener(errorStream);
	}
	
	/**
	 * Send an SNMP Trap according to the specified SnmpAction data.
	 * 
	 * @param snmpAction the data representing an SNMP action (SnmpAction class instance)
	 * @throws PssException
	 */
	public void pulseSendTrap(SnmpAction snmpAction) throws PssException {
	
		String message = snmpAction.getSnmpMessage();
		String oidString = snmpAction.getMetricOid();
		
		// When RUN_SNMP is anything other than YES, the call does nothing and no error is raised.
		if (RUN_SNMP.equalsIgnoreCase("YES") ) {

			if (rLogger.finerActive())
				rLogger.finer("3575003: Send trap for Node:"+
						snmpAction.getParentNodeId() +" indicator:"+ snmpAction.getMetricId() +
						" oid:"+ oidString +" indicator_value:"+ snmpAction.getMetricValue() +
						" status:"+ snmpAction.getMetricAlertStr() +" message:"+ message);
				
			// Traps are only sent in the 8 OID format; with any other format the call silently
			// sends nothing.
			if(PulseSnmpConfig.getTrapMessageOidFormat() == PulseSnmpConfig.TRAP_MESSAGE_OID_FORMAT_V800) {
				try {						
		
					trapSender.sendTrap800(
							snmpAction.getMetricName(),
							snmpAction.getInstanceName(),
							snmpAction.getTechnologyName(),
							snmpAction.getServerMachineName(),
							snmpAction.getApptierName(),
							snmpAction.getEnvName(),
							snmpAction.getActualSampleTime(),
							snmpAction.getMetricAlertFormatted(),
							snmpAction.getMetricActualValue(),
							snmpAction.getThresholds(),
							message,
							snmpAction.getMetricId(),
							oidString);
					
				} catch(Exception e) {
					throw new PssException(98175,
						"PulseSnmpController->pulseSendTrap", 
						"metric "+ snmpAction.getMetricId()
						+"("+ snmpAction.getMetricName()
						+") has encountered errors when sending SNMP trap. \nException: "+ e.toString());
				}
			}
		}
	}
	
	public void pulseSendTrapTest(Metric metric) throws PssException {
		
		if (RUN_SNMP.equalsIgnoreCase("YES") ) {

			// Test OID is the fixed root plus the instance suffix plus environment, technology,
			// instance and metric ids, e.g. environment -3, technology 2, instance 5, metric 9
			// gives ...2608.1000.8.3.2.5.9.
			String oidString = new String(PulseSnmpConfig.OID_PRECISE + PulseSnmpConfig.POST_FIX_INSTANCE);
			int env = metric.getFirstEnvironmentId();
			// A negative environment id is made positive so the OID component is a valid
			// non-negative number.
			if (env < 0) env = env * (-1);
			
			oidString += "." + env;
			oidString += "." + metric.technologyId;
			oidString += "." + metric.instanceId;
			oidString += "." + metric.metricId;
			
			String snmpMessage = PulseSnmpConfig.getTrapTestMessage();
			snmpMessage = metric.translateDynamicParam(snmpMessage, metric, "SNMP");
			
			// replace TAB and NEW LINE with WHITE SPACE REPLACER char
			snmpMessage	= snmpMessage.replace ('\t', PulseSnmpConfig.getTrapWhiteSpaceReplacer());
			snmpMessage	= snmpMessage.replace ('\n', PulseSnmpConfig.getTrapWhiteSpaceReplacer());
			snmpMessage	= snmpMessage.trim();

			if(PulseSnmpConfig.getTrapMessageOidFormat() == PulseSnmpConfig.TRAP_MESSAGE_OID_FORMAT_V800) {
				try {						
					String test = "test i3 trap";
					trapSender.sendTrap800(
							metric.metricName, 
							metric.instanceName,
							metric.technologyName,
							metric.serverMachineName,
							metric.getApptierName(false),
							metric.getEnvironmentName(false),
							test, 
							test, 
							test,
							test, // pass test value for thresholds too
							snmpMessage,
							metric.metricId,
							oidString);
				} catch(Exception e) {
					throw new PssException(98175,
						"PulseSnmpController->pulseSendTrapTest", 
						 "metric "+ metric.metricId
						+"("+ metric.metricName
						+") has encontered errors when testing SNMP trap. \nException: "+ e.toString());
				}
			}
		}
	}
	
	/**
	 * Initialize agent parameters based on saved properties
	 *
	 */
	private void agentInitParameters() {
		
		// Only "YES", in any case, enables SNMP; a missing parameter gives "NO".
		RUN_SNMP = Util.getParam("snmp/", "run-snmp", DEFAULT_RUN_SNMP);
	}
}
