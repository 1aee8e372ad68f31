/*
 * Holds process-wide configuration state in static fields (home directory, server id, serial
 * number, debug flag, start-up configuration) and derives config directory and log file paths from
 * them. The path-based entry points funnel into initializeConfiguration(configurationDirectory,
 * verbose, startUp), which splits a server directory path into a server id and a home directory.
 * It then calls the four-argument form, which stores the fields and resolves a root folder into
 * BootstrapProperties. setSerialNumber sets the initialized flag and starts Configuration; only
 * the standalone and test-driver paths call it themselves. Several path getters cache their first
 * result, so calling them before the home directory and server id are set keeps a stale value
 * until a setter replaces it.
 */
package com.sydalia.javaperf.util;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.ui.UIConsts;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

/**
 * The ConfigManager is a top-level class responsible for managing configuration
 * directory information.
 */
public class ConfigManager
{
    /**
     * Bootstrap property key for demo mode, and the value that counts as enabled.
     */
    public static final String J2EE_DEMO_MODE_PROPERTY = "indepth.j2ee.demo.mode";
    public static final String J2EE_DEMO_MODE_ENABLED = "true";

    /**
     * Null until set by initialization or until getHomeDirectoryName picks a default; each read of
     * that getter rewrites it as a canonical path.
     */
    private static String _homeDirectoryName;

    /**
     * Server id, the name of the server configuration directory
     */
    private static String _serverId = "";

    /**
     * JVM Id passed as config directory
     */
    private static String _jvmid;

    /**
     * The instrumenter log file name
     */
    private static String _instrumenterLogFileName;

    /**
     * The AppSvr metric log file name
     */
    private static String _appSvrMetricLogFileName;

    /**
     * The Tac log file name
     */
    private static String _tacLogFileName;

    /**
     * The de-instrumenter log file name
     */
    private static String _deinstrumenterLogFileName;

    /**
     * Configuration file name/path
     */
    private static String _applicationXMLFileName;

    /**
    * Temporary configuration bits are fetched and stored here
    */
    private static String _configTempDirectory;

    /**
    * Instrumenter configuration directory
    */
    private static String _configInstrumenterDirectory;

    /**
    * Application trace logical config file name
    */
    private static String applicationTraceLogicalName = "";

    /**
     * The debug mode flag
     */
    private static boolean _debug = false;

    /**
     * The Initialization Flag
     */
    private static boolean initialized = false;
    /**
     * Set true by initializeStandAloneConfiguration before the home directory is validated, so it
     * stays true even when that call then throws.
     */
    private static boolean isStandAloneMode = false;

    /**
     * Unique Serial number
     */
    private static String serialNumber = "";

    /**
     * May be null; every overload without a StartUpConfiguration argument passes null, which
     * replaces any earlier value.
     */
    private static StartUpConfiguration startUpConfiguration;

    /*
     * Versioning and Plugin class names
     */
    public static final String WEBLOGIC = "WEBLOGIC";
    public static final String WEBSPHERE = "WEBSPHERE";
    public static final String JBOSS = "JBOSS";
    public static final String ORACLE = "ORACLE";
    public static final String SAP = "SAP";
    public static final String JEUS = "JEUS";
    public static final String TOMCAT = "TOMCAT";

    /**
     * Version strings repeat across product families (for example "5.0" appears in four of them),
     * so a version is only meaningful together with its family constant.
     */
    public static final String WEBLOGIC70 = "7.0";
    public static final String WEBLOGIC81 = "8.1";
    public static final String WEBLOGIC81_PORTAL = "8.1(Portal)";
    public static final String WEBLOGIC90 = "9.0";
    public static final String WEBLOGIC91 = "9.1";
    public static final String WEBLOGIC92 = "9.2";
    public static final String WEBLOGIC92_PORTAL = "9.2(Portal)";
    public static final String WEBLOGIC10 = "10.0";
    public static final String WEBLOGIC10_PORTAL = "10.0(Portal)";
    public static final String WEBLOGIC103 = "10.3";
    public static final String WEBLOGIC103_PORTAL = "10.3(Portal)";
    public static final String WEBLOGIC1031 = "10.3.1";

