/*
 * Holds one imported SLA definition with its rules and writes it to the infra database.
 * setDefinition fills the fields from a definition element. validate rejects rule names already
 * used by a differently named definition with the same technology and entity. insertToInfraDb
 * creates or updates the definition row, adds the rules and refreshes the translations, and
 * ImportSlaSettings calls validate before insertToInfraDb for each Sla.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.sla;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntity;
import com.sydalia.infra.cli.drivers.settingsadmin.ImportSettings;
import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class Sla extends DialogEntity<SlaRule>
{
	public static final String ENTITY = "entity";
	public static final String TECHNOLOGY = "technology";

	public static final String SLA_TYPE = "sla-type";
	public static final String RED = "red";
	public static final String YELLOW = "yellow";
	public static final String NOT_RESPONDING = "not-responding";
	public static final String ACTIVITY_TYPE = "activity-type";

	private String m_entity;
	private String m_technology;
	private String m_slaType;
	private Integer m_yellow;
	private Integer m_red;
	private String m_rfcIndication;
	/**
	 * Never read from the element; setDefinition always sets it to an empty string, and
	 * insertToInfraDb stores that as the application code of a new definition.
	 */
	private String m_application;
	
	public String getEntity()
	{
		return m_entity;
	}

	public String getApplication()
	{
		return m_application;
	}

	public String getTechnology()
	{
		return m_technology;
	}

	public String getSlaType()
	{
		return m_slaType;
	}
	
	public String getRfcIndication()
	{
		return m_rfcIndication;
	}

	public Integer getYellow()
	{
		return m_yellow;
	}

	public Integer getRed()
	{
		return m_red;
	}
	////////////////////////////////////////// public methods ///////////////////////////

	public void insertToInfraDb() throws PssInternalException
	{
		// Definitions are matched by name, so importing a name that already exists reuses its row
		// instead of creating a second definition.
		DbSlaDefinition dbSla = DbSlaDefinition.loadByName(getName(), false);
		
		if (dbSla == null)
		{
			dbSla = new DbSlaDefinition();
			dbSla.setName(getName());
			dbSla.setProxyId(getProxy());
			dbSla.setTechnologyCode(getTechnology());
			dbSla.setEntityId(getEntity());
			dbSla.setRed(getRed());
			dbSla.setYellow(getYellow());
			dbSla.setRfcInd(getRfcIndication());
			dbSla.setType(getSlaType());
			dbSla.setAnCode(getApplication());
			DbSlaDefinition.setDefaultNotResponding(dbSla);
			
			dbSla.add();
			
            String message = "SLA '" + dbSla.getName() + "' was added";
            CliLogger.getLogger().fine("1002200", message, new Object[] {message});
		}
		else
		{
			// For an existing definition only the proxy is changed; the thresholds, type, entity
			// and technology from the import are not written.
			dbSla.setProxyId(getProxy());
			dbSla.update();
		}
		
		// update the rules
		for (SlaRule dialogEntityRule : getDialogEntityRules())
		{
			SlaRule slaRule = dialogEntityRule;
			// Runs after add, so dbSla already has the id the rules link to; rules are added for
			// both new and existing definitions.
			slaRule.insertToInfraDb(dbSla);
		}

		// add to translations table
		updateTranslations(dbSla.getId());
	}
	
	public void validate() throws PssInternalException
	{
		DbSlaRules dbSlaRules;
		// Existing rules are taken from this definition's proxy, or from all proxies when the
		// proxy is the all-proxies id.
		if (getProxy() == DbProxy.PROXY_ALL_ID)
		{
			dbSlaRules = DbSlaRules.loadAll();
		}
		else
		{
			dbSlaRules = DbSlaRules.loadByProxy(DbProxy.loadById(getProxy(), true));	
		}

		if (dbSlaRules.size() == 0)
		{
			return;
		}

		// A rule clashes when an existing rule has the same name and its definition has the same
		// technology and entity but a different name. A definition with the same name is allowed,
		// so importing it again passes. For example, rule X under definition A, then importing
		// definition B with rule X, the same technology and the same entity, raises error 11422.
		for (SlaRule myRule : getDialogEntityRules())
		{
			for (DbSlaRule exsitingRule : dbSlaRules)
	        {
				if (myRule.getName().equals(exsitingRule.getRule()))
				{
					DbSlaDefinition aExistingSend = DbSlaDefinition.loadById(exsitingRule.getDefinitionId(), true);
					
					if (aExistingSend.getTechnologyCode().equals(getTechnology()))
					{
						if (aExistingSend.getEntityId().equals(getEntity()))
						{
							if (!aExistingSend.getName().equals(getName()))
							{
								final InfraException exception = new InfraException(11422, "Duplicate rule");
								exception.setParameter("new-definition-name", getName());
								exception.setParameter("rule-name", myRule.getName());
								exception.setParameter("exists-definition-name", aExistingSend.getName());
								throw exception;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Called once per imported definition, after its rules are added; it reloads the stored
	 * definition by id to update its translations.
	 */
	private void updateTranslations(int definitionId) throws PssInternalException 
	{
		DbDefinition definition = DbSlaDefinition.loadById(definitionId, true);
		definition.updateTranslations(null);
	}
	
	public void setDefinition(Element definition) throws PssInternalException
	{
		this.setName(definition.getAttributeValue("name"));
		m_entity = definition.getAttributeValue(ENTITY);
		m_technology = definition.getAttributeValue(TECHNOLOGY);
		// The proxy id comes from the shared definition parsing in ImportSettings and is the value
		// validate uses to choose which existing rules to compare.
		this.setProxy(ImportSettings.getDefinitionProxyId(definition));
		m_slaType = definition.getAttributeValue(SLA_TYPE);
		String red = definition.getAttributeValue(RED);
		// Integer.parseInt throws NumberFormatException for a non-numeric or missing red or
		// yellow, so these attributes must already be numeric when this runs.
		m_red = Integer.parseInt(red);
		m_yellow = Integer.parseInt(definition.getAttributeValue(YELLOW));
		m_rfcIndication = definition.getAttributeValue(ACTIVITY_TYPE);
		m_application = ""; 
	}
}
