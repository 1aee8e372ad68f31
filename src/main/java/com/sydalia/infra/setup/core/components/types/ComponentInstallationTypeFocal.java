/*
 * Fixes the installation code to FOCAL for a unique installation type and leaves the product to
 * subclasses.
 */
package com.sydalia.infra.setup.core.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

abstract public class ComponentInstallationTypeFocal extends ComponentInstallationTypeUnique{

	
	public ComponentInstallationTypeFocal( ProductCode productCode ){
		super(productCode, InstallationCode.FOCAL);
	}
	
	
	@Override
	public boolean isServerValid( DbServer dbServer ) throws PssInternalException {
		// A server qualifies only when JreFiles reports the standard JRE agent as supported on it.
		return JreFiles.isStandardJreAgentSupported( dbServer, true  );
	}
}
