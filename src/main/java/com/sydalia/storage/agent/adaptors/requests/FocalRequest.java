/*
 * Abstract adaptor request that adds an id and a response class name to the logger type and
 * identifier held by AdaptorRequest. The constructor sets both through their setters. Both can be
 * changed later.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;

public abstract class FocalRequest extends AdaptorRequest {
    protected String id;
    protected String responseClass;

    public FocalRequest(String id,String responseClass,AspectLogger.LoggerType type, String identifier) {
        super(type, identifier);
        setResponseClass(responseClass);
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResponseClass(String responseClass) {
        this.responseClass = responseClass;
    }

    public String getResponseClass() {
        return responseClass;
    }

}