    /**
     * Fully qualified class names held as strings.
     */
    public static final String WEBLOGIC70PLUGIN = "com.sydalia.javaperf.appsvrmetric.plugin.WLS70Plugin";
    public static final String WEBLOGIC81PLUGIN = "com.sydalia.javaperf.appsvrmetric.plugin.WLS81Plugin";

    public static final String WEBSPHERE5 = "5.0";
    public static final String WEBSPHERE51 = "5.1";
    public static final String WEBSPHERE60 = "6.0";
    public static final String WEBSPHERE61 = "6.1";
    public static final String WEBSPHERE7 = "7.0";

    public static final String WEBSPHERE5PLUGIN = "com.sydalia.javaperf.appsvrmetric.plugin.WAS50Plugin";

    public static final String JBOSS32 = "3.2";
    public static final String JBOSS40 = "4.0";
    public static final String JBOSS42 = "4.2";
    public static final String JBOSS5 = "5.0";

    public static final String ORACLE904 = "9.0.4";
    public static final String ORACLE1012 = "10.1.2";
    public static final String ORACLE1013 = "10.1.3";

    public static final String SAP64 = "6.4";
    public static final String SAP70 = "7.0";

    public static final String JEUS50 = "5.0";

    public static final String TOMCAT5 = "5.0";
    public static final String TOMCAT55 = "5.5";
    public static final String TOMCAT6 = "6.0";

    public static final String VERYLOW = "VERYLOW";
    public static final String LOW = "LOW";
    public static final String MEDIUM = "MEDIUM";
    public static final String HIGH = "HIGH";

    /**
    * Resource mangement collection groups
    */
    public static final String GRP_DBCONNPOOL = "DBConnectionPool";
    public static final String GRP_SERVLETSESSION = "ServletSession";
    public static final String GRP_THREADPOOL = "ThreadPool";
    public static final String GRP_EJBPOOL = "EJBPool";
    public static final String GRP_EJBCACHE = "EJBCache";
    public static final String GRP_EXECQ = "ExecuteQueue";

    /**
     * Initializes the configuration
     * 
     * @exception java.io.IOException Thrown when an error occurs while accessing
     *            configuration information.
     */
    static public void initializeConfiguration() throws IOException
    {
        // Verbose is true only when the bootstrap property equals exactly "true" (case-sensitive);
        // an absent property or any other value gives false.
        initializeConfiguration(UIConsts.I3_GUI_TOMCAT_PATH,
                "true".equals(BootstrapProperties.getInstance().getProperty(
                        "indepth.j2ee.verbose")));
    }

    /**
     * Initializes the configuration
     * 
     * @exception java.io.IOException Thrown when an error occurs while accessing
     *            configuration information.
     */
    static public void initializeConfiguration(StartUpConfiguration startUpConfiguration) throws IOException
    {
        // Same as the no-argument form, but the given start-up configuration is stored instead of
        // null.
        initializeConfiguration(UIConsts.I3_GUI_TOMCAT_PATH,
                "true".equals(BootstrapProperties.getInstance().getProperty(
                        "indepth.j2ee.verbose")),
                        startUpConfiguration);
    }

    /**
     * Initializes the configuration
     * 
     * @exception java.io.IOException Thrown when an error occurs while accessing
     *            configuration information.
     */
    static public void initializeStandAloneConfiguration() throws IOException
    {
        // Unlike initializeConfiguration, the path here is used directly as the home directory,
        // not as a server directory to split.
        initializeStandAloneConfiguration(UIConsts.I3_WEB_APP_J2EE_PATH,
                "true".equals(BootstrapProperties.getInstance().getProperty(
                        "indepth.j2ee.verbose")));
    }

    /**
     * Initializes the configuration
     * 
     * @exception java.io.IOException Thrown when an error occurs while accessing
     *            configuration information.
     */
    static public void initializeStandAloneConfiguration(
            String logicalName) throws IOException
    {
        // Stored before initialization is attempted, so it is kept even if initialization is
        // skipped because it already ran, or throws; getApplicationTraceFileName reads it.
        applicationTraceLogicalName = logicalName;
        initializeStandAloneConfiguration(UIConsts.I3_WEB_APP_J2EE_PATH,
                "true".equals(BootstrapProperties.getInstance().getProperty(
                        "indepth.j2ee.verbose")));
    }

