package com.sydalia.javaperf.db;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.db.sql.Resource;
import com.sydalia.javaperf.db.sql.SqlConfiguration;
import com.sydalia.javaperf.db.sql.Variant;
import com.sydalia.javaperf.services.ServicePlugIn;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * The DatabaseManager class provides that data access layer.
 */
public class DatabaseManager {

    /**
     * The Oracle database type.
     */
    public static final String ORACLE = "oracle";

    /**
     * The MySQL database type.
     */
    public static final String MYSQL = "mysql";

    /**
     * The status field refers to the database status.
     */
    public static final String STATUS_KEY = "status";

    /**
     * Whether the SQL variant is taken from the configured database type instead of the data source driver.
     */
    public static boolean standAlone = false;

    /**
     * Specifies whether the database is initialized.
     */
    private static Boolean isInitialized = Boolean.FALSE;

    /**
     * Maps each data source to its SQL statements by resource id.
     */
    private static HashMap dataSourceSQL = new HashMap();

    /**
     * Map of the default variants of database SQL
     */
    private final static HashMap defaultVariants = new HashMap();

    /**
     * Naming context to perform the JNDI lookup
     */
    private static Context defaultNamingContext = null;

    /**
     * The database type.
     */
    private static String dbType = null;

    /**
     * The TestCoordinator is a coordinator that is typically used in the JUnit Test Framework.
     * The Test Framework uses the TestCoordinator class to communicate database information.
     */
    private static TestCoordinator testCoordinator = null;

    /**
     * Indicate an event during an execution.
     */
    private static final Trace trace = Trace.getInstance(DatabaseManager.class);


    /**
     * Return the JUnit TestCoordinator hook.
     * DatabaseManager delegates to this class when using the JUnit Test Framework.
     * @return The JUnit TestCoordinator hook.
     */
    public static TestCoordinator getTestCoordinator() {
        return testCoordinator;
    }

    /**
     * Set the JUnit TestCoordinator hook. Refer to getTestCoordinator for more information.
     * @param testCoordinator       The JUnit TestCoordinator hook.
     */
    public static void setTestCoordinator(TestCoordinator testCoordinator) {
        DatabaseManager.testCoordinator = testCoordinator;
    }


    /**
     * DatabaseManager constructor.
     */
    private DatabaseManager() {

    }

    /**
     * Initialize DatabaseManager class.
     *
     * @throws ConfigurationException               If there is a configuration error or if a configuration value is incorrect.
     * @throws FileNotFoundException                If the file cannot be read.
     */
    public static void initialize() throws ConfigurationException, FileNotFoundException {
        // Read once into a local so a concurrent setTestCoordinator cannot switch the target
        // between the null check and the call.
        final TestCoordinator testCoordinator = DatabaseManager.testCoordinator;
        if (testCoordinator != null) {
            testCoordinator.initialize();
        } else {
            initialize0();
        }
    }


    private static void initialize0() throws ConfigurationException, FileNotFoundException {

        // Do nothing if already initialized
        synchronized (isInitialized) {
            // The lock is taken on the Boolean object held when entering, and the field is then
            // replaced, so two threads can hold different monitors; this only sets a flag and logs
            // once per reset.
            if (Boolean.FALSE.equals(isInitialized)) {
                // Set initialized flag
                isInitialized = Boolean.TRUE;
                trace.log(TraceLevel.DIAGNOSTIC, "DatabaseManager initialized.");
            }
        }

    }


    /**
     * Set the initialized status.
     *
     * @param flag       The initialized status.
     */
    protected static void setInitialized(boolean flag) {
        // Autoboxing assigns the shared Boolean.TRUE or Boolean.FALSE instance, so later callers
        // synchronize on whichever constant is current.
        synchronized (isInitialized){
            isInitialized = flag;
        }
    }


