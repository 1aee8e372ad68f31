/*
 * Answers a routing lookup: the request names an alias, a TargetRouter resolves it, and the reply
 * lists the target host, server alias, main communication port and product. Failures do not leave
 * the handler as exceptions; they are logged and sent back to the caller as an XML error document.
 */
package com.sydalia.infra.communication.services;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.TargetRouter;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

public class TargetRouterServerClass implements ServerClassInterface {
	public final static String SERVICE_ID 	= "in-target-router";
	
	private static final String RESPONSE 	= "response";
	private static final String ALIAS 		= "alias";
	
	public void serverClassFunction(ServerClassDataInterface theData) throws Exception {
		try {
			Element response = doWork(theData.getXml().getRootElement());
			theData.putXml(new Document(response));			
		} catch (Exception e) {
			Element error = ExceptionHandler.logAndReturnXmlError(e, new CommunicationLogger(RegisteredProductInfrastructure.PRODUCT_CODE.getCode()).getLogger(), Level.FINE);
			theData.putXml(new Document(error));
		}
	}

	private Element doWork(Element xml)  throws Exception {
		// Throws when the alias child is absent, which lands in the error branch of
		// serverClassFunction.
		String alias = XmlUtility.getChildTextMandatory(xml, ALIAS);
		TargetRouter router = new TargetRouter(alias);
		Element response = new Element(RESPONSE);
		response.addContent(new Element("host").setText(router.getAddress()));
		response.addContent(new Element("server-alias").setText(router.getServerAlias()));
		response.addContent(new Element("communication-port").setText(Integer.toString(router.getMainPort())));
		response.addContent(new Element("product").setText(router.getProduct()));
		return response;
	}
}
