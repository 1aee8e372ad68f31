/*
 * Builds the setup process for an application tier of the OTHER technology, which installs no
 * collector components. getCollectionEntries takes the inherited entry list and appends this
 * tier's validation, query, syntax, loading and naming entries in a fixed order, then the focal
 * and framework checks. loadSelfParameters first runs the inherited loading. It then saves the
 * proxy id of the stored instance and rebuilds the remote-servers complex parameter from the
 * installer's registry data, checking each server's version only when asked to. The stored
 * monitor-method value decides whether alert points are supported for this tier.
 */
package com.sydalia.insight.setup.components.processes;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.components.entries.server.EntryServerVersionValidate;
import com.sydalia.infra.setup.components.entries.tier.EntryTierInstanceServerNameLowerCase;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryRemoteServerNameValidate;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.entries.apptier.network.EntryInsightNetworkPortsValidate;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherAppTierName;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherDynamicPortsExcludePrograms;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherDynamicPortsIncludePrograms;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherDynamicPortsProgramsValidate;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherGetAppTierType;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherGetMonitorMethod;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherGetMonitorPortsMethod;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherGetServers;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherInstanceName;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherLoadInstanceData;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherProtocolType;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherRemoteServers;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherServerValidate;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherStaticPorts;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherSyntaxMonitorMethod;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherSyntaxMonitorPorts;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherSyntaxRemoteServers;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherSyntaxStaticPorts;
import com.sydalia.insight.setup.components.entries.apptier.other.EntryOtherUpdateAppTier;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceOther;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class SetupProcessTierOther extends SetupProcessTier
{
	/**
	 * Keys under which this tier's values sit in the process parameters. isAlertsPointSupported
	 * reads the monitor-method key, and loadSelfParameters writes the remote-servers key from
	 * registry data.
	 */
	public static final String PARAMETER_OTHER_PROTOCOL_TYPE = "other-protocol-type";
	public static final String PARAMETER_OTHER_APPTIER_TYPE = "other-apptier-type";
	public static final String PARAMETER_OTHER_MONITOR_METHOD = "other-monitor-method";
	public static final String PARAMETER_OTHER_MONITOR_BY_PORTS = "other-monitor-ports";
	public static final String PARAMETER_OTHER_STATIC_PORTS = "other-static-ports";
	public static final String PARAMETER_OTHER_DYNAMIC_PORTS_INCLUDE_PROGRAMS = "other-dynamic-ports-include-programs";
	public static final String PARAMETER_OTHER_DYNAMIC_PORTS_EXCLUDE_PROGRAMS = "other-dynamic-ports-exclude-programs";
	public static final String PARAMETER_OTHER_REMOTE_SERVERS = "other-remote-servers";
	public static final String PARAMETER_APPLICATION_NAME = "application-name";
	
	/**
	 * Key that getInstanceServerNameParameterName reports as the parameter holding the instance
	 * server name.
	 */
	public static final String PARAMETER_SERVER_INSTANCE = "instance-server-machine-name";

	/**
	 * Sub-parameter names used inside the complex port parameters; this class itself never reads
	 * or writes them.
	 */
	public static final String COMPLEX_PARAMETER_OTHER_DYNAMIC_PORTS_PROGRAM = "program";
	
	public static final String COMPLEX_PARAMETER_OTHER_STATIC_PORTS_FROM = "from";
	public static final String COMPLEX_PARAMETER_OTHER_STATIC_PORTS_TO = "to";	
	
	
	public SetupProcessTierOther()
	{
	}
	
	/**
	 * The technology is a fixed constant here. The same value is passed to the focal-installed and
	 * framework entries below, so all three stay in agreement.
	 */
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductInsight.TECHNOLOGY_OTHER;
	}
	
	@Override
	public String getInstanceServerNameParameterName() throws PssInternalException
	{
		return PARAMETER_SERVER_INSTANCE;
	}
	
	/**
	 * Returns null instead of a SetupProcesses collection, so this tier names no required
	 * processes.
	 */
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	
	/**
	 * Entries are appended after the inherited ones, in the order of these addEntry calls. Moving
	 * a call changes where that entry sits in the collection. The focal-up, focal-installed and
	 * framework checks are added last and receive the focal type and the OTHER technology.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries collectionEntries = super.getCollectionEntries();
		
		collectionEntries.addEntry(new EntryOtherServerValidate(this));
		collectionEntries.addEntry(new EntryInsightNetworkPortsValidate(this));
		collectionEntries.addEntry(new EntryOtherInstanceNameValidate(this));
		
		collectionEntries.addEntry(new EntryOtherGetAppTierType(this));
		collectionEntries.addEntry(new EntryOtherGetMonitorMethod(this));
		collectionEntries.addEntry(new EntryOtherGetServers(this));
		collectionEntries.addEntry(new EntryOtherGetMonitorPortsMethod(this));
		
		collectionEntries.addEntry(new EntryOtherProtocolType(this));
		
		collectionEntries.addEntry(new EntryOtherSyntaxMonitorMethod(this));
		collectionEntries.addEntry(new EntryOtherSyntaxMonitorPorts(this));
		collectionEntries.addEntry(new EntryOtherSyntaxStaticPorts(this));
		collectionEntries.addEntry(new EntryOtherSyntaxRemoteServers(this));
		collectionEntries.addEntry(new EntryOtherLoadInstanceData(this));
		
		collectionEntries.addEntry(new EntryOtherInstanceName(this));
		
		collectionEntries.addEntry(new EntryOtherDynamicPortsProgramsValidate(this));
		collectionEntries.addEntry(new EntryOtherDynamicPortsExcludePrograms(this));
		collectionEntries.addEntry(new EntryOtherDynamicPortsIncludePrograms(this));
		collectionEntries.addEntry(new EntryOtherStaticPorts(this));
		
		collectionEntries.addEntry(new EntryOtherRemoteServers(this));
		
		collectionEntries.addEntry(new EntryOtherUpdateAppTier(this));
		
		collectionEntries.addEntry(new EntryOtherAppTierName(this));
		collectionEntries.addEntry(new EntryTierInstanceServerNameLowerCase(this));
		collectionEntries.addEntry(new EntryRemoteServerNameValidate(this));
		
		collectionEntries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductInsight.TYPE_FOCAL));
		collectionEntries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductInsight.TYPE_FOCAL, RegisteredProductInsight.TECHNOLOGY_OTHER));
		collectionEntries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductInsight.TECHNOLOGY_OTHER));
		
		return collectionEntries;
	}
	
	/**
	 * The inherited loading runs first. Only after it are the instance, its proxy and the remote
	 * servers looked up, using getInstanceDbServer, getInstanceTechnology and getInstanceName.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		// Loads the stored instance by its server, the OTHER technology and the instance name. The
		// id of that instance's proxy is then saved under detected-proxy-id.
		DbInstance instance = DbInstance.loadByServerTechnologyAndName(getInstanceDbServer(), getInstanceTechnology(), getInstanceName(), true, true);
		this.getParameters().setParameter("detected-proxy-id", instance.getProxy().getId());
		
		InstallerInstanceOther installer = new InstallerInstanceOther(this);
		installer.registryLoad();
		
		// The remote server names are read from the installer only after registryLoad has run on
		// it.
		LinkedList<String> remoteServers = installer.getInstallationsForTcpInstance();
		
		// The complex parameter is built afresh from the installer's list on every load. An empty
		// list gives a remote-servers parameter with no sub-parameters.
		ComplexParameter cp = new ComplexParameter(PARAMETER_OTHER_REMOTE_SERVERS, "");
		// A single-element name array, so every server is added under the same sub-parameter name,
		// remote-server.
		String[] names = new String[] { "remote-server" };
		
		for (String remoteServer : remoteServers)
		{
			// The version check runs only when blockByServerVersion is true. It loads each remote
			// server by this process's proxy and the server name. When the flag is false, names
			// are added without loading any server.
			if (blockByServerVersion)
			{
				DbServer server = DbServer.loadByProxyAndName(getProxy(), remoteServer, true, true);
				
				EntryServerVersionValidate.validateServerVersion(server, false);
			}
		
			// Each name becomes one remote-server sub-parameter, in list order. For example, two
			// servers give two remote-server entries.
			cp.addSubParameter(names, remoteServer);
		}
		
		this.getParameters().setParameter(cp);
	}
	
	/**
	 * Returns an empty collection, not null, so the caller still gets a ComponentsInstallations
	 * object.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations components = new ComponentsInstallations();
		// No Collectors Required For OTHER.
		return components;
	}

	/**
	 * Returns false for any process that is not an OTHER tier. Because instanceof is false for
	 * null, a null argument also returns false.
	 */
	public static boolean isAlertsPointSupported(SetupProcess setupProcess) throws PssInternalException
	{
		if (setupProcess instanceof SetupProcessTierOther)
		{
			SetupProcessTierOther setupProcessTierOther = (SetupProcessTierOther)setupProcess;
			return setupProcessTierOther.isAlertsPointSupported();
		}
		
		return false;
	}
	
	/**
	 * Returns true only when the monitor-method value is exactly local. The comparison is
	 * case-sensitive, so LOCAL or any other value gives false.
	 */
	public boolean isAlertsPointSupported() throws PssInternalException
	{
		String monitorMethod = this.getParameters().getParameterValue(PARAMETER_OTHER_MONITOR_METHOD, true);
		
		if (monitorMethod.equals("local"))
		{
			return true;
		}
		
		return false;
	}
}
