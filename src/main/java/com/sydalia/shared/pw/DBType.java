package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.HashMap;

/**
 * Holds the database type names used across the code and caches the detected type per pool name.
 */
public class DBType {

    public final static String ORACLE = "oracle";

    public final static String UDB = "udb";

    public final static String MSSQL = "mssql";
    
    public final static String MYSQL = "mysql";
        
    public final static String HSQL = "hsql";
    
    public final static String ASA = "asa";

    private final static String SQLSERVER = "Microsoft SQL Server";

    protected static final Logger logger = LogService.loadLogger("com.sydalia.shared.pw", null, "IN", "INBA", null,
            null, false, null);

    /**
     * The cache is a plain HashMap shared by static methods without locking; concurrent first
     * lookups may both query the pool.
     */
    private static HashMap<String, String> dbTypes = new HashMap<String, String>();

    /**
     * Prints the database types of the 'pw' and 'or' pools.
     * @param argv args
     */
    public static void main(String[] argv) {

        System.out.println(getPWDBType());
        System.out.println(getPoolType("or"));
    }

    

    /**
     * looks up database type of the 'pw' pool.
     * @return the database type of the 'pw' pool
     */

    public static String getPWDBType() {
        return getPoolType("pw");
    }
    
    /**
     * Looks up database type from ConnectionManager or direct database connection testing.
     * @param poolName name of connection pool
     * @return a string: "oracle", "mssql", "hsql", "asa" or "udb"
     */
    public static String getPoolType(String poolName) {
    	
    	ConnectionManager cm = null;
        // A cached type short-circuits all lookups, so a pool's type is fixed after its first
        // successful detection.
        String dbType = dbTypes.get(poolName);

        if (dbType == null) {
        	try {
                cm = ConnectionManager.getInstance();
                dbType = cm.getPoolType(poolName);
            } catch (ConnectionPoolException cpe) {
                logger.log(Level.WARNING, "2050311",
                           null, null, cpe);
            }

            // Falls back to the connection metadata only when the pool manager knew no type but
            // was obtained.
            if (dbType == null && cm != null) {
                // open conn for pool and lookup conn.metadata
                try {
                    // The connection taken here is not returned to the pool in this method.
                    dbType = cm.getConnection(poolName).getMetaData()
                            .getDatabaseProductName();
                    // Only the SQL Server product name is mapped to a short type; other product
                    // names are cached and returned as reported.
                    if (dbType != null && dbType.equalsIgnoreCase(SQLSERVER)) {
                        dbType = MSSQL;
                    }
                } catch (Exception sqle) {
                    logger.log(Level.WARNING, "2050312", null,
                               null, sqle);
                }
            }
        }

        // Failed lookups are not cached, so a later call retries the detection.
        if (dbType != null) {
            dbTypes.put(poolName, dbType);
        }
        return dbType;
    }
}
