/*
 * Prints a size report for the PW database to a PrintStream: a caveat banner, the current size, an
 * estimated total range, and, on Oracle, per-technology and per-instance tables. runEstimation
 * borrows one pooled "pw" connection and passes it to each step in that order, and each step opens
 * and closes its own Statement. All output goes through println, which writes only once
 * runEstimation has set m_ps, so the public getters called directly return their values silently.
 * The flag m_sizeEstimationWasCalculated, which starts as true, picks prediction-table queries or
 * live segment queries on Oracle; on MSSQL both branches run the same data-file query.
 */
package com.sydalia.pw.verify;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.util.exception.InfraException;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;

/**
 * Estimates the size of the PW db and prints the results.
 * </p>
 * 
 * Workflow: 1.1. get current data size 1.2. get estimated total size
 * 1.3. reports on each technology (Oracle) 1.4. reports on each instance (Oracle)
 */
public class SizeEstimation {
    /**
     * Last value read by getCurrentSizeEstimation, overwritten on each call.
     */
    private long totalSize = 0;
    /**
     * Output target set by runEstimation; while null, println discards everything.
     */
    private PrintStream m_ps = null;
    // m_sizeEstimationWasCalculated - if set, the size prediction table is used,
    // else the current DB size is read and the total estimation is disabled
    private boolean m_sizeEstimationWasCalculated = true;

    public SizeEstimation(){
    }

    /**
     * Runs the report steps in order, with blank lines between them. The technology and instance
     * tables run only when the PW type is "oracle", ignoring case. Any exception frees the
     * connection and is rethrown, so no later section is printed.
     */
    public void runEstimation(PrintStream ps) throws Exception{
        m_ps = ps;
        Connection conn = null;
        ConnectionManager cm = null;
        try
        {
            cm = ConnectionManager.getInstance();
            conn = cm.getConnection("pw");

            printIWarning();
            println("\n");
            getCurrentSizeEstimation(conn);
            println("\n");
            getTotalSizeEstimation(conn);
            println("\n");

            if (DBType.getPWDBType().equalsIgnoreCase("oracle")){
                getTechnologySizeEstimation(conn);
                println("\n");
                getInstanceSizeEstimation(conn);
                println("\n");
            }

            cm.freeConnection(conn);
        }
        catch (Exception e)
        {
            // conn is non-null only after getConnection succeeded, so a failure in getInstance or
            // getConnection frees nothing.
            if(conn != null && cm != null)
                cm.freeConnection(conn);
            throw e;
        }

    }

    private void printIWarning()
    {
        println("\n\nThis is a PMDB size estimation utility.");
        println("Please take under consideration the following:");
        println("1. The following numbers are based on the current PMDB configuration.");
        println("2. The PMDB should run for at least 8 weeks before it can estimate accuratly");
        println("3. It is impossible to predict some of the Indepth/Oracle internal data so \n"+
                    "   Oracle technology/instances might be slightly changed");
    }



    /**
     * Runs one aggregate query and stores its first column in totalSize. With the flag set, Oracle
     * sums average partition size times partition count; otherwise Oracle sums segment bytes
     * divided twice by 1024. MSSQL scales the data-file sum by 0.0078125, so 12800 becomes 100.
     * The finally block closes the Statement and ResultSet even when the query throws.
     */
    public long getCurrentSizeEstimation(Connection conn) throws Exception
    {
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;

        try
        {
            String dbType = DBType.getPWDBType();
            stmt = conn.createStatement();

            if (m_sizeEstimationWasCalculated)
            {
                if (dbType.equalsIgnoreCase("mssql")){
                    query = "select sum(size)*0.0078125 from sys.database_files with(nolock) where type = 0";
                }else{
                    query = "SELECT SUM(PWSP_PARTITION_SIZE_AVG*PWSP_PARTITION_COUNT) FROM PW_PWSP_SIZE_PREDICTION";
                }
                rs = stmt.executeQuery(query);
            }else{
                if (dbType.equalsIgnoreCase("mssql")){
                    query = "select sum(size)*0.0078125 from sys.database_files with(nolock) where type = 0";
                }else{
                    query = "SELECT SUM(BYTES)/1024/1024 FROM USER_SEGMENTS";
                }
                rs = stmt.executeQuery(query);
            }


            // An aggregate over an empty table still returns one row, whose NULL sum getLong reads
            // as 0, so this exception is reached only when no row comes back.
            if (rs.next())
            {
                totalSize = rs.getLong(1);
            }
            else
            {
                throw new InfraException(null,"Unable to calculate data, PMDB might not contain enough data, please re-run next week");
            }

            println("Current size of the PW is " + totalSize + " MB.");

            return totalSize;

        }
        finally
        {
            if (rs!=null)
                rs.close();
            if (stmt!=null)
                stmt.close();
        }

    }




