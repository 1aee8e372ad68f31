package com.sydalia.fs.peri;

import com.sydalia.fs.reports.db.ProfileReporter;
import com.sydalia.fs.reports.db.Reporter;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Query list built from a free-format SQL string: the number of baseline queries followed by
 * ';'-separated queries, with an optional join type after each summary query.
 */
public class FreeSQLPerformanceQueryList implements PerformanceQueryList
{
    /**
     * Separates the baseline count, the queries and the optional join types.
     */
    private final String DELIMITER = ";";
    
    // A list of query strings parsed in constructor
    private ArrayList<String> qList = null;
    private ArrayList<Statement> statements = null;
    
    // Number of baseline queries within the list
    private int numberOfBaselineQueries = 0;

    // Keep the bindVariable in order to assign them to the statement
    private Object[] bindVariables;

    // The join type of each summary query.
    private String[] joinType = null;

    // The reporter used to expand 'placeEntityIn' placeholders
    private Reporter m_reporter = null;
    
    // The only connection for all the queries
    private Connection m_conn = null;

    /**
     * Executes the queries one after another on the single connection.
     */
    @Override
    public ResultSet[] executeQueries() throws SQLException
    {
        // Result-sets in the order of execution.
        ResultSet[] results = new ResultSet[qList.size()];
        
        for (int i = 0 ; i < qList.size() ; i++)
        {
           ForesightLogger.log(ForesightLogger.DEBUG, "-1" ,"Executing report query: " + qList.get(i));
           String query = qList.get(i);
                
           // Format the 'placeEntityIn' placeholders to produce valid SQL.
           if (query.indexOf("placeEntityIn") != -1)
           {
              qList.set(i, ((ProfileReporter) m_reporter).prepareEntityInStr(query));
              query = qList.get(i); 
           }
            
           ((ConnectionTimestamp)m_conn).setActivatePres(true);
            
           // If the query has bindVariables than prepare a statement otherwise an ordinary one.
           if (bindVariables == null || bindVariables.length == 0)
           {
              Statement stmt = m_conn.createStatement();
              results[i] = stmt.executeQuery(query);
              statements.add(stmt);
           }
            
           else
           {
              PreparedStatement pstmt = prepareStatement(query);
              results[i] = pstmt.executeQuery();
              statements.add(pstmt);
           }
        }
        
        return results;
    }

    /**
     * @see PerformanceQueryList.numberOfBaselineQueries
     */
    @Override
    public int numberOfBaselineQueries()
    {
        return numberOfBaselineQueries;
    }
    
    /**
     * @see PerformanceQueryList.numberOfSummaryQueries
     */
    @Override
    public int numberOfSummaryQueries()
    {
        // Always at least 1, as the constructor rejects lists without summary queries.
        return qList.size() - numberOfBaselineQueries;
    }
    
    /**
     * @see PerformanceQueryList.summaryQueriesJoinType
     */
    @Override
    public String[] summaryQueriesJoinType()
    {
        return joinType;
    }
    
    /**
     * Closes the statements opened by executeQueries.
     */
    @Override
    public void close() throws SQLException
    {
        // Statements from every executeQueries call accumulate, so close() releases all of them.
        for (int i = 0 ; i < statements.size() ; i++)
        {
           Statement stmt = statements.get(i);
           if ( stmt!=null )
                stmt.close();
        }
    }

    @Override
    public void setBindVariables(Object[] bindVars) throws SQLException
    {
        this.bindVariables = bindVars;
    }

