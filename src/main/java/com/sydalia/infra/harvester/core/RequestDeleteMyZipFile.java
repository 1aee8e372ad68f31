/*
 * A request with no content beyond its type: performing it locally does nothing, it expects no
 * returned file, it always reports done, and its fixed id allows one per batch.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestDeleteMyZipFile extends Request {
	public static final String ID_PREFIX = "delete-my-zip";

	public boolean doneOK() {
		return true;
	}

	public String getId() {
		return ID_PREFIX + "";
	}

	public boolean returnStream() {
		return false;
	}

	public Element toXml() {
		Element request = new Element("request");
		request.setAttribute("type", ID_PREFIX);
		return request;
	}

	public void localPerform() throws PssInternalException {
	}
}
