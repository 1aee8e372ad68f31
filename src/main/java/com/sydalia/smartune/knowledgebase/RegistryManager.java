/*
 * Caches two XML trees read from the registry service in a lazily created singleton: the
 * per-product DBMS instances tree and the per-technology settings tree. getInstance builds the
 * instance on first use and reloads both trees through loadRegistry when the last load failed or
 * is more than a day old. Each settings getter reads one child of the "smartune_<technology code>"
 * element and falls back to a fixed default. The DB version and type lookups walk the DBMS tree
 * and reload it once per call when a level of the path is missing. A load failure is fatal only
 * when the instance-count query reports installed instances.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.XMLManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;


public class RegistryManager {

	private static String _logger_name = "com.sydalia.smartune.knowledgebase";
	
	/**
	 * Single shared instance, created and refreshed only inside the synchronized getInstance.
	 */
	private static RegistryManager _instance = null;
	/**
	 * Response for "/registry/instances/<product name>/", searched by the version and type
	 * lookups; it keeps its previous value when a reload fails without throwing.
	 */
	private static Element _dbmsResponse;
	/**
	 * Response for the per-technology settings path; every settings getter navigates into its
	 * "smartune_<code>" child.
	 */
	private static Element _smartuneResponse;
	/**
	 * Time of the last successful load; isValid compares it with the current time.
	 */
	private static Date _loadTime;
	/**
	 * Set to false by any load failure, which makes getInstance reload on its next call.
	 */
	private static boolean _valid;
	private static String _technologyCode;
	private static String _technologyName;
	/**
	 * Set by searchDbVersion and searchDbType when part of the instance path is missing; the
	 * public lookups reload the DBMS tree and then clear it.
	 */
	private boolean m_reloadDBMSResponse = false;
	
	/**
	 * The technology code and name must be set before loadRegistry, because the settings path and
	 * the error messages are built from them. _loadTime is set here so isValid always has a date,
	 * even when loading fails.
	 */
	private RegistryManager() throws SmtException {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,
				"-1",
				"Creating new RegistryManager instance without parameters. Loading SmarTune settings from registry",
				null);			
		_loadTime = new Date();
		_technologyCode = SmartuneContext.getInstance().getFocalPointProductCode();
		_technologyName = SmartuneContext.getInstance().getProductFullName();
		loadRegistry();
		
	}
	
	/**
	 * Lazily creates the singleton; later calls reload in place when isValid reports stale or
	 * failed data, so callers always get the same object. A reload failure is logged inside
	 * loadRegistry, and the instance is still returned with _valid false.
	 */
	public synchronized static RegistryManager getInstance() throws SmtException {
		if (_instance == null) {
			_instance = new RegistryManager();
		} else if (!_instance.isValid()) {
			SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1",
					"Registry data is old, refreshing data",null);
			_instance.loadRegistry();						
		}		
		return _instance;
	}
	
	/**
	 * Loads the DBMS tree before the settings tree. An exception from either stops the sequence,
	 * is logged, and leaves _valid false so the next getInstance retries. If a loader swallows its
	 * own failure because no instances are installed, this method still marks the data valid and
	 * restamps the load time.
	 */
	public void loadRegistry() {
		try {			
			loadDBMSRegistry();
			loadSmartuneRegistry();
			_valid = true;
			_loadTime = new Date();						
		} catch (Exception e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080072",null,
				new Object[] {_technologyName + "/SmarTune instances failed to reload"}, e);
			_valid = false;
		}
	} 
	
	/**
	 * Treats the registry as usable only when instance_problems_timeframe_size has text. A missing
	 * settings element raises an exception, which is logged and reported as false rather than
	 * thrown.
	 */
	public boolean checkRegistry() throws SmtException {
		boolean registryOK = true;
		try {		
			String value = _smartuneResponse
					.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
					.getChildText("instance_problems_timeframe_size");
			if ((value == null) || (value == "")) {
				registryOK = false;
				SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080077");
			}
		} catch (Exception e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080072",null,
				new Object[]{"Registry check"}, e);
			registryOK = false;
		}
		return registryOK;
		
	}

	/**
	 * Fetches the DBMS subtree for the product name lowercased in the English locale; for example,
	 * a product name "Xy" gives "/registry/instances/xy/". The end timing mark is recorded on
	 * success and on tolerated failure.
	 */
	private void loadDBMSRegistry() throws SmtException {
		Clocker.getInstance().setStartTime("load","RegistryManager",this.getClass().toString(),"loadDBMSRegistry");
		try {		
			RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);
			registryBuilder.addGet(0,
					"/registry/instances/"
					+ SmartuneContext.getInstance().getProductName().toLowerCase(Locale.ENGLISH) + "/");					
			_dbmsResponse = registryBuilder.sendRequestToFocal().getResponse(0);
		} catch (Exception e) {
			// When called from loadRegistry, this false is overwritten with true if no exception
			// escapes; when called from the lookup methods it stays false and forces a reload on
			// the next getInstance. getSmartuneInstancesNum may itself throw, which replaces the
			// original failure.
			_valid = false;
			// Failure is only an error when SmarTune instances are installed
			if(getSmartuneInstancesNum() != 0) {
				SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080072",null,
						new Object[]{"dbms instances"}, e);
				throw new SmtException(
						"Exception occured while trying to get dbms instances data from the infrastructure registry. Message is: "
							+ e.getMessage());
			}			
		}				
		Clocker.getInstance().setEndTime("load","RegistryManager",this.getClass().toString(),"loadDBMSRegistry");
	}

	/**
	 * Fetches "/registry/products/smartune/smartune_<code>" and logs the XML at FINE. Failures are
	 * handled as in loadDBMSRegistry: tolerated when the instance count is zero, otherwise logged
	 * and rethrown as SmtException.
	 */
	private void loadSmartuneRegistry() throws SmtException {	
		Clocker.getInstance().setStartTime("load","RegistryManager",this.getClass().toString(),"loadSmartuneRegistry");
		try {				
			RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);					
			registryBuilder.addGet(0,
				"/registry/products/smartune/smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH));			
			_smartuneResponse = registryBuilder.sendRequestToFocal().getResponse(0);
			SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1",
					"Got SmarTune settings from registry. Registry data is: %s",
					new Object[]{XMLManager.getInstance().getXML(_smartuneResponse)});					
		} catch (Exception e) {
			_valid = false;
			if(getSmartuneInstancesNum() != 0) {
				SmtLogger.getMainLogger(_logger_name).log(
				Level.SEVERE,"5080072",null,
				new Object[]{_technologyName + " instances"}, e);
				throw new SmtException("Exception occured while trying to get SmarTune data from the infrastructure registry. Message is: "
					+ e.getMessage());
			}
		}		
		
		Clocker.getInstance().setEndTime("load","RegistryManager",this.getClass().toString(),"loadSmartuneRegistry");
	}
    
    // Marks the DBMS data for reload when any level of the instance path is missing
    private String searchDbVersion(Element dbmsResponse,String machineName,String instanceName) {
    	// Walks oracle, machine, instance and connection, then returns the version text. A missing
    	// level leaves "DEFAULT". A present connection without a version child yields null, which
    	// the caller turns into a warning.
    	String version = "DEFAULT";
    	Element oracleProduct = dbmsResponse.getChild("oracle");                
    	if (oracleProduct != null) {
    		Element machine = oracleProduct.getChild(machineName);   
    		if (machine != null) {
    			Element instance = machine.getChild(instanceName);   
    			if (instance != null) {
    				Element connection = instance.getChild("connection");   
    				if (connection != null) {
    					version = connection.getChildText("version");  
    				} else {
    					 m_reloadDBMSResponse = true;
    				}
    			} else {
   				 m_reloadDBMSResponse = true;
    			}
    		} else {
 				 m_reloadDBMSResponse = true;
    		}
    	} else {
    		 m_reloadDBMSResponse = true;
    	}
    	return version;
    }
    
	/**
	 * The lookup runs only when the product code is "OR", ignoring case; otherwise "DEFAULT" is
	 * returned. A first miss triggers one synchronous reload of the DBMS tree and a second search.
	 * If the path is still missing, the result stays "DEFAULT" and the flag is left set. Any
	 * exception, including a failed reload, is logged with the current XML and rethrown as
	 * SmtException.
	 */
	public String getDbVersionForInstance(String machineName,String instanceName) throws SmtException {
		String version = "DEFAULT";

		// fixNumberMachineName returns its argument unchanged, so names are matched exactly as
		// given against child element names.
		machineName = fixNumberMachineName(machineName);
		instanceName = fixNumberMachineName(instanceName);
		
		try {
			if(SmartuneContext.getInstance().getProductCode().equalsIgnoreCase("OR")) {
				version = searchDbVersion(_dbmsResponse,machineName,instanceName);
				if (m_reloadDBMSResponse) {
					loadDBMSRegistry();
					// The flag is cleared only after the reload returns; if loadDBMSRegistry
					// throws, it stays set and the catch below reports the failure.
					m_reloadDBMSResponse = false;
					version = searchDbVersion(_dbmsResponse,machineName,instanceName);
				}
				if (version == null) {
					SmtLogger.getMainLogger(_logger_name).log(Level.WARNING,"5080109",null,
							new Object[]{instanceName,machineName});						
					version = "DEFAULT";
				}
			}
		} catch (Exception e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080073",null,
				new Object[]{"Oracle version",instanceName,machineName,XMLManager
				.getInstance().getXML(_dbmsResponse)} , e);
			throw new SmtException(
				"Exception occured while trying to get Oracle version data from the infrastructure registry xml, for instance: "
					+ instanceName
					+ "("
					+ machineName
					+ "). Xml is: "
					+ XMLManager.getInstance().getXML(_dbmsResponse)
					+ ". Message is: "
					+ e.getMessage());
		}
		return version;
	}	

    /**
     * Uses the same walk as searchDbVersion but stops at the instance element and reads its
     * db-type child, so a missing connection element does not trigger a reload here.
     */
    private String searchDbType(Element dbmsResponse,String machineName,String instanceName) {
    	String dbType = "GeneralPurpose";
    	Element oracleProduct = dbmsResponse.getChild("oracle");                
    	if (oracleProduct != null) {
    		Element machine = oracleProduct.getChild(machineName);   
    		if (machine != null) {
    			Element instance = machine.getChild(instanceName);   
    			if (instance != null) {
					dbType = instance.getChildText("db-type");
    			} else {
    				m_reloadDBMSResponse = true;
    			}
    		} else {
 				 m_reloadDBMSResponse = true;
    		}
    	} else {
    		 m_reloadDBMSResponse = true;
    	}
    	return dbType;
    }
    
	/**
	 * Mirrors getDbVersionForInstance with "GeneralPurpose" as the default. Non-"OR" products, a
	 * path still missing after one reload, and an instance without db-type all return it, the last
	 * without any warning.
	 */
	public String getDbTypeForInstance(String machineName,String instanceName) throws SmtException {
		String dbType = "GeneralPurpose";
	
		machineName = fixNumberMachineName(machineName);
		instanceName = fixNumberMachineName(instanceName);
		
			try {
				if(SmartuneContext.getInstance().getProductCode().equalsIgnoreCase("OR")) {
					dbType = searchDbType(_dbmsResponse,machineName,instanceName);
					if (m_reloadDBMSResponse) {
						loadDBMSRegistry();
						m_reloadDBMSResponse = false;
						dbType = searchDbType(_dbmsResponse,machineName,instanceName);
					}
					if (dbType == null) {
						dbType = "GeneralPurpose";
					}	
				}				
			} catch (Exception e) {
				SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080073",null,
					new Object[]{"Database Type (OLTP/OLAP etc)",instanceName,machineName,
						XMLManager.getInstance().getXML(_dbmsResponse)} , e);
				throw new SmtException(
					"Exception occured while trying to get Database Type (OLTP/OLAP etc.) data from the infrastructure registry xml, for instance: "
						+ instanceName
						+ "("
						+ machineName
						+ "). Xml is: "
						+ XMLManager.getInstance().getXML(_dbmsResponse)
						+ ". Message is: "
						+ e.getMessage());
			}
		return dbType;
	}	
	

	/**
	 * Prints the version and type for a sample host and instance; any exception is swallowed.
	 */
	public static void main(String[] args) {
		System.out.println("starting the RegistryManager");
		try {
			System.out.println(RegistryManager.getInstance().getDbVersionForInstance("dbhost.example","ORA817"));
			System.out.println(RegistryManager.getInstance().getDbTypeForInstance("dbhost.example","ORA817"));
		} catch (Exception e) {
		}
	}

	/**
	 * Parses deviation_from_baseline as an int, returning 0 when the child is absent. Non-numeric
	 * text or a missing settings element is logged and rethrown as SmtException.
	 */
	public int getDeviationFromBaseline() throws SmtException {
		int deviationPercent = 0;
		try {
			String deviationPercentStr = _smartuneResponse
					.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
					.getChildText("deviation_from_baseline");
			if ((deviationPercentStr != null) && (deviationPercentStr != ""))
				deviationPercent = Integer.parseInt(deviationPercentStr);
			else {
				deviationPercent = 0;
			}
		} catch (Exception e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080074",null,
				new Object[]{"baseline deviation threshold",_smartuneResponse} , e);
			throw new SmtException(
				"Exception occured while trying to get baseline deviation threshold data from the infrastructure registry xml. Xml is: "
					+ XMLManager.getInstance().getXML(_smartuneResponse)
					+ ". Message is: "
					+ e.getMessage());
		}
		return deviationPercent;
	}

	/**
	 * Defaults to 1 when the child is missing. There is no catch, so non-numeric text throws
	 * NumberFormatException and a missing settings element throws NullPointerException to the
	 * caller.
	 */
	public int getInstanceTimeFrame() {
		String val = _smartuneResponse
			.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
			.getChildText("instance_problems_timeframe_size");
		if (val == null) {
			val = "1";
		}
		return Integer.parseInt(val);
	}

	/**
	 * Same pattern as getInstanceTimeFrame, with a default of 48.
	 */
	public int getInstanceAnalysisMaxGap() {
		String val = _smartuneResponse
			.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
			.getChildText("instance_analysis_max_gap");
		if (val == null) {
			val = "48";
		}
		return Integer.parseInt(val);
	}
	
	/**
	 * Boolean.valueOf yields true only for "true" in any case, so values like "Y" or "1" read as
	 * false; a missing child also gives false.
	 */
	public boolean isPerformanceCheckEnable() {
		String val = _smartuneResponse
			.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
			.getChildText("performace_check_enabled");
		if (val == null) {
			return false;
		}
		return Boolean.valueOf(val.toLowerCase(Locale.ENGLISH)).booleanValue();
	}

	/**
	 * Same pattern, with a default of 7; unlike getMinInDBMSCriteria, parse errors propagate.
	 */
	public int getChangesTimeFrame() {
		String val = _smartuneResponse
			.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
			.getChildText("changes_problems_timeframe_size");
		if (val == null) {
			val = "7";
		}
		return Integer.parseInt(val);
	}

	// Registry data expires one day after it was loaded
	private boolean isValid() {
		Date now = new Date();
		// 24*60*60*1000 = 86,400,000 fits in an int, so the product does not overflow before
		// widening to long.
		long day = 24 * 60 * 60 * 1000;

		// For example, data loaded at time T ms stays valid while now is at most T + 86,400,000;
		// the first getInstance after that reloads it.
		if (!_valid || (now.getTime() > (_loadTime.getTime() + day))) {
			return false;
		}
		return true;
	}

	/**
	 * Both DB lookups pass machine and instance names through this before searching.
	 */
	public String fixNumberMachineName(String machine) {
		return machine;
	}

	/**
	 * Returns true only for "TRUE", ignoring case. A missing child gives false, and any exception,
	 * such as a missing settings element, is logged as a warning and also gives false.
	 */
	public boolean isFormulaTracerEnabled() {
		boolean retVal = false;
		try {		
			String val = _smartuneResponse
				.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
				.getChildText("trace_formula");
			if (val == null) {
				val = "FALSE";
			}
			if (val.equalsIgnoreCase("TRUE"))
				retVal = true;
		} catch (Exception e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.WARNING,"5080106",null,null, e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Falls back to the fixed trace path both when the child is missing and on any exception, so
	 * the caller always gets a file name.
	 */
	public String getFormulaTracerFileName() {
		String formulaFileName;

		try {
			formulaFileName = _smartuneResponse
				.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
				.getChildText("trace_formula_filename");
			if(formulaFileName == null)
				formulaFileName = "logs/com.sydalia.smartune.util.FormulaTracer.trc";
		} catch (Exception e) {
			formulaFileName = "logs/com.sydalia.smartune.util.FormulaTracer.trc";
		}
		return formulaFileName;
	}
	
	/**
	 * Defaults to 60 when the child is missing and also when navigation or parsing throws, so
	 * callers always get a number.
	 */
	public int getMinInDBMSCriteria() {
		int minInDBMSTime;
		try {
			String val = _smartuneResponse
					.getChild("smartune_" + _technologyCode.toLowerCase(Locale.ENGLISH))
					.getChildText("min_in_dbms_for_instance_check");
			if(val == null) {
				val = "60";
			}
			minInDBMSTime = Integer.parseInt(val);			
		} catch (Exception e) {
			minInDBMSTime = 60;
		}
		return minInDBMSTime;
	}
	/**
	 * Counts installed instances by running a predefined query from
	 * "ps<code>_smt_general_predefined_queries.xml"; for example, code "AB" gives
	 * "psab_smt_general_predefined_queries.xml". The agent and focal point product codes,
	 * uppercased, are bound as variables 1 and 2. Both loaders call this from their catch blocks
	 * to decide whether a registry failure is fatal.
	 */
	private int getSmartuneInstancesNum() throws SmtException{
		List list = new ArrayList();
		QueriesBuilder qb = null;
		String queryName = "get_smartune_instances_num";
		String filename = "ps" + _technologyCode.toLowerCase(Locale.ENGLISH) + "_smt_general_predefined_queries.xml";
		list.add(new BindVariable(1, SmartuneContext.getInstance().getAgentProductCode()
				.toUpperCase(Locale.ENGLISH), "String"));
		list.add(new BindVariable(2, SmartuneContext.getInstance().getFocalPointProductCode()
				.toUpperCase(Locale.ENGLISH), "String"));
		qb = new QueriesBuilder("hsql",false);
		qb.addPreDefinedRequest("303", queryName,filename,null,null, list);
		try {									
			SmtLogger.getMainLogger(_logger_name).log(Level.FINER,"-1",
					"Calling PW with query: %s, filename: %s. No parameters.",
					new Object[] {queryName, filename});
			Document doc = qb.runRequestInFocal();
			PwRowset pwr=new PwRowset(doc.getRootElement());
			// Either rowset error flag aborts with SmtException before any row is read.
			if(pwr.hasRowsetsError() || pwr.hasRowsetError()) {				
				SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080006");
				throw new SmtException("Error returned from the VERITAS/i3 FocalPoint occured while trying to get the number of installed instances from Infra DB");
			}
			// Reads INSTANCES_NUM from the row returned by getRow; non-numeric text throws
			// NumberFormatException, which is not wrapped here.
			Element row = pwr.getRow();
			String instancesNum = row.getChildText("INSTANCES_NUM");
			SmtLogger.getMainLogger(_logger_name).log(Level.FINER, "-1",
					"The number of smartune's instances is %s", 
					new Object[]{instancesNum});
			return Integer.parseInt(instancesNum);
		} catch (RetrieverException e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080000", null, null, e);
			throw new SmtException("Failed trying to load instances from infra DB.");

		}
		
	}
	
    /**
     * Returns the code used in settings paths and element names, which the constructor takes from
     * the focal point product code.
     */
    public String getTechnology() {
        return _technologyCode;
    }	
}
