/*
 * Adaptor request with no state of its own beyond what AdaptorRequest holds. toString always
 * returns "InventoryAdaptorRequest[]".
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;

public class InventoryAdaptorRequest extends AdaptorRequest {

    public InventoryAdaptorRequest(AspectLogger.LoggerType type, String identifier) {
        super(type, identifier);
    }

    public String toString() {
        StringBuffer output = new StringBuffer();
        output.append(InventoryAdaptorRequest.class.getSimpleName()).append("[");
        output.append("]");
        return output.toString();
    }
}
