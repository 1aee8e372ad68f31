/*
 * Registers JDBC connection pools in a registry, and when an equivalent pool already exists it
 * reuses that pool through an alias instead. Every addPool variant ends in the full overload,
 * which first reloads the pools, aliases and parameter-name lists from the registry into static
 * maps. It then builds the JDBC URL and a parameter map, and does one of three things: writes a
 * new pool tree, makes the new name an alias of a matching pool, or updates the changed parameters
 * of the existing pool. The static maps are shared by all methods and reflect the registry only
 * after initPools has run in the same call. It may open JDBC connections to read the server
 * version (Oracle and SQL Server only) and to test case sensitivity.
 */
package com.sydalia.shared.connectionpool;

import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InvalidDbmsTypeException;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Singleton whose pool state lives in static fields, so every instance method reads and writes the
 * same maps.
 */
public class ConnectionPoolsDefinition
{

  /**
   * Creating a new pool under this name also produces a pw-sts companion: a separate pool for SQL
   * Server, or an alias to pw for other types.
   */
  public static final String PW_POOL = "pw";
  public static final String PW_STS_POOL = "pw-sts";
  public static final String HSQL_POOL = "hsql";
  public static final String UPGRADED_PW_POOL = "pw-upgraded";
  /**
   * POOLS_URL is always used behind the caller's prefix and a slash, while the compare and update
   * lists are read from these unprefixed paths.
   */
  public static final String DRIVERS_URL = "registry/connection-pools/jdbc/drivers";
  public static final String POOLS_URL = "registry/connection-pools/jdbc/pools";
  public static final String COMPARE_URL = "registry/connection-pools/jdbc/parameters/compare-items";
  public static final String UPDATE_URL = "registry/connection-pools/jdbc/parameters/update-items";
  public static final String COMPARE_ITEMS = "compare-items";
  public static final String UPDATE_ITEMS = "update-items";
  public static final String ALIAS = "alias";
  public static final String LIST = "list";
  public static final String POOL = "pool";
  public static final String POOLS = "pools";
  public static final String TYPE = "type";
  public static final String PROPERTIES = "properties";
  public static final String VERSION = "version";
  public static final String USER = "user";
  public static final String PASSWORD = "password";
  public static final String DECRYPTED = "decrypted";
  public static final String HOST = "host";
  public static final String PORT = "port";
  public static final String URL = "url";
  public static final String DB_NAME = "db-name";
  public static final String TIMEOUT = "timeout";
  public static final String LOAD_TYPE = "load-type";
  public static final String USE_PARTITIONS = "use-partitions";
  public static final String PRODUCT_TYPE = "product-type";
  public static final String MAX_CONNECTIONS = "max-connections";
  public static final String LOGIN_TIMEOUT = "loginTimeout";
  public static final String LOGIN_TIMEOUT_SECONDS = "10";
  public static final String MIN_CONNECTIONS = "min-connections";
  public static final String TIME_TO_KEEP = "time-to-keep-connection";
  public static final String SIGNATURE = "signature-password";
  public static final String WIN_AUTH = "use_win_authentication";
  public static final String CASE_SENSITIVE = "case-sensitive";
  public static final String ISOLATION_LEVEL = "isolation-level";
  /**
   * Isolation-level values; createHashMapPool writes "2" for every SQL Server pool.
   */
  public static final String READ_UNCOMMITED = "1";
  public static final String READ_COMMITED = "2";
  public static final String CHECK_CONNECTION = "check-connection";
  public static final String KEEP_ALIVE = "keep-alive";
  public static final String TRACE_MODE = "trace-mode";
  public static final String TRACE_FILE = "trace-file";
  public static final String INITIALIZE_PARAMS = "initialize-params";
  public static final String PARAMETER = "parameter";
  public static final String PARAMETER_NAME = "name";
  public static final String VALUE = "value";
  private static ConnectionPoolsDefinition cpd = null;

  /**
   * Real pools only (never aliases), mapping pool name to its key/text parameters. initPools
   * rebuilds it, createPool adds to it and updateParameters edits entries in place.
   */
  private static HashMap<String, HashMap<String, String>> m_poolsHm = null;
  /**
   * Alias name to target name; the target may itself be an alias, which getOriginalPool resolves.
   */
  private static HashMap<String, String> aliasProperties = null;

