/*
 * Handles locate-server by running a ServerLocator on the server name from the request, with that
 * name as both alias and full name, port 0 and the first proxy. It answers with a located-name
 * element holding the found server's name, or with an empty not-located element.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestLocateServer implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "locate-server";

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element request, Element response) throws Throwable {
        String server = request.getChildText("server");
        // An absent server element fails the request with an InfraException instead of answering
        // not-located.
        if (server == null) {
            throw new InfraException(null, "server element missing");
        }
        ServerLocator locator = new ServerLocator(server, server, 0, true, false, true, true, DbProxy.loadFirst());
        DbServer dbServer = locator.locate();
        // A null result means the server was not found, which is answered normally rather than as
        // an error.
        if (dbServer == null) {
            response.addContent(new Element("not-located"));
        }
        else {
            response.addContent(new Element("located-name").setText(dbServer.getName()));
        }
    }

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
