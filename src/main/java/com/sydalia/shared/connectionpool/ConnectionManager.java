/*
 * Keeps one shared manager of named JDBC connection pools whose definitions are loaded on demand
 * from a registry tree. getInstance builds the manager, which first registers the JDBC drivers
 * listed in the registry; after that, initPool loads a pool the first time its name is asked for.
 * Loading reads the pool's registry element and either follows an "alias" child to another pool or
 * builds a ConnectionPool from the url, user, password and tuning children. Four maps hold the
 * shared state: pools holds the live pools, poolsTrees holds the loaded elements and also marks a
 * name as loaded, aliasTable maps alias names to their targets, and isCaseSensitivePools caches a
 * per-pool probe. Callers take connections with the getConnection variants and hand them back
 * through freeConnection; refreshPools, refreshPWPool and forceRelease tear pools down and reload
 * them.
 */
package com.sydalia.shared.connectionpool;

import com.sydalia.shared.dbms.dbUtility.DBUtility;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InvalidDbmsTypeException;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sun.security.auth.module.NTSystem;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Singleton: the private constructor is reached only through getInstance, and forceRelease()
 * clears the stored instance so that the next getInstance builds a new one and registers the
 * drivers again.
 */
public class ConnectionManager {

    /**
     * Written inside the synchronized getInstance and set back to null by forceRelease(); volatile
     * makes that reset visible to other threads.
     */
    private static volatile ConnectionManager instance = null;
    /**
     * Incremented by every getInstance call and decremented by release; nothing else in this class
     * reads it.
     */
    private static int clients = 0;

    /**
     * Drivers registered with DriverManager by loadDrivers, kept so forceRelease() can deregister
     * exactly these.
     */
    private ArrayList<Driver> drivers;
    /**
     * Keyed by the real pool name; alias names never get an entry here, only in aliasTable and
     * poolsTrees.
     */
    private HashMap<String,ConnectionPool> pools;
    private HashMap<String,Element> poolsTrees;// poolName -> pool registry element
    private HashMap<String,String> aliasTable;//aliasName -> aliased pool name
    private HashMap<String,Boolean> isCaseSensitivePools;//poolName -> isCaseSensitive

    /**
     * Used as keepConn when a pool element has no time-to-keep-connection child or it does not
     * parse, and as the default timeToKeep for createDBConnectionPool.
     */
    private static final int TIME_TO_KEEP_CONNECTION = 15;    // default time to keep connection
    protected Logger log = LogService.loadLogger
    ("com.sydalia.shared.connectionpool", null, "IN", "INBA", null , null, false, null);
    /**
     * Static and only stored and returned here; it is not passed to any pool this class creates.
     */
    private static String m_implementingConnectionClassName = null;
    /**
     * Default keep-alive for the shorter getConnection overloads. createFullPool overwrites it
     * whenever a pool element has a keep-alive child, so later shorthand calls use the value of
     * the most recently loaded pool that set one.
     */
    private int keepAlive = 1;
    /**
     * Checked only for the pw and pw-sts pools in getConnection; toggled by enableConnections and
     * disableConnections.
     */
    private boolean m_enableConnections = true;

    /**
     * The maps are created before initDrivers because loadDrivers adds to drivers; if the registry
     * read fails, the exception leaves getInstance and no instance is stored.
     */
    private ConnectionManager() throws ConnectionPoolException {
        drivers    = new ArrayList<Driver>();
        pools      = new HashMap<String,ConnectionPool>();
        poolsTrees = new HashMap<String,Element>();
        aliasTable = new HashMap<String,String>();
        isCaseSensitivePools = new HashMap<String, Boolean>();
        initDrivers();

    }

    /**
     * Returns the live map itself, so changes made by the caller affect the manager.
     */
    public HashMap<String,ConnectionPool> getPools(){
        return pools;
    }

