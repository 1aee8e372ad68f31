/*
 * Turns stored SLA rules and their definitions into XML for export, using the export flow of the
 * ExportSettings superclass. setExportRowAttributesFromDbObject builds one flat row element per
 * database rule, with children such as ID, NAME, RULE_NAME, SLA_TYPE and RED. initDefinition and
 * initSon later read those same child names back to build a definition element with attributes and
 * one child element per rule. The names written in the row must therefore match the names read
 * when building the definition.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.sla;

import com.sydalia.infra.cli.drivers.settingsadmin.ExportSettings;
import com.sydalia.infra.db.DbDefinitionRule;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class ExportSlaSettings extends ExportSettings
{
	// export column names
	private static final String SLA_TYPE = "SLA_TYPE";
	private static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	private static final String RED = "RED";
	private static final String YELLOW = "YELLOW";
	private static final String NOT_RESPONDING = "NOT_RESPONDING";

	public ExportSlaSettings()
	{
		super("slas", "sla", "identifier");
	}
	
	/////////////////////////////////////////////////  implement abstract methods /////////////////////////////////////////////////
	
	@Override
	protected String getDefinitionsPredefinedQueryFileName()
	{
		return "in_cli2_predefined_queries.xml";
	}

	@Override
	protected String getDefinitionsPredefinedQueryName() 
	{
		return "get-sla-settings";
	}
	
	@Override
	protected String getDefinitionsDatabasePool() throws PssInternalException 
	{
		return I3DbQuery.getPoolName();
	}
	
	@Override
    protected Element initSon(String dialogEntitySonName, Element row) 
    {
		// Each rule of a definition becomes a child element whose name attribute holds the row's
		// RULE_NAME; this is the attribute ImportSlaSettings reads back as the rule name.
		Element son = new Element(dialogEntitySonName);

		final String ruleName = row.getChildText("RULE_NAME");
		son.setAttribute("name", ruleName);
		
		return son;
	}
	
	@Override
    protected Element initDefinition(String dialogEntityName, Element row) 
    {
		final Element definition = new Element(dialogEntityName);
		
		// Each attribute is copied from the row child of the same meaning, so the row must carry
		// every column that setExportRowAttributesFromDbObject writes.
		definition.setAttribute("name", row.getChildText("NAME"));
		definition.setAttribute("entity", row.getChildText("ENTITY"));
		definition.setAttribute("technology", row.getChildText("TECHNOLOGY"));
		definition.setAttribute("sla-type", row.getChildText("SLA_TYPE"));
		definition.setAttribute("activity-type", row.getChildText("ACTIVITY_TYPE"));
		definition.setAttribute("red", row.getChildText("RED"));
		definition.setAttribute("yellow", row.getChildText("YELLOW"));
		definition.setAttribute("not-responding", row.getChildText("NOT_RESPONDING"));
		
		exportProxy(definition, row);

		return definition;
	}
	
	@Override
	protected void setExportRowAttributesFromDbObject(Element exportRow, DbDefinitionRule rule) throws PssInternalException
	{
		final DbSlaRule slaRule = (DbSlaRule) rule;
		// The rule only holds its definition id, so the definition is loaded here to fill the
		// definition-level columns; a definition with several rules is loaded once for each of its
		// rules.
		final DbSlaDefinition slaDef = DbSlaDefinition.loadById(slaRule.getDefinitionId(), true);
		
		exportRow.addContent(new Element("ID").setText(String.valueOf(slaDef.getId())));
		exportRow.addContent(new Element("NAME").setText(slaDef.getName()));
		exportRow.addContent(new Element("RULE_NAME").setText(slaRule.getRule()));
		exportRow.addContent(new Element("ENTITY").setText(slaDef.getEntityId()));
		exportRow.addContent(new Element("TECHNOLOGY").setText(slaDef.getTechnologyCode()));
		
		// sla specific
		exportRow.addContent(new Element(SLA_TYPE).setText(slaDef.getType()));
		// The definition's RFC indicator is exported under ACTIVITY_TYPE, which initDefinition
		// turns into the activity-type attribute.
		exportRow.addContent(new Element(ACTIVITY_TYPE).setText(slaDef.getRfcInd()));
		exportRow.addContent(new Element(RED).setText(Integer.toString(slaDef.getRed())));
		exportRow.addContent(new Element(YELLOW).setText(Integer.toString(slaDef.getYellow())));
		
		// The NOT_RESPONDING child is added even when the value is null and is then left without
		// text, so initDefinition still finds it and JDOM's getChildText yields an empty string
		// instead of null.
		final Element notResponding = new Element(NOT_RESPONDING);
		exportRow.addContent(notResponding);
		if (slaDef.getNotResponding() != null)
		{
			notResponding.setText(slaDef.getNotResponding().toString());
		}
		
		exportProxy(exportRow, slaDef);
	}
}
