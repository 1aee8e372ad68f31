/*
 * Builds the oa-rac-instances complex parameter: for the Oracle instance selected in
 * oracle-instance-name, a list of the other members of its cluster, each as a name and server
 * pair. The instance is loaded from the collector server held by the SetupProcessTierOa process,
 * and the computed value is also stored as the default. EntryOaRacInstancesVerify calls
 * getComplexParameter again to compare the user's entries with this computed list.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectComplex;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOaRacInstances extends CollectionEntryDetectComplex
{
	public EntryOaRacInstances(SetupProcess process) throws PssInternalException 
	{
		super(process);
		addScope("detected-proxy-id");
		addScope("oracle-instance-name");
		addScope("collector-server-machine-name");
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "oa-rac-instances";
	}

	@Override
	protected String[] getComplexParameterFieldsNames() throws PssInternalException {
		// Field order matches the values passed to addSubParameter: instance name, then server
		// name.
		return new String[]{"name", "server"};
	}
	
	@Override
	public ComplexParameter getComplexParameter() throws PssInternalException 
	{
		// The cast requires this entry to run within an OA tier setup process, which supplies the
		// collector server.
		SetupProcessTierOa process = (SetupProcessTierOa)getSetupProcess();
		String oracleInstanceName = getParameters().getParameterValue("oracle-instance-name", true);
		DbInstance oracleInstance = DbInstance.loadByServerTechnologyAndName(process.getCollectorDbServer(), RegisteredProductOracle.TECHNOLOGY_ORACLE, oracleInstanceName, false, true);
		
		// Starts empty, so a non-RAC instance yields an empty list that is still stored as the
		// default.
		ComplexParameter rac = new ComplexParameter(getRequiredField(), "");
		
		if (ClusterType.RAC.equals(oracleInstance.getCluster().getType())) 
		{
			String[] names = getComplexParameterFieldsNames();
			
			// Example: instance A in a RAC cluster whose members are A, B on s2 and C on s3 gives
			// sub-parameters (B, s2) and (C, s3).
			for(DbInstance racInstance : oracleInstance.getCluster().getInstances(true))
			{
				if(racInstance.equals(oracleInstance))
				{
					continue; //do not add the selected instance
				}
				rac.addSubParameter(names, racInstance.getName(), racInstance.getServer().getName());
			}
		}
		
		// The list is recomputed on every call, and each call overwrites the stored default.
		getDefaults().setDefaultValue(rac);
		return rac;
	}
}