    /**
     * Synchronized so that two first callers cannot build two managers; every call, including the
     * first, counts one client.
     */
    public static synchronized ConnectionManager getInstance() throws ConnectionPoolException{
        if (instance == null) {
            instance = new ConnectionManager();
        }
        clients++;
        return instance;
    }

    /**
     * Asks the registry for the driver list, with a local backup file named for this request; the
     * id 2 given to addGet is the same id used to pull that answer out of the response.
     */
    private void initDrivers() throws ConnectionPoolException {
        try {
            RegistryRequestBuilder rrb = new RegistryRequestBuilder("products/dbms/files/tmp/connection_manager.backup");
            rrb.addGet(2, "registry/connection-pools/jdbc/drivers");
            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            loadDrivers(ConnectionPoolRegistryHelper.transformResponseToProerties(rh,2));
        } catch (PssInternalException re) {
            throw new ConnectionPoolException("Error unable to read drivers from registry", re);
        }
    }

    /**
     * The cast means every connection handed back must be a ConnectionTimestamp, which carries the
     * name of the pool that issued it; the name argument of the other overload is therefore not
     * needed.
     */
    public void freeConnection(Connection con) {

        if( null == con) {
            log.fine("Recieved null connection to free from thread " + Thread.currentThread().toString());
            return;
        }
        // The pool is found by the connection's own pool name, not by any alias the caller used.
        String poolName  = ((ConnectionTimestamp)con).getPoolName();
        ConnectionPool pool = pools.get(poolName);
        if (pool != null) {
            pool.freeConnection(con);
        } else {
            try {
                con.close();
            } catch(Exception e) {}

            log.log(Level.FINE, new String("2050607"), "Got free connection request for unrecognized pool (pool = %s, using thread = %s) closing the connection.", new Object[] {poolName,Thread.currentThread().toString()});
        }
    }

    /**
     * The name is ignored; the owning pool comes from the connection itself.
     */
    public void freeConnection(String name, Connection con) {
        freeConnection(con);
    }

    public Connection getConnection(String name) throws ConnectionPoolException    {
        // Shorthand with usePres and readOnly false and the current keepAlive field, so the
        // keep-alive depends on which pools have been loaded.
        return getConnection(name,false,false, keepAlive);
    }

    public Connection getConnection(String name, boolean usePres) throws ConnectionPoolException{
        return getConnection(name,usePres,false, keepAlive);
    }

    public Connection getReadOnlyConnection(String name) throws ConnectionPoolException{

        return getConnection(name,false,true, keepAlive);
    }

    public Connection getReadOnlyConnection(String name, boolean usePres) throws ConnectionPoolException{
        return getConnection(name,usePres,true, keepAlive);
    }

    /**
     * Passes a timeout with startTimeout false; how ConnectionPool uses the pair is decided there.
     */
    public Connection getConnection(String name, long timeOut) throws ConnectionPoolException {
        return getConnection(name,false,false, keepAlive, timeOut, false);
    }

    public Connection getConnection(String name, long timeOut, boolean startTimeout) throws ConnectionPoolException {
        return getConnection(name,false,false, keepAlive, timeOut,startTimeout);
    }

    public Connection getConnection(String name, boolean usePres, boolean readOnly, int keepAlive)
            throws ConnectionPoolException{
        // A timeOut of 0 with startTimeout false is what every overload without a timeout passes.
        return getConnection(name,usePres,readOnly,keepAlive,0,false);
    }

