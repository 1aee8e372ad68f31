/*
 * Loads exported alert tables back into the database, one CSV file per table: the file name gives
 * the table, the header row gives the column list, and each later row becomes one parameterised
 * insert. Indicator ids are renumbered, either to the id of an existing indicator with the same
 * name or by adding an offset, and importCSVToDBWithMapping also rewrites instance ids through the
 * maps that readMappingFile fills. The import methods share the caller's connection and two
 * caller-owned maps: PS_names, a name-to-id map like the one getAllNamesWithIds returns, and
 * PS_new_ids, which collects links from exported id to database id as indicator files are read.
 * Indicator table files therefore need to be read first for other tables to pick up those links.
 * The other methods are small lookups and updates that each borrow and return their own pooled
 * connection.
 */
package com.sydalia.alerts.custom.exportImport.db;

import au.com.bytecode.opencsv.CSVReader;

import com.sydalia.alerts.custom.exportImport.Alert;
import com.sydalia.alerts.custom.exportImport.driver.DriverImportAlerts;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomAlertsImportDB extends ConnectionHelper
{
    public static void importCSVToDB(Connection conn, String filename, int iddiff, Map<String, Integer> PS_names,
	    Map<Integer, Integer> PS_new_ids)
    {
	CSVReader reader = null;
	File file = new File(filename);
	// For example, /tmp/PS_PUIN_INDICATORS.csv gives the table name PS_PUIN_INDICATORS.
	String tableName = file.getName().replace(".csv", "");

	try
	{
	    // The table name is concatenated into the SQL text, so it is restricted to identifier
	    // characters before any reading starts.
	    tableName = requireIdentifier(tableName);
	    // Comma separator, double-quote quoting and single-quote escape character.
	    reader = new CSVReader(new FileReader(filename), ',', '"', '\'');
	    boolean first = true;
	    String nextLine[], line;
	    String insertLine = null;
	    // -1 means the header has no such column, so no data cell ever matches it.
	    int sampleIdColumn = -1;
	    int idcolumn = -1;
	    List<String> values = new ArrayList<String>();

	    while ((nextLine = reader.readNext()) != null)
	    {
		// For the header, line becomes the column list used in every insert; for data rows it is
		// only logged when an insert fails, while values holds what is actually bound.
		line = "";
		values.clear();
		if (first)
		{
		    int index = 0;
		    for (String token : nextLine)
		    {
			if (token.equalsIgnoreCase("PUAM_SAMPLE_ID"))
			{
			    sampleIdColumn = index;
			}
			// If more than one of these names appears in the header, the last one becomes the id
			// column.
			if (token.equalsIgnoreCase("PUIN_INDICATOR_ID") || token.equalsIgnoreCase("PUAS_INDICATOR_ID")
				|| token.equalsIgnoreCase("PUIS_INDICATOR_ID")
				|| token.equalsIgnoreCase("PUAM_INDICATOR_ID"))
			{
			    idcolumn = index;
			}

			// Column names also go into the SQL text directly rather than through parameters, so
			// each is checked the same way as the table name.
			line += requireIdentifier(token) + ",";
			index++;
		    }
		}
		else
		{
		    int index = 0;
		    int newId;
		    for (String token : nextLine)
		    {
			if (index == sampleIdColumn)
			{
			    // An empty sample id is bound as SQL NULL instead of an empty string.
			    if (token != null && !token.isEmpty())
			    {
				line += token + ",";
				values.add(token);
			    }
			    else
			    {
				line += "null,";
				values.add(null);
			    }
			}
			else if (index == idcolumn)
			{
			    // A non-numeric id throws here, which the outer catch turns into an abort of the
			    // whole file.
			    int exportId = new Integer(token);

			    if (tableName.equalsIgnoreCase("MN_PUIN_INDICATORS")
				    || tableName.equalsIgnoreCase("PS_PUIN_INDICATORS"))
			    {
				// Check if an alert with the same name already exists in DB
				String name = nextLine[idcolumn + 2];
				// The name is read two cells after the id column. If it matches an indicator
				// already in PS_names, the exported id is linked to that existing id, and later
				// rows and files reuse the link.
				int dbId = PS_names.get(name) == null ? 0 : PS_names.get(name);
				if (dbId != 0)
				{
				    PS_new_ids.put(exportId, dbId);
				}
			    }

			    // A link to 0 counts as no link. For example, exported id 30005 with no link and
			    // iddiff 12 becomes 30017; linked to 8601 it becomes 8601.
			    newId = PS_new_ids.get(exportId) == null ? 0 : PS_new_ids.get(exportId);

			    if (newId != 0)
			    {
				line += "'" + newId + "'" + ",";
				values.add(String.valueOf(newId));
			    }
			    else
			    {
				line += "'" + (exportId + iddiff) + "'" + ",";
				values.add(String.valueOf(exportId + iddiff));
			    }
			}
			else
			{
			    line += "'" + token + "'" + ",";
			    values.add(token);
			}
			index++;
		    }
		}

		// remove last comma
		line = line.substring(0, line.length() - 1);

		// The header row is kept as the column list and produces no insert.
		if (first)
		{
		    insertLine = line; // save first line containing table
				       // fields
		    first = false;
		    continue;
		}

		// There is one placeholder per cell in the row, so rows need the same cell count as the
		// header.
		String sql = buildInsertSql(tableName, insertLine, values.size());
		PreparedStatement stmt = conn.prepareStatement(sql);
		DriverImportAlerts.getLogger().log(3, "3511120", new Object[] { sql });

		// A failed insert is logged with the row text and table name and skipped, so the rest of
		// the file still loads.
		try
		{
		    bindValues(stmt, values);
		    stmt.executeUpdate();
		}
		catch (Exception ex)
		{
		    DriverImportAlerts.getLogger().log(3, "3511121", new Object[] { line, tableName });
		}
		stmt.close();
	    }
	    DriverImportAlerts.getLogger().log(3, "3511122");
	}
	catch (Exception ex)
	{
	    // Any other failure, such as a bad identifier or an unreadable file, stops this file;
	    // whether the rows already inserted remain depends on the caller's commit mode.
	    DriverImportAlerts.getLogger().log(1, "3511123", new Object[] { ex.getMessage() });
	    throw new RuntimeException(ex);
	}
	finally
	{
	    try
	    {
		if (reader != null)
		    reader.close();
	    }
	    catch (IOException e)
	    {
		throw new RuntimeException(e);
	    }

	}
    }

    /**
     * Skips the header. Each row maps column 0 to the MN instance id in column 2, and maps column
     * 1 to the PS instance id that getPSInstanceId finds for that MN id. A lookup with no match
     * stores null, and a row with fewer than three cells aborts the read with an exception.
     */
    public static void readMappingFile(String filename, HashMap<String, String> MN_ids, HashMap<String, String> PS_ids)
    {
	CSVReader reader = null;

	try
	{
	    reader = new CSVReader(new FileReader(filename), ',', '"', '\'');
	    boolean first = true;
	    String nextLine[];

	    while ((nextLine = reader.readNext()) != null)
	    {
		if (first)
		{
		    first = false;
		    continue;
		}

		MN_ids.put(nextLine[0], nextLine[2]);

		// Each row costs one query on its own pooled connection.
		PS_ids.put(nextLine[1], getPSInstanceId(nextLine[2]));
	    }
	}
	catch (Exception ex)
	{
	    DriverImportAlerts.getLogger().log(1, "3511124", new Object[] { ex.getMessage() });
	    throw new RuntimeException(ex);
	}
	finally
	{
	    try
	    {
		if (reader != null)
		    reader.close();
	    }
	    catch (IOException e)
	    {
		throw new RuntimeException(e);
	    }

	}
    }

    /**
     * Returns INCE_TID from the MN_INCE_INSTANCE row whose INCE_ID equals the given id, bound as a
     * string, or null when there is no such row.
     */
    private static String getPSInstanceId(String mnInstanceId)
    {
	Connection conn = getConnection(true);
	ResultSet rs = null;
	PreparedStatement stmt = null;

	try
	{
	    String query = "SELECT INCE_TID PS_INSTANCE_ID FROM MN_INCE_INSTANCE where INCE_ID = ?";
	    stmt = conn.prepareStatement(query);
	    stmt.setString(1, mnInstanceId);
	    rs = stmt.executeQuery();
	    if (rs.next())
	    {
		return rs.getString("PS_INSTANCE_ID");
	    }
	    return null;
	}
	catch (Exception e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511125");
	    throw new RuntimeException(e);
	}
	finally
	{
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

    /**
     * Inserts rows the same way as importCSVToDB, but the instance id column is rewritten through
     * MN_ids or PS_ids depending on the table prefix, and rows whose instance has no mapping are
     * dropped. PS_PUAM_ALERT_MATRIX gets two more column rules.
     */
    public static void importCSVToDBWithMapping(Connection conn, String filename, HashMap<String, String> MN_ids,
	    HashMap<String, String> PS_ids, int iddiff, Map<String, Integer> PS_names, Map<Integer, Integer> PS_new_ids)
    {
	CSVReader reader = null;
	File file = new File(filename);
	String tableName = file.getName().replace(".csv", "");

	try
	{
	    tableName = requireIdentifier(tableName);
	    reader = new CSVReader(new FileReader(filename), ',', '"', '\'');
	    boolean first = true;
	    String nextLine[], line;
	    String insertLine = null;
	    int instanceIdColumn = -1;
	    int idcolumn = -1;
	    // Reset for each row and cleared when the row's instance cannot be mapped.
	    boolean insert = true;
	    List<String> values = new ArrayList<String>();

	    while ((nextLine = reader.readNext()) != null)
	    {
		insert = true;
		line = "";
		values.clear();
		if (first)
		{
		    int index = 0;
		    for (String token : nextLine)
		    {
			if (token.equalsIgnoreCase("PUAS_INSTANCE_ID") || token.equalsIgnoreCase("PUIS_INSTANCE_ID")
				|| token.equalsIgnoreCase("PUAM_INSTANCE_ID"))
			{
			    instanceIdColumn = index;
			}
			if (token.equalsIgnoreCase("PUIN_INDICATOR_ID") || token.equalsIgnoreCase("PUAS_INDICATOR_ID")
				|| token.equalsIgnoreCase("PUIS_INDICATOR_ID")
				|| token.equalsIgnoreCase("PUAM_INDICATOR_ID"))
			{
			    idcolumn = index;
			}

			line += requireIdentifier(token) + ",";
			index++;
		    }
		}
		else
		{
		    int index = 0;
		    int newId;
		    for (String token : nextLine)
		    {
			if (index == instanceIdColumn)
			{
			    // The prefix check is case-sensitive, unlike the table-name checks below; a table
			    // starting with neither MN nor PS keeps the exported instance id.
			    if (tableName.startsWith("MN"))
			    {
				token = MN_ids.get(token);
			    }
			    else if (tableName.startsWith("PS"))
			    {
				token = PS_ids.get(token);
			    }

			    // A null, empty or "0" result means the exported instance has no counterpart in
			    // this database.
			    if (token != null && !token.isEmpty() && !token.equals("0"))
			    {
				line += "'" + token + "'" + ",";
				values.add(token);
			    }
			    else
			    {
				// no mapped instance: skip this row
				insert = false;
				break;
			    }
			}
			else if (index == instanceIdColumn + 1 && tableName.equalsIgnoreCase("PS_PUAM_ALERT_MATRIX"))
			{
			    token = "-" + PS_ids.get(token.replaceAll("-", ""));
			    line += "'" + token + "'" + ",";
			    values.add(token);
			}
			else if (index == instanceIdColumn + 8 && tableName.equalsIgnoreCase("PS_PUAM_ALERT_MATRIX"))
			{
			    if (token != null && !token.isEmpty())
			    {
				line += token + ",";
				values.add(token);
			    }
			    else
			    {
				line += "null,";
				values.add(null);
			    }
			}
			else if (index == idcolumn)
			{
			    int exportId = new Integer(token);

			    if (tableName.equalsIgnoreCase("MN_PUIN_INDICATORS")
				    || tableName.equalsIgnoreCase("PS_PUIN_INDICATORS"))
			    {
				// Check if an alert with the same name already
				// exists in DB
				String name = nextLine[idcolumn + 2];
				int dbId = PS_names.get(name) == null ? 0 : PS_names.get(name);
				if (dbId != 0)
				{
				    PS_new_ids.put(exportId, dbId);
				}
			    }

			    newId = PS_new_ids.get(exportId) == null ? 0 : PS_new_ids.get(exportId);

			    if (newId != 0)
			    {
				line += "'" + newId + "'" + ",";
				values.add(String.valueOf(newId));
			    }
			    else
			    {
				line += "'" + (exportId + iddiff) + "'" + ",";
				values.add(String.valueOf(exportId + iddiff));
			    }

			}
			else
			{
			    line += "'" + token + "'" + ",";
			    values.add(token);
			}

			index++;
		    }
		}

		// Rows without a mapped instance stop here, before the comma trim and the insert.
		if (!insert)
		{
		    continue;
		}

		// remove last comma
		line = line.substring(0, line.length() - 1);

		if (first)
		{
		    insertLine = line; // save first line containing table
				       // fields
		    first = false;
		    continue;
		}

		if (insert)
		{
		    String sql = buildInsertSql(tableName, insertLine, values.size());
		    PreparedStatement stmt = conn.prepareStatement(sql);
		    DriverImportAlerts.getLogger().log(3, "3511120", new Object[] { sql });

		    try
		    {
			bindValues(stmt, values);
			stmt.executeUpdate();
		    }
		    catch (Exception ex)
		    {
			DriverImportAlerts.getLogger().log(3, "3511121",
				new Object[] { line, tableName });
		    }
		    stmt.close();
		}
	    }
	    DriverImportAlerts.getLogger().log(3, "3511122");
	}
	catch (Exception ex)
	{
	    DriverImportAlerts.getLogger().log(1, "3511123", new Object[] { ex.getMessage() });
	    throw new RuntimeException(ex);
	}
	finally
	{
	    try
	    {
		if (reader != null)
		    reader.close();
	    }
	    catch (IOException e)
	    {
		throw new RuntimeException(e);
	    }

	}
    }

    /**
     * Trims the name and accepts it only if it is non-empty and every character is a letter, a
     * digit, _, $ or #. For example, " PUIN_NAME " returns "PUIN_NAME", while "a b" throws
     * IllegalArgumentException. Character.isLetterOrDigit also accepts non-ASCII letters.
     */
    private static String requireIdentifier(String name)
    {
	String trimmed = name == null ? "" : name.trim();
	if (trimmed.isEmpty())
	{
	    throw new IllegalArgumentException("Invalid identifier: " + name);
	}
	for (int i = 0; i < trimmed.length(); i++)
	{
	    char c = trimmed.charAt(i);
	    if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
	    {
		throw new IllegalArgumentException("Invalid identifier: " + name);
	    }
	}
	return trimmed;
    }

    /**
     * Builds, for three values, "insert into T (A,B,C) values(?,?,?)"; columns is the header text
     * that requireIdentifier has already checked.
     */
    private static String buildInsertSql(String tableName, String columns, int valueCount)
    {
	StringBuilder placeholders = new StringBuilder();
	for (int i = 0; i < valueCount; i++)
	{
	    placeholders.append(i == 0 ? "?" : ",?");
	}
	return "insert into " + tableName + " (" + columns + ") values(" + placeholders + ")";
    }

    /**
     * Binds values in order to parameters 1..n. Every value is set as a string, and null entries
     * as VARCHAR NULL, so type conversion is left to the driver and database.
     */
    private static void bindValues(PreparedStatement stmt, List<String> values) throws java.sql.SQLException
    {
	for (int i = 0; i < values.size(); i++)
	{
	    if (values.get(i) == null)
	    {
		stmt.setNull(i + 1, Types.VARCHAR);
	    }
	    else
	    {
		stmt.setString(i + 1, values.get(i));
	    }
	}
    }

    /**
     * Runs a statement built by the caller on a separate auto-commit connection, so it commits on
     * its own, apart from any connection an import is using.
     */
    public static void update(String query)
    {
	Connection conn = getConnection(true);
	Statement stmt = null;

	try
	{
	    stmt = conn.createStatement();

	    stmt.executeUpdate(query);

	}
	catch (Exception e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511126", new Object[] { query });
	    throw new RuntimeException(e);
	}
	finally
	{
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

    /**
     * Only the indicator id and technology type are filled in on each Alert.
     */
    public static List<Alert> getAllCustomAlerts()
    {
	Connection conn = getConnection(true);
	Statement stmt = null;
	ResultSet rs = null;
	List<Alert> alerts = new ArrayList<Alert>(); 
	try
	{
	    stmt = conn.createStatement();
	    String query = "SELECT PUIN_TECHNOLOGY_ID, PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
	    rs = stmt.executeQuery(query);
	    while (rs.next())
	    {
	    	Alert alert = new Alert();
	    	alert.setIndicatorId(rs.getInt("PUIN_INDICATOR_ID"));
	    	alert.setTechType(rs.getString("PUIN_TECHNOLOGY_ID"));
	    	alerts.add(alert);
	    }
	}
	catch (Exception e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511127");
	    throw new RuntimeException(e);
	}
	finally
	{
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
	return alerts;
    }

    /**
     * Returns the offset added to exported indicator ids: the next id after the highest group-8
     * indicator, taking only ids whose successor exceeds 8500, minus 30001, or 0 when no row
     * qualifies.
     */
    public static int getIndicatorIdDiff()
    {
	Connection conn = getConnection(true);
	Statement stmt = null;
	ResultSet rs = null;
	int id = 0;

	try
	{
	    stmt = conn.createStatement();
	    String query = "select max(PUIN_INDICATOR_ID+1) INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8 and PUIN_INDICATOR_ID+1 > 8500";
	    rs = stmt.executeQuery(query);
	    if (rs.next())
	    {
		String int1 = rs.getString("INDICATOR_ID");
		// For example, a highest id of 30010 gives 30011 and an offset of 10, so exported id 30001
		// becomes 30011; a highest id below 30000 gives a negative offset.
		id = int1 == null ? 0 : (new Integer(int1) - 30001);
	    }
	}
	catch (Exception e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511128");
	    throw new RuntimeException(e);
	}
	finally
	{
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
	return id;
    }

    /**
     * If two indicators share a name, the one read last keeps the entry.
     */
    public static Map<String, Integer> getAllNamesWithIds()
    {
	Connection conn = getConnection(true);
	Statement stmt = null;
	ResultSet rs = null;
	Map<String, Integer> map = new HashMap<String, Integer>();

	try
	{
	    stmt = conn.createStatement();
	    String query = "select PUIN_INDICATOR_ID,PUIN_INDICATOR_NAME FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
	    rs = stmt.executeQuery(query);
	    while (rs.next())
	    {
		map.put(rs.getString("PUIN_INDICATOR_NAME"), rs.getInt("PUIN_INDICATOR_ID"));
	    }
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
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

	return map;
    }

    /**
     * Returns the ids of instances whose INCE_INTE_CODE equals techType, with INCE_DELETED 'F' and
     * INCE_MONITORED 'T', or an empty list when none match.
     */
    public static List<Integer> getAllInstanceIdsForThisType(String techType)
    {
	Connection conn = getConnection(true);
	PreparedStatement stmt = null;
	ResultSet rs = null;
	List<Integer> instanceIds = new ArrayList<Integer>();

	try
	{
	    String query = "SELECT INCE_ID FROM PS_INCE_INSTANCE where INCE_INTE_CODE = ?"
		    + " and INCE_DELETED = 'F' and INCE_MONITORED = 'T'";
	    stmt = conn.prepareStatement(query);
	    stmt.setString(1, techType);
	    rs = stmt.executeQuery();
	    while (rs.next())
	    {
		instanceIds.add(rs.getInt("INCE_ID"));
	    }
	}
	catch (Exception e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511129", new Object[] { techType });
	    throw new RuntimeException(e);
	}
	finally
	{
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

	return instanceIds;
    }

    /**
     * True when PS_PUAM_ALERT_MATRIX has at least one row for this instance and indicator pair;
     * both ints are concatenated directly into the query.
     */
    public static boolean mappingExistsForInstanceIdNIndicatorId(int instanceId, int indicatorId)
    {
	Connection conn = getConnection(true);
	Statement stmt = null;
	ResultSet rs = null;
	boolean exists = false;

	try
	{
	    stmt = conn.createStatement();
	    String query = "SELECT count(*) as total FROM PS_PUAM_ALERT_MATRIX where PUAM_INSTANCE_ID = "
		    + instanceId + " and PUAM_INDICATOR_ID = " + indicatorId;
	    rs = stmt.executeQuery(query);
	    if (rs.next())
	    {
		exists = rs.getInt("total") != 0;
	    }
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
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
	return exists;
    }
}
