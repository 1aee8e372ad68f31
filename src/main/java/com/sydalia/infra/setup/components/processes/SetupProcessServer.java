/*
 * Defines the "server" setup process, which collects, loads and validates the settings of one
 * server machine and decides what to install on it. getCollectionEntries builds the entries that
 * ask for and check each server setting, and loadSelfParameters copies a registered server's
 * stored values into the process parameters. Most per-server parameter names are a fixed stem with
 * the server name appended, for example "server-machine-port-" + name. getComponents turns those
 * parameters into one mandatory infrastructure component plus optional remote collectors. The
 * static helpers take a process or parameter set as an argument, so other processes can reuse them
 * with their own server parameter.
 */
package com.sydalia.infra.setup.components.processes;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.entries.server.EntryServerAuthenticationValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerAutomaticWaitForStartup;
import com.sydalia.infra.setup.components.entries.server.EntryServerBindSpecificAddress;
import com.sydalia.infra.setup.components.entries.server.EntryServerBindSpecificAddressValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerConsumeTarget;
import com.sydalia.infra.setup.components.entries.server.EntryServerConsumeTargetValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerConsumerMode;
import com.sydalia.infra.setup.components.entries.server.EntryServerConsumerModeValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerConsumerModeValidateUninstall;
import com.sydalia.infra.setup.components.entries.server.EntryServerForceAdvanced;
import com.sydalia.infra.setup.components.entries.server.EntryServerInstallPassword;
import com.sydalia.infra.setup.components.entries.server.EntryServerInstallUser;
import com.sydalia.infra.setup.components.entries.server.EntryServerInstallationFolder;
import com.sydalia.infra.setup.components.entries.server.EntryServerInstallationFolderValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerJre;
import com.sydalia.infra.setup.components.entries.server.EntryServerJreValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerNameFix;
import com.sydalia.infra.setup.components.entries.server.EntryServerNameVerify;
import com.sydalia.infra.setup.components.entries.server.EntryServerNameVerifySyntax;
import com.sydalia.infra.setup.components.entries.server.EntryServerOsFlavor;
import com.sydalia.infra.setup.components.entries.server.EntryServerOsFlavorForCli;
import com.sydalia.infra.setup.components.entries.server.EntryServerOsType;
import com.sydalia.infra.setup.components.entries.server.EntryServerPermissionsCheck;
import com.sydalia.infra.setup.components.entries.server.EntryServerPing;
import com.sydalia.infra.setup.components.entries.server.EntryServerPort;
import com.sydalia.infra.setup.components.entries.server.EntryServerPortValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerRelay;
import com.sydalia.infra.setup.components.entries.server.EntryServerRelayValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerSecuredProtocol;
import com.sydalia.infra.setup.components.entries.server.EntryServerSecuredProtocolValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerSecurityPassword;
import com.sydalia.infra.setup.components.entries.server.EntryServerSecurityPasswordValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerServiceDomain;
import com.sydalia.infra.setup.components.entries.server.EntryServerServiceDomainValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerServiceMode;
import com.sydalia.infra.setup.components.entries.server.EntryServerServiceModeValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerServicePassword;
import com.sydalia.infra.setup.components.entries.server.EntryServerServiceUser;
import com.sydalia.infra.setup.components.entries.server.EntryServerServiceUserValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerSetupXml;
import com.sydalia.infra.setup.components.entries.server.EntryServerSsl;
import com.sydalia.infra.setup.components.entries.server.EntryServerSslPort;
import com.sydalia.infra.setup.components.entries.server.EntryServerSslPortValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerSslValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerSyntax;
import com.sydalia.infra.setup.components.entries.server.EntryServerUninstallAllowed;
import com.sydalia.infra.setup.components.entries.server.EntryServerUniqueId;
import com.sydalia.infra.setup.components.entries.server.EntryServerUniqueIdValidate;
import com.sydalia.infra.setup.components.entries.server.EntryServerVerifyConnectionWindowsAutomatic;
import com.sydalia.infra.setup.components.entries.server.EntryServerVerifyConnectionWithUser;
import com.sydalia.infra.setup.components.entries.server.EntryServerVerifyConnectionWithoutUser;
import com.sydalia.infra.setup.components.entries.server.EntryServerVerifyWindowsAutomatic;
import com.sydalia.infra.setup.components.entries.server.EntryServerVersionValidate;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessPriority;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.HashSet;

