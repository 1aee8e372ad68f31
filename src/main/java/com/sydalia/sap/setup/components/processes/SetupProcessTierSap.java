package com.sydalia.sap.setup.components.processes;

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
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapClientId;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapConnectionType;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapConnectionTypeSyntax;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapDefaultApplicationServer;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapDetectApplicationServers;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapDetectClients;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapDetectSystem;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapInstanceName;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapInstanceNameValidate;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapLogonGroup;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapLogonGroupDefault;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapLogonGroupDetectScript;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapLogonGroupValidate;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapRoutingString;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSetCollectorServerMachineName;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSetParameters;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSyntaxMandatory;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSystem;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSystemFix;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSystemNumber;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapSystemValidate;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapUser;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapUserPassword;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapUserPasswordValidate;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapVerifyApplicationServers;
import com.sydalia.sap.setup.components.entries.apptier.EntrySapVerifySystem;
import com.sydalia.sap.setup.components.installers.InstallerInstanceSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * Setup process for a SAP system tier. The SAP system is reached through a SAP router string or
 * a default application server; the collector runs on the SAP focal point server.
 */
public class SetupProcessTierSap extends SetupProcessTierRemote
{
	public static final String PARAMETER_ROUTING_STRING = "app-rout-string";
	public static final String PARAMETER_DEFAULT_APPLICATION_SERVER = "default-app-server";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductSap.TECHNOLOGY_SAP;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductSap.TYPE_COLLECTOR;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductSap.TYPE_COLLECTOR);
		installations.addComponentInstallation(installation);
		return installations;
	}
	
	/**
	 * The SAP connection values of an existing instance are loaded from its registry folder.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		new InstallerInstanceSap(this).registryLoad(loadPasswords);
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		
		// the collector runs on the SAP focal point server
		entries.addEntry(new EntrySapSetCollectorServerMachineName(this));
		
		// SAP system
		entries.addEntry(new EntrySapSystem(this));
		entries.addEntry(new EntrySapSystemFix(this));
		entries.addEntry(new EntrySapSystemValidate(this));
		
		// connection
		entries.addEntry(new EntrySapConnectionType(this));
		entries.addEntry(new EntrySapConnectionTypeSyntax(this));
		entries.addEntry(new EntrySapRoutingString(this));
		entries.addEntry(new EntrySapDefaultApplicationServer(this));
		entries.addEntry(new EntrySapSystemNumber(this));
		entries.addEntry(new EntrySapClientId(this));
		entries.addEntry(new EntrySapUser(this));
		entries.addEntry(new EntrySapUserPassword(this));
		entries.addEntry(new EntrySapUserPasswordValidate(this));
		entries.addEntry(new EntrySapSyntaxMandatory(this));
		
		// logon group
		entries.addEntry(new EntrySapLogonGroupDefault(this));
		entries.addEntry(new EntrySapLogonGroupDetectScript(this));
		entries.addEntry(new EntrySapLogonGroup(this));
		entries.addEntry(new EntrySapLogonGroupValidate(this));
		
		// detected values, then the checks on the SAP system
		entries.addEntry(new EntrySapSetParameters(this));
		entries.addEntry(new EntrySapVerifySystem(this));
		entries.addEntry(new EntrySapDetectSystem(this));
		entries.addEntry(new EntrySapDetectApplicationServers(this));
		entries.addEntry(new EntrySapVerifyApplicationServers(this));
		entries.addEntry(new EntrySapDetectClients(this));
		
		// instance
		entries.addEntry(new EntrySapInstanceName(this));
		entries.addEntry(new EntrySapInstanceNameValidate(this));
		
		entries.addEntry(new EntryTierName(this));
		
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductSap.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductSap.TYPE_FOCAL, RegisteredProductSap.TECHNOLOGY_SAP));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductSap.TECHNOLOGY_SAP));
		
		return entries;
	}
	
	/**
	 * True when the SAP system is reached through a SAP router string; the router string then
	 * wins over the default application server.
	 */
	public static boolean isRoutingString(SetupProcess process) throws PssInternalException
	{
		String routing = process.getParameters().getParameterValue(PARAMETER_ROUTING_STRING, false);
		return !new EnhancedString(routing).isEmptyOrNull();
	}
	
	/**
	 * True when the SAP system is reached through its default application server, that is when
	 * no router string is given.
	 */
	public static boolean isRoutingApplicationServer(SetupProcess process) throws PssInternalException
	{
		return !isRoutingString(process);
	}
	
	/**
	 * @return the name of the parameter holding the host the SAP system is reached through.
	 */
	public static String getRoutingParameterName(SetupProcess process) throws PssInternalException
	{
		return isRoutingString(process) ? PARAMETER_ROUTING_STRING : PARAMETER_DEFAULT_APPLICATION_SERVER;
	}
}
