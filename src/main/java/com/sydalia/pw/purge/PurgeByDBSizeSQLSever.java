/*
 * Measures SQL Server space use so the purge logic in the base class can tell whether the database
 * has grown past its limit, and shrinks the database after a purge. Sizes come from the
 * sp_spaceused procedure, which returns text such as "1234.56 MB"; getSizeInKB and getSize turn
 * that text into kilobytes. The statistics-table list is read once through the inherited
 * connection m_con and cached in m_tableNameArray, and each table is then measured on its own
 * pooled "pw" connection. The static methods take their own pooled connections and can run without
 * an instance.
 */
package com.sydalia.pw.purge;

import com.sydalia.pw.summary.SummarizePartition;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * SQL Server form of PurgeByDBSize; the size checks and the shrink step are the database-specific
 * parts.
 */
public class PurgeByDBSizeSQLSever extends PurgeByDBSize {

	/**
	 * With no argument sp_spaceused reports the current database; getTableSizeInKB appends a "?"
	 * parameter so the same prefix reports a single table.
	 */
	private static final String DB_SIZE                  = "exec sp_spaceused ";
    /**
     * The database id 0 makes DBCC SHRINKDATABASE act on the current database of the connection.
     */
    private static final String SHRINK_DB                = "DBCC SHRINKDATABASE (0)";
    /**
     * Both queries list statistics tables whose start timestamp lies after a fixed cutoff;
     * DISTINCT yields each name at most once.
     */
    private static final String ALL_STATISTICS_TABLES    = "SELECT DISTINCT PWTR_TABLE_NAME FROM PS_PWTR_TABLE_RANGE WHERE PWTR_START_TIMESTAMP > '1970-01-01'";
	private static final String STATISTICS_TABLES    = "SELECT DISTINCT PWTR_TABLE_NAME FROM PS_PWTR_TABLE_RANGE WHERE PWTR_START_TIMESTAMP > '1970-01-01' AND PWTR_TABLE_NAME = ?";
    /**
     * Null until loadAllStatTables first runs, then reused on every later size check.
     */
    protected ArrayList<String> m_tableNameArray = null;

    public PurgeByDBSizeSQLSever(Connection con, JobGroup jobGroup, DdmlFilesReader ddmlReader, SummarizePartition sumPartition) 
	{
		super(con, jobGroup, ddmlReader, sumPartition);
	}
    
