/*
 * Reads exported SLA definition elements back and writes them to the infra database, with the flow
 * driven by the ImportInitBasedSettings superclass. This class supplies the SLA-specific checks on
 * a definition element, turns each element into an Sla holding one SlaRule per child element, and
 * inserts the resulting entities. The attribute names it reads (name, sla-type, activity-type,
 * red, yellow, technology) are the ones ExportSlaSettings writes.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.sla;

import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntity;
import com.sydalia.infra.cli.drivers.settingsadmin.EntitiesConfiguration;
import com.sydalia.infra.cli.drivers.settingsadmin.ImportInitBasedSettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class ImportSlaSettings extends ImportInitBasedSettings
{
	@Override
	protected DialogEntity<?> extractDefinition(Element definition) throws PssInternalException
	{
		final Sla sla = new Sla();
		sla.setDefinition(definition);

		extractDialogEntityRules(definition, sla);
		
		return sla;
	}

	@Override
	protected void insertDialogEntities(List<DialogEntity<?>> dialogEntities) throws PssInternalException
	{
		for (DialogEntity<?> dialogEntity : dialogEntities)
		{
			// Each Sla is checked for duplicate rules just before its own insert, not all before
			// any insert, so earlier entities in the list have already gone through
			// insertToInfraDb when a later one fails validation.
			final Sla sla = (Sla)dialogEntity;
			sla.validate();
			sla.insertToInfraDb();
		}
	}

	@Override
	protected void extractDialogEntityRules(Element definition, DialogEntity<?> dialogEntity)
	{
		final List<Element> identifiers = XmlUtility.getChildren(definition);
		for (Element identifier : identifiers)
		{
			// Only the name attribute of each child is read and the child's element name is
			// ignored, so any child element of the definition counts as a rule.
			final String name = identifier.getAttributeValue("name");

			final SlaRule slaRule = new SlaRule();
			slaRule.setName(name);
			
			final Sla sla = (Sla)dialogEntity;
			sla.getDialogEntityRules().add(slaRule);
		}
	}
	
	@Override
	protected String getInformerMode()
	{
		return "SLA_UPDATE";
	}
	
	// general validation first, then the sla specific checks
	@Override
	protected void validateDefinition(Element definition) throws PssInternalException
	{
		super.validateDefinition(definition);
		String definitionName = definition.getAttributeValue("name");
		
		// verify sla-type
		String slaType = definition.getAttributeValue("sla-type");
		// Only S and R are accepted as the SLA type, compared case-sensitively; the same value
		// later selects the technology configuration in getTechnologyElement.
		if ((!slaType.equals("S")) && (!slaType.equals("R")))
		{
			throw new InfraException(null, "The setting " + definitionName + " must include a valid SLA type." );
		}
		
		// verify activity-type
		String activityType = definition.getAttributeValue("activity-type");
		// An empty activity-type is accepted alongside T, R and C; the comparison is
		// case-sensitive, so a lowercase t is rejected.
		if ((!activityType.equals("T")) && (!activityType.equals("R")) && (!activityType.equals("C")) && (!activityType.equals("")))
		{
			throw new InfraException(null, "The setting " + definitionName + " must include a valid activity type." );
		}
		
		// verify red & yellow
		String red = definition.getAttributeValue("red");
		String yellow = definition.getAttributeValue("yellow");
		validateSLA(red,yellow, definitionName);
		
	}
	
	/**
	 * Checks the two thresholds in three steps: both must parse as int, neither may be negative,
	 * and red may not be below yellow. For example, red 10 with yellow 5 passes, and red 5 with
	 * yellow 5 also passes because equal values are not rejected. Red 3 with yellow 5 fails the
	 * last check, red -1 fails the second, and red abc fails the first.
	 */
	private void validateSLA(String red, String yellow, String definitionName) throws PssInternalException
	{
        int redThreshold;
        int yellowThreshold;
        try
        {
            redThreshold = Integer.parseInt(red);
            yellowThreshold = Integer.parseInt(yellow);
        }
        catch (NumberFormatException e)
        {
            throw new InfraException(null, "The threshold values for setting " + definitionName + " must be numeric." );
        }
		
        if (redThreshold < 0 || yellowThreshold < 0)
        {
            throw new InfraException(null, "The threshold values for setting " + definitionName + " must be 0 or higher." );
        }
        	 
		if (redThreshold < yellowThreshold)
		{
			throw new InfraException(null, "The thresholds for setting " + definitionName + "  are invalid. The red field's value must be higher than the yellow's field value." );
		}
	}
	
	@Override
	protected Element getTechnologyElement(Element definition) throws PssInternalException
	{
		final String technologyCode = definition.getAttributeValue("technology");
		final String  slaType = definition.getAttributeValue("sla-type");

		// The lookup uses the technology code and the SLA type together, and a pair with no
		// configuration stops this definition with an InfraException.
		Element technology = EntitiesConfiguration.getInstance().getSlaConfigurationByTechnologyAndType(technologyCode, slaType);

		if (technology == null)
		{
		    throw new InfraException(null, "Can not locate the configuration for technology:" + technologyCode + " and SLA Type:" + slaType);
		}
		
		return technology;
	}

}
