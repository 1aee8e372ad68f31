package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;

import org.jdom.Document;

/**
 * Server class that logs incoming move and rename requests and answers with progress content.
 */
public class MoveAndRenameHandler implements ServerClassInterface
{
    
    /**
     * Request id for updating the instance infrastructure.
     */
    public static final int UPDATE_INSTANCE_INFRA_QUERY_REQUEST_ID = 778;

    /**
     * Request id for updating the instance nodes.
     */
    public static final int UPDATE_INSTANCE_NODES_QUERY_REQUEST_ID = 779;

    /**
     * Request id for updating the server.
     */
    public static final int UPDATE_SERVER_QUERY_REQUEST_ID = 780;
    
    
	/**
	 * 
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface clientData) throws Exception
	{
        // The reply is always encoded as UTF-8.
        String encoding = "UTF-8";
        String result = "";
        InputStream in = clientData.getInputStream();
        
        // The request is parsed only so it can be logged. A body that is not XML makes the builder
        // fail before any reply is written.
        Document xmlDoc = new XmlBuilder(in).getDocument();
        FocalController.rLogger.finer("Informer Manager received a new request:\n" +
                                         new XmlPrinter(xmlDoc).toString());
        
        // no results to return, send back progress content
		if(result.equals("")) result = "+PROGRESS\n+100 100";
		byte[] progressBytes = result.getBytes(encoding);
		
		clientData.getOutputStream().write(progressBytes);
	}
}
