/*
 * Generates manual schema-install SQL scripts from templates. createSchema reads key/value
 * parameters from the input stream, checks them, and reduces the DBMS version and partition choice
 * to folder tokens. customizeScripts then collects the template files from the folder those tokens
 * select, sorts them, fills %%name%% placeholders and writes the result into up to three output
 * scripts. Finally, action items tell the user to run them. The instance fields version,
 * partitionStr and outfile carry state between these steps, so getInputParameters must run before
 * customizeScripts, and customizeScripts before createActionItems.
 */
package com.sydalia.shared.dbms.install;

import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class ManualSchemaCustomizer extends BaseSchemaInstaller
{
	private static final Logger m_localLogger = LogService.loadLogger ( "com.sydalia.shared.dbms.install", null,	"IN", "INBA", null, null, false, null, InstanceServersController.getInstance() );

	private static final String PATH_SEPERATOR = new LocalOsDetails().getPathSeparator();
	
	/**
	 * Relative path, so it resolves against the process working directory. Templates are read from
	 * below it, and output scripts are written under its customer-specific subfolder.
	 */
	private static final String MANUAL_SCHEMA_SCRIPTS_PATH = "products" + PATH_SEPERATOR + "i3fp" + PATH_SEPERATOR + "install" + PATH_SEPERATOR + "pw-manual-schemas";

	private static final String SCHEMA_OWNER = "userid";
	
	private static final String SCHEMA_OWNER_PASSWORD = "password";
	
	private static final String DBMS_TYPE = "dbms";
	
	private static final String MANUAL_SCHEMA_VERSION = "version";
	
	private static final String MANUAL_SCHEMA_USE_PARTITIONS = "partitioned";
	
	private static final String TEMP_TABLESPACE_NAME = "tmp_tbs_name";
	
	private static final String TEMP_DATAFILE_NAME = "tmp_dbf_name";
	
	private static final String TABLESPACE_FOLDER_NAME = "tableSpaceFolder";

	/**
	 * Parameters required for every DBMS; getInputParameters rejects the input at the first one
	 * that has no value.
	 */
	private static final String[] generalParamsNames = { SCHEMA_OWNER, SCHEMA_OWNER_PASSWORD, DBMS_TYPE, MANUAL_SCHEMA_VERSION, MANUAL_SCHEMA_USE_PARTITIONS };

	/**
	 * Checked only when the dbms parameter equals "oracle". The eight tablespace names among them
	 * are also turned into data file names (name plus ".dbf") by getInputParameters.
	 */
	private static final String[] oracleParamsNames = { "tab_large_tbs_name", "tab_medium_tbs_name", "tab_small_tbs_name", "tab_sts_tbs_name", "tab_infra_tbs_name",
														"ind_large_tbs_name", "ind_medium_tbs_name", "ind_small_tbs_name",
														"tab_large_initial_size", "tab_medium_initial_size", "tab_small_initial_size", "tab_sts_initial_size",
														"ind_large_initial_size", "ind_medium_initial_size", "ind_small_initial_size", 
														"tab_large_extent_size", "tab_medium_extent_size", "tab_small_extent_size", "tab_sts_extent_size",
														"ind_large_extent_size", "ind_medium_extent_size", "ind_small_extent_size",
														"tab_large_uniform_size", "tab_medium_uniform_size", "tab_small_uniform_size", "tab_sts_uniform_size",
														"ind_large_uniform_size", "ind_medium_uniform_size", "ind_small_uniform_size",
														TEMP_TABLESPACE_NAME, TEMP_DATAFILE_NAME, TABLESPACE_FOLDER_NAME, "use_bigfile_for_tablespaces"
														};

	/**
	 * Template files found by listFilesRecursive. The list is static, so all instances share it,
	 * and the shown code only appends to it and sorts it.
	 */
	private static ArrayList<File> files = new ArrayList<File>();

	/**
	 * Version reduced to a folder token such as "11g" or "2008"; together with dbmsType it selects
	 * both the template folder and the output folder.
	 */
	private String version;
	/**
	 * Holds "partitioned" or "nopartition" for the folder paths, until customizeScripts overwrites
	 * it with an Oracle partition clause.
	 */
	private String partitionStr;
	private String hasPartitons;
	
	/**
	 * Main output script. customizeScripts sets it and createActionItems reads it, so it stays
	 * null until customizeScripts has run.
	 */
	private File outfile = null;

	public ManualSchemaCustomizer ( InputStream iIn, PrintStream iOut )
	{
		super(iIn, iOut);
	}
	
	/**
	 * With first argument DEBUG, standard input is replaced by a fixed parameter list so the whole
	 * flow runs without a caller; any other value reads parameters from the real standard input.
	 * args must hold at least one element, or args[0] throws.
	 */
	public static void main( String[] args )
	{
		if(args[0].equals("DEBUG"))
		{
			try {
				DynamicBufferPrintStream out = new DynamicBufferPrintStream();
				out.getPrint().print("product PW\ndbms oracle\nos_flavor Windows\nversion 11g\npartitioned true\ndbauserid \ndbapassword *** password ***\n" +
						"userid PRECISE_PW_MAN\npassword PRECISE_PW_MAN\ntab_large_tbs_name PRECISE_I3_PW_TAB_LARGE\ntab_medium_tbs_name PRECISE_I3_PW_TAB_MEDIUM\n" +
						"tab_small_tbs_name PRECISE_I3_PW_TAB_SMALL\ntab_large_initial_size 32\ntab_medium_initial_size 32\ntab_small_initial_size 32\n" +
						"tab_large_uniform_size 2048\ntab_medium_uniform_size 512\ntab_small_uniform_size 80\nind_large_tbs_name PRECISE_I3_PW_IND_LARGE\n" +
						"ind_medium_tbs_name PRECISE_I3_PW_IND_MEDIUM\nind_small_tbs_name PRECISE_I3_PW_IND_SMALL\nind_large_initial_size 32\n" + 
						"ind_medium_initial_size 32\nind_small_initial_size 32\ntab_large_extent_size 100\ntab_medium_extent_size 100\n" +
						"tab_small_extent_size 100\nind_large_uniform_size 1024\nind_large_extent_size 1024\nind_small_extent_size 1024\n" +
						"ind_medium_extent_size 1024\nind_medium_uniform_size 256\nind_small_uniform_size 80\ntab_sts_tbs_name PRECISE_I3_PW_STS\n" +
						"tab_sts_initial_size 32\ntab_sts_extent_size 1024\ntab_sts_uniform_size 256\ntmp_tbs_name PRECISE_PW_MAN_TMP\n" +
						"tmp_dbf_name PRECISE_PW_MAN_TMP.dbf\ntableSpaceFolder D:\\Oracle11g2\\oradata\\orclhost dbhost.example\n" +
						"port 1521\nsid ORCL\nfocal-admin-mode none\nserver-operation none\ni3-root D:\\QA3_Oracle_Manual_3 \nserver-name dbhost.example\n");
				System.setIn(new EnhancedString(out.getResultString()).getInputStream());
			} catch (PssInternalException e1) {
				e1.printStackTrace();
			}
		}
		
		ManualSchemaCustomizer scriptCustomizer = new ManualSchemaCustomizer(System.in, System.out);
		scriptCustomizer.createSchema();
	}
	
	/**
	 * Collects files under fileName/filter, where filter is a relative folder path such as
	 * "oracle11g/partitioned". A subfolder "a" is visited with filter "oracle11g/partitioned/a",
	 * so fileName stays the fixed root on every call.
	 */
	private void listFilesRecursive(String fileName, String filter)
	{
		// Only the folder named by filter is scanned, and recursion extends the filter with each
		// subfolder name. listFiles returns null when the folder does not exist, and the loop then throws.
		for(File file : new File(fileName + File.separator + filter).listFiles())
		{
			if(file.isDirectory())
			{
				listFilesRecursive(fileName, filter + File.separator + file.getName());
			}
			else if(file.getPath().contains(filter))
			{
				files.add(file);
			}
		}
	}

	/**
	 * Builds a T-SQL batch that creates the database named by sid only if it does not exist yet,
	 * storing each parameter in an inherited field as it is read. It returns null after reporting
	 * the first missing parameter. Example: sid PW with data-path X gives data file X\PW.mdf and
	 * log file PW_log.ldf under log-path; data growth is in MB, but log growth is in percent.
	 */
	private String createDatabase()
	{
		if ((sid = parameters.get("sid")) == null) {
			reportMissingParameter("sid");
			return null;
		}
		if ((dataPath = parameters.get("data-path")) == null) {
			reportMissingParameter("data-path");
			return null;
		}
		if ((dataSize = parameters.get("data-size")) == null) {
			reportMissingParameter("data-size");
			return null;
		}
		if ((dataGrowth = parameters.get("data-growth")) == null) {
			reportMissingParameter("data-growth");
			return null;
		}
		if ((logPath = parameters.get("log-path")) == null) {
			reportMissingParameter("log-path");
			return null;
		}
		if ((logSize = parameters.get("log-size")) == null) {
			reportMissingParameter("log-size");
			return null;
		}
		if ((logGrowth = parameters.get("log-growth")) == null) {
			reportMissingParameter("log-growth");
			return null;
		}
		if ((collation = parameters.get("collation")) == null) {
			reportMissingParameter("collation");
			return null;
		}
		
		StringBuffer createDB = new StringBuffer("IF NOT EXISTS (SELECT * FROM sys.databases WHERE name = N'" + sid + "')\nBEGIN\n");
		createDB.append("CREATE DATABASE [" + sid + "] ON PRIMARY\n");
		String logName = sid + "_log";
		createDB.append("(NAME = N'" + sid + "', FILENAME = N'" + dataPath + "\\" + sid + ".mdf' , SIZE = " + dataSize + " MB , FILEGROWTH = " + dataGrowth + " MB)\n");
		createDB.append("LOG ON (NAME = N'" + logName + "', FILENAME = N'" + logPath + "\\" + logName + ".ldf' , SIZE = " + logSize + " MB , FILEGROWTH = " + logGrowth + " %)\n");
		// A filegroup other than PRIMARY is added after the log clause.
		if(filegroupName != null && !filegroupName.equals("PRIMARY")) {
			createDB.append(",FILEGROUP [" + filegroupName + "]");
		}
		createDB.append(" COLLATE " + collation);
		// Ends with the go batch separator, so the Use statement written next runs as its own
		// batch.
		createDB.append("\nEND\ngo\n");
		return createDB.toString();
	}
	
	/**
	 * Writes three scripts into customer-specific/<dbmsType><version>/<partitionStr>.
	 * install_precise_schema.sql gets every template except IN3_install_ and IN4_install_ ones.
	 * install_precise_proxy_sch.sql gets only IN4_install_ templates.
	 * install_precise_generic_sch.sql gets everything except IN4_install_ ones. Progress is
	 * reported as 0, then 80, out of 100.
	 */
	private void customizeScripts() throws PssInternalException
	{
		m_outputHandler.reportProgress(0, 100);

		// All three output paths are built from partitionStr before the Oracle branch below
		// overwrites it, so the partition clause never reaches a path.
		outfile = new File(MANUAL_SCHEMA_SCRIPTS_PATH + PATH_SEPERATOR + "customer-specific" + PATH_SEPERATOR + dbmsType + version + PATH_SEPERATOR + partitionStr + PATH_SEPERATOR + "install_precise_schema.sql");
		if(outfile.exists()) {
			outfile.delete();
		}
		EnhancedFile output = new EnhancedFile(outfile);
		
		// Templates are searched under the lower-cased DBMS name, while the output folder keeps
		// dbmsType as given.
		String filter = EnhancedString.lower(dbmsType) + version + PATH_SEPERATOR + partitionStr;
		listFilesRecursive(MANUAL_SCHEMA_SCRIPTS_PATH, filter);
		
		File proxyOutfile = new File(MANUAL_SCHEMA_SCRIPTS_PATH + PATH_SEPERATOR + "customer-specific" + PATH_SEPERATOR + dbmsType + version + PATH_SEPERATOR + partitionStr + PATH_SEPERATOR + "install_precise_proxy_sch.sql");
		if(proxyOutfile.exists()) {
			proxyOutfile.delete();
		}
		EnhancedFile proxyOutput = new EnhancedFile(proxyOutfile);
		
		File genericOutfile = new File(MANUAL_SCHEMA_SCRIPTS_PATH + PATH_SEPERATOR + "customer-specific" + PATH_SEPERATOR + dbmsType + version + PATH_SEPERATOR + partitionStr + PATH_SEPERATOR + "install_precise_generic_sch.sql");
		if(genericOutfile.exists()) {
			genericOutfile.delete();
		}
		EnhancedFile genericOutput = new EnhancedFile(genericOutfile);
		
		Set<String> keySet = parameters.keySet();
		
		// For SQL Server, the main and generic scripts start by creating the database and
		// switching to it, so the template commands that follow run inside it.
		if(dbmsType.equals("mssql"))
		{
			String createDbStr = createDatabase();
			//create database and switch to the new created database
			output.createWithData("--\n-- This script contains the commands to create database schema of the PW.\n--\n",true);
			output.createWithData(createDbStr,true);
			output.createWithData("Use [" + sid + "]" + "\ngo\n",true);
			
			genericOutput.createWithData("--\n-- This script contains the commands to create database schema of the PW.\n--\n",true);
			genericOutput.createWithData(createDbStr,true);
			genericOutput.createWithData("Use [" + sid + "]" + "\ngo\n",true);
		}
		
		Comparator<File> mssfc = new ManualSchemaScriptFileComparator();
		
		// Orders templates by file-name prefix, so for example DBA_ scripts precede PW_ ones; the
		// ranking is in ManualSchemaScriptFileComparator.
		Collections.sort(files, mssfc);

		for(File file : files)
		{
			// IN3_ and IN4_ templates write their own header into the single script they go to, so
			// the shared header is skipped for them.
			if(!file.getName().startsWith("IN3_install_") && !file.getName().startsWith("IN4_install_")) {
				output.createWithData("\n--\n-- Commands of script: " + file.getName() + "\n--\n\n",true);
				genericOutput.createWithData("\n--\n-- Commands of script: " + file.getName() + "\n--\n\n",true);
			}
			EnhancedFile scriptFile = new EnhancedFile(file.getPath());
			String scriptFileStr = null;
			String replacedCmd = null;
			scriptFileStr = scriptFile.getAllData();
			
			if(dbmsType.equals("oracle")) 
			{
				EnhancedString commands = new EnhancedString(scriptFileStr);
				// The first partition of the PWJH range-partitioned table is regenerated so its
				// bound is the end of the current local day plus one second. The "yyyy-mm-dd
				// hh:mm:ss" text of that bound becomes a name of the form
				// PWJH_yyyy_mm_dd_hh_mm_ss.
				if (file.getName().startsWith("PW_install_oracle"))
				{
					// 3.6E06 is milliseconds per hour, so this subtracts the hour offset from the
					// current time.
					Timestamp currentTime = new Timestamp((long)(I3Time.getTime() - 3.6E06 * HourOfOffSet.getHourOfOffSet()));
					Timestamp partitionHighValueTimestamp = DateUtil.addSecs(DateUtil.getEndOfDayInLocalTime(currentTime),1);
					
					String partitionName = "PWJH_" + partitionHighValueTimestamp.toString().substring(0,19).replace('-', '_').replace(':', '_').replace(' ', '_');
					
					partitionStr = "PARTITION BY RANGE(PWJH_BEGIN_TIMESTAMP)(\nPARTITION " + partitionName + " VALUES LESS THAN (" + OracleDateUtil.getOracleToDate(partitionHighValueTimestamp) + ")" + ")";

					// The replaced span runs from the PARTITION BY marker to 4 characters past the
					// 21-character date mask, hence the +25. A template lacking the PARTITION BY
					// marker makes substring throw.
					int start = scriptFileStr.indexOf("PARTITION BY RANGE(PWJH_BEGIN_TIMESTAMP)");
					String stringToReplace = scriptFileStr.substring(start,scriptFileStr.indexOf("yyyy-mm-dd:hh24:mi:ss",start) + 25);
					replacedCmd = commands.replaceAll(stringToReplace, partitionStr);
					commands = new EnhancedString(replacedCmd);
				}
				
				// Each %%key%% placeholder is replaced by its parameter value, including the
				// use_big_file and *_dbf_name entries that getInputParameters added.
				for(String key : keySet)
				{
					replacedCmd = commands.replaceAll("%%" + key + "%%", parameters.get(key));
					commands = new EnhancedString(replacedCmd);
				}
				
				if(file.getName().startsWith("IN4_install_"))
				{
					proxyOutput.createWithData("\n--\n-- Commands of script: " + file.getName() + "\n--\n\n",true);
					proxyOutput.createWithData(replacedCmd + "\n",true);
				}
				else if(file.getName().startsWith("IN3_install_"))
				{
					genericOutput.createWithData("\n--\n-- Commands of script: " + file.getName() + "\n--\n\n",true);
					genericOutput.createWithData(replacedCmd + "\n",true);
				}
				else
				{
					output.createWithData(replacedCmd + "\n",true);
					genericOutput.createWithData(replacedCmd + "\n",true);
				}
				
				// After a DBA script, a SQL*Plus conn command switches the session to the schema
				// owner, so later scripts create objects under that user. The proxy script does
				// not get this command.
				if (file.getName().startsWith("DBA_install")) {
					String switchUserCmd = "\n-- Switch from DBA user to PW schema owner user.\n";
					switchUserCmd = switchUserCmd + "conn " + parameters.get("userid") + "/" + parameters.get("password");
					output.createWithData(switchUserCmd + "\n",true);
					genericOutput.createWithData(switchUserCmd + "\n",true);
				}
			}
			else
			{
				// If stats-fg-name is missing, the template's filegroup is kept as it is.
				String userFilegroup = parameters.get("stats-fg-name");
				EnhancedString commands = new EnhancedString(scriptFileStr);
				// [PRIMARY] in the SQL Server templates is redirected to the filegroup named by
				// stats-fg-name.
				if(userFilegroup != null && !userFilegroup.equals("PRIMARY")) {
					replacedCmd = commands.replaceAll("[PRIMARY]", "[" + userFilegroup + "]");
					commands = new EnhancedString(replacedCmd);
				}
				// Placeholders are filled the same way as in the Oracle branch.
				for(String key : keySet)
				{
					replacedCmd = commands.replaceAll("%%" + key + "%%", parameters.get(key));
					commands = new EnhancedString(replacedCmd);
				}
				
				if(file.getName().startsWith("IN4_install_"))
				{
					proxyOutput.createWithData("\n--\n-- Commands of script: " + file.getName() + "\n--\n\n",true);
					proxyOutput.createWithData(replacedCmd + "\n",true);
				}
				else if(file.getName().startsWith("IN3_install_"))
				{
					genericOutput.createWithData("\n--\n-- Commands of script: " + file.getName() + "\n--\n\n",true);
					genericOutput.createWithData(replacedCmd + "\n",true);
				}
				else
				{
					output.createWithData(replacedCmd + "\n",true);
					genericOutput.createWithData(replacedCmd + "\n",true);
				}
			}
			
		}

		m_outputHandler.reportProgress(80, 100);
	}
	
	/**
	 * Only checks presence: it returns false at the first name with no value, after reporting that
	 * name. Values are read later straight from parameters.
	 */
	private boolean validateAndStoreInputParams(String[] paramsNames) {
		for(int i = 0; i < paramsNames.length; i++) {
			String paramName = paramsNames[i];
			String paramValue = parameters.get(paramName);
			if (paramValue == null) {
				reportMissingParameter(paramName);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Loads parameters, then derives dbmsType, version and partitionStr and, for Oracle, extra
	 * entries. It returns false after reporting an error, in which case createSchema stops.
	 */
	private boolean getInputParameters() throws PssInternalException {
		
		m_localLogger.fine("start setInputParameters");
		
		// When in is null, parameters keeps whatever the base class holds, and a null map is
		// reported as no parameters sent.
		if (in != null) {
			m_localLogger.fine("input stream is not null");
			parameters = ParametersReader.getParameterAsMap(in,out);
		}
		
		if (parameters == null) {
			m_localLogger.fine("parameters is null and exit the setInputParameters");
			reportGeneralError("No paramater was sent fot manual schema script creation process.", null);
			return false;
		}
		
		m_localLogger.fine("creating focalpoint.xml file");
		// Created before validation, so it exists even when the checks below fail.
		QuickRegistry.createDir("/registry/products/pw/focalpoint/");
		
		if (!validateAndStoreInputParams(generalParamsNames)) {
			m_localLogger.severe("6600005","Missing parameter for manual schema install process.",null);
			reportGeneralError("Missing parameter for manual schema install process.", null);
			return false;
		}
		
		dbmsType = parameters.get(DBMS_TYPE);
		
		version = parameters.get(MANUAL_SCHEMA_VERSION);
		
		// Versions are reduced by prefix: "11.2.0" becomes "11g" and "2008 R2" becomes "2008". An
		// unmatched version is kept as given, and udb versions are never changed.
		if(dbmsType.equalsIgnoreCase("oracle"))
		{
			if(version.startsWith("8"))
			{
				version = "8i";
			}
			else if(version.startsWith("9"))
			{
				version = "9i";
			}
			else if(version.startsWith("10"))
			{
				version = "10g";
			}
			else if(version.startsWith("11"))
			{
				version = "11g";
			}
			else if(version.startsWith("12"))
			{
				version = "12c";
			}
		}
		else if(dbmsType.equalsIgnoreCase("mssql"))
		{
			if(version.startsWith("2000"))
			{
				version = "2000";
			}
			else if(version.startsWith("2005"))
			{
				version = "2005";
			}
			else if(version.startsWith("2008"))
			{
				version = "2008";
			}
			else if(version.startsWith("2012"))
			{
				version = "2012";
			}
			else if(version.startsWith("2014"))
			{
				version = "2014";
			}
		}
		else if(dbmsType.equalsIgnoreCase("udb"))
		{
		}

		hasPartitons = parameters.get(MANUAL_SCHEMA_USE_PARTITIONS);
		
		// Only the exact string "true" selects partitioned scripts; "TRUE" or any other value
		// selects nopartition.
		if(hasPartitons.equals("true")) 
		{
			partitionStr = "partitioned";
		}
		else 
		{
			partitionStr = "nopartition";
		}
		
		if(dbmsType.equals("oracle"))
		{
			boolean valid = validateAndStoreInputParams(oracleParamsNames);
			
			if(!valid) {
				m_localLogger.severe("6600005","Missing parameter for manual schema install process.",null);
				reportGeneralError("Missing parameter for manual schema install process.", null);
				return false;
			}

			String useBigFile = parameters.get("use_bigfile_for_tablespaces");
			// The token is empty only when the flag is "false"; in every other case it becomes
			// BIGFILE.
			if(useBigFile != null && useBigFile.equals("false")) {
				parameters.put("use_big_file", "");
			}
			else { // default is true
				parameters.put("use_big_file","BIGFILE");
			}
			
			m_localLogger.fine("writing oracle data files names to focalpoint.xml file");
			
			// Each tablespace name X yields data file name X.dbf. It is stored in parameters, so
			// %%..._dbf_name%% placeholders resolve, and also in the registry.
			String paramValue = parameters.get("tab_large_tbs_name");
			parameters.put("tab_large_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/tab_large_dbf_name", paramValue + ".dbf");
			
			paramValue = parameters.get("tab_medium_tbs_name");
			parameters.put("tab_medium_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/tab_medium_dbf_name", paramValue + ".dbf");
			
			paramValue = parameters.get("tab_small_tbs_name");
			parameters.put("tab_small_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/tab_small_dbf_name", paramValue + ".dbf");
			
			paramValue = parameters.get("tab_sts_tbs_name");
			parameters.put("tab_sts_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/tab_sts_dbf_name", paramValue + ".dbf");
			
			paramValue = parameters.get("tab_infra_tbs_name");
			parameters.put("tab_infra_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/tab_infra_dbf_name", paramValue + ".dbf");

			paramValue = parameters.get("ind_large_tbs_name");
			parameters.put("ind_large_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/ind_large_dbf_name", paramValue + ".dbf");
			
			paramValue = parameters.get("ind_medium_tbs_name");
			parameters.put("ind_medium_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/ind_medium_dbf_name", paramValue + ".dbf");
			
			paramValue = parameters.get("ind_small_tbs_name");
			parameters.put("ind_small_dbf_name", paramValue + ".dbf");
			QuickRegistry.setValue("/registry/products/pw/focalpoint/database/ind_small_dbf_name", paramValue + ".dbf");
		}
		
		return true;
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.dbms.install.BaseSchemaInstaller#createSchema()
	 */
	@Override
	public void createSchema()
	{
		try {
			// the error has already been reported when the parameters are missing
			if (!getInputParameters()) {
				return;
			}
			customizeScripts();
			createActionItems();
			m_outputHandler.done();
		} catch (PssInternalException e) {
			reportGeneralError(e.getMessage(), e);
		}

	}

	/**
	 * Logs the failure and reports it to the base class as message 8553, with origMessage filling
	 * %message%.
	 */
	private void reportGeneralError( String origMessage, Throwable e )
	{
		m_localLogger.severe("6600005","general error",null,e);
		UiMessage message = new UiMessage( 8553, "Fail to create manual schema script. The following error occurred: %message%.");
		message.setParameterSafe("message",origMessage);
		super.reportError(message);
	}
	
	/**
	 * Reports three steps for the user in order: run the generated main script, whose path comes
	 * from outfile, then the schema defaults script, then the alerts script.
	 */
	private void createActionItems() {
		UiMessage actionItem1 = new UiMessage(8554,
		"Run the manual schema creation script.~~To create the PMDB schema, the schema creation script must be run manually.~~Open SQLPlus/Management Studio,  connect to your PMDB, and run the following script: %file%.");
		actionItem1.setParameterSafe("file", outfile.getPath());
		
	 	UiMessage actionItem2 = new UiMessage(8555,
		"Run the schema defaults script.~~To insert the initial values in the PMDB tables, the schema defaults script must be run.~~" +
		"Run the script products\\pw\\bin\\schemaDefaults.bat on Windows or ./products/pw/bin/schemaDefaults.sh on UNIX.");
		
		UiMessage actionItem3 = new UiMessage(8556,
		"Finalize the Alerts installation.~~To complete the framework, the manual installation of the Alerts settings must be initialized.~~" +
		"Run the script products\\pw\\bin\\pspw_manual_alerts_self_attach.bat on Windows or ./products/pw/bin/pspw_manual_alerts_self_attach.sh on unix.");
		
		m_outputHandler.reportActionItem(actionItem1);
		m_outputHandler.reportActionItem(actionItem2);
		m_outputHandler.reportActionItem(actionItem3);
		
	}
}