  /**
   * Every known name, pool or alias, mapped to the string "alias" or "pool".
   */
  private static HashMap<String, String> poolsType = null;
  /**
   * Parameter keys that updateParameters rewrites in the registry when their value changed.
   */
  private static java.util.List<String> updateItems = new ArrayList();
  /**
   * Parameter keys that comparePoolParameters checks to decide whether two pools are equivalent.
   */
  private static java.util.List<String> compareItems = new ArrayList();

  protected Logger log = LogService.loadLogger("com.sydalia.shared.connectionpool", null, "IN", "INBA", null, null, false, null);

  private ConnectionPoolsDefinition() {
  }

  /**
   * Lazily creates the single instance; synchronized so concurrent first calls cannot create two.
   */
  public static synchronized ConnectionPoolsDefinition getInstance()
    throws ConnectionPoolException
  {
    if (cpd == null) {
      cpd = new ConnectionPoolsDefinition();
    }
    return cpd;
  }

  /**
   * Reads all three registry sections in one batched request, then replaces the in-memory maps so
   * each addPool works from current registry content.
   */
  private void initPools(String prefix)
    throws ConnectionPoolException
  {
    this.log.fine("Initialzing lists");
    aliasProperties = new HashMap();
    m_poolsHm = new HashMap();
    poolsType = new HashMap();
    try
    {
      RegistryRequestBuilder rrb = new RegistryRequestBuilder(1);

      // Request ids 2, 3 and 4 are used again below to pick each response, so they must stay
      // paired.
      rrb.addGet(2, 
        prefix + "/" + POOLS_URL);

      rrb.addGet(3, COMPARE_URL);

      rrb.addGet(4, UPDATE_URL);

      RegistryResponseHandler rrh = rrb.sendRequestToFocal();

      Element e = rrh.getResponse(2);
      // Each child of the pools element is one pool, named by its element name.
      Element pools = e.getChild("pools");
      handlePools(XmlUtility.getChildren(pools));

      e = rrh.getResponse(3);
      initList(compareItems, e.getChild("compare-items"));

      e = rrh.getResponse(4);
      initList(updateItems, e.getChild("update-items"));
    } catch (PssInternalException re) {
      // A registry failure is reported on standard output and swallowed, so the caller continues
      // with whatever the maps held at that point: empty if the first response failed.
      System.out.println("+FAIL");
      System.out.println("+17310:Unable to retrieve pool information from the registry because: %reason%");
      System.out.println("+PARAM reason=" + StringUtil.findAndReplace(re.getMessage(), "\n", " "));
    }
  }

  /**
   * Turns each pool element's children into a key-to-text map, then files the name as an alias or
   * as a real pool.
   */
  private void handlePools(java.util.List<Element> pools)
  {
    for (int counter = 0; counter < pools.size(); counter++)
    {
      HashMap<String, String> ht = new HashMap<String, String>();
      Element e = pools.get(counter);
      String name = e.getName();
      java.util.List<Element> params = XmlUtility.getChildren(e);
      for (int paramCounter = 0; paramCounter < params.size(); paramCounter++)
      {
        Element param = params.get(paramCounter);
        ht.put(param.getName(), param.getText());
      }

      // An entry with an alias child is recorded only as an alias and its other children are
      // dropped; for example, reports containing alias pw gives poolsType reports=alias and
      // aliasProperties reports=pw.
      if (ht.containsKey("alias")) {
        poolsType.put(name, "alias");
        aliasProperties.put(name, ht.get("alias"));
        this.log.fine("adding alias " + name + "to alias list");
      } else {
        poolsType.put(name, "pool");
        m_poolsHm.put(name, ht);
        this.log.fine("adding pool " + name + "to pools list");
      }
    }
  }

  /**
   * Appends the element names, not their text, of the children; for example, a compare-items
   * element with host and port children adds "host" and "port".
   */
  private static void initList(java.util.List<String> listToUpdate, Element compare)
    throws ConnectionPoolException
  {
    java.util.List<Element> values = XmlUtility.getChildren(compare);
    for (int i = 0; i < values.size(); i++)
      listToUpdate.add(values.get(i).getName());
  }

