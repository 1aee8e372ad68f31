/*
 * Supplies the grouping-specific steps of the settings import. Each definition element becomes a
 * Group, and its child elements become GroupRules. The groups are then validated and written one
 * at a time. The remaining overrides give the informer mode and the configuration element for a
 * definition's technology.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.grouping;

import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntity;
import com.sydalia.infra.cli.drivers.settingsadmin.EntitiesConfiguration;
import com.sydalia.infra.cli.drivers.settingsadmin.ImportInitBasedSettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class ImportGroupingSettings extends ImportInitBasedSettings {

	@Override
	protected DialogEntity<?> extractDefinition(Element definition) throws PssInternalException{
		Group group = new Group();
		// setDefinition resolves proxy_alias, so this relies on validateDefinition having already
		// run for the same element.
		group.setDefinition(definition);
		extractDialogEntityRules(definition, group);
		return group;
	}

	@Override
	protected void insertDialogEntities(List<DialogEntity<?>> dialogEntities) throws PssInternalException {
		for(DialogEntity<?> dialogEntity : dialogEntities){
			Group group = (Group) dialogEntity;
			// Just before insert into the DB - do some checks
			group.validate();
			group.insertToInfraDb();
		}
		
	}
	

	@Override
	protected void extractDialogEntityRules(Element definition, DialogEntity<?> dialogEntity) {
		Group group;
		GroupRule groupRule;
		String name;
		String forSla;
		String forVolume;
		String custom1;
		String custom2;
		String custom3;

		// Every child element becomes a rule; absent attributes stay null, and GroupRule turns
		// them into defaults.
		for (Element identifier: XmlUtility.getChildren(definition)) {
			name = identifier.getAttributeValue(GroupRule.GROUP_RULE_NAME);
			forSla = identifier.getAttributeValue(GroupRule.GROUP_RULE_FOR_SLA);
			forVolume = identifier.getAttributeValue(GroupRule.GROUP_RULE_FOR_VOLUME);
			custom1 = identifier.getAttributeValue(GroupRule.GROUP_RULE_CUSTOM1);
			custom2 = identifier.getAttributeValue(GroupRule.GROUP_RULE_CUSTOM2);
			custom3 = identifier.getAttributeValue(GroupRule.GROUP_RULE_CUSTOM3);
			
			groupRule = new GroupRule();
			groupRule.setName(name);
			groupRule.setForSla(forSla);
			groupRule.setForVolume(forVolume);
			groupRule.setCustom1(custom1);
			groupRule.setCustom2(custom2);
			groupRule.setCustom3(custom3);
			
			group = (Group)dialogEntity;
			group.getDialogEntityRules().add(groupRule);
		}
	}
	@Override
	protected String getInformerMode() {
		return "GROUPING_UPDATE";
	}

	@Override
	protected Element getTechnologyElement(Element definition) throws PssInternalException {
        
        String technologyCode = definition.getAttributeValue("technology");

        Element technology = EntitiesConfiguration.getInstance().getGroupingConfigurationByTechnology(technologyCode);

        // A technology with no grouping configuration stops the import with this error.
        if (technology == null) {
            throw new InfraException(null, "Can not locate the configuration for technology:" + technologyCode);
        }
		
		return technology;
	}

}
