/*
 * Builds, from one registry driver element, the routing settings a generic CLI driver uses to send
 * its request. The constructor first fills defaults from the element's own name and its
 * grandparent's name, then lets optional child elements replace them. The "main" flag decides
 * whether the product-and-code and proxy identifier children are read at all. After construction
 * the object is only read through its getters, mainly by ProductGenericDriver.
 */
package com.sydalia.infra.cli.drivers.externals;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashSet;

import org.jdom.Element;

public class ExternalDriver
{
	private static final String REQUEST_ID = "request-id";
	private static final String SERVICE_ID = "service-id";
	private static final String PROXY_IDENTIFIER = "proxy-identifier";
	private static final String PROXY_IDENTIFIER_TYPE = "type";
	private static final String PROXY_IDENTIFIER_PARAMETER = "parameter";
	private static final String PRODUCT_AND_CODE = "product-and-code";
	private static final String MAIN = "main";
	private static final String VALID_PARAMETERS = "valid-parameters";
	private static final String INFRA_HANDLER = "-infra-handler";
	private String m_name;
	private String m_requestId;
	private String m_serviceId;
	private String m_productAndCode;
	private ProxyIdentifier m_proxyIdentifier;
	/**
	 * Holds the argument names the driver accepts; it is empty unless a valid-parameters child is
	 * present.
	 */
	private HashSet<String> m_validParameters = new HashSet<>();
	private boolean m_isMain;

	/**
	 * C'tor of external driver.
	 * 
	 * @param driverDetail 
	 * 			  - registry driver definition
	 * @throws PssInternalException 
	 * 			   - fail to read external driver
	 */
	public ExternalDriver(Element driverDetail) throws PssInternalException
	{
		m_name = driverDetail.getName();
		// ExternalDrivers passes action elements found under products/<product>/actions, so the
		// grandparent element is the product and its name becomes the product code.
		String productCode = driverDetail.getParentElement().getParentElement().getName();
		m_requestId = m_name;
		// The default service id is EnhancedString.lower of the product code followed by
		// "-infra-handler", and the default product path is "/product_n_code/<product code>/FP";
		// for a product named Foo that path is "/product_n_code/Foo/FP".
		m_serviceId = EnhancedString.lower(productCode) + INFRA_HANDLER;
		m_productAndCode = "/product_n_code/" + productCode + "/FP";
		// Every driver starts with the shared local identifier, so a definition without a
		// proxy-identifier child targets the first proxy.
		m_proxyIdentifier = ProxyIdentifier.PROXY_IDENTIFIER_LOCAL;

		// The setters run after the defaults so that any child element present replaces the
		// default value.
		setRequestId(driverDetail);
		setServiceId(driverDetail);
		setValidParameters(driverDetail);
		// A missing main child counts as false.
		m_isMain = XmlUtility.getChildTextAsBooleanWithDefault(driverDetail, MAIN, false);
		// Main drivers keep the default product path and local identifier, because
		// ProductGenericDriver sends them to "/main" and never reads either value.
		if (!m_isMain) 
		{
			setProductAndCode(driverDetail);
			setProxyIdentifier(driverDetail);
		}
	}

	public String getName() { return m_name; }

	public String getRequestId() { return m_requestId; }
	public String getServiceId() { return m_serviceId; }
	public String getProductAndCode() { return m_productAndCode; }
	public ProxyIdentifier getProxyIdentifier() { return m_proxyIdentifier; }
	public HashSet<String> getValidParameters() { return m_validParameters; }

	/**
	 * Override the request id from the driver definition, if given.
	 * 
	 * @param externalDriverElement 
	 * 			   - registry driver definition
	 * @throws PssInternalException 
	 * 			   - there is a problem to extract the request id
	 */
	private void setRequestId(Element externalDriverElement) throws PssInternalException
	{
		// A child that is present must carry text, since it is read as mandatory; an absent child
		// keeps the element-name default.
		if (externalDriverElement.getChild(REQUEST_ID) != null)
			m_requestId = XmlUtility.getChildTextMandatory(externalDriverElement, REQUEST_ID);
	}

	private void setServiceId(Element externalDriverElement) throws PssInternalException
	{
		if (externalDriverElement.getChild(SERVICE_ID) != null)
			m_serviceId = XmlUtility.getChildTextMandatory(externalDriverElement, SERVICE_ID);
	}

	private void setProductAndCode(Element externalDriverElement) throws PssInternalException
	{
		if (externalDriverElement.getChild(PRODUCT_AND_CODE) != null)
		{
			m_productAndCode = XmlUtility.getChildTextMandatory(externalDriverElement, PRODUCT_AND_CODE);
			// A non-empty value gets the prefix, so "Foo/FP" becomes "/product_n_code/Foo/FP"; an
			// empty value leaves an empty path, and the target alias is then used alone.
			if (m_productAndCode.equals("") == false)
				m_productAndCode = "/product_n_code/" + m_productAndCode;
			else
				m_productAndCode = "";
		}
	}

	private void setProxyIdentifier(Element externalDriverElement) throws PssInternalException
	{
		Element proxyIdentifier = externalDriverElement.getChild(PROXY_IDENTIFIER);
		if (proxyIdentifier != null)
		{
			String type = XmlUtility.getChildTextMandatory(proxyIdentifier, PROXY_IDENTIFIER_TYPE);
			// An empty type keeps the default local identifier.
			if (type.equals(""))
				return;
			String parameter = proxyIdentifier.getChildText(PROXY_IDENTIFIER_PARAMETER);
			// The parameter child is optional; without it the identifier has no parameter name to
			// look up.
			if (parameter == null || parameter.equals(""))
				m_proxyIdentifier = new ProxyIdentifier(type);
			else
				m_proxyIdentifier = new ProxyIdentifier(type, parameter);
		}
	}

	private void setValidParameters(Element externalDriverElement) throws PssInternalException
	{
		Element validParameters = externalDriverElement.getChild(VALID_PARAMETERS);
		if (validParameters != null)
		{
			for (Element parameter : XmlUtility.getChildren(validParameters))
			{
				// Entries go into a set, so duplicate names are kept once.
				m_validParameters.add(parameter.getText());
				if (parameter.getText().equals("server")) // a server may also be resolved through its proxy alias
					m_validParameters.add("proxy-alias");
			}
		}
	}

	public boolean isMain() { return m_isMain; }
}
