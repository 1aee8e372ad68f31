/*
 * Runs every update queued for one server as a single pool task, and reports its progress and
 * errors to the shared progress object. The group installer builds it, calls initialize (which
 * stores the parameters and registers the server with the progress), and then queues it. doWork
 * reloads the server, can check that the server is up and its transfer rate, and hands this
 * installer to the sorted bundles. It then runs the disk space check. handleUpdate wraps each
 * update's installer with start, finish and failure status. m_errorReported is shared by
 * handleUpdate, doWork and the group, so a failure is shown once.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferRateCheck;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.taskpools.RunnableListItem;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * One pool task per server. Its action items and error flag are read by
 * ServersGroupUpdatesInstaller only after runnableWaitUntilDone returns.
 */
public class ServerUpdatesInstaller extends RunnableListItem
{
	/**
	 * Replaced in doWork by a fresh database load with the same id, so later status calls use the
	 * reloaded object.
	 */
	private DbServer m_server;
	private UpdatesSet m_updates;
	private UpdatesApplyParameters m_parameters;
	/**
	 * True once a failure has been pushed to the progress. doWork sets it back to false at the
	 * start of each run.
	 */
	private boolean m_errorReported;
	/**
	 * Null until doWork runs. Each run starts a new collection, to which every installed update's
	 * items are added.
	 */
	private ActionItems m_items;
	
	/**
	 * The parameters are read only for the mode here. m_parameters stays null until initialize is
	 * called.
	 */
	public ServerUpdatesInstaller(DbServer server, UpdatesSet updates, UpdatesApplyParameters parameters) throws PssInternalException
	{
		super();
		m_server = server;
		m_updates = updates;
		// In RESTART_INSTALL mode the set is narrowed to the restart update alone, so the progress
		// is registered with a count of 1.
		if (parameters.getMode().equals(UpdateClassMode.RESTART_INSTALL))
		{
			m_updates = new UpdatesSet();
			m_updates.add(updates.getRestartUpdate());
		}
	}

	/**
	 * Must be called before the task is queued, because doWork, handleUpdate and the status
	 * methods all read m_parameters. runnableReset lets the same object be queued again.
	 */
	public void initialize(UpdatesApplyParameters parameters) throws PssInternalException
	{
		m_parameters = parameters;
		parameters.getProgress().addServer(m_server, m_updates.size(), parameters.getMode());
		runnableReset();
	}
	
	@Override
	protected void doWork() throws Exception
	{
		MainThread.setMainThread(true);

		m_items = new ActionItems();
		m_server = DbServer.loadById(m_server.getId(), true);
		m_errorReported = false;
		
		// Only failures after the reload are caught here. A failure in the lines above escapes as
		// the runnable's error, which the group treats as an internal error.
		try
		{
			doWorkSafe();
		}
		catch (Throwable ex)
		{
			// Skips the general error when handleUpdate has already shown the failing update's own
			// status. Either way the failure is logged.
			if (!m_errorReported)
			{
				m_errorReported = true;
				m_parameters.getProgress().updateServerErrorGeneral(m_server, ex);
			}
				
			UpdateLogger.warn("1002056", "update failed", new Object[] { m_server.getName() }, 
					PssInternalException.getAdditionalLogParameters(ex), ex);
		}
	}

	private void doWorkSafe() throws PssInternalException
	{
		// This runs only when the registry flag is set. The server-up check is told not to handle
		// its own errors, so a down server throws here before any bundle runs.
		if (UpdateRegistrySettings.getInstance().getSettingBoolean("check-transfer-rate"))
		{
			CheckServerUp checkServerUp = new CheckServerUp((GuiApi) null, m_server);
			checkServerUp.setHandleErrors(false);
			checkServerUp.invoke();
			
			TransferRateCheck rate = new TransferRateCheck(m_parameters.getGuiApi(), m_server);
			rate.setAbortTerminate(false);
			// The server was checked just above, so the transfer-rate check skips its own server
			// check.
			rate.setCheckServer(false);
			rate.invoke();
		}
		
		InstalledBundles bundles = m_updates.getBundlesSorted();
		
		UpdateLogger.fine("bundles on server " + m_server.getName() + " mode " + m_parameters.getMode() + " are:\n" + bundles);
		
		// The disk space check comes after the bundles. ServersDiskSpace.check returns at once
		// unless the mode is DISK_SPACE. In that mode it compares the server's free bytes with the
		// sum reported through reportRequired, and throws when free is lower.
		bundles.invoke(this, m_parameters);
		
		// check disk space
		m_parameters.getDiskSpace().check(m_parameters, m_server);
	}

	/**
	 * In charge of updating the progress GUI and all the parameters functionality
	 * 
	 * @param update
	 * @throws PssInternalException
	 */
	public void handleUpdate(Update update) throws PssInternalException
	{
		// The true flag marks the update as in progress before any work starts. It is set to false
		// on both the success and the failure paths.
		m_parameters.getProgress().updateServerStatus(m_server, update, true, null, m_parameters);
		
		try
		{
			handleUpdateWorker(update);
			m_parameters.getProgress().updateServerStatus(m_server, update, false, null, m_parameters);
		}
		catch (Throwable ex)
		{
			// The error flag is set here so that doWork does not report a second, general error.
			// The wrapped exception ends the whole bundle run for this server.
			m_parameters.getProgress().updateServerStatus(m_server, update, false, ex, m_parameters);
			m_errorReported = true;
			throw new InfraException(ex, "apply update " + update.getId() + " failed");
		}
	}

	private void handleUpdateWorker(Update update) throws PssInternalException
	{
		// The skip setting is matched as a pipe-delimited string. For example, "|A|B|" skips
		// update A, because it contains "|A|". A skipped update still gets the complete status
		// from handleUpdate.
		if (UpdateRegistrySettings.getInstance().getSkipUpdates().contains("|" + update + "|"))
		{
			UpdateLogger.fine("skipping update " + update);
			return;
		}
		
		UpdateLogger.fine("start update " + update + " on server " + m_server.getName());
		
		// Only modes whose isDbUpdateStart is true (PREPARE and INSTALL) record the install start
		// in the database.
		if (m_parameters.getMode().isDbUpdateStart()) 
			update.updateInstallStart(m_server); 
		
		// Works on a deep copy, so each server's run has its own installer state and the
		// manifest's installer is left as it is.
		UpdateInstaller installer = update.getManifest().getInstaller().deepClone();
		ActionItems items = installer.invoke(m_parameters, update, m_server);
		m_items.add(items);
		
		// Completion is recorded only in INSTALL mode. PREPARE records the start but not the
		// completion.
		if (m_parameters.getMode().equals(UpdateClassMode.INSTALL))
			update.updateInstallComplete(m_server);

		UpdateLogger.fine("complete update " + update + " on server " + m_server.getName());
	}

	/**
	 * Returns null if doWork has not run.
	 */
	public ActionItems getActionItems()
	{
		return m_items;
	}

	public DbServer getServer()
	{
		return m_server;
	}

	/**
	 * Any exception is turned into its message, so that building a log text never throws.
	 */
	public String toString()
	{
		try
		{
			return m_server.getName() + " " + m_updates.toString();
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
	}

	public boolean isErrorReported()
	{
		return m_errorReported;
	}

	/**
	 * Due to an error on another server the server cannot run now
	 * @throws PssInternalException 
	 */
	public void updateServerStatusToCannotRun() throws PssInternalException
	{
		// Needs m_parameters, so initialize must come first. The group does this for servers that
		// were never queued.
		m_parameters.getProgress().updateServerMessage(m_server, 
				new UiMessage(21349, "cannot run due to other failures"));
	}
}
