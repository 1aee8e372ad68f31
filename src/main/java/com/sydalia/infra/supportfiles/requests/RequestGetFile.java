/*
 * Streams back the file whose path an earlier request stored in the session under SESSION_NAME;
 * this request adds nothing to the XML response.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.requests.progress.GuiApi;

import java.io.FileInputStream;
import java.io.InputStream;

import org.jdom.Element;

public class RequestGetFile extends GuiApi {

	public static final String SESSION_NAME = "support-file-name";

	@Override
	public void performRequest(Element request, Element response) throws Throwable {
		
	}

	@Override
	public InputStream getResponseStream() throws Exception {
		// RequestMakeSupport stores this session value after building the file, so that request
		// must run first.
		String fileName = (String) getSessionObject(SESSION_NAME);
		SupportLogger.fine("getting support file stream "+fileName);
		return new FileInputStream(fileName);
	}
	

}