/**
 * Process for collecting server-installation data.
 */
public class SetupProcessServer extends SetupProcess
{

	/**
	 * Returned by getName and used as the fixed middle word of the label built by getNiceName.
	 */
	public static final String PROCESS_NAME = "server";
	public static final String PARAMETER_DISABLE_SERVER_ACTION_ITEMS = "disable-server-action-items";
	public static final String PARAMETER_CLUSTER_ID = "cluster-id";
	public static final String PARAMETER_PACKAGES_AS_ZIP = "packages-as-zip";
	public static final String PARAMETER_KEEP_SERVER = "keep-server";
	/**
	 * Prefix of PARAMETER_SERVER_NAME; getCollectionEntries recovers exactly this value, "handle",
	 * by cutting the "-server-machine-name" suffix off that parameter name.
	 */
	public static final String SERVER_NAME_PREFIX = "handle";
	public static final String PARAMETER_SERVER_NAME = SERVER_NAME_PREFIX + "-server-machine-name";
	/**
	 * Set by loadSelfParameters to the full name of the installed focal server on the same proxy;
	 * that server's port is stored under "server-machine-port-" plus the same full name.
	 */
	public static final String PARAMETER_I3FP_NAME = "i3fp-server-machine-name";
	public static final String PARAMETER_LISTENER_RUNNING = "listener-running";

	@Override
	public String getName()
	{
		return PROCESS_NAME;
	}

	/**
	 * Builds a label of up to four parts, each present only when its source exists: mode, process
	 * name, lowercased server name, and proxy alias. Example: mode "install", server "HostA" and a
	 * detected proxy aliased "n1" give "install server hosta on node n1".
	 */
	@Override
	public String getNiceName() throws PssInternalException
	{
		StringBuilder result = new StringBuilder();

		// add mode
		if (getMode() != null)
		{
			result.append(getMode() + " ");
		}

		result.append(PROCESS_NAME);
		// The name is appended through getServerName, so it appears lowercased even when the
		// stored parameter has upper-case letters.
		if (getParameters().getParameterValue(PARAMETER_SERVER_NAME, true) != null)
		{
			result.append(" " + getServerName());
		}
		// "detected-proxy-id" is written only by loadSelfParameters, so before parameters are
		// loaded the label carries no node part.
		if (getParameters().getParameterValue("detected-proxy-id", false) != null)
		{
			result.append(" on node " + getProxy().getAlias());
		}
		return result.toString();
	}

	/**
	 * Lowercases the raw parameter value, so every key that loadSelfParameters builds from this
	 * name uses the lowercased form.
	 */
	public String getServerName() throws PssInternalException
	{
		String name = getParameters().getParameterValue(PARAMETER_SERVER_NAME, true);
		name = EnhancedString.lower(name);
		return name;
	}

	@Override
	protected SetupProcessPriority getPriority()
	{
		return SetupProcessPriority.SERVER;
	}

