/*
 * Streams agent data for one named column. It reads column-name from the request, loads the
 * request's agents, and has them list by that column to the output.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetColumnFiltered implements InterfaceRequestStreaming {

    @Override
    public InputStream getReturnedStream() throws Exception {
        return null;
    }

    @Override
    public void writeStreamingResult(Element request, PrintStream out) throws Throwable {
        // getChildText gives null when column-name is absent, and that null is passed on as is.
        String columnName = request.getChildText("column-name");
        Agents agents = Agents.getAllByRequest(request, true);
        agents.listByColumnName(out, request, columnName);
    }
}
