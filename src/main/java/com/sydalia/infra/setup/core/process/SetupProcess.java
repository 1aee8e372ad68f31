/*
 * Runs one setup process and keeps its state: parameters, mode, servers, progress, installers,
 * action items and a history log. It is built through produce, which calls a factory and then
 * batch parameter collection; init must come first because it creates the parameter copy,
 * installers and action items that every later call uses. invoke logs and audits the start, then
 * prepares components, then builds installers from them, and runs those installers. If the run
 * fails, the installers are rolled back; the parallel end notice and the history log are written
 * whether or not it fails. updateSummary runs the same preparation as a dry pass and then discards
 * its installers and restores the servers.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.entries.process.EntryCheckFreeSpaceOnMain;
import com.sydalia.infra.setup.components.entries.process.EntryDistributionSourceOk;
import com.sydalia.infra.setup.components.entries.process.EntryProxyId;
import com.sydalia.infra.setup.components.entries.process.EntryProxyIdDetect;
import com.sydalia.infra.setup.components.entries.process.EntryProxyVersion;
import com.sydalia.infra.setup.components.installers.commit.InstallerCommitActionItems;
import com.sydalia.infra.setup.components.installers.general.InstallerBackup;
import com.sydalia.infra.setup.components.installers.general.InstallerPackagesClean;
import com.sydalia.infra.setup.components.installers.general.InstallerSync;
import com.sydalia.infra.setup.components.installers.general.InstallerTransferFiles;
import com.sydalia.infra.setup.components.installers.general.InstallerUpdateI3FocalPoint;
import com.sydalia.infra.setup.components.types.ComponentInstallationTypeBa;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.ParametersCollection;
import com.sydalia.infra.setup.core.collection.Summary;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parallel.EntryParallelism;
import com.sydalia.infra.setup.core.parallel.ParallelAction;
import com.sydalia.infra.setup.core.parallel.ParallelNotifier;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.server.Servers;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

import org.jdom.Element;

/**
 * Processes are ordered by priority, which is reversed in uninstall mode, and are equal and hashed
 * by getName alone.
 */
public abstract class SetupProcess implements Comparable<SetupProcess>, Cloneable
{
	public static final String PARAMETER_INSTALLATION_CD_PATH = "installation-cd-path";
	public static final String PARAMETER_SETUP_MODE = "setup-mode";
	public static final String PARAMETER_SETUP_MODE_OVERRIDE = "setup-mode-override-components";
	public static final String PARAMETER_SETUP_PROCESS = "setup-process";
	public final static String PARAMETER_SETUP_CLIENT_MACHINE = "setup-client-machine";
	public final static String PARAMETER_USER_ID = "login-user-id"; 
	public final static String PARAMETER_GUI_MODE = "gui-mode";
	public final static String PARAMETER_DETECTED_PROXY_ID = "detected-proxy-id";
	public final static String PARAMETER_PROXY_ALIAS = "proxy-alias";
	public final static String PARAMETER_IGNORE_VERSION = "ignore-version";
	public final static String PARAMETER_PACKAGES_CLEAN = "packages-clean";
	public final static String PARAMETER_SKIP_BACKUP = "skip-backup";
	public final static String PARAMETER_SKIP_SYNC_DB = "skip-sync-db";
	public final static String PARAMETER_VERIFY_ADVANCED= "verify-advanced";
	public final static String PARAMETER_QUEUE_PARALLEL_INSTALLATIONS = "queue-parallel-installations";
	public final static String PARAMETER_FILES_IGNORE_LOCKED= "files-ignore-locked";
	
	
	/**
	 * Progress units passed to each new Progress and credited back in doWork only after all
	 * installers have run.
	 */
	private static final int TIME_FOR_SETUP_MECHANISM = 13; // seconds
	private ComponentsInstallations m_components;
	private Installers m_installers;
	/**
	 * Added ahead of the component and self installers each time installers are prepared.
	 */
	private Installers m_adhocInstallers = null; // installers to add before self without having to override prepare and add there.
	private SetupMode m_mode;
	private Servers m_servers = new Servers(this);
	private Parameters m_parameters;
	/**
	 * Snapshot taken at the end of loadParameters. It starts empty, so before loading every
	 * parameter compares as absent in isParameterBeforeEditChanged.
	 */
	private Parameters m_parametersBeforeEditChange = new Parameters();
	private ActionItems m_actionItems;
	private GuiApi m_guiApi;
	private Progress m_progress;
	/**
	 * Text that progressAddRequired and progressReportCompleted append to, so each prepare and run
	 * can dump its expected and completed progress to the log.
	 */
	private String m_progressRequirement = "";
	private String m_progressPerformed = "";
	/**
	 * Non-null only while updateSummary runs, which makes progressAddRequired record disk space
	 * into the summary.
	 */
	private Summary m_summary = null;
	private boolean m_loaded = false;
	private UiMessages m_historyLog = new UiMessages();
	
	
	abstract public String getName();
	abstract public String getNiceName() throws PssInternalException;
	abstract protected SetupProcessPriority getPriority();
	abstract protected ComponentsInstallations getComponents() throws PssInternalException; 
	abstract protected SetupProcesses getRequiredProcesses() throws PssInternalException;
	
	
	/**
	 * These installers are added last in prepareInstallers, so backup, sync, package cleaning,
	 * file transfer and action item commit follow all component work, in this order.
	 */
	protected Installers getSelfInstallers() throws PssInternalException
	{
		Installers installers = new Installers();
		installers.addInstaller(new InstallerBackup(this));
		installers.addInstaller(new InstallerSync(this));
		installers.addInstaller(new InstallerPackagesClean(this));
		installers.addInstaller(new InstallerTransferFiles(this));
		installers.addInstaller(new InstallerCommitActionItems(this));
		installers.addInstaller(new InstallerUpdateI3FocalPoint(this));
		
		return installers;
	}
	
	
	public void setAdhocInstallers(Installers installers)
	{
		m_adhocInstallers = installers;
	}
	
	
	/**
	 * The installation path gets a placeholder only when it is unset. The detected proxy id is
	 * stored so that getProxy can load it later.
	 */
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException  
	{
		m_parameters.setParameterIfNotSet(PARAMETER_INSTALLATION_CD_PATH, "--- this field should be updated by the user ---");
		
		// identifying proxy for requests
		DbProxy proxy = EntryProxyId.detectProxy(getParameters(), true);
		getParameters().setParameter(PARAMETER_DETECTED_PROXY_ID, proxy.getId());
	}
	
