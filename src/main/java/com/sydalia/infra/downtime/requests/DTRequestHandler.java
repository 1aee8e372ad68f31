/*
 * Handles one request element. It checks the id and type attributes, creates a response element
 * carrying the same id, and lets the request built by the factory fill that response.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRequestHandler {
    private String m_id;
    private String m_type;
    private Element m_request;
    private int m_userId;

    //---------------- constructor ----------------//
    public DTRequestHandler(Element main, int userId) throws PssInternalException {
        m_id = main.getAttributeValue("id");
        if (m_id == null) {
            throw new InfraException(null, "id attribute missing");
        }

        m_type = main.getAttributeValue("type");
        if (m_type == null) {
            throw new InfraException(null, "type attribute missing");
        }

        // The whole request element is kept as the input from which request objects read their
        // children.
        m_request = main;

        m_userId = userId;
    }

    //---------------- method handle ----------------//
    public Element handle() throws PssInternalException {
        Element response = new Element("response");
        response.setAttribute("id", m_id);
        DTRequestFactory factory = new DTRequestFactory(m_request, response);

        DTRequest request = factory.getRequest(m_type, m_userId);

        // An exception here propagates before the response is returned, so the caller gets no
        // partial response for this request.
        request.doWork();

        return response;
    }
}