  /**
   * Uses an empty prefix, so registry paths start with "/registry/..."; not a manual install, no
   * Windows authentication, and connections are allowed.
   */
  public synchronized void addPool(String newPool, DBTypes type, String version, String user, String password, String host, int port, String DBMSName, int maxConnections, int timeout, int minConnections, boolean decrypted, boolean usePartitions, String instanceName, String srvName)
    throws ConnectionPoolException
  {
    addPool(newPool, type, version, user, password, host, port, DBMSName, maxConnections, timeout, minConnections, decrypted, usePartitions, instanceName, srvName, "", false, false, true);
  }

  public synchronized void addPool(String newPool, DBTypes type, String version, String user, String password, String host, int port, String DBMSName, int maxConnections, int timeout, int minConnections, boolean decrypted, boolean usePartitions, String instanceName, String srvName, String prefix)
    throws ConnectionPoolException
  {
    addPool(newPool, type, version, user, password, host, port, DBMSName, maxConnections, timeout, minConnections, decrypted, usePartitions, instanceName, srvName, prefix, false, false, true);
  }

  /**
   * needConnection false means no version lookup, and case-sensitive is stored as "YES" unless a
   * value is passed on.
   */
  public synchronized void addPoolWithOutConnection(String newPool, DBTypes type, String version, String user, String password, String host, int port, String DBMSName, int maxConnections, int timeout, int minConnections, boolean decrypted, boolean usePartitions, String instanceName, String srvName, String prefix)
    throws ConnectionPoolException
  {
    addPool(newPool, type, version, user, password, host, port, DBMSName, maxConnections, timeout, minConnections, decrypted, usePartitions, instanceName, srvName, prefix, false, false, false);
  }

  /**
   * Resolves credentials and the URL, normalises the version, then creates, aliases or updates the
   * pool according to doesPoolExist.
   */
  public synchronized void addPool(String newPool, DBTypes type, String version, String user, String password, String host, int port, String DBMSName, int maxConnections, int timeout, int minConnections, boolean decrypted, boolean usePartitions, String instanceName, String srvName, String prefix, boolean isManualInstall, boolean isWinAuth, boolean needConnection)
    throws ConnectionPoolException
  {
    this.log.fine("request to add pool " + newPool);
    // Reloading first makes the existence check below compare against current registry
    // definitions.
    initPools(prefix);

    String url = null; String stsurl = null;
    String typeStr = type.toString();

    try {
      // pwd is the plain password used for the URL and test connections; the caller's password is
      // encrypted unless decrypted is true.
      String pwd = password;
      if (!decrypted) {
        try {
          pwd = new I3Encrypt().decrypt(password);
        } catch (PssInternalException exp) {
          throw new ConnectionPoolException(exp.getMessage(), exp);
        }
      }
      String useWin = "false";
      if (isWinAuth) {
        useWin = "true";
      }
      url = JdbcUrlBuilder.getJdbcUrl(type, host, port, DBMSName, null, null, instanceName, user, pwd, srvName, useWin);

      this.log.fine("The url is " + url);
      // The version is read from the server only when a connection is allowed, no version was
      // given and the type is oracle or mssql. For mssql the raw product version string is kept.
      if ((needConnection) && (version == null) && ((typeStr.equals("oracle")) || (typeStr.equals("mssql")))) {
        version = getDbmsVersion(typeStr, url, user, pwd, isWinAuth);
        this.log.fine("after get DBMS version, version = " + version);
      }
      // Manual installs pass product names that are mapped to major numbers, for example Oracle
      // "11g" to "11" and SQL Server "2005" to "9"; any other value is kept as given.
      if ((isManualInstall) && (version != null)) {
        if (typeStr.equals("oracle")) {
          if (version.equals("8i"))
            version = "8";
          else if (version.equals("9i"))
            version = "9";
          else if (version.equals("10g"))
            version = "10";
          else if (version.equals("11g"))
            version = "11";
          else if (version.equals("12c"))
            version = "12";
        }
        else if (typeStr.equals("mssql")) {
          if (version.equals("2000"))
            version = "8";
          else if (version.equals("2005"))
            version = "9";
          else if (version.equals("2008")) {
            version = "10";
          }

        }

      }

      // The map holds password in the caller's form, not pwd. createPool encrypts it only when
      // decrypted is true, so the stored pool value ends up encrypted either way. The last
      // argument is null, so no product-type key is written.
      HashMap hm = createHashMapPool(newPool, typeStr, version, user, 
        password, host, port, DBMSName, url, maxConnections, timeout, 
        minConnections, usePartitions, isWinAuth, instanceName, null);

      // Returns null when nothing matches, newPool itself when that name exists with equal compare
      // items, or another pool's name whose compare items match. Throws when newPool exists with
      // different values.
      String oldPool = doesPoolExist(newPool, hm);
      this.log.fine("After does pool exists, oldPool= " + oldPool);

      if (null == oldPool) {
        this.log.fine("Creating new pool");
        String sensetive = createPool(newPool, typeStr, hm, decrypted, prefix, isManualInstall, null, isWinAuth, needConnection);
        HashMap stshm;
        // The case-sensitivity result of pw is handed to pw-sts, so the STS pool does not probe
        // the database a second time.
        if (newPool.equals("pw")) {
          if (typeStr.equals("mssql")) {
            stsurl = JdbcUrlBuilder.getSqlSTSJdbcUrl(host, DBMSName, instanceName);
            stshm = createHashMapPool(newPool, typeStr, 
              version, user, password, host, 
              port, DBMSName, stsurl, maxConnections, 
              timeout, minConnections, usePartitions, isWinAuth, instanceName, null);
            createPool("pw-sts", typeStr, stshm, decrypted, prefix, isManualInstall, sensetive, isWinAuth, needConnection);
          } else {
            createAlias("pw-sts", "pw", prefix);
          }
        }
      }
      else if (!oldPool.equals(newPool)) {
        this.log.fine("Pools names are not the same, creating alias from newPool(" + newPool + "), oldPool(" + oldPool + ")");

        createAlias(newPool, oldPool, prefix);

        this.log.fine("Updating oldPool(" + oldPool + ") parameters");

        updateParameters(oldPool, hm, prefix);
      }
      else if (oldPool.equals(newPool)) {
        this.log.fine("Pools are the same, just updating pool(" + oldPool + ") parameters");
        updateParameters(newPool, hm, prefix);
      }
      return;
    } catch (InvalidDbmsTypeException e) {
      throw new ConnectionPoolException("Received invalid dbms type " + DBMSName, e);
    } catch (PssInternalException e) {
      throw new ConnectionPoolException(e.getMessage(), e);
    }
  }

