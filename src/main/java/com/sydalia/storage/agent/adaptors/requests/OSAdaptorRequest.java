/*
 * Request pairing an OS adaptor request type with a file path. Neither field has a setter, so both
 * are fixed at construction.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.logger.AspectLogger;

public class OSAdaptorRequest extends AdaptorRequest {
    /**
     * This field is the OS request kind. It is separate from the logger type passed to
     * AdaptorRequest as ltype.
     */
    private OSAdaptor.OSAdaptorRequestType type;
    private String filePath;

    public OSAdaptorRequest(OSAdaptor.OSAdaptorRequestType t, String path, AspectLogger.LoggerType ltype, String identifier) {
        super(ltype, identifier);
        this.type = t;
        this.filePath = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public OSAdaptor.OSAdaptorRequestType getType() {
        return type;
    }

}
