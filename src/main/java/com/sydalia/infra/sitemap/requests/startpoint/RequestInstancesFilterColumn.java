package com.sydalia.infra.sitemap.requests.startpoint;

import com.sydalia.infra.sitemap.core.StartPointRoot;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * The filter list of a column of the start point instances.
 * <br>The start point is kept in the session, see StartPointRoot.load.
 */
public class RequestInstancesFilterColumn implements InterfaceRequestStreaming {
    public static final String REQUEST_TYPE = "get-instances-filter-list";

    @Override
    public void writeStreamingResult(Element request, PrintStream output) throws Throwable {
        StartPointRoot.load(request).getInstances(request).print(request, output);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
