/*
 * Collects the database connection and storage settings for one product installation, keeps them
 * in a set of RegistryParameter holders, and moves them between three places: the setup request
 * parameters, the per-proxy registry and the scripts or connection pool that use them. A
 * constructor fills the holders from the request or from the registry, and the DBMS type must be
 * filled first because every Oracle/SQL Server branch calls isOracleDbms, which reads it. After
 * that, callers write the values back with setToRegistry, pass them to scripts with
 * addParametersForScript, check them with verifyDb, or build the "pw" JDBC pool with createPool.
 * When the target proxy is not the main one, pool creation and version probing are sent as
 * "in-setup-simple" requests to that proxy. The static helpers at the end rename host and instance
 * names inside the stored values and rebuild the pool.
 */
package com.sydalia.pw.setup.components;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryConnectionPool;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryParameterInt;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.pw.setup.components.types.dbtype.FactoryDbType;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolsDefinition;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import org.jdom.Element;

/**
 * Each instance is tied to one DbProxy and, except on the rename and local-pool paths, to one
 * SetupProcess; the holders are plain mutable state and carry whatever was loaded or set last.
 */
public class DbmsParameters
{

  /**
   * Root registry file for these settings; setToRegistry creates it, remove deletes it, and both
   * writes sync it to the proxy.
   */
  public static final String REGISTRY_FILE_PATH = "/registry/products/pw/focalpoint";
  /**
   * The trailing slash lets keys be appended directly, e.g. REGISTRY_SETTINGS_PATH + "userid"
   * gives "/registry/products/pw/focalpoint/database/userid".
   */
  public static final String REGISTRY_SETTINGS_PATH = REGISTRY_FILE_PATH + "/database/";
  /**
   * SQL Server filegroup names are kept outside the settings tree, so setToRegistrySqlServer
   * creates and syncs this directory on its own.
   */
  private static final String REGISTRY_PW_FILE_GPROUPS = "/registry/products/pw/ddml/filegroups/";

  public static final String INFRA_TABLESPACE_NAME_REGISTRY_PATH = REGISTRY_SETTINGS_PATH + "tab_infra_tbs_name";
  public static final String INFRA_TABLESPACE_INITIAL_SIZE_REGISTRY_PATH = REGISTRY_SETTINGS_PATH + "tab_infra_initial_size";
  public static final String INFRA_TABLESPACE_EXTENT_SIZE_REGISTRY_PATH = REGISTRY_SETTINGS_PATH + "tab_infra_extent_size";
  public static final String INFRA_TABLESPACE_UNIFORM_SIZE_REGISTRY_PATH = REGISTRY_SETTINGS_PATH + "tab_infra_uniform_size";
  public static final String USE_BIGFILE_FOR_TABLESPACES_REGISTRY_PATH = REGISTRY_SETTINGS_PATH + "use_bigfile_for_tablespaces";
  public static final String TABLESPACE_FOLDER_REGISTRY_PATH = REGISTRY_SETTINGS_PATH + "tableSpaceFolder";

  /**
   * Both m_dbaUser and m_i3User are bound to this one key, so it holds the DBA user on SQL Server
   * and the i3 user on Oracle.
   */
  public static final String REGISTRY_PATH_USER_ID = REGISTRY_SETTINGS_PATH + "userid";
  public static final String REGISTRY_PATH_VERSION = REGISTRY_SETTINGS_PATH + "version";
  public static final String REGISTRY_PATH_DBMS = REGISTRY_SETTINGS_PATH + "dbms";
  public static final String REGISTRY_PATH_FLAVOR = REGISTRY_SETTINGS_PATH + "os_flavor";
  public static final String REGISTRY_PATH_PW_SERVER = REGISTRY_SETTINGS_PATH + "pw_server";
  public static final String REGISTRY_PATH_DB_SERVER = REGISTRY_SETTINGS_PATH + "db_server";
  public static final String REGISTRY_PATH_SID = REGISTRY_SETTINGS_PATH + "sid";
  public static final String REGISTRY_PATH_INSTANCE = REGISTRY_SETTINGS_PATH + "instanceName";
  public static final String REGISTRY_PATH_PORT = REGISTRY_SETTINGS_PATH + "port";
  public static final String REGISTRY_PATH_WINDOWS_AUTH = REGISTRY_SETTINGS_PATH + "use_win_authentication";

  /**
   * Name of the JDBC pool that createPoolOnLocalJvm deletes and re-adds, and the name under which
   * ConnectionManager releases it.
   */
  public static final String PW_POOL = "pw";

  /**
   * Stays null on the DbProxy-only constructor path; methods that read request parameters need it
   * set first, which updatePoolOnLocalJvm does by hand.
   */
  private SetupProcess m_process;
  private DbProxy m_proxy;
  /**
   * Its value decides the Oracle or SQL Server branch in almost every method, through getDbmsType
   * and FactoryDbType.
   */
  private RegistryParameter m_dbmsType;
  private RegistryParameter m_dbaUser;
  /**
   * Holds the password in encrypted form; getValueDecrypted is used only where a clear password is
   * needed to open a connection.
   */
  private RegistryParameterEncrypted m_dbaEncryptedPassword;
  private RegistryParameter m_pwServer;
  private RegistryParameter m_dbmsServer;
  private RegistryParameterInt m_dbmsPort;
  private RegistryParameter m_version;
  private RegistryParameter m_isPartitioned;
  /**
   * Created with a null request-parameter name, so it is not read from the request by name;
   * getPwFlavor fills it from the server object.
   */
  private RegistryParameter m_osFlavor;

  private RegistryParameter m_dbmsInstanceOracle;
  /**
   * Oracle schema owner, used for pool and verify connections when the DBA account is not used.
   */
  private RegistryParameter m_i3User;
  private RegistryParameterEncrypted m_i3EncryptedPassword;
  private RegistryParameter m_tablespacesFolder;

  private RegistryParameter m_tablespaceTablesNameLarge;
  private RegistryParameter m_tablespaceTablesNameMedium;
  private RegistryParameter m_tablespaceTablesNameSmall;
  private RegistryParameter m_tablespaceTablesNameInfra;
  private RegistryParameter m_tablespaceTablesNameSts;

  private RegistryParameter m_tablespaceTablesInitialSizeLarge;
  private RegistryParameter m_tablespaceTablesInitialSizeMedium;
  private RegistryParameter m_tablespaceTablesInitialSizeSmall;
  private RegistryParameter m_tablespaceTablesInitialSizeInfra;
  private RegistryParameter m_tablespaceTablesInitialSizeSts;

  private RegistryParameter m_tablespaceTablesUniformSizeLarge;
  private RegistryParameter m_tablespaceTablesUniformSizeMedium;
  private RegistryParameter m_tablespaceTablesUniformSizeSmall;
  private RegistryParameter m_tablespaceTablesUniformSizeInfra;
  private RegistryParameter m_tablespaceTablesUniformSizeSts;

  private RegistryParameter m_tablespaceTablesExtentSizeLarge;
  private RegistryParameter m_tablespaceTablesExtentSizeMedium;
  private RegistryParameter m_tablespaceTablesExtentSizeSmall;
  private RegistryParameter m_tablespaceTablesExtentSizeInfra;
  private RegistryParameter m_tablespaceTablesExtentSizeSts;

  private RegistryParameter m_tablespaceIndexesNameLarge;
  private RegistryParameter m_tablespaceIndexesNameMedium;
  private RegistryParameter m_tablespaceIndexesNameSmall;

  private RegistryParameter m_tablespaceIndexesInitialSizeLarge;
  private RegistryParameter m_tablespaceIndexesInitialSizeMedium;
  private RegistryParameter m_tablespaceIndexesInitialSizeSmall;

  private RegistryParameter m_tablespaceIndexesUniformSizeLarge;
  private RegistryParameter m_tablespaceIndexesUniformSizeMedium;
  private RegistryParameter m_tablespaceIndexesUniformSizeSmall;

  private RegistryParameter m_tablespaceIndexesExtentSizeLarge;
  private RegistryParameter m_tablespaceIndexesExtentSizeMedium;
  private RegistryParameter m_tablespaceIndexesExtentSizeSmall;

  private RegistryParameter m_tablespaceTempName;
  private RegistryParameter m_useBigfileForTablespaces;
  private RegistryParameter m_tablespaceTempFile;
  private RegistryParameter m_dbmsServiceName;

  /**
   * Shares the "dbms-instance" request name with m_dbmsInstanceOracle; only the holder for the
   * current DBMS type is read or written.
   */
  private RegistryParameter m_dbmsInstanceSqlServer;
  /**
   * Stored under the same "sid" key as the Oracle instance, so the key means the database name on
   * SQL Server.
   */
  private RegistryParameter m_dbmsDatabase;
  /**
   * One parameter bound to nine filegroup registry keys, all written and read together.
   */
  private RegistryParameter m_dbmsFileGroups;
  private RegistryParameterBoolean m_isWindowsAuthentication;

  /**
   * Loads everything from the registry with the specific flag set to true and does not touch
   * request parameters, since no process is attached.
   */
  public DbmsParameters(DbProxy proxy) throws PssInternalException
  {
    this(proxy, false);
  }

  /**
   * Internal C'tor - used by rename and updatePoolOnLocalJvm
   */
  private DbmsParameters(DbProxy proxy, boolean handlePoolOnlyOnLocalJvm) throws PssInternalException
  {
    // The flag is inverted when passed on, so the local-JVM path (rename or updatePoolOnLocalJvm
    // with true) reads with getFromSpecific false.
    m_proxy = proxy;
    initialize();
    getFromRegistry(!handlePoolOnlyOnLocalJvm);
  }

