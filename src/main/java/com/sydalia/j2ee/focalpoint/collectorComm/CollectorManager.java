/*
 * Dispatches one XML request pushed by a collector, choosing the handler from the texts of the
 * referral's entity and method children. Dynamic-type announcements go to the dynamic types
 * manager, and its element is returned as the reply. JVM status updates go to the shared
 * JvmStatusManager and get back a no-error rowset that echoes the request id.
 */
package com.sydalia.j2ee.focalpoint.collectorComm;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.dynamicTypes.DynamicTypesManager;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Map;

import org.jdom.Element;

public class CollectorManager {

    private static final String DYNAMIC_TYPE_VALUE_ENTITY = "DYNAMIC_TYPE";
    private static final String NEW_TYPES_METHOD="NEW_TYPES";

    private static final String JVM_STATUS_ENTITY="STATUS";
    private static final String JVM_UPDATE_STATUS_METHOD="UPDATE-STATUSES";

    public Element processRequest(Element request) throws PssInternalException
    {
        String requestId = request.getAttributeValue("id");
        Element referralElement = request.getChild("referral");
        FpLogger.getLogger().fine("Got request " + requestId + " from the collector");
        
        // A missing referral is rejected with an exception rather than a null reply.
        if(referralElement==null)
        {
            throw new PssInternalException("Illegal request: empty referral node found");
        }
        String entity = referralElement.getChild("entity").getText();
        String method = referralElement.getChild("method").getText();
        Element paramsElement = request.getChild("parameters");
        if (DYNAMIC_TYPE_VALUE_ENTITY.equals(entity))
        {
            if (NEW_TYPES_METHOD.equals(method))
            {
                Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
                // LISTS holds comma-separated type names: for example "A,B" yields the array
                // {"A","B"}, which is checked under this request's id.
                String [] newTypes = requestParamsMap.get("LISTS").split(",");
                DynamicTypesManager manager = DynamicTypesManager.getInstance();
                return manager.checkTypes(newTypes, requestId);
                
            }
        }
        else if (JVM_STATUS_ENTITY.equals(entity))
        {
            if (JVM_UPDATE_STATUS_METHOD.equals(method))
            {
                JvmStatusManager jvmStatusManager = JvmStatusManager.getInstance();
                jvmStatusManager.updateStatuses(request.getChild("statuses"));
                // The reply rowset carries the same id attribute as the request, with the no-error
                // element as its only content.
                Element responseRowset = new Element("rowset");
                responseRowset.setAttribute("id", requestId);
                responseRowset.addContent(RequestParser.noError());
            	return responseRowset;
            }
        }
        
        // Any entity or method not handled above gets null, including a known entity with an
        // unknown method.
        return null;
    }
}
