/*
 * Serves the in-sync-all service through ServerClassInterface rather than the XML request
 * interface. It reads an optional wait flag from the XML data and calls
 * MainThread.verifyNotMainThread. It then syncs to the TYPE_FOCAL proxy found in the database and
 * writes a document with a root named main back as the reply.
 */
package com.sydalia.shared.util.sync.requests;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.sync.SyncProxy;

import org.jdom.Document;
import org.jdom.Element;

public class RequestSyncAllBackward implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-sync-all";
		
	/**
	 * Runs sync on all proxies from main process, content is in xml data string
	 * @param data
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException
	{
		Document requestDoc = data.getXml();
		Element request = requestDoc.getRootElement();
		
		Element waitToCompleteTag = request.getChild("wait-to-complete");
		
		boolean waitToComplete = false;
		
		// Unlike RequestSyncAll, the match here is exact and case-sensitive: only the text "true"
		// sets the flag, so "TRUE" leaves it false.
		if (waitToCompleteTag != null && waitToCompleteTag.getText().equals("true"))
		{
			waitToComplete = true;
		}
		
		MainThread.verifyNotMainThread();
		
        try
        {		
	        // The proxy id comes from the TYPE_FOCAL proxy record; only the last of the six
	        // arguments, the wait flag, varies with the request.
	        SyncProxy.syncToProxy(RegisteredProductInfrastructure.TYPE_FOCAL.getProxyAnywhereInDb().getId(), false, true, false, true, waitToComplete);
        }
        catch (PssInternalException exp)
        {
            SyncLogger.getLogger().config("1001104", "Cannot run sync.", null, exp);
        }
        
        // The reply is still written when the sync threw PssInternalException and it was only
        // logged.
        Element e = new Element("main");
        Document outDoc = new Document(e);
        data.putXml(outDoc);
	}
}
