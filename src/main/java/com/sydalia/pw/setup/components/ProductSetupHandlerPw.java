/*
 * Plugs the product into the setup framework by answering its questions for each process: which
 * components to install, which entries to collect, which installers to run and which package
 * specifier serves a component. Framework processes (SetupProcessFramework) get one optional
 * component, the full entry list and parameter loading, while tier processes (SetupProcessTier)
 * get the connection installer. The keys "pw-server-machine-name" and "install-pw" are passed in
 * getComponents, getCollectionEntries and loadParameters, so all three must change together. For
 * other process types, components and entries come back empty, installers come back null and
 * loading does nothing.
 */
package com.sydalia.pw.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.pw.setup.components.entries.EntryPwDbVerify;
import com.sydalia.pw.setup.components.entries.EntryPwDbmsServiceName;
import com.sydalia.pw.setup.components.entries.EntryPwFocalServer;
import com.sydalia.pw.setup.components.entries.EntryPwFrameworkLogic;
import com.sydalia.pw.setup.components.entries.EntryPwInstall;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexLargeExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexLargeInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexLargeName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexLargeUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexMediumExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexMediumInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexMediumName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexMediumUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexSmallExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexSmallInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexSmallName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleIndexSmallUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceInfraExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceInfraInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceInfraName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceInfraUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceLargeExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceLargeInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceLargeName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceLargeUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceMediumExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceMediumInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceMediumName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceMediumUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceSmallExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceSmallInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceSmallName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceSmallUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceStsExtentSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceStsInitialSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceStsName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTablespaceStsUniformSize;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTempTablespaceFile;
import com.sydalia.pw.setup.components.entries.EntryPwOracleTempTablespaceName;
import com.sydalia.pw.setup.components.entries.EntryPwOracleUseBigfileForTablespaces;
import com.sydalia.pw.setup.components.entries.EntryPwSqlOnWindows;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerCollation;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerDataGrowth;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerDataPath;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerDataSize;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerFileGroups;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerLogGrowth;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerLogPath;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerLogSize;
import com.sydalia.pw.setup.components.entries.EntryPwSqlServerUseWinAuthentication;
import com.sydalia.pw.setup.components.entries.EntryPwSupportMatrix;
import com.sydalia.pw.setup.components.files.PackagesSpecifierPwForBa;
import com.sydalia.pw.setup.components.files.PackagesSpecifierPwForI3fp;
import com.sydalia.pw.setup.components.installers.InstallerInstanceConnectionPw;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Declares no fields of its own, so each method's answer depends only on its arguments.
 */
public class ProductSetupHandlerPw extends ProductSetupHandler
{
	/**
	 * Picks the package specifier from the component's installation type, comparing with equals
	 * against the two RegisteredProductInfrastructure constants: TYPE_BA gives the BA specifier,
	 * TYPE_FOCAL gives the I3fp one, and any other type yields null. The constant compared here is
	 * RegisteredProductInfrastructure.TYPE_FOCAL, not the RegisteredProductPw.TYPE_FOCAL that
	 * getComponents uses.
	 */
	@Override
	public PackagesSpecifier getFilesHandler(
			ComponentInstallation installation) throws PssInternalException
	{
		if (installation.getComponentInstallationType().equals(
				RegisteredProductInfrastructure.TYPE_BA))
			return new PackagesSpecifierPwForBa();
		else if (installation.getComponentInstallationType()
				.equals(RegisteredProductInfrastructure.TYPE_FOCAL))
			return new PackagesSpecifierPwForI3fp();
		else
			return null;
	}

	/**
	 * Builds a new ComponentsInstallations on each call. It holds one component for a framework
	 * process and stays empty for every other process type.
	 */
	@Override
	public ComponentsInstallations getComponents(SetupProcess process)
			throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();

		if (process instanceof SetupProcessFramework)
		{
			FactoryComponentInstallation factory = new FactoryComponentInstallation();
			// Lets the factory build the single optional focal component for this process, using
			// the server-name and install-flag entry keys that getCollectionEntries registers
			// through SetupProcessServer.
			ComponentInstallation pwfpInstallation = factory
					.produceOptionalUnique(process,
							RegisteredProductPw.TYPE_FOCAL,
							"pw-server-machine-name",
							"install-pw");
			installations.addComponentInstallation(pwfpInstallation);
		}

