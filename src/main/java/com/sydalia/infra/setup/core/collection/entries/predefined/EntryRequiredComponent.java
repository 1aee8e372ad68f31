/*
 * Base for dependency checks that run in the DEPENDENCIES priority group and report a missing
 * prerequisite by throwing. The static provideError helpers build the same InfraException for any
 * caller, taking the installed component either as a ComponentInstallationType or as separate
 * product and installation codes.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryRequiredComponent extends CollectionEntryNoResponse {
	public EntryRequiredComponent(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.DEPENDENCIES;
	}

	public static void provideError(ComponentInstallationType required, ComponentInstallationType installed) throws PssInternalException {
		// Unpacks the installed component into its product and installation codes and delegates to
		// the overload below.
		provideError(required, installed.getProductCode(), installed.getInstallationCode());
	}

	public static void provideError(ComponentInstallationType required, ProductCode installedProduct, InstallationCode installedInstallation) throws PssInternalException {
		// Never returns normally: it always throws error 17646, carrying both the installed and
		// the required codes as parameters for the error message.
		InfraException expcetion = new InfraException(null, "required component not installed");
		expcetion.setErrorNumber(17646);
		expcetion.setParameter("installation", installedInstallation);
		expcetion.setParameter("product", installedProduct);
		expcetion.setParameter("required-installation", required.getInstallationCode());
		expcetion.setParameter("required-product", required.getProductCode());
		throw expcetion;
	}
}