    /**
     * This constructor sets up the reports query list
     * @param conn jdbc connection to access the server
     */
    public FreeSQLPerformanceQueryList(Connection conn, String queryList, Reporter reporter) throws SQLException, IllegalArgumentException
    {
        this.m_conn     = conn;
        this.m_reporter = reporter;
        
        qList = new ArrayList<String>();
        
        ((ConnectionTimestamp)m_conn).setActivatePres(true);
        
        // Setting the numberOfBaselineQueries is mandatory.
        int delimInx = queryList.indexOf(DELIMITER);
    
        if ( delimInx == -1 )
        {
           throw new IllegalArgumentException("Invalid query list format");
        }
        
        // A non-numeric count throws NumberFormatException.
        int numOfBaseline = Integer.parseInt(queryList.substring(0, delimInx));
        
        int queryStart = delimInx + 1;
        int numOfQueries = 0;
        ArrayList<String> joinTypeList = new ArrayList<String>();
        
        // 'full' is the default value in case the join type for a summary query is missing.
        while (queryStart < queryList.length())
        {
            delimInx = queryList.indexOf(DELIMITER, queryStart);
            
            // In case the delimeter is missing after the last query
            if ( delimInx == -1 )
                delimInx = queryList.length();
                       
            qList.add(queryList.substring(queryStart, delimInx));
            numOfQueries++;
            
            // Join type only present after the baseline queries.
            if( numOfQueries > numOfBaseline && delimInx + 1 < queryList.length() )
            {
               int delimInx1 = queryList.indexOf(DELIMITER, delimInx+1);
               // A join type must be followed by ';'; a final "left" without it is taken as a
               // query, not a join type.
               if ( delimInx1 != -1 )
               {
                  String jType = queryList.substring(delimInx+1, delimInx1).trim();
                  if( jType.equalsIgnoreCase("full") || jType.equalsIgnoreCase("left") || 
                      jType.equalsIgnoreCase("right") )
                  {
                     joinTypeList.add(jType);
                     queryStart = delimInx1 + 1;
                  }
                  else
                  {
                     joinTypeList.add("full");
                     queryStart = delimInx + 1;
                  }
               }
               else
               {
                  joinTypeList.add("full");
                  queryStart = delimInx + 1;
               }
            }
            else queryStart = delimInx + 1;
        }
        
        // Invalid when there are  0 summary queries
        if ( qList.size() - numOfBaseline < 1 )
        {
           throw new IllegalArgumentException("Invalid query list format");
        }
        joinType = new String[joinTypeList.size()];

        for (int i = 0 ; i < joinType.length ; i++)
        {
           joinType[i] = joinTypeList.get(i);
        }
        
        statements = new ArrayList<Statement>(qList.size());
        numberOfBaselineQueries = numOfBaseline;
    }
    
    // Execute the queries and return the total number of records updated.
    public int executeUpdates() throws SQLException
    {
        int numResults = 0;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        
        try
        {
            for (int i = 0 ; i < qList.size() ; i++)
            {
              String query = qList.get(i);
              
              // Format the 'placeEntityIn' placeholders to produce valid SQL.
              if (query.indexOf("placeEntityIn") != -1)
              {
                qList.set(i, ((ProfileReporter) m_reporter).prepareEntityInStr(query));
                query = qList.get(i); 
              }
              
              ((ConnectionTimestamp)m_conn).setActivatePres(true);
              
              // If the query has bindVariables than prepare a statement otherwise an ordinary one.
              if (bindVariables == null || bindVariables.length == 0)
              {
                // Only one statement of each kind is open at a time; the previous one is closed
                // before the next query.
                if (stmt != null)
                    stmt.close();
                stmt = m_conn.createStatement();
                numResults += stmt.executeUpdate(query);
              }
              
              else
              {
                if (pstmt != null)
                    pstmt.close();
                pstmt = prepareStatement(query);
                numResults += pstmt.executeUpdate();
              }
            }            
        }
        
        catch (SQLException exp)
        {
            throw exp;
        }
        
        finally
        {
            // Closes the last statements even when a query fails.
            if (pstmt != null)
                pstmt.close();
            
            if (stmt != null)
                stmt.close();
        }
        return numResults;
    }
    
    /**
     * This method prepares the PreparedStatement with the bindVariables
     */
    private PreparedStatement prepareStatement(String query) throws SQLException
    {
        PreparedStatement pstmt = m_conn.prepareStatement(query);
        
        int param = -1;
        int varIndx = 1;
        int valIndx = 0;
        
        // Binds one value per '?' in the text, reusing the values cyclically, e.g. 4 placeholders
        // with 2 values bind v1, v2, v1, v2. A '?' inside a string literal is counted too.
        while ((param = query.indexOf('?', param + 1)) != -1)
        {
            PWUtil.setObject(pstmt, varIndx++, bindVariables[valIndx++]);
            
            if (valIndx == bindVariables.length)
                valIndx = 0;
        }
        return pstmt;
    }
}
