package com.sydalia.autodiscovery.engine;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

/***
 * This class defines a requests service method. <br>
 * Requests received outside the main JVM are redirected to the main; on the main the real operation is applied.
 */
public abstract class AdRequestRedirectToMain implements ServerClassInterface
{

    private static final String ELEMENT_PROXY_ID = "proxy-id";


    @Override
    public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        // Outside the main JVM nothing is done locally; the raw request is forwarded and the main
        // JVM's reply is streamed back.
        if (!MainThread.isMainJvm())
        { // in case we're not in the main JVM, we redirect to the main...
            ClientRequestor requestor = new ClientRequestor(myData.getServiceId(), "/main");
            // The first proxy in the database is sent along so the main JVM knows which proxy the
            // request came from.
            Integer proxyId = DbProxy.loadFirst().getId();
            ClientData redirectedData = new ClientData(new Document(new Element("request")
                    .addContent(new Element(ELEMENT_PROXY_ID).setText(proxyId.toString()))), myData.getInputStream());
            ClientData response = requestor.sendAndReceive(redirectedData);
            EnhancedInputStream input = new EnhancedInputStream(response.getReturnedInputStream());
            // Keeps the caller's output stream open after the copy finishes.
            input.setCloseOutputOnEnd(false);
            input.copyTo(myData.getOutputStream());
        }
        else
        { // allow the operation to be done!

            // The main-thread flag is cleared only for this load and then set to true, not to its
            // prior value.
            MainThread.setMainThread(false);
            Integer proxyId = DbProxy.loadFirst().getId();
            MainThread.setMainThread(true);

            Document document = myData.getXml();
            // A forwarded request carries a proxy-id, which overrides the locally loaded first
            // proxy.
            if (document != null)
                proxyId = XmlUtility.getChildTextMandatoryAsInt(document.getRootElement(), ELEMENT_PROXY_ID);
            doWork(myData, proxyId);
        }
    }


    /**
     * The actual work implemented by the inherited classes - this is the method which distinguishes between different
     * tasks.
     */
    protected abstract void doWork(ServerClassDataInterface clientData, Integer proxyId) throws Exception;
}