	/**
	 * Adds the shared server entries under PARAMETER_SERVER_NAME with a null exists-parameter
	 * name, after the entries supplied by the base process.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		entries.addEntries(getCollectionEntries(this, PARAMETER_SERVER_NAME, null));
		return entries;
	}

	/**
	 * Static so other processes can add the same server entries for their own server parameter.
	 * The prefix is found by length alone: "handle-server-machine-name" is 26 characters, and
	 * removing the last 20 leaves "handle". The suffix is not checked, so any name is cut by 20
	 * characters, and a name shorter than 20 characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static CollectionEntries getCollectionEntries(SetupProcess process, String serverNameParameter, String existsParameterName)
			throws PssInternalException
	{
		CollectionEntries entries = new CollectionEntries();
		// the prefix is the parameter name without its trailing "-server-machine-name"
		String prefix = serverNameParameter.substring(0, serverNameParameter.length() - "-server-machine-name".length());

		// Every entry gets the same process, prefix and exists-parameter name, so one call wires a
		// complete set of server questions and validations to a single server parameter.
		entries.addEntry(new EntryServerServiceDomain(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerServiceDomainValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerServiceMode(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerServiceModeValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerServicePassword(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerServiceUser(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerServiceUserValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerUninstallAllowed(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerUniqueId(process, prefix, existsParameterName));
		// The OS type and OS flavor entries are built from the process alone, without the prefix
		// or exists parameter used by the other entries.
		entries.addEntry(new EntryServerOsType(process));
		entries.addEntry(new EntryServerOsFlavor(process));
		entries.addEntry(new EntryServerSyntax(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerUniqueIdValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerInstallationFolder(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerInstallationFolderValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerOsFlavorForCli(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerInstallUser(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerInstallPassword(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerRelay(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerRelayValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerJre(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerJreValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSecuredProtocol(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSecuredProtocolValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerBindSpecificAddress(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerBindSpecificAddressValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerConsumerMode(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerConsumerModeValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerConsumerModeValidateUninstall(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerConsumeTarget(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerConsumeTargetValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSsl(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSslValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSslPort(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSslPortValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSecurityPasswordValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSecurityPassword(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerPort(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerPortValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerNameFix(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerPing(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerAutomaticWaitForStartup(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerVerifyWindowsAutomatic(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerVerifyConnectionWithUser(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerVerifyConnectionWithoutUser(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerVerifyConnectionWindowsAutomatic(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerSetupXml(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerForceAdvanced(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerNameVerify(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerNameVerifySyntax(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerVersionValidate(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerPermissionsCheck(process, prefix, existsParameterName));
		entries.addEntry(new EntryServerAuthenticationValidate(process, prefix, existsParameterName));
		return entries;
	}

	/**
	 * Declares no prerequisite processes; callers receive null rather than an empty collection.
	 */
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	/**
	 * Runs the base loading first and then looks up the server by proxy and lowercased name. It
	 * also looks up the focal-type server installed on the same proxy and writes flavor, proxy id,
	 * folder and focal-server values before delegating the rest to loadServerParameters. Both
	 * lookups are used without a null check, so both servers must be found for this method to
	 * complete.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);

		String serverName = getServerName();

		DbProxy dbProxy = getProxy();
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, true, true);
		// obtain the i3fp server
		DbServer i3fpServer = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(dbProxy);
		getParameters().setParameter("server-machine-flavor-" + serverName, dbServer.getOsFlavor());
		// Stored so later calls can identify the proxy: getNiceName checks it and
		// isInstalledOnServer reads it as an integer.
		getParameters().setParameter("detected-proxy-id", dbProxy.getId());
		getParameters().setParameter("server-machine-installation-folder-" + serverName, dbServer.getInstallationFolder());
		getParameters().setParameter(PARAMETER_I3FP_NAME, i3fpServer.getFullName());
		getParameters().setParameter("server-machine-port-" + i3fpServer.getFullName(), i3fpServer.getPort());
		// Passes true for loadServices, so on Windows, outside uninstall mode, the service account
		// settings are loaded as well.
		loadServerParameters(dbServer, getParameters(), blockByServerVersion, true, loadPasswords);

	}

	/**
	 * Produces one mandatory, unique infrastructure component tied to PARAMETER_SERVER_NAME. It
	 * then asks that installation for its server so that the remote collectors are attached to the
	 * same machine.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation baInstallation = factory.produceMandatoryUnique(this, RegisteredProductInfrastructure.TYPE_BA,
				PARAMETER_SERVER_NAME);
		installations.addComponentInstallation(baInstallation);
		// add standalone remote collector components
		addRemoteCollectors(installations, this, baInstallation.getServer());
		return installations;
	}

	/**
	 * Adds remote collectors corresponding to this server.
	 * 
	 * @param installations
	 * @param process
	 * @param server
	 * @throws PssInternalException
	 */
	public static void addRemoteCollectors(ComponentsInstallations installations, SetupProcess process, DbServer server) throws PssInternalException
	{
		// j2ee
		installations.addComponentInstallation(getRemoteCollectorComponent(process, server, RegisteredProductJ2ee.TYPE_REMOTE_COLLECTOR));
		// web
		installations.addComponentInstallation(getRemoteCollectorComponent(process, server, RegisteredProductWeb.TYPE_REMOTE));
		// dotnet
		installations.addComponentInstallation(getRemoteCollectorComponent(process, server, RegisteredProductDotNet.TYPE_REMOTE));
		// insight
		installations.addComponentInstallation(getRemoteCollectorComponent(process, server, RegisteredProductInsight.TYPE_REMOTE));
	}

