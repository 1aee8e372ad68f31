/*
 * After the base installation list, stores under SAP_SYSTEM the value that
 * InstallerInstanceSap.getSapSystem derives from the instance loaded by id.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.sap.setup.components.installers.InstallerInstanceSap;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class SapAdditionalParameters extends GeneralAdditionalParameters
{
	public static final String SAP_SYSTEM = "SAP_SYSTEM";
	
	@Override
	public void handleParameters(Integer instanceId, HashMap<String, String> columns, HashMap<Integer, Parameters> additionalParameters) throws PssInternalException
	{
		super.handleParameters(instanceId, columns, additionalParameters);
		
		// The instance is loaded again for each row with the same id, and each row overwrites
		// SAP_SYSTEM.
		DbInstance sapInstance = DbInstance.loadById( instanceId, true );
		String sapSystem = InstallerInstanceSap.getSapSystem( sapInstance );
		
		setParameterInAdditionalParameters( instanceId, SAP_SYSTEM, sapSystem, additionalParameters );
	}

}
