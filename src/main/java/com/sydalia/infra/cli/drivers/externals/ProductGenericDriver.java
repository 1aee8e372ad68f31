/*
 * Runs one external CLI action by sending its parameters as a request to the product's service.
 * The driver definition is looked up from ExternalDrivers by the mandatory "action" argument and
 * cached on first use. That lookup happens both during argument validation and in doWork.
 * Parameters from the arguments and the parameters file are merged. A main driver sends one
 * request to "/main". Any other driver builds one proxy alias, or one per proxy for "all", from
 * its proxy identifier type and sends the request to each. The first response of each request is
 * printed.
 */
package com.sydalia.infra.cli.drivers.externals;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.HashSet;

import org.jdom.Element;

public class ProductGenericDriver extends ScriptDriver
{
	private ExternalDriver m_driver = null;

	@Override
	public void doWork() throws PssInternalException
	{
		getDriver();

		Parameters parameters = getArguments().toParameters();
		// Values from the parameters file are merged into the argument parameters before any
		// request is built, so both reach the product.
		addParametersFile(parameters);
		if (m_driver.isMain())
			runDriver("/main", parameters);
		else
		{
			// A set collapses duplicate aliases, and requests go out in the set's iteration order.
			HashSet<String> proxiesAlias = new HashSet<>();
			setProxies(proxiesAlias, parameters);
			for (String alias : proxiesAlias)
			{
				// With proxy id 3 and product path "/product_n_code/Foo/FP", the alias becomes
				// "/proxy/3/product_n_code/Foo/FP"; an empty product path leaves "/proxy/3".
				alias += m_driver.getProductAndCode();
				runDriver(alias, parameters);
			}
		}
	}

	private void runDriver(String alias, Parameters parameters) throws PssInternalException
	{
		Requestor requestor = new Requestor(m_driver.getServiceId(), alias);
		// The request carries the driver's request id and a "parameters" element that wraps the
		// XML form of all merged parameters.
		requestor.addRequest(m_driver.getRequestId(), (new Element("parameters")).addContent(ParametersXml.toXml(parameters)));
    	requestor.sendRequests();
		// Only the first response is turned into the printed message text.
		UiMessages messages = new UiMessages(requestor.getFirstResponse(), true, null, null);
	    System.out.println(messages.getText(UiLanguage.DEFAULT, false));
	}

	private void setProxies(HashSet<String> proxiesAlias, Parameters parameters) throws PssInternalException
	{
		// A type that matches none of the known constants adds no alias, so doWork sends no
		// request.
		if (m_driver.getProxyIdentifier().getType().equals(ProxyIdentifier.PROXY_IDENTIFIER_TYPE_LOCAL))
			proxiesAlias.add(getProxyAlias() + DbProxy.loadFirst().getId());
		else if (m_driver.getProxyIdentifier().getType().equals(ProxyIdentifier.PROXY_IDENTIFIER_TYPE_ALL))
			addAllProxies(proxiesAlias);
		else if (m_driver.getProxyIdentifier().getType().equals(ProxyIdentifier.PROXY_IDENTIFIER_TYPE_SERVER))
			proxiesAlias.add(getProxyAlias() + getProxyIdFromServer(parameters));
		else if (m_driver.getProxyIdentifier().getType().equals(ProxyIdentifier.PROXY_IDENTIFIER_TYPE_PROXY))
			proxiesAlias.add(getProxyAlias() + getProxyIdFromProxy(parameters));
		else if (m_driver.getProxyIdentifier().getType().equals(ProxyIdentifier.PROXY_IDENTIFIER_TYPE_ENVIRONMENT))
			proxiesAlias.add(getProxyAlias() + getProxyIdFromEnvironment(parameters));
	}

	private void addAllProxies(HashSet<String> proxiesAlias) throws PssInternalException
	{
		DbProxies proxies = DbProxies.loadAll(true);
		for (DbProxy proxy : proxies)
			proxiesAlias.add(getProxyAlias() + proxy.getId());
	}

	private String getProxyAlias() throws PssInternalException
	{
		return "/proxy/";
	}

	private int getProxyIdFromServer(Parameters parameters) throws PssInternalException
	{
		String serverName = getIdentifierValue(parameters);
		// If no single server is found by that name, the proxy comes from the mandatory
		// "proxy-alias" parameter. ExternalDriver accepts that parameter whenever "server" is a
		// valid parameter.
		DbServer dbServer = DbServer.loadByNameIfOnlyOne(serverName, false, true);
		if (dbServer != null)
			return dbServer.getProxy().getId();
		String proxyAlias = parameters.getParameterValue("proxy-alias", true);
		return DbProxy.loadByAlias(proxyAlias, true).getId();
	}

	private int getProxyIdFromProxy(Parameters parameters) throws PssInternalException
	{
		return DbProxy.loadByAlias(getIdentifierValue(parameters), true).getId();
	}

	private int getProxyIdFromEnvironment(Parameters parameters) throws PssInternalException
	{
		return DbEnvironment.loadByName(getIdentifierValue(parameters), true).getProxy().getId();
	}

	private String getIdentifierValue(Parameters parameters) throws PssInternalException
	{
		// The parameter name comes from the proxy identifier definition, and the value is read as
		// mandatory.
		return parameters.getParameterValue(m_driver.getProxyIdentifier().getParameterName(), true);
	}

	private void addParametersFile(Parameters argumentsParameters) throws PssInternalException
	{
		Parameters parameters = ScriptDriver.getParameters(this.getArguments());
		argumentsParameters.setParameters(parameters);
	}

	/**
	 * Permission checks are turned off, which is why the permission and resource getters return
	 * null.
	 */
	@Override
	protected boolean isPermissionsCheckRequired() { return false; }
		
	@Override
	protected Permission getRequiredPermission() { return null; }

	@Override
	protected Resource<?> getRequiredResource() throws PssInternalException { return null; }
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("parametersfile");
		getArguments().addValidArgument("parameter");
		getArguments().fixArgumentsByValidArguments();
		addProductValidArguments();
		super.addValidArguments();
	}

	private void addProductValidArguments() throws PssInternalException
	{
		getDriver();
		// Each product-specific parameter name from the registry definition becomes a valid
		// argument, in addition to "parametersfile" and "parameter".
		for (String validArgument : m_driver.getValidParameters())
			getArguments().addValidArgument(validArgument);
	}
	
	private void getDriver() throws PssInternalException
	{
		// The lookup runs only while m_driver is null, so later calls reuse the cached definition.
		if (m_driver == null)
			m_driver = ExternalDrivers.getDriver(getArguments().getArgument("action", true));
	}
}
