/*
 * Hands the incoming request document to the subclass's recieve and stores whatever document it
 * returns as the reply, with no encoding or decoding in between.
 */
package com.sydalia.shared.util.sync.serialize;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;

public abstract class ComXMLServer implements ServerClassInterface {

	/**
	 * Recieve the object
	 * @param doc
	 * @return a document object
	 * @throws Exception
	 */
	protected abstract Document recieve(Document doc) throws Exception;
	
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document req = data.getXml();
		Document resp = recieve(req);
		data.putXml(resp);
	}
}
