/*
 * Receives an XML request document, sends each request element to a settings, collector or
 * findings handler chosen by the text of its referral sphere, and gathers their results under one
 * rowsets root. serverClassFunction is the entry point: it calls processRequest and, if anything
 * is thrown, logs it and writes a fixed error document instead, so putXml is called with a
 * document either way. Requests are handled in document order, and a new handler is created for
 * each request element.
 */
package com.sydalia.j2ee.focalpoint.communication;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.collectorComm.CollectorManager;
import com.sydalia.j2ee.focalpoint.findings.FindingRequestsHandler;
import com.sydalia.j2ee.focalpoint.settings.SettingsDataManager;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class CommAgent implements ServerClassInterface{

	private final static String SETTINGS_SPHERE = "JE-SETTINGS";
	private final static String COLLECTOR_SPHERE = "JE-COLLECTOR";
	private final static String FINDINGS_SPHERE = "JE-FINDINGS";
	
	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception 
	{
		Document requestDoc = data.getXml();
		Document response = null;
		
		Element requestRootElement = requestDoc.getRootElement();
		try
		{
			// Any Throwable lands here, including failures from the collector and findings
			// handlers, which processRequest does not catch itself.
			response = processRequest(requestRootElement);
		}
		catch(Throwable t)
		{
			response = getErrorResponse();
			FpLogger.getLogger().severe("-1","Failed to process request: " + requestDoc, null,t);
		}
		
		data.putXml(response);

	}

	public Document processRequest(Element root) throws Exception
	{
		if(root == null)
		{
			throw new PssInternalException("Illegal request: empty root node found");
		}		
		// With no request children the loop is skipped and an empty rowsets document is returned.
		List<Element> referralElementList = root.getChildren("request");
		Element responseRoot = new Element("rowsets");
		for(Element requestElement:referralElementList)
		{
			if(requestElement == null)
			{
				throw new PssInternalException("Illegal request: empty request node found");
			}
			Element referralElement = requestElement.getChild("referral");
			if(referralElement == null)
			{
				throw new PssInternalException("Illegal request: empty referral node found");
			}
			String sphere = referralElement.getChild("sphere").getText();
			FpLogger.getLogger().fine("Got request : "+sphere+" , " +referralElement.getChild("entity").getText()
					+" , "+referralElement.getChild("method").getText());
			// A sphere matching none of the three constants falls through to the final else and is
			// handled as a settings request.
			if(SETTINGS_SPHERE.equals(sphere))
			{
				SettingsDataManager settingsMgr = null;
				try
				{
					settingsMgr = new SettingsDataManager();
					responseRoot.addContent(settingsMgr.processRequest(requestElement));
				}
				catch(Throwable t)
				{
					FpLogger.getLogger().severe("-1","Failed to process settings request:" + requestElement, null,t);
					// A settings failure discards the rowsets already gathered for earlier
					// requests and returns only this UI error response with code 4139.
					return RequestParser.buildErrorResponseForUI(4139
																, "Internal error at J2EE Setting screen");
				}
			}
			else if(COLLECTOR_SPHERE.equals(sphere))
			{
				CollectorManager collectorMgr = new CollectorManager();
				responseRoot.addContent(collectorMgr.processRequest(requestElement));
			}
			else if(FINDINGS_SPHERE.equals(sphere))
			{
				FindingRequestsHandler findingsHandler = new FindingRequestsHandler();
				responseRoot.addContent(findingsHandler.processRequest(requestElement));
			}
			else
			{
				// JE-SETTINGS is the default.
				responseRoot.addContent(new SettingsDataManager().processRequest(requestElement));
			}
		}
		return new Document(responseRoot); 
	}
	
	/**
	 * Error code 0 with an empty description, used by serverClassFunction only when processRequest
	 * throws.
	 */
	private Document getErrorResponse()
	{
		Element root = new Element("rowset");
		Element error = new Element("error");
		error.addContent(new Element("code").setText("0"));
		error.addContent(new Element("description").setText(""));
		root.addContent(error);
		return new Document(root);
	}
}
