/*
 * Builds a list of column filter lines for each table. Each column in the table's DDML definition
 * starts as handled with no filter, and rows from PS_PWTF_TABLES_FILTER then override those lines,
 * first the rows shared by all instances and then the rows for the given instance. Results sit in
 * a map keyed by table name. A table must be entered in the map before fillEntities runs, because
 * rows for absent tables are dropped.
 */
package com.sydalia.pw.common;

import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class TableFilterHolder
{
    /*
     * The 2 distinct SQL statements used to get the predefined DB filters
     */
    private static final String COMPLETE_STATEMENT =
        "SELECT PWTF_TABLE_NAME,PWTF_COLUMN_NAME,PWTF_HANDLE_COLUMN,PWTF_OPERATOR,PWTF_VALUE,PWTF_FREE_SQL FROM " +
        "PS_PWTF_TABLES_FILTER WHERE PWTF_PWII_ID IS NULL AND PWTF_TABLE_NAME IN (";

    /**
     * Ordering by table name groups the rows of each table, which lets fillEntities reuse its last
     * map lookup.
     */
    private static final String END_STATEMENT = ") ORDER BY 1";

    private static final String TABLE_ONLY_COMPLETE_STATEMENT =
        "SELECT PWTF_TABLE_NAME,PWTF_COLUMN_NAME,PWTF_HANDLE_COLUMN,PWTF_OPERATOR,PWTF_VALUE," +
        "PWTF_FREE_SQL FROM PS_PWTF_TABLES_FILTER WHERE PWTF_PWII_ID = ? AND PWTF_TABLE_NAME IN (";

    /**
     * Only the first name is used, in fillEntities; the other columns are read there by positions
     * 2 to 6 in this same order.
     */
    private static final String[] COLUMNS = {"PWTF_TABLE_NAME", "PWTF_COLUMN_NAME", "PWTF_HANDLE_COLUMN",
                                                    "PWTF_OPERATOR", "PWTF_VALUE", "PWTF_FREE_SQL"};

    /*
     * collection of filter entities holding the predefined DB filters. Every entry of the hash is
     * a TableFilterTable object.
     */
    private HashMap <String, TableFilterTable> tables = new HashMap<>();
    private static Logger log = LogService.loadLogger("com.sydalia.pw.common", null, "PW", "FP", null, null, false, null);

    public TableFilterHolder(Connection conn, String tableName, int instanceId) throws PssInternalException
    {
        defineTable(tableName, instanceId, conn);
    }

    /**
     * Read Pre defined filter entities from database
     *
     * @param product
     * @param instanceId
     * @param conn
     */
    public TableFilterHolder(String product, int instanceId, Connection conn)
    {
        // Any failure, including one thrown by defineTable, is logged as a warning and ends the
        // loop, so the map holds only the tables defined before it.
        try
        {
            DdmlFilesReader dfr =  DdmlFilesReader.getInstance("pw");
            List <StatisticsTable> ddmlTables = dfr.getStatisticsTablesOfProductForLoad(product);
            for(int counter = 0; counter < ddmlTables.size(); counter++)
            {
                Table ddmlTable = ddmlTables.get(counter);
                defineTable(ddmlTable.getName(), instanceId, conn);
            }
        }
        catch (Exception e)
        {
            log.log(Level.WARNING, "2000064", null, new Object[] {product}, e);
        }
    }

    private void defineTable(String tableName, int instanceId, Connection conn) throws PssInternalException
    {
        completeFilteringFromDDMLOfTable(tableName);
        // There is one placeholder, so each query covers just this table, e.g. IN (?) bound to the
        // table name.
        String sqlText = COMPLETE_STATEMENT + "?" + END_STATEMENT;
    
        PreparedStatement pstmt = null;

        try
        {
            pstmt = conn.prepareStatement(sqlText);
            pstmt.setString(1, tableName);
            ResultSet rs = pstmt.executeQuery();
            // Generic rows are applied first and instance rows second, so for a column set in
            // both, the instance row replaces the generic one.
            fillEntities(rs);
            pstmt.close();
            rs.close();
            
            sqlText = TABLE_ONLY_COMPLETE_STATEMENT + "?" + END_STATEMENT;
            pstmt = conn.prepareStatement(sqlText);
            pstmt.setInt(1, instanceId);
            pstmt.setString(2, tableName);
            rs = pstmt.executeQuery();
            fillEntities(rs);
            pstmt.close();
            rs.close();
        }
        catch (Exception e)
        {
            // A SQL failure from either query is rethrown as an InfraException; closing the
            // statement is left to the finally block.
            throw new InfraException(e, "define table failed");
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception e){}
            }
        }
    }

/**
 * This method copy result set of table filtering from DB to filter entities objects
 *
 * @param rs - ResultSet
 */
    private void fillEntities(ResultSet rs) throws SQLException
    {
        String currentTableName = "";
        String previousTableName = "";
        TableFilterTable table = null;
        while(rs.next())
        {
            // Rows arrive sorted by table name, so the map is queried only when the name changes,
            // e.g. rows for A, A, B need two lookups.
            currentTableName = rs.getString(COLUMNS[0]);
            if (! currentTableName.equals(previousTableName))
            {
                table = tables.get(currentTableName);
                previousTableName = currentTableName;
            }
            // Rows whose table has no map entry, for instance because its DDML definition could
            // not be read, are skipped without error.
            if(table != null)
            {
                //create table line
                TableFilterLine tfl = new TableFilterLine(rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6));
                // Replaces the line with the same column name, so DB values override the DDML
                // defaults; a column name not in the DDML adds nothing.
                table.updateFilterLine(tfl);
            }
        }
    }

    /**
     * fill all filter lines of table according to DDML definition of the table
     * @param tableName
     */
    private void completeFilteringFromDDMLOfTable(String tableName)
    {
        try
        {
            DdmlFilesReader dfr =  DdmlFilesReader.getInstance("pw");
            Table ddmlTable = dfr.getTable(tableName, true);

            // A table already in the map keeps its lines, so defining it again does not reset DB
            // overrides that were already applied.
            if (!tableWasAlreadyDefined(ddmlTable.getName()))
            {
                TableFilterTable table = new TableFilterTable(ddmlTable.getName());
                TableFilterLine tfl = null;
                
                for(int colCounter = 0; colCounter < ddmlTable.getColumnsNumber(); colCounter++)
                {
                    // Each DDML column starts handled ("T") with no operator, value or free SQL,
                    // so toPredicate yields no condition for it until a DB row supplies one.
                    tfl = new TableFilterLine(ddmlTable.getColumn(colCounter).getName(), "T",
                                                         null, null, null);
                    table.addFilterLine(tfl);
                }
                tables.put(ddmlTable.getName(), table);
    	        }
        }
        catch (Exception e)
        {
            // A failure here is only logged; the table then stays out of the map and fillEntities
            // ignores its DB rows.
            log.log(Level.WARNING, "2000066", null, new Object[] {tableName}, e);
        }
    }
    
    /**
     * check if the current table was already processed, if yes, no need to parse its ddml definition
     *
     * @return true if the table was already defined
     */
    private boolean tableWasAlreadyDefined(String newTableName)
    {
        return tables.containsKey(newTableName);
    }
    

    public HashMap <String, TableFilterTable> getFilterTables()
    {
        return tables;
    }

    public TableFilterTable getFilterTableByName(String tableName) throws PssInternalException
    {
        TableFilterTable tft = tables.get(tableName);
        if(tft == null)
        {
            throw new InfraException(null, "table not found " + tableName);
        }
        return tft;
    }
}
