/*
 * Handles the "check-cli" request. It reads the server name, version and action from the request
 * and finds that server among those of the proxy that sent the request. It then asks the script
 * driver for that action to check the given version against that server.
 */
package com.sydalia.infra.cli.requests;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.cli.drivers.ScriptDriverFactory;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestCheckCli extends MainRedirectedRequest
{
    public static final String REQUEST_TYPE = "check-cli";
	public static final String SERVER = "server";
    public static final String ACTION = "action";
    public static final String VERSION = "version";

	protected String getRequestType() { return REQUEST_TYPE; }
	
    protected String getServiceId()
    {
        return "in-server-security-handler";
    }

    /**
     * All three child elements are read as mandatory. This method writes nothing into the
     * response, so the outcome rests on what the final check call does.
     */
    protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException
    {
        String serverName = XmlUtility.getChildTextMandatory(request, SERVER);
        String version = XmlUtility.getChildTextMandatory(request, VERSION);
        String action = XmlUtility.getChildTextMandatory(request, ACTION);
        
        DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);
        // The server lookup is scoped to the proxy loaded from the sending proxy id, not to all
        // proxies.
        DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);
        
        ScriptDriverFactory factory = new ScriptDriverFactory();
        ScriptDriver scriptDriver = factory.getDriver(action, false);
        
        UpdateVersion updateVersion = new UpdateVersion(version);
        scriptDriver.checkAllowedByScriptAndVersion(updateVersion, dbServer);
	}
}
