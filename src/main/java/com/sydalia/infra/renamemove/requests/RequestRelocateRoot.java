/*
 * Handles a relocate-root XML request. The user id, proxy alias, server name and new path are all
 * read as mandatory children and passed to a RelocateI3Root, whose invoke does the work; no output
 * is produced.
 */
package com.sydalia.infra.renamemove.requests;

import com.sydalia.infra.renamemove.core.server.RelocateI3Root;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestRelocateRoot implements InterfaceRequestXml {
    
    public static final String REQUEST_TYPE = "relocate-root";
    public static final String USER_ID = "user-id";
    public static final String PROXY_ALIAS = "proxy-alias";
    public static final String SERVER = "server";
    public static final String NEW_PATH = "new-path";

    @Override
    public void doWork(Element xmlIn, Element xmlOut) throws Throwable {
       
        int userId = XmlUtility.getChildTextMandatoryAsInt(xmlIn, USER_ID);
        String proxyAlias = XmlUtility.getChildTextMandatory(xmlIn, PROXY_ALIAS);
        String serverName = XmlUtility.getChildTextMandatory(xmlIn, SERVER);
        String newPath = XmlUtility.getChildTextMandatory(xmlIn, NEW_PATH);

        // Argument order differs from the order of reading: alias, server, new path, then the user
        // id last.
        RelocateI3Root relocateRoot = new RelocateI3Root(proxyAlias, serverName, newPath, userId);
        
        relocateRoot.invoke();
    }
   
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
