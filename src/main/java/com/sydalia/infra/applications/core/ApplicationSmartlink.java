/*
 * Decides an environment's correlation code and the matching TAC application, saves them, resets
 * its SPR order and announces the update. A type whose name matches "PeopleSoft" in any case gets
 * the PPS code. Otherwise it gets SMT if smartlink is required, and "NUL" if not. When a type name
 * was given to the constructor, smartlink need is judged from that type's template tiers;
 * otherwise it is judged from the environment's existing tiers and its current code. The static
 * setEnvironmentSmartlink skips this decision, sets SMT or NONE directly and can sync the proxy.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationApptiers;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.insight.smartlink.application.ApplicationPeopleSoft;
import com.sydalia.insight.smartlink.application.ApplicationTransactionColoringAutomatic;
import com.sydalia.insight.smartlink.correlation.Correlation;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

/**
 * Set smartlink options for an envioronment
 */
public class ApplicationSmartlink
{
	private DbEnvironment m_dbEnvironment;
	/**
	 * Null when the one-argument constructor is used, which makes both the type lookup and the
	 * smartlink decision use the environment itself.
	 */
	private String m_environmentType;

	/**
	 * Constructor
	 */
	public ApplicationSmartlink(DbEnvironment dbEnvironment, String environmentType)
	{
		m_dbEnvironment = dbEnvironment;
		m_environmentType = environmentType;
	}

	/**
	 * Constructor
	 */
	public ApplicationSmartlink(DbEnvironment dbEnvironment)
	{
		m_dbEnvironment = dbEnvironment;
	}

	/**
	 * Updated smartlink options
	 */
	public void update() throws PssInternalException
	{
		// The correlation code is decided first because the TAC application is derived from it.
		String correlationCode = getCorrelationType();
		String tacApplication = getTacApplication(correlationCode);
		m_dbEnvironment.setCorrelationCode(correlationCode);
		m_dbEnvironment.setTacApplication(tacApplication);
		// The values are saved before the SPR order is set and the update is announced.
		m_dbEnvironment.update();
		new EntityApplication(m_dbEnvironment).setSprOrder();
		new ApplicationsInformer().informEnvironmentUpdate(m_dbEnvironment);
	}

	/**
	 * @return TAC application
	 */
	private static String getTacApplication(String correlationCode) throws PssInternalException
	{
		if (Correlation.PPS.equals(correlationCode))
		{
			return new ApplicationPeopleSoft().getCode();
		}
		if (Correlation.SMT.equals(correlationCode))
		{
			return new ApplicationTransactionColoringAutomatic().getCode();
		}
		return null;
	}

	private String getEnvironmentType() throws PssInternalException
	{
		// Without a type name, the type comes from the environment's application type.
		if (m_environmentType == null)
		{
			DbApplicationType dbApplicationType = m_dbEnvironment.getApplicationType();
			return dbApplicationType.getType();
		}
		return m_environmentType;
	}

	private String getCorrelationType() throws PssInternalException
	{
		// The PeopleSoft match is checked before smartlink, so a PeopleSoft type never gets SMT
		// here.
		if (getEnvironmentType().equalsIgnoreCase("PeopleSoft"))
		{
			return Correlation.PPS.getCode();
		}
		if (isSmartlinkRequired())
		{
			return Correlation.SMT.getCode();
		}
		return "NUL";
	}

	/**
	 * @return <code>true</code> if smartlink correlation is required
	 */
	private boolean isSmartlinkRequired() throws PssInternalException
	{
		// Whether a type name was given decides between template tiers and existing tiers.
		if (m_environmentType == null)
		{
			return isSmartlinkRequiredByExisting();
		}
		return isSmartlinkRequiredByType();
	}
	
	private boolean isSmartlinkRequiredByType() throws PssInternalException
	{
		DbApplicationType type = DbApplicationType.loadByName(m_environmentType, true);
		DbApplicationApptiers dbApplicationApptiers = DbApplicationApptiers.loadByTypeSorted(type);
		for (DbApplicationApptier dbApplicationApptier: dbApplicationApptiers)
		{
			// Template tiers without a technology code, such as those whose technology comes from
			// the database vendor, are skipped.
			if (dbApplicationApptier.getTechnologyCode() == null)
			{
				continue;
			}
			if (dbApplicationApptier.getTechnologyCode().isSmartlinkForEnvironment())
			{
				return true;
			}
		}
		return false;
	}	

	private boolean isSmartlinkRequiredByExisting() throws PssInternalException
	{
		int smartlinkApptiersAmount = 0;
		for (DbAppTier dbAppTier: m_dbEnvironment.getTiersSortedByOrder())
		{
			if (dbAppTier.getTechnologyCode().isSmartlinkForEnvironment())
			{
				smartlinkApptiersAmount++;
			}
		}
		// Zero smartlink tiers gives false and exactly one gives true; with two or more, the
		// current setting is kept, so three such tiers with a stored "NUL" code give false and the
		// code stays "NUL".
		if (smartlinkApptiersAmount == 0)
		{
			return false;
		}
		if (smartlinkApptiersAmount == 1)
		{
			return true;
		}
		if ("NUL".equals(m_dbEnvironment.getCorrelationCode()))
		{
			return false;
		}
		return true;
	}

	public static void setEnvironmentSmartlink(DbEnvironment dbEnvironment, boolean enable, boolean runSync) throws PssInternalException
	{
		String correlationCode;
		// Enabling sets SMT and disabling sets NONE; the TAC application then follows from that
		// code.
		if (enable)
		{
			correlationCode = Correlation.SMT.getCode();
		}
		else
		{
			correlationCode = Correlation.NONE.getCode();
		}
		String tacApplication = getTacApplication(correlationCode);
		dbEnvironment.setCorrelationCode(correlationCode);
		dbEnvironment.setTacApplication(tacApplication);
		dbEnvironment.update();
		new EntityApplication(dbEnvironment).setSprOrder();
		// The proxy sync happens only on request and before listeners are informed.
		if (runSync)
		{
			SyncProxy.syncToProxyStandard(dbEnvironment.getProxy().getId());
		}
		new ApplicationsInformer().informEnvironmentUpdate(dbEnvironment);
	}
}
