/*
 * Runs an installation verification flow. It loads a product-specific XML configuration, builds
 * every configured Function, then checks the functions named in the flow in order, running each
 * one's dependencies first. Each result is cached per Function in resultsMap, so a function
 * reached from several places is checked only once, and the text of each new result is appended to
 * outBuffer. After the flow, a "+FAIL" or "+SUCCESS" header is put at the front of the buffer. The
 * three-argument constructor sets up logging and the configuration manager before it runs; the
 * Conf constructor runs straight away.
 */
package com.sydalia.ifweb.ivp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesLoadCriteria;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManagerFactory;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManagerFactory;
import com.sydalia.ifweb.Shared.ConnectionManager.ConnectionManager;
import com.sydalia.ifweb.filterControl.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * IVPRunner class
 */
public class IVPRunner {

	/**
	 * Maps each function id, taken from the "id" tag, to its Function instance; when an id is
	 * defined twice, the first definition is kept.
	 */
	protected HashMap functionMap;

	/**
	 * Keyed by Function instance, and gives the ids that function depends on; a function with no
	 * declared dependencies has no entry.
	 */
	protected HashMap dependenciesMap;

	/**
	 * Maps a Function instance to its first result; an entry here means the function has already
	 * been checked.
	 */
	protected HashMap resultsMap;

	/**
	 * Created anew at the start of each run, and holds the concatenated result texts.
	 */
	protected StringBuffer outBuffer;
	
	protected String instanceName = null;
	
	/**
	 * Set by loadConfManager, and left unchanged if that setup throws.
	 */
	public static ConnectionManager connectionManager;

	/**
	 * Constructor
	 * 
	 * @param ivpConf
	 */
	public IVPRunner(Conf ivpConf) {
		functionMap = new HashMap();
		dependenciesMap = new HashMap();
		resultsMap = new HashMap();
		// The flow runs inside the constructor, so getResult already holds the report once
		// construction returns.
		run(ivpConf);
	}

	/**
	 * Constructor
	 * 
	 * @param productCode
	 * @param resourcePath
	 */
	public IVPRunner(String productCode, String resourcePath) {
		this(productCode, resourcePath, null);
	}

	/**
	 * Constructor
	 * 
	 * @param productCode
	 * @param resourcePath
	 * @param thsInstanceName
	 */
	public IVPRunner(String productCode, String resourcePath, String thsInstanceName) {
		// The path is resourcePath, a separator, then productCode plus "_ivp.xml", and the whole
		// string is lower-cased, directory part included. For example, "WW" with "/opt/Res" gives
		// "/opt/res/ww_ivp.xml".
		Conf ivpConf = ConfFactory.createXMLConf((resourcePath + File.separator +
				productCode + Const.CONF_FILE).toLowerCase());
		// Logging is initialised from the configuration's logging section before any of the Logger
		// calls below.
		Logger.init(insertInstanceNameToLogConf(thsInstanceName, ivpConf.getConf(Const.LOGGER)));

		Logger.config("6530402", new Object[]{"IVP", I4WVersion.I4W_PRODCUT_VERSION});
		// This is assigned before loadConfManager, so the load criteria built there carry the
		// instance name.
		instanceName = thsInstanceName;
		loadConfManager();
		functionMap = new HashMap();
		dependenciesMap = new HashMap();
		resultsMap = new HashMap();
		run(ivpConf);
	}
	
	/**
	 * Registers the web instance and configuration manager factories, using load criteria for this
	 * server and instanceName, then takes the ConnectionManager singleton. Any exception is
	 * logged, and construction carries on.
	 */
	private void loadConfManager() {
		try {
			String serverName = BasicConfigurationManager.getLocalServerName();
	    	AppLogger.setLoggerDefinitions("WW", "WWNCL", "ww",	true, false, false,	"web.filtercontrol.comp.", "web.filtercontrol.all");
	    	
			InstancesLoadCriteria instancesLoadCriteria = new InstancesLoadCriteria(serverName, instanceName, null, null, null);

			BasicConfigurationManager.setStartupProperties(
					new WebInstancesManagerFactory(), new WebConfigurationManagerFactory(), 
					instancesLoadCriteria, 
					Constants.I4W_BACKUP_DIR + "filtercontrol" + File.separator, 
					"configuration");			
			
			connectionManager = ConnectionManager.getInstance();
		} catch (Exception ex) {
			Logger.severe("6530401", ex);
		}
	}


