/*
 * Gathers the parameters for a database schema install, checks them for each DBMS, stores derived
 * values in the registry, opens a probe JDBC connection, and loads the DDML control file into
 * lists that subclasses act on through createSchema. setInputParameters must run first, because it
 * fills the parameter map, dbmsType, host, credentials, ddmlName and the shared m_ddmlFolder that
 * readDdmlFiles and getConnectionFromDriver then read. readDdmlFiles fills tables, descriptions,
 * users and products at matching indexes, and collects the install-class, install-service and
 * sql-script elements. Failures mostly go through the ScriptOutputHandler as UiMessage objects and
 * end in a false return. getConnectionFromDriver differs: it reports and then rethrows.
 */
package com.sydalia.shared.dbms.install;

import com.sydalia.shared.connectionpool.ConnectionPoolsDefinition;
import com.sydalia.shared.dbms.dbUtility.DBUtility;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.install.PasswordReader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Parent class of schema installers.
 */

public abstract class BaseSchemaInstaller {


	/** Creates the schema.
	 * @throws PssInternalException
	 */
	abstract void createSchema() throws PssInternalException;

	/** The InputStream of input parameters. */
	protected InputStream in						= null;

	/** The PrintStream for output messages. */
	protected PrintStream out						= null;

	/** The name of the host machine. */
	protected String host							= null;

	/** The name of the logical host machine. */
	protected String logical_host					= null;
	
	/** The name of the oracle sid. */
	protected String sid							= null;
	
	/** The name of the oracle service_name */
	protected String m_srvName 						= null; 
	
	/** The name of the SQL Server Database. */
	protected String databaseName 					= null;
	
	/** The name of the TCP/IP port. */
	protected String m_port							= null;
	
	/** The name of the database instance. */
	protected String m_instanceName						= null;

	/** The DBA User name. */
	protected String dbaUserid						= null;

	/** The DBA Password. */
	protected String dbaPassword					= null;

	/** Filegroup name. (MSSQL only) */
	protected String filegroupName					= null;
	
	/** Collation name. */
	protected String collation		                = null;
	
	/** Data File Path. */
	protected String dataPath                       = null;
	
	/** Data Size. */
	protected String dataSize                       = null;
	
	/** Data Growth. */
	protected String dataGrowth                     = null;
	
	/** Log File Path. */
	protected String logPath                        = null;
	
	/** Log Size. */
	protected String logSize                        = null;
	
	/** Log Growth. */
	protected String logGrowth                      = null;
	
	/** Database Type */
	protected String dbmsType						= null;

	/** The Application DB User name. */
	protected String m_userid						= null;

	/** The Application DB Password. */
	protected String m_password						= null;

	/** The name of the OS Flavor. */
	protected String osFlavor						= null;
	
	/** Server Operation */
	protected String serverOperation				= null;
	
	/** Instance Admin Mode */
	protected String instanceAdminMode				= null;

	/** Should a partitioned schema be created. */
	protected boolean usePartitions					= true;
	
	/** The DBMS version. */
	protected String m_dbmsVersion					= null;
	
	/** Installation type */
	protected String installationType				= null;

	/** All parameters */
	protected Map<String, String> parameters		= null;

	/** The dba has connected */
	protected boolean dbaConnected					= false;

	/** The DB driver. */
	protected Driver m_driver						= null;

	/** The DB Host URL.*/
	protected String m_url							= null;
	
	/** Flag to indicate that missing objects should be restored AND/OR updated. **/
	protected boolean acceptExistingObjects			= true;

	/**
	 * Full path of the control file, built by setInputParameters from the DDML folder, the
	 * lower-cased product code, dbmsType and DDML_SUFFIX; null until that method gets past the
	 * connection probe.
	 */
	protected String ddmlName						= null;
	/**
	 * Upper-cased product code that picks the DBMS-specific checks, the registry rewrites and the
	 * control file name.
	 */
	protected String shortDdmlName					= null;

	/**
	 * Children of the control file root with the install-class tag; null until readDdmlFiles
	 * succeeds.
	 */
	protected List<Element> installClasses			= null;
	/**
	 * Children of the control file root with the install-service tag; null until readDdmlFiles
	 * succeeds.
	 */
	protected List<Element> serviceClasses			= null;
	
	/** List of external sql scripts to run */
	protected List<Element> sqlScriptFiles			= null;

	/** old schema ddml files for upgrade */
	protected String upgradeOldDDMLPath				= null;

	/** new schema ddml files for upgrade */
	protected String upgradeNewDDMLPath				= null;

	/** Flag which specifies the authentication scheme (MSSQL only)*/
	protected boolean useWinAuthentication			= false;
	
	/**
	 * Parallel to descriptions, users and products: entry i in each of the four lists comes from
	 * the same accepted DDML file element, because getObjects appends to all four together.
	 */
	protected ArrayList<Tables> tables				= null;
	/**
	 * Description attribute of each accepted DDML file element, with an empty string when the
	 * attribute is absent.
	 */
	protected ArrayList<String> descriptions		= null;
	/**
	 * Holds either DBA_USER or REGULAR_USER for each accepted DDML file element, never the raw
	 * attribute value.
	 */
	protected ArrayList<String> users				= null;
	/**
	 * Product-name attribute of each accepted DDML file element, with "?" when the attribute is
	 * absent.
	 */
	protected ArrayList<String> products			= null;
	
	/** Reports setup progress and errors. */
	protected ScriptOutputHandler m_outputHandler	= null;
	
	/** The database version. */
	public static String dbVersion="8";

	/**
	 * The HOST KEY.
	 */
	public static final String HOST					= "host";
	
	/**
	 * The logical host KEY.
	 */
	public static final String LOGICAL_HOST			= "logical-host";
	
	/**
	 * The PW Server KEY.
	 */
	public static final String PW_SERVER			= "pw_server";

	/**
	 * The DataBase Host KEY.
	 */
	public static final String DB_SERVER			= "db_server";	
	/**
	 * The Oracle SID KEY.
	 */
	public static final String SID					= "sid";
	
	/**
	 * The Oracle Service_Name KEY.
	 */
	public static final String SERVICE_NAME			="service_name";
	
	/**
	 * The TCP/IP Port KEY.
	 */
	public static final String PORT					= "port";
	
	/**
	 * The Instance KEY.
	 */
	public static final String INSTANCE_NAME				= "instanceName";

	/**
	 * The DBA User KEY.
	 */
	public static final String DBA_USERID			= "dbauserid";

	/**
	 * The DBA Password KEY.
	 */
	public static final String DBA_PASSWORD			= "dbapassword";

	/**
	 * The User KEY.
	 */
	public static final String USERID				= "userid";

	/**
	 * The User Password KEY.
	 */
	public static final String PASSWORD				= "password";

	/**
	 * The use partitioned KEY.
	 */
	public static final String USE_PARTITIONS		= "use_partitioned";

	/**
	 * The OS KEY.
	 */
	public static final String OS_FLAVOR			= "os_flavor";

	/**
	 * The Path where the installer is run KEY.
	 */
	public static final String PWD					= "pwd";

	/**
	 * THE DBMS KEY.
	 */
	public static final String DBMS					= "dbms";
 
	/**
	 * The Big file KEY.
	 */
	public static final String ISBIGFILE			= "use_big_file";
	
	/**
	 * The Installation Type KEY.
	 */
	public static final String INSTALLATION_TYPE			= "installation_type";
	
	/**
	 * The Version KEY.
	 */
	public static final String VERSION				= "version";

	/**
	 * The file separator KEY.
	 */
	public static final String FILE_SEPARATOR		= "file_separator";
	
