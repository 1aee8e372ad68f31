package com.sydalia.siebel.setup.components.processes;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetGatewayServer;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetPassword;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetUser;
import com.sydalia.siebel.setup.components.entries.EntrySiebelInstanceNameValidate;

/**
 * Setup process for a Siebel tier on the Siebel server. The instance is the Siebel enterprise; the
 * collector component, the database entries and the registry loading come from the database
 * product (Oracle or SQL Server) that the proxy runs on.
 */
public class SetupProcessTierSiebel extends SetupProcessTierLocal
{
	public static final String PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME = "siebel-database-instance-name";
	public static final String PARAMETER_SIEBEL_DATABASE_SERVER_NAME = "siebel-database-server-name";
	public static final String PARAMETER_SIEBEL_GATEWAY_SERVER = "siebel-gateway-server";
	public static final String PARAMETER_SIEBEL_USER = "siebel-user";
	public static final String PARAMETER_SIEBEL_ENCRYPTED_PASSWORD = "siebel-encrypted-password";
	public static final String PARAMETER_SIEBEL_PATH = "siebel-path";
	
	public static final String INSTANCES_TECHNOLOGY_REGISTRY = "siebel";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntrySiebelInstanceNameValidate(this));
		entries.addEntry(new EntrySiebelGetGatewayServer(this));
		entries.addEntry(new EntrySiebelGetUser(this));
		entries.addEntry(new EntrySiebelGetPassword(this));
		entries.addEntry(new EntryTierName(this));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL));
		
		return entries;
	}
	
	/**
	 * The Siebel collector is added by the database product's setup handler.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		return new ComponentsInstallations();
	}
	
	/**
	 * For example collector server "srv1" and enterprise "SBL1" give
	 * "/registry/instances/siebel/srv1/SBL1".
	 */
	public static String getInstanceRegistryPath(String collectorServerName, String instanceName) throws PssInternalException
	{
		return "/registry/instances/" + INSTANCES_TECHNOLOGY_REGISTRY + "/" + collectorServerName + "/" + instanceName;
	}
}
