/*
 * Prints every row of a named warehouse table to standard output as comma-separated text, with a
 * header of column names first. A pooled connection is taken from PWUtil and always returned in
 * the finally block. main prints the report scheduling table and reports any error on standard
 * error.
 */
package com.sydalia.fs.fp;

import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class PrintTableContent
{

    public void printTableContent(String tableName) throws ConnectionPoolException, SQLException
    {
        Connection conn = null;
        Statement stmnt = null;
        ResultSet res = null;

        try
        {
            conn = PWUtil.getPWConnection();
            stmnt = conn.createStatement();
            // run the query
            res = stmnt.executeQuery("SELECT * FROM " + tableName);

            System.out.println("==============>Foresight " + tableName + " Table Content");
            // The form of the query when using wildcard '*' then
            // the columns returned depend on table def.
            ResultSetMetaData meta = res.getMetaData();
            int colCnt = meta.getColumnCount();
            for (int i = 1;  i <= colCnt;  i++)
            {
                System.out.print(meta.getColumnName(i));
                if (i != colCnt)
                {
                    System.out.print(",");
                }
            }

            // Each row prints its newline first, so the header line is ended only if a row exists.
            // With no rows, only the header is printed, and the output never ends with a newline.
            while (res.next())
            {
                System.out.println("");

                for (int i = 1; i <= colCnt; i++)
                {
                    // Printing the object uses its string form, so an SQL NULL appears as "null".
                    System.out.print(res.getObject(i));
                    if (i != colCnt)
                    {
                        System.out.print(",");
                    }
                }
            }
        }
        finally
        {
            // Resources are released in reverse order of acquisition: result set, statement, then
            // the connection back to the pool.
            if (res != null)
            {
                res.close();
            }
            if (stmnt != null)
            {
                stmnt.close();
            }
            if (conn != null)
            {
                PWUtil.freePWConnection(conn);
            }
        }
    }

    public static void main(String[] args) {

        PrintTableContent  scheduleTable = new PrintTableContent();

        try
        {
            scheduleTable.printTableContent("PS_FSRS_REPORT_SCHEDULING");

        }
        catch (Exception e)
        {
            System.err.println("Exception: " + e);
            e.printStackTrace();

        }
    }
}