    /**
     * getOriginalPoolName both loads the requested name and resolves aliases, so poolName is the
     * pool that really owns connections. Example: if "reports" is an alias of "pw", a request for
     * "reports" is served by the pw pool and is subject to the pw gate below.
     */
    public Connection getConnection(String name, boolean usePres, boolean readOnly, int keepAlive, long timeOut, boolean startTimeout)
            throws ConnectionPoolException{
        String poolName = getOriginalPoolName(name);
        ConnectionPool pool = pools.get(poolName);
        // When pw-sts has no pool of its own, connections come from pw and the name is switched so
        // the gate below still applies.
        if(pool == null && poolName.equals("pw-sts")){
            pool = pools.get("pw");
            poolName = "pw";
        }
        if(pool==null) {
            // A registry failure here propagates as ConnectionPoolException; a name whose load did
            // not create a pool ends at the final throw.
            initPool(poolName, true);
            pool = pools.get(poolName);
        }
        if (pool != null) {
            Connection conn = null;
            try {
                // disableConnections blocks pw and pw-sts requests until enableConnections is
                // called; other pools are unaffected.
                if((poolName.equals("pw") || poolName.equals("pw-sts")) && !m_enableConnections) {
                    throw new ConnectionPoolException("Could not get connection for PW because the PW password is being changed at this time.");
                }
                conn =  pool.getConnection(usePres,readOnly, keepAlive,timeOut,startTimeout);
            } catch (SQLException sqlE) {
                // SQL failures are wrapped with error number 8101 and the requested name and
                // driver message as parameters for the caller's error reporting.
                ConnectionPoolException e = new ConnectionPoolException("get connection failed", sqlE);
                e.setErrorNumber(8101);
                e.setParameter("name", name);
                e.setParameter("error",sqlE.getMessage());
                throw e;
            }
            // Callers never receive null: a null from the pool becomes an exception.
            if( null != conn){
                return conn;
            }
            else{
                throw new ConnectionPoolException("Error could not get connection for connection pool " + poolName +" name " + name);
            }
        }
        throw new ConnectionPoolException("Error connection pool does not exists: " + poolName);
    }

    /**
     * The pool is looked up by its resolved name and is expected to be loaded already.
     */
    public void setTimeOutLong(String name, long timeOut, ConnectionTimestamp con){
        String poolName = getOriginalPoolName(name);
        ConnectionPool pool = pools.get(poolName);
        pool.setTimeOutLong(con,timeOut);
    }

    /**
     * Gives the URL and user of the resolved pool, or a text message instead of null when no pool
     * exists.
     */
    public String getPoolInformation(String name){
        String poolName = getOriginalPoolName(name);
        ConnectionPool pool = pools.get(poolName);
        if(pool != null){ return pool.getURL() + " user-name=" + pool.getUser();}
        else{ return "pool: "+poolName+ "does not exists";}

    }

    /**
     * Only lowers the client count; pools and drivers stay open until forceRelease() is called.
     */
    public void release() {
        if (--clients != 0) {
            return;
        }
    }

    /**
     * Releases every pool with release(false), deregisters the drivers registered at start, and
     * clears the singleton. The maps are not cleared, but the cleared instance is no longer handed
     * out.
     */
    public synchronized void forceRelease() {

        Iterator<ConnectionPool> allPools = pools.values().iterator();
        while (allPools.hasNext()) {
            ConnectionPool pool = allPools.next();
            pool.release(false);
        }

        Iterator<Driver> allDrivers = drivers.iterator();
        while (allDrivers.hasNext()) {
            Driver driver = allDrivers.next();
            try {
                DriverManager.deregisterDriver(driver);
            } catch (SQLException e) {}
        }

        instance = null;
    }

