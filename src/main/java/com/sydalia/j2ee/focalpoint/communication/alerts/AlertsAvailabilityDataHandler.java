/*
 * Answers availability-status queries for a monitored instance and sends RBD requests for an
 * instance to the alerts side. processAlertsAvailabilityStatusRequest takes the instance ID from
 * queries/header/instance-id, looks up its JVM status through JvmStatusManager, and builds a
 * rowsets/rowset/row/status response whose status is that JVM status translated to a numeric
 * alerts code. The RBD sender and the translation map are static and filled once, when the class
 * is initialised. getErrorResponse supplies the fallback document that AlertsServerClass uses when
 * processing throws.
 */
package com.sydalia.j2ee.focalpoint.communication.alerts;

import com.sydalia.api.sharedutil.communication.RBDSender;
import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.collectorComm.JvmStatusManager;
import com.sydalia.j2ee.focalpoint.utils.ResponseUtil;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class AlertsAvailabilityDataHandler
{
	/**
	 * Maps JVM status names to the alerts codes below; filled once in the static initialiser and
	 * only read afterwards.
	 */
	private static Map<String, String> statusesTranslationMap = new HashMap<String, String>();
	private static RBDSender rbdSender = null;
	
	/* Alerts availability statuses */
	public static final String ALERTS_STATUS_UP = "0";
	public static final String ALERTS_STATUS_UNKNOWN = "1";
	public static final String ALERTS_STATUS_DOWN = "2";
	
	/**
	 * Relative path, joined with the platform file separator, to the configuration handed to the
	 * RBD sender.
	 */
	private final static String RBD_CONF_FILE_PATH = "products" + File.separator + "j2ee" + File.separator + "focalpoint"+File.separator+"config"+
		File.separator+"Alerts" + File.separator + "rbd.xml";
	
	public final static String ALERTS_REQUEST_ID = "PU-ROWSET";
	
	static
	{
		// Runs when the class is initialised, so the first use of the class, including the static
		// sendRbdRequestToAlerts, finds the sender and the map ready.
		AlertsAvailabilityDataHandler.initRbdSender(RBD_CONF_FILE_PATH);
		AlertsAvailabilityDataHandler.initStatusTranslationMap();
	}
	
	private static void initRbdSender(String rbdFilePath)
	{
		rbdSender = new RBDSender(rbdFilePath);
		FpLogger.getLogger().fine("Initialized RBD sender from configuration file " + rbdFilePath);
	}
	
	private static void initStatusTranslationMap()
	{
		statusesTranslationMap.put("ACTIVE", ALERTS_STATUS_UP);
		statusesTranslationMap.put("INACTIVE", ALERTS_STATUS_DOWN);
		statusesTranslationMap.put("UNKNOWN", ALERTS_STATUS_UNKNOWN);
		// UNKNOWN and UNMONITORED both become code 1; for example INACTIVE becomes 2 and ACTIVE
		// becomes 0.
		statusesTranslationMap.put("UNMONITORED", ALERTS_STATUS_UNKNOWN);
	}
	
	Document processAlertsAvailabilityStatusRequest(Element root) throws Exception
	{
		String instanceId = getInstanceIdFromRequest(root);
		
		// An instance-id element that exists but holds no text yields an empty string, which is
		// rejected here just like a null value.
		if(instanceId == null || instanceId.isEmpty())
		{
			throw new PssInternalException("Alerts request contains empty instance ID");
		}
		
		FpLogger.getLogger().fine("Processing Alerts availability status request for instance ID " + instanceId);
		String jvmStatus = JvmStatusManager.getJvmStatus(instanceId);
		
		return getResponseForAlerts(instanceId, jvmStatus);
	}
	

	private String getInstanceIdFromRequest(Element root) throws PssInternalException 
	{
		/*
		 * The method assumes the following structure.
		 * <queries>
		 * 		<header>
		 * 			<instance-id>
		 */
		
		if(root == null)
		{
			throw new PssInternalException("Illegal Alerts Availability request: empty root node found");
		}
		
		Element queriesElement = root.getChild("queries");
		
		if(queriesElement == null)
		{
			throw new PssInternalException("Illegal Alerts Availability request: queries node not found");
		}
		
		Element headerElement = queriesElement.getChild("header");
		
		if(headerElement == null)
		{
			throw new PssInternalException("Illegal Alerts Availability request: header node not found");
		}
		
		Element instanceIdElement = headerElement.getChild("instance-id");
		
		if(instanceIdElement == null)
		{
			throw new PssInternalException("Illegal Alerts Availability request: instance ID node not found");
		}
		
		// The text is returned as is, without trimming, so surrounding whitespace stays part of
		// the ID.
		return instanceIdElement.getText();
	}

	private Document getResponseForAlerts(String instanceId, String jvmStatus) 
	{
		String jvmStatusForAlerts = this.translateStatusForAlerts(jvmStatus);
		FpLogger.getLogger().fine("Building response for Alerts availability status request for instance ID: " +
				instanceId + " status for alerts: " + jvmStatusForAlerts);
		
		Element responseRowsets = new Element("rowsets");
		Element responseRowset = new Element("rowset");
		// The rowset carries the fixed id ALERTS_REQUEST_ID and a single row numbered 1, since one
		// instance is reported per request, followed by an error element with code 0.
		responseRowset.setAttribute(new Attribute("id", ALERTS_REQUEST_ID)); 
		Element rowElement = new Element("row").setAttribute("rownum", "1");
		Element statusElement = new Element("status").setText(jvmStatusForAlerts);
		rowElement.addContent(statusElement);
		responseRowset.addContent(rowElement);
		responseRowset.addContent(ResponseUtil.createErrorElement("0"));
		responseRowsets.addContent(responseRowset);
		FpLogger.getLogger().fine("Built response for Alerts availability status request for instance ID " + instanceId);
		
		return new Document(responseRowsets);
	}
	
	private String translateStatusForAlerts(String j2eeJvmStatus)
	{
		// A status absent from the map, including null, yields null.
		return statusesTranslationMap.get(j2eeJvmStatus);
	}

	Document getErrorResponse()
	{
		Element root = new Element("rowsets");
		Element rowset = new Element("rowset");
		Element error = new Element("error");
		// Unlike the success response, this rowset has no id attribute and no rows, only the error
		// element with code 4144.
		error.addContent(new Element("code").setText("4144"));
		rowset.addContent(error);
		root.addContent(rowset);
		FpLogger.getLogger().fine("Built error response for Alerts availability status request");
		return new Document(root);
	}
	
	public static void sendRbdRequestToAlerts(String instanceId)
	{
		FpLogger.getLogger().fine("Sending RBD request to Alerts for instance ID " + instanceId);
		// The instance ID must parse as a decimal int; otherwise Integer.parseInt throws
		// NumberFormatException before anything is sent.
		rbdSender.sendRBD(Integer.parseInt(instanceId), "");
		FpLogger.getLogger().fine("Sent RBD request to Alerts for instance ID " + instanceId);
	}
}
