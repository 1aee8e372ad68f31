package com.sydalia.infra.main.requests.attach;

import com.sydalia.infra.main.core.attach.DetachOnProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Performs the detach on the proxy side. A missing force child counts as false, so only an
 * explicit true takes the forced path.
 */
public class RequestInternalDetach implements InterfaceRequestXml {

    public static final String REQUEST_TYPE = "detach";
    public static final String FORCE = "force";

    @Override
    public void doWork(Element requestXml, Element responseXml) throws Throwable {
        // here we do the actual detach, no UI is involved
        // unlike RequestDetach which is a auto-install api handler 

        if ( XmlUtility.getChildTextAsBooleanWithDefault(requestXml, FORCE, false) ) {
            // forced detach
            new DetachOnProxy().invokeForce();
        } else {
            // The non-forced path is given the whole request element.
            new DetachOnProxy().invoke(requestXml);
        }
    }

    @Override
    public InputStream getReturnedStream() throws PssInternalException {
        return null;
    }

}
