/*
 * Answers a request pushed by a collector by routing on the referral's entity and method text.
 * DYNAMIC_TYPE/NEW_TYPES passes the comma-split LISTS parameter to DynamicTypesManager and returns
 * its answer. STATUS/UPDATE-STATUSES hands the statuses element to JvmStatusManager and returns a
 * rowset tagged with the request id carrying a no-error element. Any other pair returns null.
 */
package com.sydalia.tpm.expert.j2ee.collectorComm;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.j2ee.dynamicTypes.DynamicTypesManager;
import com.sydalia.tpm.expert.shared.JvmStatusManager;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.util.Map;

import org.jdom.Element;

public class CollectorManager {
	
    private static final String DYNAMIC_TYPE_VALUE_ENTITY = "DYNAMIC_TYPE";
    private static final String NEW_TYPES_METHOD   = "NEW_TYPES";
	private static final String JVM_STATUS_ENTITY = "STATUS";
    private static final String JVM_UPDATE_STATUS_METHOD = "UPDATE-STATUSES";
    
    public Element processRequest(Element request) throws PssInternalException{
        // The id is echoed back as the rowset id so the collector can match the reply to its
        // request.
        String requestId = request.getAttributeValue("id");
        Element referralElement = request.getChild("referral");
        FpLogger.getLogger().fine("Got request " + requestId + " from the collector");
        // A request without a referral is rejected with an exception rather than answered with
        // null.
        if(referralElement == null){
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
				// LISTS "t1,t2" becomes ["t1","t2"]; split keeps a single value as a one-element
				// array.
				String[] newTypes = requestParamsMap.get("LISTS").split(",");
				DynamicTypesManager manager = DynamicTypesManager.getInstance();
				return manager.checkTypes(newTypes, requestId);
			}			
		}
		else if (JVM_STATUS_ENTITY.equals(entity) && JVM_UPDATE_STATUS_METHOD.equals(method))
		{
			JvmStatusManager jvmStatusManager = JvmStatusManager.getInstance();
			jvmStatusManager.updateStatuses(request.getChild("statuses"), null);
			Element responseRowset = new Element("rowset");
			responseRowset.setAttribute("id", requestId);
			responseRowset.addContent(RequestParser.noError());
			return responseRowset;
		}
		// Reached for unknown entities and also for DYNAMIC_TYPE with any method other than
		// NEW_TYPES.
		return null;
    }

}