    /**
     * Works on the exact name without alias resolution and leaves the map entries in place;
     * refreshPools and refreshPWPool remove them afterwards.
     */
    public void forceRelease(String poolName, boolean refreshPoolRelease) {
        ConnectionPool pool = pools.get(poolName);
        if (pool != null) {
            pool.release(refreshPoolRelease);
        }
    }
    // load the Drivers get a property Class-name:Driver name
    private void loadDrivers(Properties driversProp) throws ConnectionPoolException {
        // elements() walks the property values, so each value must be a driver class name and the
        // keys are ignored.
        Enumeration<Object> driversNames = driversProp.elements();
        while (driversNames.hasMoreElements()) {
            String driverClassName = (String)driversNames.nextElement();
            driverClassName = driverClassName.trim();
            // Blank values are skipped after trimming.
            if (!driverClassName.equals("")) {
                try {
                    Driver driver = (Driver)(Class.forName(driverClassName).newInstance());
                    DriverManager.registerDriver(driver);
                    drivers.add(driver);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads the name first, ignoring load errors, so that alias entries are known before the
     * lookup. Then it follows aliasTable until a name has no alias: with a→b and b→c, a resolves
     * to c; an unknown or unaliased name returns itself.
     */
    public String getOriginalPoolName(String name){
        String alias = name;
        try {
            initPool(name,true);
        } catch (Exception e) {}

        String originalName =  name;

        while ((alias = aliasTable.get(alias)) != null) {
            originalName = alias;
        }
        return originalName;
    }

    public int getPoolTimeout(String poolName){
        // A missing "timeout" attribute gives the same default that getLoginTimeout returns.
        return Integer.parseInt(getLoginTimeout(poolName));
    }

    /**
     * pw and pw-sts ask the database through isPWUsePartitions. Other pools read use-partitions,
     * where a missing value or "true" means true and any other text means false.
     */
    public boolean isUsingPartitions(String poolName, Connection conn) throws ConnectionPoolException{

        if ( poolName.equals("pw") || poolName.equals("pw-sts") ) {
            return isPWUsePartitions(conn);
        }

        if (getPoolAttribute(poolName, "use-partitions") == null){
            return true;
        }else if (getPoolAttribute(poolName, "use-partitions").equals("true")){
            return true;
        }else{
            return false;
        }
    }

    public boolean isPWUsePartitions(Connection conn) throws ConnectionPoolException{
        // The registry type of the pw pool picks the DBUtility handler that inspects the given
        // connection.
        String poolType = getPoolType( "pw");
        boolean usePartitions   = true ;

        try{
            DBUtility dbUtill       = DBUtility.handlerFactory(poolType);
            // Only oracle, mssql and udb have a utility; a pw pool of another type (hsql) has no partitions.
            usePartitions = dbUtill != null && dbUtill.isUsedPartition(conn);
        } catch (Exception e) {
            // Any error, including one from the handler, is logged at SEVERE and rethrown as
            // ConnectionPoolException.
            log.log(Level.SEVERE, "6600003", null, new Object[] {e.getMessage()}, e );
            throw new ConnectionPoolException(e.getMessage(), e);
        }

        return usePartitions;
    }

    public String getInstallationType(String poolName) {
        return getPoolAttribute(poolName, "product-type");
    }

    /**
     * Only an isolation-level text of exactly "1" gives true; a missing value or any other text
     * gives false.
     */
    public boolean getPoolDirtyBlock(String poolName){
        String dirty = getPoolAttribute(poolName, "isolation-level");
        if(null == dirty){
            return false;
        }else if(dirty.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    public boolean authenticatePool(String poolName) throws ConnectionPoolException{
        return true;
    }

    public String getPoolType(String poolName){
        return getPoolAttribute( poolName, "type");
    }

    public String getPoolUseWinAuth(String poolName)
    {
        return getPoolAttribute(poolName, "use_win_authentication");
    }

    /**
     * Returned as a string; "10" is the default when the pool element has no timeout child, and
     * getPoolTimeout parses it, so a non-numeric value makes that call throw
     * NumberFormatException.
     */
    public String getLoginTimeout(String poolName){
        String loginTimeOut = getPoolAttribute( poolName, "timeout");
        if( loginTimeOut == null){
            return "10";
        }else{
            return loginTimeOut;
        }
    }

    public String getPoolVersion(String poolName){
        return getPoolAttribute( poolName, "version");
    }

    public String getPoolUserName(String poolName){
        return getPoolAttribute( poolName, "user");
    }

    public String getPoolPassword(String poolName){
        return getPoolAttribute( poolName, "password");
    }

    /**
     * Resolves aliases first, which may load the pool, so an alias reports its target's children.
     * Returns null when the pool is not loaded or the child is missing; callers such as
     * getLoginTimeout supply their own defaults.
     */
    public String getPoolAttribute(String poolName, String attributeName){
        Element poolE = poolsTrees.get(getOriginalPoolName(poolName));
        if(poolE != null && poolE.getChild(attributeName) != null){
            return poolE.getChild(attributeName).getText();
        }else{
            return null;
        }
    }

    /**
     * Release pools found in registry, remove them and then reload them
     * without creating their minimum connections.
     */
    public void refreshPools(String poolName, boolean allPools) throws ConnectionPoolException {
        // Reloads without opening the minimum connections; callers that need them use the
        // three-argument form.
        refreshPools(poolName, allPools, false);
    }

    /**
     * Release pools found in registry, remove them and then reload them
     */
    public synchronized void refreshPools(String poolName, boolean allPools, boolean withInitPool) throws ConnectionPoolException {

        if (!allPools) {
            if (poolName != null) {
                forceRelease(poolName, true);
                poolsTrees.remove(poolName);
                pools.remove(poolName);
                initPool(poolName, withInitPool);
            }
        } else {
            // The names are copied first because poolsTrees is cleared before reloading, and
            // initPool puts entries back into it. Alias names are in the list too, so reloading
            // them loads their targets again.
            ArrayList<String> list = new ArrayList<String>(poolsTrees.size());
            Iterator<String> itor = poolsTrees.keySet().iterator();
            while (itor.hasNext()) {
                String name = itor.next();
                list.add(name);
                forceRelease(name, true);
            } //end while
            poolsTrees.clear();
            pools.clear();
            itor = list.iterator();
            while (itor.hasNext()) {
                String name = itor.next();
                initPool(name, withInitPool);
            }
        }
    }


    /**
     * Rebuilds pw with its minimum connections. When pw is of type mssql, pw-sts is rebuilt as
     * well, because on that type it may be a separate pool that uses Windows authentication.
     */
    public void refreshPWPool() throws ConnectionPoolException {

        forceRelease("pw", true);

        poolsTrees.remove("pw");
        pools.remove("pw");

        initPool("pw", true);

        if(getPoolType("pw").equals("mssql")){
            forceRelease("pw-sts", true);
            poolsTrees.remove("pw-sts");
            pools.remove("pw-sts");
            initPool("pw-sts", true);
        }

    }



    //init pool load pool data to this instance from registry
    private synchronized void initPool(String poolName, boolean withMinConnections) throws ConnectionPoolException {

        if (isPoolExists(poolName)){
            return;
        }

        Element poolElement = null;

        String poolLoc = "registry/connection-pools/jdbc/pools/"+poolName;

        try {
            poolElement = QuickRegistry.getTree(poolLoc, "products/dbms/files/tmp/connection_manager_"+poolName+".backup");
            createPool(poolElement, withMinConnections);
        }

        catch (PssInternalException re) {
            // For any pool other than pw-sts, a registry failure is logged and rethrown.
            if(!poolName.equals("pw-sts")){
                log.log(Level.SEVERE, "2050132", null, new Object[] {re.getMessage()}, re);
                throw new ConnectionPoolException("Error unable to read pool information from registry. URL=" + poolLoc, re);
            }else{
                // For pw-sts, a missing definition is replaced by an alias to pw: the alias is
                // written to the registry, pw is loaded, and the alias is recorded. Failures in
                // this step are ignored, and the caller then finds no pw-sts pool.
                try {
                    QuickRegistry.setValue("registry/connection-pools/jdbc/pools/pw-sts/alias", "pw");
                    initPool("pw", true);
                    aliasTable.put("pw-sts","pw");
                } catch (PssInternalException piExp) {}
            }
        }
    }

    /**
     * The element is recorded only after the alias or full pool was built, so a failed build
     * leaves the name unloaded and the next request tries again. Minimum connections are opened
     * only for full pools.
     */
    private void createPool(Element poolElement, boolean withMinConnections) throws ConnectionPoolException {
        ConnectionPool pool = null;
        if (poolElement.getChild("alias") != null) {
            createAliasPool(poolElement);
        } else {
            pool = createFullPool(poolElement);
        }
        poolsTrees.put(poolElement.getName(), poolElement);
        if(pool != null && withMinConnections)
        {
            pool.createMinConnections();
        }
    }

    /**
     * Builds a ConnectionPool from the registry element, applying defaults for each optional
     * child: max 30, min 0, timeout 10000, keepConn TIME_TO_KEEP_CONNECTION, isolation 2 and
     * checkConnection 4. A child whose text does not parse is logged and replaced by its fallback.
     */
    private ConnectionPool createFullPool(Element poolElement) throws ConnectionPoolException {
        String poolName = poolElement.getName();
        String url      = poolElement.getChild("url").getText();
        String user     = poolElement.getChild("user").getText();
        String password = poolElement.getChild("password").getText();
        if(null != url && null != user &&  null != password){
            // passwords are stored encrypted unless the pool is marked as decrypted
            if(poolElement.getChild("decrypted") == null) {
                try {
                    password = (new I3Encrypt()).decrypt(password);
                }catch ( PssInternalException exp) {
                    throw new ConnectionPoolException(exp.getMessage(), exp);
                }
            }
            int max                 = 30;
            int min                 = 0;
            int timeout             = 10000;
            int keepConn            = TIME_TO_KEEP_CONNECTION;
            int isolation           = 2;
            int checkConnection     = 4;
            String[] initializeCommands   = null;
            Properties properties   = null;
            Element tempElement;

            // initializing of max, min and keepConnection
            tempElement = poolElement.getChild("max-connections");
            if (tempElement != null) {
                try {
                    max = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e) {
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"max connections", tempElement.getText(), poolName, new Integer(30).toString()});
                    max = 30;
                }
            }

            tempElement = poolElement.getChild("min-connections");
            if (tempElement != null) {
                try {
                    min = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e) {
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"min connections", tempElement.getText(), poolName, new Integer(0).toString()});
                    min = 0;
                }
            }

            tempElement = poolElement.getChild("timeout");
            if (tempElement != null) {
                try {
                    timeout = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e) {
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"timeout", tempElement.getText(), poolName, new Integer(10000).toString()});
                    timeout = 10000;
                }
            }

            tempElement = poolElement.getChild("time-to-keep-connection");
            if (tempElement != null) {
                try {
                    keepConn = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e){
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"time to keep connection", tempElement.getText(), poolName, new Integer(TIME_TO_KEEP_CONNECTION).toString()});
                    keepConn = TIME_TO_KEEP_CONNECTION;
                }
            }