  /**
   * The order is initialize, then load, then updateParameters; initialize must run first because
   * both load paths write into the holders it creates.
   */
  public DbmsParameters(SetupProcess process, boolean getFromRegistrySpecific) throws PssInternalException
  {
    m_process = process;
    m_proxy = m_process.getProxy();
    initialize();

    // Request parameters are used, and are mandatory, only when parametersInRequest passes: a
    // framework process that is not uninstalling, carries dbms-type and is not flagged
    // component-still-active.
    if (parametersInRequest(m_process))
    {
      getFromParameters(true, false);
    }
    else
    {
      getFromRegistry(getFromRegistrySpecific);
    }

    // In rename or move mode this lays non-mandatory request values over whatever was just loaded
    // from the registry.
    updateParameters();
  }

  /**
   * Reads the type straight from the registry through QuickRegistry, not from a holder, so the
   * static checks below need no instance.
   */
  private static DbType getDbType(DbProxy proxy) throws PssInternalException
  {
    String dbmsTypeText = QuickRegistry.getValue(DbmsParameters.REGISTRY_PATH_DBMS, proxy);
    return new FactoryDbType().getByName(dbmsTypeText);
  }

  /**
   * Static form of isOracleDbms for callers that only have a proxy; it reads the registry each
   * time it is called.
   */
  public static boolean isOracleEnvironment(DbProxy proxy) throws PssInternalException
  {
    DbType dbType = getDbType(proxy);
    if (dbType instanceof DbTypeOracle)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean isSqlServerEnvironment(DbProxy proxy) throws PssInternalException
  {
    DbType dbType = getDbType(proxy);
    if (dbType instanceof DbTypeSqlServer)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns false for any non-SQL Server type without reading the authentication key, so an Oracle
   * install never reports Windows authentication.
   */
  public static boolean isWindowsAuthentication(DbProxy proxy) throws PssInternalException
  {
    if (isSqlServerEnvironment(proxy) == false)
    {
      return false;
    }
    return QuickRegistry.getValueBoolean(REGISTRY_PATH_WINDOWS_AUTH, proxy);
  }

  /**
   * Only builds the holders, mapping request-parameter names to registry paths; no value is read
   * here.
   */
  private void initialize() throws PssInternalException
  {
    m_dbmsType = new RegistryParameter("dbms-type", REGISTRY_PATH_DBMS);
    m_dbaUser = new RegistryParameter("dbms-dba-user", REGISTRY_PATH_USER_ID);
    m_dbaEncryptedPassword = new RegistryParameterEncrypted("dbms-dba-encrypted-password", REGISTRY_SETTINGS_PATH
        + "dba-password", true);
    m_pwServer = new RegistryParameter("pw-server-machine-name", REGISTRY_PATH_PW_SERVER);
    m_dbmsServer = new RegistryParameter("dbms-server", REGISTRY_PATH_DB_SERVER);
    m_dbmsPort = new RegistryParameterInt("dbms-port", REGISTRY_PATH_PORT);
    m_version = new RegistryParameter("dbms-version", REGISTRY_PATH_VERSION);
    m_isPartitioned = new RegistryParameter("is-partitioned", REGISTRY_SETTINGS_PATH + "partitioned");
    // Null parameter name: see the field note; the OS flavor comes from the server object, not
    // from a request parameter.
    m_osFlavor = new RegistryParameter(null, REGISTRY_PATH_FLAVOR);

    m_dbmsInstanceOracle = new RegistryParameter("dbms-instance", REGISTRY_PATH_SID);
    m_i3User = new RegistryParameter("dbms-i3-user", REGISTRY_PATH_USER_ID);
    m_i3EncryptedPassword = new RegistryParameterEncrypted("dbms-i3-encrypted-password", REGISTRY_SETTINGS_PATH + "password", true);
    m_tablespacesFolder = new RegistryParameter("dbms-tablespaces-folder", TABLESPACE_FOLDER_REGISTRY_PATH);

    m_tablespaceTablesNameLarge = new RegistryParameter("dbms-tablespace-large-name", REGISTRY_SETTINGS_PATH
        + "tab_large_tbs_name");
    m_tablespaceTablesNameMedium = new RegistryParameter("dbms-tablespace-medium-name", REGISTRY_SETTINGS_PATH
        + "tab_medium_tbs_name");
    m_tablespaceTablesNameSmall = new RegistryParameter("dbms-tablespace-small-name", REGISTRY_SETTINGS_PATH
        + "tab_small_tbs_name");
    m_tablespaceTablesNameInfra = new RegistryParameter("dbms-tablespace-infra-name", REGISTRY_SETTINGS_PATH
        + "tab_infra_tbs_name");
    m_tablespaceTablesNameSts = new RegistryParameter("dbms-tablespace-sts-name", REGISTRY_SETTINGS_PATH
        + "tab_sts_tbs_name");

    m_tablespaceTablesUniformSizeLarge = new RegistryParameter("dbms-tablespace-large-uniform-size", REGISTRY_SETTINGS_PATH
        + "tab_large_uniform_size");
    m_tablespaceTablesUniformSizeMedium = new RegistryParameter("dbms-tablespace-medium-uniform-size", REGISTRY_SETTINGS_PATH
        + "tab_medium_uniform_size");
    m_tablespaceTablesUniformSizeSmall = new RegistryParameter("dbms-tablespace-small-uniform-size", REGISTRY_SETTINGS_PATH
        + "tab_small_uniform_size");
    m_tablespaceTablesUniformSizeInfra = new RegistryParameter("dbms-tablespace-infra-uniform-size", REGISTRY_SETTINGS_PATH
        + "tab_infra_uniform_size");
    m_tablespaceTablesUniformSizeSts = new RegistryParameter("dbms-tablespace-sts-uniform-size", REGISTRY_SETTINGS_PATH
        + "tab_sts_uniform_size");

    m_tablespaceTablesExtentSizeLarge = new RegistryParameter("dbms-tablespace-large-extent-size", REGISTRY_SETTINGS_PATH
        + "tab_large_extent_size");
    m_tablespaceTablesExtentSizeMedium = new RegistryParameter("dbms-tablespace-medium-extent-size", REGISTRY_SETTINGS_PATH
        + "tab_medium_extent_size");
    m_tablespaceTablesExtentSizeSmall = new RegistryParameter("dbms-tablespace-small-extent-size", REGISTRY_SETTINGS_PATH
        + "tab_small_extent_size");
    m_tablespaceTablesExtentSizeInfra = new RegistryParameter("dbms-tablespace-infra-extent-size", REGISTRY_SETTINGS_PATH
        + "tab_infra_extent_size");
    m_tablespaceTablesExtentSizeSts = new RegistryParameter("dbms-tablespace-sts-extent-size", REGISTRY_SETTINGS_PATH
        + "tab_sts_extent_size");

    m_tablespaceTablesInitialSizeLarge = new RegistryParameter("dbms-tablespace-large-initial-size", REGISTRY_SETTINGS_PATH
        + "tab_large_initial_size");
    m_tablespaceTablesInitialSizeMedium = new RegistryParameter("dbms-tablespace-medium-initial-size", REGISTRY_SETTINGS_PATH
        + "tab_medium_initial_size");
    m_tablespaceTablesInitialSizeSmall = new RegistryParameter("dbms-tablespace-small-initial-size", REGISTRY_SETTINGS_PATH
        + "tab_small_initial_size");
    m_tablespaceTablesInitialSizeInfra = new RegistryParameter("dbms-tablespace-infra-initial-size", REGISTRY_SETTINGS_PATH
        + "tab_infra_initial_size");
    m_tablespaceTablesInitialSizeSts = new RegistryParameter("dbms-tablespace-sts-initial-size", REGISTRY_SETTINGS_PATH
        + "tab_sts_initial_size");

    m_tablespaceIndexesNameLarge =
        new RegistryParameter("dbms-ind-large-name", REGISTRY_SETTINGS_PATH + "ind_large_tbs_name");
    m_tablespaceIndexesNameMedium =
        new RegistryParameter("dbms-ind-medium-name", REGISTRY_SETTINGS_PATH + "ind_medium_tbs_name");
    m_tablespaceIndexesNameSmall =
        new RegistryParameter("dbms-ind-small-name", REGISTRY_SETTINGS_PATH + "ind_small_tbs_name");

    m_tablespaceIndexesUniformSizeLarge =
        new RegistryParameter("dbms-ind-large-uniform-size", REGISTRY_SETTINGS_PATH + "ind_large_uniform_size");
    m_tablespaceIndexesUniformSizeMedium =
        new RegistryParameter("dbms-ind-medium-uniform-size", REGISTRY_SETTINGS_PATH + "ind_medium_uniform_size");
    m_tablespaceIndexesUniformSizeSmall =
        new RegistryParameter("dbms-ind-small-uniform-size", REGISTRY_SETTINGS_PATH + "ind_small_uniform_size");

    m_tablespaceIndexesExtentSizeLarge =
        new RegistryParameter("dbms-ind-large-extent-size", REGISTRY_SETTINGS_PATH + "ind_large_extent_size");
    m_tablespaceIndexesExtentSizeMedium =
        new RegistryParameter("dbms-ind-medium-extent-size", REGISTRY_SETTINGS_PATH + "ind_medium_extent_size");
    m_tablespaceIndexesExtentSizeSmall =
        new RegistryParameter("dbms-ind-small-extent-size", REGISTRY_SETTINGS_PATH + "ind_small_extent_size");

    m_tablespaceIndexesInitialSizeLarge =
        new RegistryParameter("dbms-ind-large-initial-size", REGISTRY_SETTINGS_PATH + "ind_large_initial_size");
    m_tablespaceIndexesInitialSizeMedium =
        new RegistryParameter("dbms-ind-medium-initial-size", REGISTRY_SETTINGS_PATH + "ind_medium_initial_size");
    m_tablespaceIndexesInitialSizeSmall =
        new RegistryParameter("dbms-ind-small-initial-size", REGISTRY_SETTINGS_PATH + "ind_small_initial_size");

    m_tablespaceTempName = new RegistryParameter("dbms-tablespace-temp-name", REGISTRY_SETTINGS_PATH + "tmp_tbs_name");
    m_useBigfileForTablespaces =
        new RegistryParameter("dbms-use-bigfile-for-tablespaces", USE_BIGFILE_FOR_TABLESPACES_REGISTRY_PATH);

    m_tablespaceTempFile = new RegistryParameter("dbms-tablespace-temp-file", REGISTRY_SETTINGS_PATH + "tmp_dbf_name");
    m_dbmsServiceName = new RegistryParameter("dbms-service", REGISTRY_SETTINGS_PATH + "service_name");

    m_dbmsInstanceSqlServer = new RegistryParameter("dbms-instance", REGISTRY_PATH_INSTANCE);
    // Deliberately reuses REGISTRY_PATH_SID, the same key as m_dbmsInstanceOracle.
    m_dbmsDatabase = new RegistryParameter("dbms-database", REGISTRY_PATH_SID);
    m_isWindowsAuthentication = new RegistryParameterBoolean("dbms-use-win-authentication", REGISTRY_PATH_WINDOWS_AUTH);
    m_dbmsFileGroups =
        new RegistryParameter("dbms-file-groups", REGISTRY_PW_FILE_GPROUPS + "stats-fg-name", REGISTRY_PW_FILE_GPROUPS
            + "sts-fg-name", REGISTRY_PW_FILE_GPROUPS + "normalized-fg-name", REGISTRY_PW_FILE_GPROUPS
            + "availability-fg-name", REGISTRY_PW_FILE_GPROUPS + "baseline-fg-name", REGISTRY_PW_FILE_GPROUPS
            + "environment-fg-name", REGISTRY_PW_FILE_GPROUPS + "events-fg-name", REGISTRY_PW_FILE_GPROUPS
            + "internal-fg-name", REGISTRY_PW_FILE_GPROUPS + "index-fg-name");
  }

  /**
   * Called once, at the end of the process constructor, after the first load.
   */
  private void updateParameters() throws PssInternalException
  {
    if (isRenameMoveMode() == true)
    {
      getFromParameters(false, false);
    }
    // Logs a fixed masked text, never a real password value.
    SetupLogger.getLogger().log(Level.ALL, "-1", "password ****", null, null, null);
  }

  /**
   * Rename/move mode is true when the request sets move-pw-db or component-still-active, or when
   * its ServerOperationMode is RENAME; without a process it is false.
   */
  private boolean isRenameMoveMode() throws PssInternalException
  {
    if (m_process == null)
    {
      return false;
    }

    if (m_process.getParameters().getParameterValueAsBooleanWithDefault("move-pw-db", false))
    {
      return true;
    }

    if (m_process.getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false))
    {
      return true;
    }

    if (ServerOperationMode.produce(m_process.getParameters()).equals(ServerOperationMode.RENAME))
    {
      return true;
    }

    return false;
  }

  /**
   * Copies registry values into the process parameters, which is the opposite direction of
   * getFromParameters; the common keys are copied first and then the DBMS-specific set.
   */
  public void loadParameters(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
  {
    m_dbmsType.copyFromRegistryToParameter(process, null);
    m_dbmsServer.copyFromRegistryToParameter(process, null);
    m_version.copyFromRegistryToParameter(process, null);
    m_isPartitioned.copyFromRegistryToParameter(process, null);

    // isOracleDbms reads m_dbmsType, so this relies on a constructor having loaded the type
    // beforehand.
    if (isOracleDbms() == true)
    {
      loadParametersOracle(process, loadPasswords);
    }
    else
    {
      loadParametersSqlServer(process, loadPasswords);
    }
  }

  private void loadParametersSqlServer(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
  {
    m_dbaUser.copyFromRegistryToParameter(process, null);
    // Passwords go through LoadPasswords rather than a plain copy, because the registry value is
    // encrypted.
    m_dbaEncryptedPassword.copy(process, false, loadPasswords);
    m_dbmsInstanceSqlServer.copyFromRegistryToParameter(process, null);
    m_dbmsDatabase.copyFromRegistryToParameter(process, null);
    m_isWindowsAuthentication.copyFromRegistryToParameter(process, null);
    m_dbmsFileGroups.copyFromRegistryToParameter(process, null);
  }

  private void loadParametersOracle(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException
  {
    // The DBA user is not stored for Oracle (the shared userid key holds the i3 user), so a
    // placeholder text is put in its place for the user to replace.
    process.getParameters().setParameter("dbms-dba-user", "--- this field should be updated by the user ---");
    // The DBA password is loaded only through LoadPasswords, with no registry source given (null).
    loadPasswords.loadPassword(process.getParameters(), "dbms-dba-encrypted-password", null, true);
    m_dbmsInstanceOracle.copyFromRegistryToParameter(process, null);
    m_dbmsPort.copyFromRegistryToParameter(process, null);
    m_i3User.copyFromRegistryToParameter(process, null);
    m_i3EncryptedPassword.copy(process, false, loadPasswords);
    m_tablespacesFolder.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesNameLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesNameMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesNameSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesNameInfra.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesNameSts.copyFromRegistryToParameter(process, null);

    m_tablespaceTablesExtentSizeLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesExtentSizeMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesExtentSizeSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesExtentSizeInfra.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesExtentSizeSts.copyFromRegistryToParameter(process, null);

    m_tablespaceTablesInitialSizeLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesInitialSizeMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesInitialSizeSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesInitialSizeInfra.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesInitialSizeSts.copyFromRegistryToParameter(process, null);

    m_tablespaceTablesUniformSizeLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesUniformSizeMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesUniformSizeSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesUniformSizeInfra.copyFromRegistryToParameter(process, null);
    m_tablespaceTablesUniformSizeSts.copyFromRegistryToParameter(process, null);

    m_tablespaceIndexesNameLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesNameMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesNameSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesInitialSizeLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesInitialSizeMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesInitialSizeSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesUniformSizeLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesUniformSizeMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesUniformSizeSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesExtentSizeLarge.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesExtentSizeMedium.copyFromRegistryToParameter(process, null);
    m_tablespaceIndexesExtentSizeSmall.copyFromRegistryToParameter(process, null);
    m_tablespaceTempName.copyFromRegistryToParameter(process, null);
    m_useBigfileForTablespaces.copyFromRegistryToParameter(process, null);
    m_tablespaceTempFile.copyFromRegistryToParameter(process, null);

    // The service name is optional for Oracle, so a missing registry value becomes "" instead of
    // an error.
    m_dbmsServiceName.copyFromRegistryToParameterWithDefault(process, "");
  }

  /**
   * Builds the key/value input of the schema scripts; useDbaUser and forVerify choose which
   * account appears and under which keys.
   */
  public void addParametersForScript(ScriptInput input, boolean useDbaUser, boolean forVerify) throws PssInternalException
  {
    // Manual schema mode is worked out once here and passed down, so the Oracle branch and the
    // partitioned line use the same answer.
    boolean isManual = SchemaInstallScript.isManualSchemaMode(m_process, m_proxy);
    input.addLine("dbms", m_dbmsType.getValue());
    input.addLine("os_flavor", m_osFlavor.getValue());
    input.addLine("version", m_version.getValue());

    // The partitioned line is added only in manual mode, the same condition under which
    // setToRegistry stores it.
    if (isManual == true)
    {
      input.addLine("partitioned", m_isPartitioned.getValue());
    }

    if (isOracleDbms() == true)
    {
      addParametersForScriptOracle(input, useDbaUser, forVerify, isManual);
    }
    else
    {
      addParametersForScriptSql(input, useDbaUser, forVerify);
    }
  }

  /**
   * The useDbaUser and forVerify flags are not used for SQL Server; only the DBA account or
   * Windows authentication applies here.
   */
  private void addParametersForScriptSql(ScriptInput input, boolean useDbaUser, boolean forVerify) throws PssInternalException
  {
    input.addLine("host", m_dbmsServer.getValue());
    // The instance goes through getSqlInstanceWithColonIfNeeded, so a comma before the port comes
    // out as a colon, e.g. HOST\INST,1433 becomes HOST\INST:1433.
    input.addLine("instanceName", getSqlInstanceWithColonIfNeeded());
    input.addLine("sid", m_dbmsDatabase.getValue());

    input.addLine("use_win_authentication", m_isWindowsAuthentication.getValue());
    input.addLine("stats-fg-name", m_dbmsFileGroups.getValue());

    String user;
    String encryptedPassword;

    // With Windows authentication the userid and password lines are still written, but empty.
    if (m_isWindowsAuthentication.getValueBoolean() == true)
    {
      user = "";
      encryptedPassword = "";
    }
    else
    {
      user = m_dbaUser.getValue();
      encryptedPassword = m_dbaEncryptedPassword.getValue();
    }
    input.addLine("userid", user);
    input.addPasswordLine("password", encryptedPassword);

    // Without request parameters (registry-driven runs) there are no creation settings to pass, so
    // the database-creation lines are left out.
    if (parametersInRequest(m_process) == false)
    {
      return;
    }

    addCreateDatabaseParameterToInput(input);
  }

  /**
   * Verify runs connect with one account under userid/password; other runs pass the DBA account as
   * dbauserid/dbapassword next to the i3 account.
   */
  private void addParametersForScriptOracle(ScriptInput input, boolean useDbaUser, boolean forVerify, boolean isManual) throws PssInternalException
  {
    if (forVerify == true)
    {
      if (useDbaUser == true)
      {
        if (isManual == false)
        {
          input.addLine("userid", m_dbaUser.getValue());
          input.addPasswordLine("password", m_dbaEncryptedPassword.getValue());
        }
        else
        {
          // In manual mode the DBA credentials were never collected (see getFromParametersOracle),
          // so fixed "dummy" values are used; the password is encrypted because addPasswordLine
          // receives encrypted values everywhere else.
          input.addLine("userid", "dummy");
          input
              .addPasswordLine("password", new I3Encrypt().encrypt("dummy"));
        }
      }
      else
      {
        input.addLine("userid", m_i3User.getValue());
        input.addPasswordLine("password", m_i3EncryptedPassword.getValue());
      }
    }
    else

    {
      // Non-verify path: the DBA pair is optional and the i3 pair below is always added.
      if (useDbaUser == true)
      {
        if (isManual == false)
        {
          input.addLine("dbauserid", m_dbaUser.getValue());
          input.addPasswordLine("dbapassword", m_dbaEncryptedPassword.getValue());
        }
        else
        {
          input.addLine("dbauserid", "dummy");
          input
              .addPasswordLine("dbapassword", new I3Encrypt().encrypt("dummy"));
        }
      }
      input.addLine("userid", m_i3User.getValue());
      input.addPasswordLine("password", m_i3EncryptedPassword.getValue());
    }

    input.addLine("tab_large_tbs_name", m_tablespaceTablesNameLarge.getValue());
    input.addLine("tab_medium_tbs_name", m_tablespaceTablesNameMedium.getValue());
    input.addLine("tab_small_tbs_name", m_tablespaceTablesNameSmall.getValue());
    input.addLine("tab_infra_tbs_name", m_tablespaceTablesNameInfra.getValue());
    input.addLine("tab_sts_tbs_name", m_tablespaceTablesNameSts.getValue());

    input.addLine("tab_large_initial_size", m_tablespaceTablesInitialSizeLarge.getValue());
    input.addLine("tab_medium_initial_size", m_tablespaceTablesInitialSizeMedium.getValue());
    input.addLine("tab_small_initial_size", m_tablespaceTablesInitialSizeSmall.getValue());
    input.addLine("tab_infra_initial_size", m_tablespaceTablesInitialSizeInfra.getValue());
    input.addLine("tab_sts_initial_size", m_tablespaceTablesInitialSizeSts.getValue());

    input.addLine("tab_large_uniform_size", m_tablespaceTablesUniformSizeLarge.getValue());
    input.addLine("tab_medium_uniform_size", m_tablespaceTablesUniformSizeMedium.getValue());
    input.addLine("tab_small_uniform_size", m_tablespaceTablesUniformSizeSmall.getValue());
    input.addLine("tab_infra_uniform_size", m_tablespaceTablesUniformSizeInfra.getValue());
    input.addLine("tab_sts_uniform_size", m_tablespaceTablesUniformSizeSts.getValue());

    input.addLine("tab_large_extent_size", m_tablespaceTablesExtentSizeLarge.getValue());
    input.addLine("tab_medium_extent_size", m_tablespaceTablesExtentSizeMedium.getValue());
    input.addLine("tab_small_extent_size", m_tablespaceTablesExtentSizeSmall.getValue());
    input.addLine("tab_infra_extent_size", m_tablespaceTablesExtentSizeInfra.getValue());
    input.addLine("tab_sts_extent_size", m_tablespaceTablesExtentSizeSts.getValue());

    input.addLine("ind_large_tbs_name", m_tablespaceIndexesNameLarge.getValue());
    input.addLine("ind_medium_tbs_name", m_tablespaceIndexesNameMedium.getValue());
    input.addLine("ind_small_tbs_name", m_tablespaceIndexesNameSmall.getValue());
    input.addLine("ind_large_initial_size", m_tablespaceIndexesInitialSizeLarge.getValue());
    input.addLine("ind_medium_initial_size", m_tablespaceIndexesInitialSizeMedium.getValue());
    input.addLine("ind_small_initial_size", m_tablespaceIndexesInitialSizeSmall.getValue());
    input.addLine("ind_large_uniform_size", m_tablespaceIndexesUniformSizeLarge.getValue());
    input.addLine("ind_medium_uniform_size", m_tablespaceIndexesUniformSizeMedium.getValue());
    input.addLine("ind_small_uniform_size", m_tablespaceIndexesUniformSizeSmall.getValue());
    input.addLine("ind_large_extent_size", m_tablespaceIndexesExtentSizeLarge.getValue());
    input.addLine("ind_medium_extent_size", m_tablespaceIndexesExtentSizeMedium.getValue());
    input.addLine("ind_small_extent_size", m_tablespaceIndexesExtentSizeSmall.getValue());

    input.addLine("tmp_tbs_name", m_tablespaceTempName.getValue());
    input.addLine("use_bigfile_for_tablespaces", m_useBigfileForTablespaces.getValue());
    input.addLine("tmp_dbf_name", m_tablespaceTempFile.getValue());
    input.addLine("tableSpaceFolder", m_tablespacesFolder.getValue());

    input.addLine("host", m_dbmsServer.getValue());
    input.addLine("port", m_dbmsPort.getValue());
    input.addLine("sid", m_dbmsInstanceOracle.getValue());
    // The key is left out, not written empty, when getServiceName returns null for an empty or
    // missing value.
    if (getServiceName() != null)
    {
      input.addLine("service_name", getServiceName());
    }
  }

  /**
   * Reads each value with the mandatory flag set, so a missing dbms-collation or any of the
   * size/path keys fails here instead of reaching the script.
   */
  private void addCreateDatabaseParameterToInput(ScriptInput input) throws PssInternalException
  {
    input.addLine("collation", m_process.getParameters().getParameterValue("dbms-collation", true));
    input.addLine("data-path", m_process.getParameters().getParameterValue("dbms-data-path", true));
    input.addLine("data-size", m_process.getParameters().getParameterValue("dbms-data-size", true));
    input.addLine("data-growth", m_process.getParameters().getParameterValue("dbms-data-growth", true));
    input.addLine("log-path", m_process.getParameters().getParameterValue("dbms-log-path", true));
    input.addLine("log-size", m_process.getParameters().getParameterValue("dbms-log-size", true));
    input.addLine("log-growth", m_process.getParameters().getParameterValue("dbms-log-growth", true));
  }

  /**
   * Common keys are read first; m_dbmsType must be loaded before isOracleDbms decides which
   * specific set to read.
   */
  private void getFromRegistry(boolean getFromSpecific) throws PssInternalException
  {
    m_dbmsType.getFromRegistry(m_proxy, getFromSpecific);
    m_osFlavor.getFromRegistry(m_proxy, getFromSpecific);
    m_version.getFromRegistry(m_proxy, getFromSpecific);
    m_isPartitioned.getFromRegistry(m_proxy, getFromSpecific);
    m_dbmsServer.getFromRegistry(m_proxy, getFromSpecific);
    m_pwServer.getFromRegistry(m_proxy, getFromSpecific);

    if (isOracleDbms() == true)
    {
      getFromRegistryOracle(getFromSpecific);
    }
    else
    {
      getFromRegistrySqlServer(getFromSpecific);
    }
  }

  /**
   * Reads the DBA credentials even when Windows authentication is on; the values stored in that
   * case are the empty ones setToRegistrySqlServer writes.
   */
  private void getFromRegistrySqlServer(boolean getFromSpecific) throws PssInternalException
  {
    m_dbmsInstanceSqlServer.getFromRegistry(m_proxy, getFromSpecific);
    m_dbmsDatabase.getFromRegistry(m_proxy, getFromSpecific);
    m_isWindowsAuthentication.getFromRegistry(m_proxy, getFromSpecific);
    m_dbmsFileGroups.getFromRegistry(m_proxy, getFromSpecific);
    m_dbaUser.getFromRegistry(m_proxy, getFromSpecific);
    m_dbaEncryptedPassword.getFromRegistry(m_proxy, getFromSpecific);
    // SQL Server has no stored port here; it is forced to 0 so getValueInt and the pool see a
    // number and not an empty value.
    m_dbmsPort.setValue(0);
  }

  /**
   * The service name is read last; getServiceName later turns an empty value into null.
   */
  private void getFromRegistryOracle(boolean getFromSpecific) throws PssInternalException
  {
    m_dbmsInstanceOracle.getFromRegistry(m_proxy, getFromSpecific);
    m_dbmsPort.getFromRegistry(m_proxy, getFromSpecific);
    m_i3User.getFromRegistry(m_proxy, getFromSpecific);
    m_i3EncryptedPassword.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesNameLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesNameMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesNameSmall.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesNameInfra.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesNameSts.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceTablesInitialSizeLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesInitialSizeMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesInitialSizeSmall.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesInitialSizeInfra.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesInitialSizeSts.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceTablesUniformSizeLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesUniformSizeMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesUniformSizeSmall.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesUniformSizeInfra.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesUniformSizeSts.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceTablesExtentSizeLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesExtentSizeMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesExtentSizeSmall.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesExtentSizeInfra.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTablesExtentSizeSts.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceIndexesNameLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesNameMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesNameSmall.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceIndexesInitialSizeLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesInitialSizeMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesInitialSizeSmall.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceIndexesUniformSizeLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesUniformSizeMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesUniformSizeSmall.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceIndexesExtentSizeLarge.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesExtentSizeMedium.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceIndexesExtentSizeSmall.getFromRegistry(m_proxy, getFromSpecific);

    m_tablespaceTempName.getFromRegistry(m_proxy, getFromSpecific);
    m_useBigfileForTablespaces.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespaceTempFile.getFromRegistry(m_proxy, getFromSpecific);
    m_tablespacesFolder.getFromRegistry(m_proxy, getFromSpecific);

    m_dbmsServiceName.getFromRegistry(m_proxy, getFromSpecific);
  }

  /**
   * Creates the directory first so the first write to a fresh proxy has a parent, then writes the
   * common keys, then the DBMS-specific ones, and syncs last so the proxy receives the finished
   * file.
   */
  public void setToRegistry() throws PssInternalException
  {
    RegistryWrapper.createDir(REGISTRY_FILE_PATH, m_proxy);

    m_dbmsType.setToRegistry(m_proxy);
    m_osFlavor.setToRegistry(m_proxy);
    m_version.setToRegistry(m_proxy);

    // The partitioned flag is stored only in manual schema mode, matching where getFromParameters
    // reads it.
    if (SchemaInstallScript.isManualSchemaMode(m_process, m_proxy) == true)
    {
      m_isPartitioned.setToRegistry(m_proxy);
    }

    m_pwServer.setToRegistry(m_proxy);
    m_dbmsServer.setToRegistry(m_proxy);

    if (isOracleDbms() == true)
    {
      setToRegistryOracle();
    }
    else
    {
      setToRegistrySqlServer();
    }

    // Sync is done by path to the proxy's id; the filegroup path is synced on its own inside
    // setToRegistrySqlServer.
    QuickRegistryFileSync.syncFileToProxyByPath(REGISTRY_FILE_PATH, m_proxy.getId(), false);
  }

  /**
   * Writes instance, database and authentication flag, then the DBA credentials, then the
   * filegroups into their own registry tree.
   */
  private void setToRegistrySqlServer() throws PssInternalException
  {
    m_dbmsInstanceSqlServer.setToRegistry(m_proxy);
    m_dbmsDatabase.setToRegistry(m_proxy);

    m_isWindowsAuthentication.setToRegistry(m_proxy);

    // Under Windows authentication the in-memory credentials are cleared first, so the registry
    // gets an empty user and the encryption of "" instead of older values; this also changes the
    // object's state for later calls.
    if (m_isWindowsAuthentication.getValueBoolean() == true)
    {
      m_dbaUser.setValue("");
      m_dbaEncryptedPassword.setValue(new I3Encrypt().encrypt(""));
    }
    m_dbaUser.setToRegistry(m_proxy);
    m_dbaEncryptedPassword.setToRegistry(m_proxy);

    RegistryWrapper.createDir(REGISTRY_PW_FILE_GPROUPS, m_proxy);
    m_dbmsFileGroups.setToRegistry(m_proxy);
    QuickRegistryFileSync.syncFileToProxyByPath(REGISTRY_PW_FILE_GPROUPS, m_proxy.getId(), false);
  }

  private void setToRegistryOracle() throws PssInternalException
  {
    m_dbmsInstanceOracle.setToRegistry(m_proxy);
    m_dbmsPort.setToRegistry(m_proxy);
    m_i3User.setToRegistry(m_proxy);
    m_i3EncryptedPassword.setToRegistry(m_proxy);
    m_tablespaceTablesNameLarge.setToRegistry(m_proxy);
    m_tablespaceTablesNameMedium.setToRegistry(m_proxy);
    m_tablespaceTablesNameSmall.setToRegistry(m_proxy);
    m_tablespaceTablesNameInfra.setToRegistry(m_proxy);
    m_tablespaceTablesNameSts.setToRegistry(m_proxy);

    m_tablespaceTablesInitialSizeLarge.setToRegistry(m_proxy);
    m_tablespaceTablesInitialSizeMedium.setToRegistry(m_proxy);
    m_tablespaceTablesInitialSizeSmall.setToRegistry(m_proxy);
    m_tablespaceTablesInitialSizeInfra.setToRegistry(m_proxy);
    m_tablespaceTablesInitialSizeSts.setToRegistry(m_proxy);

    m_tablespaceTablesUniformSizeLarge.setToRegistry(m_proxy);
    m_tablespaceTablesUniformSizeMedium.setToRegistry(m_proxy);
    m_tablespaceTablesUniformSizeSmall.setToRegistry(m_proxy);
    m_tablespaceTablesUniformSizeInfra.setToRegistry(m_proxy);
    m_tablespaceTablesUniformSizeSts.setToRegistry(m_proxy);

    m_tablespaceTablesExtentSizeLarge.setToRegistry(m_proxy);
    m_tablespaceTablesExtentSizeMedium.setToRegistry(m_proxy);
    m_tablespaceTablesExtentSizeSmall.setToRegistry(m_proxy);
    m_tablespaceTablesExtentSizeInfra.setToRegistry(m_proxy);
    m_tablespaceTablesExtentSizeSts.setToRegistry(m_proxy);

    m_tablespaceIndexesNameLarge.setToRegistry(m_proxy);
    m_tablespaceIndexesNameMedium.setToRegistry(m_proxy);
    m_tablespaceIndexesNameSmall.setToRegistry(m_proxy);

    m_tablespaceIndexesInitialSizeLarge.setToRegistry(m_proxy);
    m_tablespaceIndexesInitialSizeMedium.setToRegistry(m_proxy);
    m_tablespaceIndexesInitialSizeSmall.setToRegistry(m_proxy);

    m_tablespaceIndexesUniformSizeLarge.setToRegistry(m_proxy);
    m_tablespaceIndexesUniformSizeMedium.setToRegistry(m_proxy);
    m_tablespaceIndexesUniformSizeSmall.setToRegistry(m_proxy);

    m_tablespaceIndexesExtentSizeLarge.setToRegistry(m_proxy);
    m_tablespaceIndexesExtentSizeMedium.setToRegistry(m_proxy);
    m_tablespaceIndexesExtentSizeSmall.setToRegistry(m_proxy);

    m_tablespaceTempName.setToRegistry(m_proxy);
    m_useBigfileForTablespaces.setToRegistry(m_proxy);

    m_tablespaceTempFile.setToRegistry(m_proxy);
    m_tablespacesFolder.setToRegistry(m_proxy);

    m_dbmsServiceName.setToRegistry(m_proxy);
  }

  /**
   * Chooses the pool credentials per DBMS, re-encrypts the clear password, resolves manual mode
   * and registry prefix, and creates the pool here or on the target proxy; a registry sync follows
   * unless handlePoolOnlyOnLocalJvm is set.
   */
  public void createPool(boolean handlePoolOnlyOnLocalJvm) throws PssInternalException
  {
    boolean useOsAuthentication = false;
    String user;
    String clearPassword;
    String instance;
    String database;
    // Oracle uses the i3 account and passes the instance value as both database and instance.
    if (isOracleDbms() == true)
    {
      user = m_i3User.getValue();
      clearPassword = m_i3EncryptedPassword.getValueDecrypted();
      instance = m_dbmsInstanceOracle.getValue();
      database = m_dbmsInstanceOracle.getValue();
    }
    else
    {
      // SQL Server connects as the DBA account unless Windows authentication is on, in which case
      // user and password are empty.
      useOsAuthentication = m_isWindowsAuthentication.getValueBoolean();
      if (useOsAuthentication == true)
      {
        user = "";
        clearPassword = "";
      }
      else
      {
        user = m_dbaUser.getValue();
        clearPassword = m_dbaEncryptedPassword.getValueDecrypted();
      }
      instance = getSqlInstanceWithColonIfNeeded();
      database = m_dbmsDatabase.getValue();
    }
    // The password is decrypted above and encrypted again here, so the pool always gets a password
    // encrypted by I3Encrypt, including for an empty password.
    String encryptedPassword = new I3Encrypt().encrypt(clearPassword);
    RegistryConnectionPool registryConnectionPool = new RegistryConnectionPool(PW_POOL, m_proxy);

    // Rename and move always count as non-manual; see isManualMode.
    boolean manualMode = isManualMode(handlePoolOnlyOnLocalJvm);

    String registryPrefix;
    // "/" makes createPoolOnLocalJvm delete "/registry/connection-pools/jdbc/pools/pw"; otherwise
    // the prefix comes from RegistryConnectionPool for this proxy.
    if (handlePoolOnlyOnLocalJvm == true)
    {
      registryPrefix = "/";
    }
    else
    {
      registryPrefix = registryConnectionPool.getPrefixForCreatePool();
    }

    createPool(
        m_dbmsType.getValue(),
        m_version.getValue(),
        user,
        encryptedPassword,
        m_dbmsServer.getValue(),
        m_dbmsPort.getValueInt(),
        database,
        instance,
        getServiceName(),
        registryPrefix,
        manualMode,
        useOsAuthentication,
        handlePoolOnlyOnLocalJvm);

    // Skipped on the local-only path because that path also skips the registry write (see rename).
    if (handlePoolOnlyOnLocalJvm == false)
    {
      new RegistrySync(m_proxy.getId()).sync();
    }
  }

  /**
   * Returns false in rename/move mode, otherwise the manual schema check. When
   * handlePoolOnlyOnLocalJvm is set, the check runs with the thread marked as not main.
   */
  private boolean isManualMode(boolean handlePoolOnlyOnLocalJvm) throws PssInternalException
  {
    boolean manualMode;
    boolean isMain = MainThread.isMainThread();

    if (handlePoolOnlyOnLocalJvm == true)
    {
      MainThread.setMainThread(false);
    }
    try
    {
      if (isRenameMoveMode())
      {
        manualMode = false;
      }
      else
      {
        manualMode = SchemaInstallScript.isManualSchemaMode(m_process, m_proxy);
      }
    }
    finally
    {
      // Restores the caller's main-thread flag even if the check throws, so the change made above
      // never leaks out of this method.
      MainThread.setMainThread(isMain);
    }

    return manualMode;
  }

  /**
   * Sends the pool definition to the target proxy unless forceRunLocal is set or this is the main
   * proxy; registryPrefix is used only on the local path and is not sent.
   */
  private void createPool(
      String dbmsTypeString,
      String version,
      String user,
      String encryptedPassword,
      String dbmsServer,
      int dbmsPort,
      String database,
      String instance,
      String serviceName,
      String registryPrefix,
      boolean manualMode,
      boolean useOsAuthentication,
      boolean forceRunLocal) throws PssInternalException
  {
    // Remote path: every value is sent as text, the port as a decimal string and the booleans as
    // "true"/"false", under the request "create-pw-pool".
    if ((forceRunLocal == false) && (isMainProxy() == false))
    {
      Requestor requestor = new Requestor("in-setup-simple", "/proxy/" + m_proxy.getId());
      Element data = new Element("dummy");
      data.addContent(new Element("dbms-type").setText(dbmsTypeString));
      data.addContent(new Element("version").setText(version));
      data.addContent(new Element("user").setText(user));
      data.addContent(new Element("encrypted-password").setText(encryptedPassword));
      data.addContent(new Element("dbms-server").setText(dbmsServer));
      data.addContent(new Element("dbms-port").setText(Integer.toString(dbmsPort)));
      data.addContent(new Element("database").setText(database));
      data.addContent(new Element("instance").setText(instance));
      data.addContent(new Element("service-name").setText(serviceName));
      data.addContent(new Element("manual-mode").setText(Boolean.toString(manualMode)));
      data.addContent(new Element("is-os-authentication").setText(Boolean.toString(useOsAuthentication)));
      requestor.addRequest("create-pw-pool", data);
      requestor.sendRequests();
      // Returns right after sending, so the local pool is not created on this JVM as well.
      return;
    }

    createPoolOnLocalJvm(
        dbmsTypeString,
        version,
        user,
        encryptedPassword,
        dbmsServer,
        dbmsPort,
        database,
        instance,
        serviceName,
        registryPrefix,
        manualMode,
        useOsAuthentication);
  }

  /**
   * Replaces the "pw" pool definition: deletes the old registry entry, adds the new one, then
   * forces a release of the pool's current connections so that new ones use the new settings.
   */
  public static void createPoolOnLocalJvm(
      String dbmsTypeString,
      String version,
      String user,
      String encryptedPassword,
      String dbmsServer,
      int dbmsPort,
      String database,
      String instance,
      String serviceName,
      String registryPrefix,
      boolean manualMode,
      boolean useOsAuthentication) throws PssInternalException
  {
    // An empty service name becomes null, so "" and absent are treated the same by addPool.
    if ((serviceName != null) && (serviceName.length() == 0))
    {
      serviceName = null;
    }

    // Saved so the finally block can restore it; only the empty-prefix branch changes it.
    boolean isMain = MainThread.isMainThread();

    // An empty prefix deletes the relative path and marks the thread as not main for the delete
    // and for the addPool call below.
    if (registryPrefix.length() == 0)
    {
      MainThread.setMainThread(false);
      QuickRegistry.delete("registry/connection-pools/jdbc/pools" + "/" + PW_POOL);
    }
    else
    {
      // With a prefix the entry is deleted under it, e.g. "/" gives
      // "/registry/connection-pools/jdbc/pools/pw".
      QuickRegistry.delete(registryPrefix + "registry/connection-pools/jdbc/pools" + "/" + PW_POOL);
    }

    try
    {
      // The numeric and boolean arguments passed to addPool are fixed values; only the named
      // arguments depend on the caller.
      DBTypes dbmsType = DBTypes.getDBType(dbmsTypeString);
      ConnectionPoolsDefinition.getInstance()
          .addPool(
              PW_POOL,
              dbmsType,
              version,
              user,
              encryptedPassword,
              dbmsServer,
              dbmsPort,
              database,
              199,
              600,
              0,
              false,
              true,
              instance,
              serviceName,
              registryPrefix,
              manualMode,
              useOsAuthentication,
              true);
      // Runs only after addPool succeeds; an exception from addPool skips it and goes straight to
      // the finally block.
      ConnectionManager.getInstance().forceRelease(PW_POOL, false);
    }
    finally
    {
      MainThread.setMainThread(isMain);
    }
  }

  /**
   * The order matters: dbms-type first because the branches depend on it, the server name before
   * the flavor because getPwFlavor looks the server up by it, and the credentials before the
   * version because getDbVersion connects with them.
   */
  private void getFromParameters(boolean mandatory, boolean handlePoolOnlyOnLocalJvm) throws PssInternalException
  {
    m_dbmsType.getFromParameters(m_process, mandatory);
    // Also fills m_pwServer as a side effect, which getPwFlavor reads next.
    getPwServerName(mandatory);
    getPwFlavor(mandatory);
    // A null result (possible only when not mandatory) leaves the current server value in place.
    String dbmsServer = getRealDbServerName(mandatory);
    if (dbmsServer != null)
    {
      m_dbmsServer.setValue(dbmsServer);
    }

    // Non-manual runs need a live connection below, which is why the credentials are read first in
    // the DBMS-specific branch.
    boolean isManual = isManualMode(handlePoolOnlyOnLocalJvm);
    boolean isOracle = isOracleDbms();
    if (isOracle == true)
    {
      getFromParametersOracle(mandatory, isManual);
    }
    else
    {
      getFromParametersSqlServer(mandatory);
    }

    // In manual mode the version and partitioned flag come from the request; otherwise the version
    // is queried from the database and any requested value is not used.
    if (isManual == true)
    {
      m_version.getFromParameters(m_process, mandatory);
      m_isPartitioned.getFromParameters(m_process, mandatory);
    }
    else
    {
      // Let us check the version we got
      m_version.setValue(getDbVersion(mandatory, isManual));
    }
  }

  /**
   * The server lookup may return null when not mandatory; the flavor is then left as it was.
   */
  private void getPwFlavor(boolean mandatory) throws PssInternalException
  {
    Server server = m_process.getServers().getServerByName(m_pwServer.getValue(), mandatory);
    if (server == null)
    {
      return;
    }
    DbServer dbServer = server.getDbServer();
    m_osFlavor.setValue(dbServer.getOsFlavor().toString());
  }

  /**
   * Returns null for SQL Server, and for Oracle when the value is null or "", so callers only need
   * a null check.
   */
  private String getServiceName() throws PssInternalException
  {
    if (isOracleDbms() == false)
    {
      return null;
    }

    if (m_dbmsServiceName.getValue() == null)
    {
      return null;
    }
    if (m_dbmsServiceName.getValue().length() == 0)
    {
      return null;
    }

    return m_dbmsServiceName.getValue();
  }

  /**
   * Works out the login for a version query, builds the JDBC URL and runs the query here or on the
   * target proxy.
   */
  private String getDbVersion(boolean mandatory, boolean isManual) throws PssInternalException
  {
    String user = "";
    String password = "";

    boolean useDba = true;

    // On Oracle the DBA account is skipped when the focal installation already exists, when values
    // are not mandatory, or in manual mode; any one of these is enough.
    if (isOracleDbms())
    {
      if (RegisteredProductPw.TYPE_FOCAL.isInstalled(m_proxy) == true)
      {
        useDba = false;
      }
      if (mandatory == false)
      {
        useDba = false;
      }
      if (isManual == true)
      {
        useDba = false;
      }
    }
    else
    // SQL
    {
      // On SQL Server only Windows authentication turns the DBA account off, and no other account
      // is used then.
      if (m_isWindowsAuthentication.getValueBoolean() == true)
      {
        useDba = false;
      }
    }

    if (useDba == true)
    {
      user = m_dbaUser.getValue();
      password = m_dbaEncryptedPassword.getValueDecrypted();
    }
    else if (isOracleDbms() == true)
    {
      // The Oracle fallback is the i3 account; on SQL Server with Windows authentication user and
      // password stay "".
      user = m_i3User.getValue();
      password = m_i3EncryptedPassword.getValueDecrypted();
    }

    String url;
    if (isOracleDbms())
    {
      url = JdbcUrlBuilder.getJdbcUrl(
          DBTypes.getDBType(m_dbmsType.getValue()),
          m_dbmsServer.getValue(),
          m_dbmsPort.getValueInt(),
          m_dbmsInstanceOracle.getValue(),
          null,
          "pw",
          null,
          getServiceName());
    }
    else
    {
      // The SQL URL targets the "master" database and carries the credentials itself, which is why
      // the local connect for SQL Server with Windows authentication passes only the URL.
      url = JdbcUrlBuilder.getSqlJdbcUrl(
          DBTypes.getDBType(m_dbmsType.getValue()),
          m_dbmsServer.getValue(),
          "master",
          getSqlInstanceWithColonIfNeeded(),
          user,
          password,
          isUsingWindowsAuthentication());
    }

    // The DBMS type text doubles as the driver key used to find the JDBC driver class.
    return getDbVersionLocalOrRemote(mandatory, user, password, url, isOracleDbms(), isUsingWindowsAuthentication(), m_dbmsType.getValue());
  }

  /**
   * Runs the query in this JVM when this is the main proxy; otherwise sends "get-pw-version" to
   * the target proxy and reads the "version" child of the first response.
   */
  private String getDbVersionLocalOrRemote(
      boolean mandatory,
      String user,
      String password,
      String url,
      boolean isOracleDbms,
      boolean isUsingWindowsAuthentication,
      String driverKey) throws PssInternalException
  {
    if (isMainProxy() == true)
    {
      return getDbVersionOnLocalJvm(mandatory, user, password, url, isOracleDbms, isUsingWindowsAuthentication, driverKey);
    }

    // Remote call
    Requestor requestor = new Requestor("in-setup-simple", "/proxy/" + m_proxy.getId());
    Element data = new Element("dummy");
    data.addContent(new Element("mandatory").setText(Boolean.toString(mandatory)));
    data.addContent(new Element("user").setText(user));
    // The password is the decrypted one from getDbVersion and is placed as plain text in the
    // request element.
    data.addContent(new Element("password").setText(password));
    data.addContent(new Element("url").setText(url));
    data.addContent(new Element("is-oracle").setText(Boolean.toString(isOracleDbms)));
    data.addContent(new Element("is-win-authentication").setText(Boolean.toString(isUsingWindowsAuthentication)));
    data.addContent(new Element("driver-key").setText(driverKey));
    requestor.addRequest("get-pw-version", data);
    requestor.sendRequests();
    Element result = requestor.getFirstResponse();
    // getChildTextMandatory is used, so a response without a "version" child fails here instead of
    // returning null.
    return XmlUtility.getChildTextMandatory(result, "version");
  }

  /**
   * Treated as the main proxy when no main infrastructure is installed, or when the installed main
   * proxy equals this one.
   */
  private boolean isMainProxy() throws PssInternalException
  {
    if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalled() == false)
    {
      return true;
    }

    DbProxy main = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
    if (main.equals(m_proxy))
    {
      return true;
    }
    return false;
  }

  /**
   * Turns any failure into an InfraException; the fixed error number is set only if the cause has
   * none, and then the original message is added as the "internal" parameter.
   */
  public static String getDbVersionOnLocalJvm(
      boolean mandatory,
      String user,
      String password,
      String url,
      boolean isOracleDbms,
      boolean isUsingWindowsAuthentication,
      String driverKey) throws PssInternalException
  {
    try
    {
      return getDbVersionOnLocalJvmWrapped(mandatory, user, password, url, isOracleDbms, isUsingWindowsAuthentication, driverKey);
    }
    catch (Exception e)
    {
      InfraException setupException = new InfraException(e, e.getMessage());
      if (setupException.setErrorNumberIfNotSet(17586))
      {
        setupException.setParameter("internal", e.getMessage());
      }
      // The URL is added to the log parameters only, so the thrown message does not include it.
      setupException.addLogAdditionalParameter("url is " + url);
      throw setupException;
    }
  }

  /**
   * Loads and registers the driver named by driverKey, connects, reads the product version from
   * the metadata and, for Oracle, cuts out the release number.
   */
  private static String getDbVersionOnLocalJvmWrapped(
      boolean mandatory,
      String user,
      String password,
      String url,
      boolean isOracleDbms,
      boolean isUsingWindowsAuthentication,
      String driverKey) throws Exception
  {
    Driver driver = (Driver) Class.forName(JdbcUrlBuilder.getDriverClassName(driverKey)).newInstance();
    DriverManager.registerDriver(driver);
    Connection connection = null;

    SetupLogger.getLogger().log(Level.ALL, "-1", "url (" + url + ")", null, null, null);
    // Oracle always logs in with user and password; SQL Server does so unless Windows
    // authentication is on.
    if (isOracleDbms || (isUsingWindowsAuthentication == false))
    {
      SetupLogger.getLogger().log(Level.ALL, "-1", "user (" + user + ")", null, null, null);
      connection = DriverManager.getConnection(url, user, password);
    }
    else
    {
      // The URL-only connect relies on the authentication settings built into the SQL URL.
      connection = DriverManager.getConnection(url);
    }

    String version;
    try
    {
      version = connection.getMetaData().getDatabaseProductVersion();
    }
    finally
    {
      // Closes the connection even if reading the metadata fails; the version is parsed only after
      // the close.
      connection.close();
    }

    if (isOracleDbms)
    {
      // Skips "Release " (7 letters plus a space) and reads up to the next space: "... Release
      // 19.0.0.0.0 - Production" gives "19.0.0.0.0".
      int index = version.indexOf("Release") + 8;
      version = version.substring(index, version.indexOf(" ", index + 1));
    }
    return version;
  }

  /**
   * Filegroups and the authentication flag are read before the credentials because the flag
   * decides whether the credentials are read at all.
   */
  private void getFromParametersSqlServer(boolean mandatory) throws PssInternalException
  {
    m_dbmsInstanceSqlServer.getFromParameters(m_process, mandatory);
    m_dbmsDatabase.getFromParameters(m_process, mandatory);
    m_isWindowsAuthentication.getFromParameters(m_process, mandatory);
    m_dbmsFileGroups.getFromParameters(m_process, mandatory);
    // Same port rule as getFromRegistrySqlServer: SQL Server always carries port 0.
    m_dbmsPort.setValue(0);
    // With Windows authentication the DBA fields are not read, so they keep whatever the registry
    // or an earlier call put there.
    if (m_isWindowsAuthentication.getValueBoolean() == false)
    {
      m_dbaUser.getFromParameters(m_process, mandatory);
      m_dbaEncryptedPassword.getFromParameters(m_process, mandatory);
    }
  }

  /**
   * Reads the Oracle connection and tablespace values; the DBA pair is required only outside
   * manual mode, matching the "dummy" values used by the script input in manual mode.
   */
  private void getFromParametersOracle(boolean mandatory, boolean isManual) throws PssInternalException
  {
    if (isManual == false)
    {
      m_dbaUser.getFromParameters(m_process, mandatory);
      m_dbaEncryptedPassword.getFromParameters(m_process, mandatory);
    }
    m_dbmsInstanceOracle.getFromParameters(m_process, mandatory);
    m_i3User.getFromParameters(m_process, mandatory);
    m_i3EncryptedPassword.getFromParameters(m_process, mandatory);
    m_tablespacesFolder.getFromParameters(m_process, mandatory);
    m_tablespaceTempFile.getFromParameters(m_process, mandatory);
    m_tablespaceTempName.getFromParameters(m_process, mandatory);
    m_useBigfileForTablespaces.getFromParameters(m_process, mandatory);
    m_tablespaceTablesNameLarge.getFromParameters(m_process, mandatory);
    m_tablespaceTablesNameMedium.getFromParameters(m_process, mandatory);
    m_tablespaceTablesNameSmall.getFromParameters(m_process, mandatory);
    m_tablespaceTablesNameInfra.getFromParameters(m_process, mandatory);
    m_tablespaceTablesNameSts.getFromParameters(m_process, mandatory);

    m_tablespaceTablesInitialSizeLarge.getFromParameters(m_process, mandatory);
    m_tablespaceTablesInitialSizeMedium.getFromParameters(m_process, mandatory);
    m_tablespaceTablesInitialSizeSmall.getFromParameters(m_process, mandatory);
    m_tablespaceTablesInitialSizeInfra.getFromParameters(m_process, mandatory);
    m_tablespaceTablesInitialSizeSts.getFromParameters(m_process, mandatory);

    m_tablespaceTablesUniformSizeLarge.getFromParameters(m_process, mandatory);
    m_tablespaceTablesUniformSizeMedium.getFromParameters(m_process, mandatory);
    m_tablespaceTablesUniformSizeSmall.getFromParameters(m_process, mandatory);
    m_tablespaceTablesUniformSizeInfra.getFromParameters(m_process, mandatory);
    m_tablespaceTablesUniformSizeSts.getFromParameters(m_process, mandatory);

    m_tablespaceTablesExtentSizeLarge.getFromParameters(m_process, mandatory);
    m_tablespaceTablesExtentSizeMedium.getFromParameters(m_process, mandatory);
    m_tablespaceTablesExtentSizeSmall.getFromParameters(m_process, mandatory);
    m_tablespaceTablesExtentSizeInfra.getFromParameters(m_process, mandatory);
    m_tablespaceTablesExtentSizeSts.getFromParameters(m_process, mandatory);

    m_tablespaceIndexesNameLarge.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesNameMedium.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesNameSmall.getFromParameters(m_process, mandatory);

    m_tablespaceIndexesInitialSizeLarge.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesInitialSizeMedium.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesInitialSizeSmall.getFromParameters(m_process, mandatory);

    m_tablespaceIndexesUniformSizeLarge.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesUniformSizeMedium.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesUniformSizeSmall.getFromParameters(m_process, mandatory);

    m_tablespaceIndexesExtentSizeLarge.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesExtentSizeMedium.getFromParameters(m_process, mandatory);
    m_tablespaceIndexesExtentSizeSmall.getFromParameters(m_process, mandatory);
    // The port and service name are read last, after all tablespace values.
    m_dbmsPort.getFromParameters(m_process, mandatory);
    m_dbmsServiceName.getFromParameters(m_process, mandatory);
  }

  /**
   * The resolved host is stored back as the "dbms-real-server" parameter, so later calls in the
   * same process return it without deriving it again.
   */
  private String getRealDbServerName(boolean mandatory) throws PssInternalException
  {
    String dbmsRealServerParameter = "dbms-real-server";
    String dbmsRealServer = m_process.getParameters().getParameterValue(dbmsRealServerParameter, false);
    if (dbmsRealServer != null)
    {
      return dbmsRealServer;
    }

    dbmsRealServer = getDbmsServerName(mandatory);
    if (dbmsRealServer != null)
    {
      m_process.getParameters().setParameter(dbmsRealServerParameter, dbmsRealServer);
    }

    return dbmsRealServer;
  }

  /**
   * Oracle takes the host from dbms-server; SQL Server takes it from dbms-instance, dropping
   * anything from the backslash on, e.g. "SRV\INST" gives "SRV" and "SRV" stays "SRV".
   */
  private String getDbmsServerName(boolean mandatory) throws PssInternalException
  {
    if (isOracleDbms())
    {
      String server = m_process.getParameters().getParameterValue("dbms-server", mandatory);
      if (server == null)
      {
        return null;
      }
      else
      {
        return server;
      }
    }
    // else SQL SERVER
    String instance = m_process.getParameters().getParameterValue("dbms-instance", mandatory);
    if (instance == null)
    {
      return null;
    }
    int slashPosition = instance.indexOf('\\');

    if (slashPosition == (-1))
    {
      return instance;
    }
    return instance.substring(0, slashPosition);
  }

  /**
   * Both type checks build a fresh DbType from the current m_dbmsType value, so they follow any
   * later change to it.
   */
  public boolean isOracleDbms() throws PssInternalException
  {
    return getDbmsType() instanceof DbTypeOracle;
  }

  /**
   * Also checks the type, so a leftover Windows-authentication value is ignored on Oracle.
   */
  public boolean isUsingWindowsAuthentication() throws PssInternalException
  {
    return isSqlDbms() && m_isWindowsAuthentication.getValueBoolean();
  }

  public boolean isSqlDbms() throws PssInternalException
  {
    return getDbmsType() instanceof DbTypeSqlServer;
  }

  /**
   * Get pw server object.
   *
   * @return the server
   */
  public DbServer getPwServer() throws PssInternalException
  {
    // Resolves the name with mandatory set, so a missing server name fails during lookup instead
    // of passing null to the loader.
    return DbServer.loadByProxyAndName(m_proxy, getPwServerName(true), false, true);
  }

  /**
   * The request value wins when the process has one; otherwise the name comes from the registered
   * focal installation, and if neither exists the current value is returned unchanged.
   */
  public String getPwServerName(boolean mandatory) throws PssInternalException
  {
    if (isPwParametersFound(m_process, "pw-server-machine-name"))
    {
      m_pwServer.getFromParameters(m_process, mandatory);
    }
    else
    {
      DbInstallation pwFocal =
          DbInstallation.loadByProductAndType(m_proxy, RegisteredProductPw.PRODUCT_CODE, InstallationCode.FOCAL, false, mandatory);
      if (pwFocal != null)
      {
        m_pwServer.setValue(pwFocal.getServer().getName());
      }
    }

    return m_pwServer.getValue();
  }

  /**
   * Skipped in manual schema mode unless the database is being moved; otherwise runs the
   * DBMS-specific verify script on the proxy with the script input built here.
   */
  public void verifyDb(boolean movePw) throws PssInternalException
  {
    if ((SchemaInstallScript.isManualSchemaMode(m_process, m_proxy) == true) && (movePw == false))
    {
      return;
    }

    ScriptInput scriptInput = new ScriptInput();

    // On Oracle the i3 account is used when moving or when the focal installation exists; SQL
    // Server always keeps useDba true, though its script input ignores that flag.
    boolean useDba = true;

    if (isOracleDbms())
    {
      if (movePw == true)
      {
        useDba = false;
      }
      if (RegisteredProductPw.TYPE_FOCAL.isInstalled(m_proxy) == true)
      {
        useDba = false;
      }
    }

    addParametersForScript(scriptInput, useDba, true);
    String serviceId;
    if (isOracleDbms())
    {
      serviceId = "pw-oracle-db-verify";
    }
    else
    {
      serviceId = "pw-mssql-db-verify";
    }

    // The target is "/proxy/" plus the proxy id, the same address form used for the remote pool
    // and version requests.
    ScriptCollection script = new ScriptCollection(m_process, serviceId, scriptInput, "/proxy/" + m_proxy.getId(), false);
    script.setOldStdoutFormat(true, false);
    script.invoke();
  }

  /**
   * Matches the account createPool uses: the i3 account on Oracle, the DBA account on SQL Server.
   */
  public String getPwUser() throws PssInternalException
  {
    if (isOracleDbms() == true)
    {
      return m_i3User.getValue();
    }
    return m_dbaUser.getValue();
  }

  public String getPwEncryptedPassword() throws PssInternalException
  {
    if (isOracleDbms())
    {
      return m_i3EncryptedPassword.getValue();
    }
    return m_dbaEncryptedPassword.getValue();
  }

  public String getDbaEncryptedPassword()
  {
    return m_dbaEncryptedPassword.getValue();
  }

  public String getDbmsServer()
  {
    return m_dbmsServer.getValue();
  }

  public void setDbmsServer(String name) throws PssInternalException
  {
    m_dbmsServer.setValue(name);
  }

  /**
   * Returns the text form; on SQL Server this is the forced 0.
   */
  public String getDbmsPort()
  {
    return m_dbmsPort.getValue();
  }

  /**
   * The SQL form goes through the comma-to-colon conversion, so a rename reads and writes back the
   * converted text.
   */
  public String getDbmsInstance() throws PssInternalException
  {
    if (isOracleDbms() == true)
    {
      return m_dbmsInstanceOracle.getValue();
    }

    return getSqlInstanceWithColonIfNeeded();
  }

  public void setDbmsInstance(String name) throws PssInternalException
  {
    if (isOracleDbms() == true)
    {
      m_dbmsInstanceOracle.setValue(name);
    }
    else
    {
      m_dbmsInstanceSqlServer.setValue(name);
    }
  }

  public String getTablespacesFolder()
  {
    return m_tablespacesFolder.getValue();
  }

  public String getTablespaceTempName()
  {
    return m_tablespaceTempName.getValue();
  }

  public String getTablespaceTempFile()
  {
    return m_tablespaceTempFile.getValue();
  }

  public String getDbmsDatabase()
  {
    return m_dbmsDatabase.getValue();
  }

  /**
   * Built from the current m_dbmsType value each time it is called; nothing is cached.
   */
  public DbType getDbmsType() throws PssInternalException
  {
    return new FactoryDbType().getByName(m_dbmsType.getValue());
  }

  /**
   * False when there is no process, during uninstall, for processes that are not
   * SetupProcessFramework, or when the named parameter is missing.
   */
  private static boolean isPwParametersFound(SetupProcess process, String parameterName) throws PssInternalException
  {
    if (process == null)
    {
      return false;
    }
    if (process.getMode() instanceof SetupModeUninstall)
    {
      return false;
    }
    if (!(process instanceof SetupProcessFramework))
    {
      return false;
    }
    if (process.getParameters().getParameter(parameterName, false) == null)
    {
      return false;
    }
    return true;
  }

  /**
   * component-still-active overrides the presence of dbms-type, so such runs load from the
   * registry instead.
   */
  public static boolean parametersInRequest(SetupProcess process) throws PssInternalException
  {
    if (isPwParametersFound(process, "dbms-type") == false)
    {
      return false;
    }

    if (process.getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false) == true)
    {
      return false;
    }
    return true;
  }

  /**
   * Deletes only the focalpoint file; the filegroup tree under REGISTRY_PW_FILE_GPROUPS is left in
   * place.
   */
  public void remove() throws PssInternalException
  {
    RegistryWrapper.delete(REGISTRY_FILE_PATH, m_proxy);
  }

  /**
   * Loads from the registry, renames the host and instance, and rebuilds the pool before
   * persisting; the local-JVM path rebuilds the pool only and writes nothing to the registry.
   */
  public static void rename(DbProxy proxy, String oldName, String newName, boolean handlePoolOnlyOnLocalJvm) throws PssInternalException
  {
    DbmsParameters parameters = new DbmsParameters(proxy, handlePoolOnlyOnLocalJvm);
    parameters.renameDbmsServer(oldName, newName);
    parameters.renameDbmsInstance(oldName, newName);
    parameters.createPool(handlePoolOnlyOnLocalJvm);

    if (handlePoolOnlyOnLocalJvm == false)
    {
      parameters.setToRegistry();
    }
  }

  /**
   * Only SQL Server instances contain the host name; the backslash rename runs before the colon
   * rename so both "OLD\INST" and "OLD:port" forms are handled.
   */
  private void renameDbmsInstance(String oldName, String newName) throws PssInternalException
  {
    if (isSqlDbms() == false)
    {
      return;
    }

    String instance = getDbmsInstance();
    instance = getUpdateSqlInstanceName(instance, oldName, newName);
    instance = renameWithColon(instance, oldName, newName);
    setDbmsInstance(instance);
  }

  private void renameDbmsServer(String oldName, String newName) throws PssInternalException
  {
    String server = getDbmsServer();
    server = renameWithColon(server, oldName, newName);
    setDbmsServer(server);
  }

  /**
   * Case-insensitive: an exact match returns newName; "old:1521" with old "OLD" and new "new"
   * gives "new:1521"; anything else is returned unchanged.
   */
  private static String renameWithColon(String existingValue, String oldName, String newName) throws PssInternalException
  {
    if (existingValue.equalsIgnoreCase(oldName))
    {
      return newName;
    }

    int position = existingValue.indexOf(":");

    if (position == -1)
    {
      return existingValue;
    }

    String prefix = existingValue.substring(0, position);
    if (prefix.equalsIgnoreCase(oldName) == false)
    {
      return existingValue;
    }
    String suffix = existingValue.substring(position + 1);
    return newName + ":" + suffix;
  }

  /**
   * An exact match becomes the upper-cased new name; "old\inst" with new "srv2" gives "SRV2\INST",
   * the part after the backslash kept and then upper-cased too; a different host is returned
   * unchanged.
   */
  public static String getUpdateSqlInstanceName(String instanceName, String oldName, String newName) throws PssInternalException
  {
    if (instanceName.equalsIgnoreCase(oldName))
    {
      instanceName = newName;
      instanceName = EnhancedString.upper(instanceName);
    }

    int position = instanceName.indexOf("\\");

    if (position == -1)
    {
      return instanceName;
    }

    String server = instanceName.substring(0, position);

    if (server.equalsIgnoreCase(oldName) == false)
    {
      return instanceName;
    }
    instanceName = newName + instanceName.substring(position);

    instanceName = EnhancedString.upper(instanceName);

    return instanceName;
  }

  /**
   * Builds a throwaway framework process from the given parameters, loads the registry values,
   * lays the request values over them as non-mandatory, and creates the pool in this JVM only.
   */
  public static void updatePoolOnLocalJvm(Parameters parameters, DbProxy proxy) throws PssInternalException
  {
    SetupProcessFramework process = new SetupProcessFramework();
    process.init(parameters, null);
    DbmsParameters dbmsParameters = new DbmsParameters(proxy, true);
    // Must be set before getFromParameters, which reads m_process throughout; the private
    // constructor leaves it null.
    dbmsParameters.m_process = process;
    dbmsParameters.getFromParameters(false, true);
    dbmsParameters.createPool(true);
  }

  /**
   * Turns each comma in the stored SQL instance into a colon, so "HOST\INST,1433" becomes
   * "HOST\INST:1433" for the script input and the pool.
   */
  private String getSqlInstanceWithColonIfNeeded()
  {
    return new EnhancedString(m_dbmsInstanceSqlServer.getValue()).replaceAll(",", ":");
  }
}
