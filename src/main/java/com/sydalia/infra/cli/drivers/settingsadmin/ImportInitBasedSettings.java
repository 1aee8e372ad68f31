package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Import of a dialog whose definitions belong to a technology and an entity of it: a definition is
 * valid only for an entity the technology's dialog configuration (see EntitiesConfiguration)
 * lists.
 */
public abstract class ImportInitBasedSettings extends ImportSettings {

	/**
	 * The configuration of the definition's technology; throws when there is none.
	 */
	protected abstract Element getTechnologyElement(Element definition) throws PssInternalException;

	@Override
	protected void validateDefinition(Element definition) throws PssInternalException {
		super.validateDefinition(definition);

		String entity = definition.getAttributeValue("entity");
		Element technology = getTechnologyElement(definition);
		for (Iterator<?> iterator = technology.getChildren("ENTITY").iterator(); iterator.hasNext();) {
			Element entityConfiguration = (Element) iterator.next();
			if (entityConfiguration.getAttributeValue("type").equals(entity)) {
				return;
			}
		}

		throw new InfraException(null, "The definition " + definition.getAttributeValue("name") + " has entity " + entity
				+ " which technology " + definition.getAttributeValue("technology") + " does not support.");
	}
}