    /**
     * Reads the database_size column of the first sp_spaceused result set; the statement and
     * result set are closed even when the query fails.
     */
    protected double getDBSizeInKB() throws SQLException
    {        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = m_con.createStatement();
            rs = stmt.executeQuery(DB_SIZE);
            if(rs.next() == false)
            {
                // An empty result counts as a size of 0 KB, which never exceeds a positive limit.
                return 0;
            }
            
            String dbSizeStr = rs.getString("database_size");
            return getSizeInKB(dbSizeStr);
            
        }catch(SQLException e)
        {
            logger.log(Level.SEVERE, "2000366", null, new Object[] {e.getMessage()}, e);
            throw e;
        }
        finally
        {
            if (rs != null) 
            {
                try 
                {
                    rs.close();
                } catch (Exception e) 
                {
                }
            }
            
            if (stmt != null)
            {
                try 
                {
                    stmt.close();
                } catch (Exception e) 
                {
                }
            }
        }       
    }
    
    /**
     * Returns the table's data, index and unused space in KB, or -1 when sp_spaceused returns no
     * row; the pooled connection is always given back in finally.
     */
    public static double getTableSizeInKB(String tableName) throws SQLException, ConnectionPoolException
    {        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ConnectionManager cm = null;
        Connection con = null;
        double total =0;
        
        try
        {
            cm = ConnectionManager.getInstance();
            con = cm.getConnection("pw");
            // table name is passed as a parameter of sp_spaceused
            stmt = con.prepareStatement(DB_SIZE + "?");
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            if(rs.next() == false)
            {
                return -1;
            }
            
            String datadStr = rs.getString("data");
            String index_sizeStr = rs.getString("index_size");
            String unusedStr = rs.getString("unused");
            // The reserved column is not read; the sum covers data + index_size + unused, each
            // converted on its own.
            total = getSizeInKB(datadStr) + getSizeInKB(index_sizeStr) + getSizeInKB(unusedStr);
            return total;
        }catch(ConnectionPoolException e)
        {
            logger.log(Level.SEVERE, "2000364", null, new Object[] {e.getMessage()}, e);
            throw e;
        }catch(SQLException e)
        {
            logger.log(Level.SEVERE, "2000368", null, new Object[] {tableName, e.getMessage()}, e);
            throw e;
        }
        finally
        {
            if (rs != null) 
            {
                try 
                {
                    rs.close();
                } catch (Exception e) 
                {
                }
            }
            
            if (stmt != null)
            {
                try 
                {
                    stmt.close();
                } catch (Exception e) 
                {
                }
            }
            
            if (cm != null)
            {
                // freeConnection runs whenever the pool was obtained, including when getConnection
                // itself failed and con is still null.
                cm.freeConnection(con);
            }

        }      
    }
    
    /**
     * Converts "<number> KB|MB|GB|TB" to KB by scaling with powers of 1024, e.g. "2 GB" gives
     * 2*1024*1024 = 2097152; null gives 0 and text with none of these units gives -1.
     */
    private static double getSizeInKB(String sizeStr)
    {
        if (sizeStr == null)
        {
            return 0;
        }
        
        int typeIndex = -1;
        typeIndex = sizeStr.indexOf(" KB");
        // Requiring an index above 0 means the unit must follow at least one character, so a
        // string that starts with " KB" is not matched.
        if (typeIndex > 0)
        {
            return getSize(sizeStr, typeIndex);
        }

        typeIndex = sizeStr.indexOf(" MB");
        if (typeIndex > 0)
        {
            return (getSize(sizeStr, typeIndex)*1024);
        }
        
        typeIndex = sizeStr.indexOf(" GB");
        if (typeIndex > 0)
        {
            return (getSize(sizeStr,typeIndex)*1024*1024);
        }

        typeIndex = sizeStr.indexOf(" TB");
        if (typeIndex > 0)
        {
            return (getSize(sizeStr,typeIndex)*1024*1024*1024);
        }

        return -1;
    }  
    
    /**
     * Parses the number before the unit by splitting at the first '.', with Integer.parseInt on
     * each side; text that is not digits throws NumberFormatException.
     */
    private static double getSize(String sizeStr, int typeIndex)
    {
        double realSize = 0;
        int decimalPointIndex = sizeStr.indexOf(".");
        if (decimalPointIndex > 0)
        {
            int leftValue = Integer.parseInt(sizeStr.substring(0, decimalPointIndex));
            int rightValue = Integer.parseInt(sizeStr.substring(decimalPointIndex +1, typeIndex));

            // Example "1234.56 MB": left 1234, right 56, 1234 + 56/100.0 = 1234.56, which
            // getSizeInKB multiplies by 1024 to give 1264189.44 KB.
            realSize = leftValue + (rightValue/100.0);
        }
        else
        {
            realSize = Integer.parseInt(sizeStr.substring(0, typeIndex));
        }

        return realSize;    
    }    
	    
    /**
     * Sums getTableSizeInKB over the cached table list; each table opens and releases its own
     * pooled connection.
     */
    protected double getAllStatTableSizeInKB() throws SQLException, ConnectionPoolException
    {
        if (m_tableNameArray == null)
        {
            loadAllStatTables();
        }

        double total = 0;
        double curSize = 0;
        for(String curTable : m_tableNameArray)
        {
            curSize = getTableSizeInKB(curTable);
            total += curSize;            
        }
        return total;
    }
    
    /**
     * Fills m_tableNameArray from ALL_STATISTICS_TABLES using the inherited connection.
     */
    private void loadAllStatTables() throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = m_con.createStatement();
            rs = stmt.executeQuery(ALL_STATISTICS_TABLES);   
            // The list is created only after the query succeeds, so on failure the field stays
            // null and the next size check tries the load again.
            m_tableNameArray = new ArrayList<String>();
            while(rs.next())
            {
                m_tableNameArray.add(rs.getString("PWTR_TABLE_NAME"));
            }
            return;
        }catch(SQLException e)
        {
            logger.log(Level.SEVERE, "2000364", null, new Object[] {e.getMessage()}, e);
            throw e;
        }
    }

    /**
     * Runs on a fresh pooled "pw" connection rather than m_con; the statement is closed and the
     * connection freed in finally, and close errors are ignored.
     */
    protected void shrinkDatabase() throws SQLException, ConnectionPoolException 
	{
        Statement stmt = null;        
        ConnectionManager cm = null;
        Connection con = null;
        
        try{
            cm = ConnectionManager.getInstance();
            con = cm.getConnection("pw");
            stmt = con.createStatement();
            stmt.execute(SHRINK_DB);
            
        }
        catch (ConnectionPoolException e) {            
            logger.log(Level.SEVERE, "2000369", null, new Object[] { e.getMessage() }, e);
            throw e;
        }
        catch (SQLException e) {            
            logger.log(Level.SEVERE, "2000369", null, new Object[] { e.getMessage() }, e);
            throw e;
        }
        finally {
            if(stmt != null)
            {
                try 
                {
                    stmt.close();
                }
                catch(SQLException e)
                {                    
                }                    
            }

            if (cm != null && con != null)
            {
                cm.freeConnection(con);
            }
        }
	}

    /**
     * Measures one named statistics table through the range table; returns 0 when that name has no
     * row there.
     */
    public static double getStatTableSizeInKB(String tableName) throws SQLException, ConnectionPoolException
    {
       ConnectionManager cm = null;
       Connection con = null;
       PreparedStatement pstmt = null;
       ResultSet tableList = null;      
       double totla = 0;
       try
       {
           cm = ConnectionManager.getInstance();
           con = cm.getConnection("pw");          
           pstmt = con.prepareStatement(STATISTICS_TABLES);                
           pstmt.setString(1, tableName);
           tableList  = pstmt.executeQuery();             
           while(tableList.next())
           {
               // Each getTableSizeInKB call takes a second pooled connection while this one is
               // still held, so the pool must be able to supply two at once.
               totla += PurgeByDBSizeSQLSever.getTableSizeInKB(tableList.getString("PWTR_TABLE_NAME"));
           }                
       }catch(ConnectionPoolException e) 
       {
           logger.log(Level.SEVERE, "2000364", null, new Object[] { e.getMessage() }, e);
           throw e;
       }
       catch(SQLException e) 
       {
           logger.log(Level.SEVERE, "2000368", null, new Object[] {tableName, e.getMessage() }, e);
           throw e;          
       }
       finally 
       {
           if(tableList != null)
           {
               try 
               {
                   tableList.close();
               }
               catch(Exception e) 
               { 
               }
           }        

           if(pstmt != null)
           {
               try 
               {
                   pstmt.close();
               }
               catch(Exception e) 
               {
               }
           }

           if (cm != null)
           {
               cm.freeConnection(con);
           }
      }
      return totla;
    }


    /**
     * The size must be strictly greater than the maximum; a size equal to the maximum does not
     * trigger a purge.
     */
    protected boolean isExceededSize() 
    { 
        return (m_PWCurSize > m_PWMaxSize);   
    }
}
