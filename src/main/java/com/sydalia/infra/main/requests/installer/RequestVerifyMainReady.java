/*
 * Answers the readiness probe: doWork returns quietly once MainStartup reports initialization and
 * otherwise throws an InfraException with logging turned off, so a polling caller sees failures
 * until startup completes.
 */
package com.sydalia.infra.main.requests.installer;

import com.sydalia.infra.main.core.threads.MainStartup;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestVerifyMainReady implements InterfaceRequestXml
{
    public static final String REQUEST_TYPE = "verify-main-ready";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        if (!MainStartup.isMainInitialized())
        {
            InfraException e = new InfraException(null, "main is not initialized yet");
            e.setPerformLog(false);
            throw e;
        }
    }
}