    /**
     * Obtain a password for the database connection from a password management service, fetched under the alias "db".
     * @return                                       The password obtained for the DB server; if no password can be obtained for any reason, or if any type of exception occurs, null is returned.
     */
    public static String getDatabasePassword() {
        try {
            final TestCoordinator testCoordinator = DatabaseManager.testCoordinator;
            if (testCoordinator != null) {
                return testCoordinator.getPassword();
            } else {
                if (ServicePlugIn.getInstance() == null) {
                    trace.log(TraceLevel.WARNING,
                            "ServicePlugIn.getInstance() returned null; DatabaseManager will fail to return valid DB passwords!");
                } else {
                    if (ServicePlugIn.getInstance().getPasswordService() == null) {
                        trace.log(TraceLevel.WARNING,
                                "ServicePlugIn.getInstance().getPasswordService() returned null; DatabaseManager will fail to return valid DB passwords!");
                    }
                }
                // Runs even after the warnings above; a null plug-in or service then throws inside
                // the try and the method returns null.
                return ServicePlugIn.getInstance().getPasswordService().getPassword("db");
            }
        } catch (final Exception e) {
            // Any failure, including a missing service, ends in null rather than an exception, so
            // callers must handle a null password.
            trace.log(TraceLevel.ERROR, "Error reading database password", e);
        }
        return null;
    }


    /**
     * Return the name of the sql configuration file.
     * @return The name of the sql configuration file.
     */
    protected static String getSqlFileName() {
        String configurationFileName =  BootstrapProperties.getInstance().getProperty("indepth.j2ee.sql.conf");
        if (null == configurationFileName) {
            // With neither property set this yields "null/config/SQL.xml", which fails later as a
            // missing file.
            configurationFileName = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home") + "/config/SQL.xml";
        }
        return configurationFileName;
    }

    /**
     * Return the default SQL variant for the data source; in stand-alone mode this is the configured database type.
     * @param poolName  pool name
     * @return the SQL variant to use
     */
    protected static String getDefaultVariant(final String poolName) {
        final TestCoordinator testCoordinator = DatabaseManager.testCoordinator;
        if (testCoordinator != null) {
            return testCoordinator.getDefaultVariant(poolName);
        } else {
            return getDefaultVariant0(poolName);
        }
    }


    /**
     * Results are cached per pool name, including null; a detection failure caches MySQL and is
     * not retried.
     */
    private static String getDefaultVariant0(final String poolName) {
        final String variant;
        synchronized (defaultVariants) {
            // In stand-alone mode the configured dbType is used and stored, possibly null,
            // overwriting any driver-based entry.
            if (!standAlone) {
                String cachedVariant = (String)defaultVariants.get(poolName);
                if (cachedVariant == null) {
                    try {
                        final Object o = getDataSource(poolName);
                        if (o instanceof BasicDataSource) {
                            final String driver = ((BasicDataSource)o).getDriverClassName();
                            // Any driver class name containing "oracle" selects Oracle; every
                            // other driver, known or not, is treated as MySQL.
                            if (driver.indexOf("oracle") > -1) {
                                cachedVariant = ORACLE;
                            } else {
                                cachedVariant = MYSQL;
                            }
                        } else {
                            // Thrown only to reach the catch below, which logs it and falls back
                            // to MySQL.
                            throw new Exception("Unrecognized data source object: " + o);
                        }
                    } catch (final Throwable e) {
                        trace.log(TraceLevel.ERROR, "Unable to read SQL variant; defaulting to MySQL", e);
                        cachedVariant = MYSQL;
                    }
                }
                variant = cachedVariant;
            } else {
                variant = dbType;
            }
            defaultVariants.put(poolName, variant);
        }
        return variant;
    }


    /**
     * This method should be called to get a query by resourceId and DataSource.
     * @param poolName                                 The poolName refers to the pool from which the connection is retrieved.
     *                                         The poolName can be null if the context information is already bound to JNDI.
     * @param resourceID The resourceID that is used to find SQL statement.
     * @return  the query string
     *
     * @throws ConfigurationException       If there is a configuration error or if a property is incorrect.
     * @throws FileNotFoundException        If the SQL configuration file cannot be found.
     */
    public static String getResource(String poolName, String resourceID)
            throws ConfigurationException,FileNotFoundException {
        final TestCoordinator testCoordinator = DatabaseManager.testCoordinator;
        if (testCoordinator != null) {
            return testCoordinator.getResource(poolName, resourceID);
        } else {
            return getResource0(poolName, resourceID);
        }
    }