  /**
   * Loads the driver class so that DriverManager can find a driver for the URL, then reads the
   * product version over a connection of its own. Credentials go in as properties except with
   * Windows authentication.
   */
  private String getDbmsVersion(String type, String url, String user, String pwd, boolean isWinAuth)
    throws ConnectionPoolException
  {
    Connection con = null;
    Properties properties = new Properties();
    try
    {
      Class.forName(JdbcUrlBuilder.getDriverClassName(type));
      Driver driver = DriverManager.getDriver(url);
      if (!isWinAuth) {
        properties.put("user", user);
        properties.put("password", pwd);
      }

      con = driver.connect(url, properties);
      DatabaseMetaData dbData = con.getMetaData();

      String version = dbData.getDatabaseProductVersion();
      if (type.equals("oracle")) {
        // For example, "... Release 11.2.0.1.0 - Production" gives the index of the text just
        // after "Release ", and cutting at the next dot leaves "11".
        int index = version.indexOf("Release") + 8;
        version = version.substring(index, version.indexOf(".", index));
      } else if (type.equals("udb"))
      {
        // A DB2 string such as "09075" becomes "09.07.5". Shorter strings throw, and that error
        // surfaces as ConnectionPoolException through the catch below.
        version = 
          version.substring(0, 2) + "." + version.substring(2, 4) + "." + version.substring(4, 5);
      }
      return version;
    } catch (Exception e) {
      throw new ConnectionPoolException("Unable to get DBMS version ", e);
    }
    finally
    {
      // Closing in finally releases the probe connection on success and on failure alike; errors
      // from close are ignored.
      if (con != null)
        try {
          con.close();
        }
        catch (Exception ex)
        {
        }
    }
  }

