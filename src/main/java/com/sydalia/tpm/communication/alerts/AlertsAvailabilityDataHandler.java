/*
 * Answers availability queries from the alerts side and pushes RBD notifications to it.
 * processAlertsAvailabilityStatusRequest reads the instance ID from queries/header/instance-id. It
 * then looks up that JVM's status through JvmStatusManager, maps the status to an alerts code
 * through a static table, and wraps the code in a one-row "PU-ROWSET" rowset with error code "0".
 * getErrorResponse builds the failure reply used by the caller. sendRbdRequestToAlerts picks the
 * J2EE or .NET sender by instance type. Both senders and the translation table are built once, in
 * the static initializer, when the class loads.
 */
package com.sydalia.tpm.communication.alerts;

import com.sydalia.api.sharedutil.communication.RBDSender;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.shared.JvmStatusManager;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.ResponseUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class AlertsAvailabilityDataHandler {

	/**
	 * Maps JvmStatusManager status strings to the alerts codes below; it is filled once by
	 * initStatusTranslationMap and only read afterwards.
	 */
	private static Map<String, String> statusesTranslationMap = new HashMap<String, String>();
	
	private static RBDSender j2eeRbdSender = null;
	private static RBDSender dotnetRbdSender = null;
	
	// Values of "status" field that are sent by TPM to Alerts
	public static final String ALERTS_STATUS_UP = "0";
	public static final String ALERTS_STATUS_UNKNOWN = "1";
	public static final String ALERTS_STATUS_DOWN = "2";
	
	// Relative paths of the RBD sender configuration files
	private static final String J2EE_RBD_CONF_FILE_PATH = "products" + File.separator + "tpm" + 
			File.separator + "focalpoint" + File.separator + "config" + File.separator + "Alerts" + 
			File.separator + "j2ee-rbd.xml";
	
	private static final String DOTNET_RBD_CONF_FILE_PATH = "products" + File.separator + "tpm" + 
			File.separator + "focalpoint" + File.separator + "config" + File.separator + "Alerts" + 
			File.separator + "dotnet-rbd.xml";

	/**
	 * Used as the id attribute of the success rowset; the error rowset built by getErrorResponse
	 * carries no id.
	 */
	public static final String ALERTS_REQUEST_ID = "PU-ROWSET";
	
	static {
		// Runs once at class load. An exception thrown here becomes an
		// ExceptionInInitializerError, which would also stop AlertsServerClass from initializing,
		// since that class creates an instance in its static field.
		initRbdSender();
		initStatusTranslationMap();
	}

	private static void initRbdSender() {
		j2eeRbdSender = new RBDSender(J2EE_RBD_CONF_FILE_PATH);
		FpLogger.getLogger().fine("Initialized RBD sender from configuration file " + J2EE_RBD_CONF_FILE_PATH);
		dotnetRbdSender = new RBDSender(DOTNET_RBD_CONF_FILE_PATH);
		FpLogger.getLogger().fine("Initialized RBD sender from configuration file " + DOTNET_RBD_CONF_FILE_PATH);
	}

	private static void initStatusTranslationMap() {
		// J2EE statuses
		statusesTranslationMap.put("ACTIVE", ALERTS_STATUS_UP);
		statusesTranslationMap.put("INACTIVE", ALERTS_STATUS_DOWN);
		statusesTranslationMap.put("UNKNOWN", ALERTS_STATUS_UNKNOWN);
		statusesTranslationMap.put("UNMONITORED", ALERTS_STATUS_UNKNOWN);
	}

	
	Document processAlertsAvailabilityStatusRequest(Element root) throws Exception {
		String instanceId = getInstanceIdFromRequest(root);
		// An instance-id element with no text gives "" from getText, so that case is rejected here
		// together with null.
		if ((instanceId == null) || (instanceId.isEmpty())) {
			throw new PssInternalException("Alerts request contains empty instance ID");
		}

		FpLogger.getLogger()
				.fine("Processing Alerts availability status request for instance ID " + instanceId);		
				
		String jvmStatus = JvmStatusManager.getJvmStatus(instanceId);
		
		return getResponseForAlerts(instanceId, jvmStatus);
	}

	/**
	 * Walks root, queries, header and instance-id in that order. It throws a distinct
	 * PssInternalException at the first level that is missing, so the logged message names the
	 * absent node.
	 */
	private String getInstanceIdFromRequest(Element root) throws PssInternalException {
		
		if (root == null) {
			throw new PssInternalException("Illegal Alerts Availability request: empty root node found");
		}

		Element queriesElement = root.getChild("queries");
		if (queriesElement == null) {
			throw new PssInternalException("Illegal Alerts Availability request: queries node not found");
		}
		
		Element headerElement = queriesElement.getChild("header");
		if (headerElement == null) {
			throw new PssInternalException("Illegal Alerts Availability request: header node not found");
		}

		Element instanceIdElement = headerElement.getChild("instance-id");
		if (instanceIdElement == null) {
			throw new PssInternalException("Illegal Alerts Availability request: instance ID node not found");
		}
		return instanceIdElement.getText();
	}

	private Document getResponseForAlerts(String instanceId, String jvmStatus) {
		
		// Translate the JVM status to the Alerts status code
		String jvmStatusForAlerts = translateStatusForAlerts(jvmStatus);
		FpLogger.getLogger().fine("Building response for Alerts availability status request for instance ID: " + instanceId + " status for alerts: " + jvmStatusForAlerts);
		Element responseRowsets = new Element("rowsets");
		Element responseRowset = new Element("rowset");
		
		responseRowset.setAttribute(new Attribute("id", ALERTS_REQUEST_ID));
		
		// Exactly one row, with rownum "1", carries the status; it is followed in the rowset by an
		// error element with code "0".
		Element rowElement = (new Element("row")).setAttribute("rownum", "1");
		
		Element statusElement = new Element("status").setText(jvmStatusForAlerts);
		rowElement.addContent(statusElement);
		
		responseRowset.addContent(rowElement);
		responseRowset.addContent(ResponseUtil.createErrorElement("0"));
		
		responseRowsets.addContent(responseRowset);
		FpLogger.getLogger().fine("Built response for Alerts availability status request for instance ID " + instanceId);
		return new Document(responseRowsets);
	}
	
	/**
	 * Lookup only: "ACTIVE" gives "0", "INACTIVE" gives "2", "UNKNOWN" and "UNMONITORED" give "1",
	 * and any other string, including null, gives null.
	 */
	private String translateStatusForAlerts(String j2eeJvmStatus) {
		return statusesTranslationMap.get(j2eeJvmStatus);
	}
	
	/**
	 * Package-private so AlertsServerClass can use it as its fallback reply; it holds fixed error
	 * code "4144" with no description.
	 */
	Document getErrorResponse() {
		Element root = new Element("rowsets");
		Element rowset = new Element("rowset");
		Element error = new Element("error");
		error.addContent(new Element("code").setText("4144"));
		rowset.addContent(error);
		root.addContent(rowset);
		FpLogger.getLogger().fine("Built error response for Alerts availability status request");
		return new Document(root);
	}

	/**
	 * Instance type "JE" uses the J2EE sender and "DN" the .NET sender; any other type, including
	 * null, is only logged as a warning. For a known type the ID must parse as a decimal int, e.g.
	 * "42" is sent as 42; otherwise Integer.parseInt throws NumberFormatException to the caller.
	 */
	public static void sendRbdRequestToAlerts(String instanceId, String instanceType) {
		FpLogger.getLogger().fine("Sending RBD request to Alerts for instance ID " + instanceId);

		if ("JE".equals(instanceType)) {
			j2eeRbdSender.sendRBD(Integer.parseInt(instanceId), "");
			FpLogger.getLogger().fine("Sent RBD request to Alerts for instance ID " + instanceId);
		}
		else if ("DN".equals(instanceType)) {
			dotnetRbdSender.sendRBD(Integer.parseInt(instanceId), "");
			FpLogger.getLogger().fine("Sent RBD request to Alerts for instance ID " + instanceId);
		}
		else {
			FpLogger.getLogger().warning("7020045", "Unknown instance type: " + instanceType + 
					". RBD request was not sent to Alerts for instance ID " + instanceId, 
					new String[] {instanceType, instanceId});
		}
	}
}
