package com.sydalia.ifweb.Collection.JsManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.filterControl.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes an instance's monitoring settings into the first JavaScript agent file (pssift_s1.js)
 * that the instrumentation injects into monitored pages. Each setting is a "var name=value;"
 * statement of the script; its value is replaced in place, and a statement the script does not
 * hold is left out.
 */
public class jsmanager
{
	private static final String JS_VAR_COLLECTOR_SERVER = "var collectorServer=";
	private static final String JS_VAR_COLLECTOR_PORT = "var collectorPort=";
	private static final String JS_VAR_COLLECTOR_SSL_PORT = "var collectorSslPort=";
	private static final String JS_VAR_INSTANCE_ID = "var instanceId=";
	private static final String JS_VAR_EXTRA_DATA = "var extraData=";
	private static final String JS_VAR_TECH = "var tech=";
	private static final String JS_VAR_SERVER_TYPE = "var serverType=";

	private String server;
	private String port;
	private String sslPort;
	private String instanceId;
	private String instanceFolder;
	private String extraData;
	private String tech;
	private String serverType;
	private boolean bStandAlone = false;

	private AppLogger logger = new AppLogger(Constants.LOGGER_NAME_CONF_MANAGER);

	public jsmanager(String server, String port, String sslPort, String instanceId,
			String instanceFolder, String extraData, String tech, String serverType)
	{
		this.server = server;
		this.port = port;
		this.sslPort = sslPort;
		this.instanceId = instanceId;
		this.instanceFolder = instanceFolder;
		this.extraData = extraData;
		this.tech = tech;
		this.serverType = serverType;
	}

	/**
	 * Runs the manager outside the collector: the collector location is not known here, so the
	 * collector server and ports already written in the script are kept.
	 */
	public void setAsStandAlone()
	{
		bStandAlone = true;
	}

	/**
	 * Updates the script of the instance with the settings; the file is rewritten only when its
	 * text changed. Any error is logged and swallowed.
	 * @param isClientColInstalled whether the agent connects to the client collection
	 */
	public void updateJs(boolean isClientColInstalled)
	{
		String jsFileName = Constants.instanceJavaScriptDir(instanceFolder) + Constants.JS_FILE;
		try
		{
			String jsStr = E2EUtils.readFileToString(jsFileName);
			String newJsStr = jsStr;

			if (!bStandAlone)
			{
				newJsStr = replaceVar(newJsStr, JS_VAR_COLLECTOR_SERVER, quote(server));
				newJsStr = replaceVar(newJsStr, JS_VAR_COLLECTOR_PORT, quote(port));
				newJsStr = replaceVar(newJsStr, JS_VAR_COLLECTOR_SSL_PORT, quote(sslPort));
			}
			newJsStr = replaceVar(newJsStr, JS_VAR_INSTANCE_ID, quote(instanceId));
			newJsStr = replaceVar(newJsStr, JS_VAR_EXTRA_DATA, quote(extraData));
			newJsStr = replaceVar(newJsStr, JS_VAR_TECH, quote(tech));
			newJsStr = replaceVar(newJsStr, JS_VAR_SERVER_TYPE, quote(serverType));
			newJsStr = replaceVar(newJsStr, Constants.CONNECT_TO_CC, String.valueOf(isClientColInstalled));

			if (!newJsStr.equals(jsStr))
			{
				E2EUtils.saveToFile(newJsStr, jsFileName);
				logger.config("updated JavaScript file '" + jsFileName + "'");
			}
			else
			{
				logger.fine("JavaScript file '" + jsFileName + "' is up to date");
			}
		}
		catch (Throwable e)
		{
			logger.warning("6530187", "Unable to update JavaScript file.", jsFileName, e.toString());
		}
	}

	// a JavaScript string literal of the value; a missing value is written as an empty string
	private static String quote(String value)
	{
		if (value == null)
			return "\"\"";
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// replace the value of every "var name=...;" statement of the script
	private String replaceVar(String jsStr, String varDecl, String value)
	{
		Matcher m = Pattern.compile(Pattern.quote(varDecl) + "(?:\"(?:\\\\.|[^\"\\\\])*\"|[^\";])*;").matcher(jsStr);
		if (!m.find())
		{
			logger.fine("Did not find '" + varDecl + "'");
			return jsStr;
		}

		return m.replaceAll(Matcher.quoteReplacement(varDecl + value + ";"));
	}
}
