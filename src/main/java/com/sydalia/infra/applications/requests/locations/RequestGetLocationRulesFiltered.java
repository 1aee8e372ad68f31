/*
 * Supplies the fixed settings the shared filtered-rules request uses for locations: the entity id
 * "C_IP", the technology "NT", no request-specific setup, and the proxies of the Insight product.
 */
package com.sydalia.infra.applications.requests.locations;

import com.sydalia.infra.applications.requests.RequestGetRulesFiltered;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestGetLocationRulesFiltered extends RequestGetRulesFiltered
{
	public static final String REQUEST_CODE = "get-location-rules-filtered";

	@Override
	protected String getEntityId()
	{
		return "C_IP";
	}

	@Override
	protected String getTechnology() throws PssInternalException
	{
		return "NT";
	}

	/**
	 * Left empty: no request fields are read for locations, since the entity and technology are
	 * constants.
	 */
	@Override
	protected void init(Element request) throws PssInternalException
	{
	}

	@Override
	protected DbProxies getRelatedProxies() throws PssInternalException
	{
		// Loads the proxies by product code rather than from the request.
		return DbProxies.loadByProduct(RegisteredProductInsight.PRODUCT_CODE, true);
	}

}
