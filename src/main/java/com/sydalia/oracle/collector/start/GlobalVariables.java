/*
 * Holds one collector run's settings as name/value strings and adds the database version to them.
 * Process fills it from the request XML. After connecting, Start calls create, which reads the
 * version through QueryManager, records it in FileVariables under the SID, and stores both version
 * forms in the map. getLogger builds its folder from the host-name and SID entries, so those
 * entries must be added before it is called.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.db.collector.shared.i3.logger.AspectLogger;
import com.sydalia.db.collector.shared.util.Constants;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.files.FileVariables;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlobalVariables
{
    /**
     * Keys are request element names. A repeated name keeps only its last value, and get returns
     * null for a name that was never added.
     */
    private Map<String, String> map = new HashMap<String, String>();
    
    public static final String ORACLE_SID            = "oracle-sid";
    public static final String INSTANCE_ID           = "pss-instance-id";
    public static final String TRANSACTION_CONTEXT_ID= "pss-context";
    public static final String SERVER_NAME           = "pss-local-host-name";
    public static final String TEMP_FOLDER           = "pss-temp-dir";
    public static final String ORACLE_VERSION        = "oracleVersion";
    public static final String ORACLE_FULL_VERSION   = "oracleFullVersion";
    public static final String PSS_SUM_EVENTS        = "pss_sum_events";
    public static final String PSS_SUM_STATS         = "pss_sum_stats";

    public GlobalVariables()
    {
    }

    public void add(String name, String value)
    {
        map.put(name, value);
    }
    
    public String get(String name)
    {
        return map.get(name);
    }

    private String getOracleVersion(QueryManager q) throws DBLayerException
    {
        String oreVersion = null;
        RowSet rs = null;
        try {
            rs = q.execQuery("ORACLE_VERSION", null, false);
            rs.next();
            oreVersion = rs.getString(1);
        }
        finally {
            try {
                // If execQuery threw, rs is still null and close throws here. The empty catch
                // swallows that so the query's own exception is the one that propagates.
                rs.close();
            }
            catch (Exception e) {
            }
        }
        
        return oreVersion;
    }

    public int create(QueryManager queryManager) throws DBLayerException
    {
        String OracleFullVersion = getOracleVersion(queryManager);
        String OracleVersion = OracleFullVersion.split("\\.")[0];
        
        // Both FileVariables settings are keyed by the SID, so the ORACLE_SID entry must already
        // be in the map.
        FileVariables.setOracleVersion(get(ORACLE_SID), OracleVersion);
        FileVariables.setTmpDir(get(ORACLE_SID), get(TEMP_FOLDER));
        
        add(ORACLE_VERSION, OracleVersion);
        add(ORACLE_FULL_VERSION, OracleFullVersion);
        
        // Always returns 0, so a failure can only surface as an exception.
        return 0;
    }
    
    public LogServices getLogger()
    {
        // Builds oracle/<host>/<sid> with the platform separator. An entry that was never added
        // appears as the text "null" in the path.
        String folderName = "oracle"+File.separator+get(SERVER_NAME)+File.separator+get(ORACLE_SID);
        String logFileName = "oracle.start";
        
        return AspectLogger.getLogger(Constants.ProductCode.OR, null, folderName.toString(), logFileName);
    }
   
}
