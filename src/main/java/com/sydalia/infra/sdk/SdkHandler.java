package com.sydalia.infra.sdk;

import com.sydalia.infra.sdk.requests.technology.RequestSdkPlugInProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

/**
 * <p/>
 * This handler (handler for the In S.D.K service) keeps and initializes the request parameters of
 * the SDK service:
 *
 */
public class SdkHandler extends ProgressHandler
{
    /**
     * the service id of the in-sdk service
     */
    public static final String SERVICE_ID = "in-sdk";

    public SdkHandler() throws PssInternalException
    {
        super();
    }

    @Override
    protected void fillRequestsTable() throws PssInternalException
    {
        // This is the only request type this service dispatches; callers must send exactly
        // "sdk-plug-in-process".
        addRequestType("sdk-plug-in-process", RequestSdkPlugInProcess.class);
    }
}