	/**
	 * Loads parameters only once per process. m_loaded is set only after every step succeeds, so a
	 * failed load can be retried, and any failure is rethrown with the current parameters in the
	 * message.
	 */
	public void loadParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException 
	{
		if (m_loaded)
			return;
		
		// parameters are loaded only once, on the first request to load.
		try
		{
			// Replaces the value that init stored from getName with the name the factory maps this
			// process to.
			String setupProcess = new FactorySetupProcess().getProcessName(this);
			m_parameters.setParameter(PARAMETER_SETUP_PROCESS, setupProcess);
			
			loadSelfParameters(loadPasswords, blockByServerVersion);
			RegisteredProducts.getInstance().getSetupHandlers().loadParameters(this, loadPasswords, blockByServerVersion);
			// The setup mode placeholder is set after the product handlers run, so a mode they
			// supply is kept; getMode treats this placeholder as no mode.
			m_parameters.setParameterIfNotSet(PARAMETER_SETUP_MODE, "--- this field should be updated by the user ---");
			// The snapshot includes everything loaded above, so only later edits count as changes.
			m_parametersBeforeEditChange = m_parameters.deepClone();
				
			m_loaded = true;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error loading parameters for " + getNiceName() + " existing parameters are:\n" + m_parameters);
		}
		
		SetupLogger.trace("parameters loaded for " + this + ":\n" + m_parameters);
	}

	/**
	 * Must run before any other instance method, because it creates the parameter copy, progress,
	 * installers and action items. The process works on a deep clone of the caller's parameters.
	 */
	public void init(Parameters parameters, GuiApi guiApi) throws PssInternalException
	{
		m_parameters = parameters.deepClone();
		m_parameters.setParameter(PARAMETER_SETUP_PROCESS, getName());
		m_guiApi = guiApi;
		
		progressReset();
		
		m_installers = new Installers();
	   	m_actionItems = new ActionItems();
	}
	
	public void progressReset() throws PssInternalException
	{
		m_progress = new Progress(TIME_FOR_SETUP_MECHANISM, "setup process " + getName());
	}
	
