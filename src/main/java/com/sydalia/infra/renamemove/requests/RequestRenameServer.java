/*
 * Handles a rename-server XML request. It reads the proxy alias, old and new server names, user id
 * and keep-full flag as mandatory children, plus an optional cd-path. It builds a RenameServer
 * from them and invokes it. Nothing is written to xmlOut, and getReturnedStream returns null.
 */
package com.sydalia.infra.renamemove.requests;

import com.sydalia.infra.renamemove.core.server.RenameServer;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestRenameServer implements InterfaceRequestXml {
    
    public static final String REQUEST_TYPE = "rename-server";
    public static final String PROXY = "proxy";
    public static final String OLD_NAME = "old-name";
    public static final String NEW_NAME = "new-name";
    public static final String KEEP_FULL = "keep-full";
    public static final String USER_ID = "user-id";
    public static final String CD_PATH = "cd-path";

    /* (non-Javadoc)
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element xmlIn, Element xmlOut) throws Throwable {
        // Although the constant is named PROXY, its text is used as a proxy alias string, not a
        // numeric id.
        String proxyAlias = XmlUtility.getChildTextMandatory(xmlIn, PROXY);
        String oldServerName = XmlUtility.getChildTextMandatory(xmlIn, OLD_NAME);
        String newName = XmlUtility.getChildTextMandatory(xmlIn, NEW_NAME);
        int userId = XmlUtility.getChildTextMandatoryAsInt(xmlIn, USER_ID);
        // keep-full is read with the mandatory boolean reader, and its value is passed to
        // RenameServer as keepOldFullName.
        boolean keepOldFullName = XmlUtility.getChildTextMandatoryAsBoolean(xmlIn, KEEP_FULL);
        // cd-path is optional: a missing element gives null, which is passed to RenameServer as
        // is.
        String cdPath = xmlIn.getChildText(CD_PATH);
        RenameServer renameServer = new RenameServer(proxyAlias, oldServerName, newName, userId, keepOldFullName, cdPath);
        renameServer.invoke();
    }

    /* (non-Javadoc)
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
