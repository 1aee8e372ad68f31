/*
 * Holds one rule name of an SLA definition and adds it as a rule row linked to a stored
 * definition.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.sla;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntityRule;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.shared.util.exception.PssInternalException;

public class SlaRule extends DialogEntityRule
{
	private String m_name;

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}
	
	public void insertToInfraDb(DbSlaDefinition dbSlaDefinition) throws PssInternalException
	{
		final DbSlaRule dbSlaRule = new DbSlaRule();

		// The definition must already be stored, since its id is the link. Each call adds a new
		// row without checking for an existing rule of the same name, and the rule type is
		// whatever the inherited isRegExp reports for the name.
		dbSlaRule.setDefinitionId(dbSlaDefinition.getId());
		dbSlaRule.setRule(getName());
		dbSlaRule.setRuleType(isRegExp(getName()));

		dbSlaRule.add();
		
        String message = "Rule name '" + getName() + "' was added to SLA '" + dbSlaDefinition.getName() + "'";
        CliLogger.getLogger().fine("1002200", message, new Object[] {message});
	}

}
