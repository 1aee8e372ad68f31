/*
 * Handles a move-focal XML request. It reads the user id, numeric proxy id, product code and old
 * and new server names as mandatory children, plus an optional cd-path and a Parameters built from
 * the whole request element. A factory builds the MoveFocal from them, with the proxy loaded by
 * id, and its move does the work. Nothing is written to xmlOut, and getReturnedStream returns
 * null.
 */
package com.sydalia.infra.renamemove.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.renamemove.core.focal.FactoryMoveFocal;
import com.sydalia.infra.renamemove.core.focal.MoveFocal;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestMoveFocal implements InterfaceRequestXml {
    
    /**
     * REQUEST_TYPE names the request; the other constants are child element names read from the
     * request XML.
     */
    public static final String REQUEST_TYPE = "move-focal";
    public static final String USER_ID = "user-id";
    public static final String PROXY = "proxy";
    public static final String PRODUCT = "product";
    public static final String OLD_SERVER = "old-server";
    public static final String NEW_SERVER = "new-server";
    public static final String CD_PATH = "cd-path";

    /* (non-Javadoc)
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element xmlIn, Element xmlOut) throws Throwable {
        
        int userId = XmlUtility.getChildTextMandatoryAsInt(xmlIn, USER_ID);
        // The proxy element is read as a numeric id here, whereas RequestRenameServer reads its
        // element of the same name as an alias string.
        int proxyId = XmlUtility.getChildTextMandatoryAsInt(xmlIn, PROXY);
        String productCodeValue = XmlUtility.getChildTextMandatory(xmlIn, PRODUCT);
        String oldServerName = XmlUtility.getChildTextMandatory(xmlIn, OLD_SERVER);
        String newServerName = XmlUtility.getChildTextMandatory(xmlIn, NEW_SERVER);
        // Unlike the mandatory readers, JDOM's getChildText returns null when cd-path is absent,
        // and that null is passed on to the factory.
        String cdPath = xmlIn.getChildText(CD_PATH);
        Parameters parameters = ParametersXml.produce(xmlIn);
        // The proxy is loaded before the factory runs.
        MoveFocal moveFocal = new FactoryMoveFocal().produce(userId, DbProxy.loadById(proxyId, true), productCodeValue, oldServerName, newServerName, parameters, cdPath);
        moveFocal.move();
    }

    /* (non-Javadoc)
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
