/*
 * Receives an XML request document, splits it into its "request" children and passes each one to a
 * handler chosen by the text of its referral's "sphere" child. The handler results are gathered
 * under one "rowsets" root. serverClassFunction is the entry point: it reads the request from the
 * data carrier, calls processRequest, and writes back either the combined result or a fixed error
 * document. Most failures are caught there, logged and replaced by that error document. Settings
 * failures are the exception: processRequest catches those itself and returns a UI error response
 * instead.
 */
package com.sydalia.tpm.communication;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.j2ee.collectorComm.CollectorManager;
import com.sydalia.tpm.expert.j2ee.settings.SettingsDataManager;
import com.sydalia.tpm.findings.FindingRequestsHandler;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class CommAgent implements ServerClassInterface {
		
	/**
	 * Sphere names compared with the referral's "sphere" text; the three findings spheres all go
	 * to the same handler.
	 */
	private static final String SETTINGS_SPHERE = "JE-SETTINGS";
	private static final String COLLECTOR_SPHERE = "JE-COLLECTOR";
	private static final String FINDINGS_SPHERE = "JE-FINDINGS";
	private static final String TP_FINDINGS_SPHERE = "TP-FINDINGS";
	private static final String WW_FINDINGS_SPHERE = "WW-FINDINGS";

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document requestDoc = data.getXml();
		Document response = null;
		
		Element requestRootElement = requestDoc.getRootElement();
		// Catching Throwable, not just Exception, means putXml below always receives a document,
		// even when a handler fails with a runtime error.
		try {
			response = processRequest(requestRootElement);
		}catch(Throwable t) {
			response = getErrorResponse();
			FpLogger.getLogger().severe("7020046", "Failed to process request: " + requestDoc, new String[]{requestDoc.toString()}, t);
		}
		
		data.putXml(response);
	}

	public Document processRequest(Element root) throws Exception {
		
		if (root == null) {
			throw new PssInternalException("Illegal request: empty root node found");
		}
		
		// Only direct children named "request" are processed; a root with none yields an empty
		// "rowsets" document.
		List<Element> referralElementList = root.getChildren("request");
		
		// For each referral, call the corresponding handler
		Element responseRoot = new Element("rowsets");
		for (Element requestElement : referralElementList) {
			
			if (requestElement == null)
				throw new PssInternalException("Illegal request: empty request node found");
			
			Element referralElement = requestElement.getChild("referral");
			if (referralElement == null)
				throw new PssInternalException("Illegal request: empty referral node found");
			
			// getChild returns null for a missing sphere, entity or method element, so these reads
			// then throw NullPointerException, which serverClassFunction turns into the generic
			// error response.
			String sphere = referralElement.getChild("sphere").getText();
			
			FpLogger.getLogger().fine("Got request : " + sphere + " , " + referralElement.getChild("entity").getText() + " , " + referralElement.getChild("method").getText());
			
			if (SETTINGS_SPHERE.equals(sphere)) {
				try {
					SettingsDataManager settingsMgr = new SettingsDataManager();
					responseRoot.addContent(settingsMgr.processRequest(requestElement));
				}catch (Throwable t) {
					FpLogger.getLogger().severe("-1", "Failed to process settings request:" + requestElement, null, t);
					// Returning here drops any results already gathered from earlier requests in
					// the same document.
					return RequestParser.buildErrorResponseForUI(36139,
							"Internal error at J2EE Setting screen");
				}
			} else if (COLLECTOR_SPHERE.equals(sphere)) {
				// Collector failures are not caught in this method, so they reach
				// serverClassFunction and replace the whole response with the generic error
				// document.
				CollectorManager collectorMgr = new CollectorManager();								
				responseRoot.addContent(collectorMgr.processRequest(requestElement));
			 }else if ((FINDINGS_SPHERE.equals(sphere)) || ((TP_FINDINGS_SPHERE.equals(sphere))) || (WW_FINDINGS_SPHERE.equals(sphere))) {
				 // A null findings result is only logged, so that request adds nothing; a sphere
				 // matching none of the five names is skipped silently in the same way.
				 FindingRequestsHandler findingsHandler = new FindingRequestsHandler();						
				 Element findingResult = findingsHandler.processRequest(requestElement);
				 if (findingResult == null){
					FpLogger.getLogger().fine("Finding result is null");
				 } else {
					responseRoot.addContent(findingResult);
				}
			}
		}
		
		return new Document(responseRoot);
	}
		
	
	/**
	 * Fallback document for serverClassFunction: a single "rowset" root, not "rowsets", holding an
	 * error with code "0" and an empty description.
	 */
	private Document getErrorResponse() {
		Element root = new Element("rowset");
		Element error = new Element("error");
		error.addContent(new Element("code").setText("0"));
		error.addContent(new Element("description").setText(""));
		root.addContent(error);
		return new Document(root);
	}
}