	/**
	 * The SERVER OPERATION KEY.
	 */
	public static final String SERVER_OPERATION		= "server-operation";
	
	/**
	 * The INSTANCE ADMIN MODE KEY.
	 */
	public static final String INSTANCE_ADMIN_MODE		= "instance-admin-mode";
	
	/**
	 * Registry path for all file groups
	 */
	public static final String FILE_GROUP_NAME_REGISTRY_PATH			= "registry/products/pw/ddml/filegroups/";
	
	/**
	 * Registry path for the Statistics filegroup name.
	 */
	public static final String STATS_TABLE_FILE_GROUP_NAME_REGISTRY_PATH				= "registry/products/pw/ddml/filegroups/stats-fg-name";
	
	/**
	 * Registry path for the Normalized filegroup name.
	 */
	public static final String NORMALIZED_TABLE_FILE_GROUP_NAME_REGISTRY_PATH				= "registry/products/pw/ddml/filegroups/normalized-fg-name";

	/**
	 * Registry path for the STS filegroup name.
	 */
	public static final String STS_FILE_GROUPS_REGISTRY_PATH				= "registry/products/pw/ddml/filegroups/sts-fg-name";

	/**
	 * Registry path for the Availability filegroup name.
	 */
	public static final String AVAIL_FILE_GROUPS_REGISTRY_PATH				= "registry/products/pw/ddml/filegroups/availability-fg-name";

	/**
	 * Registry path for the Baseline filegroup name.
	 */
	public static final String BASELINE_FILE_GROUPS_REGISTRY_PATH			= "registry/products/pw/ddml/filegroups/baseline-fg-name";
	
	/**
	 * Registry path for the Environment filegroup name.
	 */
	public static final String ENVIRONMENT_FILE_GROUPS_REGISTRY_PATH		= "registry/products/pw/ddml/filegroups/environment-fg-name";

	/**
	 * Registry path for the Events filegroup name.
	 */
	public static final String EVENTS_FILE_GROUPS_REGISTRY_PATH				= "registry/products/pw/ddml/filegroups/events-fg-name";

	/**
	 * Registry path for the Internal filegroup name.
	 */
	public static final String INTERNAL_FILE_GROUPS_REGISTRY_PATH			= "registry/products/pw/ddml/filegroups/internal-fg-name";
	
	/**
	 * Registry path for the Indexes filegroup name.
	 */
	public static final String INDEX_FILE_GROUPS_REGISTRY_PATH				= "registry/products/pw/ddml/filegroups/index-fg-name";
	
	
	/**
	 * The TABLE SPACE NAME KEYS.
	 */
	public static final String TABLES_LARGE_TABLESPACE_NAME					= "tab_large_tbs_name";
	/**
	 * With the large key above, these medium, small and sts table keys are required by
	 * setInputParameters for Oracle when the product is in or NO_PROD. The infra key is not
	 * checked; it is only read when its data file name is derived.
	 */
	public static final String TABLES_MEDIUM_TABLESPACE_NAME				= "tab_medium_tbs_name";
	public static final String TABLES_SMALL_TABLESPACE_NAME					= "tab_small_tbs_name";
	public static final String TABLES_STS_TABLESPACE_NAME					= "tab_sts_tbs_name";
	public static final String TABLES_INFRA_TABLESPACE_NAME					= "tab_infra_tbs_name";
	
	/**
	 * All three index tablespace keys are required in the same Oracle in/NO_PROD case as the table
	 * keys above.
	 */
	public static final String INDEXES_LARGE_TABLESPACE_NAME				= "ind_large_tbs_name";
	public static final String INDEXES_MEDIUM_TABLESPACE_NAME				= "ind_medium_tbs_name";
	public static final String INDEXES_SMALL_TABLESPACE_NAME				= "ind_small_tbs_name";
	
	/**
	 * The DATAFILE NAME KEYS.
	 */
	public static final String TABLES_LARGE_DATAFILE_NAME					= "tab_large_dbf_name";
	/**
	 * These keys are never read from input. setInputParameters derives each one by appending
	 * ".dbf" to the matching tablespace name, so a large-table tablespace named TBS_L gives
	 * TBS_L.dbf.
	 */
	public static final String TABLES_MEDIUM_DATAFILE_NAME				= "tab_medium_dbf_name";
	public static final String TABLES_SMALL_DATAFILE_NAME					= "tab_small_dbf_name";
	public static final String TABLES_STS_DATAFILE_NAME					= "tab_sts_dbf_name";
	public static final String TABLES_INFRA_DATAFILE_NAME					= "tab_infra_dbf_name";
	
	public static final String INDEXES_LARGE_DATAFILE_NAME				= "ind_large_dbf_name";
	public static final String INDEXES_MEDIUM_DATAFILE_NAME				= "ind_medium_dbf_name";
	public static final String INDEXES_SMALL_DATAFILE_NAME				= "ind_small_dbf_name";
	
	/**
	 * The INITIAL SIZE KEYS.
	 */
	public static final String TABLES_LARGE_INITIAL_SIZE					= "tab_large_initial_size";
	/**
	 * Initial sizes are required only on a non-upgrade Oracle install of in or NO_PROD; the infra
	 * key is not checked.
	 */
	public static final String TABLES_MEDIUM_INITIAL_SIZE					= "tab_medium_initial_size";
	public static final String TABLES_SMALL_INITIAL_SIZE					= "tab_small_initial_size";
	public static final String TABLES_STS_INITIAL_SIZE						= "tab_sts_initial_size";
	public static final String TABLES_INFRA_INITIAL_SIZE					= "tab_infra_initial_size";
	
	public static final String INDEXES_LARGE_INITIAL_SIZE					= "ind_large_initial_size";
	public static final String INDEXES_MEDIUM_INITIAL_SIZE				= "ind_medium_initial_size";
	public static final String INDEXES_SMALL_INITIAL_SIZE					= "ind_small_initial_size";
	
	/**
	 * The EXTENT SIZE KEYS.
	 */
	public static final String TABLES_LARGE_EXTENT_SIZE					= "tab_large_extent_size";
	/**
	 * Extent sizes follow the same rule as the initial sizes: required only on a non-upgrade
	 * Oracle in/NO_PROD install, with infra unchecked.
	 */
	public static final String TABLES_MEDIUM_EXTENT_SIZE				= "tab_medium_extent_size";
	public static final String TABLES_SMALL_EXTENT_SIZE					= "tab_small_extent_size";
	public static final String TABLES_STS_EXTENT_SIZE					= "tab_sts_extent_size";
	public static final String TABLES_INFRA_EXTENT_SIZE					= "tab_infra_extent_size";
	
	public static final String INDEXES_LARGE_EXTENT_SIZE					= "ind_large_extent_size";
	public static final String INDEXES_MEDIUM_EXTENT_SIZE				= "ind_medium_extent_size";
	public static final String INDEXES_SMALL_EXTENT_SIZE					= "ind_small_extent_size";
	
	/**
	 * The UNIFORM SIZE KEYS.
	 */
	public static final String TABLES_LARGE_UNIFORM_SIZE					= "tab_large_uniform_size";
	/**
	 * Uniform sizes follow the same rule as the initial and extent sizes, with infra unchecked.
	 */
	public static final String TABLES_MEDIUM_UNIFORM_SIZE					= "tab_medium_uniform_size";
	public static final String TABLES_SMALL_UNIFORM_SIZE					= "tab_small_uniform_size";
	public static final String TABLES_STS_UNIFORM_SIZE					= "tab_sts_uniform_size";
	public static final String TABLES_INFRA_UNIFORM_SIZE					= "tab_infra_uniform_size";
	
