/*
 * Transfers the files that the component installations require during install and edit; uninstall
 * does nothing. The work is split in two. The time estimation methods clean packages, clear the
 * distribution source cache, build the TransferredFiles list into m_files and prepare it. Only
 * after that can doInstall or doEdit run worker, which reads m_files. For framework setup
 * processes, the install estimate first moves self-extracting packages and focal files from the
 * local "distribution" folder into the distribution source's installer folder, and install also
 * stores a GUI-given CD path in the registry.
 */
package com.sydalia.infra.setup.components.installers.general;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferRateCheck;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.actions.MoveToDistributionSource;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.renamemove.core.focal.FocalAdminMode;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;

public class InstallerTransferFiles extends InstallerProcessOnce {
	/**
	 * This is null until getTimeEstimationCommon runs. worker and handleIgnoreLockError
	 * dereference it, so the estimate for install or edit must be requested before the matching do
	 * method.
	 */
	private TransferredFiles m_files;
	
	public InstallerTransferFiles(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	@Override
	protected void doInstall() throws PssInternalException {
		saveCdPath();
		worker();
	}



	private void saveCdPath() throws PssInternalException {
		// If the parameter is absent, nothing is written and any stored location stays as it was.
		String value = getParameters().getParameterValue("installation-cd-path-gui", false);
		if (value == null)
		{
			return;
		}
		
		QuickRegistry.setValue("/registry/products/infrastructure/setup/cd-path/location", value, getSetupProcess());
	}

	@Override
	protected void doEdit() throws PssInternalException {
		
		worker();
	}
	private void worker() throws PssInternalException {
		// A transfer rate check runs for each extract server before any file moves, so a failing
		// check throws before the transfer starts.
		for (DbServer server : m_files.getServersForExtract()) {
			new TransferRateCheck(getSetupProcess().getGuiApi(), server).invoke();
		}
		SetupLogger.trace("transferring files");

		handleIgnoreLockError();
		
		m_files.transfer(getSetupProcess(), getEvent());
	}
	
	private void handleIgnoreLockError() throws PssInternalException
	{
		// One file name is read. Every transferred file whose name equals it exactly ignores
		// locked-file errors, and the rest keep their default.
		String file = getParameters().getParameterValue("files-ignore-locked", false);
		if (file == null)
		{
			return;
		}
		
		for (TransferredFile transferredFile : m_files.getAll()) {
			if (transferredFile.getFileName().equals(file)) {
				transferredFile.setIgnoreLockedErrors(true);
			}
		}
	}
	
	private FileExtractEventType getEvent() throws PssInternalException {
		FileExtractEventType event = FileExtractEventType.INSTALL;
		// Any focal admin mode other than NONE switches the extraction event from INSTALL to
		// RENAME_MOVE.
		String focal_admin_mode = getSetupProcess().getParameters().getParameterValueWithDefault("focal-admin-mode", FocalAdminMode.NONE);
		if (!FocalAdminMode.NONE.equals(focal_admin_mode))
		{
			event = FileExtractEventType.RENAME_MOVE;
		}
		
		return event;
	}
	@Override
	protected void doUninstall() throws PssInternalException {
	}
	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.FILE_TRANSFER;
	}
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return getTimeEstimationCommon() + 5;
	}
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		
		// The move runs before getTimeEstimationCommon, which then clears the distribution source
		// cache and builds and prepares the transfer list.
		if (getSetupProcess() instanceof SetupProcessFramework)
		{
			moveFilesToDistributionSource();
		}
		
		return getTimeEstimationCommon() + 5;
	}
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}
	
	/**
	 * This does all the preparation but returns 0, and callers add 5, so install and edit both
	 * estimate 5. It cleans packages with progress on, so a TIME_FOR_PACKAGE_CLEAN completion
	 * report is sent during estimation.
	 */
	private int getTimeEstimationCommon() throws PssInternalException {
		SetupLogger.trace("preparing files transfer");
		InstallerPackagesClean.cleanPackages(getSetupProcess(), true, null);
		DistributionSource.clearCache();
		m_files = getSetupProcess().getComponentsInstallations().getTransferFiles(getSetupProcess());
		SetupLogger.trace("required files are:\n" + m_files.getStringList());
		m_files.prepare(getSetupProcess());
		return 0;
	}
	
	private void moveFilesToDistributionSource() throws PssInternalException {
		moveBaFiles();
		moveI3fpFiles();
		
	}

	private void moveI3fpFiles() throws PssInternalException {
		// Focal files come from a new ComponentInstallation on the main installed server, listed
		// through a dummy setup process and filtered to that server.
		DbServer server = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		ComponentInstallation componentInstallation = new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, server);
		
		for (TransferredFile file : componentInstallation.getTransferredFiles(new SetupProcessDummy(null)).getFilesForServer(server)) {
			moveFileToDistributionSource(file.getFileName());
		}
	}

	private void moveBaFiles() throws PssInternalException {
		// Each installable OS type gives one file name, "psin_ba_" + package name + self-extract
		// suffix; package name "linux" with suffix ".sh" gives "psin_ba_linux.sh".
		for (OsType osType : new FactoryOsType().getAllInstallableTypes()) {
			String sufix;
			sufix = osType.getPackageSelfExtractSuffix();
			moveBaFile(osType, sufix);
		}
	}
	
	private void moveBaFile(OsType osType, String suffix) throws PssInternalException
	{
		String fileName = "psin_ba_" + osType.getPackageName() + suffix;
		moveFileToDistributionSource(fileName);
	}
	private void moveFileToDistributionSource(String fileName) throws PssInternalException {
		SetupLogger.getLogger().fine("moving start for file " + fileName);
		File file = new File("distribution/" + fileName);
		// Files missing from the relative "distribution" folder are skipped without error, so a
		// partial set moves quietly.
		if (!file.exists()) {
			return;
		}
		MoveToDistributionSource move = new MoveToDistributionSource(getSetupProcess().getGuiApi(), fileName, DistributionSource.getInstance().getFolderInstaller());
		move.invoke();
	}
}
