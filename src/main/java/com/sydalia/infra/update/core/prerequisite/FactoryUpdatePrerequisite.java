/*
 * Builds one UpdatePrerequisite from a prerequisite XML element, whose text is the required update
 * id and whose attributes choose the subclass. A bundled element yields a bundle prerequisite;
 * otherwise the bundling-allowed and dependency attributes are also read to build a dynamic one.
 */
package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.prerequisite.type.UpdatePrerequisiteType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Produces an update prerequisite from an xml.
 */
public class FactoryUpdatePrerequisite
{
	/**
	 * The prerequisite classes' toXml methods write these same names, so changing a value stops
	 * existing files from loading.
	 */
	public static final String ELEMENT_BUNDLED				= "bundled";
	public static final String ELEMENT_BUNDLING_ALLOWED			= "bundling-allowed";
	public static final String ELEMENT_DEPENDENCY				= "dependency";
	public static final String ELEMENT_IS_SUB_UPDATE = "is-sub-update";

	/**
	 * Allocates the requested prerequisite type.
	 */
	public static UpdatePrerequisite produce(Element configuration) throws PssInternalException
	{
		UpdateId updateId = new UpdateId(configuration.getText());
		boolean isBundled = XmlUtility.getAttributeMandatoryAsBoolean(configuration, ELEMENT_BUNDLED);
		// Unlike bundled, this attribute may be absent and then counts as false.
		boolean isSubUpdate = XmlUtility.getAttributeAsBooleanWithDefault(configuration, ELEMENT_IS_SUB_UPDATE, false);

		if (isBundled)
			return new UpdatePrerequisiteBundle(updateId, isSubUpdate);

		// Read only for non-bundled elements, so a bundled element needs neither attribute.
		boolean isBundlingAllowed = XmlUtility.getAttributeMandatoryAsBoolean(configuration, ELEMENT_BUNDLING_ALLOWED);
		String depencency = XmlUtility.getAttributeMandatory(configuration, ELEMENT_DEPENDENCY);
		UpdatePrerequisiteType type = UpdatePrerequisiteType.produce(depencency);

		return new UpdatePrerequisiteDynamic(updateId, isSubUpdate, isBundlingAllowed, type);
	}
}
