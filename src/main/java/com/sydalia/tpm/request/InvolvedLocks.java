/*
 * Answers an involved-locks request in two retriever queries over the same request document. The
 * first query collects the lock hash codes of the rows that match the caller's navigation. The
 * second asks for lock details filtered to those codes. For each request element, initRequestParam
 * moves the parts of the request into fields. getLockHashCodesByMethodHash then runs the first
 * query and returns the codes as a comma-joined string. getMethodDetails rebuilds the request from
 * the fields and those codes, runs it, and writes the codes onto every returned row.
 */
package com.sydalia.tpm.request;

import com.sydalia.api.sharedutil.utilities.RetrieverUtils;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.shared.ApiRequestUtil;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The fields are filled by initRequestParam and read later by getMethodDetails, so
 * initRequestParam must run first for each request element, and one instance carries this state
 * across calls.
 */
public class InvolvedLocks implements ServerClassInterface {

    public static final String NODE_ID_FIELD = "NODE_ID";
    public static final String LOCK_HASH_CODE_FIELD = "LOCK_HASH_CODE";
    public static final String APPTIER_ID_FIELD = "APPTIER_ID";
    public static final String INSTANCE_ID_FIELD = "INSTANCE_ID";
    public static final String INVOCATION_PATH_FIELD = "INVOCATION_PATH";
    public static final String INVOCATION_NAME_HASH_FIELD = "INVOCATION_NAME_HASH";
    public static final String LOCKS_HASH_CODES_FIELD = "LOCKS_HASH_CODES";
    public static final String CALLER_CONTEXT_FIELD = "CALLER_CONTEXT";

    private String sphere;
    private String method;
    private String entity;
    private List sortList = null;
    private List requiredColumns = null;
    private Element timeFrame = null;
    private List predicatesList = null;
    private Element instanceIdElem = null;
    private Element apptierIdElem = null;
    private Element invocPathElem = null;
    private Element predicateElm = null;
    private Element invocNameHash = null;
    private Element methodContext = null;
    private String requestId;
    private String maxRows;
    private Element rootElem;

