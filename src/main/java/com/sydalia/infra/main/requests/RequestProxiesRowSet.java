package com.sydalia.infra.main.requests;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.ProxiesCore;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;

import java.io.InputStream;

import org.jdom.Element;

/**
 * This request returns a rowset of the proxies for the requesting user,
 *  marking the 'all' proxy as default.
 */
public class RequestProxiesRowSet implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-proxies-rowset";
	
	/**
	 * These fields are filled during each doWork call, so concurrent requests sharing one instance
	 * would mix their language and product code.
	 */
	private Element m_request;
	protected UiLanguage m_language;
	/**
	 * Null when the request carries no product-code element.
	 */
	protected ProductCode m_productCode = null;

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		m_request = request;

		// get the request parameters
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		// Language and product code must be set before getDbProxies, because overrides read them.
		m_language = new UiLanguage(m_request);
		String productCodeString = m_request.getChildText("product-code");
		if (productCodeString != null)
		{
			m_productCode = RegisteredProducts.getInstance().produceProduct(productCodeString);
		}
		
		DbProxies proxies = getDbProxies(userId);

		Element proxiesXML = buildProxiesElement(proxies);

		response.addContent(proxiesXML);
	}

	/*
	 * Finds the {@link DbProxies} for the user. Can be overridden in case a
	 * different set of {@link DbProxies} is needed.
	 */
	public DbProxies getDbProxies(int userId) throws PssInternalException
	{
		ProxiesCore proxiesCore = new ProxiesCore(userId, m_language, m_productCode);
		return proxiesCore.getProxies();
	}
	
	/*
	 * Builds the entire {@link DbProxies} xml.
	 */
	private Element buildProxiesElement(DbProxies proxies) throws PssInternalException
	{
		Element proxiesXML = new Element("rowset");

		for (DbProxy dbProxy: proxies)
		{
			Element proxyXML = dbProxy.toXml(new XmlSyntaxRowset());
			// Id -1 is the 'all' proxy, and only it is marked default="true".
			if (dbProxy.getId() == -1)
			{
				proxyXML.setAttribute("default", Boolean.TRUE.toString());
			}
			addAdditionalColumns(proxyXML, dbProxy);
			proxiesXML.addContent(proxyXML);
		}
		return proxiesXML;
	}
	
	/*
	 *  Can be overridden to add additional columns to the returned result.
	 */
	public void addAdditionalColumns(Element proxyXML, DbProxy dbProxy) throws PssInternalException
	{
		
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	protected Element getRequest()
	{
		return m_request;
	}
	
}
