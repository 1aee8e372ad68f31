/*
 * Common base for the file-writing adaptors; subclasses supply execute, and the identifier is null
 * unless overridden.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.WriterRequest;
import com.sydalia.storage.agent.adaptors.responses.WriterResponse;

public abstract class WriterAdaptor implements AdaptorAPI<WriterRequest, WriterResponse>{
    @Override
    public String getIdentifier(){
        return null;
    }
}
