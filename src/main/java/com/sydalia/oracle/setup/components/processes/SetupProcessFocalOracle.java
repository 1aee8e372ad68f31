/*
 * Sets up the Oracle focal component: it reports the Oracle product code as the focal product,
 * extends the inherited collection entries with Oracle-specific ones, and declares a single
 * component installation to be set up.
 */
package com.sydalia.oracle.setup.components.processes;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalPwLimitation;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.entries.focal.EntryOracleFocalDefaultServer;
import com.sydalia.oracle.setup.components.entries.focal.EntryOracleFocalDependencies;
import com.sydalia.oracle.setup.components.entries.focal.EntryOracleFocalSupportMatrix;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessFocalOracle extends SetupProcessIndepthFocal
{	
	@Override
	public ProductCode getFocalProductCode()
	{
		return RegisteredProductOracle.PRODUCT_CODE;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		// Starts from the superclass entries and appends to that same collection, so the inherited
		// entries come before the Oracle default-server, support-matrix and dependency entries
		// added here.
		CollectionEntries entries = super.getCollectionEntries();
		entries.addEntry(new EntryOracleFocalDefaultServer(this));
		entries.addEntry(new EntryOracleFocalSupportMatrix(this));
		entries.addEntry(new EntryOracleFocalDependencies(this));
		
		// The limitation entry is tied to the Oracle focal component type and to an Oracle
		// database type, so it applies to this product only.
		entries.addEntry(new EntryFocalPwLimitation(this, RegisteredProductOracle.TYPE_FOCAL, new DbTypeOracle()));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		// Produces the only installation of this process: a mandatory, unique installation of the
		// Oracle focal type identified by the "focal-server-machine-name" key.
		ComponentInstallation installation = factory.produceMandatoryUnique(this, RegisteredProductOracle.TYPE_FOCAL, "focal-server-machine-name");
		installations.addComponentInstallation(installation);
		return installations;
	}
}