	/**
	 * In GUI progress mode, the process adopts the Progress held in the GUI session under
	 * "__progress", which may be null; otherwise its own Progress is kept.
	 */
	public void progressUseSession() throws PssInternalException
	{
		if (GuiApiProgress.isGuiProgressMode(m_guiApi))
			m_progress = (Progress) m_guiApi.getSessionObject("__progress");
	}
	
	private void progressSendToGui() throws PssInternalException
	{
		if (m_progress == null)
			return;
		
		if (GuiApiProgress.isGuiProgressMode(m_guiApi))
			((GuiApiProgress)m_guiApi).setProgress(m_progress);
	}	
	
	/**
	 * Disk space is recorded only during updateSummary, and any nonzero size is recorded, for
	 * example bytes of -500 adds -500. Without a Progress object nothing else happens; otherwise
	 * the expected units are added to the total and, when there is a description, logged.
	 */
	public void progressAddRequired(int expected, String description, DbServer server, long bytes) throws PssInternalException
	{
		if (m_summary != null)
		{
			if (bytes != 0) // negative sizes are counted too
				m_summary.addDiskSpace(server, bytes);
		}
		
		if (m_progress == null)
			return;
		
		if (description != null)
			m_progressRequirement += "expected progress (" + expected + ") for (" + description + ")\n";
		
		m_progress.addToTotal(expected, description);
	}	
	
	/**
	 * Without a Progress object, the units go straight to the GUI. Otherwise they are added, the
	 * progress is pushed to the GUI, and a line such as "progress 5 (status 18/40)" is recorded.
	 */
	public void progressReportCompleted(int expected, String description) throws PssInternalException
	{
		if (m_progress == null)
			GuiApiProgress.updateProgress(m_guiApi, expected, description);
		else
		{
			m_progress.addToCurrent(expected, description);
			progressSendToGui();
			
			m_progressPerformed += "progress " + expected + " (status " + m_progress.getCurrent() + "/" + m_progress.getTotal() + ") for (" + description + ")\n";
		}
	}
	
	public Progress progressGet()
	{
		return m_progress;
	}
	
	public GuiApi getGuiApi()
	{
		return m_guiApi;
	}
	
	public void setGuiApi(GuiApi guiApi)
	{
		m_guiApi = guiApi;
	}
	
	/**
	 * The mode is resolved lazily from the setup-mode parameter and then cached. It is null while
	 * that parameter is unset or holds the placeholder, and later parameter edits do not change a
	 * cached mode; only setMode does.
	 */
	public SetupMode getMode() throws PssInternalException
	{
		if (m_mode == null)
		{		
			String setupMode = m_parameters.getParameterValue(PARAMETER_SETUP_MODE, false);
			if ((setupMode != null) && (!setupMode.equals("--- this field should be updated by the user ---")))
			{			
				FactorySetupMode factory = new FactorySetupMode();
				m_mode = factory.produce(setupMode);
			}
		}
		
		return m_mode;
	}
	
	/**
	 * Keeps the cached mode and the parameter in step.
	 */
	public void setMode(SetupMode mode) throws PssInternalException
	{
		m_mode = mode;
		m_parameters.setParameter(PARAMETER_SETUP_MODE, mode);
	}
	
	public void addHistoryLogMessage(UiMessage message) throws PssInternalException
	{
		m_historyLog.add(message);
	}
	
	private void logStartup() throws PssInternalException
	{
		SetupLogger.traceMajor("starting " + getNiceName());
		SetupLogger.trace("setup parameters are:\n" + m_parameters.toString());

		UiMessage uiMessage = new UiMessage(17680);
		uiMessage.setParameter("process", getNiceName());
		uiMessage.setParameter("parameters", m_parameters.toString());
		addHistoryLogMessage(uiMessage);
		
		securityAudit();
	}

	/**
	 * A user id parameter is required. The audit is logged under that id when the database manager
	 * is ready, and under "admin" otherwise.
	 */
	private void securityAudit() throws PssInternalException
	{
		String description = getNiceName();
		
		int userId = m_parameters.getParameterValueAsInteger(PARAMETER_USER_ID, true);
		
	   	String clientMachine = m_parameters.getParameterValue(PARAMETER_SETUP_CLIENT_MACHINE, false);
	   	if (clientMachine != null)
	   		description += " from client machine " + clientMachine;
	   	
	   	if (PmdbManager.getInstance().isReady())
	   		Auditing.log(userId, description);
	   	else
	   		Auditing.log("admin", description);
		}
	