    /**
     * The proxy supplies the request document and takes back the response document through the
     * same object.
     */
    public void serverClassFunction(ServerClassDataInterface proxyData) throws Exception {
        Document requestDoc = proxyData.getXml();
        Document response = null;

        try {
            response = processRequest(requestDoc);
        } catch (Throwable t) {
            // A failure is only logged here, so response stays null and null is what gets put back
            // to the proxy.
            FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[]{requestDoc.toString()}, t);
        }
        proxyData.putXml(response);
    }

    private Document processRequest(Document requestDoc) throws PssInternalException {
        Document response = null;

        rootElem = requestDoc.getRootElement();
        // Every "request" child is parsed in turn, but only one whose referral is lock-hash-list
        // on involved-locks produces a result, and the first such match returns at once.
        List<Element> referralElementList = rootElem.getChildren("request");
        for (Element requestElement : referralElementList) {
            try {
                initRequestParam(requestElement);
                if (!method.equals("lock-hash-list") || !entity.equals("involved-locks")) {
                    continue;
                }
                String lockHashCodes = getLockHashCodesByMethodHash(requestDoc);
                // A null code string means the hash query returned no rows, which becomes error
                // 36142 rather than a second query with an empty filter.
                if (lockHashCodes == null) {
                    return RequestParser.buildErrorResponseForUI(36142, "Empty Result");
                }

                return getMethodDetails(requestDoc, lockHashCodes);
            } catch (PssInternalException pssException) {
                FpLogger.getLogger().severe("7020055", "Timeout exception occured", null, pssException);
                response = RequestParser.buildEmptyResponse("JE_LOCKS", 36141, pssException.getMessage());
            } catch (Throwable t) {
                FpLogger.getLogger().severe("7020058", "Failed to run locks", null, t);
                response = RequestParser.buildEmptyResponse("JE_LOCKS", 36143, t.getMessage());
            }
        }

        // When no request element matches and none fails, this is null.
        return response;

    }

    private void initRequestParam(Element requestElement) {
        requestId = requestElement.getAttributeValue("id");
        Element paramsElement = requestElement.getChild("parameters");
        Element referralElement = requestElement.getChild("referral");

        sphere = referralElement.getChild("sphere").getText();
        method = referralElement.getChild("method").getText();
        entity = referralElement.getChild("entity").getText();
        // JDOM removeContent detaches the children and returns them, so after this the request's
        // sort element is empty and the sort settings survive only in sortList.
        sortList = paramsElement.getChild("display").getChild("sort").removeContent();
        maxRows = paramsElement.getChild("display").getChild("max-rows").getText();
        // Emptying the columns element here means the hash query asks only for the LOCK_HASH_CODE
        // column added later, while the caller's columns are saved for the details query.
        requiredColumns = requestElement.getChild("columns").removeContent();
        timeFrame = paramsElement.getChild("context").getChild("time-frame");
        predicatesList = paramsElement.getChild("context").getChild("navigation").getChildren();
        // Each navigation predicate is matched by its "key" attribute, and keys not listed below
        // are left untouched.
        for (int i = 0; i < predicatesList.size(); i++) {
            predicateElm = (Element) predicatesList.get(i);
            if (APPTIER_ID_FIELD.equals(predicateElm.getAttributeValue("key"))) {
                apptierIdElem = predicateElm;
            } else if (INSTANCE_ID_FIELD.equals(predicateElm.getAttributeValue("key"))) {
                instanceIdElem = predicateElm;
            } else if (INVOCATION_PATH_FIELD.equals(predicateElm.getAttributeValue("key"))) {
                invocPathElem = predicateElm;
            } else if (INVOCATION_NAME_HASH_FIELD.equals(predicateElm.getAttributeValue("key"))) {
                invocNameHash = predicateElm;
            } else if (NODE_ID_FIELD.equals(predicateElm.getAttributeValue("key"))) {
                methodContext = predicateElm;
            }
        }

        //the method context should be set as separate param and not left as part of the navigation.
        if (methodContext != null) {
            paramsElement.getChild("context").getChild("navigation").removeContent(methodContext);
        }
    }

    private String getLockHashCodesByMethodHash(Document requestDoc) throws Exception {
        // This adds the LOCK_HASH_CODE column to the first "request" child of the document, which
        // was emptied of its columns during parsing.
        requestDoc.getRootElement().getChild("request").getChild("columns").addContent(new Element("column").setAttribute("key", "LOCK_HASH_CODE"));
        // Runs the request as it now stands, with the NODE_ID predicate already removed, through
        // the tp-run-rh retriever with a 60000 timeout argument.
        Document hashCodesResponse = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting("tp-run-rh", requestDoc, 60000);

        String hashCodes = null;
        Element rowsets = hashCodesResponse.getRootElement();
        Element rowsetElm = rowsets.getChild("rowset");
        List rows = rowsetElm.getChildren("row");
        int size = rows.size();
        // With no rows, hashCodes stays null and the rowset's error code may be rewritten to
        // 36142.
        if (size == 0) {
            setEmptyResults(rowsetElm, "36142");
        } else {
            for (int i = 0; i < size; i++) {
                rowsets.detach();
                Element row = (Element) rows.get(i);
                // The codes are joined in row order, so rows with codes a, b and c give "a,b,c".
                if (hashCodes == null) {
                    hashCodes = row.getChildText(LOCK_HASH_CODE_FIELD);
                } else {
                    hashCodes += "," + row.getChildText(LOCK_HASH_CODE_FIELD);
                }
            }
        }
        return hashCodes;
    }

    private Document getMethodDetails(Document requestDoc, String hashCodes) throws Exception {
        // Keeps the sphere and entity of the incoming request but switches the method to
        // lock-details-list.
        Element referralElem = ApiRequestUtil.buildReferralElement(sphere, "lock-details-list", entity);

        Element navigationElem = new Element("navigation");
        // The first predicate filters on the collected codes with the "in" operator, for example
        // LOCK_HASH_CODE in "a,b,c".
        navigationElem.addContent(ApiRequestUtil.addPredicate(LOCK_HASH_CODE_FIELD, "in", hashCodes));
        if (instanceIdElem != null) {
            // A JDOM element can have only one parent, so each saved predicate is detached from
            // the old navigation before it is added to the new one.
            instanceIdElem.detach();
            navigationElem.addContent(instanceIdElem);
        }
        if (apptierIdElem != null) {
            apptierIdElem.detach();
            navigationElem.addContent(apptierIdElem);
        }
        if (methodContext != null) {
            methodContext.detach();
            navigationElem.addContent(methodContext);
        }

        // The time frame still sits in the old context element and must be detached before it can
        // be reused.
        timeFrame.detach();
        Element contextElem = ApiRequestUtil.buildContextElement(navigationElem, timeFrame);

        Element displayElement = new Element("display");
        displayElement.addContent(new Element("sort").addContent(sortList));
        displayElement.addContent(new Element("max-rows").setText(maxRows));
        displayElement.addContent(new Element("skip-rows"));
        Element parametersElem = ApiRequestUtil.buildParametersElement(displayElement, contextElem);

        Element columns = new Element("columns");
        columns.addContent(requiredColumns);
        Element requestElem = ApiRequestUtil.buildRequestElement(requestId, "tp-run-rh", referralElem, parametersElem, columns);
        // removeChild drops the first "request" child, and the rebuilt request is appended in its
        // place, so the same document is sent again with the new content.
        rootElem.removeChild("request");
        rootElem.addContent(requestElem);

        Document detailsResponse = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting("tp-run-rh", requestDoc, 60000);
        // put the comma separated lock hash codes on every returned row
        Element rowsets = detailsResponse.getRootElement();
        Element rowsetElm = rowsets.getChild("rowset");
        List rows = rowsetElm.getChildren("row");
        int size = rows.size();
        if (size == 0) {
            // Passing "110" leaves a code of 110 as it is, so an empty details result keeps the
            // retriever's own code.
            setEmptyResults(rowsetElm, "110");
        } else {
            for (int i = 0; i < size; i++) {
                Element row = (Element) rows.get(i);
                // Each details row must already contain a LOCKS_HASH_CODES child, and the full
                // comma-joined list is written into it.
                row.getChild(LOCKS_HASH_CODES_FIELD).setText(hashCodes);
            }
        }

        return detailsResponse;
    }

    /**
     * Replaces the rowset's error code with the given one only when the current code text is
     * exactly "110".
     */
    protected void setEmptyResults(Element rowset, String code) {

        Element errorElm = rowset.getChild("error");
        errorElm = errorElm.getChild("code");
        if ("110".compareTo(errorElm.getText()) == 0) {
            errorElm.setText(code);
        }
    }

}