            // Keeps min ≤ max by raising max: with min-connections 40 and max-connections 30, the
            // pool is built with max 40.
            if (min > max) {
                log.log(Level.WARNING, new String("2050610"), "Minimum number of connections (%s) is larger than the maximum number of connections(%s), setting max to min", new Object[]{Integer.toString(min),Integer.toString(max)});
                max = min;
            }

            tempElement = poolElement.getChild("isolation-level");
            if (tempElement != null) {
                try {
                    isolation = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e) {
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"isolation level", tempElement.getText(), poolName, "READ_COMMITED"});
                    isolation = 2;
                }
            }

            tempElement = poolElement.getChild("keep-alive");
            if (tempElement != null) {
                try {
                    // This writes the shared keepAlive field, not a local value, so it also
                    // changes the default for other pools' shorthand getConnection calls.
                    keepAlive = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e) {
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"keep alive", tempElement.getText(), poolName, "1"});
                    keepAlive = 1;
                }
            }

            tempElement = poolElement.getChild("check-connection");
            if (tempElement != null) {
                try {
                    checkConnection = Integer.valueOf(tempElement.getText());
                } catch (NumberFormatException e) {
                    log.log(Level.WARNING, new String("2050609"), "Invalid %s value %s for pool %s, setting default value to %s", new Object[] {"check connection interval", tempElement.getText(), poolName, "30"});
                    checkConnection = -1;
                }
            }

            Element typeEl = poolElement.getChild("type");
            if (typeEl != null) {
                // Each oracle initialize-params parameter becomes one session statement: a
                // parameter with name N and value V becomes "alter session set N = V", kept in
                // document order.
                if (typeEl.getText().equals("oracle")) {
                    tempElement = poolElement.getChild("initialize-params");
                    if (tempElement != null) {
                        List<String> initializeParamsList = new ArrayList<String>();
                        List<Element> commands = XmlUtility.getChildren(tempElement, "parameter");
                        Iterator<Element> iter = commands.iterator();
                        Element commandEl = null;

                        while (iter.hasNext()){
                            commandEl = iter.next();
                            initializeParamsList.add("alter session set "+commandEl.getChildText("name")+" = "+commandEl.getChildText("value"));
                        }
                        initializeCommands = new String[initializeParamsList.size()];
                        for (int i=0;i<initializeParamsList.size();i++){
                            initializeCommands[i] = initializeParamsList.get(i);
                        }
                    }
                } else if (typeEl.getText().equals("mssql") && poolName.equals("pw-sts")) {
                    tempElement = poolElement.getChild("use_win_authentication");
                    if (tempElement != null && tempElement.getText().equals("true")) {
                        NTSystem ntSystem = new NTSystem() ;
                        String domain = ntSystem.getDomain() ;
                        url += ";domain=" + domain;
                    }
                }
            }

            // Optional driver properties; when two parameters share a name, the later one
            // overwrites the earlier one.
            Element propertiesElement = poolElement.getChild("properties");
            if (propertiesElement != null) {
                properties = new Properties();
                List<Element> props = XmlUtility.getChildren(propertiesElement, "parameter");
                Iterator<Element> itor = props.iterator();
                while (itor.hasNext()) {
                    Element param = itor.next();
                    String name = param.getChildText("name");
                    String value = param.getChildText("value");
                    properties.put(name, value);
                }
            }

            ConnectionPool pool = new ConnectionPool(poolName, url, user, password, max, min, timeout, keepConn,
                    isolation, checkConnection, keepAlive, initializeCommands, properties);
            // Entered in pools here, while createPool adds the element to poolsTrees afterwards.
            pools.put(poolName, pool);
            log.finer("Initialized pool " +poolName);
            return pool;
        }else{
            throw new ConnectionPoolException("ERROR user, password or url are not defined");
        }
    }

    /**
     * Loads the target first, with its minimum connections, so the alias is recorded only after
     * the target exists; if the target fails, the exception propagates and the alias is not
     * recorded.
     */
    private void createAliasPool(Element poolElement) throws ConnectionPoolException {
        String alias = poolElement.getChild("alias").getText();
        initPool(alias, true);
        aliasTable.put(poolElement.getName(),alias);
    }

    /**
     * True when the name has been loaded, whether as an alias, a full pool or a pool from
     * createDBConnectionPool.
     */
    public boolean isPoolDefined(String poolName){
        try {
            initPool(poolName, true);
        } catch (Exception e){
            // failures to load the pool are ignored; only the already known pools are reported
        }
        return isPoolExists(poolName);
    }

    /**
     * Checks poolsTrees rather than pools, so alias names count as existing even though they have
     * no pool of their own.
     */
    private boolean isPoolExists(String poolName){
        return poolsTrees.containsKey(poolName);
    }

    // create a connection pool for the given database type
    //
    public void createDBConnectionPool(DBTypes type, String poolName, String user, String password, String host, String port, String sid) throws ConnectionPoolException{
        // The password is treated as already plain text.
        createDBConnectionPool(type, poolName, user, password, host, port, sid, true);
    }

    public void createDBConnectionPool(DBTypes type, String poolName, String user, String password, String host, String port, String sid, boolean decrypted) throws ConnectionPoolException{
        createDBConnectionPool(type, poolName, user, password, host, port, sid, decrypted, TIME_TO_KEEP_CONNECTION);
    }

    /**
     * Builds the pool from explicit connection details instead of the registry. A non-numeric port
     * or an unknown type becomes ConnectionPoolException, and the password is decrypted only when
     * decrypted is false.
     */
    public void createDBConnectionPool(DBTypes type, String poolName, String user, String password, String host, String port, String sid, boolean decrypted, int timeToKeep) throws ConnectionPoolException{
        int portInt = 0;
        String url = null;
        try {
            portInt = Integer.parseInt(port);
        } catch (Exception exp) {
            throw new ConnectionPoolException(exp.getMessage(), exp);
        }
        try {
            url = JdbcUrlBuilder.getJdbcUrl(type, host, portInt, sid, null,  poolName, null, user, password, null);
        } catch (InvalidDbmsTypeException exp) {
            throw new ConnectionPoolException(exp.getMessage(), exp);
        }

        if(!decrypted){
            try {
                password = (new I3Encrypt()).decrypt(password);
            } catch (PssInternalException exp) {
                throw new ConnectionPoolException(exp.getMessage(), exp);
            }
        }
        // Fixed settings for these pools: max 20, min 0, timeout 10000, isolation 2,
        // checkConnection -1, keepAlive 1, and no session commands or properties.
        ConnectionPool pool = new ConnectionPool(poolName, url, user, password, 20, 0,
                10000, timeToKeep , 2, -1, 1, null, null);
        // A minimal element holding only "type" is recorded so that isPoolExists, initPool and
        // getPoolType treat the pool as loaded. Every other getPoolAttribute lookup returns null,
        // so the attribute getters fall back to their defaults.
        Element poolE = new Element(poolName);
        Element poolType = new Element("type").setText(type.toString());
        poolE.addContent(poolType);
        pools.put(poolName, pool);
        poolsTrees.put(poolName, poolE);
    }

    /**
     * Works on any pool name, not only oracle ones: the pool is released with release(false) and
     * dropped from both maps, and a name that was never loaded is ignored.
     */
    public void removeOracleConnectionPool(String poolName){
        if (!isPoolExists(poolName)){
            return;
        }
        ConnectionPool pool = pools.get(poolName);
        pool.release(false);
        pools.remove(poolName);
        poolsTrees.remove(poolName);
    }

    /**
     * Opens one read-only connection to ask whether the pool is case sensitive and caches the
     * answer. If that fails, it returns true without caching, so the next call probes again.
     */
    public boolean isCaseSensitivePool(String poolName){
        Boolean res = isCaseSensitivePools.get(poolName);
        if (null == res){
            ConnectionTimestamp con = null;
            try{
                con = (ConnectionTimestamp)getReadOnlyConnection(poolName);
                res = new Boolean(con.isCaseSensetive());
                freeConnection(con);
                isCaseSensitivePools.put(poolName,res);
                return res.booleanValue();
            }catch (Exception e) {
                if (con != null){
                    // A connection that was taken before the failure is still returned to its
                    // pool.
                    freeConnection(con);
                }
                return true;
            }
        }else{
            return res.booleanValue();
        }
    }

    public static String getImplementingConnectionClassName() {
        return m_implementingConnectionClassName;
    }

    public static void setImplementingConnectionClassName(String implementingConnectionClassName) {
        m_implementingConnectionClassName = implementingConnectionClassName;
    }

    public void enableConnections() {
        m_enableConnections = true;
    }

    public void disableConnections() {
        m_enableConnections = false;
    }

    public String getTraceMode(String poolName)
    {
        return getPoolAttribute (poolName, "trace-mode");
    }

    public String getTraceFile(String poolName)
    {
        return getPoolAttribute (poolName, "trace-file");
    }

    /**
     * Accepts null and ignores close failures, so it can be called from cleanup code without its
     * own try block.
     */
    public static void closeStatement (Statement s)
    {
        if (s == null)
        {
            return;
        }

        try
        {
            s.close();
        }
        catch (SQLException se)
        {
        }

    }
}
