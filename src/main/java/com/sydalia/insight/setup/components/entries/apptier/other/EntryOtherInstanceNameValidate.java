/*
 * Validates instance-name for an Other tier. The inherited checks run first. The name is then
 * rejected if it matches, ignoring case, any blocked-names entry in the product registry settings.
 * An accepted name becomes the apptier-name default.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class EntryOtherInstanceNameValidate extends EntryInstanceNameValidate {

	public EntryOtherInstanceNameValidate(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("instance-name");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	/**
	 * Static so a name can be tested without an entry instance; it rereads the
	 * apptiers/OT/blocked-names children on every call.
	 */
	public static boolean isNameAllowed(String instanceName) throws PssInternalException {
		for (Object blocked : SetupRegistrySettings.getInstance().getProductTree(RegisteredProductInsight.PRODUCT_CODE, "apptiers/OT/blocked-names").getChildren()) {
			Element blockedXml = (Element) blocked;
			if (instanceName.equalsIgnoreCase(blockedXml.getText())) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Running the base checks first means their errors surface before the blocked-name check.
		super.execute();
		String instanceName = getParameters().getParameterValue("instance-name", true);
		if (!isNameAllowed(instanceName)) {
			InfraException e = new InfraException(null, "name disallowed");
			// Error 17662 carries the rejected name under the parameter name; message 17538 comes
			// separately from getUiValidationErrorMessage.
			e.setErrorNumber(17662);
			e.setParameter("name", instanceName);
			throw e;
		}
		getDefaults().setDefaultValue("apptier-name", instanceName);
	}

	@Override
	protected UiMessage getUiValidationErrorMessage() {
		return new UiMessage(17538);
	}

}
