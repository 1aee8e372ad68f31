/*
 * Moves a focal installation from an old server to a new one by uninstalling it through the setup
 * process and installing it again on the new server, carrying its parameters, configuration files,
 * registry settings and instance connections across. move() drives the sequence. While the old
 * server still holds the installation, each piece of state is read from it and saved to a
 * per-product file under ./infra/rename_move. Once the old server no longer holds it, the same
 * piece is read back from that file, so a move that stopped after the uninstall can be run again.
 * Subclasses name the setup process and may adjust each setup run before it reaches runSetup here.
 */
package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.renamemove.core.files.InstallationConfigurationFilesSettings;
import com.sydalia.infra.renamemove.core.registry.RegistrySettings;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.FactorySetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.streams.EnhancedObjectStream;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;

public abstract class MoveFocalIncludingSetup extends MoveFocal
{
	/**
	 * Ids of the instances linked to the focal installation, set by move() before the uninstall
	 * and handed to InstallerFixConnections on the install run; null until move() sets it.
	 */
	private HashSet<Integer> m_instancesConnections;
	
	@Override
	public void move() throws PssInternalException
	{
		// Passing false lets verifyInstalledOnOld accept a product with no focal installation at
		// all, which is the state after the uninstall step has already run.
		sanityCheck(this,false);
	
		// Taken while the old server may still hold the installation; the same object feeds both
		// the uninstall and the install runs.
		Parameters parameters = getParametersForUninstall();
		
		// must come before move
		handleConfiguration();

		m_instancesConnections = getConnections();
	
		// must come before move
		RegistrySettings registry = loadRegistry();
		
		// Added before anything destructive happens, so if a later step throws, the pending
		// message naming the product and both servers stays until a rerun reaches
		// removeActionItem.
		produceActionItem();
		
		handleOsAuthentication();
		
		// Skipped when the old server no longer has the installation; the install below always
		// runs.
		uninstall(parameters);
		
		install(parameters);
		
		// Writes the registry settings captured from the old server, or reloaded from file,
		// against the new server name.
		registry.saveToRegistry(null,null,null,getProductCode(),InstallationCode.FOCAL,getNewServer());
		
		removeActionItem();

		CacheUpdate.updateMainStandard();
					
		inform();
		
		// do not do this until all the steps have succeeded so it can be tried again
		new File(getFileNameConfiguration()).delete();
		new File(getFileNameParameters()).delete();
		new File(getFileNameRegistry()).delete();
	}
	
	/**
	 * Loads the new server record, which must exist, and has InstallerFocalStandard update its
	 * service authentication before the setup runs.
	 */
	private void handleOsAuthentication() throws PssInternalException
	{
		DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);