	private void logError(Throwable e) throws PssInternalException
	{
		SetupLogger.trace(e, "error in setup process");

		UiMessage uiMessage = new UiMessage(17681);
		uiMessage.setParameter("error", PssInternalException.getMessageStackTrace(e, false));
		addHistoryLogMessage(uiMessage);
	}
	
	private void logFinishSuccessLast() throws PssInternalException
	{
		SetupLogger.traceMajor(getNiceName() + " done");
	}
	
	private void logFinishAlways() throws PssInternalException
	{
 		if (m_progressPerformed.length() > 0)
 			SetupLogger.trace("completed progress action are:\n" + m_progressPerformed);

 		SetupLogger.history(m_historyLog.getText(UiLanguage.DEFAULT, false), null);
	}
	
	private void logFinishSuccessFirst() throws PssInternalException
	{
		UiMessage uiMessage;
		
	   	addHistoryLogMessage(new UiMessage(17682));
	   	
	  	if (m_actionItems.getSize() > 0)
	  	{
	   		uiMessage = new UiMessage(17684);
	   		uiMessage.setParameter("actions", m_actionItems.getTextOldFormat(UiLanguage.DEFAULT, false));
	   		addHistoryLogMessage(uiMessage);
	   	}
	}

	/**
	 * Startup logging runs outside the try, so a failure there skips the rollback, the parallel
	 * end notice and the history log. Any Throwable from the work rolls back the installers and is
	 * rethrown wrapped. The success trace is written only when no exception escapes.
	 */
	public void invoke() throws PssInternalException
	{
		logStartup();
		
		try
		{
			progressReset();
			doWork();
			logFinishSuccessFirst();
	   	}
		catch (Throwable e)
		{
			logError(e);
			m_installers.rollback();
			
			throw new InfraException(e, "error in setup process");
		}
		finally
		{
			// Runs on both success and failure, so parallel notification always sees the end of
			// this setup.
			parallelEnd();
			logFinishAlways();
		}
		
		logFinishSuccessLast();
	}
	
	private void parallelEnd() throws PssInternalException
	{
		ParallelRequest parallelRequest = new ParallelRequest(getGuiApi(), getParameters(), ParallelAction.SETUP_END);
  		new ParallelNotifier().update(parallelRequest);
	}

	public Servers getServers() throws PssInternalException
	{
		return m_servers;
	}

	public void setServers(Servers servers) throws PssInternalException
	{
		m_servers = servers;
	}
	
	/**
	 * The fixed setup units are credited only after the installers finish, and the progress is
	 * then marked completed before the final description is shown.
	 */
	private void doWork() throws PssInternalException
	{
		updateDescription(17615);
		prepare();
		doInstallers();
		progressReportCompleted(TIME_FOR_SETUP_MECHANISM, "setup itself");
		m_progress.setCompleted();
		updateDescription(17616);
	}

	private void updateDescription(int resource) throws PssInternalException
	{
		UiMessage uiMessage = new UiMessage(resource);
		uiMessage.setParameter("process-name", getNiceName());
		m_progress.setUiMessage(uiMessage);
		progressSendToGui();
	}
	
	/**
	 * Components must be prepared before installers, because prepareInstallers collects installers
	 * from m_components.
	 */
	private void prepare() throws PssInternalException
	{
		prepareComponents();
		prepareInstallers();
		progressSendToGui();
		
		SetupLogger.trace("requirements for progress are:\n" + m_progressRequirement);
	}	
	
	private void doInstallers() throws PssInternalException
	{
		SetupLogger.trace("running installers");
		m_installers.invoke();
	}
	
	public Parameters getParameters()
	{
		return m_parameters;
	}

	public Parameters getParametersBeforeEditChange()
	{
		return m_parametersBeforeEditChange;
	}
	
	/**
	 * Compares the value loaded in loadParameters with the current one. Two nulls are unchanged,
	 * and two values differ only if their strings differ. When exactly one side is null, for
	 * example "a" before and absent now, the result is nullChanged.
	 */
	public boolean isParameterBeforeEditChanged(String parameterName, boolean nullChanged) throws PssInternalException
	{
		String parameterValue = null;
		if(m_parametersBeforeEditChange != null)
			parameterValue = m_parametersBeforeEditChange.getParameterValue(parameterName, false);
		String currentParameterValue = getParameters().getParameterValue(parameterName, false);
		
		if (parameterValue == null && currentParameterValue == null)
			return false;
		
		if (parameterValue != null && currentParameterValue != null)
		{
			if (parameterValue.equals(currentParameterValue))
				return false;
			return true;
		}
		
		// null <-> non-null
		if (nullChanged)
			return true;

		return false;
	}
	
