/*
 * Builds an agent script for one database server and returns it in a script element. realDoWork
 * reads the mandatory server-name and operation children. It loads the proxy that sent the
 * request, then the server with that name under that proxy. Finally it asks the builder chosen for
 * that server to build the script for the operation.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.script.AgentsScriptBuilder;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.CDATA;
import org.jdom.Element;

public class RequestGetAgentsScript extends MainRedirectedRequest {


    public static final String REQUEST_CODE = "get-agents-script";

    @Override
    protected void realDoWork (int sendingProxyId, Element request, Element response) throws PssInternalException {
        final String serverName = XmlUtility.getChildTextMandatory(request, "server-name");
        final String op = XmlUtility.getChildTextMandatory(request, "operation");
        DbProxy proxy = DbProxy.loadById(sendingProxyId, true);
        DbServer server = DbServer.loadByProxyAndName(proxy, serverName, false, true);

        AgentsScriptBuilder builder = AgentsScriptBuilder.getBuilder(server);
        String script = builder.buildScript(op, server);

        // CDATA keeps the script text from being parsed as markup inside the XML response.
        response.addContent(new Element("script").setContent(new CDATA(script)));
    }

    @Override
    protected String getRequestType () {
        return REQUEST_CODE;
    }

    @Override
    protected String getServiceId () {
        return "in-agents-simple";
    }
}
