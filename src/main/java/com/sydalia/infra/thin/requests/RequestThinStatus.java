/*
 * Answers the "in-thin-status" service with an XML status element, and lets a caller poll a remote
 * server until that status reports it is initialized. On the serving side, serverClassFunction
 * drains the request body and replies with getStatus(). That reply always has an "initialized"
 * child, and has queue sizes and the in-memory audit dump only when the listener is initialized.
 * On the calling side, the static getStatus sends a placeholder document to SERVICE_ID on the
 * given server. isInitialized reads the "initialized" child back, and waitForInitialize repeats
 * that check once a second until it is true or the timeout passes.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.thin.core.server.ThinServerDispatch;
import com.sydalia.infra.thin.core.server.ThinServerListener;
import com.sydalia.infra.thin.core.server.ThinServerQueue;
import com.sydalia.infra.thin.core.server.security.AuditLog;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

public class RequestThinStatus implements ServerClassInterface {
	
	public static final String SERVICE_ID = "in-thin-status";
	
    /**
     * Shared by the element writer in getStatus() and the reader in isInitialized, so both sides
     * agree on the child name.
     */
    private static final String INITIALIZED = "initialized";
	
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
		// The body is read to its end and discarded before the reply is written; its content never
		// affects the result.
		new EnhancedInputStream(myData.getInputStream()).copyToNull(); // must be xml, doesn't matter
		Element result = getStatus();
		myData.putXml(new Document(result));
    }
	
	private Element getStatus() throws PssInternalException {
		Element root = new Element("root"); 

		boolean initialized = ThinServerListener.isInitialized();
		root.addContent(new Element(INITIALIZED).setText(Boolean.toString(initialized)));
		// When the listener is not initialized, the reply holds only initialized=false, with no
		// queue or audit children.
		if (initialized) {
			int dataSize = ThinServerQueue.getInstance().getSize();
			root.addContent(new Element("data-queue-size").setText(Integer.toString(dataSize)));
			int socketSize = ThinServerDispatch.getInstance().getQueueSize();
			root.addContent(new Element("socket-queue-size").setText(Integer.toString(socketSize)));
			String audit = AuditLog.getInstance().getDump();
			root.addContent(new Element("audit-in-memory").setText(audit));
		}
		return root;
	}
	
	private static boolean isInitialized(DbServer server) throws PssInternalException {
		Element root = getStatus(server);

		// Relies on the remote reply carrying the same INITIALIZED child that the local
		// getStatus() writes.
		return XmlUtility.getChildTextMandatoryAsBoolean(root, INITIALIZED);
	}

	public static Element getStatus(final DbServer server) throws PssInternalException { 
		// get i3 status from a remote infra using the requestor/ServerClassInterface mechanism
		ClientData data = new ClientData(new Document(new Element("dummy"))); // we must send a valid doc
		// Connects by the server's full name and port, while the timeout message below reports the
		// plain name.
		ClientRequestor requestor = new ClientRequestor(SERVICE_ID, server.getFullName(), server.getPort());
		data = requestor.sendAndReceive(data);

		return data.getReturnedXml().getRootElement();
	}
	
	public static void waitForInitialize(final DbServer server, Long timeout) throws PssInternalException { // timeout is in milliseconds, or null for default
		if (timeout == null)
			timeout = 60 * 1000L; // default timeout: 60 seconds
		
		// With the default, the deadline is 60000 ms after now. Status is checked first and the
		// deadline only after a false answer, so the total wait can exceed the timeout by up to
		// one request plus the 1000 ms sleep.
		long ttl = System.currentTimeMillis() + timeout;
		while (!isInitialized(server)) {
			if (System.currentTimeMillis() >= ttl) {
				throw new InfraException(null, "SSL listener on " + server.getName() + " initialization timeout after " + timeout + " milliseconds");
			}
			EnhancedTime.sleep(1000);
		}
	}

}