    /**
     * Initializes the configuration
     * 
     * @exception java.io.IOException Thrown when an error occurs while accessing
     *            configuration information.
     */
    static public void initializeStandAloneConfiguration(String homeDirectory,
            boolean verbose) throws IOException
    {
        // Returns silently with nothing changed when already initialized.
        if (!isInitialized())
        {
            isStandAloneMode = true;
            if (homeDirectory != null)
            {
                File home = new File(homeDirectory);
                if (home.exists())
                {
                    // Passes an empty server id, so getConfigDirectoryName later yields the config
                    // directory plus a trailing separator, for example "/opt/app/config/" for home
                    // "/opt/app".
                    initializeConfiguration(home.getAbsolutePath(), "",
                            verbose);
                    // An empty serial marks the manager initialized and starts Configuration; with
                    // it, getFullyQualifiedServerId returns the bare server id.
                    setSerialNumber("");
                }
                else
                {
                    throw new IOException(
                            "Configuration Error: check that the config directory exists under \"indepth.j2ee.home\"");
                }
            }
            else
            {
                throw new IOException(
                        "Configuration Error: check that the \"indepth.j2ee.home\" property is set properly");
            }
        }
    }

    /**
     * Initializes the test driver configuration
     */
    static public void initializeTestDriverConfiguration() throws IOException
    {
        // Determine server configuration directory name
        String server = BootstrapProperties.getInstance().getProperty(
                "indepth.j2ee.server");
        // Without the property, new File("").getAbsolutePath() gives the current working
        // directory, which is then treated as the server directory.
        if (server == null)
        {
            server = new File("").getAbsolutePath();
        }
        else
        {
            server = new File(server).getAbsolutePath();
        }
        // Boolean.getBoolean reads a JVM system property, not BootstrapProperties as the other
        // overloads do.
        ConfigManager.initializeConfiguration(server, Boolean
                .getBoolean("indepth.j2ee.verbose"));
        setSerialNumber("");
    }

    /**
     * Takes the verbose flag from the bootstrap property, as the no-argument form does.
     */
    static public void initializeConfiguration(String configurationDirectory)
            throws IOException
    {
        initializeConfiguration(configurationDirectory,
                "true".equals(BootstrapProperties.getInstance().getProperty(
                        "indepth.j2ee.verbose")));
    }

    /**
     * Initializes the configuration using the specified server configuration
     * directory.
     * 
     * @param configurationDirectory The server configuration directory.
     * 
     * @exception java.io.IOException Thrown when an error occurs while accessing
     *            configuration information.
     */
    static public void initializeConfiguration(String configurationDirectory,
            boolean verbose) throws IOException
    {
        initializeConfiguration(configurationDirectory, verbose, null);
    }

    /**
     * Splits a server directory path into server id and home directory and passes them on; it does
     * nothing if already initialized and throws IOException when no home directory can be derived.
     */
    static public void initializeConfiguration(String configurationDirectory,
            boolean verbose, StartUpConfiguration startUpConfiguration)
            throws IOException
    {
        String homeDirectory = null;
        String serverId = null;
        if (!isInitialized())
        {
            if (null != configurationDirectory)
            {
                File f = new File(configurationDirectory);
                // Check whether this configuration directory exists
                if (f.exists())
                {
                    // Existing app server instance: its directory name is the server id
                    serverId = configurationDirectory.substring(configurationDirectory
                            .lastIndexOf(File.separator) + 1);
                    // The home directory is two levels above the server directory:
                    // "/opt/app/config/server1" gives server id "server1" and home "/opt/app".
                    String parentFileName = f.getParent();
                    File masterConfigurationDirectory = new File(parentFileName);
                    if (null != masterConfigurationDirectory)
                    {
                        homeDirectory = masterConfigurationDirectory.getParent();
                    }
                }
                else
                {
                    // Configuration directory does not exist: use the default
                    // server id and keep the directory name as the JVM id
                    serverId = "default";
                    // The JVM id is only assigned in this branch; for "/opt/app/config/jvm7",
                    // which does not exist, the server id becomes "default", the JVM id "jvm7" and
                    // the home "/opt/app".
                    _jvmid = configurationDirectory.substring(configurationDirectory
                            .lastIndexOf(File.separator) + 1);
                    String parentFileName = f.getParent();
                    File masterConfigurationDirectory = new File(parentFileName);
                    if (null != masterConfigurationDirectory)
                    {
                        homeDirectory = masterConfigurationDirectory.getParent();
                    }
                }
            }
            // Home stays null when the argument is null or the path has no grandparent, for
            // example the relative "cfg/srv", whose parent "cfg" has no parent; both cases throw.
            if (null != homeDirectory)
            {
                initializeConfiguration(homeDirectory, serverId, verbose,
                        startUpConfiguration);
            }
            else
            {
                throw new IOException("Invalid server configuration directory: "
                        + configurationDirectory);
            }
        }
    }

