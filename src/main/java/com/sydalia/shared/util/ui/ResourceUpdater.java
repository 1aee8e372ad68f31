package com.sydalia.shared.util.ui;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.streams.EnhancedObjectStream;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Holds a single resource update of a product, to be sent to a proxy.
 */
public class ResourceUpdater implements Serializable {
	/**
	 * This object is sent to the proxy serialized. Changing this value stops a proxy with the old
	 * value from reading it.
	 */
	static final long serialVersionUID = 6235981782355160162L;
	private String m_code;
	private String m_text;
	private String m_language;
	private String m_productCode;

	public ResourceUpdater(String code, String text, String language, String productCode) {
		m_code = code;
		m_text = text;
		m_language = language;
		m_productCode = productCode;
	}

	/**
	 * Sends the resource to the proxy.
	 * it will be executed in the proxy environment.
	 */
	public void sendToProxy(DbProxy dbProxy) throws PssInternalException {
		// The proxy is addressed by its id path, not by host and port as in ProductsResources.
		Requestor requestor = new Requestor("in-main-simple-handler-with-user", "/proxy/" + dbProxy.getId());
		requestor.addRequest("update-ui-resource");
		// The body is this object itself, which the proxy side rebuilds through produce. All
		// fields must stay serializable.
		requestor.sendRequests(EnhancedObjectStream.getObjectAsStream(this));
	}

	public static ResourceUpdater produce(InputStream in) throws PssInternalException {
		// The stream must hold a ResourceUpdater, otherwise the cast fails.
		return (ResourceUpdater) EnhancedObjectStream.getObjectFromStream(in);
	}

	/**
	 * Saves the specific resource in the current JVM. To be used if we are already in parent proxy.
	 * 
	 * @throws PssInternalException
	 */
	public void saveInProxyJvm() throws PssInternalException {
		(new UiMessageConstants(new UiLanguage(m_language))).setConstantOnLocalProxy(m_productCode, m_code, m_text);
	}
}
