/*
 * Exposes the retriever as a streaming handler: isStreamingMode reports true, and
 * fillRequestsTable maps the request type "retrieve" to RequestRetrieve.
 */
package com.sydalia.infra.retriever;

import com.sydalia.infra.retriever.requests.RequestRetrieve;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class RetrieverHandlerStreaming extends Handler
{
    public static final String	SERVICE_ID	= "in-infra-retriever-streaming";
    
    /*
     *  constructor
     */
    public      RetrieverHandlerStreaming() throws PssInternalException
    {
        
    }
    
    /*
     * do we support streaming mode, yes.
     */
    @Override
	public boolean isStreamingMode()
    {
            return true;
    }


    /*
    * this function will fill supported requests list
    */
    @Override
    protected void fillRequestsTable() throws PssInternalException
    {
            // Incoming requests must name "retrieve" to reach RequestRetrieve, so renaming this
            // key changes the request type callers must send.
            addRequestType("retrieve", RequestRetrieve.class);
    }
    
}
