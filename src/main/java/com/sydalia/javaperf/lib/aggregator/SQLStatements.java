package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.lib.config.CollectorConfiguration;
import com.sydalia.javaperf.lib.config.ConfigPlugIn;
import com.sydalia.javaperf.util.ConfigManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Container for SQLStatements
 * 
 * Used to preserve memory resources
 */
public class SQLStatements
{
    /**
     * the Map to store the sqls - key = hashcode, data = SQLStatement
     * 
     * Access ordered and limited to MAX_ENTRIES; the eldest entry is dropped
     * when the limit is exceeded.
     */
    final int MAX_ENTRIES = 5000;
    /**
     * The true flag gives access order, so gets also refresh an entry and the least recently used
     * is evicted first.
     */
    private Map sqlCache = new LinkedHashMap(MAX_ENTRIES + 1, .75F, true)
    {
        // This method is called just after a new entry has been added
       
        public boolean removeEldestEntry(Map.Entry eldest)
        {
            // Evicts regardless of reference count, so a contributor may hold a statement no
            // longer in the cache.
            return size() > MAX_ENTRIES;
        }
    };
    
    public static boolean collapseSql = true;
    
    /**
     * Each construction rereads the configuration and resets the static flag for every instance.
     */
    public SQLStatements() {
        
        try {
            CollectorConfiguration collectorConfig =
                    ConfigPlugIn.getInstance().createCollectorConfiguration(new File(ConfigManager.getGlobalConfigDirectoryName() + File.separator + "collector.xml"));

            collapseSql = Boolean.valueOf(collectorConfig.getCollapseSql()).booleanValue();
        } catch (Exception e) {
            // Any failure reading the configuration leaves collapsing on.
            collapseSql = true;
        }
    }

    /**
     * adds a new Statement to the collection
     * 
     * If it already exists, its reference count is increased.
     * 
     * If it does not exist, a new statement with one reference is added to
     * the sqlCache.
     * 
     * @param statement
     */
    public SQLStatement AddStatemnt(String statement)
    {
        // The lookup and the check-then-put are one step under the map's lock, as an
        // access-ordered get also relinks the map.
        String sHashCode = SQLStatement.getHashCode(statement);
        
        synchronized( sqlCache )
        {
            SQLStatement stmt = (SQLStatement) sqlCache.get(sHashCode);
            if (stmt == null)
            {
                stmt = new SQLStatement(statement, sHashCode);
                sqlCache.put(sHashCode, stmt);
            }
            else
            {
                stmt.addReference();
            }
            
            return stmt;
        }
    }
    
    /**
     * Removes a statement if the last reference is removed
     * 
     * @param sHashCode
     */
    public void removeStatement(String sHashCode)
    {
        synchronized( sqlCache )
        {
            SQLStatement stmt = (SQLStatement) sqlCache.get(sHashCode);
            
            if (stmt != null)
            {
                // A count of one or less removes the entry outright instead of decrementing.
                if (stmt.getReferences() <= 1)
                {
                    sqlCache.remove(sHashCode);    
                }
                else
                {
                    stmt.removeReference();
                }
            }
        }
    }

    public void updateText(String sHashCode, String statement)
    {
        synchronized( sqlCache )
        {
            SQLStatement sql = (SQLStatement) sqlCache.get(sHashCode);
            if (sql != null)
                sql.setStatement(statement);
        }
    }

    /**
     * return true if the statement already exist
     * 
     * @param sHashCode
     * @return true - if statement found in list
     */
    public boolean ContainsKey(String sHashCode)
    {
        return sqlCache.containsKey(sHashCode);
    }

    public String GetStringSqls()
    {
        // Returns null when empty or when no entry has text, never an empty sqls document.
        if (sqlCache.size() == 0)
            return null;

        StringBuffer sb = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n<sqls>\n");
        SQLStatement sql;
        boolean found = false;
        synchronized( sqlCache )
        {
            for (Iterator i = sqlCache.values().iterator(); i.hasNext();)
            {
                sql = (SQLStatement) i.next();
                if (sql.getStatement() != null)
                {
                    found = true;
        
                    sb.append("  <sql>\n    <hashCode>").append(sql.getHashCode()).append("</hashCode>\n");
                    sb.append("    <text><![CDATA[");
                    sb.append(sql.getStatement());
                    // A space is written before the CDATA end.
                    sb.append(" ");
                    sb.append("]]></text>\n  </sql>\n");
                }
            }
        }
        sb.append("</sqls>");

        if (found)
            return sb.toString();

        return null;
    }
}
