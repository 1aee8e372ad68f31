/*
 * Wraps one agent license as a dashboard item. The constructor hands the proxy alias, the proxy id
 * and a composite key to the base item. The overrides map the license's expired, not-licensed and
 * about-to-expire flags to a criticality and a problem, add license fields to the parameters, and
 * build a localized category and description. Both mappings test the expired flag first, so it
 * wins when flags overlap.
 */
package com.sydalia.infra.dashboard.core.licenses;

import com.sydalia.infra.dashboard.core.DashboardDetailType;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.dashboard.core.DashboardProblem;
import com.sydalia.infra.license.core.AgentLicense;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class DashboardItemLicense extends DashboardItemBase
{
	/**
	 * Parameter names under which getParameters stores the license fields for the dashboard
	 * detail.
	 */
	public static final String AGENT_LONG = "agentLong";
	public static final String STATUS = "status";
	public static final String EXPIRATION = "expiration";
	public static final String FEATURE = "feature";
	public static final String SERVER_NAME = "serverName";

	//------------------------------------------------------------------------------------------
	private AgentLicense m_license;
	//------------------------------------------------------------------------------------------
	public DashboardItemLicense(UiLanguage language, AgentLicense license) throws PssInternalException
	{
		// getKey is static because it runs inside the super call, before m_license is assigned.
		super(language, license.getProxyAlias(), license.getProxyId(), DashboardDetailType.LICENSE, getKey(license));
		m_license = license;
	}
	//------------------------------------------------------------------------------------------
	private static String getKey(AgentLicense license) throws PssInternalException
	{
		// Joins server name, product code, installation code and feature code with underscores,
		// with each code contributing its string form. Two licenses on the same server therefore
		// share a key only when all three codes give the same text.
		return license.getServerName() + "_" + license.getProductCode() + "_" + license.getInstallationCode() + "_" + license.getFeatureCode();
	}
	//------------------------------------------------------------------------------------------
	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException
	{
		Parameters parameters = super.getParameters(configuration);
		
		parameters.setParameter(SERVER_NAME, m_license.getServerName());
		// The feature and, below, the agent name are translated into the item's language;
		// expiration and status are passed on as the license returns them.
		parameters.setParameter(FEATURE, m_license.getFeatureCode().getResourceText(getLanguage()));
		parameters.setParameter(EXPIRATION, m_license.getExpirationDate());
		parameters.setParameter(STATUS, m_license.getStatusDescription());
		String agentName = ComponentInstallationType.getNiceTranslation(m_license.getProductCode(), m_license.getInstallationCode(), getLanguage());
		parameters.setParameter(AGENT_LONG, agentName);
		
		return parameters;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected Criticality loadCriticality() throws PssInternalException
	{
		// Expired and not-licensed both give HIGH, about-to-expire gives MEDIUM, and anything else
		// gives LOW. For example, a license that is both about to expire and not licensed is HIGH
		// because the first test already matches.
		if (m_license.isExpired() || m_license.isNotLicensed())
			return Criticality.HIGH;
		
		if (m_license.isAboutToExpire())
			return Criticality.MEDIUM;
		
		// Here: License is ok to use
		return Criticality.LOW;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected DashboardProblem loadProblem() throws PssInternalException
	{
		// Same order as loadCriticality, so an expired license reports LICENSE_EXPIRED even if it
		// is also not licensed. Only a license with none of the three flags gets LICENSE_OK.
		if (m_license.isExpired())
			return DashboardProblem.LICENSE_EXPIRED;
		
		if (m_license.isNotLicensed())
			return DashboardProblem.LICENSE_NOT_LICENSED;
		
		if (m_license.isAboutToExpire())
			return DashboardProblem.LICENSE_ABOUT_TO_EXPIRE;
		
		return DashboardProblem.LICENSE_OK;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected String loadCategory() throws PssInternalException
	{
		return new UiMessage(17986, "licenses").getText(getLanguage(), false);
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected String getItemDescription() throws PssInternalException
	{
		// Let's show only parameters which are relevant to the user
		UiMessage message = new UiMessage(17995, "item description");
		message.setParameter("server", m_license.getServerName());
		message.setParameter("product", m_license.getProductCode().getResourceText(getLanguage()));
		message.setParameter("installation", m_license.getInstallationCode().getResourceText(getLanguage()));
		message.setParameter("feature", m_license.getFeatureCode().getResourceText(getLanguage()));
		return message.getText(getLanguage(), false);
	}
	//------------------------------------------------------------------------------------------
}
