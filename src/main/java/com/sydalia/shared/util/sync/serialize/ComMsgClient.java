/*
 * Sends an object by encoding it into an XML element, wrapping it in a document and passing it
 * through sendXML, then decodes the reply's root element back into an object with the same convert
 * flag.
 */
package com.sydalia.shared.util.sync.serialize;

import org.jdom.Document;
import org.jdom.Element;

public class ComMsgClient extends ComClient {

	public ComMsgClient(String _msgID) {
		super(_msgID);
	}

	public ComMsgClient(String _msgID, String _alias) {
		super(_msgID, _alias);
	}

	public Object send(Object msg, boolean convert) throws Exception {
		Element e = ClassFactoryHelper.encode(msg, convert);
		Document d = new Document(e);
		
		Document retXml = sendXML(d);
		return ClassFactoryHelper.decode(retXml.getRootElement(), convert);
	}
}