  /**
   * Same parsing as the private variant but on the caller's connection, which is left open.
   * Strings from udb lose a leading "SQL" first, so "SQL09075" becomes "09.07.5".
   */
  public String getDbmsVersion(Connection con, String dbmsType)
    throws ConnectionPoolException
  {
    try
    {
      DatabaseMetaData dbData = con.getMetaData();

      String version = dbData.getDatabaseProductVersion();
      if (dbmsType.equals("oracle"))
      {
        int index = version.indexOf("Release") + 8;
        version = version.substring(index, version.indexOf(".", index));
      } else if (dbmsType.equals("udb"))
      {
        if (version.startsWith("SQL"))
        {
          version = version.substring(3);
        }
        version = 
          version.substring(0, 2) + "." + version.substring(2, 4) + "." + version.substring(4, 5);
      }
      return version;
    } catch (Exception e) {
      throw new ConnectionPoolException("Unable to get DBMS version ", e);
    }
  }

  /**
   * poolName is used only to decide whether to write use-partitions. Numeric arguments are stored
   * as decimal strings, for example port 1521 as "1521", and a null version is stored as null.
   */
  private HashMap<String, String> createHashMapPool(String poolName, String type, String version, String user, String password, String host, int port, String DBMSName, String url, int maxConnections, int timeout, int minConnections, boolean usePartitions, boolean useWin, String instanceName, String installationType)
  {
    HashMap hm = new HashMap();
    hm.put("type", type);
    hm.put("version", version);
    hm.put("user", user);
    hm.put("password", password);
    hm.put("host", host);
    hm.put("port", Integer.toString(port));
    hm.put("db-name", DBMSName);
    hm.put("url", url);
    hm.put("max-connections", Integer.toString(maxConnections));
    hm.put("min-connections", Integer.toString(minConnections));
    hm.put("timeout", Integer.toString(timeout));
    // Fixed check-connection and keep-alive values are written for every pool.
    hm.put("check-connection", "4");
    hm.put("keep-alive", "1");
    if (installationType != null) {
      hm.put("product-type", installationType);
    }
    // use-partitions is written only as "false", and only for pools other than pw. Otherwise the
    // key is absent.
    if ((!poolName.equals("pw")) && (!usePartitions)) {
      hm.put("use-partitions", "false");
    }

    // SQL Server pools also get READ_COMMITED isolation, loginTimeout equal to the pool timeout,
    // and an explicit Windows-authentication flag.
    if (type.equals("mssql")) {
      hm.put("isolation-level", "2");
      hm.put("loginTimeout", Integer.toString(timeout));
      if (useWin)
        hm.put("use_win_authentication", "true");
      else {
        hm.put("use_win_authentication", "false");
      }
    }

    return hm;
  }

  /**
   * A known name must match its own definition or the call fails. An unknown name may be matched
   * to any real pool with equal compare items.
   */
  private String doesPoolExist(String poolName, HashMap<String, String> newPool)
    throws ConnectionPoolException
  {
    String result = null;
    String type = null;
    String oldPoolName = null;

    if ((type = poolsType.get(poolName)) != null)
    {
      // An alias is compared through the real pool at the end of its chain, but the alias name
      // itself is what is returned.
      if (type.equals("alias")) {
        oldPoolName = getOriginalPool(poolName);
      }
      else {
        oldPoolName = poolName;
      }
      HashMap oldPool = (HashMap)m_poolsHm.get(oldPoolName);
      // With no parameter map for the resolved name, the caller treats the pool as new and creates
      // it.
      if (oldPool == null)
      {
        return null;
      }
      if (comparePoolParameters(newPool, oldPool))
      {
        result = poolName;
      }
      else
        throw new ConnectionPoolException("ERROR connection pool " + poolName + " exists with different parameters");
    }
    else {
      // Only real pools are scanned; HashMap order decides which one is returned when several
      // match.
      String oldName = null;
      HashMap values = null;
      for (Iterator localIterator = m_poolsHm.keySet().iterator(); localIterator.hasNext(); ) { oldName = (String)localIterator.next();

        values = (HashMap)m_poolsHm.get(oldName);
        if (comparePoolParameters(newPool, values))
        {
          return oldName;
        }
      }
    }
    return result;
  }

  /**
   * Follows alias links until it reaches a name typed "pool"; for example, a to b (alias) and b to
   * c (pool) returns c. Every name on the chain must be present in poolsType, or type becomes null
   * and equals throws NullPointerException.
   */
  private String getOriginalPool(String poolName)
  {
    String type = poolsType.get(poolName);
    String name = poolName;
    while (type.equals("alias"))
    {
      name = aliasProperties.get(name);
      type = poolsType.get(name);
    }

    return name;
  }