    /**
     * Initializes the configuration using the specified home directory
     * and serverID.
     * 
     * @param home The home folder
     * @param serverID the serverID
     */
    static public void initializeConfiguration(String home, String serverID,
            boolean verbose)
    {
    	initializeConfiguration(home, serverID, verbose, null);
    }
    	
    /**
     * Initializes the configuration using the specified home directory
     * and serverID.
     * 
     * @param home The home folder
     * @param serverID the serverID
     */
    static public void initializeConfiguration(String home, String serverID,
            boolean verbose, StartUpConfiguration startUpConfiguration)
    {
        // Fields are stored before the root folder is resolved and without an isInitialized check,
        // so calling this directly overwrites existing values.
        setHomeDirectoryName(home);
        setServerId(serverID);
        setDebug(verbose);
        setStartUpConfiguration(startUpConfiguration);

        try
        {
            // Root folder priority: the UIConsts constant, then the "i3.home" bootstrap property,
            // then two levels above the canonical home directory.
            String i3RootFolder = UIConsts.I3_ROOT_PATH;
            if (i3RootFolder == null || "".equals(i3RootFolder.trim()))
            {
                i3RootFolder = BootstrapProperties.getInstance().getProperty(
                        "i3.home");
                if (i3RootFolder == null || "".equals(i3RootFolder.trim()))
                {
                    // Canonicalizing first resolves "." and ".." segments; home
                    // "/opt/i3/products/j2ee" yields root "/opt/i3".
                    File homeFile = new File(home).getCanonicalFile();
                    File productsFile = homeFile.getParentFile();
                    File i3HomeFile = null;
                    if (productsFile != null)
                    {
                        i3HomeFile = productsFile.getParentFile();
                    }

                    if (i3HomeFile != null)
                    {
                        i3RootFolder = i3HomeFile.getAbsolutePath();
                    }
                }
                // I3_ROOT_FOLDER is written only when the UIConsts constant was blank and a root
                // was found; if the home has no grandparent nothing is written.
                if (i3RootFolder != null)
                {
                    BootstrapProperties.getInstance().setProperty(
                            "I3_ROOT_FOLDER", i3RootFolder);
                }
            }
        }
        catch (Throwable unexpected)
        {
            // Any failure, including a canonicalization IOException, is only printed; the fields
            // set above stay in place and nothing is thrown to the caller.
            unexpected.printStackTrace();
        }
    }

    /**
     * Determines if the manager has been initialized.
     * 
     * @return TRUE if the configuration has been setup, FALSE otherwise.
     */
    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Resetting to false lets the path-based initializers run again, but it does not clear the
     * cached path and log name fields.
     */
    public static void setInitialized(boolean initialized)
    {
        ConfigManager.initialized = initialized;
    }

    /**
     * Turns on or off the debug flag.
     * 
     * @param b If true, debug mode is on, otherwise it is off.
     */
    public static void setDebug(boolean b)
    {
        _debug = b;
    }

    public static boolean getDebug()
    {
        return _debug;
    }

    public static boolean isStandAloneMode()
    {
        return isStandAloneMode;
    }

    public static void setServerId(String id)
    {
        _serverId = id;
    }

    public static String getServerId()
    {
        return _serverId;
    }

    /**
     * Fully qualified ServerId.
     * 
     * @return Fully Qualified Server Id is returned. 
     */
    public static String getFullyQualifiedServerId()
    {
        // A null, empty or "0" serial gives the plain id; server id "server1" with serial "42"
        // gives "server1_42".
        if ((serialNumber != null)
                && !serialNumber.equalsIgnoreCase("")
                && !serialNumber.equalsIgnoreCase("0"))
        {
            return getServerId() + "_" + serialNumber;
        }
        else
        {
            return getServerId();
        }
    }

    public static String getSerialNumber()
    {
        return serialNumber;
    }

