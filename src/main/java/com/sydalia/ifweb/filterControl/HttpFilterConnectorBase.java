/*
 * Holds the HTTP logic shared by the dynamic and server-side connectors. A retrieve*Data call
 * fills commandUri and commandUriParams from the subclass for that action. The matching perform*
 * call then sends the request through ConnectionManager, stores the response body, and lets the
 * subclass's checkStatus turn it into a FILTER_RES_* code. A retrieve call must come first, or
 * perform reuses whatever URI the previous call left. Start and stop also create or remove marker
 * files in the instance's etc directory: the restart file named by the subclass, and an
 * infra-logger-disabled file.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConnectionManager.ConnectionManager;

import java.io.File;
import java.io.IOException;

public abstract class HttpFilterConnectorBase implements IConnector
{
	/**
	 * filterResponseStr holds the last response body; checkResponeErrMsg is set only by
	 * subclasses, the server-side one filling it on a collector fault.
	 */
	protected String filterResponseStr;
	protected String checkResponeErrMsg;

	private WebInstanceInfo instanceInfo;
	private String commandUri;
	private String commandUriParams;
	/**
	 * Set only in retrieveStartData; its default is false, so performStart without that call
	 * creates the disabled file.
	 */
	private boolean isInfraLoggerEnabled;
    AppLogger logger;

    protected abstract String getCommandUri(String action);
	protected abstract String getCommandUriParams(String action);
	protected abstract int checkStatus(String filterResponseStr) throws ServerBusyException;
	
	public HttpFilterConnectorBase(WebInstanceInfo instanceInfo) {
		this.instanceInfo = instanceInfo;
		this.logger = FilterControl.getLogger();
	}

	public void retrieveStartData() throws Exception {
		// The registry flag defaults to true when the key is absent, in which case no disabled
		// file is created.
		isInfraLoggerEnabled = instanceInfo.getRegistry().getBool("general\\infra-logger-enabled", true);
		retrieveData("start");
	}

	public void retrieveStopData() throws Exception {
		retrieveData("stop");
	}

	public void retrieveStatusData() throws Exception {
		retrieveData("status");
	}

	/**
	 * The disabled marker is written before the restart marker, and both exist before the start
	 * request is sent.
	 */
	public int performStart() throws Exception {
		if (!isInfraLoggerEnabled) {
			logger.config("About to create Infra logger disabled file");
			createInfraLoggerDisabledFile();
		}
		createRestartFile();
		return perform(true);
	}

	/**
	 * Stop removes both markers before sending the request.
	 */
	public int performStop() throws Exception {
		deleteInfraLoggerDisabledFile();
		deleteRestartFile();
		return perform(true);
	}

	public int performStatus() throws Exception {
		return perform(true);
	}

	public boolean performJsCheck(String jsFileName, String jsTextToCompare, String containsStr) throws Exception
	{
		// Sets the URI directly instead of going through retrieveData, and overwrites commandUri
		// for any later perform. The response is fetched unparsed, so the result code from perform
		// is ignored.
		this.commandUri = "veritas_i4t_agents/" + jsFileName;
		this.commandUriParams = null;
		perform(false);

        // Each check runs only when its argument is non-null, and both must pass for the method to
        // return true.
        if (jsTextToCompare != null)
        {
        	jsTextToCompare = normalizeString(jsTextToCompare);
            filterResponseStr = normalizeString(filterResponseStr);
            
            logger.fine("Comaring js filter response:" + Constants.NEW_LINE_STR + filterResponseStr + Constants.NEW_LINE_STR +
                    Constants.NEW_LINE_STR + "To the following string:" + Constants.NEW_LINE_STR + Constants.NEW_LINE_STR +  jsTextToCompare);
            if (!filterResponseStr.equals(jsTextToCompare))
            {
                logger.warning("6530151", "unexpected response", commandUri);
                return false;
            }
            logger.config("6530150", "Url request succeeded", commandUri);	    		    
        }
        
        if (containsStr != null)
        {
            logger.fine("Checking if the js response contains the string '" + containsStr + "'...");	    		    
            if (filterResponseStr.indexOf(containsStr) == -1) {
                logger.warning("6530154","response does not contain the required string", commandUri, containsStr);
                return false;
            }
            logger.config("6530153", "Url request succeeded", commandUri, containsStr);
        }
        
        if (jsTextToCompare == null && containsStr == null)        	
        	logger.config("6530149", "Url request succeeded", commandUri);

        return true;
	}

	private String normalizeString(String str)
	{
		// Trims, collapses newline runs, then collapses any CR/LF run to one newline and trims
		// again, so blank lines do not affect the comparison. For "a\r\n\r\nb " the result is
		// "a\nb".
		return str.trim().replaceAll("[\n]+", "\n").replaceAll("[\r\n]+", "\n").trim();
	}
	
	private void retrieveData(String action) throws Exception {
		this.commandUri = getCommandUri(action);
		this.commandUriParams = getCommandUriParams(action);
	}

	private int perform(boolean checkResponse) throws Exception {
		ConnectionManager cm = ConnectionManager.getInstance();
		// The raw body is kept in filterResponseStr even when it is not parsed, so callers can
		// read it through getFilterResponse.
		filterResponseStr = cm.connectServer(instanceInfo.getInstanceID(), commandUri, commandUriParams);
		if (!checkResponse)
			return IConnector.FILTER_RES_UNKOWN;

		return checkStatus(filterResponseStr);
	}

	private void createRestartFile() {
		File restartFile = getRestartFile();
		try {
			// createNewFile leaves an existing file alone; an IOException is only logged.
			restartFile.createNewFile();
		}
		catch (IOException e) {
			logger.config("Could not create restart file '" + restartFile.getAbsolutePath() +  "', error message: " + e.getMessage());
		}
	}

	private void createInfraLoggerDisabledFile() {
		File infraLoggerDisabledFile = getInfraLoggerDisabledFile();
		try {
			String serverName = instanceInfo.getServerName();
			// The marker file's content is the instance's server name.
			E2EUtils.createFileWithContent(infraLoggerDisabledFile.getAbsolutePath(), serverName);
			logger.config("Infra logger disabled file created: " + infraLoggerDisabledFile.getAbsolutePath());
		}
		catch (IOException e) {
			logger.config("Could not create infra logger disabled file '" + infraLoggerDisabledFile.getAbsolutePath() +  "', error message: " + e.getMessage());
		}
	}

	private void deleteRestartFile() {
		File restartFile = getRestartFile();
		// delete returns false when the file is already gone, so only a file that still exists is
		// logged.
		if (!restartFile.delete()) {
			if (restartFile.exists()) {
				logger.config("Could not delete restart file: " + restartFile.getAbsolutePath());
			}
		}
	}

	private void deleteInfraLoggerDisabledFile() {
		File infraLoggerDisabledFile = getInfraLoggerDisabledFile();
		if (!infraLoggerDisabledFile.delete()) {
			if (infraLoggerDisabledFile.exists()) {
				logger.config("Could not delete infra logger disabled file: " + infraLoggerDisabledFile.getAbsolutePath());
			}
		}
	}

	private File getRestartFile() {
		return new File(Constants.instanceEtcDir(instanceInfo.getInstanceFolderName()) + getRestartFileName());
	}

	private File getInfraLoggerDisabledFile() {
		return new File(Constants.instanceEtcDir(instanceInfo.getInstanceFolderName()) + "infra_logger_disabled.stat");
	}

	public abstract String getRestartFileName();

	public String getFilterResponse() {
		return filterResponseStr;
	}

	public String getCheckResponeErrMsg() {
		return checkResponeErrMsg;
	}
}