	/**
	 * Each remote collector type is produced as an optional installation whose install flag is the
	 * server's consumer-mode parameter. All four collectors added by addRemoteCollectors therefore
	 * share one flag and are requested together or not at all.
	 */
	private static ComponentInstallation getRemoteCollectorComponent(SetupProcess process, DbServer server, ComponentInstallationType type)
			throws PssInternalException
	{
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		String consumerParameter = "server-machine-consumer-mode-" + server.getName();
		// The key is built from server.getName(), the same form loadSsl uses when writing
		// "server-machine-consumer-mode-", so the flag read here matches the value loaded from the
		// stored server.
		boolean installParameterValue = process.getParameters().getParameterValueAsBoolean(consumerParameter, true);
		ComponentInstallation installation = factory.produceOptionalInstallation(process, type, installParameterValue,
				server);
		return installation;
	}

	/**
	 * Fills the per-server parameters for the given server, each keyed by dbServer.getName(). The
	 * optional version check runs before any parameter is written, and the SSL and service values
	 * are delegated to the two helpers below.
	 */
	public static void loadServerParameters(DbServer dbServer, com.sydalia.infra.parameters.Parameters parameters, boolean blockByServerVersion,
			boolean loadServices, LoadPasswords loadPasswords) throws PssInternalException
	{
		if (blockByServerVersion)
		{
			// validate the server version
			EntryServerVersionValidate.validateServerVersion(dbServer, false);
		}

		// fill in the param values
		parameters.setParameter("server-machine-port-" + dbServer.getName(), dbServer.getPort());
		parameters.setParameter("server-machine-use-communication-relay-" + dbServer.getName(), dbServer.getRelay());
		parameters.setParameter("server-machine-use-jre-" + dbServer.getName(), dbServer.getJre());
		parameters.setParameter("server-machine-bind-listener-address-" + dbServer.getName(), dbServer.getBind());
		loadSsl(dbServer, parameters);
		loadServices(dbServer, parameters, loadPasswords, loadServices);
	}

	/**
	 * Writes consumer mode and the SSL flag every time. The consume target is written only when it
	 * is non-null, and the SSL port only when SSL is enabled. When those two are skipped, any
	 * value already held under their keys is left as it is.
	 */
	private static void loadSsl(DbServer dbServer, com.sydalia.infra.parameters.Parameters parameters) throws PssInternalException
	{
		parameters.setParameter("server-machine-consumer-mode-" + dbServer.getName(), dbServer.getConsumer());
		if (dbServer.getConsumeTarget() != null)
		{
			parameters.setParameter("server-machine-consume-target-" + dbServer.getName(), dbServer.getConsumeTarget());
		}
		parameters.setParameter("server-machine-ssl-" + dbServer.getName(), dbServer.getSsl());
		if (dbServer.getSsl())
		{
			parameters.setParameter("server-machine-ssl-port-" + dbServer.getName(), dbServer.getSslPort());
		}
	}

