/*
 * Gathers TransferredFile entries and moves them in two phases. prepare keeps one file per name
 * among those needing a cache copy and sets it up for either a self copy or a GUI-driven copy. It
 * then links same-named files to that one, checks cache space, groups files marked for extraction
 * by server and has each group check its space. transfer copies into the cache and then has each
 * server group extract, using the groups that prepare built. prepareAndTransfer runs both under a
 * static main lock and per-server locks, with a GuiSessionCheckThread running while the main lock
 * is held.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.files.core.actions.CheckFreeSpace;
import com.sydalia.infra.files.core.actions.CopyToCacheInGui;
import com.sydalia.infra.files.core.actions.LocateFilesInGui;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.components.installers.general.InstallerPackagesClean;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.server.Servers;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.locking.SynchronizedAction;
import com.sydalia.shared.util.locking.SynchronizedActions;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFileSize;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFileTransfer;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionsFiles;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class TransferredFiles
{
	/**
	 * Set only by prepareAndTransferLocked and never reset, so that prepare and transfer stop
	 * taking the main lock the outer call already holds.
	 */
	private boolean													m_prepareAndTransfer	= false;

	/**
	 * Static, so it serializes cache preparation and copying across every instance of this class.
	 */
	private static volatile SynchronizedAction						m_mainLock				= new SynchronizedAction();
	/**
	 * True while this instance holds the main lock, so a second releaseMain does nothing.
	 */
	private boolean													m_mainHeld				= false;
	/**
	 * Static lock registry shared by all instances; lock and release each fetch the lock for a
	 * server set through getOrCreate.
	 */
	private static volatile SynchronizedActions<DatabaseObjectKeyInteger>	m_serversLock			= new SynchronizedActions<DatabaseObjectKeyInteger>();

	/**
	 * A new thread is started by each lockMain and stopped by releaseMain.
	 */
	private GuiSessionCheckThread									m_checkThread;

	/**
	 * Holds one file per file name: the first file in m_files iteration order whose
	 * prepareCacheRequired returned true. Later files with the same name are linked to it as
	 * duplicates.
	 */
	protected HashMap<String, TransferredFile>						m_requiredUniqueFiles	= new HashMap<String, TransferredFile>();

	/**
	 * A HashSet, so adding an equal file again keeps one entry and the iteration order is not
	 * fixed.
	 */
	private HashSet<TransferredFile>								m_files;
	/**
	 * Rebuilt by each prepare; holds only files whose getExtract is true.
	 */
	private HashMap<DbServer, ServerTransferredFiles>	m_serversFiles;

	private boolean													m_showLockedErrorsInGui	= true;
	/**
	 * Passed to the free-space checks and the GUI copier, and through setHandleErrors to each
	 * file.
	 */
	private boolean													m_handleErrors			= true;

	public TransferredFiles()
	{
		m_files = new HashSet<TransferredFile>();
	}

	public void addFile(TransferredFile file) throws PssInternalException
	{
		m_files.add(file);
	}

	public void addFiles(TransferredFiles files) throws PssInternalException
	{
		addFiles(files.m_files);
	}

	public void addFiles(Collection<TransferredFile> files) throws PssInternalException
	{
		m_files.addAll(files);
	}

	/**
	 * Takes the main lock only outside prepareAndTransfer, and the finally releases it under the
	 * same condition, so a failure while preparing still frees it.
	 */
	public void prepare(SetupProcess process) throws PssInternalException
	{
		if (!m_prepareAndTransfer)
		{
			lockMain(process);
		}

		try
		{
			prepareCacheCopy(process);
			prepareServersCopy(process);
		}
		finally
		{
			if (!m_prepareAndTransfer)
			{
				releaseMain();
			}
		}
	}

	/**
	 * Returns true outside GUI mode. In GUI mode it returns true only when installation-cd-path is
	 * set to something other than the placeholder text; false sends the work through the GUI
	 * locate and copy actions.
	 */
	private boolean useSelfTransfer(SetupProcess process) throws PssInternalException
	{
		if (!GuiApi.isGuiMode(process.getGuiApi()))
			return true;

		String path = process.getParameters().getParameterValue("installation-cd-path", false);
		if (path == null || path.equals("--- this field should be updated by the user ---"))
			return false;

		return true;
	}

	protected void prepareCacheCopy(SetupProcess process) throws PssInternalException
	{
		prepareCacheCopyInitialize(process.getProxy());

		if (useSelfTransfer(process))
		{
			prepareCacheCopySelfCopy(process);
		}
		else
		{
			prepareCacheCopyForGui(process);
		}

		// Duplicates are linked only after their representative has been prepared by whichever
		// copy path ran.
		prepareCacheCopyDuplicate();

		// Only unique files are counted, so a name shared by several entries is charged once.
		checkCacheRequiredSpace(process.getGuiApi());
	}

	protected void prepareCacheCopyInitialize(DbProxy dbProxy) throws PssInternalException
	{
		for (TransferredFile file : m_files)
		{
			if (file.prepareCacheRequired(dbProxy))
			{
				TransferredFile similarFile = m_requiredUniqueFiles.get(file.getFileName());
				if (similarFile == null)
				{
					m_requiredUniqueFiles.put(file.getFileName(), file);
				}
			}
		}
	}

	protected void prepareCacheCopyDuplicate() throws PssInternalException
	{
		// manage duplications
		for (TransferredFile file : m_files)
		{
			TransferredFile preparedFile = m_requiredUniqueFiles.get(file.getFileName());

			// Every file other than the representative whose name has an entry is linked to it,
			// even if it needed no cache copy itself.
			if (preparedFile != null && preparedFile != file)
			{
				file.prepareCacheDuplicate(preparedFile);
			}
		}
	}

	private void prepareCacheCopySelfCopy(SetupProcess process) throws PssInternalException
	{
		for (TransferredFile file : m_requiredUniqueFiles.values())
		{
			file.prepareCacheSelfCopy(process);
		}
	}

	protected void prepareCacheCopyForGui(SetupProcess process) throws PssInternalException
	{
		// With no unique files, the GUI is never asked to locate anything.
		if (m_requiredUniqueFiles.size() == 0)
			return;

		// locate files
		TransferredFiles requiredUniqueFiles = new TransferredFiles();
		requiredUniqueFiles.addFiles(m_requiredUniqueFiles.values());
		LocateFilesInGui locate = new LocateFilesInGui(process.getGuiApi(), requiredUniqueFiles);
		locate.handleAll();
		ActionsFiles results = locate.getResults();

		for (TransferredFile file : m_requiredUniqueFiles.values())
		{
			// The result is looked up by file name, and the cast requires the stored action to be
			// an ActionFileSize.
			ActionFileSize fileSize = (ActionFileSize) results.getFile(file.getFileName());
			file.prepareCacheGuiCopy(process, fileSize);
		}
	}

	private void prepareServersCopy(SetupProcess process) throws PssInternalException
	{
		m_serversFiles = new HashMap<DbServer, ServerTransferredFiles>();

		for (TransferredFile file : m_files)
		{
			prepareServersCopy(process, file);
		}

		checkServersRequiredSpace(process.getProxy());
	}

	private void prepareServersCopy(SetupProcess process, TransferredFile file)
			throws PssInternalException
	{
		// Files not marked for extraction get no server group, so transferAndExtract never
		// extracts them.
		if (!file.getExtract())
		{
			return;
		}

		ServerTransferredFiles serverFiles = m_serversFiles.get(file.getServer());

		// The first file for a server creates its group, and later files for the same server join
		// it.
		if (serverFiles == null)
		{
			serverFiles = new ServerTransferredFiles(process, file.getServer());
			m_serversFiles.put(file.getServer(), serverFiles);
		}

		serverFiles.add(file);
	}

	private void checkServersRequiredSpace(DbProxy dbProxy) throws PssInternalException
	{
		for (ServerTransferredFiles serverFiles : m_serversFiles.values())
		{
			serverFiles.prepareExtract(dbProxy, m_handleErrors);
		}
	}

	protected void checkCacheRequiredSpace(GuiApi guiApi) throws PssInternalException
	{
		// Sums the unique files' needs into one check; for example, files needing 300 and 200 give
		// a single check for 500.
		long requiredSpace = 0;
		for (TransferredFile file : m_requiredUniqueFiles.values())
		{
			requiredSpace += file.getRequiredSpaceCache();
		}

		CheckFreeSpace checkFreeSpace = new CheckFreeSpace(guiApi, requiredSpace);
		checkFreeSpace.setHandleErrors(m_handleErrors);
		checkFreeSpace.invoke();
	}

	public void transfer(SetupProcess process, FileExtractEventType fileExtractEventType)
			throws PssInternalException
	{
		if (!m_prepareAndTransfer)
		{
			lockMain(process);
		}

		try
		{
			copyToCache(process);
			// The main lock covers only the cache copy. It is released before extraction so other
			// runs can start while servers extract, and the per-server locks still guard those
			// servers. This release happens even under prepareAndTransfer, and the outer catch in
			// prepareAndTransferLocked then finds the lock already released if extraction throws.
			releaseMain();
		}
		catch (Throwable e)
		{
			// Releases here only when this call took the lock; under prepareAndTransfer the outer
			// catch in prepareAndTransferLocked does it.
			if (!m_prepareAndTransfer)
			{
				releaseMain();
			}
			throw new InfraException(e, "transfer error");
		}

		transferAndExtract(fileExtractEventType);
	}

	protected void copyToCache(SetupProcess process) throws PssInternalException
	{
		if (useSelfTransfer(process))
			copyToCacheSelfCopy(process);
		else
			copyToCacheForGui(process);
	}

	protected void copyToCacheForGui(SetupProcess process) throws PssInternalException
	{
		// Only unique files whose doCacheRequired is still true go to the GUI; if none remain,
		// neither stage runs for any file.
		TransferredFiles cacheRequired = getRequiredCacheFilesForGui();
		if (cacheRequired.m_files.size() == 0)
			return;

		CopyToCacheInGui copier = new CopyToCacheInGui(process.getGuiApi(), cacheRequired);
		copier.setHandleErrors(m_handleErrors);
		copier.handleAll();
		ActionsFiles results = copier.getResults();

		// Stage 1 runs for every file before any stage 2 begins. Duplicates that were not sent to
		// the GUI are included and find a result through their shared name.
		for (TransferredFile file : m_files)
		{
			ActionFileTransfer fileTransfer = (ActionFileTransfer) results.getFile(file.getFileName());
			file.doCacheGuiCopyStage1(process, fileTransfer);
		}

		for (TransferredFile file : m_files)
		{
			ActionFileTransfer fileTransfer = (ActionFileTransfer) results.getFile(file.getFileName());
			file.doCacheGuiCopyStage2(process, fileTransfer);
		}
	}

	protected TransferredFiles getRequiredCacheFilesForGui() throws PssInternalException
	{
		// collect the files that still need copying to the cache
		TransferredFiles cacheRequired = new TransferredFiles();
		for (TransferredFile file : m_requiredUniqueFiles.values())
		{
			if (file.doCacheRequired())
			{
				cacheRequired.addFile(file);
			}
		}
		return cacheRequired;
	}

	/**
	 * Iterates all files, duplicates included, unlike the GUI path, which sends only unique files.
	 */
	private void copyToCacheSelfCopy(SetupProcess process) throws PssInternalException
	{
		for (TransferredFile file : m_files)
		{
			file.doCacheSelfCopy(process);
		}
	}

	protected void transferAndExtract(FileExtractEventType fileExtractEventType)
			throws PssInternalException
	{
		// Iterates m_serversFiles, which only prepare assigns, so transfer requires an earlier
		// prepare on this instance.
		for (ServerTransferredFiles serverFiles : m_serversFiles.values())
		{
			serverFiles.extract(fileExtractEventType, m_showLockedErrorsInGui);

		}
	}

	public String getStringList() throws PssInternalException
	{
		return getStringList("\n");
	}

	/**
	 * Builds sorted, deduplicated lines of server name and file name; files b.jar and a.jar on
	 * server S with separator ", " give "S a.jar, S b.jar".
	 */
	public String getStringList(String separator) throws PssInternalException
	{
		LinkedList<String> listForSort = new LinkedList<String>();
		HashSet<String> uniqueFiles = new HashSet<String>();
		for (TransferredFile file : m_files)
		{
			String line = file.getServer().getName() + " " + file.getFileName();
			if (uniqueFiles.add(line))
				listForSort.add(line);
		}

		Collections.sort(listForSort);

		StringBuffer all = new StringBuffer();
		for (String name : listForSort)
		{
			// The separator goes only between entries, so an empty file set gives an empty string.
			if (all.length() > 0)
				all.append(separator);
			all.append(name);
		}

		return all.toString();
	}

	/**
	 * Matches by DbServer.equals over all files, including files not marked for extraction.
	 */
	public HashSet<TransferredFile> getFilesForServer(DbServer server)
	{
		HashSet<TransferredFile> serverFiles = new HashSet<TransferredFile>();
		for (TransferredFile file : m_files)
		{
			if (file.getServer().equals(server))
			{
				serverFiles.add(file);
			}
		}

		return serverFiles;
	}

	public void setExtract(boolean extract)
	{
		for (TransferredFile file : m_files)
		{
			file.setExtract(extract);
		}
	}

	public void setHandleErrors(boolean handle)
	{
		m_handleErrors = handle;
		for (TransferredFile file : m_files)
		{
			file.setHandleErrors(handle);
		}
	}

	public void setOverrideTarget(boolean override)
	{
		for (TransferredFile file : m_files)
		{
			file.setOverrideTarget(override);
		}
	}

	public void setCdVersion(String cdVersion)
	{
		for (TransferredFile file : m_files)
		{
			file.setCdVersion(cdVersion);
		}
	}

	public void addFilesActions(ActionsFiles filesActions, boolean withProgress, GuiApi guiApi)
			throws PssInternalException
	{
		for (TransferredFile file : m_files)
		{
			file.addFileAction(filesActions, withProgress, guiApi);
		}
	}

	public void setSelfTrace(boolean self)
	{
		for (TransferredFile file : m_files)
		{
			file.setSelfTrace(self);
		}
	}

	/**
	 * The rate check and package cleanup run only when a server is given, before any lock is
	 * taken.
	 */
	public void prepareAndTransfer(SetupProcess process, int progressWeight, DbServer dbServer)
			throws PssInternalException
	{
		if (dbServer != null)
		{
			new TransferRateCheck(process.getGuiApi(), dbServer).invoke();
			InstallerPackagesClean.cleanPackages(process, false, dbServer);
		}

		prepareAndTransfer(process.getGuiApi(), progressWeight, process.getMode().getExtractEvent(),
				process.getParameters().getParameterValue("installation-cd-path", false),
				process.getServers(), process.getProxy());
	}

	public void prepareAndTransfer(GuiApi guiApi, int progressWeight,
			FileExtractEventType type, DbProxy dbProxy) throws PssInternalException
	{
		prepareAndTransfer(guiApi, progressWeight, type, null, null, dbProxy);
	}

	public void prepareAndTransfer(GuiApi guiApi, int progressWeight,
			FileExtractEventType type, String cdFolder, Servers servers, DbProxy dbProxy)
					throws PssInternalException
	{
		DistributionSource.clearCache();

		// Progress goes to a sub-component weighted by progressWeight. A dummy process carries the
		// servers, CD path and proxy id that prepare and transfer read from it.
		GuiApiProgressSubComponent sub = new GuiApiProgressSubComponent(guiApi, progressWeight,
				"file transfer");
		SetupProcessDummy process = new SetupProcessDummy(sub);

		if (servers != null)
		{
			process.setServers(servers);
		}

		if (cdFolder != null)
		{
			process.getParameters().setParameter("installation-cd-path", cdFolder);
		}

		// dbProxy is dereferenced here, so every overload needs a non-null proxy.
		process.getParameters().setParameter("detected-proxy-id", dbProxy.getId());

		setSelfTrace(true);
		prepareAndTransferLocked(process, type);
	}

	private void prepareAndTransferLocked(SetupProcessDummy process, FileExtractEventType type)
			throws PssInternalException
	{
		m_prepareAndTransfer = true;

		// The main lock is taken before the server locks, and the flag set above stops prepare and
		// transfer from taking it again.
		lockMain(process);
		try
		{
			prepareAndTransferLockedMain(process, type);
		}
		catch (Throwable e)
		{
			// Harmless when transfer has already released the lock, because releaseMain checks
			// m_mainHeld first.
			releaseMain();
			throw new InfraException(e, "file transfer error");
		}
	}

	private void prepareAndTransferLockedMain(SetupProcessDummy process, FileExtractEventType type)
			throws PssInternalException
	{
		// Locks cover only servers of files marked for extraction, the same servers prepare
		// groups.
		DbServers dbServers = getServersToLock();
		lockServers(dbServers);

		try
		{
			prepare(process);
			transfer(process, type);
		}
		finally
		{
			// Server locks are freed after extraction finishes and also when prepare or transfer
			// throws.
			releaseServers(dbServers);
		}
	}

	private DbServers getServersToLock() throws PssInternalException
	{
		DbServers servers = new DbServers();
		for (TransferredFile file : m_files)
		{
			if (!file.getExtract())
				continue;

			servers.add(file.getServer());
		}

		return servers;
	}

	private void lockMain(SetupProcess process) throws PssInternalException
	{
		m_mainLock.lock();
		m_mainHeld = true;

		m_checkThread = new GuiSessionCheckThread(process);
		m_checkThread.start();
	}

	private void releaseMain() throws PssInternalException
	{
		// A second call returns here without touching the lock or the check thread.
		if (!m_mainHeld)
			return;
		m_mainHeld = false;
		m_mainLock.release();
		m_checkThread.stopCheck();
	}

	private void lockServers(DbServers dbServers) throws PssInternalException
	{
		SynchronizedActions<? extends DatabaseObjectKeyInteger> currentServers =
				m_serversLock.getOrCreate(dbServers);
		currentServers.lock();
	}

	private void releaseServers(DbServers dbServers) throws PssInternalException
	{
		SynchronizedActions<? extends DatabaseObjectKeyInteger> currentServers =
				m_serversLock.getOrCreate(dbServers);
		currentServers.release();
	}

	public void setUpdateId(UpdateId updateId) throws PssInternalException
	{
		for (TransferredFile file : m_files)
		{
			file.setUpdateId(updateId);
		}
	}

	/**
	 * Returns the internal set itself, so callers that change it change this collection.
	 */
	public Collection<TransferredFile> getAll()
	{
		return m_files;
	}

	@Override
	public String toString()
	{
		String result = "";

		for (TransferredFile file : m_files)
		{
			result += file.toString() + "\n";
		}

		return result;
	}

	public void setShowLockedErrorsInGui(boolean showLockedErrorsInGui)
	{
		m_showLockedErrorsInGui = showLockedErrorsInGui;
	}

	/**
	 * Unlike getServersToLock, which calls add, this adds each server only once through
	 * addIfNotExists.
	 */
	public DbServers getServersForExtract()
	{
		DbServers servers = new DbServers();
		for (TransferredFile file : m_files)
		{
			if (file.getExtract())
			{
				servers.addIfNotExists(file.getServer());
			}
		}

		return servers;
	}

	/**
	 * Sets one server on every file; grouping and the lock set both read each file's server, so
	 * this must run before prepare to take effect.
	 */
	public void setServer(DbServer server)
	{
		for (TransferredFile file : m_files)
		{
			file.setServer(server);
		}
	}
}