    /**
     * The per-pool map is built on first use without locking, so concurrent first calls may each
     * parse the file; the last put wins.
     */
    private static String getResource0(String poolName, String resourceID)
            throws ConfigurationException, FileNotFoundException {

        // initialize the class
        initialize();

        // get the cached SQL statements of the data source
        HashMap monitor;
        synchronized (dataSourceSQL) {
            monitor = (HashMap) dataSourceSQL.get(poolName);
        }
        if (null == monitor) {
            // Resolved before parsing so each resource picks the variant for this pool's database.
            final String poolVariant = getDefaultVariant(poolName);
            monitor = new HashMap();

            try {
                SqlConfiguration sql = SqlConfiguration.unmarshal(new FileReader(getSqlFileName()));
                Resource resources[] = sql.getResource();
                for(int i=0;i<resources.length;i++) {
                    String id = resources[i].getId();
                    String query = null;
                    String defaultQuery = null;
                    Variant variants[] = resources[i].getVariant();
                    for(int j=0;j<variants.length;j++) {
                        // A variant matching the pool's database wins at once; a "default" variant
                        // seen before it is kept only as fallback, and one listed after the match
                        // is never read.
                        if (poolVariant.equals(variants[j].getDatabase())) {
                            query = variants[j].getSql();
                            break;
                        }
                        if ("default".equals(variants[j].getDatabase())) {
                            defaultQuery = variants[j].getSql();
                        }
                    }
                    if (query == null) {
                        query = defaultQuery;
                    }
                    // Resources with neither a matching nor a default variant are left out, so
                    // getResource returns null for them.
                    if (query != null) {
                        monitor.put(id,query);
                    }

                }
            } catch (FileNotFoundException e){
                // Rethrown unchanged so callers can tell a missing file from a parse or content
                // error.
                throw e;
            } catch (Exception e) {
                throw new ConfigurationException("Failed to load the configuration file "
                        + "'" + getSqlFileName() + "'.", e);
            }

            // The map is cached even if empty, so edits to the SQL file are not seen until the
            // class is reloaded.
            synchronized (dataSourceSQL) {
                dataSourceSQL.put(poolName, monitor);
            }

        }
        // Null when the id is unknown or had no usable variant for this database.
        return (String) monitor.get(resourceID);
    }


    /**
     * This method should be called to get a built Connection from the given the DataSource;
     * calls Connection.close() when finished to ensure the Connection is properly returned to the pool.
     * @param poolName          The poolName refers to the pool from which the connection is retrieved.
     * The poolName can be null if the context information is already bound to JNDI.
     * @return a Connection that is not closed.
     * @throws com.sydalia.javaperf.db.ConfigurationException If there is a configuration error or if a property is incorrect.
     * @throws java.io.FileNotFoundException If the SQL configuration file cannot be found.
     * @throws SQLException If there is a problem on the connection.
     */
    public static Connection getConnection(String poolName)
            throws ConfigurationException,FileNotFoundException, SQLException
    {
        trace.log(TraceLevel.DIAGNOSTIC, "start getConnection");
        final TestCoordinator testCoordinator = getTestCoordinator();
        if (testCoordinator != null) {
            return testCoordinator.getConnection(poolName);
        } else {
            // Logged before the connection is obtained, so it appears even when getConnection0
            // throws.
            trace.log(TraceLevel.DIAGNOSTIC, "end getConnection");
            return getConnection0(poolName);
        }
    }


    private static Connection getConnection0(String poolName) throws ConfigurationException,
            FileNotFoundException, SQLException {
        trace.log(TraceLevel.DIAGNOSTIC, "start getConnection0");
        // The caller owns the returned connection and must close it to hand it back to the pool.
        return getDataSource(poolName).getConnection();
    }

    /**
     * Get the default context name in naming context for datasource lookup.
     * @return Returns context name for datasource lookup.
     * @throws javax.naming.NamingException     Throw NamingException If default context name is not found and the 'java:'
     * context is not available
     */
    private static Context getDefaultNamingContext() throws NamingException {
        // Resolved once and kept for the life of the class; the check is not synchronized.
        if (defaultNamingContext == null) {
            final Context initCtx = new InitialContext();

            // see if there is a java:comp/env context
            try {
                defaultNamingContext = (Context) initCtx.lookup("java:comp/env");
            }
            catch (NamingException ne) {
                // if java:comp/env is not present, use java:
                defaultNamingContext = (Context)initCtx.lookup("java:");
            }
        }

        return defaultNamingContext;
    }

