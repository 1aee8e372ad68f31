/*
 * Runs one XML request to a named server on its own thread. run sends the stored document with the
 * stored message code through ClientRequestor and parses the reply into outXmlDoc; getResultRowset
 * then returns the reply root's "rowset" child. Every failure is swallowed, so a null result is
 * the only sign that the request or the parse failed. outXmlDoc is assigned only when sendRequest
 * completes, so callers read the result after the thread has ended, for example after join.
 */
package com.sydalia.sqlserver.focal;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.sqlserver.shared.IndepthSqlServerException;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class InstanceRequestor extends Thread {

	private String instanceId = null;
	private Element params = null;

    boolean isAllEndedOk = false;

    private final String serverName;
    private final String messageCode;

    private final Document inpXmlDoc;
    /**
     * Stays null until a reply has been parsed, and getResultRowset relies on that.
     */
    private Document outXmlDoc;

    private static final int REQUEST_TIMEOUT = 5000;

    private static Logger logger = LogService.loadLogger("com.sydalia.sqlserver.focal", null, "SQ", "FP", null, "SQ", false, null);

	public InstanceRequestor(String messageCode, Document inpXmlDoc, String serverName) throws Exception {
		this.messageCode = messageCode;
        this.serverName = serverName;
        this.inpXmlDoc = inpXmlDoc;
	}


	@Override
    public void run() {

        try {
            logger.finer("4501001", null, new Object[]{"InstanceRequestor", "run()"});
            this.sendRequest(inpXmlDoc, messageCode, serverName);

            logger.finer("4501002", null, new Object[]{"InstanceRequestor", "run()"});

        }

        catch (Exception e) {
            logger.log(Level.SEVERE, "4501007", null, new Object[]{"Error in InstanceRequestor", e.getMessage()}, new Object[]{e});
        }
    } // run


	private void sendRequest(Document inpXmlDoc, String messageCode, String serverName) {
        logger.finer("4501001", null, new Object[]{"InstanceRequestor", "sendRequest()"});

        ClientData cData = new ClientData(inpXmlDoc);

        try {

            // The target address is built from the server name: serverName "SRV1" gives
            // "/server_n_code/SRV1/IN".
            ClientRequestor requestor = new ClientRequestor(messageCode, "/server_n_code/" + serverName + "/" + "IN");
            requestor.setTimeout(REQUEST_TIMEOUT);
            ClientData resp = requestor.sendAndReceive(cData);

            InputStream responseIs = resp.getReturnedInputStream();
            SAXBuilder sb = new SAXBuilder();
            // A reply that is not well-formed XML makes build throw. The catch below absorbs it
            // and outXmlDoc stays null.
            this.outXmlDoc = sb.build(responseIs);

            logger.finer("4501002", null, new Object[]{"InstanceRequestor", "sendRequest()"});

        }

        catch (Exception e) {
        	// No error message; getResultRowset returns null in this case
        	if (!(e instanceof IndepthSqlServerException)) {
        		// IndepthSqlServerException is dropped silently and other exceptions only go to
        		// standard error; nothing is rethrown.
        		e.printStackTrace();
        	}
        }

    }

	public Element getResultRowset() {
		logger.finer("4501001", null, new Object[]{"InstanceRequestor", "getResultRowset()"});
        if (this.outXmlDoc != null) {
        	Element rootElement = this.outXmlDoc.getRootElement();
        	// getChild returns the first child named "rowset" or null, so a parsed reply without
        	// one also yields null.
        	Element rowsetElement = rootElement.getChild("rowset");
            logger.finer("4501002", null, new Object[]{"InstanceRequestor", "getResultRowset()"});
        	return rowsetElement;
        }

        logger.finer("4501002", null, new Object[]{"InstanceRequestor", "getResultRowset()"});
        return null;
	}

}
