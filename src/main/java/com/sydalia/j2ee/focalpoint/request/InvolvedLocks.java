/*
 * Finds the locks linked to a method and returns their details, using two retriever requests built
 * from one incoming document. initRequestParam saves the first request's id, referral, sort,
 * max-rows, columns, time frame and selected navigation predicates into fields. It also strips the
 * sort, the columns and the NODE_ID predicate out of the document. getLockHashCodesByMethodHash
 * adds a LOCK_HASH_CODE column, runs the stripped request and joins the returned codes.
 * getMethodDetails then builds a "lock-details-list" request from the saved fields filtered by
 * those codes, puts it in place of the old request, runs it and stamps the code list on every row.
 * Because the fields carry state between these steps, they must run in this order on one instance.
 */
package com.sydalia.j2ee.focalpoint.request;

import com.sydalia.api.sharedutil.utilities.RetrieverUtils;
import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.utils.ApiRequestUtil;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class InvolvedLocks implements ServerClassInterface
{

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

    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        Document requestDoc = data.getXml();
        Document response = null;
        try
        {
            response = processRequest(requestDoc);
        } catch (Throwable t)
        {
            FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[]
                {
                    requestDoc.toString()
                }, t);
        }
        data.putXml(response);
    }

    @SuppressWarnings("unchecked")
    private Document processRequest(Document requestDoc) throws PssInternalException
    {
        Document response = null;
        // rootElem is kept so getMethodDetails can swap the request element in the same document.
        rootElem = requestDoc.getRootElement();
        List<Element> referralElementList = rootElem.getChildren("request");
        for (Element requestElement : referralElementList)
        {
            try
            {
                initRequestParam(requestElement);
                // The first request with this method and entity returns straight away, either as a
                // UI error 4142 when no lock codes are found or as the details document. Other
                // requests leave response unchanged.
                if (method.equals("lock-hash-list") && entity.equals("involved-locks"))
                {
                    String lockHashCodes = getLockHashCodesByMethodHash(requestDoc);
                    if (lockHashCodes == null)
                    {
                        return RequestParser.buildErrorResponseForUI(4142, "Empty Result");
                    } else
                    {
                        return getMethodDetails(requestDoc, lockHashCodes);
                    }
                }

            } catch (PssInternalException pssException)
            {
                // A PssInternalException gives code 4141 and any other failure gives 4143, and the
                // loop goes on to the next request.
                FpLogger.getLogger().severe("7020055", "Timeout exception occured", null, pssException);
                response = RequestParser.buildEmptyResponse("JE_LOCKS", 4141, pssException.getMessage());
            } catch (Throwable t)
            {
                FpLogger.getLogger().severe("7020058", "Failed to run locks", null, t);
                response = RequestParser.buildEmptyResponse("JE_LOCKS", 4143, t.getMessage());
            }
        }
        return response;
    }

    @SuppressWarnings("unchecked")
    private void initRequestParam(Element requestElement)
    {
        requestId = requestElement.getAttributeValue("id");
        Element paramsElement = requestElement.getChild("parameters");
        Element referralElement = requestElement.getChild("referral");
        sphere = referralElement.getChild("sphere").getText();
        method = referralElement.getChild("method").getText();
        entity = referralElement.getChild("entity").getText();
        // removeContent empties the sort element and returns its children. The first query
        // therefore runs unsorted, and the saved list is reused for the details request.
        sortList = paramsElement.getChild("display").getChild("sort").removeContent();
        maxRows = paramsElement.getChild("display").getChild("max-rows").getText();
        // The columns are emptied, so the hash-code query selects only the LOCK_HASH_CODE column
        // added later. The original columns are restored in the details request.
        requiredColumns = requestElement.getChild("columns").removeContent();
        timeFrame = paramsElement.getChild("context").getChild("time-frame");
        predicatesList = paramsElement.getChild("context").getChild("navigation").getChildren();
        // When several predicates share a key, the last one wins. Keys not in the five listed
        // fields are left in navigation.
        for (int i = 0; i < predicatesList.size(); i++)
        {
            predicateElm = (Element) predicatesList.get(i);
            if (APPTIER_ID_FIELD.equals(predicateElm.getAttributeValue("key")))
            {
                apptierIdElem = predicateElm;
            } else if (INSTANCE_ID_FIELD.equals(predicateElm.getAttributeValue("key")))
            {
                instanceIdElem = predicateElm;
            } else if (INVOCATION_PATH_FIELD.equals(predicateElm.getAttributeValue("key")))
            {
                invocPathElem = predicateElm;
            } else if (INVOCATION_NAME_HASH_FIELD.equals(predicateElm.getAttributeValue("key")))
            {
                invocNameHash = predicateElm;
            } else if (NODE_ID_FIELD.equals(predicateElm.getAttributeValue("key")))
            {
                methodContext = predicateElm;
            }
        }
        if (methodContext != null)
        {
            // The NODE_ID predicate is kept out of the hash-code query and added back only in the
            // details request.
            paramsElement.getChild("context").getChild("navigation").removeContent(methodContext);
        }
    }

    @SuppressWarnings("unchecked")
    private String getLockHashCodesByMethodHash(Document requestDoc) throws Exception
    {
        // The column goes into the document's first request element, which may differ from the
        // request being looped over.
        requestDoc.getRootElement().getChild("request").getChild("columns")
                .addContent(new Element("column").setAttribute("key", LOCK_HASH_CODE_FIELD));
        Document hashCodesResponse = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(
                FindInTree.REQUEST_CODE, requestDoc, FindInTree.TIMEOUT);
        String hashCodes = null;
        Element rowsets = hashCodesResponse.getRootElement();
        Element rowsetElm = rowsets.getChild("rowset");
        List rows = rowsetElm.getChildren("row");
        int size = rows.size();
        // With no rows, the response's error code changes from 110 to 4142 and null is returned,
        // which processRequest reports as "Empty Result".
        if (size == 0)
        {
            setEmptyResults(rowsetElm, "4142");
        } else
        {
            for (int i = 0; i < size; i++)
            {
                rowsets.detach();
                Element row = (Element) rows.get(i);
                if (hashCodes == null)
                {
                    hashCodes = row.getChildText(LOCK_HASH_CODE_FIELD);
                } else
                {
                    // Codes are joined in row order, for example "101,205". This exact string
                    // feeds the IN predicate and is later written into every detail row.
                    hashCodes = hashCodes + "," + row.getChildText(LOCK_HASH_CODE_FIELD);
                }
            }
        }
        return hashCodes;
    }

    @SuppressWarnings("unchecked")
    private Document getMethodDetails(Document requestDoc, String hashCodes) throws Exception
    {
        /** build referral element */
        Element referralElem = ApiRequestUtil.buildReferralElement(sphere, "lock-details-list", entity);
        Element navigationElem = new Element("navigation");
        navigationElem.addContent(ApiRequestUtil.addPredicate(LOCK_HASH_CODE_FIELD, "in", hashCodes));
        if (instanceIdElem != null)
        {
            // Each saved predicate still belongs to the old navigation, so it is detached before
            // being added to the new one.
            instanceIdElem.detach();
            navigationElem.addContent(instanceIdElem);
        }
        if (apptierIdElem != null)
        {
            apptierIdElem.detach();
            navigationElem.addContent(apptierIdElem);
        }
        if (methodContext != null)
        {
            methodContext.detach();
            navigationElem.addContent(methodContext);
        }
        // The time frame is moved the same way. A request with no time-frame fails here, which
        // processRequest catches as code 4143.
        timeFrame.detach();
        Element contextElem = ApiRequestUtil.buildContextElement(navigationElem, timeFrame);
        Element displayElement = new Element("display");
        // The sort children removed in initRequestParam are reattached here in their original
        // order.
        displayElement.addContent(new Element("sort").addContent(sortList));
        displayElement.addContent(new Element("max-rows").setText(maxRows));
        displayElement.addContent(new Element("skip-rows"));
        Element parametersElem = ApiRequestUtil.buildParametersElement(displayElement, contextElem);
        Element columns = new Element("columns");
        columns.addContent(requiredColumns);
        Element requestElem = ApiRequestUtil.buildRequestElement(requestId, FindInTree.REQUEST_CODE, referralElem, parametersElem, columns);
        // Only the first "request" child is replaced, and the new element is appended after any
        // other requests still in the document.
        rootElem.removeChild("request");
        rootElem.addContent(requestElem);
        Document detailsResponse = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(FindInTree.REQUEST_CODE,
                requestDoc, FindInTree.TIMEOUT);
        Element rowsets = detailsResponse.getRootElement();
        Element rowsetElm = rowsets.getChild("rowset");
        List rows = rowsetElm.getChildren("row");
        int size = rows.size();
        if (size == 0)
        {
            setEmptyResults(rowsetElm, "110");
        } else
        {
            for (int i = 0; i < size; i++)
            {
                Element row = (Element) rows.get(i);
                // Every detail row gets the full joined list, such as "101,205", not only its own
                // code. This assumes each row has a LOCKS_HASH_CODES child.
                row.getChild(LOCKS_HASH_CODES_FIELD).setText(hashCodes);
            }
        }
        return detailsResponse;
    }

    /**
     * 
     * @param rowset
     *            - the rowset element.
     * @param code
     *            - the code for error.
     */
    protected void setEmptyResults(Element rowset, String code)
    {
        // The code is rewritten only when it reads exactly "110", and any other existing code is
        // left as it is.
        Element errorElm = rowset.getChild("error");
        errorElm = errorElm.getChild("code");

        if (("110").compareTo(errorElm.getText()) == 0)
        {
            errorElm.setText(code);
        }

    }
}
