/*
 * Serves the "retrieve" request by streaming: a RetrieverFactory picks a RetrieverWorker from the
 * request element, and that worker writes the result straight to the given output stream.
 */
package com.sydalia.infra.retriever.requests;

import com.sydalia.infra.retriever.core.RetrieverFactory;
import com.sydalia.infra.retriever.core.RetrieverWorker;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestRetrieve implements InterfaceRequestStreaming {

	public static final String REQUEST_TYPE = "retrieve";

	@Override
	public InputStream getReturnedStream() throws Throwable {
		// No stream is returned here; output goes only through writeStreamingResult.
		return null;
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable {
		RetrieverFactory factory = new RetrieverFactory();
		RetrieverWorker worker = factory.produce(request);
		worker.doWork(request, output);
	}

}
