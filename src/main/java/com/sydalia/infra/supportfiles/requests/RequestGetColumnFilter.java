/*
 * Answers an XML request in four steps. It checks support permission, then prints the cached
 * server-version data as UTF-8 XML into an in-memory buffer. It parses that buffer back into an
 * element tree, and finally adds to the response the filter that XmlUtility derives from that tree
 * and the request.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.supportfiles.HandlerSupportProgress;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetColumnFilter implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-column-list";

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		HandlerSupportProgress.checkSupportPermission(request);
		UiLanguage language = new UiLanguage(request);
		DynamicBufferOutputStream out = new DynamicBufferOutputStream();
		UpdatesCache.getServersVersions(false).print(language, request, new EnhancedOutputStream(out).getUtf8PrintStream());

		// The buffer is read back only after printing has returned, so the parser sees the whole
		// document.
		Element result = new XmlBuilder(out.getResultInputStream()).getRoot();
		XmlUtility utility = new XmlUtility();
		response.addContent(utility.getFilter(result, request));
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		// Nothing is streamed back; the result reaches the caller only through the response
		// element.
		return null;
	}

}