		InstallerFocalStandard.updateServiceAuthentication(newServer);
	}

	/**
	 * Value stored under "setup-process" when the parameters are pulled from the old installation,
	 * selecting which setup process runs.
	 */
	protected abstract String getSetupProcessName() throws PssInternalException;

	private String getFileNameConnections() throws PssInternalException
	{
		return getFileName("connections");
	}

	private String getFileNameConfiguration() throws PssInternalException
	{
		return getFileName("configuration");
	}
	
	private String getFileNameRegistry() throws PssInternalException
	{
		return getFileName("registry");
	}

	private String getFileNameParameters() throws PssInternalException
	{
		return getFileName("parameters");
	}

	/**
	 * Paths are relative to the working directory and keyed by product code, so moves of different
	 * products keep separate files; type "parameters" with product code "abc" gives
	 * ./infra/rename_move/focal_parameters_abc.xml.
	 */
	private String getFileName(String type) throws PssInternalException
	{
		return "./infra/rename_move/focal_" + type + "_" + getProductCode().getCode() + ".xml";
	}

	/**
	 * With the installation still on the old server, the settings are built from it and printed to
	 * the registry file. Otherwise they are rebuilt from that file, which only an earlier run that
	 * reached this step can have written.
	 */
	private RegistrySettings loadRegistry() throws PssInternalException
	{
		RegistrySettings registry;
		
		if(isInstalled(getOldServer()))
		{
			DbServer oldServer = DbServer.loadByProxyAndName(getProxy(),getOldServer(),false,true);
			
			registry = new RegistrySettings(null,null,null,getProductCode(),InstallationCode.FOCAL,oldServer.getName());
			new XmlPrinter(registry.toXml()).print(getFileNameRegistry());
		}
		else
		{
			registry = new RegistrySettings(new XmlBuilder(getFileNameRegistry()).getRoot());
		}

		return registry;
	}

	/**
	 * Same old-server-or-file choice as loadRegistry, so it must run before uninstall changes what
	 * isInstalled reports.
	 */
	private HashSet<Integer> getConnections() throws PssInternalException
	{
		if(isInstalled(getOldServer()))
		{
			return getConnectionsFromInstalled();
		}
		else
		{
			return getConnectionsFromFile();
		}
	}
	
	/**
	 * Collects the instance id of every instance installation of this product's focal, with the
	 * set dropping repeats, then saves the set so a rerun after the uninstall can still recover
	 * it.
	 */
	private HashSet<Integer> getConnectionsFromInstalled() throws PssInternalException
	{
		HashSet<Integer> instancesConnections = new HashSet<>();
	
		DbInstallation focal = DbInstallation.loadByProductAndType(getProxy(), getProductCode(), InstallationCode.FOCAL, false, true);
		
		for(DbInstanceInstallation dbInstanceInstallation : focal.getInstallationInstances(true))
		{
			instancesConnections.add(dbInstanceInstallation.getInstance().getId());
		}
		
		saveConnectionsToFile(instancesConnections);
		
		return instancesConnections;
	}
	
	/**
	 * The unchecked cast holds because the file is written only by saveConnectionsToFile with a
	 * HashSet of Integer.
	 */
	@SuppressWarnings("unchecked")
	private HashSet<Integer> getConnectionsFromFile() throws PssInternalException
	{
		FileInputStream in = new EnhancedFile(getFileNameConnections()).getInputStream();
		HashSet<Integer> instancesConnections = (HashSet<Integer>)EnhancedObjectStream.getObjectFromStream(in);

		return instancesConnections;
	}
	
	/**
	 * Stores the set with Java object serialization through EnhancedObjectStream, the format
	 * getConnectionsFromFile reads back.
	 */
	private void saveConnectionsToFile(HashSet<Integer> instancesConnections) throws PssInternalException
	{
		FileOutputStream out = new EnhancedFile(getFileNameConnections()).getOuputStream();
		
		EnhancedObjectStream.writeObjectToStream(instancesConnections, out);
	}


	/**
	 * The pull only happens while the old server still holds the installation and overwrites the
	 * configuration file. The push always runs from that file to the new server, so a rerun pushes
	 * the copy saved by the first run.
	 */
	private void handleConfiguration() throws PssInternalException
	{
		// pull
		if(isInstalled(getOldServer()))
		{
			DbServer oldServer = DbServer.loadByProxyAndName(getProxy(),getOldServer(),false,true);
			
			InstallationConfigurationFilesSettings files = new InstallationConfigurationFilesSettings(getProductCode(),InstallationCode.FOCAL);

			new XmlPrinter(files.pullToXml(oldServer,null)) .print(getFileNameConfiguration());
		}

		// push
		InstallationConfigurationFilesSettings files = new InstallationConfigurationFilesSettings(getProductCode(),InstallationCode.FOCAL);
		DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);
		
		files.pushFromXml(new XmlBuilder(getFileNameConfiguration()).getRoot(),newServer,null);
	}
	

	/**
	 * Sends one informer request of type "MOVE-FOCALPOINT" carrying the product and focal codes,
	 * the new server's proxy id, and both server names as free parameters.
	 */
	private void inform() throws PssInternalException
	{
	    DbServer newServer = DbServer.loadByProxyAndName(getProxy(),getNewServer(),false,true);
	    InformerParameters parameters = new InformerParameters(getProductCode().getCode(), InstallationCode.FOCAL.getCode(), null, new Integer(newServer.getProxy().getId()), "MOVE-FOCALPOINT");
	    
	    parameters.addFreeParameter("old-server", getOldServer());
	    parameters.addFreeParameter("new-server", getNewServer());
	    InformerRequestor requestor = new InformerRequestor();
	    requestor.addRequest(parameters);
	    requestor.send();
	}

	
	/**
	 * Records the mode in the parameters, builds the process and, on runs that fix connections,
	 * attaches an ad hoc InstallerFixConnections fed with the saved instance ids before invoking
	 * it. Subclass overrides change the parameters or mode before calling this.
	 */
	protected void runSetup(Parameters parameters,SetupMode mode,boolean fixConnections) throws PssInternalException
	{
		parameters.setParameter("setup-mode",mode);
		
		SetupProcess process = SetupProcess.produce(parameters,null,getUserId(),false);

		if(fixConnections)
		{
			Installers installers = new Installers();
			installers.addInstaller(new InstallerFixConnections(process,getProductCode(),m_instancesConnections));
			process.setAdhocInstallers(installers);
		}
		
		process.invoke();
	}

	// Produce parameters for transferring product parameters, but from an installed file
	private Parameters getParametersForUninstallFromInstalled() throws PssInternalException
	{
		Parameters parameters = new Parameters();

		parameters.setParameter("setup-process",getSetupProcessName());
		
		parameters.setParameter("move-rename-old-server-machine-name",getOldServer());
		parameters.setParameter("move-rename-new-server-machine-name",getNewServer());
		parameters.setParameter("component-still-active",true);

		parameters.setParameter("focal-admin-mode", FocalAdminMode.MOVE);
		// The proxy id comes from the old server's record, which must exist at this point.
		parameters.setParameter("detected-proxy-id",DbServer.loadByProxyAndName(getProxy(),getOldServer(),false,true).getProxy().getId());

		parameters.setParameter("focal-server-machine-name", getOldServer());

		// The factory picks the process from "setup-process"; loading with LoadPasswords.FULL
		// fills in the installed product's parameters, and the process's own Parameters object is
		// returned, not the one built above.
		SetupProcess process = new FactorySetupProcess().produce(parameters,null);
		
		process.loadParameters(LoadPasswords.FULL,true);
		
		return process.getParameters();
	}


	/**
	 * produceActionItem and removeActionItem each build the item here from the same product and
	 * server values before adding or deleting it.
	 */
	private ActionItem getActionItem() throws PssInternalException
	{
		UiMessage message = new UiMessage(17924,"you need to complete the move focal");
		
		message.setParameter("product", getProductCode());
		message.setParameter("cli-product", getProductCode());
		message.setParameter("cli-old-server", getOldServer());
		message.setParameter("cli-new-server", getNewServer());
		
		ActionItem item = new ActionItem(RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallation(getProxy()),null,ActionItemOrigin.INSTALL,null,message,null);

		return item;
	}

	private void produceActionItem() throws PssInternalException
	{
		getActionItem().add();
	}

	private void removeActionItem() throws PssInternalException
	{
		getActionItem().delete();
	}
	
	/**
	 * Public and static so MoveFocalManualMode can run the same checks with mustBeInstalled true;
	 * the first failing check throws an InfraException and the rest are skipped.
	 */
	public static void sanityCheck(MoveFocal moveFocal, boolean mustBeInstalled)  throws PssInternalException
	{
		verifyInstalledOnOld(moveFocal,mustBeInstalled);
		
		verifyServerExistingWithListener(moveFocal.getProxy(),moveFocal.getNewServer());
		// no check for 'old-server' for listener as it might have been removed
		
		verifyServerVersionOk(moveFocal.getProxy(), moveFocal.getOldServer());
		
		verifyServerVersionOk(moveFocal.getProxy(), moveFocal.getNewServer());
		
		verifyNewServerSupported(moveFocal);
		
		verifyOsAuthentication(moveFocal);
	}

	/**
	 * Only applies when the DBMS uses Windows authentication; then the new server must be a
	 * Windows flavor, otherwise error 11322 is thrown naming that server.
	 */
	private static void verifyOsAuthentication(MoveFocal moveFocal) throws PssInternalException
	{
		DbProxy proxy = moveFocal.getProxy();

		if(!new DbmsParameters(proxy).isUsingWindowsAuthentication())
		{
			return;
		}
		
		DbServer dbServer = DbServer.loadByProxyAndName(proxy, moveFocal.getNewServer(), false, true);

		if(dbServer.getOsFlavor().equals(FactoryOsFlavor.WINDOWS) == true)
		{
			return;
		}
		
		InfraException e = new InfraException(11322,"must be windows");

		e.setParameter("server", dbServer.getName());
		
		throw e;
	}

	/**
	 * Asks the registered focal installation type of this product whether the new server is valid
	 * for it, otherwise error 17925 is thrown with the server and product.
	 */
	private static void verifyNewServerSupported(MoveFocal moveFocal) throws PssInternalException
	{
		DbServer dbServer = DbServer.loadByProxyAndName(moveFocal.getProxy(),moveFocal.getNewServer(),false,true);
		ComponentInstallationType type = RegisteredProducts.getInstance().getTypes().getType(moveFocal.getProductCode(),InstallationCode.FOCAL,true);
		
		if(type.isServerValid(dbServer))
		{
			return;
		}
			
		InfraException e = new InfraException(17925,"server not supported");

		e.setParameter("server",dbServer.getName());
		e.setParameter("product",moveFocal.getProductCode().getCode());

		throw e;
	}
	
	/**
	 * A server with no record passes. Otherwise it must be up to date per the cached server
	 * versions, and the error carries both its version and the main server's version.
	 */
	public static void verifyServerVersionOk(DbProxy dbProxy,String serverName) throws PssInternalException
	{
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName,false,false);
		
		if(dbServer    == null)
		{
			return;
		}
		
		ServersVersions servers = UpdatesCache.getServersVersions(false);
		
		if(servers.isServerUptoDate(dbServer))
		{
			return;
		}
		
		InfraException e = new InfraException(null,"server version too low");

		e.setErrorNumber(17923);
		e.setParameter("server",serverName);
		e.setParameter("version",servers.getServerVersion(dbServer).toString());
		e.setParameter("i3fp-version",servers.getMainServerVersion().toString());
		
		throw e;
	}

	/**
	 * Passes when there is no focal installation for the product, or when it sits on the old
	 * server; an installation on any other server, the new one included, throws error 17922.
	 */
	private static void verifyInstalledOnOld(MoveFocal moveFocal, boolean mustBeInstalled) throws PssInternalException
	{
		DbInstallation installed = DbInstallation.loadByProductAndType(moveFocal.getProxy(),moveFocal.getProductCode(),InstallationCode.FOCAL,false,mustBeInstalled);
		
		// if not installed
		if(installed == null)
		{
			return;
		}
		
		// if installed on the 'old' server
		if(installed.getServer().getName().equals(moveFocal.getOldServer()))
		{
			return;
		}
		
		InfraException e = new InfraException(null,"already installed on another server");
		
		e.setErrorNumber(17922);
		e.setParameter("product",moveFocal.getProductCode());
		e.setParameter("old-server",moveFocal.getOldServer());
		e.setParameter("installed-server",installed.getServer().getName());

		throw e;
	}

	/**
	 * fixConnections is false here because connections are only repaired when installing.
	 */
	private void uninstall(Parameters parameters) throws PssInternalException
	{
		if(!isInstalled(getOldServer()))
		{
			return;
		}

		runSetup(parameters,FactorySetupMode.UNINSTALL,false /* does not apply */);
	}

	private void install(Parameters parameters) throws PssInternalException
	{
		runSetup(parameters,FactorySetupMode.INSTALL,true);
	}

	/**
	 * The old installation is the source when present and is saved to the parameters file.
	 * Otherwise that file must exist or error 17946 is thrown. The CD path is set after saving, so
	 * the file never holds it and each run applies its own.
	 */
	private Parameters getParametersForUninstall() throws PssInternalException
	{
		Parameters parameters;
		
		if(isInstalled(getOldServer()))
		{	
			// pull from installed
			parameters = getParametersForUninstallFromInstalled();
			parameters.saveToFile(getFileNameParameters());
		}
		else
		{
			// pull from local file
			if(!new File(getFileNameParameters()).exists())
			{
				InfraException e = new InfraException(null, "FocalPoint is not installed");
				
				e.setErrorNumber(17946);
				e.setParameter("product", getProductCode());
				
				throw e; 
			}

			parameters = ParametersXml.produce(getFileNameParameters());
		}	

		if(getCdPath() != null)
		{
			parameters.setParameter("installation-cd-path",getCdPath());
		}

		return parameters;
	}

	/**
	 * True only when the server record exists and holds a focal installation of this product. Each
	 * call queries again, which is why the steps that pull from the old server run before
	 * uninstall.
	 */
	private boolean isInstalled(String server) throws PssInternalException
	{
		DbServer dbServer = DbServer.loadByProxyAndName(getProxy(),server,false,false);
		
		if(dbServer == null)
		{
			return false;
		}

		DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType(dbServer,getProductCode(),InstallationCode.FOCAL,false,false);

		if(dbInstallation == null)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * The server record is loaded as required, then it must contain a listener, otherwise error
	 * 17921 is thrown naming the server.
	 */
	private static void verifyServerExistingWithListener(DbProxy dbProxy, String serverName) throws PssInternalException
	{
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);
		
		if(RegisteredProductInfrastructure.containsListener(dbServer,false))
		{
			return;
		}
		
		InfraException e = new InfraException(null,"must have listener installed");

		e.setErrorNumber(17921);
		e.setParameter("server",serverName);
		
		throw e;
	}
}