		return installations;
	}

	/**
	 * Returns null on every call instead of a SetupProcesses collection.
	 */
	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		return null;
	}

	/**
	 * Only tier processes receive installers; for any other process this returns null rather than
	 * an empty Installers.
	 */
	@Override
	public Installers getInstallers(SetupProcess process,
			ComponentInstallation installation) throws PssInternalException
	{
		if (process instanceof SetupProcessTier)
			return getInstallersForAppTier(process, installation);
		else
			return null;
	}

	/**
	 * Returns a fresh Installers holding just the connection installer, built from the process
	 * alone.
	 */
	private Installers getInstallersForAppTier(SetupProcess process,
			ComponentInstallation installation) throws PssInternalException
	{
		Installers installers = new Installers();

		installers.addInstaller(new InstallerInstanceConnectionPw(process));

		return installers;
	}

	/**
	 * Adds entries in a fixed sequence: seven general entries, the server entries for the shared
	 * keys, then 32 Oracle index and tablespace entries, three for temp tablespace and bigfile
	 * use, and nine for SQL Server. Every entry is constructed with the same process, and
	 * non-framework processes get an empty collection.
	 */
	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process)
			throws PssInternalException
	{
		CollectionEntries entries = new CollectionEntries();

		if (process instanceof SetupProcessFramework)
		{
			entries.addEntry(new EntryPwInstall(process));
			entries.addEntry(new EntryPwFrameworkLogic(process));
			entries.addEntry(new EntryPwSqlOnWindows(process));
			entries.addEntry(new EntryPwDbVerify(process));
			entries.addEntry(new EntryPwFocalServer(process));
			entries.addEntry(new EntryPwDbmsServiceName(process));
			entries.addEntry(new EntryPwSupportMatrix(process));

			// Adds the server machine name and install flag entries under the same two keys that
			// getComponents and loadParameters use, so those three call sites stay matched.
			entries.addEntries(SetupProcessServer
					.getCollectionEntries(process,
							"pw-server-machine-name",
							"install-pw"));

			// Each index or tablespace group (index Large, Medium, Small; tablespace Large,
			// Medium, Small, Infra, Sts) adds the same four entries in the same order: name,
			// extent size, initial size, uniform size. The eight groups come to 32 entries.
			entries.addEntry(new EntryPwOracleIndexLargeName(process));
			entries.addEntry(new EntryPwOracleIndexLargeExtentSize(process));
			entries.addEntry(new EntryPwOracleIndexLargeInitialSize(process));
			entries.addEntry(new EntryPwOracleIndexLargeUniformSize(process));

			entries.addEntry(new EntryPwOracleIndexMediumName(process));
			entries.addEntry(new EntryPwOracleIndexMediumExtentSize(process));
			entries.addEntry(new EntryPwOracleIndexMediumInitialSize(process));
			entries.addEntry(new EntryPwOracleIndexMediumUniformSize(process));

			entries.addEntry(new EntryPwOracleIndexSmallName(process));
			entries.addEntry(new EntryPwOracleIndexSmallExtentSize(process));
			entries.addEntry(new EntryPwOracleIndexSmallInitialSize(process));
			entries.addEntry(new EntryPwOracleIndexSmallUniformSize(process));

			entries.addEntry(new EntryPwOracleTablespaceLargeName(process));
			entries.addEntry(new EntryPwOracleTablespaceLargeExtentSize(process));
			entries.addEntry(new EntryPwOracleTablespaceLargeInitialSize(process));
			entries.addEntry(new EntryPwOracleTablespaceLargeUniformSize(process));

			entries.addEntry(new EntryPwOracleTablespaceMediumName(process));
			entries.addEntry(new EntryPwOracleTablespaceMediumExtentSize(process));
			entries.addEntry(new EntryPwOracleTablespaceMediumInitialSize(process));
			entries.addEntry(new EntryPwOracleTablespaceMediumUniformSize(process));

			entries.addEntry(new EntryPwOracleTablespaceSmallName(process));
			entries.addEntry(new EntryPwOracleTablespaceSmallExtentSize(process));
			entries.addEntry(new EntryPwOracleTablespaceSmallInitialSize(process));
			entries.addEntry(new EntryPwOracleTablespaceSmallUniformSize(process));

			entries.addEntry(new EntryPwOracleTablespaceInfraName(process));
			entries.addEntry(new EntryPwOracleTablespaceInfraExtentSize(process));
			entries.addEntry(new EntryPwOracleTablespaceInfraInitialSize(process));
			entries.addEntry(new EntryPwOracleTablespaceInfraUniformSize(process));

			entries.addEntry(new EntryPwOracleTablespaceStsName(process));
			entries.addEntry(new EntryPwOracleTablespaceStsExtentSize(process));
			entries.addEntry(new EntryPwOracleTablespaceStsInitialSize(process));
			entries.addEntry(new EntryPwOracleTablespaceStsUniformSize(process));

			// The temp tablespace name and the bigfile switch are added before the temp tablespace
			// file entry.
			entries.addEntry(new EntryPwOracleTempTablespaceName(process));
			entries.addEntry(new EntryPwOracleUseBigfileForTablespaces(process));

			entries.addEntry(new EntryPwOracleTempTablespaceFile(process));

			// The nine SQL Server entries cover file groups, Windows authentication and collation,
			// then path, size and growth for the data file and then for the log file.
			entries.addEntry(new EntryPwSqlServerFileGroups(process));
			entries.addEntry(new EntryPwSqlServerUseWinAuthentication(process));
			entries.addEntry(new EntryPwSqlServerCollation(process));
			entries.addEntry(new EntryPwSqlServerDataPath(process));
			entries.addEntry(new EntryPwSqlServerDataSize(process));
			entries.addEntry(new EntryPwSqlServerDataGrowth(process));
			entries.addEntry(new EntryPwSqlServerLogPath(process));
			entries.addEntry(new EntryPwSqlServerLogSize(process));
			entries.addEntry(new EntryPwSqlServerLogGrowth(process));
		}

		return entries;
	}

	/**
	 * Runs only for framework processes. The first loader reads the server and install-flag
	 * parameters for the focal type, and the DBMS parameters load only after it reports success.
	 */
	@Override
	public void loadParameters(SetupProcess process,
			LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		if (process instanceof SetupProcessFramework)
		{
			// blockByServerVersion reaches only this first loader, and the same loadPasswords
			// object goes to both loaders.
			boolean loaded = (new ParametersLoader(process))
					.loadServerAndExistParameter(RegisteredProductPw.TYPE_FOCAL, "install-pw",
							"pw-server-machine-name", loadPasswords, blockByServerVersion);
			// When the loader returns false, the DBMS parameters are skipped and the method
			// returns without error.
			if(loaded == true)
				(new DbmsParameters(process, true)).loadParameters(process, loadPasswords);
		}
	}

	

}