	public static final String INDEXES_LARGE_UNIFORM_SIZE					= "ind_large_uniform_size";
	public static final String INDEXES_MEDIUM_UNIFORM_SIZE				= "ind_medium_uniform_size";
	public static final String INDEXES_SMALL_UNIFORM_SIZE					= "ind_small_uniform_size";
	
	/**
	 * True = Create BIGFILE tablspaces. 
	 * False = Create regular tablespaces.
	 */
	public static final String USEBIGFILE							= "use_bigfile_for_tablespaces";

	/**
	 * The PRODUCT KEY.
	 */
	public static final String DDML_NAME			= "product";
	
	/**
	 * The Version name KEY.
	 */
	protected static final String PW_VERSION_NAME			= "pwVersion";

	/**
	 * The PW Version.
	 */
	public static final String PW_VERSION   		= "PW-I3V80-20070101";

	/** The suffix that appended to the ddml file that have to be installed */
	public static final String DDML_SUFFIX		= "ddmls.xml";
	/**
	 * These suffixes mark renamed copies of the control file. readDdmlFiles gives a ".failed" copy
	 * priority and renames it back. A ".uninstall" copy is deleted when the control file exists,
	 * and renamed back when the control file does not exist.
	 */
	public static final String DDML_UNINSTALL_SUFFIX	= ".uninstall";
	public static final String DDML_FAILED_SUFFIX	= ".failed";
	
	public static final String ETC_FOLDER			= "products/dbms/files/etc/";
	
	public static final String VERSIONS_FILENAME	= "versions.properties";

	/**
	 * readDdmlFiles rejects any control file whose root element has a different name.
	 */
	protected static final String MAIN_TAG			= "ddml-files";

	/**
	 * Both FILENAME_ATTR and NAME_ATTR read the "name" attribute. On DDML file elements it is a
	 * path relative to m_ddmlFolder; in getRealNameData it is the real object name.
	 */
	protected static final String FILENAME_ATTR		= "name";
	protected static final String DESC_ATTR			= "description";
	protected static final String COMMAND_ATTR		= "command";
	protected static final String USER_ATTR			= "user";
	/**
	 * An element whose event attribute differs from INSTALL, ignoring case, is skipped by
	 * getObjects; an element without the attribute is kept.
	 */
	protected static final String EVENT_ATTR		= "event";
	protected static final String NAME_ATTR			= "name";
	protected static final String PRODUCT_ATTR		= "product-name";

	/**
	 * getObjects maps the user attribute to one of these two values: DBA when it equals DBA
	 * ignoring case, regular otherwise, including when it is absent.
	 */
	protected static final String DBA_USER			= "DBA";
	protected static final String REGULAR_USER		= "regular";
	protected static final String EVENT_INSTALL		= "INSTALL";

	protected static final String STEP_INSTALL		= "CREATE";	
	/**
	 * setInputParameters compares its event argument to this value case-sensitively, so only
	 * exactly "UPGRADE" switches on upgrade handling.
	 */
	protected static final String STEP_UPGRADE		= "UPGRADE";

	/**
	 * Only root children with one of these two tags are handed to getObjects; other children are
	 * ignored there.
	 */
	public static final String PW_DDML_FILE_TAG		= "pw-ddml-file";
	public static final String PS_DDML_FILE_TAG		= "ps-ddml-file";

	protected static final String INSTALL_CLASS_TAG		= "install-class";
	protected static final String INSTALL_SERVICE_TAG	= "install-service";
	
	public static final String SQL_SCRIPT_TAG			= "sql-script";
	
	/**
	 * Default product of the no-argument setInputParameters. It is treated like "in" for the
	 * Oracle tablespace checks and the focal point rewrite, and it makes a missing password an
	 * error instead of a console prompt.
	 */
	public static final String NO_PRODUCT			= "NO_PROD";


	/**
	 * Both folder keys are required only on upgrade. The new folder replaces m_ddmlFolder and
	 * prefixes ddmlName, so it must end with a separator.
	 */
	public static final String OLD_DDML_PATH = "old-ddmls-folder";
	public static final String NEW_DDML_PATH = "new-ddmls-folder";
	
	/**
	 * Required only for mssql on a Windows OS flavor; only the value "true", ignoring case, turns
	 * Windows authentication on.
	 */
	public static final String WIN_AUTH = "use_win_authentication";
	/**
	 * The single value read under this key is copied to every filegroup registry path.
	 */
	public static final String FILEGROUP_NAME = "stats-fg-name";
	public static final String COLLATION = "collation";
	
	public static final String DATA_PATH = "data-path";
	public static final String DATA_SIZE = "data-size";
	public static final String DATA_GROWTH = "data-growth";
	
	public static final String LOG_PATH = "log-path";
	public static final String LOG_SIZE = "log-size";
	public static final String LOG_GROWTH = "log-growth";
	
	
	/** The product read from the input stream. */
	protected String m_inputStreamProduct	= null;

	/**
	 * Static and mutable, so it is shared by every installer in the process. setInputParameters
	 * resets it and, on upgrade, replaces it with the new DDML folder. The last call therefore
	 * decides where getObjects reads DDML files from.
	 */
	public static String m_ddmlFolder = "products/dbms/files/tables_definition/";

	/**
	 * The same SAX parser class name is handed to the SAXBuilder and to every DdmlFileReader.
	 */
	protected static final String DEFAULT_SAX_DRIVER_CLASS			= "org.apache.xerces.parsers.SAXParser";

	protected SAXBuilder builder;

	/**
	 * One logger shared by all installer instances; it is created when the class is loaded.
	 */
	protected static final Logger m_logger 	= LogService.loadLogger ("com.sydalia.shared.dbms.install", null, "IN", "INBA", null, null, false, null, InstanceServersController.getInstance()); 

	/**
	 * Create a schema installer with the given InputStream
	 *
	 * @param is The input stream.
	 * @param os The output stream.
	 */
	protected BaseSchemaInstaller (InputStream is, PrintStream os) {
		// Only the streams are kept here; parameters stays null until setInputParameters fills it.
		in				= is;
		out				= os;
		
		// Progress and error messages go to the same PrintStream passed in as os.
		m_outputHandler = new ScriptOutputHandler (Boolean.valueOf (true));
		m_outputHandler.setOutput (os);
		// The four result lists start empty so that getObjects can append to them.
		tables			= new ArrayList<Tables>();
		descriptions	= new ArrayList<String> ();
		users			= new ArrayList<String>();
		products		= new ArrayList<String>();
		m_outputHandler.setSetupMode (true);
	}
	
	/**
	 * Uses NO_PROD with no event, so the call is handled as a plain install.
	 */
	protected boolean setInputParameters () {
		return setInputParameters(NO_PRODUCT);
	}	
	
	/**
	 * Every UiMessage error raised in this class passes through here to the shared output handler.
	 */
	protected void reportError (UiMessage message) {
		m_outputHandler.reportProgressError (message);		
	}
	
	/**
	 * Reports message 17301 naming the missing key, with the module fixed as "Schema Installer";
	 * every caller returns false right after.
	 */
	protected void reportMissingParameter (String parameter) {
		m_logger.fine ("The parameter: " + parameter + " is missing");			
		UiMessage message = new UiMessage (17301, "Error getting %parameter% for %module%");
		message.setParameterSafe ("parameter", parameter);
		message.setParameterSafe ("module", "Schema Installer");
		reportError (message);
	}

	/**
	 * Passes a null event, so upgrade handling stays off.
	 */
	protected boolean setInputParameters (String product) {
		return setInputParameters(product, null);
	}