  /**
   * An empty compareItems list makes any two non-null maps match.
   */
  private boolean comparePoolParameters(HashMap<String, String> newParams, HashMap<String, String> oldParams)
  {
    if (oldParams == null) {
      return false;
    }
    // Only the keys listed under compare-items are checked, so optional keys present in only one
    // map (product-type, use-partitions, mssql-only keys, registry-only keys) do not block a match.
    String oldValue;
    for (String key : compareItems) {
      oldValue = oldParams.get(key);
      String newValue = newParams.get(key);
      // A null value matches null or an absent key, as
      // equalsIgnoreNull allows.
      if (!new EnhancedString(oldValue).equalsIgnoreNull(newValue)) {
        return false;
      }
    }

    return true;
  }

  /**
   * The registry is written before the in-memory maps, so a failed write leaves memory unchanged.
   * For example, prefix "p" with pw-sts and pw writes "pw" at
   * "p/registry/connection-pools/jdbc/pools/pw-sts/alias".
   */
  private void createAlias(String newPool, String oldPool, String prefix)
    throws ConnectionPoolException
  {
    try {
      QuickRegistry.setValue(prefix + "/" + POOLS_URL + "/" + newPool + "/" + "alias", oldPool);
      aliasProperties.put(newPool, oldPool);
      poolsType.put(newPool, "alias");
    }
    catch (PssInternalException re)
    {
      throw new ConnectionPoolException("ERROR creating the pool in registry", re);
    }
  }

  /**
   * Writes each map entry as a child element of a new pool node, then adds case sensitivity, a
   * signature and the SQL Server flag, and finally records the pool in memory. It returns the
   * sensitivity value so that pw-sts can reuse it.
   */
  private String createPool(String newPool, String typeStr, HashMap<String, String> newParams, boolean decrypted, String prefix, boolean isManualInstall, String caseSensetive, boolean isWinAuth, boolean needConnection)
    throws PssInternalException
  {
    String host = null; String dbName = null;
    String sensetive = "YES";
    Element root = new RegistryElement(newPool);
    for (String key : newParams.keySet()) {
      String value = newParams.get(key);
      
      // decrypted true means the map holds a plain password, so it is encrypted before storage.
      if ((key.equalsIgnoreCase("password")) && 
        (decrypted)) {
        value = new I3Encrypt().encrypt(value);
      }

      // host and db-name are captured from the map during the loop for the signature below.
      if (key.equals("db-name"))
        dbName = value;
      else if (key.equals("host")) {
        host = value;
      }
      root.addContent(new Element(key).setText(value));
    }
    QuickRegistry.setTree(prefix + "/" + POOLS_URL + "/", root);

    // Manual installs write no case-sensitive key. Otherwise the value handed in is used, or the
    // database is probed, or it stays "YES" when no connection is allowed.
    if (!isManualInstall)
    {
      if ((caseSensetive == null) && (needConnection))
        sensetive = isCaseSensetive(newParams, decrypted, isWinAuth);
      else if (caseSensetive != null) {
        sensetive = caseSensetive;
      }
      QuickRegistry.setValue(prefix + "/" + POOLS_URL + "/" + newPool + "/" + "case-sensitive", sensetive);
    }

    // The signature is the encryption of name, host and database name joined together, for example
    // "pw"+"dbhost"+"sales" gives encrypt("pwdbhostsales"); a null part joins as "null".
    String value = new I3Encrypt().encrypt(newPool + host + dbName);
    QuickRegistry.setValue(prefix + "/" + POOLS_URL + "/" + newPool + "/" + "signature-password", value);

    if (typeStr.equals("mssql")) {
      String useWin = "false";
      if (isWinAuth) {
        useWin = "true";
      }
      QuickRegistry.setValue(prefix + "/" + POOLS_URL + "/" + newPool + "/" + "use_win_authentication", useWin);
    }

    // The cached map keeps the password in the form passed in, not the encrypted value written
    // above.
    m_poolsHm.put(newPool, newParams);
    poolsType.put(newPool, "pool");
    return sensetive;
  }