    public static void setSerialNumber(String serialNum)
    {
        // The serial and the flag are assigned before Configuration.initialize() runs; each call
        // runs it again.
        serialNumber = serialNum;
        setInitialized(true);
        // launch J2EE Configuration Management
        Configuration.initialize();
    }

    public static void setApplicationXMLFileName(String fileName)
    {
        _applicationXMLFileName = fileName;
    }

    public static String getApplicationXMLFileName()
    {
        // Cached on first use: if called before the server id is set, the path keeps the empty id
        // until setApplicationXMLFileName replaces it.
        if (_applicationXMLFileName == null)
        {
            _applicationXMLFileName = getConfigDirectoryName()
                    + File.separator + "application.xml";
        }
        return _applicationXMLFileName;
    }

    public static String getInstrumenterLogFileName()
    {
        if (_instrumenterLogFileName == null)
        {
            // The log directory is a fixed constant, not under the home directory; server id
            // "server1" with serial "3" gives ".../logs/j2ee.server1_3.instrumenter.log".
            if ((serialNumber != null) && !serialNumber.equals("0")
                    && !serialNumber.equals(""))
            {
                _instrumenterLogFileName = getLogDirectoryName()
                        + File.separator + "j2ee." + _serverId + "_"
                        + serialNumber + "." + "instrumenter.log";
            }
            else
            {
                _instrumenterLogFileName = getLogDirectoryName()
                        + File.separator + "j2ee." + _serverId + "."
                        + "instrumenter.log";
            }
        }

        return _instrumenterLogFileName;
    }

    public static String getAppSvrMetricLogName()
    {
        if (_appSvrMetricLogFileName == null)
        {
            // Returns a bare file name with no directory; server id "server1" with an empty serial
            // gives "j2ee.server1.AppSvrMetric.log".
            if (!"0".equals(serialNumber) && !"".equals(serialNumber))
            {
                _appSvrMetricLogFileName = "j2ee." + _serverId + "_"
                        + serialNumber + "."
                        + "AppSvrMetric.log";
            }
            else
            {
                _appSvrMetricLogFileName = "j2ee." + _serverId + "."
                        + "AppSvrMetric.log";
            }
        }
        return _appSvrMetricLogFileName;
    }

    public static String getTacLogFileName()
    {
        if (_tacLogFileName == null)
        {
            // Only "0" selects the short form; an empty serial takes the first branch, so server
            // id "server1" gives "server1__Tac.log".
            if (!serialNumber.equalsIgnoreCase("0"))
            {
                _tacLogFileName = _serverId + "_" + serialNumber + "_"
                        + "Tac.log";
            }
            else
            {
                _tacLogFileName = _serverId + "_" + "Tac.log";
            }
        }
        return _tacLogFileName;
    }

    /**
     * Replaces the cached name, so later calls return it without recomputing.
     */
    public static void setInstrumenterLogFileName(String fileName)
    {
        _instrumenterLogFileName = fileName;
    }

    public static String getDeinstrumenterLogFileName()
    {
        if (_deinstrumenterLogFileName == null)
        {
            // Placed in the per-server config directory and cached on first use.
            _deinstrumenterLogFileName = getConfigDirectoryName()
                    + File.separator + "j2ee."
                    + "deinstrumenter.log";
        }
        return _deinstrumenterLogFileName;
    }

    public static void setDeinstrumenterLogFileName(String fileName)
    {
        _deinstrumenterLogFileName = fileName;
    }

    private static void setHomeDirectoryName(String dir)
    {
        _homeDirectoryName = dir;
    }

    public static String getHomeConfigDirectoryName()
    {
        // Builds the same path as getGlobalConfigDirectoryName.
        return getHomeDirectoryName() + File.separator
                + "config";
    }

    public static String getApplicationTraceLogicalName()
    {
        return applicationTraceLogicalName;
    }

    public static String getApplicationTraceFileName()
    {
        // Logical name "Orders" gives "OrdersTrace.xml"; with the default empty name the result is
        // "Trace.xml".
        return getApplicationTraceLogicalName() + "Trace.xml";
    }

    public static String getLogDirectoryName()
    {
        // Joined with a literal "/" rather than File.separator, and independent of the home
        // directory.
        return UIConsts.I3_GUI_TOMCAT_PATH
                + "/logs";
    }

