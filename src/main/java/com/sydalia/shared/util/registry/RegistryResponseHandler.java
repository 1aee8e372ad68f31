package com.sydalia.shared.util.registry;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class RegistryResponseHandler {

	private RegistryElement responseElement = null;
	private int m_lastError = 0;

	/**
	 * Initialize the response handler with the response document returned from the registry.
	 * 
	 * @throws PssInternalException
	 * */
	public RegistryResponseHandler(Document document) throws PssInternalException {
		responseElement = new RegistryElement(document.getRootElement());
	}

	/**
	 * Get the entire response.
	 * */
	public Element getResponse() throws PssInternalException {
		return responseElement;
	}

	/**
	 * get response element for the specified id.
	 * */
	public Element getResponse(int id) throws PssInternalException {

		m_lastError = 0;

		Element e = null;
		int currentElement = 0;

		List<?> eList = responseElement.getChildren();

		// Linear search for the first child whose id attribute matches; a child with no id
		// attribute throws NullPointerException.
		while (null == e && currentElement < eList.size()) {

			e = (Element) eList.get(currentElement);

			if (!e.getAttributeValue("id").equals(Integer.toString(id))) {
				e = null;
				currentElement++;
			}

		}

		// When no child matches, null is returned and m_lastError stays 0.
		if (e != null) {

			/**
			 * Check the error XML.
			 * */
			String errorCode = e.getChild("error").getChildText("code");
			if (null == errorCode) {
				throw new InfraException(null, "Error error code could not be found in XML");
			} else {
				// Any code other than "0" is kept in m_lastError and thrown; on success the error
				// block is removed, so callers see only data.
				if (!errorCode.equals("0")) {
					m_lastError = new Integer(errorCode).intValue();
					throw new InfraException(null, "Error getting registry information, returned code: " + errorCode);
				} else {
					if (!e.removeChild("error")) {
						throw new InfraException(null, "ERROR unable to delete the error block from the response");
					}
				}
			}

		}

		return e;
	}

	/**
	 * get the last error that was received from the i3fp registry.
	 * */
	public int getLastError() {
		return m_lastError;
	}
}
