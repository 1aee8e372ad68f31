package com.sydalia.shared.util.sync.serialize;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;

public abstract class ComStreamServer implements ServerClassInterface {

	/**
	 * Recieve the document and write the response to the load builder
	 * @param doc
	 * @param lb
	 * @throws Exception
	 */
	protected abstract void recieve(Document doc, LoadBuilder lb) throws Exception;
	
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document inDoc = data.getXml();
		LoadBuilder lb = new LoadBuilder(data.getOutputStream());
		recieve(inDoc, lb);
		// Flushes only after recieve returns normally; if recieve throws, buffered output is not
		// flushed.
		lb.flushStream();
	}
}
