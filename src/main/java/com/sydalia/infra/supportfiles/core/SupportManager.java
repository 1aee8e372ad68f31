/*
 * Runs a support collection over a set of servers and packs the result into one zip. The
 * constructor resolves mode and type, picks output paths, checks the custom registry path, adds
 * focal and main servers, and makes one ServerHandler per server. doWork runs rounds of a parallel
 * first stage, a cross-server step over the servers that succeeded, and a parallel second stage.
 * It asks to retry while servers fail, then zips the folder. Progress methods are synchronized
 * because pool threads call them.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.TreeSet;

public class SupportManager 
{
	public static final String SUPPORT_ZIP_FILE_NAME_ELEMENT = "zip-file-name"; 
	
	private int						m_totalServersAmount;
	private int						m_completedServersAmount;
	private GuiApi					m_guiApi;
	private Mode					m_mode;
	private SupportType				m_type;
	private String					m_outputFilePath;
	private String					m_outputFolder;
	private TreeSet<ServerHandler>	m_serversHandlers = new TreeSet<ServerHandler>();
	
    public SupportManager(GuiApi guiApi, String mode, String type, DbServers servers, String outputFileName) throws PssInternalException
    {
    	m_guiApi = guiApi;
    	m_mode = Mode.produce(mode);
    	m_type = SupportType.getSupportType(type);
    	// Must follow the mode lookup, since the folder name includes the mode.
    	getSupportFolder(outputFileName);
    	checkSupportType();
    	// Focal and main servers are added to the caller's DbServers before the loop, so they get
    	// handlers too.
    	addFocalsServers(servers);
    	
    	for (DbServer dbServer:servers)
    	{
    		ServerHandler handler = new ServerHandler (dbServer, m_outputFolder, m_mode, this, m_type);
    		
    		m_serversHandlers.add(handler);
    	}
    }
    
    private void checkSupportType() throws PssInternalException
	{
    	// The regular type reads .../support/products; a custom type named foo reads
    	// .../support/custom_support/foo.
    	String customPath = "/registry/products/infrastructure/support/" + m_type.getCustomFolderPrefix();
    	
    	try
    	{
    		QuickRegistry.getTree(customPath);
    	}
    	catch (PssInternalException e)
    	{
    		// Connection failures are rethrown unchanged; any other failure is taken to mean the
    		// path is missing and becomes error 12112 carrying the path.
    		if (CommunicationConnectException.isConnectError(e))
    		{
    			throw e;
    		}
    		
        	InfraException supportException = new InfraException(e, "custom path (" + customPath + ") does not exist.");
            supportException.setErrorNumber(12112);
            supportException.setParameter("custom-path", customPath);
            throw supportException;
    	}
	}

	private void getSupportFolder(String outputFileName) throws PssInternalException 
    {
    	// The base name joins the mode's string form and a file-name timestamp. Server folders go
    	// under base/servers, and without an explicit name the zip is base.zip beside it.
    	String baseFolder = "./support/support_" + m_mode.toString() + "_" + new EnhancedTime().getTimeForFileName();
    	m_outputFolder = baseFolder  + "/servers";
    	
    	if (outputFileName == null)
    	{
    		m_outputFilePath = baseFolder + ".zip";
    	}
    	else
    	{
    		m_outputFilePath = outputFileName;
    	}
    	
    	// The output file is created empty before any server is contacted.
    	new EnhancedFile(m_outputFilePath).createWithData("");
    }

	public String doWork() throws PssInternalException
	{
		makeSupport();
		GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(12104));
		GuiApiProgress.updateProgressCompleted(m_guiApi);
		return m_outputFilePath;
	}
	
	private void setStartupProgress() throws PssInternalException
	{
		// The total is servers times STAGES_AMOUNT plus one, so 4 servers give 13. It is reset at
		// the start of every retry round.
		GuiApiProgress.updateProgress(m_guiApi, 0, (m_serversHandlers.size() * ServerHandler.STAGES_AMOUNT) + 1, "init support");
		GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(12103));
	}
	
	public synchronized void updateServerCompletion() throws PssInternalException
	{
		m_completedServersAmount++;
		UiMessage message = new UiMessage(12111, "Finish creating support %current%/%out-of% servers.");
		message.setParameter("current", m_completedServersAmount);
		message.setParameter("out-of", m_totalServersAmount);
		GuiApiProgress.updateProgressMessage(m_guiApi, message);
	}
	
	/**
	 * Sets the message and adds addToProgress units. Handlers pass 0 when they start, and
	 * STAGES_AMOUNT when the server finished in an earlier round.
	 */
	public synchronized void updateProgress(UiMessage uiMessage, int addToProgress) throws PssInternalException
	{
		GuiApiProgress.updateProgressMessage(m_guiApi, uiMessage);
		GuiApiProgress.updateProgress(m_guiApi, addToProgress, uiMessage.getText());
	}

	private void makeSupport() throws PssInternalException
	{
    	SupportLogger.fine("make support starting");

    	m_completedServersAmount = 0;
    	m_totalServersAmount = m_serversHandlers.size();

    	String failedServers;
    	// Each round reruns every handler: finished ones skip their work, and failed ones restart
    	// from the first stage. The loop ends when none failed or the user picks ignore, and the
    	// zip is then made from what was collected.
    	do
    	{
    		setStartupProgress();

    		handleAllServers();
    		failedServers = getFailedServers();

    		if (failedServers.length() == 0)
    		{
    			break;
    		}
    	}
    	while (userRetryRequest(failedServers));

    	SupportUtil.makeZipAndDeleteSource(m_outputFilePath, m_outputFolder);
    	SupportLogger.fine("make support done");
	}
	
	private void addFocalsServers(DbServers servers) throws PssInternalException
	{
		DbProxies dbProxies = new DbProxies();
		
		for (DbServer dbServer:servers)
		{
			// Proxies are deduplicated so that each proxy's focal installations are loaded once.
			dbProxies.addIfNotExists(dbServer.getProxy());
		}

		for (DbProxy proxy:dbProxies)
		{
			for (DbInstallation focal:DbInstallations.loadByProxyAndType(proxy, InstallationCode.FOCAL, false))
			{
				servers.addIfNotExists(focal.getServer());
			}
		}
		
		servers.addIfNotExists(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer());
	}

	private void handleAllServers() throws PssInternalException
	{
		//  going over all servers and collecting mandatory info and cross-servers files
    	runServersThreads(true);

    	//  handle cross-servers files
    	handleCrossServers();

    	//  going over all servers and adding the cross-servers files
       	runServersThreads(false);
    	
    	getFailedServers();
	}

	private void handleCrossServers() throws PssInternalException 
	{
		// Servers whose first stage failed are left out; they are reported as failed.
		TreeSet<ServerHandler> okHandlers = new TreeSet<ServerHandler>();
		for (ServerHandler handler:m_serversHandlers)
		{
			if (handler.getError() == null)
			{
				okHandlers.add(handler);
			}
		}
		
		for (ServerHandler handler:okHandlers)
		{
			handler.handleCrossServers(okHandlers);
		}
	}

	private void runServersThreads(boolean firstStage) throws PssInternalException 
	{
		TaskPool serversPool = createTaskPool();

		try
		{
			for (ServerHandler handler:m_serversHandlers)
			{
				ServerHandlerThread thread = new ServerHandlerThread(handler);
				// The stage is set before queueing, so the worker sees the right stage.
				handler.setFirstStage(firstStage);
				serversPool.addTask(thread);
			}
		}
		finally
		{
			// Waiting in finally keeps the method from returning while queued tasks still run,
			// even if queueing throws.
			serversPool.waitUntilAllComplete(true);
		}
	}
	
	private TaskPool createTaskPool() throws PssInternalException 
	{
		// A new pool is built for every stage, so its size is read from the registry each time.
		int size = QuickRegistry.getValueInt("/registry/products/infrastructure/support/settings/servers-threads-pool-size");
		
		TaskPoolSettings settings = new TaskPoolSettings("servers-support", 0, size, 0);
		TaskPool pool = new TaskPool(settings);
		pool.start();
		
		return pool;
	}

	/**
	 * Builds a comma-separated list of failed server names in handler order, such as "a, b". An
	 * empty string means no handler holds an error.
	 */
	private String getFailedServers() throws PssInternalException 
	{
		String failed = "";
		boolean first = true;
		
		for (ServerHandler handler:m_serversHandlers)
		{
			if (handler.getError() != null)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					failed += ", ";
				}
				
				failed += handler.getDbServer().getName();
			}
		}

		return failed;
	}

	/**
	 * Outside GUI mode the error is thrown, ending makeSupport without a zip. In GUI mode the user
	 * picks retry or ignore, and only retry continues the loop.
	 */
	private boolean userRetryRequest(String failedServers) throws PssInternalException 
	{
		InfraException e = new InfraException(null, "servers failed");
		e.setErrorNumber(12105);
		e.setParameter("servers", failedServers);
		
		if (GuiApi.isGuiMode(m_guiApi) == false)
		{
			throw e;
		}
		
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.RETRY);
		buttons.add(ButtonType.IGNORE);
		
		NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
		ButtonType resp = m_guiApi.signalUserAction(userRequest, e).getButton();
		
		if (resp.equals(ButtonType.RETRY))
		{
			return true;
		}
		
		return false;
	}

}
