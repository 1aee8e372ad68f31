/*
 * Runs a remote script service against a target server as an interactive step of a setup process,
 * then interprets what it prints. doUnsafeProcess checks registry settings and then sends stdin
 * through ClientRequestor. On connect errors it can restart the listener and resend. The reply
 * becomes a stdout filter that is read line by line, and each line becomes a ScriptResult produced
 * by FactoryResult. Unless setFinished is called while results are read, checkFinished fails the
 * step. Failures go to InstanceUninstallErrorHandler, which rethrows, ignores or simulates Retry.
 * Setters such as the timeout, XML stdin and stdout format must be called before the process runs.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.instance.InstanceUninstallErrorHandler;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.scripts.result.FactoryResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.server.actions.ServerStartBa;
import com.sydalia.shared.util.communication.AliasTranslator;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.TargetRouterData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;

public class Script extends GuiInteractiveWrapperStandardLog{
	/**
	 * Error numbers set on the InfraException that is raised. Only ERROR_CONNECT leads
	 * restartListener to start the listener and resend.
	 */
	public static final int ERROR_TIMEOUT = 17625;
	public static final int ERROR_CONNECT = 17614;
    public static final int ERROR_CONNECT_TIMEOUT = 17734;
	/**
	 * Default weight, in seconds, of the progress sub-component created in doUnsafeProcess.
	 */
	public static final int DEFAULT_TIME = 5;
	/**
	 * Names of the registry settings read by isRunScriptRequired. The specific setting is a list
	 * of service ids, each enclosed in '|'.
	 */
	public static final String SETTING_DISABLE_SCRIPTS_SPECIFIC = "specific-disable-scripts";
	public static final String SETTING_DISABLE_SCRIPTS_GLOBAL = "global-disable-scripts";
	
	private String m_serviceId;
	private DbServer m_server;
	/**
	 * When non-null, the request is addressed by this alias instead of by server id.
	 */
	private String m_alias;
	private ScriptInput m_stdin;
	private boolean m_stdinIsXml = false;
	private ComponentInstallation m_componentInstallation = null;
	private SetupProcess m_process;
	private int m_timeEstimation = DEFAULT_TIME;
	private GuiApiProgressSubComponent m_guiApi;
	private boolean m_oldStdoutFormat = false;
	private boolean m_allowOnlyFailFromOldApi = false;
	private boolean m_allowRestartListener = true;
	private boolean m_allowActionItems = true;
	/**
	 * Passed to ScriptOldOutputConvertor; setOldStdoutFormat turns action items off when it is
	 * false.
	 */
	private boolean m_simulateScriptEnd;
	
	/**
	 * Request timeout in milliseconds: 3600000 ms is one hour.
	 */
	private int m_timeout = 3600000;
	private ScriptInputStreamFilter m_stdout;
	/**
	 * Replaced with a new list at the start of every handleResult, so results from earlier runs
	 * are not kept.
	 */
	private LinkedList<ScriptResult> m_results = new LinkedList<ScriptResult>();
	private boolean m_finished;
	
	/**
	 * Used only by parseResult for a placeholder script. It passes null GUI API and logger, and
	 * leaves the server and process unset.
	 */
	private Script() {
		super(null, null);
	}
	
    /**
     * With an alias, the server is reloaded from the alias routing data and replaces the passed
     * server. runOnBa then clears the alias, so sendRequest addresses the server id. runOnBa is
     * unboxed only when the alias is non-null, and only the alias constructor supplies one, with a
     * primitive boolean.
     */
    private Script(SetupProcess process, String serviceId, ScriptInput input, DbServer server, String alias, Boolean runOnBa) throws PssInternalException {
    	super(process.getGuiApi(), SetupLogger.getLogger());
    	
        m_serviceId = serviceId;
        m_process = process;
        m_stdin = input;
        m_alias = alias;
        m_server = server;
        
    	if (alias != null) {
    		AliasTranslator translator = new AliasTranslator(alias);
    		TargetRouterData data = translator.getRoutingData();
    		m_server = DbServer.loadByFullNameAndPort(data.getAddress(), data.getMainPort(), false, true);
    	
    		if (runOnBa) {
    			m_alias = null;
    		}
    	}
    	
    	// An empty input is substituted so that the later calls to setServer and getInputForLog
    	// have an object to use.
    	if (m_stdin == null) {
    		m_stdin = new ScriptInput();
    	}
    	
    	// Error dialogs offer Retry and Ok, never Skip or Abort. Ignore is offered only when the
    	// registry allows it.
    	setIncludeSkip(false);
    	setIncludeAbort(false);
    	setIncludeRetry(true);
        setIncludeOk(true);
        setIncludeIgnore(allowIgnoreForScript()); 
    }

    public Script(SetupProcess process, String serviceId, ScriptInput input,
    		DbServer server) throws PssInternalException {
    	this(process, serviceId, input, server, null, null);
    }

    public Script(SetupProcess process, String serviceId, ScriptInput input,
    		String alias, boolean runOnBa) throws PssInternalException {
    	this(process, serviceId, input, null, alias, runOnBa);
    }
    
    	
	/**
	 * True if the global flag is set, or if the service id appears enclosed in pipes in the
	 * specific list. For example, "|svcA|svcB|" matches svcA, but "svcA|svcB" does not, because
	 * svcA has no leading pipe.
	 */
	private boolean allowIgnoreForScript() throws PssInternalException {
		
		if(SetupRegistrySettings.getInstance().getSettingBoolean("global-include-ignore-for-script-errors")) {
			return true;
		}
		else {
			String scripts = SetupRegistrySettings.getInstance().getSetting("specific-include-ignore-for-script-errors");
			if(scripts.indexOf("|" + m_serviceId + "|") != -1) {
				return true;
			}
		}
		return false;
	}

	public void setComponentInstallation(ComponentInstallation installation) throws PssInternalException {
		m_componentInstallation = installation;
	}
	
	public ComponentInstallation getComponentInstallation() throws PssInternalException {
		return m_componentInstallation;
	}
	public void setStdinIsXml(boolean isXml) throws PssInternalException{
		m_stdinIsXml = isXml;
	}
	
	public void setExpectedTimeSeconds(int seconds) throws PssInternalException{
		m_timeEstimation = seconds;
	}
	
	protected FactoryResult getFactoryResult() {
		return new FactoryResult();
	}
	
	public void setAllowRestartListener(boolean allow) {
		m_allowRestartListener = allow;
	}
	
	/**
	 * When the script end is not simulated, action items are disabled. A later setAllowActionItems
	 * call can turn them back on.
	 */
	public void setOldStdoutFormat(boolean old, boolean simulateScriptEnd) {
		m_oldStdoutFormat = old;
		m_simulateScriptEnd = simulateScriptEnd;
		if(!m_simulateScriptEnd){
			setAllowActionItems(false);
		}
	}
	public GuiApiProgress getScriptGuiApi() {
		return m_guiApi;
	}
	
	
	/**
	 * Same pipe-delimited lookup as allowIgnoreForScript, but any match disables the run. The
	 * global flag is checked first and wins.
	 */
	public boolean isRunScriptRequired() throws PssInternalException {
		if (SetupRegistrySettings.getInstance().getSettingBoolean(SETTING_DISABLE_SCRIPTS_GLOBAL)) {
			return false;
		}
		
		String disabledScripts = SetupRegistrySettings.getInstance().getSetting(SETTING_DISABLE_SCRIPTS_SPECIFIC);
		if (disabledScripts.indexOf("|" + this.m_serviceId + "|") != -1) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * A new progress sub-component is created on every run. The skip branch marks it complete, so
	 * a disabled script still counts as finished progress.
	 */
	protected void doUnsafeProcess() throws PssInternalException {
		
		 m_guiApi = new GuiApiProgressSubComponent(m_process.getGuiApi(), m_timeEstimation,"script wrapper");
		 
		 m_stdin.setServer( m_server );
		 
		 if (isRunScriptRequired()) {
		
			 invokeWorker();
		 }
		 else {
			 SetupLogger.trace("script not run due to settings. Script details:\n" + getDescription() + "\nstdin:\n" + m_stdin.getInputForLog());
			 GuiApiProgress.updateProgressCompleted(m_guiApi);
		 }
	
	}
	
	/**
	 * Only PssInternalException is caught. Whatever handleError does not absorb propagates to the
	 * caller.
	 */
	private void invokeWorker() throws PssInternalException {
		UiMessage uiMessage = new UiMessage(17619);
		uiMessage.setParameter("service-id" , m_serviceId);
		uiMessage.setParameter("target" , m_server.getName());
		GuiApiProgress.updateProgressMessage(m_guiApi, uiMessage);
		try {
			SetupLogger.trace("running " + getDescription() + " with stdin:\n" + m_stdin.getInputForLog());

			sendRequestLoop();
			handleResult();
		}
		catch(PssInternalException e) {
			handleError(e);
		}
		
	}

	/**
	 * A timeout is given ERROR_TIMEOUT, and a general error is given 17613 with service and target
	 * parameters. Other errors are wrapped without a new number. If the handler does not accept
	 * the error, it is thrown. If the handler chose ignore, nothing more happens; otherwise a
	 * Retry press is simulated.
	 */
	private void handleError(PssInternalException e) throws PssInternalException {
		
		InfraException setupException = new InfraException(e, "error running " + getDescription());
		if( CommunicationException.isTimeoutError(e)){
			setupException.setErrorNumber(ERROR_TIMEOUT);
			setupException.setParameter("service-id" , m_serviceId);
			setupException.setParameter("target" , m_server.getName());
		} 
		else if (e.getErrorNumber() == UiMessage.CODE_GENERAL_ERROR){
			setupException.setErrorNumber(17613);
			setupException.setParameter("service-id" , m_serviceId);
			setupException.setParameter("target" , m_server.getName());
		} 
		
		InstanceUninstallErrorHandler handler = new InstanceUninstallErrorHandler(m_process);
		if (!handler.handleError(setupException)) {
			throw setupException; 
		 }
		else if (handler.isIgnore()) {
			 // ok. just ignore the configuration. we're ok
		 }
		else {
	    	 // ok. lets do a retry.
			 simulateButton(ButtonType.RETRY);
		 }
	}
	
	public ScriptInputStreamFilter getStdout() {
		return m_stdout;
	}
	public void setTimeoutMilliseconds(int timeout) {
		m_timeout = timeout;
	}
	


	/**
	 * Repeats sendRequest until it succeeds or restartListener declines. Each connect error that
	 * is followed by a successful listener start triggers another attempt.
	 */
	private void sendRequestLoop() throws PssInternalException {
		
		while(true) {
			try {
				sendRequest();
				break;
			}
			catch (PssInternalException e){

				if (!restartListener(e)) {
					throw e;
				}
				// let's loop
			}
        }
		
	}

	/**
	 * A restart is attempted only when restarts are allowed, the error is ERROR_CONNECT, and the
	 * handler has not already ignored errors. It returns true only if ServerStartBa reports that
	 * the listener started.
	 */
	private boolean restartListener(PssInternalException e) throws PssInternalException {
		if (!m_allowRestartListener) {
			return false;
		}
		
		if (e.getErrorNumber() != ERROR_CONNECT) {
			return false;
		}
		
		InstanceUninstallErrorHandler handler = new InstanceUninstallErrorHandler(m_process);
		if (handler.isAlreadyIgnoredErrors()) {
			return false;
		}
		ServerStartBa api = new ServerStartBa(getGuiApi());
		if (!api.startListener(m_server)) {
			return false;
		}
		
		return true;
		
	}

	/**
	 * stdin is encoded as UTF-8 and, when flagged as XML, parsed into a document before it is
	 * sent. Without an alias the target is "/server_id/" plus the server id, for example
	 * "/server_id/42".
	 */
	private void sendRequest() throws PssInternalException {
		try {
			
	        InputStream sendData =  new ByteArrayInputStream(m_stdin.getInputForScript().getBytes("UTF-8"));
	        
	        ClientData clientData;
	        if(m_stdinIsXml){
	        	clientData=new ClientData(new XmlBuilder(sendData).getDocument());
	        }
	        else{
	        	clientData=new ClientData(sendData);
	        }
	        
	        ClientRequestor requestor;
	        if (m_alias == null) {
	        	 requestor=new ClientRequestor(m_serviceId,"/server_id/"+m_server.getId());
	        }
	        else {
	        	requestor = new ClientRequestor(m_serviceId, m_alias);
	        }
	        requestor.setTimeout(m_timeout);
			clientData=requestor.sendAndReceive(clientData);
			
	         
	        createStdout(clientData);
		}
		catch (Exception e) {
			InfraException setupException = new InfraException(e, "error running " + getDescription());
			// Connect timeout is checked before the general connect error. A connect timeout
			// therefore gets ERROR_CONNECT_TIMEOUT and is never restarted by sendRequestLoop.
			if(CommunicationConnectException.isConnectTimeOutException(e)){
				setupException.setErrorNumber(ERROR_CONNECT_TIMEOUT);
				setupException.setParameter("server", m_server.getName());
				throw setupException;
			}
			else if (CommunicationConnectException.isConnectError(e)) {
				setupException.setErrorNumber(ERROR_CONNECT);
				setupException.setParameter("service-id" , m_serviceId);
				setupException.setParameter("target" , m_server.getName());
				throw setupException;
			}
			else {
				if( CommunicationException.isTimeoutError(e)){
					setupException.setErrorNumber(ERROR_TIMEOUT);
					setupException.setParameter("service-id" , m_serviceId);
					setupException.setParameter("target" , m_server.getName());

				}
			}
			throw setupException;
		}

	}
	
	/**
	 * Subclasses override this to consume the reply differently; ScriptAutoDiscovery parses it as
	 * XML.
	 */
	protected void createStdout(ClientData clientData) throws PssInternalException{
		createStdout(clientData.getReturnedInputStream());
	}
	
	/**
	 * The old format is wrapped by ScriptOldOutputConvertor with the end-simulation and
	 * action-item flags current at this moment. The new format is filtered directly.
	 */
	private void createStdout(InputStream in) throws PssInternalException {
		if(m_oldStdoutFormat){
			ScriptOldOutputConvertor old = new ScriptOldOutputConvertor(in);
			old.simulateScriptEnd( m_simulateScriptEnd );
			old.setAllowActionItems(m_allowActionItems, m_allowOnlyFailFromOldApi);
			m_stdout = old;
		}
		else{
			m_stdout = new ScriptInputStreamFilter(in);
		}
	}
	/**
	 * Valid only after createStdout has set the stream.
	 */
	public String readLine() throws PssInternalException {
		return m_stdout.readLine();
	}
	
	/**
	 * Treats the given text as the script's stdout and skips the remote request.
	 */
	public void handleDummyResult(String dummyResult) throws PssInternalException {
		InputStream in = ( new EnhancedString(dummyResult)).getInputStream();
		createStdout(in);
		handleResult();
	}

	/**
	 * Progress is reset to 0 of 100 before reading. On failure, the stdin and all stdout seen so
	 * far are attached to the exception for the log. The finally block logs stdout whether or not
	 * parsing succeeded.
	 */
	private void handleResult() throws PssInternalException {
		 
		 m_finished = false;
		 m_results = new LinkedList<ScriptResult>();
		 GuiApiProgress.updateProgress(m_guiApi, 0, 100, "script " + m_serviceId);
		 try {
			 loopOnScriptResults();
			 checkFinished();
			 m_process.progressReportCompleted(0, getDescription() + " " + "(real weight " + m_timeEstimation + ")");
		 }
		 catch(PssInternalException e) {
			 InfraException setupException = new InfraException(e, "error in script ");
			 setupException.addLogAdditionalParameter("stdin for script is:\n" + m_stdin.getInputForLog());
			 setupException.addLogAdditionalParameter("stdout from script is:\n" + getAllOutputData());
			
			 throw setupException;
		 }
		 finally{
			 SetupLogger.trace("stdout from " + getDescription() + " is:\n" + getAllOutputData());
		 }
		 
	 }
	
	/**
	 * Returns whatever the stdout filter has accumulated so far, which may be partial after a
	 * failure.
	 */
	protected String getAllOutputData(){
		return m_stdout.getAccumulatedStreamData();
	}
	
	
	public void setFinished() {
		m_finished = true;
	}
	
	
	/**
	 * Raises 17613 when no result marked the script finished, even if every line parsed without
	 * error.
	 */
	private void checkFinished() throws PssInternalException {
		if (m_finished) {
			return;
		}
		InfraException setupException = new InfraException(new UiMessage(17613));
		setupException.setParameter("service-id" , m_serviceId);
		setupException.setParameter("target" , m_server.getName());
		setupException.addLogAdditionalParameter("script did not report complete progress");
		throw setupException;
	}
	
	public void setAllowActionItems(boolean allow) {
		m_allowActionItems = allow;
	}
	
	/**
	 * Reading stops when readLine returns null. Each line names an output type, and only results
	 * whose saveResult returns true are kept, in output order.
	 */
	protected void loopOnScriptResults() throws PssInternalException {
		 while (true) {
			 String outputType = readLine();
			 if (outputType == null) {
				 break;
			 }
			 	ScriptResult scriptResult = getFactoryResult().produce(outputType, m_allowActionItems);
			 	scriptResult.setScript(this);
			 	scriptResult.setSetupProcess(m_process);
			 	scriptResult.analyzeResult();
			 	if (scriptResult.saveResult()) {
			 		m_results.addLast( scriptResult );
			 	}
		 }
		
	}

	/**
	 * Parses old-format stdout text without running a script. End simulation is on and action
	 * items are off in the reader, yet results are produced with action items allowed. The
	 * placeholder script has no process, server or GUI API, so results cannot use them.
	 */
	public static LinkedList<ScriptResult> parseResult(String stdout) throws PssInternalException {
	
		LinkedList<ScriptResult> results =new LinkedList<ScriptResult>();
		FactoryResult factory = new FactoryResult();
		
	
		
		InputStream in = ( new EnhancedString(stdout)).getInputStream();
		ScriptOldOutputConvertor reader = new ScriptOldOutputConvertor(in);
		reader.simulateScriptEnd(true);
		reader.setAllowActionItems(false, false);
		
		Script dummyScript = new Script();
		dummyScript.m_stdout = reader;
		 while (true) {
			 String outputType = reader.readLine();
			 if (outputType == null) {
				 break;
			 }
			 	ScriptResult scriptResult = factory.produce(outputType, true);
			 	scriptResult.setScript(dummyScript);
			 	scriptResult.analyzeResult();
			 	if (scriptResult.saveResult()) {
			 		results.addLast( scriptResult );
			 	}
		 }
		 return results;
	}


	public LinkedList<ScriptResult> getScriptResults() {
		return m_results;
	}
	

	/**
	 * Returns a new list holding only the detection results, in their original order.
	 */
	public LinkedList<ScriptResultDetect> getScriptDetections() {
		LinkedList<ScriptResultDetect> detects = new LinkedList<ScriptResultDetect>();
		for(ScriptResult result : m_results) {
			if (result instanceof ScriptResultDetect) {
				ScriptResultDetect detect = (ScriptResultDetect)result;
				detects.add(detect);
			}
		}
		return detects;
	}

	/**
	 * For example, service "svc" on server "host" gives "script(svc) on host ", with a trailing
	 * space.
	 */
	private String getDescription() throws PssInternalException {
		return "script(" + m_serviceId + ")" + " on " + m_server.getName() + " ";
	}
	
	/**
	 * Errors the user chose to ignore are only traced, not rethrown.
	 */
	@Override
	protected void handleSkipIgnore(PssInternalException e) throws PssInternalException {
		SetupLogger.trace(e, "error ignored");
	}

	public SetupProcess getSetupProcess() {
		return m_process;
	}

	public ScriptInput getStdin() {
		return m_stdin;
	}
	public void setAllowOnlyFailFromOldApi(boolean onlyFail){
		m_allowOnlyFailFromOldApi=onlyFail;
	}
	
	public String getServiceId(){
		return m_serviceId;
	}
	

}
