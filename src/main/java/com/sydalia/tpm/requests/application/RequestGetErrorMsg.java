/*
 * Answers a get-error-message request with a rowset that holds only an error tag built from the
 * requested error number. The rowset carries the request's id. The number is read from the first
 * navigation predicate when that predicate's key is ERROR_NO.
 */
package com.sydalia.tpm.requests.application;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.tpm.shared.RequestParser;

import java.io.InputStream;

import org.jdom.Attribute;
import org.jdom.Element;

public class RequestGetErrorMsg implements InterfaceRequestXml {

    private static final String NOT_SMARTLINK_METHOD = "get-error-message";
    private static final String ERROR_NUM_PREDICATE_NAME = "ERROR_NO";

    public void doWork(Element request, Element response)
            throws Throwable {

        Element method = request.getChild("referral").getChild("method");
        final String requestId = request.getAttributeValue("id");
        // Only the first predicate under navigation is read, so an ERROR_NO predicate must come
        // first.
        Element predicate = request.getChild("parameters").getChild("context").
                getChild("navigation").getChild("predicate");
        final String predicateName = predicate.getAttribute("key").getValue();
        String errorNo = "";
        if (predicateName.equals(ERROR_NUM_PREDICATE_NAME)) {
            errorNo = predicate.getChild("value").getText();
        }
        // Any other method name leaves the response element unchanged.
        if (method.getText().equals(NOT_SMARTLINK_METHOD)) {
            Element responseRowsets = new Element("rowsets");
            Element responseRowset = new Element("rowset");
            // The rowset id echoes the request id, so the caller can match the answer to its
            // request.
            responseRowset.setAttribute(new Attribute("id", requestId));
            responseRowset.addContent(RequestParser.getErrorTag(Integer.parseInt(errorNo), "error number: " + errorNo));
            responseRowsets.addContent(responseRowset);
            response.addContent(responseRowsets);
        }
    }

    public InputStream getReturnedStream() throws Throwable {
        // The result is written into the response element only, so there is no stream to return.
        return null;
    }
}
