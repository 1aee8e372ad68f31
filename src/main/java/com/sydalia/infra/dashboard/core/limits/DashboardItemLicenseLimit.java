/*
 * Wraps one license limit as a dashboard item that exposes the technology description, the current
 * amount and the limit. An exceeded limit gives HIGH criticality and an exceeded problem;
 * otherwise the item gets LOW and an OK problem. Each problem has a CPU variant.
 */
package com.sydalia.infra.dashboard.core.limits;

import com.sydalia.infra.dashboard.core.DashboardDetailType;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.dashboard.core.DashboardProblem;
import com.sydalia.infra.license.core.LicenseLimit;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class DashboardItemLicenseLimit extends DashboardItemBase
{
	public static final String LIMIT_AMOUNT = "limitAmount";
	public static final String CURRENT_AMOUNT = "currentAmount";
	public static final String TECHNOLOGY = "technology";

	//------------------------------------------------------------------------------------------
	private LicenseLimit m_licenseLimit;
	//------------------------------------------------------------------------------------------
	public DashboardItemLicenseLimit(UiLanguage language, LicenseLimit limit) throws PssInternalException
	{
		// An empty proxy alias and proxy id -1 are passed because a limit belongs to no proxy. The
		// key is the technology, so limits with the same technology share one key.
		super(language, "", -1, DashboardDetailType.LICENSE_LIMIT, getKey(limit));
		m_licenseLimit = limit;
	}
	//------------------------------------------------------------------------------------------
	private static String getKey(LicenseLimit limit) throws PssInternalException
	{
		return limit.getTechnology();
	}
	//------------------------------------------------------------------------------------------
	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException
	{
		Parameters parameters = super.getParameters(configuration);
		
		parameters.setParameter(TECHNOLOGY, m_licenseLimit.getTechnologyDescription(getLanguage()));
		// Both amounts are stored as LicenseLimit returns them; isExceeded is asked of
		// LicenseLimit itself and is not recomputed from these two values.
		parameters.setParameter(CURRENT_AMOUNT, m_licenseLimit.getCurrent());
		parameters.setParameter(LIMIT_AMOUNT, m_licenseLimit.getLimit());
		
		return parameters;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected Criticality loadCriticality() throws PssInternalException
	{
		// Only two levels are used here: MEDIUM is never returned, unlike for license items.
		if (m_licenseLimit.isExceeded())
			return Criticality.HIGH;
		
		// Here: License is ok to use
		return Criticality.LOW;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected DashboardProblem loadProblem() throws PssInternalException
	{
		if (m_licenseLimit.isExceeded())
		{
			// The CPU variant is picked only when the technology description in the item's
			// language is exactly "CPUs", case included. Any other text gets the generic problem.
			if (m_licenseLimit.getTechnologyDescription(getLanguage()).equals("CPUs"))
				return DashboardProblem.LICENSE_LIMIT_CPU_EXCEEDED;
			return DashboardProblem.LICENSE_LIMIT_EXCEEDED;
		}
		
		// The same text test applies to the non-exceeded case, so LICENSE_LIMIT_CPU_OK and
		// LICENSE_LIMIT_OK mirror the two exceeded problems.
		if (m_licenseLimit.getTechnologyDescription(getLanguage()).equals("CPUs"))
			return DashboardProblem.LICENSE_LIMIT_CPU_OK;
		return DashboardProblem.LICENSE_LIMIT_OK;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected String loadCategory() throws PssInternalException
	{
		return new UiMessage(17989, "License Limits").getText(getLanguage(), false);
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected String getItemDescription() throws PssInternalException
	{
		// Let's show only parameters which are relevant to the user
		return m_licenseLimit.getTechnologyDescription(getLanguage());
	}
	//------------------------------------------------------------------------------------------
}
