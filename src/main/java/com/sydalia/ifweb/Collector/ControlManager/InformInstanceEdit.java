/*
 * Handles an instance-edit notification that arrives as XML. It reads the instance id from the
 * free-parameters element, looks the instance up in the web instances manager and restarts its
 * server-side agent. The success reply is sent when the restart succeeds, when no usable id is
 * given, and when an unexpected exception escapes. A FAIL-RESOURCE reply carrying the instance and
 * server names (or n/a) is sent when the instances manager can't be obtained, the id is unknown,
 * or the restart throws PssInternalException.
 */
package com.sydalia.ifweb.Collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Document;
import org.jdom.Element;

public class InformInstanceEdit implements ServerClassInterface {

	Logger logger = LogService.loadLogger("web.focalpoint", null, "WW", "FP", null, null, false, null);

	/**
	 * Fixed success reply, written as UTF-8 bytes.
	 */
	private final String OK_RESPONSE = "+PROGRESS\n+100 100\n";

	private void sendOKMessage(ServerClassDataInterface data) throws Exception {
		data.getOutputStream().write(OK_RESPONSE.getBytes("UTF-8"));
	}

	private void sendFailMessage(ServerClassDataInterface data, WebInstanceInfo instInfo) throws Exception {
		// instInfo is null when the lookup itself failed, and then both parameters read n/a.
		String response = "+FAIL-RESOURCE" + Constants.NEW_LINE_STR + "+3361: Failed to restart instance" + Constants.NEW_LINE_STR
				+ "+PARAM INSTANCE_NAME=" + ((instInfo != null) ? instInfo.getInstanceName() : "n/a") + Constants.NEW_LINE_STR
				+ "+PARAM SERVER_NAME=" + ((instInfo != null) ? instInfo.getServerName() : "n/a") + Constants.NEW_LINE_STR;
		data.getOutputStream().write(response.getBytes("UTF-8"));
	}

	private long getInstanceID(Document inDoc) {
		// Every failure maps to -1: a missing instance-id returns it directly, and missing
		// elements or non-numeric text throw and are caught. Callers treat any negative value as
		// "no instance"; for example, the text abc gives -1.
		try {
			Element rootElement = inDoc.getRootElement();
			Element freeParamsElement = rootElement.getChild("free-parameters");
			String instanceId = freeParamsElement.getChildText("instance-id");
			if (instanceId == null) {
				return -1;
			}
			return Long.parseLong(instanceId);
		} catch (Exception ex) {
			logger.severe("6530145", ex);
			return -1;
		}
	}

	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		WebInstanceInfo instInfo = null;
		try {
			Document inDoc = data.getXml();
			// The whole document is serialized only when FINE logging is enabled.
			if (logger.isLoggerLevelEnabled(Level.FINE)) {
				logger.fine(XmlUtility.getDocumentAsString(inDoc));
			}
			long instanceID = getInstanceID(inDoc);
			// A missing or unreadable id is answered with the success reply, so the sender sees
			// success even though nothing is restarted.
			if (instanceID < 0) {
				sendOKMessage(data);
				return;
			}
			WebInstancesManager currentInstancesManager;
			try {
				currentInstancesManager = (WebInstancesManager) BasicConfigurationManager
						.getConfManagerInstance().instances();
			} catch (Exception e) {
				logger.severe("6520006", e);
				sendFailMessage(data, null);
				return;
			}

			instInfo = currentInstancesManager
					.getByID(instanceID);
			if (instInfo == null) {
				logger.severe("6550010", "Could not find instance info", new Object[] { instanceID });
				sendFailMessage(data, null);
				return;
			}

			try {
				I4WAgents.restartServerSideAgent(instInfo);
				logger.config("6551080", "agent restarted", new Object[] { instInfo.getInstanceName(), instInfo.getInstanceID(),
						instInfo.getServerName() });
			} catch (PssInternalException ex) {
				logger.severe("6551079", "failed to restart agent", new Object[] { instInfo.getInstanceName(), instInfo.getInstanceID(),
						instInfo.getServerName() });
				// Only a PssInternalException from the restart produces a failure reply; other
				// exceptions go to the outer catch.
				sendFailMessage(data, instInfo);
				return;
			}
			sendOKMessage(data);
		} catch (Exception ex) {
			// Any other exception is logged and still answered with the success reply.
			logger.severe("6530145", ex);
			sendOKMessage(data);
		}
	}

}
