package com.sydalia.infra.roles.requests.general;

import com.sydalia.infra.roles.core.CacheManagerClearWorker;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * RequestClearCache.
 * <br>Request type: "clear-cache".
 * <br>"clear-cache" - Clears the roles caches of this JVM. The clearing runs on its own thread, so
 * the sender does not wait for it; nothing is written into the response.
 */
public class RequestClearCache implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "clear-cache";

    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        new Thread(new CacheManagerClearWorker(), "roles-clear-cache").start();
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
