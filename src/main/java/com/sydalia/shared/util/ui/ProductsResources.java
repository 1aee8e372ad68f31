package com.sydalia.shared.util.ui;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.streams.EnhancedObjectStream;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This is a container to hold resources for each product sent to attach command from a local proxy.
 */
public class ProductsResources implements Serializable {
	/**
	 * Instances travel between JVMs through object streams. Changing this value stops peers with
	 * the old value from reading them.
	 */
	static final long serialVersionUID = -6393712036465713928L;

	/**
	 * Product code maps to that product's resources.
	 */
	private HashMap<String, Parameters> m_productsResources = new HashMap<String, Parameters>();

	/**
	 * Adds a resource of a product.
	 * 
	 * @param productCode Product code.
	 * @param code Resource code.
	 * @param text Resource text.
	 * @throws PssInternalException In case of any error setting the resource.
	 */
	public void add(String productCode, String code, String text) throws PssInternalException {
		// A product's Parameters is created on its first resource.
		Parameters messages = m_productsResources.get(productCode);
		if (messages == null) {
			messages = new Parameters();
			m_productsResources.put(productCode, messages);
		}

		messages.setParameter(new Parameter(code, text));
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return m_productsResources.toString();
	}

	/**
	 * Gets the resources of the given proxy and saves the ones not yet defined locally. This
	 * method is intended to be called ONLY by non proxy places, in order to enable updating of their resources.
	 * 
	 * @param dbProxy
	 * @throws PssInternalException in case of error save the parameters.
	 */
	public void attach(DbProxy dbProxy) throws PssInternalException {
		Requestor requestor = new Requestor("in-main-simple-handler-with-user", dbProxy.getFullName(), dbProxy.getPort());
		requestor.addRequest("attach-get-proxy-updates-resources");
		requestor.sendRequests();

		// The proxy must answer with a serialized ProductsResources, otherwise the cast fails.
		ProductsResources proxyResources = (ProductsResources) EnhancedObjectStream.getObjectFromStream(requestor
				.getResponseStream());

		// update local constants
		proxyResources.save();
	}

	/**
	 * Handles a request to update it's own (proxy) resources.
	 * 
	 * @param dbProxy
	 * @throws PssInternalException
	 */
	public void updateProxySdkResources(DbProxy dbProxy) throws PssInternalException {
		Requestor requestor = new Requestor("in-main-simple-handler-with-user", dbProxy.getFullName(), dbProxy.getPort());
		requestor.addRequest("attach-updates-proxy-sdk-resources");

		// no output from handler.
		requestor.sendRequests();
	}

	/**
	 * Saves all the constants for all the products in the Resources bean.
	 * 
	 * @throws PssInternalException in case of any error saving the data in the local proxy.
	 */
	private void save() throws PssInternalException {
		// HashMap order is unspecified, so products are saved in no fixed order.
		for (String product : m_productsResources.keySet()) {
			Parameters resources = m_productsResources.get(product);

			for (Parameter resource : resources.getParameters().values()) {
				saveParameter(product, resource);
			}
		}
	}

	/**
	 * Saves constant of product.
	 * 
	 * @param product
	 * @param resource
	 * @throws PssInternalException
	 */
	private void saveParameter(String product, Parameter resource) throws PssInternalException {
		// We have save the java formatted resource name in Parameter, so we need the XML formatted name.
		String constName = resource.getName().substring(1);
		// Only the default language is checked and written. A resource already defined locally is
		// kept, so only new codes are added.
		if ((new UiMessageConstants(UiLanguage.DEFAULT)).getConstantNotSafe(constName) != null) { return; } // don't
		// override
		// existing
		// resources.
		(new UiMessageConstants(UiLanguage.DEFAULT)).setConstantOnLocalProxy(product, constName, resource.getValue());
	}
}