    /**
     * Get the data source.
     * @param poolName                 The poolName refers to the pool from which the connection is retrieved.
     * @return                                          The data source that is retrieved using the context lookup method.
     * @throws ConfigurationException                   If there is a configuration error or if a property is incorrect.
     */
    private static DataSource getDataSource(String poolName) throws ConfigurationException {
        try {
            Context envCtx = getDefaultNamingContext();

            // If no pool name is passed, take the last bound one.
            if (poolName == null) {
                // Each binding overwrites the previous name, so the last one listed is used; with
                // no bindings the lookup becomes "jdbc/null" and fails.
                NamingEnumeration ne = envCtx.listBindings("jdbc");
                while (ne.hasMoreElements()) {
                    Binding binding = (Binding)ne.next();
                    poolName = binding.getName();
                }
            }

            return (DataSource) envCtx.lookup("jdbc/" + poolName);
        } catch (final Exception e) {
            trace.log(TraceLevel.ERROR, "Unable to obtain datasource", e);
            // The original cause is only logged, not chained to this exception.
            throw new ConfigurationException("Unable to obtain datasource");
        }
    }


    /**
     * Close the connection in a safe manner.
     * @param con       The connection that is to be closed.
     */
    public static void close(Connection con) {

        // Null is accepted and ignored; close failures are logged at verbose level and not
        // rethrown.
        if (null != con) {
            try {
                con.close();
            } catch (final Exception e) {
                trace.log(TraceLevel.VERBOSE, "Exception during closing connection", e);
            }
        }
    }

    /**
     * Close the statement in a safe manner.
     * @param stmt The statement to close.
     */
    public static void close(Statement stmt) {

        if (null != stmt) {
            try {
                stmt.close();
            } catch (final Exception e) {
                trace.log(TraceLevel.VERBOSE, "Exception during closing statement", e);
            }
        }
    }


    /**
     * Close the result set in a safe manner.
     * @param rs The result set to close.
     */
    public static void close(ResultSet rs) {

        if (null != rs) {
            try {
                rs.close();
            } catch (final Exception e) {
                trace.log(TraceLevel.VERBOSE, "Exception during closing result set", e);
            }
        }
    }

    /**
     * This method should be called to simply get the type of database based on jdbc driver.
     * @return the type of database.
     */
    public static String getDBType() {
        if (dbType == null) {
            // Cached on first call; a later setDBType or setStandAlone change is ignored unless
            // setDBType itself resets it.
            dbType = getDefaultVariant(null);
        }

        return dbType;
    }

    /**
     * Sets the type of database that will be used.
     * @param type oracle or mysql
     */
    public static void setDBType(String type) {
        dbType = type;
    }


    /**
     * Sets whether the database type set with setDBType is used instead of the data source driver.
     * @param state                     True to use the stand-alone mode.
     */
    public static void setStandAlone(boolean state) {
        standAlone = state;
    }

