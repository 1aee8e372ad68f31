/*
 * Handles a move-pw-db XML request. Only user-id is read as a named mandatory child. Everything
 * else reaches MovePwDb as Parameters produced from the whole request element, and invoke is
 * called with a null argument. No output is written and no stream is returned.
 */
package com.sydalia.infra.renamemove.requests;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.renamemove.core.pmdb.MovePwDb;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestMovePwDb implements InterfaceRequestXml {
    
    public static final String REQUEST_TYPE = "move-pw-db";
    public static final String USER_ID = "user-id";

    /* (non-Javadoc)
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element xmlIn, Element xmlOut) throws Throwable {
        
        int userId = XmlUtility.getChildTextMandatoryAsInt(xmlIn, USER_ID);
        Parameters parameters = ParametersXml.produce(xmlIn);
        
        // The user id goes second here, after the parameters.
        MovePwDb movePwDb = new MovePwDb(parameters, userId);
        movePwDb.invoke(null);
    }

    /* (non-Javadoc)
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
