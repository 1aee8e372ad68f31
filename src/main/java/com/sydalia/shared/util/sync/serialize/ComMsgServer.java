/*
 * Server-side handler for object messages: it decodes the incoming document's root into an object,
 * hands it to the subclass's recieve, encodes the result and stores it as the reply document. Both
 * decode and encode here pass false as the convert flag.
 */
package com.sydalia.shared.util.sync.serialize;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;
import org.jdom.Element;

public abstract class ComMsgServer implements ServerClassInterface {
	
	/**
	 * Recieve the object
	 * @param msg
	 * @return a msg object
	 * @throws Exception
	 */
	protected abstract Object recieve(Object msg) throws Exception;
	
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document inDoc = data.getXml();
		Object msg = ClassFactoryHelper.decode(inDoc.getRootElement(), false);
		Object resp = recieve(msg);
		
		Element e = ClassFactoryHelper.encode(resp, false);
		Document outDoc = new Document(e);
		data.putXml(outDoc);
	}
}
