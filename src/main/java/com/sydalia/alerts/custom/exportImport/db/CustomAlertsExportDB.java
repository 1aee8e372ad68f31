package com.sydalia.alerts.custom.exportImport.db;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class CustomAlertsExportDB extends ConnectionHelper
{
    /**
     * Writes the result of the query to a CSV file, the first row holding the column names, with
     * the same separator, quote and escape characters the import reads them with.
     */
    public static void exportToCSVfile(String filename, String query)
    {
	Connection conn = getConnection(true);
	Statement stmt = null;
	ResultSet rs = null;
	CSVWriter writer = null;

	try
	{
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(query);
	    writer = new CSVWriter(new FileWriter(filename), ',', '"', '\'');
	    writer.writeAll(rs, true);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	    try
	    {
		if (writer != null)
		    writer.close();
	    }
	    catch (IOException e)
	    {
		throw new RuntimeException(e);
	    }
	    try
	    {
		if (rs != null)
		    rs.close();
	    }
	    catch (Exception ignored)
	    {
	    }
	    try
	    {
		if (stmt != null)
		    stmt.close();
	    }
	    catch (Exception ignored)
	    {
	    }

	    closeConnection(conn);
	}
    }
}
