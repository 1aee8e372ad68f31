package com.sydalia.infra.tree.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Objects;

/**
 * The link of a tree object to one app tier of one environment, read from the columns of an
 * instances list row (APPTIER_ID, APPTIER_NAME, ENVIRONMENT_ID, ENVIRONMENT_NAME). A row of an
 * instance that is in no environment gives a link that is not linked (null ids).
 */
public class EnvironmentLink
{
	public final static String APPTIER_NAME = "APPTIER_NAME";

	private Integer m_environmentId;
	private String m_environmentName;
	private Integer m_tierId;
	private String m_appTierName;

	public EnvironmentLink(HashMap<String, String> columns) throws PssInternalException
	{
		m_environmentId = new DbField(columns.get(DbEnvironment.ID)).getInteger();
		m_environmentName = columns.get(DbEnvironment.NAME);
		m_tierId = new DbField(columns.get(DbAppTier.ID)).getInteger();
		m_appTierName = columns.get(APPTIER_NAME);
	}

	public boolean isLinked()
	{
		return m_environmentId != null && m_tierId != null;
	}

	public int getEnvironmentId()
	{
		return m_environmentId;
	}

	public String getEnvironmentName()
	{
		return m_environmentName;
	}

	public int getTierId()
	{
		return m_tierId;
	}

	public String getAppTierName()
	{
		return m_appTierName;
	}

	/**
	 * For example "Billing (Oracle DB)".
	 */
	@Override
	public String toString()
	{
		return m_environmentName + " (" + m_appTierName + ")";
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof EnvironmentLink))
			return false;
		EnvironmentLink link = (EnvironmentLink)other;
		return Objects.equals(m_environmentId, link.m_environmentId) && Objects.equals(m_tierId, link.m_tierId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_environmentId, m_tierId);
	}
}
