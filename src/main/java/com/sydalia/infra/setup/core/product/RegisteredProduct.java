/*
 * Describes one installable product: its code, the component installation types and technologies
 * it covers, and the setup handler that supplies its files, processes, installers and collection
 * entries.
 */
package com.sydalia.infra.setup.core.product;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class RegisteredProduct
{
	public abstract ProductCode getProductCode();

	public abstract ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException;

	public abstract ProductSetupHandler getSetupHandler();

	public abstract TechnologiesCodes getTechnologies() throws PssInternalException;
}