    /**
     * When an instance is given, adds an "instance-name" entry under the logger-imp section,
     * changing and returning the same Conf. If anything is thrown, a note is printed to stdout and
     * the Conf is returned without the entry.
     */
    private static Conf insertInstanceNameToLogConf(String instance,
				    Conf logConf) {
		try	{
			Conf loggerImpConf = logConf.getConf("logger-imp");
		if (instance != null) {
				loggerImpConf.addConf("instance-name", instance);
			}
		} catch (Throwable t)	{
			System.out.println("Unable to get tag logger-imp from log conf. skipping instance name insertion.");
		}
		return logConf;
	}

	/**
	 * loadFunctions method
	 */
	protected void loadFunctions(Conf ivpConf) {
		// Each function entry is instantiated from its own Conf. A duplicate id logs a warning and
		// keeps the earlier instance, but the duplicate's dependencies are still stored against
		// the new instance.
		Iterator iterator = ivpConf.getConf(Const.FUNCTIONS).getConfs(Const.FUNCTION);
		Function function = null;
		Conf conf = null;
		Object id = null;
		String[] dependArr = null;

		while (iterator.hasNext()) {
			conf = (Conf) iterator.next();
			function = (Function) InstanceFactory.newInstance(conf);

			id = conf.getString(Const.FUNCTION_ID);

			if (functionMap.containsKey(id)) {
				Logger.warning("6570000", id);
			} else {
				functionMap.put(id, function);
			}

			// Dependencies are the function values listed under the dependencies tag; a null array
			// means none are declared, so no entry is made.
			dependArr = conf.getStringArray(Const.DEPEND, Const.FUNCTION);
			if (dependArr != null) {
				dependenciesMap.put(function, dependArr);
			}
		}
	}

	/**
	 * getFunctions method
	 * 
	 * @return An iterator over the functions of the flow
	 */
	protected Iterator getFunctions(Conf ivpConf) {
		// The flow order is the list of function ids under functions-flow, each resolved through
		// functionMap.
		String[] funcArr = ivpConf.getStringArray(Const.FUNCTIONS_FLOW, Const.FUNCTION);
		List functionList = new LinkedList();
		
		for (int i = 0; i < funcArr.length; i++) {
			functionList.add(functionMap.get(funcArr[i]));
		}

		return functionList.iterator();
	}

	/**
	 * getResult method
	 * 
	 * @return The string buffer
	 */
	public StringBuffer getResult() {
		return outBuffer;
	}

	/**
	 * run method
	 */
	protected void run(Conf ivpConf) {
		loadFunctions(ivpConf);
		Iterator iteratorFunc = getFunctions(ivpConf);
		outBuffer = new StringBuffer();
		Function function = null;

		while (iteratorFunc.hasNext()) {
			function = (Function) iteratorFunc.next();
			getFunctionResult(function);
		}
		
		// The header depends on whether any text was appended, not on the statuses. The OK results
		// of Result and FormattedTextResult print as empty strings, so any text means a failure
		// was recorded. For example, two passes and one failure with resource 12 give
		// "+FAIL\n+12:desc\n".
		outBuffer.insert(0, (outBuffer.length() > 0) ? ("+FAIL\n"):("+SUCCESS\n"));
		return;
	}

	/**
	 * getFunctionResult method
	 * 
	 * @param function
	 * @return The boolean true / false
	 */
	protected boolean getFunctionResult(Function function) {
		// Dependencies are checked depth-first, and && short-circuits, so once one dependency
		// fails the rest are not checked. A function runs only if all its dependencies passed. It
		// is checked once with instanceName, and later calls reuse the cached status. A function
		// whose dependency failed returns false without being checked or cached, so nothing is
		// appended for it.
		boolean allOk = true;
		if (dependenciesMap.containsKey(function)) {
			String[] dependArr = (String[])dependenciesMap.get(function);
			Function currFunction = null;
			AbstractResult currResult = null;

			for (int i=0; i < dependArr.length; i++) {
				currFunction = (Function) functionMap.get(dependArr[i]);
				if (currFunction == null) {
					Logger.severe(
						"6570001",
						dependArr[i],
						function.getClass());
				}
				allOk = allOk && getFunctionResult(currFunction);
			}
		}
		
		if (allOk) {
			if (!resultsMap.containsKey(function)) {
				AbstractResult currResult = function.check(instanceName);
				resultsMap.put(function, currResult);
				outBuffer.append(currResult);
			}
			AbstractResult result = (AbstractResult) resultsMap.get(function);
			return result.getStatus() == AbstractResult.STATUS_OK;
		} else {
			return false;
		}
	}
	
	public String getInstanceName() {
		return instanceName;
	}
}