	/**
	 * Installers are appended in this order: ad hoc installers, then component installers, then
	 * self installers. Preparation and the log dump follow once the list is complete.
	 */
	private void prepareInstallers() throws PssInternalException
	{
		SetupLogger.trace("preparing installers");

		m_installers.addInstallers(m_adhocInstallers); // first, cause need to run before components for example.
		m_installers.addInstallers(m_components.collectInstallers(this));
		m_installers.addInstallers(getSelfInstallers());  // last.
	   	m_installers.prepare();
	   	m_installers.dumpToLog();
	}

	/**
	 * Components come from the registered product handlers plus this process's own. A
	 * setup-mode-override-components parameter forces its mode onto every listed component, before
	 * fixMode adjusts the modes.
	 */
	public void prepareComponents() throws PssInternalException
	{
		SetupLogger.trace("preparing components");
		
		m_components = RegisteredProducts.getInstance().getSetupHandlers().getComponents(this);
		m_components.addComponentsInstallations(getComponents());
	   	m_components.prepare(this);
	   	
	   	String override = getParameters().getParameterValue(PARAMETER_SETUP_MODE_OVERRIDE, false);
	   	if (override != null)
	   	{
	   		SetupMode overrideMode = new FactorySetupMode().produce(override);
	   		for (ComponentInstallation component : m_components.getList())
	   			component.setMode(overrideMode);
	   	}
	   	
		ComponentInstallationTypeBa.fixMode(m_components, this);
	   	
	   	m_components.dumpToLog();
	}
	
	
	
	
	
	
	public ComponentsInstallations getComponentsInstallations()
	{
		return m_components;
	}
	public ActionItems getActionItems()
	{
		return m_actionItems;
	}
	
	
	
	/**
	 * Returns null when the priority cannot be obtained.
	 */
	private SetupProcessPriority getPriorityByModeSafe()
	{
		try
		{
			return getPriorityByMode();
		}
		catch (PssInternalException e)
		{
			return null;
		}
	}
	
	/**
	 * Reads the m_mode field rather than calling getMode, so the reversal for uninstall applies
	 * only once a mode has been resolved or set.
	 */
	private SetupProcessPriority getPriorityByMode() throws PssInternalException
	{
		SetupProcessPriority priority = getPriority();
		
		if (m_mode instanceof SetupModeUninstall)
			priority = priority.reverse();
		
		return priority;
	}
	
	public int compareTo(SetupProcess obj)
	{		
		return getPriorityByModeSafe().compareTo(obj.getPriorityByModeSafe());
	}
	
	public boolean equals(Object obj)
	{		
		return (equals((SetupProcess)obj));
	}
	
	public boolean equals(SetupProcess obj)
	{
		if (getName().equals(obj.getName()) == false)
			return false;

		return true;
	}
	
	public int hashCode()
	{
		return getName().hashCode();
	}
	
	public String toString()
	{
		return getName();
	}
	
	/**
	 * super.toString gives the object identity, which lets a clone be told apart from its original
	 * even though equals matches them by name.
	 */
	public String getIds()
	{
		return "process id: " + super.toString() + " " + m_servers.getIds();
	}
	
	/**
	 * Hook that does nothing by default; subclasses may adjust their mode from the main process
	 * and defaults.
	 */
	public void updateMode(SetupProcess setupMain, SetupMode mode, Defaults defaults) throws PssInternalException
	{
	}

	/**
	 * Runs prepare only to fill the summary with disk space and components. It then replaces the
	 * installers prepare appended and restores a server copy taken beforehand, because preparation
	 * may change the servers.
	 */
	public void updateSummary(Summary summary) throws PssInternalException  // updates the summary with data about this process.
	{
		Servers serversTmp = m_servers.deepClone(this);
		m_summary = summary;
		prepare();
		summary.addComponents(m_components);
		
		// these are in order to clear existing garbage from previous run of prepare.
		m_installers = new Installers();
		m_servers = serversTmp;
		
		m_summary = null;
	}
	
