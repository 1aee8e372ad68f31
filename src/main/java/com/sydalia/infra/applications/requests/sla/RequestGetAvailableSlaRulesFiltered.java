/*
 * Answers the "get-available-rules-filtered" request for SLA rules by supplying the
 * SLA-type-specific pieces that the rules-filtering base class asks for. init reads an SlaType
 * from the request element and stores it. The technology code, the database proxies loaded for
 * that technology, and the entity id all come from that stored type.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.core.sla.SlaType;
import com.sydalia.infra.applications.requests.RequestGetRulesFiltered;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetAvailableSlaRulesFiltered extends RequestGetRulesFiltered
{
	public static final String REQUEST_CODE = "get-available-rules-filtered";
	/**
	 * Set only by init. getTechnology, getRelatedProxies and getEntityId all dereference it, so
	 * calling any of them before init throws a NullPointerException.
	 */
	private SlaType m_slaType;

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	protected String getTechnology() throws PssInternalException
	{
		return this.m_slaType.getTechnologyCode().getCode();
	}

	@Override
	protected void init(Element request) throws PssInternalException
	{
		this.m_slaType = RequestHelper.getSlaType(request);
	}

	@Override
	protected DbProxies getRelatedProxies() throws PssInternalException
	{
		return DbProxies.loadByTechnology(this.m_slaType.getTechnologyCode());
	}

	@Override
	protected String getEntityId()
	{
		return this.m_slaType.getEntityId();
	}
}
