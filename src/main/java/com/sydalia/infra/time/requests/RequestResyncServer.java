/*
 * Handles a resync-server request sent through a proxy. It reads the server name and the optional
 * tick and time values, then finds that server's record under the sending proxy. It measures the
 * server's clock difference against the main installed server and stores the result. The tick and
 * time values are only logged, and they default to 0 when absent.
 */
package com.sydalia.infra.time.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.infra.time.core.ServerTimeDetails;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestResyncServer extends MainRedirectedRequest
{
    public static final String REQUEST_TYPE = "resync-server";
    public static final String SERVER = "server";
    public static final String TIME = "time";
    public static final String TICK = "tick";

    @Override
    protected String getRequestType()
    {
        return REQUEST_TYPE;
    }

    @Override
    protected String getServiceId()
    {
        return "in-time-simple";
    }

    @Override
    protected void realDoWork(int sendingProxyId, Element elRequest, Element elResponse) throws PssInternalException
    {
        // The server name is mandatory, while tick and time fall back to 0, so a request that
        // names only a server still resyncs.
        String serverName = XmlUtility.getChildTextMandatory(elRequest, SERVER);
        long tick = XmlUtility.getChildTextAsLongWithDefault(elRequest, TICK, 0L);
        long time = XmlUtility.getChildTextAsLongWithDefault(elRequest, TIME, 0L);

        DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);
        DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);

        ServerTimeDetails timeDetails = new ServerTimeDetails(dbServer, RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer());
        // The measured difference is kept in diff for the log line, and updateResults runs
        // afterwards on the same ServerTimeDetails.
        long diff = timeDetails.getServerDiffOnce();
        timeDetails.updateResults();

        CommonTimeLogger.getLoggerResync().log(Level.CONFIG, "1001004", "server time resynced", new Object[] {serverName, diff, tick, time});
    }
}