  /**
   * Decrypts the password when the map holds it encrypted, registers a fresh driver instance and
   * connects, using credentials or the URL alone for Windows authentication. SyntaxParser rewrites
   * the pss placeholder for the pool's type and version.
   */
  private String isCaseSensetive(HashMap<String, String> newParams, boolean decrypted, boolean isWinAuth)
    throws ConnectionPoolException
  {
    Statement stmt = null;
    Connection con = null;
    try {
      String url = newParams.get("url");
      String user = newParams.get("user");
      String pass = newParams.get("password");

      if (!decrypted) {
        pass = new I3Encrypt().decrypt(pass);
      }
      String poolType = newParams.get("type");
      String poolVersion = newParams.get("version");
      this.log.fine("URL: " + url);
      Driver driver = (Driver)Class.forName(JdbcUrlBuilder.getDriverClassName(poolType)).newInstance();
      SyntaxParser parser = new SyntaxParser();

      DriverManager.registerDriver(driver);
      if (!isWinAuth)
        con = DriverManager.getConnection(url, user, pass);
      else {
        con = DriverManager.getConnection(url);
      }
      stmt = con.createStatement();
      // Returns a row only when 'a' and 'A' compare equal, i.e. the database is case-insensitive
      ResultSet rs = stmt.executeQuery(
        parser.substitutePresCommands("select 1 as a {pss from_dual()} where 'a' = 'A'", poolType, poolVersion));

      boolean res = rs.next();
      rs.close();
      stmt.close();
      con.close();

      // A row means 'a' equals 'A', so the database is case-insensitive and "NO" is returned; no
      // row gives "YES".
      return !res ? "YES" : "NO";
    } catch (Exception e) {
      // On any failure the statement and connection are closed quietly, and the original cause is
      // wrapped.
      if (stmt != null)
        try {
          stmt.close();
        }
        catch (SQLException localSQLException1)
        {
        }
      if (con != null) {
        try {
          con.close();
        }
        catch (SQLException localSQLException2)
        {
        }
      }
      throw new ConnectionPoolException(e.getMessage(), e);
    }
  }

  /**
   * Passes decrypted false, so password values are written exactly as newParams holds them.
   */
  private void updateParameters(String newPool, HashMap<String, String> newParams, String prefix)
    throws ConnectionPoolException
  {
    updateParameters(newPool, newParams, false, prefix);
  }

  /**
   * Every changed update item becomes one set in a single batched request and is copied into the
   * cached map. For example, if only timeout changes from 30 to 60, one set is added with id 0.
   */
  private void updateParameters(String newPool, HashMap<String, String> newParams, boolean decrypted, String prefix)
    throws ConnectionPoolException
  {
    RegistryRequestBuilder rrb = new RegistryRequestBuilder(1);
    // An alias name is resolved so that the registry path and the cached map are those of the real
    // pool.
    String oldPool = getOriginalPool(newPool);
    HashMap oldParams = (HashMap)m_poolsHm.get(oldPool);
    int id = 0;
    String key = null;
    for (int counter = 0; counter < updateItems.size(); counter++) {
      key = updateItems.get(counter);
      try
      {
        String newParam = newParams.get(key);
        String oldParam = (String)oldParams.get(key);
        if (!newParam.equals(oldParam)) {
          if ((key.equalsIgnoreCase("password")) && 
            (decrypted)) {
            try {
              rrb.addSet(id++, 
                prefix + "/" + "registry/connection-pools/jdbc/pools" + "/" + oldPool + "/" + key, new I3Encrypt().encrypt(newParam));
            }
            catch (PssInternalException exp)
            {
              throw new ConnectionPoolException(exp.getMessage(), exp);
            }
          }
          else {
            rrb.addSet(id++, 
              prefix + "/" + "registry/connection-pools/jdbc/pools" + "/" + oldPool + "/" + key, newParam);
          }
          oldParams.remove(key);
          oldParams.put(key, newParam);
        }
      } catch (NumberFormatException nfe)
      {
      }
    }

    // No request is sent when no update item changed.
    if (id > 0)
      try {
        rrb.sendRequestToFocal();
      } catch (PssInternalException re) {
        throw new ConnectionPoolException("ERROR creating the pool in registry", re);
      }
  }
}
