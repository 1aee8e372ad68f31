/*
 * Answers a server-class request with the listener ports XML from the configuration folder,
 * wrapped in a response element and followed by an error element with code 0. The request document
 * is read, but its content is not used.
 */
package com.sydalia.infra.i3focalpoint;

import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Return the listener ports configuration
 */
public class GetListenerPorts implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-get-listener-ports";
	
    
	/**
	 * Function is called upon server class call
	 */
	public void serverClassFunction (ServerClassDataInterface data) throws Exception
	{
		@SuppressWarnings("unused")
		Document doc = data.getXml();
		
		Document ports = new XmlBuilder(CommunicationConsts.PATH_CONFIG+File.separator+"listener_ports.xml").getDocument();
		Element rsp =new Element("response");
		// The root has to be detached from its parsed document before it is added here, because
		// JDOM lets an element have only one parent.
		rsp.addContent(ports.getRootElement().detach());
		Element error = new Element("error");
		rsp.addContent(error);
		Element code= new Element("code").setText("0");
		error.addContent(code);
		
        Document ret = new Document(rsp);
        data.putXml(ret);
}


}
