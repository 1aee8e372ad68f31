/*
 * Maps a request type string to a new request object and hands it the input element, the output
 * element and the user id. Every request built by one factory writes into the same output element.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRequestFactory {
    private Element m_input;
    private Element m_output;

    //---------------- constructor ----------------//
    public DTRequestFactory(Element input, Element output) {
        m_input = input;
        m_output = output;
    }

    //---------------- method getRequest ----------------//
    public DTRequest getRequest(String type, int userId) throws PssInternalException {
        DTRequest request = getRequestInstance(type);
        // setData runs before the request is returned, so callers can call doWork on it directly.
        request.setData(m_input, m_output, userId);
        return request;
    }

    //---------------- method getRequestInstance ----------------//
    private DTRequest getRequestInstance(String type) throws PssInternalException {
        DTRequest request;

        // Matching is exact and case-sensitive. Six type names are known; any other, such as
        // "get-rules", throws an InfraException, and a null type throws NullPointerException.
        if (type.equals("get-all-instances")) {
            request = new DTRequestGetInstances();
        } else if (type.equals("get-rules-list")) {
            request = new DTRequestGetRules();
        } else if (type.equals("get-calendar")) {
            request = new DTRequestGetCalendar();
        } else if (type.equals("add-new-rule")) {
            request = new DTRequestAddNewRule();
        } else if (type.equals("delete-rule")) {
            request = new DTRequestDeleteRule();
        } else if (type.equals("update-rule")) {
            request = new DTRequestUpdateRule();
        } else {
            throw new InfraException(null, "unknown request type(" + type + ")");
        }

        return request;
    }
}