	/**
	 * Reads Windows service account settings from the server's setup file into the parameters. It
	 * stops early in three cases: the caller passed loadServices false, the OS flavor is not
	 * Windows, or the setup mode is uninstall.
	 */
	private static void loadServices(DbServer dbServer, com.sydalia.infra.parameters.Parameters parameters, LoadPasswords loadPasswords,
			boolean loadServices) throws PssInternalException
	{
		// check if we need to load service parameters
		if (!loadServices)
		{
			return;
		}
		// only load service attributes on Windows.
		if (!dbServer.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
		{
			return;
		}
		// for uninstall setup, don't load anything about a possibly installed service
		String setupMode = parameters.getParameterValue("setup-mode", false);
		if (setupMode != null && FactorySetupMode.UNINSTALL.equals(setupMode))
		{
			return;
		}

		// A new SetupFile is built for the server on each call; the mode, user, domain and
		// encrypted password below are all read from it.
		SetupFile setup = new SetupFile(dbServer);
		// start with service authentication mode
		ServiceAuthenticationMode mode = setup.getServiceAuthenticationMode();
		parameters.setParameter("server-machine-service-authentication-mode-" + dbServer.getName(), mode.toString());

		// With the local system account no user, domain or password is stored, so only the mode
		// parameter is written in that case.
		if (mode.equals(ServiceAuthenticationMode.LOCAL_SYSTEM))
		{
			return;
		}

		parameters.setParameter("server-machine-service-authentication-user-" + dbServer.getName(), setup.getServiceAuthenticationUser());
		parameters.setParameter("server-machine-service-authentication-domain-" + dbServer.getName(), setup.getServiceAuthenticationDomain());
		// The encrypted password is passed to loadPasswords rather than written directly, so that
		// object decides how it ends up in the parameters.
		loadPasswords.loadPassword(parameters, "server-machine-service-authentication-encrypted-password-" + dbServer.getName(),
				setup.getServiceAuthenticationEncryptedPassword(), false);
	}

	/**
	 * Two processes are the same entity only if the base check agrees and their server-name
	 * parameters are equal. The comparison uses the raw values, so it is case-sensitive, unlike
	 * getServerName. It also calls equals on this process's value, which therefore has to be
	 * non-null.
	 */
	@Override
	public boolean isSameEntity(SetupProcess other) throws PssInternalException
	{
		if (!super.isSameEntity(other))
		{
			return false;
		}

		if (!getParameters().getParameterValue(PARAMETER_SERVER_NAME, true).equals(other.getParameters().getParameterValue(PARAMETER_SERVER_NAME, true)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Reports whether infrastructure is installed on the named server under the detected proxy. If
	 * the PM repository is not ready it returns true without querying, so the server counts as
	 * installed.
	 */
	public static boolean isInstalledOnServer(com.sydalia.infra.parameters.Parameters parameters, String serverParameterPrefix) throws PssInternalException
	{
		// without a ready PM repository there is nothing to check
		if (!PmdbManager.getInstance().isReady())
		{
			return true;
		}

		// The server parameter name is rebuilt from the prefix, for example "handle" becomes
		// "handle-server-machine-name".
		String name = parameters.getParameterValue(serverParameterPrefix + "-server-machine-name", true);
		// Needs "detected-proxy-id" as an integer, the value loadSelfParameters stores.
		int proxyId = parameters.getParameterValueAsInteger("detected-proxy-id", true);
		com.sydalia.infra.parameters.Parameters queryParameters = new com.sydalia.infra.parameters.Parameters();
		queryParameters.setParameter("server_name", name);
		queryParameters.setParameter("proxy_id", proxyId);

		// Runs the named query "IsInfraInstalledOnServer" from "in_setup.xml", bound to the server
		// name and proxy id.
		I3DbResultSetQuery query = new I3DbResultSetQuery("IsInfraInstalledOnServer", "in_setup.xml", queryParameters, null);
		try
		{
			// Only the presence of a first row matters: any row means installed, no rows means not
			// installed.
			if (query.getNext() == null)
			{
				return false;
			}
			return true;
		} finally
		{
			// The query is freed in finally, so it is released on both return paths and when
			// getNext throws.
			query.free();
		}

	}

	/**
	 * After the base cleanup, removes at most one parameter whose name starts with
	 * "server-machine-use-jre-". If several servers have such a parameter, the map's iteration
	 * order decides which one goes. The removal happens after the loop, so the map is not changed
	 * while its values are being iterated.
	 */
	@Override
	public void removeNonUserParameters() throws PssInternalException
	{
		super.removeNonUserParameters();

		// remove the parameter indicating the selected jre on the server
		String parameterName = null;
		for (Parameter parameter : getParameters().getParameters().values())
		{
			if (parameter.getName().startsWith("server-machine-use-jre-"))
			{
				parameterName = parameter.getName();
				break;
			}
		}
		if (parameterName != null)
		{
			getParameters().removeParameter(parameterName);
		}
	}

	/**
	 * Removes non-user server parameters, i.e. port, relay and jre.
	 * 
	 * @param parameters
	 * @throws PssInternalException
	 */
	public static void removeServerNonUserParameters(com.sydalia.infra.parameters.Parameters parameters) throws PssInternalException
	{
		// Names are gathered first and removed afterwards, so the parameter map is not modified
		// while its values are iterated; with standard collections that would risk
		// ConcurrentModificationException.
		HashSet<String> toRemove = new HashSet<>();
		for (Parameter parameter : parameters.getParameters().values())
		{
			String name = parameter.getName();
			// Matches port, relay and JRE parameters for every server, not just one. This also
			// removes the focal server's port, which loadSelfParameters writes under the same
			// "server-machine-port-" stem.
			if (name.startsWith("server-machine-port-") || name.startsWith("server-machine-use-communication-relay-")
					|| name.startsWith("server-machine-use-jre-"))
			{
				toRemove.add(name);
			}
		}
		for (String name : toRemove)
		{
			parameters.removeParameter(name);
		}
	}
}
