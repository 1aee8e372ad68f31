/*
 * Asks the remote server to remove old zip files, sending the age limit in days from the
 * old-zip-files-ttl-days setting. Performing it locally does nothing, and it always reports done.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestDeleteOldZipFiles extends Request {
	public static final String ID_PREFIX = "delete-old-zip";

	public boolean doneOK() {
		return true;
	}

	public String getId() {
		return ID_PREFIX + "";
	}

	public boolean returnStream() {
		return false;
	}

	public Element toXml() throws PssInternalException {
		Config config = new Config();
		// The setting is read each time the XML is built, not when the request is created.
		String days = config.getSetting("old-zip-files-ttl-days");
		Element request = new Element("request");
		request.setAttribute("type", ID_PREFIX);
		request.addContent(new Element("ttl").setText(days));
		return request;
	}

	public void localPerform() throws PssInternalException {
	}
}
