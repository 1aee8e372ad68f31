/*
 * Sets up a remote application tier of the OA technology that is tied to Oracle database
 * instances. It declares one mandatory collector installation, loads its own parameters in a fixed
 * order (inherited values, then the OA instance registry, then a list of further RAC instances),
 * and appends OA-specific entries to the inherited collection entries. The RAC list is built from
 * the Oracle instances the OA instance depends on, minus the one already chosen in the first
 * dialog.
 */
package com.sydalia.oracle.setup.components.processes;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaInstanceServer;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaOracleInstance;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaOracleInstanceServer;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaOracleInstanceServerValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaOracleInstanceValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaRacInstances;
import com.sydalia.oracle.setup.components.entries.apptier.oa.EntryOaRacInstancesVerify;
import com.sydalia.oracle.setup.components.installers.InstallerInstanceOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierOa extends SetupProcessTierRemote
{
	/**
	 * Parameter keys read and written through getParameters(); the names must match those used by
	 * the entries and installers that share them.
	 */
	public static final String PARAMETER_OA_FORM_MODE = "oa-form-mode";
	public static final String PARAMETER_OA_REAL_INSTANCE_NAME = "oa-real-instance-name";
	
	public static final String PARAMETER_ORACLE_INSTANCE_NAME = "oracle-instance-name";
	public static final String PARAMETER_J2EE_INSTANCE_NAME = "j2ee-instance-name";
	
	public static final String PARAMETER_ADDON_INSIGHT = "install-insight";
	
	/**
	 * Complex parameter holding one sub-entry per extra RAC instance; each sub-entry has a "name"
	 * and a "server" value, keyed by the two constants below.
	 */
	public static final String PARAMETER_OA_RAC_INSTANCES = "oa-rac-instances";
	public static final String SUB_PARAMETER_OA_RAC_INSTANCE_NAME = "name";
	public static final String SUB_PARAMETER_OA_RAC_INSTANCE_SERVER = "server";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductOracle.TECHNOLOGY_OA;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductOracle.TYPE_OA;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		// The single installation is the mandatory collector of the OA type, which matches what
		// getCollectorType reports.
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductOracle.TYPE_OA);
		installations.addComponentInstallation(installation);
		return installations;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// Inherited parameters load first and the RAC list is built last, since loadRacParameters
		// compares against oracle-instance-name and collector-server-machine-name in the same
		// parameter set.
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		new InstallerInstanceOa(this).registryLoad();
		
		loadRacParameters();
	}
	
	private void loadRacParameters() throws PssInternalException
	{
		// The list starts empty on each load and is rebuilt from the current dependencies, then
		// replaces the stored parameter of the same name.
		ComplexParameter rac = new ComplexParameter(PARAMETER_OA_RAC_INSTANCES, "");
		// Sub-parameter names are matched by position to the values passed to addSubParameter, so
		// index 0 is the instance name and index 1 is its server.
		String[] names = {SUB_PARAMETER_OA_RAC_INSTANCE_NAME, SUB_PARAMETER_OA_RAC_INSTANCE_SERVER};
		
		DbInstance oaInstance = getDbInstance();
		
		// Only dependencies whose major instance uses the Oracle technology are considered; the OA
		// instance's other dependencies are ignored.
		for (DbInstanceDependency dbInstanceDependency : oaInstance.getDependentMajorInstances().filterByMajorTechnology(RegisteredProductOracle.TECHNOLOGY_ORACLE))
		{
			DbInstance oracleInstance = dbInstanceDependency.getMajorInstance();
			
			// Both values are read again on every pass through the loop; they do not depend on the
			// loop variable.
			String firstDialogInstanceName = getParameters().getParameterValue(PARAMETER_ORACLE_INSTANCE_NAME, true);
			String firstDialogInstanceServer = getParameters().getParameterValue("collector-server-machine-name", true);
			// Skips the instance picked in the first dialog so it is not listed twice. Example:
			// dependencies ORA1 on srvA and ORA2 on srvB, with ORA1 and srvA in the dialog, leave
			// only ORA2/srvB in the RAC list. Both name and server must match; ORA1 on srvB would
			// still be added. A null dialog value never matches, since equals is called on the
			// instance's own name.
			if ((oracleInstance.getName().equals(firstDialogInstanceName)) && (oracleInstance.getServer().getName().equals(firstDialogInstanceServer)))
			{
				continue;
			}
			
			rac.addSubParameter(names, oracleInstance.getName(), oracleInstance.getServer().getName());
		}
		
		// With no other Oracle dependencies the parameter is still set, holding no sub-entries.
		getParameters().setParameter(rac);
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		// The OA instance, Oracle instance and RAC entries are each added followed by their
		// matching validate or verify entry, before the tier name and focal checks.
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntryOaInstanceServer(this));
		entries.addEntry(new EntryOaOracleInstance(this));
		entries.addEntry(new EntryOaOracleInstanceValidate(this));
		entries.addEntry(new EntryOaOracleInstanceServer(this));
		entries.addEntry(new EntryOaOracleInstanceServerValidate(this));
		entries.addEntry(new EntryOaRacInstances(this));
		entries.addEntry(new EntryOaRacInstancesVerify(this));
		
		entries.addEntry(new EntryTierName(this));
		
		// These checks refer to the Oracle focal type, so this tier expects an Oracle focal
		// component to be installed and running.
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductOracle.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductOracle.TYPE_FOCAL, RegisteredProductOracle.TECHNOLOGY_OA));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductOracle.TECHNOLOGY_OA));
		
		return entries;
	}
}