    public static String getHomeDirectoryName()
    {
        // If we haven't assigned a home directory, make an
        // educated guess...
        if (_homeDirectoryName == null)
        {
        	// Falls back to the web app path constant, then to the current directory ".".
        	_homeDirectoryName = UIConsts.I3_WEB_APP_J2EE_PATH;
        	if(_homeDirectoryName == null)
        		_homeDirectoryName = ".";
        }
        try
        {
            File f = new File(_homeDirectoryName);
            // Canonicalized on every call and stored back; on failure the stack trace is printed
            // and the previous value is returned unchanged.
            _homeDirectoryName = f.getCanonicalPath();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return _homeDirectoryName;
    }

    public static String getGlobalConfigDirectoryName()
    {
        String configDirectoryName = getHomeDirectoryName() 
                                        + File.separator 
                                        + "config";
        return configDirectoryName;
    }

    public static String getConfigDirectoryName()
    {
        // Home "/opt/app" with server id "server1" gives "/opt/app/config/server1".
        String configDirectoryName = getGlobalConfigDirectoryName()
                + File.separator + getServerId();
        return configDirectoryName;
    }

    public static String getConfigInstrumenterDirectoryName()
    {
        if (_configInstrumenterDirectory == null)
        {
            // Shared by all servers: it sits under the global config directory, not the per-server
            // one.
            _configInstrumenterDirectory = getGlobalConfigDirectoryName()
                    + File.separator + "instrumenter";
        }
        return _configInstrumenterDirectory;
    }

    public static void setConfigInstrumenterDirectoryName(String dirName)
    {
        _configInstrumenterDirectory = dirName;
    }

    public static String getConfigTempDirectoryName()
    {
        if (_configTempDirectory == null)
        {
            // Per-server, and cached, so a later change of server id does not move it.
            _configTempDirectory = getGlobalConfigDirectoryName()
                    + File.separator + getServerId() + File.separator + "temp";
        }
        return _configTempDirectory;
    }

    public static void setConfigTempDirectoryName(String dirName)
    {
        _configTempDirectory = dirName;
    }

    public static String getJvmId()
    {
        // Null unless initialization was given a server directory that did not exist.
        return _jvmid;
    }

    /**
     * Returns a reader for the specified file, falling back to a class path
     * resource of that name.
     * 
     * @param fileName The name of the file.
     */
    public static Reader newReader(String fileName) throws IOException
    {
        Reader reader = null;

        try
        {
            // The file system is tried first; Class.getResource then resolves the name relative to
            // this class's package unless it starts with "/".
            reader = new FileReader(fileName);
        }
        catch (IOException ioe)
        {
            try
            {
                URL url = new ConfigManager().getClass()
                        .getResource(fileName);
                if (url == null)
                {
                    throw new IOException("Unable to open file '" + fileName
                            + "'.");
                }

                // Both readers decode with the platform default charset; the caller owns the
                // returned reader and must close it.
                reader = new InputStreamReader((InputStream) url.getContent());
            }
            catch (IOException ioe2)
            {
                // A missing resource and a failed read both surface with the same message naming
                // the file.
                throw new IOException("Unable to open file '" + fileName
                        + "'.");
            }
        }

        return reader;
    }

    /**
     * Returns a writer for the specified file.
     * 
     * @param fileName The name of the file.
     */
    private static Writer newWriter(String fileName) throws IOException
    {
        Writer writer = null;

        FileWriter fw = null;
        try
        {
            // FileWriter creates the file or truncates an existing one; an open failure is
            // rethrown with the file name in the message.
            fw = new FileWriter(fileName);
            writer = fw;
        }
        catch (IOException ioe)
        {
            throw new IOException("Unable to open file '" + fileName + "'.");
        }
        return writer;
    } // newWriter(String):Writer

    /**
     * @return the startUpConfiguration
     */
    public static StartUpConfiguration getStartUpConfiguration()
    {
        return startUpConfiguration;
    }

    /**
     * @param startUpConfiguration the startUpConfiguration to set
     */
    public static void setStartUpConfiguration(StartUpConfiguration startUpConfiguration)
    {
        // Set on every run of the four-argument initializeConfiguration, with null when no
        // start-up configuration was given.
        ConfigManager.startUpConfiguration = startUpConfiguration;
    }

} // class ConfigManager