	/**
	 * Object.clone copies fields shallowly, so only the parameters and servers are made separate
	 * here, with the servers bound to the clone. Installers, components, action items and progress
	 * stay shared with the original.
	 */
	public SetupProcess deepClone() throws PssInternalException
	{
		SetupProcess result;
		
		try
		{
			result = (SetupProcess) clone();
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed to clone");
		}

		result.m_parameters = m_parameters.deepClone();
		result.m_servers = m_servers.deepClone(result);

		return result;
	}
	
	/**
	 * Collection entries that every process contributes for parallelism, proxy, distribution
	 * source and free space checks.
	 */
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries list = new CollectionEntries();
		
		list.addEntry(new EntryParallelism(this));
		list.addEntry(new EntryProxyId(this));
		list.addEntry(new EntryProxyIdDetect(this));
		list.addEntry(new EntryProxyVersion(this));
		list.addEntry(new EntryDistributionSourceOk(this));
		list.addEntry(new EntryCheckFreeSpaceOnMain(this));
 		
		return list;
	}
	
	public boolean isSameEntity(SetupProcess process) throws PssInternalException
	{
		if (process.getName().equals(getName()) == false)
			return false;
		
		return true;
	}	
	
	/**
	 * The user id is written into the caller's parameters before the factory builds the process.
	 * Batch collection then fills the process's parameters, unless blockLoadParameters says
	 * otherwise.
	 */
	public static SetupProcess produce(Parameters parameters, GuiApi guiApi, Integer userId, boolean blockLoadParameters) throws PssInternalException
	{
   		SetupProcess  setupProcess;
 
   		if (userId != null)
   			parameters.setParameter(SetupProcess.PARAMETER_USER_ID, userId.intValue());
   		
		FactorySetupProcess factory = new FactorySetupProcess();
		setupProcess = factory.produce(parameters, guiApi);
   	   
   		ParametersCollection parametersCollection; 
   		parametersCollection = new ParametersCollection(setupProcess);
   		parametersCollection.handleBatchRequest(guiApi, parameters, blockLoadParameters);
		
	   	return setupProcess;
	}
	
	public static SetupProcess produceAndRun(Parameters parameters, GuiApi guiApi, Integer userId, boolean blockLoadParameters) throws PssInternalException
	{
   		SetupProcess setupProcess;
   		
		setupProcess = produce(parameters, guiApi, userId, blockLoadParameters);
		setupProcess.invoke();

		return setupProcess;
	}
	
	/**
	 * Fails before building anything unless this is the main server.
	 */
	public static ActionItems produceAndRunWithVerify(Parameters parameters, GuiApi guiApi, Integer userId, boolean blockLoadParameters) throws PssInternalException
	{
		MainInformation.verifyMainServer();
		SetupProcess process = produceAndRun(parameters, guiApi, userId, blockLoadParameters);
		return process.getActionItems();
	}
	
	/**
	 * On the main server the setup runs here. Elsewhere the parameters, with the user id, are sent
	 * as an XML "simple-setup" request to "/main", and the action items are built from the first
	 * response.
	 */
	public static ActionItems produceAndRunWithRequest(Parameters parameters, GuiApi guiApi, Integer userId, boolean blockLoadParameters) throws PssInternalException
	{
		if (MainInformation.isMainServer())
			return produceAndRunWithVerify(parameters, guiApi, userId, blockLoadParameters);
		
   		if (userId != null)
   			parameters.setParameter(PARAMETER_USER_ID, userId.intValue());

		Requestor requestor = new Requestor("in-setup-simple", "/main");

		Element xml = ParametersXml.toXml(parameters);
		requestor.addRequest("simple-setup", xml);
		requestor.sendRequests();

		return new ActionItems(requestor.getFirstResponse());
	} 	

	/**
	 * The detected proxy id is required; it is set by loadSelfParameters.
	 */
	public DbProxy getProxy() throws PssInternalException
	{
		int proxyId = getParameters().getParameterValueAsInteger(PARAMETER_DETECTED_PROXY_ID, true);
		return DbProxy.loadById(proxyId, true);
	}
	
	/**
	 * Defaults to false when the gui-mode parameter is absent.
	 */
	public boolean isGuiMode() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(PARAMETER_GUI_MODE, false);
	}

	public void removeNonUserParameters() throws PssInternalException
	{
		// the detected proxy id is set while loading parameters, not by the user.
		getParameters().removeParameter(PARAMETER_DETECTED_PROXY_ID);
	}
}
