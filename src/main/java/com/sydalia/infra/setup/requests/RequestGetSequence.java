/*
 * Handles get-sequence by reading the counter from HsqldbSequence.getCounterInI3fpJvm and
 * returning it as decimal text in a counter element; no stream is returned.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetSequence implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "get-sequence";
    public static final String  COUNTER = "counter";

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void doWork(Element request, Element response) throws Throwable {
    // counter
        int sequence = HsqldbSequence.getCounterInI3fpJvm();
        // A counter of 42, for example, is sent as <counter>42</counter>.
        response.addContent(new Element(COUNTER).setText(Integer.toString(sequence)));
    }

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
