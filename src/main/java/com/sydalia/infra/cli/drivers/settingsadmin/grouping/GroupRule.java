/*
 * Holds one rule of a grouping definition as the raw attribute strings read from the import file,
 * and writes it as a DbGroupRule. insertToInfraDb updates the rule of the same name in the given
 * rules or adds a new one, converting the indicator and custom strings on the way.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.grouping;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntityRule;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbGroupRules;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

public class GroupRule extends DialogEntityRule {

	public static final String GROUP_RULE_NAME = "name";

	public static final String GROUP_RULE_FOR_SLA = "RULE_FOR_SLA";

	public static final String GROUP_RULE_FOR_VOLUME = "RULE_FOR_VOLUME";

	public static final String GROUP_RULE_CUSTOM1 = "RULE_CUSTOM1";

	public static final String GROUP_RULE_CUSTOM2 = "RULE_CUSTOM2";

	public static final String GROUP_RULE_CUSTOM3 = "RULE_CUSTOM3";

	private String m_name;

	private String m_forSla;

	private String m_forVolume;

	private String m_custom1;

	private String m_custom2;

	private String m_custom3;

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public void setForSla(String forSla) {
		m_forSla = forSla;
	}

	public void setForVolume(String forVolume) {
		m_forVolume = forVolume;
	}

	public void setCustom1(String custom1) {
		m_custom1 = custom1;
	}

	public void setCustom2(String custom2) {
		m_custom2 = custom2;
	}

	public void setCustom3(String custom3) {
		m_custom3 = custom3;
	}

	public void insertToInfraDb(DbGroupDefinition dbGroupDefinition, DbGroupRules existingRules) throws PssInternalException {
		boolean add = false;
		// existingRules should be the rules of dbGroupDefinition, as Group.insertToInfraDb loads
		// them, because a matched rule gets this definition's id set on it.
		DbGroupRule dbGroupRule = getFromExisting(existingRules);

		if (dbGroupRule == null) {
			dbGroupRule = new DbGroupRule();
			add = true;
		}

		dbGroupRule.setDefinitionId(dbGroupDefinition.getId());
		dbGroupRule.setRule(getName());
		dbGroupRule.setRuleType(isRegExp(getName()));

		dbGroupRule.setRuleForSla(getIndicatorValue(m_forSla));
		dbGroupRule.setRuleForVolume(getIndicatorValue(m_forVolume));

		dbGroupRule.setRuleCustom1(getCustomValue(m_custom1));
		dbGroupRule.setRuleCustom2(getCustomValue(m_custom2));
		dbGroupRule.setRuleCustom3(getCustomValue(m_custom3));

		if (add) {
			dbGroupRule.add();
		} else {
			dbGroupRule.update();
		}

		String message = "Rule name '" + getName() + "' was added to Group '" + dbGroupDefinition.getName() + "'";
		CliLogger.getLogger().fine("1002200", message, new Object[] { message });
	}

	private DbGroupRule getFromExisting(DbGroupRules rules) throws PssInternalException {
		// Names are compared exactly and case-sensitively, and the first match wins.
		for (DbGroupRule rule: rules) {
			if (rule.getRule().equals(getName())) {
				return rule;
			}
		}

		return null;
	}

	private boolean getIndicatorValue(String value) {
		// A missing or empty indicator counts as true; any other value is converted by DbField.
		if (value == null || value.length() == 0)
			return true;

		return new DbField(value).getIndication();
	}

	private Double getCustomValue(String custom) {
		// Missing or empty means no value. Otherwise the text must parse as a double, for example
		// "2.5" gives 2.5, and non-numeric text throws NumberFormatException.
		if ((custom == null) || (custom.length() == 0)) return null;
		
		return Double.parseDouble(custom);
	}
}