    /**
     * Prints a range of 1.2 to 1.4 times the summed predicted size and returns 1.3 times it: a sum
     * of 1000 prints 1200 MB and 1400 MB and returns 1300. When the flag is false it prints a
     * notice about the registry key and returns -1 without querying.
     */
    public long getTotalSizeEstimation(Connection conn) throws Exception
    {
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;

        try
        {
            if (m_sizeEstimationWasCalculated)
            {
                if (DBType.getPWDBType().equalsIgnoreCase("mssql"))
                {
                    query = "select sum(size)*0.0078125 from sys.database_files with(nolock) where type = 0";
                }
                else
                {
                    query = "SELECT SUM(PWSP_ESTIMATED_SIZE) FROM PW_PWSP_SIZE_PREDICTION";
                }

                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);

                if (rs.next())
                {
                    // The casts drop the fraction after scaling, so 999 prints 1198 and 1398.
                    println("Estimated PMDB size is between " + (long)(rs.getLong(1) * 1.2) + " MB and " + (long)(rs.getLong(1) * 1.4) + " MB");

                    long i = (long)(rs.getLong(1) * 1.3);

                    // Resources are closed by hand on each exit because there is no finally; the
                    // catch below handles only SQLException.
                    rs.close();
                    stmt.close();
                    return i;
                }

                rs.close();
                stmt.close();
                throw new InfraException(null,"Unable to calculate data, PMDB might not contain enough data, please re-run next week");
            }
            else
            {
                println("The calculation of estimated Performace Warehouse size is disabled. In order to get a realistic value set the registry key 'save-oracle-db-sizes' to 'true'.");
                return -1;
            }
        }
        catch(SQLException e)
        {
            if (rs!=null)
                rs.close();
            if (stmt!=null)
                stmt.close();
            throw e;
        }
    }



    /**
     * Adds partition sums and index sums per technology, scales them by 1.3 and prints them
     * largest first. The join is inner, so a technology found in only one of the two size tables
     * is left out.
     */
    private void getTechnologySizeEstimation(Connection conn) throws Exception
    {
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        try
        {
            stmt = conn.createStatement();
            query = "SELECT IIS.T TECHNOLOGY," +
            "(IIS.S+PS.S)*1.3 \"ESTIMATED SIZE\" "+
            "FROM "+
            "(SELECT PWPS_TECHNOLOGY T ,SUM(PWPS_ESTIMATED_SIZE) S FROM PW_PWPS_PARTITIONS_SIZES GROUP BY PWPS_TECHNOLOGY) PS,"+
            "(SELECT PWIS_TECHNOLOGY T ,SUM(PWIS_ESTIMATED_SIZE) S FROM PW_PWIS_INDEXES_SIZES GROUP BY PWIS_TECHNOLOGY) IIS "+
            "WHERE IIS.T = PS.T "+
            "ORDER BY 2 DESC";


            rs = stmt.executeQuery(query);

            buildResultTable(rs);

            rs.close();
            stmt.close();
        }
        catch(SQLException e)
        {
            if (rs!=null)
                rs.close();
            if (stmt!=null)
                stmt.close();
            throw e;
        }
    }

    /**
     * Does the same per instance, joined on instance ID alone and sorted by the fifth column, the
     * estimated size. The ID, technology and names shown come from the index-size side.
     */
    private void getInstanceSizeEstimation(Connection conn) throws Exception
    {
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        try
        {
            stmt = conn.createStatement();
            query = "SELECT IIS.ID \"INSTANCE ID\",IIS.TECH \"TECHNOLOGY\", "+
                    "IIS.NAME \"INSTANCE NAME\", IIS.SERVER \"SERVER NAME\", (IIS.S+PS.S)*1.3 \"ESTIMATED SIZE\" "+
                    "FROM (SELECT PWPS_PWII_ID ID , PWPS_TECHNOLOGY TECH, PWPS_INSTANCE_NAME NAME, PWPS_SERVER SERVER, "+
                    "SUM(PWPS_ESTIMATED_SIZE) S FROM PW_PWPS_PARTITIONS_SIZES GROUP BY PWPS_PWII_ID,PWPS_TECHNOLOGY, "+
                    "PWPS_INSTANCE_NAME, PWPS_SERVER) PS,"+
                    "(SELECT PWIS_PWII_ID ID , PWIS_INSTANCE_NAME NAME, PWIS_TECHNOLOGY TECH, PWIS_SERVER SERVER, "+
                    "SUM(PWIS_ESTIMATED_SIZE) S FROM PW_PWIS_INDEXES_SIZES GROUP BY PWIS_PWII_ID,PWIS_TECHNOLOGY, "+
                    "PWIS_INSTANCE_NAME, PWIS_SERVER) IIS "+
                    "WHERE IIS.ID = PS.ID "+
                    "ORDER BY 5 DESC";


            rs = stmt.executeQuery(query);

            buildResultTable(rs);

            rs.close();
            stmt.close();
        }
        catch(SQLException e)
        {
            if (rs!=null)
                rs.close();
            if (stmt!=null)
                stmt.close();
            throw e;
        }
    }

    /**
     * Prints rows as tab-separated 30-character columns, with a header of padded labels and a line
     * of 30 '=' per column printed before the first row. FLOAT, DOUBLE and NUMERIC values keep at
     * most two decimals, so 1234.5678 shows as 1234.57. Longer values are cut to 30 characters,
     * but longer labels are not. With no rows it throws, so callers get either a table or an
     * exception.
     */
    private void buildResultTable(ResultSet rs) throws Exception {

        boolean firstRun = true;
        StringBuffer strbuf = new StringBuffer();
        StringBuffer strbuf2 = new StringBuffer();
        StringBuffer strbuf3 = null;
        int colcounter2;
        ResultSetMetaData rsm = rs.getMetaData();
        while (rs.next()) // every row on the table
        {
            strbuf3 = new StringBuffer();
            for(int counter=1;counter<=rsm.getColumnCount();counter++)
            {
                if (firstRun)
                {
                    strbuf.append(rsm.getColumnLabel(counter));
                    for(colcounter2=30-rsm.getColumnLabel(counter).length();colcounter2 > 0;colcounter2--)
                    {
                        strbuf.append(" ");
                    }
                    strbuf2.append("==============================");
                    strbuf.append("\t");
                    strbuf2.append("\t");
                }

                String value = rs.getString(counter);
                if ((rsm.getColumnType(counter) == Types.FLOAT) ||
                        (rsm.getColumnType(counter) == Types.DOUBLE) || (rsm.getColumnType(counter) == Types.NUMERIC))
                {
                    double d = rs.getDouble(counter);
                    DecimalFormat df = new DecimalFormat("#.##");
                    value = df.format(d);
                }

                if (value.length() > 30)
                {
                    strbuf3.append(value.substring(0, 30));
                }
                else
                {
                    strbuf3.append(value);
                    for(colcounter2=30-value.length();colcounter2 > 0;colcounter2--)
                        strbuf3.append(" ");
                }

                strbuf3.append("\t");
            }
            if (firstRun)
            {
                println(strbuf.toString());
                println(strbuf2.toString());
                firstRun = false;
            }
            println(strbuf3.toString());
        }
        if (firstRun)
        {
            throw new InfraException(null,"Unable to calculate data, PMDB might not contain enough data, please re-run next week");
        }
    }

    private void println(String str)
    {
        if(m_ps != null)
            m_ps.println(str);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try{
            SizeEstimation se = new SizeEstimation();
            // Failures are only printed as a stack trace and are not rethrown.
            se.runEstimation(System.out);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
