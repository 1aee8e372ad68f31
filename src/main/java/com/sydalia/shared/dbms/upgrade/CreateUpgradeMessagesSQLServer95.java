/*
 * Reads a migrate-data flag and a product name from the input stream, makes sure the
 * PW_PWUM_UPGRADE_MESSAGES table exists, and inserts one row for that product. When the table is
 * first created, it is seeded with a row for product 'IN' with migrate 'false'.
 * serverClassFunction parses the input, calls doWork on the "pw" connection, and writes a progress
 * report only after doWork returns.
 */
package com.sydalia.shared.dbms.upgrade;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class creates the PW_PWUM_UPGRADE_MESSAGES table if it doesn't exist
 * and adds an entry to it
 *
 */
public class CreateUpgradeMessagesSQLServer95 implements ServerClassInterface
{
    public static final String PW = "pw";
    public static final String  PRODUCT = "product ";
    public static final String MIGRATE_DATA = "migrate-data";

    protected static final Logger m_logger;

    static
    {
        m_logger = LogService.loadLogger("com.sydalia.shared.dbms.install", null, "IN", "INBA", 
                null, null, false, null, InstanceServersController.getInstance());

    }

    /**
     *
     * @param myData empty
     * @throws Exception when failed
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface myData) throws Exception
    {
        String stdin = new EnhancedInputStream(myData.getInputStream()).loadToString();
        // The value starts right after the key, so for "migrate-data true\n" start lands on the
        // space before "true"; doWork trims it away. If the key is absent, indexOf gives -1 and
        // start becomes 11.
        int start = stdin.indexOf(MIGRATE_DATA) + MIGRATE_DATA.length();
        int end = stdin.indexOf("\n", start);
        // A negative end means no newline follows, so the value runs to the end of the input.
        String migrateData = stdin.substring(start, end < 0 ? stdin.length() : end);

        // The key includes a trailing space; if the line ends the input with no newline, the value
        // runs to the end of the input.
        start = stdin.indexOf(PRODUCT) + PRODUCT.length();
        end = stdin.indexOf("\n", start);
        String product = stdin.substring(start, end < 0 ? stdin.length() : end);
        
        
        // Any exception from doWork propagates, so no progress lines are written on failure.
        doWork(product, migrateData);

        // output progress message
        PrintStream ps = new PrintStream(myData.getOutputStream());
        ps.println("+PROGRESS");
        ps.println("+100 100");

    }


    /**
     *
     * @param product the inserted product
     * @param migrateData migrate or no
     * @throws PssInternalException when failes to get connection
     * @throws SQLException when failes to execute SQL commands
     */
    protected void doWork(String product, String migrateData)
            throws PssInternalException, SQLException
    {

        Connection conn = null;
        // The connection is taken before the try block, so a failure here leaves nothing to close,
        // while any later failure is covered by the finally block.
        conn = ConnectionManager.getInstance().getConnection(PW);

        Statement stmt = null;
        PreparedStatement pstmt = null;
        try
        {
            stmt = conn.createStatement();

            // The table is created and seeded in one batch, and only when OBJECT_ID finds no such
            // object. IGNORE_DUP_KEY makes SQL Server discard an insert with an existing
            // PWUM_PRODUCT with a warning instead of an error, so rerunning for the same product
            // does not fail.
            stmt.execute( "IF OBJECT_ID('PW_PWUM_UPGRADE_MESSAGES') IS NULL BEGIN " +
                    "CREATE TABLE PW_PWUM_UPGRADE_MESSAGES(PWUM_PRODUCT varchar(100) UNIQUE " +
                    "NONCLUSTERED WITH(IGNORE_DUP_KEY = ON), PWUM_MIGRATE " +
                    "varchar(10), PWUM_BEGIN datetime null, PWUM_END datetime null) " +
                    "INSERT INTO PW_PWUM_UPGRADE_MESSAGES VALUES('IN','false', null, null) END");
            
            
            pstmt = conn.prepareStatement("INSERT INTO PW_PWUM_UPGRADE_MESSAGES VALUES(?, ?, null, null)");
            // Trimming removes the leading space left by the parsing and any trailing carriage
            // return.
            pstmt.setString(1, product.trim());
            pstmt.setString(2, migrateData.trim());
            pstmt.execute();
        }
        catch (SQLException exp)
        {
            m_logger.severe("Failed to insert values to PW_PWUM_UPGRADE_MESSAGES", exp);
            throw exp;
        }

        finally
        {
            // Resources are closed in reverse order of creation, and each is checked for null
            // because it may not have been created.
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null)
            {
                conn.close();
            }
        }
    }


    /**
     * Inserts a fixed product "sq" with migrate "true", then sets PWUM_BEGIN to the server's
     * current time on every row, since the update has no WHERE clause.
     */
    public static void main(String args[]) throws Exception
    {
        CreateUpgradeMessagesSQLServer95 um = new CreateUpgradeMessagesSQLServer95();
        um.doWork("sq", "true");


        Connection conn = null;
        conn = ConnectionManager.getInstance().getConnection(PW);

        Statement stmt = null;
        stmt = conn.createStatement();

        stmt.execute("update PW_PWUM_UPGRADE_MESSAGES set PWUM_BEGIN = getdate()");
    }
}
