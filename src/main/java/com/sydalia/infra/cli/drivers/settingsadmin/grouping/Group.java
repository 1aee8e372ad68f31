/*
 * Holds one imported grouping definition, with its entity, technology, proxy and rules.
 * setDefinition fills it from a definition element. validate rejects a rule name that another
 * definition of the same technology and entity already uses. insertToInfraDb writes the definition
 * and then its rules.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.grouping;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntity;
import com.sydalia.infra.cli.drivers.settingsadmin.ImportSettings;
import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbGroupRules;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class Group extends DialogEntity<GroupRule> {

	public static final String ENTITY = "entity";

	public static final String TECHNOLOGY = "technology";

	private String m_entity;

	private String m_technology;

	public String getEntity() {
		return m_entity;
	}

	public String getTechnology() {
		return m_technology;
	}

	public void insertToInfraDb() throws PssInternalException {
		// Definitions are matched by name, and for an existing one only the proxy is updated, so
		// the imported technology and entity are not applied to it.
		DbGroupDefinition dbGroup = DbGroupDefinition.loadByName(getName(), false);
		
		if (dbGroup == null) {
			dbGroup = new DbGroupDefinition();
			dbGroup.setName(getName());
			dbGroup.setProxyId(getProxy());
			dbGroup.setTechnology(getTechnology());
			dbGroup.setEntity(getEntity());
			dbGroup.add();

			String message = "Grouping '" + dbGroup.getName() + " was added";
			CliLogger.getLogger().fine("1002200", message, new Object[] { message });
		}else {
			dbGroup.setProxyId(getProxy());
			dbGroup.update();
		}

		// Rules are upserted by name against this definition's current rules; existing rules
		// missing from the import are left in place.
		DbGroupRules existingRules = DbGroupRules.loadByDefinitionId(dbGroup.getId(), false);
		for (GroupRule dialogEntityRule: getDialogEntityRules()) {
			GroupRule groupRule = dialogEntityRule;
			groupRule.insertToInfraDb(dbGroup, existingRules);
		}
		
		updateTranslations(dbGroup.getId());

	}
	
	public void validate() throws PssInternalException {
		DbGroupRules dbGroupRules;
		// Only rules in scope are checked: all rules for an all-proxies definition, otherwise just
		// those of its proxy.
		if (getProxy() == DbProxy.PROXY_ALL_ID) {
			dbGroupRules = DbGroupRules.loadAll(true);
		} else {
			DbProxy dbProxy = DbProxy.loadById(getProxy(), true);
			dbGroupRules = DbGroupRules.loadByProxy(dbProxy, true);
		}
		
		if (dbGroupRules.size() == 0) return;
		for (GroupRule myRule: getDialogEntityRules()) {
			
			for (DbGroupRule existingRule: dbGroupRules) {
				if (!(myRule.getName().equals(existingRule.getRule()))) continue;
				DbGroupDefinition existingGroup = DbGroupDefinition.loadById(existingRule.getDefinitionId(), true);

				if (!(existingGroup.getTechnology().equals(getTechnology()))) continue;
				if (!(existingGroup.getEntity().equals(getEntity()))) continue;
				// A match within a definition of the same name counts as a re-import. For example,
				// importing group A with rule x throws when group B of the same technology and
				// entity already has x.
				if (existingGroup.getName().equals(getName())) continue;
                
				InfraException exception = new InfraException(11422, "Duplicate rule");
	
				exception.setParameter("new-definition-name", getName());
				exception.setParameter("rule-name", myRule.getName());
				exception.setParameter("exists-definition-name", existingGroup.getName());
	
				throw exception;	        	
				
			}
		}
		
	}
	
	private void updateTranslations(int definitionId) throws PssInternalException {
		
		DbDefinition definition = DbGroupDefinition.loadById(definitionId, true);
		definition.updateTranslations(null);
	}
	
	
	public void setDefinition(Element definition) throws PssInternalException {
		setName(definition.getAttributeValue("name"));
		m_entity = definition.getAttributeValue("entity");
		m_technology = definition.getAttributeValue("technology");
		setProxy(ImportSettings.getDefinitionProxyId(definition));
	}
}
