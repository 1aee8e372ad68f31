/*
 * Exports grouping definitions and their rules as XML elements for the settings export.
 * initDefinition reads NAME, ENTITY and TECHNOLOGY from a row into the definition element. initSon
 * reads RULE_NAME, RULE_FOR_SLA, RULE_FOR_VOLUME and RULE_CUSTOM1-3 into a rule element whose
 * attributes are the ones ImportGroupingSettings reads back. setExportRowAttributesFromDbObject
 * builds rows with those same columns from a DbGroupRule and its definition.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.grouping;

import com.sydalia.infra.cli.drivers.settingsadmin.ExportSettings;
import com.sydalia.infra.db.DbDefinitionRule;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class ExportGroupingSettings extends ExportSettings {

	public ExportGroupingSettings() {
		super("grouping", "group",  "identifier");
	}

	private static final String RULE_FOR_SLA = "RULE_FOR_SLA";

	private static final String RULE_FOR_VOLUME = "RULE_FOR_VOLUME";

	private static final String RULE_CUSTOM1 = "RULE_CUSTOM1";

	private static final String RULE_CUSTOM2 = "RULE_CUSTOM2";

	private static final String RULE_CUSTOM3 = "RULE_CUSTOM3";

	@Override
	protected String getDefinitionsPredefinedQueryFileName() {
		return "in_cli2_predefined_queries.xml";
	}

	@Override
	protected String getDefinitionsPredefinedQueryName() {
		return "get-grouping-settings";
	}

	@Override
	protected String getDefinitionsDatabasePool() {
		return "main";
	}

	/**
	 * RULE_NAME becomes the name attribute, which is the key GroupRule reads on import.
	 */
	@Override
	protected Element initSon(String dialogEntitySonName, Element row) {
		Element son = new Element(dialogEntitySonName);

		son.setAttribute("name", row.getChildText("RULE_NAME"));
		son.setAttribute(RULE_FOR_SLA, row.getChildText(RULE_FOR_SLA));
		son.setAttribute(RULE_FOR_VOLUME, row.getChildText(RULE_FOR_VOLUME));
		// A custom column can be missing from a row, so getChildText returns null. handleNull
		// turns that into an empty attribute, which GroupRule reads back as no value.
		son.setAttribute(RULE_CUSTOM1, handleNull(row.getChildText(RULE_CUSTOM1)));
		son.setAttribute(RULE_CUSTOM2, handleNull(row.getChildText(RULE_CUSTOM2)));
		son.setAttribute(RULE_CUSTOM3, handleNull(row.getChildText(RULE_CUSTOM3)));

		return son;
	}

	private String handleNull(String field) {
		String value = "";

		if (field != null) {
			value = field;
		}

		return value;
	}

	@Override
	protected Element initDefinition(String dialogEntityName, Element row) {
		Element definition = new Element(dialogEntityName);

		definition.setAttribute("name", row.getChildText("NAME"));

		definition.setAttribute("entity", row.getChildText("ENTITY"));

		definition.setAttribute("technology", row.getChildText("TECHNOLOGY"));

		exportProxy(definition, row);

		return definition;
	}

	@Override
	protected void setExportRowAttributesFromDbObject(Element exportRow, DbDefinitionRule rule) throws PssInternalException {

		// Every rule passed here must be a DbGroupRule; any other rule type fails with a
		// ClassCastException.
		DbGroupRule groupRule = (DbGroupRule) rule;

		// The owning definition is loaded once per rule, so each row carries its definition's id,
		// name, entity and technology.
		DbGroupDefinition groupDef = DbGroupDefinition.loadById(groupRule.getDefinitionId(), true);

		exportRow.addContent(new Element("ID").setText(String.valueOf(groupDef.getId())));

		exportRow.addContent(new Element("NAME").setText(groupDef.getName()));
		exportRow.addContent(new Element("RULE_NAME").setText(groupRule.getRule()));
		exportRow.addContent(new Element(RULE_FOR_SLA).setText(groupRule.getRuleForSla().toString()));
		exportRow.addContent(new Element(RULE_FOR_VOLUME).setText(groupRule.getRuleForVolume().toString()));

		// A null custom value leaves the column out instead of writing an empty one, so initSon
		// later sees null and writes an empty attribute.
		if (groupRule.getRuleCustom1() != null) {
			exportRow.addContent(new Element(RULE_CUSTOM1).setText(groupRule.getRuleCustom1().toString()));
		}

		if (groupRule.getRuleCustom2() != null) {
			exportRow.addContent(new Element(RULE_CUSTOM2).setText(groupRule.getRuleCustom2().toString()));
		}

		if (groupRule.getRuleCustom3() != null) {
			exportRow.addContent(new Element(RULE_CUSTOM3).setText(groupRule.getRuleCustom3().toString()));
		}

		exportRow.addContent(new Element("ENTITY").setText(groupDef.getEntity()));
		exportRow.addContent(new Element("TECHNOLOGY").setText(groupDef.getTechnology()));

		exportProxy(exportRow, groupDef);

	}
}