	/**
	 * Fills the parameter map from the input stream when one was given, otherwise from the
	 * registry, then checks keys in a fixed order, copying each into its field. Most missing keys
	 * are reported and end the call with false; the tablespace and size checks return false
	 * without a message. It then probes the database, builds ddmlName, and rewrites registry
	 * entries. It returns true only when every step succeeds.
	 */
	protected boolean setInputParameters (String product, String event) {
		String inputStreamProduct = null;

		boolean isUpgrade = false;
		// The comparison is case-sensitive, so an event of "upgrade" in lower case is treated as
		// an install.
		if (event != null && event.equals(STEP_UPGRADE)) {
			isUpgrade = true;
		}

		m_logger.fine("start setInputParameters for product: "+product);
		if(in != null)
		{
			m_logger.fine("input stream is not null");
			
			// The stream path: key/value pairs are read from in, and out is handed to the reader
			// as well.
			parameters = ParametersReader.getParameterAsMap (in, out);
			
			// generate the i3-fp hash
			 try {
				 // Adds the hash under the key i3fpHash; if computing it throws, the key is left
				 // out and setup continues.
				 SiteConfigParms siteConf = new SiteConfigParms();
				 String i3FPHash = siteConf.getI3FPHash();

				 parameters.put("i3fpHash", i3FPHash);
			 } catch (Exception exp) {
			 }
			
//			get product from the parameter entered  
			inputStreamProduct = parameters.get("product");
			// A product key in the stream overrides the product argument when shortDdmlName is set
			// below.
			m_inputStreamProduct = inputStreamProduct;
			m_logger.fine("inputStreamProduct: "+ inputStreamProduct);

		}
		else
		{
			// Read the parameters from registry
			try {
				// The registry path: inputStreamProduct stays null, so the product argument
				// decides shortDdmlName, and the password is decrypted later.
				InstallParamsManager ipm = new InstallParamsManager (true);
				parameters = ipm.getParams ();
			}
			catch (PssInternalException pie) {
				UiMessage message = new UiMessage (8532, "Unable to get parameters");
				reportError (message);				
				m_logger.log (Level.SEVERE,"6600001" , null, null, pie);
				return false;
			}
		}		

		
		// A null map from either source stops the call before any field is set.
		if (parameters == null) {
			m_logger.fine("parameters is null and exit the setInputParameters");
			return false;
		}
		
		if (inputStreamProduct != null) {
			// Upper-casing means a product of "in" becomes IN. The comparisons below mix equals
			// and equalsIgnoreCase, and the exact ones such as UDTUN rely on this step.
			shortDdmlName = EnhancedString.upper (inputStreamProduct);
		} else {
			shortDdmlName = EnhancedString.upper (product);
		}
		
		m_logger.fine("shortDdmlName: " + shortDdmlName);
		
		// Set the PWD parameter to the directory the installer is run from
		parameters.put (PWD, System.getProperty ("user.dir"));

		parameters.put (FILE_SEPARATOR, System.getProperty ("file.separator"));

		// PWD, the file separator and the version name are put after reading, so they override any
		// input values stored under the same keys.
		parameters.put (PW_VERSION_NAME, PW_VERSION);

		// The udb and mssql branches below ignore case, while the Oracle branch, the mssql
		// credential copy and getConnectionFromDriver match the exact lowercase strings.
		dbmsType = parameters.get (DBMS);		
		if (dbmsType == null) {
			reportMissingParameter (DBMS);			
			return false;
		}
		m_logger.fine("DBMS: "+ dbmsType);

		// Falls back to the db_server key. When both keys are missing, the error names "host".
		host = parameters.get (HOST);
		//if host key is not found, use the value of the db_server key as the hostname
		if (host == null) {	
			if ((host = parameters.get (DB_SERVER)) == null) {
				reportMissingParameter (HOST);				
				return false;
			}			
		}
		m_logger.fine("HOST: "+host);
		
//		 get the key value for installation type
		installationType = parameters.get (INSTALLATION_TYPE);
		// The installation type is optional and is handed unchanged to every DdmlFileReader.
		m_logger.fine("INSTALLATION_TYPE: "+installationType);
		
		// The sid is required for every DBMS type, mssql included, before any DBMS-specific branch
		// runs.
		sid = parameters.get (SID);
		if (sid == null) {
			reportMissingParameter (SID);
			return false;
		}
		m_logger.fine("SID: "+ sid);
		
		m_srvName = parameters.get (SERVICE_NAME);
		// The service name is optional and is passed to JdbcUrlBuilder as given.
		m_logger.fine("SERVICE_NAME: "+m_srvName);
		
		//UDB and SQLSERVER need an instance, all but SQLSERVER need a port
		if(dbmsType.equalsIgnoreCase("udb")) {
			// For udb the instance name is required.
			m_instanceName = parameters.get(INSTANCE_NAME);
			
			if (m_instanceName == null) {
				reportMissingParameter (INSTANCE_NAME);	
				return false;
			}
			else
				m_logger.fine("INSTANCE_NAME: " + m_instanceName);
			
			// Only for UDTUN, server-operation and instance-admin-mode are required, and some of
			// their values end the run early.
			if (shortDdmlName.equals("UDTUN")) {
				serverOperation = parameters.get (SERVER_OPERATION);
			
				if (serverOperation == null) {				
					reportMissingParameter (SERVER_OPERATION);
					return false;				
				}
				else
					m_logger.fine("SERVER OPERATION: " + serverOperation);
				
				instanceAdminMode = parameters.get (INSTANCE_ADMIN_MODE);
				
				if (instanceAdminMode == null) {				
					reportMissingParameter (INSTANCE_ADMIN_MODE);
					return false;				
				}
				else
					m_logger.fine("INSTANCE ADMIN MODE: " + instanceAdminMode);
				
				// For example, serverOperation "rename" reports done to the output handler and
				// returns false, so no schema work follows. A failure to report done is only
				// logged.
				if (serverOperation.equals("relocate") || serverOperation.equals("rename")) {
					m_logger.fine ("DBMS: " + dbmsType + " PRODUCT: " + shortDdmlName + " SERVER OPERATION: " + serverOperation + " thus, aborting.");
					try {
						m_outputHandler.done ();
					}
					catch (PssInternalException pie) {
						m_logger.fine ("Fail to report done status", pie);
					}
					return false;
				}
				
				// The admin modes move, rename and rename_move end the run the same way as the
				// server operations above.
				if (instanceAdminMode.equals("move") || instanceAdminMode.equals("rename") || instanceAdminMode.equals("rename_move")) {
					m_logger.fine ("DBMS: " + dbmsType + " PRODUCT: " + shortDdmlName + " INSTANCE ADMIN MODE: " + instanceAdminMode + " thus, aborting.");
					try {
						m_outputHandler.done ();
					}
					catch (PssInternalException pie) {
						m_logger.fine ("Fail to report done status", pie);
					}
					return false;
				}
			}
		}
		if(dbmsType.equalsIgnoreCase("mssql"))
		{
			// mssql also requires an instance name but never reads the port key here;
			// getConnectionFromDriver takes the mssql port from the connection pool registry
			// instead.
			m_instanceName = parameters.get(INSTANCE_NAME);
			
			if (m_instanceName == null) {
				reportMissingParameter (INSTANCE_NAME);	
				return false;
			}
			else
				m_logger.fine("INSTANCE_NAME: "+ m_instanceName);

			// get the key value for the filegroup name (MSSQL only)
			filegroupName = parameters.get(FILEGROUP_NAME);

			// store all filegroup names in the registry (MSSQL only)
			try
			{
				// The one filegroup value is written for every category, both to DdmlFilesReader
				// and to the registry. Any exception is only logged as a warning, and setup
				// continues.
				QuickRegistry.createDir (FILE_GROUP_NAME_REGISTRY_PATH);
				DdmlFilesReader.setFileGroupName(STATS_TABLE_FILE_GROUP_NAME_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(STATS_TABLE_FILE_GROUP_NAME_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(NORMALIZED_TABLE_FILE_GROUP_NAME_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(NORMALIZED_TABLE_FILE_GROUP_NAME_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(STS_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(STS_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(AVAIL_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(AVAIL_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(BASELINE_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(BASELINE_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(ENVIRONMENT_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(ENVIRONMENT_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(EVENTS_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(EVENTS_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(INTERNAL_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(INTERNAL_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				DdmlFilesReader.setFileGroupName(INDEX_FILE_GROUPS_REGISTRY_PATH,filegroupName);
				QuickRegistry.setValue(INDEX_FILE_GROUPS_REGISTRY_PATH, filegroupName);
				

			}
			catch(Exception e)
			{
				m_logger.warning("6600007", "Failed to set filegroup name to registry.", (Object[])null, e);
			}
		}
		else
		{
			// Get the DB port
			m_port = parameters.get (PORT);
			// Every DBMS except mssql needs the port. It stays a string here;
			// getConnectionFromDriver parses it, and a non-numeric value fails there.
			if (m_port == null) {
				reportMissingParameter (PORT);
				return false;				
			}
			m_logger.fine("PORT: "+ m_port);			
		}
		
		// The application user is required for every DBMS.
		m_userid = parameters.get (USERID);
		if (m_userid == null) {
			reportMissingParameter (USERID);	
			return false;			
		}
		m_logger.fine("USERID: "+ m_userid);
		
		boolean isManualPassword = false;
		m_password = parameters.get (PASSWORD);
		// A missing password is an error for NO_PROD. Any other product asks on the console, where
		// the password must be typed twice and the two entries must match.
		if (m_password == null) {
			if (product.equals(NO_PRODUCT)) {
				reportMissingParameter (PASSWORD);	
				return false;				
			}
			m_password = PasswordReader.readAndVerifyPassword (
					"Please enter " + m_userid + "'s password: ","Please retype Password: ", "Passwords do not match!");
			isManualPassword = true;
		}
		//decrypt the password read from the registry parameters unless it was typed in
		if (in == null && !isManualPassword) {
			// Registry passwords are stored encrypted and are decrypted here. A decrypt failure
			// leaves m_password as read, and a typed password is never decrypted.
			try {
				m_password = new I3Encrypt ().decrypt (m_password);
			}
			catch (Exception e) {
				
			}
		}
		
		// Exact match on "oracle". Only a use_bigfile_for_tablespaces value of exactly "false"
		// sets use_big_file to a single space; any other value, or no value, sets it to BIGFILE.
		if (dbmsType.equals("oracle")) {
			String useBigFile = parameters.get (USEBIGFILE);

			if ((useBigFile != null) && (useBigFile.equals("false")))	{
				parameters.put(ISBIGFILE, " ");
			}
			else {
				parameters.put(ISBIGFILE, "BIGFILE");
			}
			
			// ORTUN repeats the UDTUN checks and also requires the logical host.
			if (shortDdmlName.equals("ORTUN")) {
				serverOperation = parameters.get (SERVER_OPERATION);
			
				if (serverOperation == null) {				
					reportMissingParameter (SERVER_OPERATION);
					return false;				
				}
				else
					m_logger.fine("SERVER OPERATION: " + serverOperation);
				
				instanceAdminMode = parameters.get (INSTANCE_ADMIN_MODE);
				
				if (instanceAdminMode == null) {				
					reportMissingParameter (INSTANCE_ADMIN_MODE);
					return false;				
				}
				else
					m_logger.fine("INSTANCE ADMIN MODE: " + instanceAdminMode);
				
				logical_host = parameters.get (LOGICAL_HOST);
			
				if (logical_host == null) {				
					reportMissingParameter (LOGICAL_HOST);
					return false;				
				}
				else
					m_logger.fine("ORACLE LOGICAL HOST NAME: " + logical_host);
				
				if (serverOperation.equals("relocate") || serverOperation.equals("rename")) {
					m_logger.fine ("DBMS: " + dbmsType + " PRODUCT: " + shortDdmlName + " SERVER OPERATION: " + serverOperation + " thus, aborting.");
					try {
					m_outputHandler.done ();
					}
					catch (PssInternalException pie) {
						m_logger.fine ("Fail to report done status", pie);
					}
					return false;
				}
				
				if (instanceAdminMode.equals("move") || instanceAdminMode.equals("rename") || instanceAdminMode.equals("rename_move")) {
					m_logger.fine ("DBMS: " + dbmsType + " PRODUCT: " + shortDdmlName + " INSTANCE ADMIN MODE: " + instanceAdminMode + " thus, aborting.");
					try {
					m_outputHandler.done ();
					}
					catch (PssInternalException pie) {
						m_logger.fine ("Fail to report done status", pie);
					}
					return false;
				}
			}
				
			if (!isUpgrade) {
				//the DBA user is required only if the product is INFRA
				dbaUserid = parameters.get (DBA_USERID);
				if (dbaUserid == null) {
					if (shortDdmlName.equalsIgnoreCase("in")) {
						reportMissingParameter (DBA_USERID);	
							return false;
					}
					else
						m_logger.fine("DBA_USERID: "+ dbaUserid);
				}
			}
				
			if (!isUpgrade) {
				// The DBA password follows the same rule as the DBA user: required only for
				// product in, and not read at all on upgrade.
				dbaPassword = parameters.get(DBA_PASSWORD);			
				if ((dbaPassword == null) && (shortDdmlName.equalsIgnoreCase("in"))) {
					reportMissingParameter (DBA_PASSWORD);	
					return false;				
				}
			}
			// For in or NO_PROD on Oracle, all seven tablespace names must be present. On upgrade
			// they are first overwritten with the focal point registry values.
			if (shortDdmlName.equalsIgnoreCase("in") || shortDdmlName.equalsIgnoreCase(NO_PRODUCT)) {
				//on upgrade take the tablespace names from the focal point registry.
				if (isUpgrade) {
					try {
						// Each focal point value replaces the matching input value in the map,
						// whatever the input held.
						String largeTbsName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + TABLES_LARGE_TABLESPACE_NAME);
						//override the field parameter map with the corresponding value from focal point.
						parameters.put(TABLES_LARGE_TABLESPACE_NAME, largeTbsName);
						
						String mediumTbsName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + TABLES_MEDIUM_TABLESPACE_NAME);
						parameters.put(TABLES_MEDIUM_TABLESPACE_NAME, mediumTbsName);
						
						String smallTbsName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + TABLES_SMALL_TABLESPACE_NAME);
						parameters.put(TABLES_SMALL_TABLESPACE_NAME, smallTbsName);
						
						String stsTbsName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + TABLES_STS_TABLESPACE_NAME);
						parameters.put(TABLES_STS_TABLESPACE_NAME, stsTbsName);
						
						String largeIndxName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + INDEXES_LARGE_TABLESPACE_NAME);
						parameters.put(INDEXES_LARGE_TABLESPACE_NAME, largeIndxName);
						
						String meduimIndxName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + INDEXES_MEDIUM_TABLESPACE_NAME);
						parameters.put(INDEXES_MEDIUM_TABLESPACE_NAME, meduimIndxName);
						
						String smallIndxName = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/" + INDEXES_SMALL_TABLESPACE_NAME);
						parameters.put(INDEXES_SMALL_TABLESPACE_NAME, smallIndxName);	
					} catch (PssInternalException pie) {
						// A registry read failure is logged as severe but does not stop the call.
						// The null checks below still decide whether setup continues.
						m_logger.log(Level.SEVERE,"6600006", 
								null, new Object[] {"products/i3fp/registry/products/pw/focalpoint.xml"}, pie);
					}
				}
				// These checks return false without reporting a message, unlike the earlier
				// missing-parameter checks.
				if (parameters.get (TABLES_LARGE_TABLESPACE_NAME) == null)
					return false;
				

				if (parameters.get (TABLES_MEDIUM_TABLESPACE_NAME) == null)
					return false;
				

				if (parameters.get (TABLES_SMALL_TABLESPACE_NAME) == null)
					return false;
				

				if (parameters.get (INDEXES_LARGE_TABLESPACE_NAME) == null)
					return false;
			

				if (parameters.get (INDEXES_MEDIUM_TABLESPACE_NAME) == null)
					return false;
				

				if (parameters.get (INDEXES_SMALL_TABLESPACE_NAME) == null)
					return false;
				
				if (parameters.get (TABLES_STS_TABLESPACE_NAME) == null)
					return false;
				
				if (!isUpgrade) {
					// Sizes are required only on a fresh install; an upgrade keeps the existing
					// tablespaces.
					if (parameters.get(TABLES_LARGE_INITIAL_SIZE) == null)
						return false;
					

					if (parameters.get(TABLES_MEDIUM_INITIAL_SIZE) == null)
						return false;
					

					if (parameters.get(TABLES_SMALL_INITIAL_SIZE) == null)
						return false;

					if (parameters.get(TABLES_STS_INITIAL_SIZE) == null)
						return false;
					

					if (parameters.get(INDEXES_LARGE_INITIAL_SIZE) == null)
						return false;
					

					if (parameters.get(INDEXES_MEDIUM_INITIAL_SIZE) == null)
						return false;
					

					if (parameters.get(INDEXES_SMALL_INITIAL_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_LARGE_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_MEDIUM_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_SMALL_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_STS_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (INDEXES_LARGE_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (INDEXES_MEDIUM_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (INDEXES_SMALL_EXTENT_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_LARGE_UNIFORM_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_MEDIUM_UNIFORM_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_SMALL_UNIFORM_SIZE) == null)
						return false;
					

					if (parameters.get (TABLES_STS_UNIFORM_SIZE) == null)
						return false;
					

					if (parameters.get (INDEXES_LARGE_UNIFORM_SIZE) == null)
						return false;
					

					if (parameters.get (INDEXES_MEDIUM_UNIFORM_SIZE) == null)
						return false;
					

					if (parameters.get (INDEXES_SMALL_UNIFORM_SIZE) == null)
						return false;					
				}
			}
		}
		else if (dbmsType.equals("mssql")) {
			 // SQL Server reuses the application credentials as the DBA credentials.
			 dbaUserid		= m_userid;
			 dbaPassword	= m_password;			
		}
		
		// The OS flavor is required for every DBMS and is checked after the DBMS-specific
		// branches.
		osFlavor = parameters.get (OS_FLAVOR);
		if(osFlavor == null){
			reportMissingParameter (OS_FLAVOR);
			return false;
		}
		
		m_logger.fine("OS_FLAVOR: "+osFlavor);
		//get the MSSql login authentication type from the parameters
		if(osFlavor.equalsIgnoreCase("Windows") && dbmsType.equalsIgnoreCase("mssql"))
		{
			// Checked only for mssql on Windows. Any value other than "true", ignoring case,
			// leaves Windows authentication off.
			String useWinAuthenticationStr = null;
			if( (useWinAuthenticationStr = parameters.get(WIN_AUTH)) ==null)
			{
				reportMissingParameter (WIN_AUTH);	
				return false;				
			}
			if(useWinAuthenticationStr.equalsIgnoreCase("true"))
				useWinAuthentication = true;
			
			try{
				// Writes the authentication flag under the focal point registry. Registry errors
				// here are ignored, and the in-memory flag still governs the probe connection
				// below.
				QuickRegistry.createDir("registry/products/pw/focalpoint/");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/use_win_authentication", useWinAuthentication);
				QuickRegistry.getTree("registry/products/pw/focalpoint/","products/dbms/files/tmp/pw_params.backup");
			}
			catch(PssInternalException e)
			{}
		}
		m_logger.fine("WIN_AUTH: "+useWinAuthentication);
		
		// The old DDML folder is stored only; on upgrade its absence is an error.
		upgradeOldDDMLPath = parameters.get (OLD_DDML_PATH);	
		if (upgradeOldDDMLPath == null) {
			if (isUpgrade) {
				reportMissingParameter (OLD_DDML_PATH);
				return false;
			}
		}
		m_logger.fine("OLD_DDML_PATH: "+upgradeOldDDMLPath);
		
		// On upgrade the new DDML folder becomes both the DDML folder and the prefix of ddmlName.
		upgradeNewDDMLPath = parameters.get (NEW_DDML_PATH);	
		if (upgradeNewDDMLPath == null) {
			if (isUpgrade) {
				reportMissingParameter (NEW_DDML_PATH);
				return false;
			}
		}
		m_logger.fine("NEW_DDML_PATH: "+upgradeNewDDMLPath);

		Connection tempConn = null;
		
		try {					
			// Opens a probe connection to learn whether partitions are in use and which DBMS
			// version is running; both values are handed to every DdmlFileReader. Connection
			// errors are already reported inside getConnectionFromDriver, while failures of the
			// two lookups return false without a message.
			tempConn = getConnectionFromDriver();
			DBUtility dbUtill = DBUtility.handlerFactory(dbmsType);			
			usePartitions = dbUtill.isUsedPartition(tempConn);			
			m_dbmsVersion = ConnectionPoolsDefinition.getInstance().getDbmsVersion(tempConn, dbmsType);			
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block closes the probe connection on both success and failure; a close
			// error is ignored.
			if (tempConn != null) {
				try {
					tempConn.close();
					tempConn = null;
				} catch (Exception ex) {
					
				}
			}
		}
		
		m_logger.fine("USE_PARTITIONS: "+usePartitions);
		m_logger.fine("DBMS_VERSION: "+m_dbmsVersion);
		
		// For product in on Oracle the name becomes
		// products/dbms/files/tables_definition/in_oracle_ddmls.xml. On upgrade the same file name
		// goes under the new DDML folder.
		String sn = EnhancedString.lower (shortDdmlName);
		// Reset on every call, so a previous upgrade's folder does not carry over into an install.
		m_ddmlFolder  = "products/dbms/files/tables_definition/";
		
		if(isUpgrade){
			ddmlName = getUpgradeNewDDMLPath() + sn + "_" + dbmsType + "_" + DDML_SUFFIX;
			m_ddmlFolder = getUpgradeNewDDMLPath();
		}
		else {
			ddmlName = m_ddmlFolder + sn + "_" + dbmsType + "_" + DDML_SUFFIX;
		}
		
		m_logger.fine("ddmlName: "+ddmlName);

		// For in or NO_PROD the focal point subtree is deleted and recreated, so only values
		// written from here on remain in it. A failed delete is ignored; a failed write is
		// reported with message 8552.
		if ( (shortDdmlName.equalsIgnoreCase("in")) || (shortDdmlName.equalsIgnoreCase(NO_PRODUCT)) ) {
			try {
			//we want to remove the existing values in files
			// in order to set new ones.
				try{
					// remove the file from registry for new value
					m_logger.fine("deleting focalpoint.xml file");
					QuickRegistry.delete("/registry/products/pw/focalpoint/"); }
				catch(Exception e){}

					// create the file for the new values to be placed
					m_logger.fine("creating focalpoint.xml file");
				QuickRegistry.createDir("/registry/products/pw/focalpoint/");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/partitioned", usePartitions);					
				//store the data file names of the tablespaces (oracle only).
				
				if(dbmsType.equals("oracle")){
				m_logger.fine("writing oracle data files names to focalpoint.xml file");
				// Each Oracle data file name is put into the map and written to the registry with
				// the same value: its tablespace name plus ".dbf".
				parameters.put(TABLES_LARGE_DATAFILE_NAME,parameters.get(TABLES_LARGE_TABLESPACE_NAME)+".dbf");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + TABLES_LARGE_DATAFILE_NAME, (parameters.get(TABLES_LARGE_TABLESPACE_NAME)+".dbf"));
				parameters.put(TABLES_MEDIUM_DATAFILE_NAME,parameters.get(TABLES_MEDIUM_TABLESPACE_NAME)+".dbf");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + TABLES_MEDIUM_DATAFILE_NAME, (parameters.get(TABLES_MEDIUM_TABLESPACE_NAME)+".dbf"));
				parameters.put(TABLES_SMALL_DATAFILE_NAME,parameters.get(TABLES_SMALL_TABLESPACE_NAME)+".dbf");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + TABLES_SMALL_DATAFILE_NAME, (parameters.get(TABLES_SMALL_TABLESPACE_NAME)+".dbf"));
				parameters.put(INDEXES_LARGE_DATAFILE_NAME,parameters.get(INDEXES_LARGE_TABLESPACE_NAME)+".dbf");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + INDEXES_LARGE_DATAFILE_NAME, (parameters.get(INDEXES_LARGE_TABLESPACE_NAME)+".dbf"));
				parameters.put(INDEXES_MEDIUM_DATAFILE_NAME,parameters.get(INDEXES_MEDIUM_TABLESPACE_NAME)+".dbf");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + INDEXES_MEDIUM_DATAFILE_NAME, (parameters.get(INDEXES_MEDIUM_TABLESPACE_NAME)+".dbf"));
				parameters.put(INDEXES_SMALL_DATAFILE_NAME,parameters.get(INDEXES_SMALL_TABLESPACE_NAME)+".dbf");				
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + INDEXES_SMALL_DATAFILE_NAME, (parameters.get(INDEXES_SMALL_TABLESPACE_NAME)+".dbf"));				
				parameters.put(TABLES_STS_DATAFILE_NAME,parameters.get(TABLES_STS_TABLESPACE_NAME)+".dbf");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + TABLES_STS_DATAFILE_NAME, (parameters.get(TABLES_STS_TABLESPACE_NAME)+".dbf"));
				parameters.put(TABLES_INFRA_DATAFILE_NAME,parameters.get(TABLES_INFRA_TABLESPACE_NAME)+".dbf");				
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/" + TABLES_INFRA_DATAFILE_NAME, (parameters.get(TABLES_INFRA_TABLESPACE_NAME)+".dbf"));
				}
			}
			catch (PssInternalException e) {
				UiMessage message = new UiMessage (8552, "Unable to write to installation file %file%");
				message.setParameterSafe ("file", "products/i3fp/registry/products/pw/focalpoint.xml");
				reportError (message);
				m_logger.log(Level.SEVERE,"6600004", 
						null, new Object[] {"products/i3fp/registry/products/pw/focalpoint.xml"}, e);
				return false;
			}
		}		
		
		try {
			// Products other than pw, in, NO_PROD, ORTUN and DBTUN are recorded under installed,
			// keyed by their code. Because shortDdmlName is upper case, the exact matches on ORTUN
			// and DBTUN work.
			if ((!shortDdmlName.equalsIgnoreCase("pw")) && (!shortDdmlName.equalsIgnoreCase("in")) &&
				(!shortDdmlName.equalsIgnoreCase(NO_PRODUCT)) && (!shortDdmlName.equals("ORTUN")) &&
				(!shortDdmlName.equals("DBTUN"))) {
				m_logger.fine("add "+ shortDdmlName + " to the installed list");
				QuickRegistry.setValue("/registry/products/pw/focalpoint/installed/"+shortDdmlName, shortDdmlName);
			}
			return true;
		}
		catch(PssInternalException e) {
			UiMessage message = new UiMessage (8552, "Unable to write to installation file %file%");
			message.setParameterSafe ("file", "products/i3fp/registry/products/pw/focalpoint.xml");
			reportError (message);
			m_logger.log(Level.SEVERE,"6600004", 
					null, new Object[] {"products/i3fp/registry/products/pw/focalpoint.xml"}, e);
			return false;	
		}		
	}

	/**
	 * Reads the child element named objectName and stores its name attribute in the parameter map
	 * under that same key. A missing child or an empty name reports message 8534 and returns
	 * false.
	 */
	protected boolean getRealNameData(Element tablespaceRoot, String objectName)
	{
		Element tablespaceElement =  tablespaceRoot.getChild(objectName);

		if ( (tablespaceElement != null) && (!tablespaceElement.getAttributeValue(NAME_ATTR).equals("")) )
		{
			parameters.put(objectName,tablespaceElement.getAttributeValue(NAME_ATTR));
			return true;
		}
		else {
			UiMessage message = new UiMessage (8534, "name not set for %object%.");
			message.setParameterSafe ("object", objectName);
			reportError (message);						
			return false;
		}
	}
	
	/**
	 * Needs ddmlName and m_ddmlFolder from a successful setInputParameters. It restores any
	 * renamed control file, parses it, loads each listed DDML file, and then gathers the class and
	 * script elements.
	 */
	protected boolean readDdmlFiles() {
		builder = new SAXBuilder(DEFAULT_SAX_DRIVER_CLASS);
		
		File file = null;
		Document doc;

		try { 
			// Example: if ddmlName plus .failed exists, it is renamed back to ddmlName and the
			// .uninstall copy is left alone. Otherwise an existing control file wins and the
			// .uninstall copy is deleted, or a missing control file is restored from the
			// .uninstall copy.
			file = new File(ddmlName + DDML_FAILED_SUFFIX);

			if (file.exists()) {
				file.renameTo(new File(ddmlName));
			}
			else {
				file = new File(ddmlName + DDML_UNINSTALL_SUFFIX);
				
				File ddmlFile = new File(ddmlName);
				
				if (ddmlFile.exists()){
					if (file.exists()){
						file.delete();
					}
				} else {
					if (file.exists()){
						file.renameTo(new File(ddmlName));
					}
				}
			}
			file = new File(ddmlName);
			// Any exception, including a missing file or a parse error, reports message 8533 with
			// the exception text flattened onto one line.
			doc = builder.build(file);
		} catch (Exception e) {
			UiMessage message = new UiMessage (8533, 
					"Unable to read installation control file: %file%. The following error occurred: %message%.");
			message.setParameterSafe ("file", ddmlName);
			if (e.getMessage() != null) {
				message.setParameterSafe ("message", StringUtil.
						findAndReplace (e.getMessage(), "\n", " "));			
			} else {
				message.setParameterSafe ("message", e.getMessage());
			}
			reportError (message);						
			return false;
		}
	
		Element root = doc.getRootElement();
		
		if (!root.getName().equals(MAIN_TAG)) {
			UiMessage message = new UiMessage (8534, 
			"Invalid root element found in installation control file: %file%.");
			message.setParameterSafe ("file", ddmlName);
			reportError (message);						
			return false;
		}
		
		// Collects the DDML file elements in document order, which fixes the order of the four
		// result lists.
		List<Element> elementsList = XmlUtility.getChildren (root);
		List<Element> filesList = new ArrayList<Element>();
		
		for (int counter = 0 ; counter < elementsList.size() ; counter++) {
			Element elem = elementsList.get (counter);
			if (elem.getName().equals(PS_DDML_FILE_TAG) || elem.getName().equals(PW_DDML_FILE_TAG))
				filesList.add (elem);
		}
			
		//creates each file and it's tables and fields ArrayList.				
		if (!getObjects (filesList))
			return false;

		// These lists are read only after every DDML file has loaded; when getObjects fails, they
		// keep their earlier values.
		installClasses = XmlUtility.getChildren (root, INSTALL_CLASS_TAG);
		serviceClasses = XmlUtility.getChildren (root, INSTALL_SERVICE_TAG);
		sqlScriptFiles = XmlUtility.getChildren (root, SQL_SCRIPT_TAG);

		return true;
	}

	/**
	 * Builds a DdmlFileReader for each element whose event is absent or INSTALL, giving it the
	 * full parameter map and reading m_ddmlFolder plus the name attribute. The first read
	 * exception or invalid result reports message 8535 and returns false; entries from earlier
	 * files stay in the lists.
	 */
	private boolean getObjects (List<Element> filesList) {
		Iterator<Element> i = filesList.iterator();
		while (i.hasNext()) {
			Element element = i.next();		
			boolean skip = false;

			String event = element.getAttributeValue (EVENT_ATTR);
			if (event != null) {
				if (!event.equalsIgnoreCase(EVENT_INSTALL))
					skip = true;
			}

			if (!skip) {
				// Create the tables that are in this DDML file
				DdmlFileReader reader = null;				
				// Collects the reader's output; it is used only as the error text when the tables
				// turn out invalid.
				ByteArrayOutputStream ddmlLog = null;				
				try {
					reader = new DdmlFileReader (DEFAULT_SAX_DRIVER_CLASS, parameters, dbmsType, usePartitions, installationType, m_dbmsVersion);
					ddmlLog = new ByteArrayOutputStream ();
					PrintStream ddmlPrint =new PrintStream (ddmlLog);
					reader.read(m_ddmlFolder + element.getAttributeValue (FILENAME_ATTR), null, ddmlPrint);
				} catch (Exception e) {
					UiMessage message = new UiMessage (8535,
							"Unable to create database entities from DDML file: %file%. The following error occurred: %message%.");					
					message.setParameterSafe ("file", element.getAttributeValue (FILENAME_ATTR));
					if (e.getMessage() != null) {
						message.setParameterSafe ("message", StringUtil.
								findAndReplace (e.getMessage(), "\n", " "));			
					} else {
						message.setParameterSafe ("message", e.getMessage());
					}
					reportError (message);						
					return false;
				}

				// A read that throws nothing can still give invalid tables; the captured log then
				// explains why.
				if (!reader.getTables().isValid()) {
					UiMessage message = new UiMessage (8535,
							"Unable to create database entities from DDML file: %file%. The following error occurred: %message%.");				
					message.setParameterSafe ("file", element.getAttributeValue (FILENAME_ATTR));
					
					message.setParameterSafe ("message", ddmlLog.toString());
					
					reportError (message);	
					
					return false;
				}
									
				
				// Missing attributes get defaults so the four lists stay the same length.
				String description = element.getAttributeValue(DESC_ATTR);
				if (description == null) {
					description = "";
				}
				
				// Check if the user is a DBA
				String user = element.getAttributeValue(USER_ATTR);
				if ((user != null) && (user.equalsIgnoreCase(DBA_USER))) {
					user = DBA_USER;
				} else {
					user = REGULAR_USER;
				}
				
				// Get the product name.
				String productName = element.getAttributeValue (PRODUCT_ATTR);
				if (productName == null) {
					productName = "?";
				}	

				// All four appends happen together after validation, which keeps index i aligned
				// across the lists.
				tables.add (reader.getTables());
				descriptions.add(description);
				users.add(user);	
				products.add(productName);
			}
		}
		
		return true;
	}
	
	/**
	 * Picks connection settings by DBMS type, builds a JDBC URL, loads and registers the driver
	 * class, and connects. Oracle uses the parsed port, the sid and no instance name, with DBA
	 * credentials when both are set. udb uses the port, the sid and the instance. mssql uses
	 * "master", the instance and the registry port. Any other type keeps port 0 and "master". The
	 * caller owns the returned connection and must close it.
	 */
	protected Connection getConnectionFromDriver() throws Exception {
  		
        Connection tempConn = null;

    	try {
     		
    		
    		int port = 0;
    		String dbName = "master";
    		String instanceName = m_instanceName;
    		String userid = m_userid;
    		String password = m_password;
    		if (dbmsType.equals("oracle")) {
    			// Integer.parseInt throws NumberFormatException for a non-numeric port; the catch
    			// below reports it and rethrows.
    			port = Integer.parseInt(m_port);
    			dbName = sid;
    			instanceName = null;
    			if(dbaUserid!=null&&dbaPassword!=null)
    			{
    				userid = dbaUserid;
    				password = dbaPassword;
    			}
    		} else if (dbmsType.equals("udb")) {
    			port = Integer.parseInt(m_port);
    			dbName = sid;
    		} else if(dbmsType.equals("mssql")){
    			try {
    				// The port stays 0 when the registry read fails or the stored value is not a
    				// number.
    				String sqlPort =QuickRegistry.getValue("registry/connection-pools/jdbc/pools/pw/port");
        			if (sqlPort!=null) {
        				try{
        					port = Integer.parseInt(sqlPort);
        				} catch (Exception exp) {
        					m_logger.fine("invalid port in registry: " + sqlPort);
        				}
        			}
    			} catch (PssInternalException exp) {
    				
    			}
    		}
    		
    		String useWin="false";
    		if (useWinAuthentication)
    			useWin="true";          
    		
    		String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(dbmsType), host, port, dbName, null, null, instanceName, userid, password, m_srvName,useWin);
            // keep the password out of the log
            String loggedUrl = (url != null && password != null && !password.isEmpty()) ? url.replace(password, "****") : url;
            m_logger.config("1000026", null, new Object[] {"Connection URL: " + loggedUrl});

            // A new driver instance is created and registered with DriverManager on every call.
            Driver driver = (Driver) Class.forName(JdbcUrlBuilder.getDriverClassName(dbmsType)).newInstance();
            DriverManager.registerDriver (driver);

            // With Windows authentication only the URL is passed; otherwise the chosen userid and
            // password are passed as well.
            if(!useWinAuthentication)
            	tempConn = DriverManager.getConnection(url, userid, password);
            else
            	tempConn = DriverManager.getConnection(url);
            
    	} catch (Exception e) {
			
			// Every failure in this method, whatever its cause, is reported as message 8250 and
			// logged, then rethrown so callers such as setInputParameters can return false.
			UiMessage message = new UiMessage (8250,"Unable to determine database edition: %reason%");
			message.setParameterSafe ("reason", e.getMessage());
			reportError (message);
			m_logger.log(Level.SEVERE,"6600003", null, new Object[] {e.getMessage()}, e);
			
			throw e;
		}

        return tempConn;
    	
	}

	/**
	 * Returns the old DDML folder as read from the parameters, or null when the key was absent.
	 */
	protected String getUpgradeOldDDMLPath() {
		return upgradeOldDDMLPath;
	}

	/**
	 * On upgrade, setInputParameters uses this value both as the DDML folder and as the prefix of
	 * ddmlName.
	 */
	protected String getUpgradeNewDDMLPath() {
		return upgradeNewDDMLPath;
	}
	
}
