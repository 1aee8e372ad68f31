/*
 * Extends the base instance-name validation for SAP. After the inherited checks, an install run
 * rejects a name already loaded for the SAP technology on the setup proxy. The check is skipped
 * when the operation mode allows a rerun.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapInstanceNameValidate extends EntryInstanceNameValidate {

	public EntrySapInstanceNameValidate(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);

		addScope("detected-proxy-id");
	}


	@Override
	protected void execute() throws PssInternalException {
		// The inherited checks run first, so an error they throw comes before the SAP-specific
		// check.
		super.execute();

		// Only install mode checks for an existing name; every other mode returns here.
		if (!(this.getSetupProcess().getMode() instanceof SetupModeInstall)) return;

		// when a rerun is allowed, an existing system with this name is accepted
		if (ServerOperationMode.produce(getParameters()).isAllowRerun()) 
			return;

		DbInstance l_existingInstance = DbInstance.loadByProxyAndName(this.getSetupProcess().getProxy(),
				RegisteredProductSap.TECHNOLOGY_SAP, 
				getParameters().getParameterValue("instance-name", true), false, false);
		// A found instance ends execution with an InfraException numbered 17673, which carries the
		// name as parameter "system-name".
		if (l_existingInstance != null){
			InfraException l_ie = new InfraException(null, "this system name already exists");
			l_ie.setErrorNumber(17673);
			l_ie.setParameter("system-name", getParameters().getParameterValue("instance-name", true));
			throw l_ie;	
		}
	}
}
