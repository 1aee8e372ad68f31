/*
 * Checks support permission, then takes the server/update pairs from the cached server versions
 * and fills in their installation details. It prints them as UTF-8 XML into a memory buffer and
 * attaches the parsed root element to the response.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.supportfiles.HandlerSupportProgress;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetServersForSupport implements InterfaceRequestXml {

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		HandlerSupportProgress.checkSupportPermission(request);
		UiLanguage language = new UiLanguage(request);
		ServerUpdatePairList list = UpdatesCache.getServersVersions(false).getServerUpdatePairs(null);
		// The details are filled in before printing so that the printed XML includes them.
		list.fillInstallationsDetails();

		DynamicBufferOutputStream out = new DynamicBufferOutputStream();
		list.print(language, request, new EnhancedOutputStream(out).getUtf8PrintStream());

		Element result = new XmlBuilder(out.getResultInputStream()).getRoot();
		response.addContent(result);
	}

	@Override
	public InputStream getReturnedStream() throws Exception {
		// Results reach the caller only through the response element; no stream is returned.
		return null;
	}

}
