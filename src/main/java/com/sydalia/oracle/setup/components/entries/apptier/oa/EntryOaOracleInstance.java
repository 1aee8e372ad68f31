/*
 * Presents a two-column table of Oracle instances on the server chosen in
 * collector-server-machine-name, each row giving the instance name and whether it belongs to a RAC
 * cluster. buildTable lists only instances for which inter-point linking to the OA technology is
 * allowed. handleDefaults fills the rac default for an already chosen instance using the same
 * isRac test. Both read collector-server-machine-name, which is why it is registered as a scope.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOaOracleInstance extends CollectionEntryDetectTable 
{
	/**
	 * Name of the second table column and of the default that handleDefaults sets.
	 */
	private static final String RAC = "rac";
	public EntryOaOracleInstance(SetupProcess process) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
	}
	@Override
	protected String getRequiredField() throws PssInternalException 
	{
		return "oracle-instance-name";
	}
	@Override
	protected void handleDefaults() throws PssInternalException 
	{
		// Both values are read with the false flag and checked for null, so defaults are skipped
		// until server and instance are both known.
		String server = getParameters().getParameterValue("collector-server-machine-name", false);
		String instance = getParameters().getParameterValue("oracle-instance-name", false);
		
		if (server == null || instance == null)
		{
			return;
		}
		
		DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), server, false, false);
		// If no Oracle instance of that name is found on the server, no rac default is written.
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductOracle.TECHNOLOGY_ORACLE, instance, false, false);
		if(dbInstance == null)
		{
			return;
		}
		getDefaults().setDefaultValue(RAC, isRac(dbInstance));
	}
	
	@Override
	protected void buildTable() throws PssInternalException 
	{
		// The server name read and the server lookup pass true where handleDefaults passes false,
		// and the result is used without a null check.
		String server = getParameters().getParameterValue("collector-server-machine-name", true);
		// Column order must match the order of values in addRow: name first, then the rac flag as
		// the text true or false.
		setNames("oracle-instance-name", RAC);
		DbProxy dbProxy = getSetupProcess().getProxy();
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, server, false, true);
		for(DbInstance dbInstance : dbServer.getInstances(false).filterByTechnology(RegisteredProductOracle.TECHNOLOGY_ORACLE))
		{
			if (InterPointInstance.isInterpointAllowed(dbInstance, RegisteredProductOracle.TECHNOLOGY_OA))
			{
				addRow(dbInstance.getName(), Boolean.toString(isRac(dbInstance)));
			}
		}
	}
	
	private boolean isRac(DbInstance dbInstance) throws PssInternalException
	{
		DbCluster dbCluster = dbInstance.getCluster();
		// An instance with no cluster counts as not RAC; otherwise the cluster type string is
		// compared with the RAC enum's toString.
		if (dbCluster == null) return false;
		return ClusterType.RAC.toString().equals(dbCluster.getType());
	}
}