    /**
     * Return the Map Object descriptive information for the database status and statistics.
     * @return the Map Objects with descriptive information for database status,
     * configuration success or failure for active datasources, and statistics if applicable.
     */
    public static Map getDiagnosticInfo() {

        // get basic information
        Map statMap = getStatusInfo(false);

        // iterate over datasources counting up the number that have no issues
        int numDS = 0;
        // Each pool gets a "poolName:<name>" entry; overall status is RED with no reachable pools
        // (including none bound), GREEN when all connect, YELLOW otherwise.
        int numGreenDS = 0;
        try {
            Context ctx = getDefaultNamingContext();

            NamingEnumeration ne = ctx.listBindings("jdbc");
            while (ne.hasMoreElements()) {
                numDS++;
                Binding binding = (Binding)ne.next();
                Map dbMap = new HashMap();
                statMap.put("poolName:" + binding.getName(), dbMap);
                Object o = ctx.lookup("jdbc/" + binding.getName());
                try {
                    // Non-DataSource bindings get no status, count in numDS but never as green, so
                    // they turn the result YELLOW or RED.
                    if (o instanceof DataSource) {
                        Connection c = null;
                        try {
                            c = ((DataSource)o).getConnection();
                            dbMap.put(STATUS_KEY, "GREEN");
                            numGreenDS++;
                        } catch (SQLException se) {
                            dbMap.put(STATUS_KEY, "RED");
                        } finally {
                            if (c != null) {
                                try {
                                    c.close();
                                } catch (SQLException se) {
                                    trace.log(TraceLevel.VERBOSE, "Exception during closing connection", se);
                                }
                            }
                        }
                    }
                    if (o instanceof BasicDataSource) {
                        BasicDataSource bds = (BasicDataSource)o;
                        dbMap.put("driverClassName", bds.getDriverClassName());
                        dbMap.put("initialSize", Integer.toString(bds.getInitialSize()));
                        dbMap.put("maxActive", Integer.toString(bds.getMaxActive()));
                        dbMap.put("maxIdle", Integer.toString(bds.getMaxIdle()));
                        dbMap.put("minIdle", Integer.toString(bds.getMinIdle()));
                        dbMap.put("numActive", Integer.toString(bds.getNumActive()));
                        dbMap.put("numIdle", Integer.toString(bds.getNumIdle()));
                    } else {
                        // A null binding object throws here, caught below as that pool's "error"
                        // entry.
                        dbMap.put("object", o.toString());
                    }

                } catch (final Throwable t) {
                    dbMap.put("error", t.toString());
                }
            }
            if (numGreenDS == 0) {
                statMap.put(STATUS_KEY, "RED");
            } else if (numGreenDS == numDS) {
                statMap.put(STATUS_KEY, "GREEN");
            } else {
                statMap.put(STATUS_KEY, "YELLOW");
            }
        } catch (final Throwable ne) {
            // The Throwable object itself is stored, unlike the per-pool entries that hold its
            // string.
            statMap.put("error", ne);
        }

        return statMap;
    }


    /**
     * Return a map Object with basic status and configuration information,
     * depending on the status of the database and the success of database configuration;
     * includes a database type, GREEN or RED database status and descriptive information
     * about the database configuration.
     * @return the Map object containing information indicating GREEN or RED configuration,
     * including the status of the connection.
     * @see #getStatusInfo(boolean)
     */
    public static Map getStatusInfo() {

        return getStatusInfo(true);
    }

    /**
     * Returns a map Object with basic status and configuration information,
     * depending on the status of the database and the success of database configuration.;
     * includes a database type, GREEN or RED database status and descriptive information
     * about the database configuration. The second argument determines whether to check the connection status for the database.
     * @param checkConnection Determines whether to check the connection status of some of the database datasources.
     * @return the Map object containing information indicating GREEN or RED configuration,
     * including the status of the connection.
     */
    private static Map getStatusInfo(boolean checkConnection) {

        Map statMap = new HashMap();
        statMap.put("dbType", getDBType());
        if (checkConnection) {
            Connection c = null;
            try {
                // Only the last bound pool is tested, as chosen by getDataSource with a null name.
                DataSource ds = getDataSource(null);
                c = ds.getConnection();

                statMap.put(STATUS_KEY, "GREEN");
            } catch (final Exception e) {
                statMap.put(STATUS_KEY, "RED");
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (SQLException se) {
                        trace.log(TraceLevel.VERBOSE, "Exception during closing connection", se);
                    }
                }
            }
        }
        
        return statMap;
    }


    /**
     * The TestCoordinator is a coordinator that is typically used in the JUnit Test Framework.
     * The Test Framework uses the TestCoordinator class to communicate database information.
     */
    public static abstract class TestCoordinator {
        /**
         * Default behaviour forwards to the real implementations; subclasses override only what a
         * test needs to replace.
         */
        public void initialize() throws ConfigurationException, FileNotFoundException {
            initialize0();
        }

        public String getDefaultVariant(String poolName) {
            return getDefaultVariant0(poolName);
        }

        public String getResource(final String poolName, final String resourceID)
                throws ConfigurationException, FileNotFoundException {
            return getResource0(poolName, resourceID);
        }

        public Connection getConnection(final String poolName)
                throws ConfigurationException, FileNotFoundException, SQLException {
            return getConnection0(poolName);
        }

        public String getPassword() {
            return "indepth";
        }
    }
}
