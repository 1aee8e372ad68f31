/*
 * Builds a sizing report for the pw database: for each of nine product codes it writes row-count
 * averages, compression percentages and average row lengths to a fixed log file. The constructor
 * opens the DDML reader, the database connection and the log writer in that order, and exits the
 * process if any of them fails. main then calls estimateSizes once, which runs four report
 * sections per product in a fixed order and closes the writer at the end. Every section shares the
 * one connection and the one writer, and a failing query on a single table is skipped so the rest
 * of that section still runs.
 */
package com.sydalia.pw.verify;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.NonStatisticsTable;
import com.sydalia.shared.ddml.tables.NormalizedTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InstanceEstimation
{
	/**
	 * Source of the statistics, normalized and internal table lists for each product code; set
	 * once in the constructor.
	 */
	DdmlFilesReader dm = null;

	/**
	 * Single connection used by every query in every section.
	 */
	Connection con = null;

	/**
	 * Report writer; every section appends to it, and estimateSizes closes it after the last
	 * product.
	 */
	FileWriter file = null;

	/**
	 * Database flavour that getAvgRowLen compares case-insensitively to choose a row-length query.
	 */
	String poolType = null;

	/**
	 * Each setup step that fails prints a message and exits with status -1, so the other methods
	 * can rely on dm, con, file and poolType being set. The pool type is read from the connection
	 * itself when it is a ConnectionTimestamp, and otherwise from the manager's "pw" pool.
	 */
	public InstanceEstimation()
	{
		try
		{
			dm = DdmlFilesReader.getInstance("pw");
		}
		catch (Exception e)
		{
			System.out.println("Error while reading DDML control files. The process will stop.\n");
			e.printStackTrace();
			System.exit(-1);
		}

		try
		{
			con = ConnectionManager.getInstance().getConnection("pw");

			if (con instanceof ConnectionTimestamp)
			{
				poolType = ((ConnectionTimestamp)con).getPoolType();
			}
			else
			{
				poolType = ConnectionManager.getInstance().getPoolType("pw");
			}
		}
		catch (Exception e)
		{
			System.out.println("Error connecting to PMDB. The process will stop.\n");
			e.printStackTrace();
			System.exit(-1);
		}

		try
		{
			// A FileWriter opened without the append flag truncates the previous log on every run.
			file = new FileWriter("products/dbms/files/sqlscripts/InstanceEstimation.log");
		}
		catch (IOException e)
		{
			System.out.println("Error while trying to open log file. The process will stop.\n");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Any exception from estimateSizes prints its stack trace and exits with status -1; output
	 * that was already flushed stays in the log.
	 */
	public static void main(String[] args)
	{
		System.out.println("Output will be written to products/dbms/files/sqlscripts/InstanceEstimation.log");
		InstanceEstimation ie = new InstanceEstimation();

		try
		{
			ie.estimateSizes();
		}
		catch (Exception e)
		{
			System.out.println("Error while trying to estimate instance size. The process will stop.\n");
			e.printStackTrace();
			System.exit(-1);
		}

	}

	public void estimateSizes() throws Exception
	{
		// Products are reported in this order, each through the same four sections.
		String[] products = {"OR","IS","WW","JE","SP","ST","SQ","PU","FS"};

		for (int i=0; i<products.length; i++)
		{
			String product = products[i];
			getAvgRows(product);
			getAvgNormlizedValues(product);
			getAvgInternalValues(product);
			getAvgRowLen(product);
		}

		// Closing here means any later call that writes to this instance throws IOException, so
		// estimateSizes can run only once per object.
		file.close();

	}

	/**
	 * Averages rows per timestamp per instance over the product's non-environment statistics
	 * tables, then does the same on their day, week and month tables. Each period result goes into
	 * its own map keyed by instance name. After that it prints one line per instance and a table
	 * of compression percentages.
	 */
	private void getAvgRows(String product) throws SQLException, IOException
	{
		Statement stmt = null;
		String sql = null;

		try
		{
			// get per timeslice
			HashMap<String, Integer> slicehb = new HashMap<String, Integer>();
			ArrayList<StatisticsTable> tables = dm.getStatisticsTablesOfProduct(product);

			// remove env tables
			for (int i = 0; i < tables.size() ; i++)
			{
				StatisticsTable table = tables.get(i);
				if (table instanceof EnvironmentTable)
				{
					tables.remove(table);
					i--;
				}
			}

			file.write("\nAverage number of rows per timesilce/hour for product : " + product + "\n");
			file.write("-----------------------------------------------------------------------------------------------\n");
			file.write("INSTANCE NAME                                    SLICE ROWS | DAY ROWS | WEEK ROWS | MONTH ROWS\n");
			file.write("-----------------------------------------------------------------------------------------------\n");
			file.flush();

			// An empty list prints this notice but does not return, so the compression heading
			// below is still written, with no rows under it.
			if (tables.size() == 0)
			{
				file.write("Product is not installed\n");
				file.flush();
			}

			for (int i = 0; i < tables.size() ; i++)
			{
				StatisticsTable table = tables.get(i);
				String shortName = table.getShortcut();
				String name = table.getName();

				// The inner query counts rows per instance and timestamp, and the outer query
				// averages those counts per instance. getInt truncates any fractional average.
				sql = "SELECT AVG(ROWS_PER_SLICE)," + shortName + "_PWII_INSTANCE_ID,INCE_NAME FROM " +
					  "(SELECT COUNT(*) ROWS_PER_SLICE," + shortName + "_PWII_INSTANCE_ID,INCE_NAME FROM " +
					  "PS_INCE_INSTANCE," + name + " WHERE " + shortName + "_PWII_INSTANCE_ID = INCE_ID " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME," + shortName + "_TIMESTAMP) A " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME";

				try
				{
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery(sql);
					while (rset.next())
					{
						int rows = rset.getInt(1);
						String instanceName = rset.getString(3);
						// When several tables report the same instance, the stored value is halved
						// against each new table instead of being a true mean. For example, 10, 20
						// and then 30 give 15 and then (15+30)/2 = 22 in integer division.
						if (slicehb.containsKey(instanceName))
						{
							int currAvg = slicehb.get(instanceName);
							slicehb.put(instanceName,new Integer((currAvg+rows)/2));
						}
						else
						{
							slicehb.put(instanceName,new Integer(rows));
						}
					}

					stmt.close();
					rset.close();
				}
				catch (SQLException sqle2)
				{
					if (stmt != null)
						stmt.close();
				}
			}

			// get per day
			HashMap<String, Integer> dayhb = new HashMap<String, Integer>();
			for (int i = 0; i < tables.size() ; i++)
			{
				StatisticsTable table = tables.get(i);
				String shortName = table.getShortcut();
				String name = table.getName();
				// Replaces the part after the last underscore with D, so A_B_X becomes A_B_D. A
				// name with no underscore makes substring throw an unchecked exception, which this
				// method's SQLException catch does not stop.
				String tableName = name.substring(0, name.lastIndexOf("_")) + "_D";

				sql = "SELECT AVG(ROWS_PER_DAY)," + shortName + "_PWII_INSTANCE_ID,INCE_NAME " +
					  "FROM (SELECT COUNT(*) ROWS_PER_DAY," + shortName + "_PWII_INSTANCE_ID,INCE_NAME " +
					  "FROM PS_INCE_INSTANCE," + tableName + " WHERE " + shortName + "_PWII_INSTANCE_ID=INCE_ID " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME," + shortName + "_TIMESTAMP) A " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME";

				try
				{
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery(sql);
					while (rset.next())
					{
						int rows = rset.getInt(1);
						String instanceName = rset.getString(3);
						if (dayhb.containsKey(instanceName))
						{
						 	int currAvg = dayhb.get(instanceName);
						 	dayhb.put(instanceName,new Integer((currAvg+rows)/2));
						}
						else
						{
						 	dayhb.put(instanceName,new Integer(rows));
						}
				  	}

					stmt.close();
					rset.close();
				}
				catch (SQLException sqle2)
				{
					if (stmt != null)
						stmt.close();
				}
			}

			// get per week
			HashMap<String, Integer> weekhb = new HashMap<String, Integer>();
			for (int i = 0; i < tables.size() ; i++)
			{
				StatisticsTable table = tables.get(i);
				String shortName = table.getShortcut();
				String name = table.getName();
				// Same suffix swap as the day loop, using W.
				String tableName = name.substring(0, name.lastIndexOf("_")) + "_W";

				sql = "SELECT AVG(ROWS_PER_WEEK)," + shortName + "_PWII_INSTANCE_ID,INCE_NAME " +
					  "FROM (SELECT COUNT(*) ROWS_PER_WEEK," + shortName + "_PWII_INSTANCE_ID,INCE_NAME " +
					  "FROM PS_INCE_INSTANCE," + tableName + " WHERE " + shortName + "_PWII_INSTANCE_ID=INCE_ID " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME," + shortName + "_TIMESTAMP) A " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME";

				try
				{
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery(sql);
					while (rset.next())
					{
						int rows = rset.getInt(1);
						String instanceName = rset.getString(3);
						if (weekhb.containsKey(instanceName))
						{
						 	int currAvg = weekhb.get(instanceName);
						 	weekhb.put(instanceName,new Integer((currAvg+rows)/2));
						}
						else
						{
						 	weekhb.put(instanceName,new Integer(rows));
						}
				  	}

					stmt.close();
					rset.close();
				}
				catch (SQLException sqle2)
				{
					if (stmt != null)
						stmt.close();
				}
			}

			// get per month
			HashMap<String, Integer> monthhb = new HashMap<String, Integer>();
			for (int i = 0; i < tables.size() ; i++)
			{
				StatisticsTable table = tables.get(i);
				String shortName = table.getShortcut();
				String name = table.getName();
				// Same suffix swap as the day loop, using M.
				String tableName = name.substring(0, name.lastIndexOf("_")) + "_M";

				sql = "SELECT AVG(ROWS_PER_MONTH)," + shortName + "_PWII_INSTANCE_ID,INCE_NAME " +
					  "FROM (SELECT COUNT(*) ROWS_PER_MONTH," + shortName + "_PWII_INSTANCE_ID,INCE_NAME " +
					  "FROM PS_INCE_INSTANCE," + tableName + " WHERE " + shortName + "_PWII_INSTANCE_ID=INCE_ID " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME," + shortName + "_TIMESTAMP) A " +
					  "GROUP BY " + shortName + "_PWII_INSTANCE_ID,INCE_NAME";

				try
				{
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery(sql);
					while (rset.next())
					{
						int rows = rset.getInt(1);
						String instanceName = rset.getString(3);
						if (monthhb.containsKey(instanceName))
						{
						 	int currAvg = monthhb.get(instanceName);
						 	monthhb.put(instanceName,new Integer((currAvg+rows)/2));
						}
						else
						{
						 	monthhb.put(instanceName,new Integer(rows));
						}
				  	}

					stmt.close();
					rset.close();
				}
				catch (SQLException sqle2)
				{
					if (stmt != null)
						stmt.close();
				}
			}

			HashMap<String, float[]> compressionRatio = new HashMap<String,float[]>();
			// Lines are driven only by the slice map, so an instance found only in the day, week
			// or month tables is never printed.
			Iterator<String> keys = slicehb.keySet().iterator();
			while (keys.hasNext())
			{
				String key = keys.next();
				String value;

				if (slicehb.get(key) == null)
					value = "1";
				else
					value = slicehb.get(key).toString();

				String dayValue;
				// A missing period value falls back to "1", so each ratio below still has a number
				// to parse and divide by.
				if (dayhb.get(key) == null)
					dayValue = "1";
				else
					dayValue = dayhb.get(key).toString();

				String weekValue;
				if (weekhb.get(key) == null)
					weekValue = "1";
				else
					weekValue = weekhb.get(key).toString();

				String monthValue;
				if (monthhb.get(key) == null)
					monthValue = "1";
				else
					monthValue = monthhb.get(key).toString();

				file.write(key);
				// Pads the name to column 55; a name of 55 or more characters gets no padding.
				for(int size = key.length(); size<55; size++)
					file.write(" ");
				file.write(value + "           ");
				file.write(dayValue + "           ");
				file.write(weekValue + "           ");
				file.write(monthValue + "\n");
				file.flush();

				float[] ratio = {0.0f,0.0f,0.0f};
				// The slice/day percentage compares day rows with slice rows times 96 (24*4),
				// day/week compares with day rows times 7, and day/month with day rows times 30.
				// For example, slice 10 and day 48 give (1 - 48/960)*100 = 95. A result is
				// negative when the period has more rows than the multiplied figure.
				ratio[0] = (float)(1 - (new Long(dayValue).longValue() /  (new Long(value).longValue() * 24.0 * 4.0)) ) * 100;
				ratio[1] = (float)(1 - (new Long(weekValue).longValue() / (new Long(dayValue).longValue() * 7.0)) )  * 100;
				ratio[2] = (float)(1 - (new Long(monthValue).longValue() / (new Long(dayValue).longValue() * 30.0)) ) * 100;

				compressionRatio.put(key,ratio);
			}

			file.write("\nCompression ratio (in precent) for product : " + product + "\n");
			file.write("-------------------------------------------------------------------------------------\n");
			file.write("INSTANCE NAME                                      SLICE/DAY   |  DAY/WEEK  |  DAY/MONTH \n");
			file.write("-------------------------------------------------------------------------------------\n");
			file.flush();

			keys = compressionRatio.keySet().iterator();
			while (keys.hasNext())
			{
				String key = keys.next();
				float[] value = compressionRatio.get(key);
				file.write(key);
				for(int size = key.length(); size<55; size++)
					file.write(" ");

				DecimalFormat format = new DecimalFormat("#.##");

				String temp = format.format(value[0]);

				// The "#.##" pattern prints at most two decimals and drops trailing zeros, so 95.0
				// is printed as 95.
				file.write(new DecimalFormat("#.##").format(value[0]) + "%         ");
				file.write(new DecimalFormat("#.##").format(value[1]) + "%         ");
				file.write(new DecimalFormat("#.##").format(value[2]) + "%\n");
			}

			file.flush();
		}
		catch (SQLException sqle)
		{
			// The error is logged before it is rethrown, so the log shows which SQL stopped the
			// run.
			file.write(sqle.getMessage());
			file.flush();

			if (stmt != null)
				stmt.close();

			throw sqle;
		}

	}

	/**
	 * Counts the rows of each normalized table of the product and prints one running average that
	 * is halved against each table, so 100, 200 and 400 give 150 and then 275. It returns early
	 * with a notice when the product has no such tables.
	 */
	private void getAvgNormlizedValues(String product) throws Exception
	{
		Statement stmt = null;
		String sql = null;

		try
		{
			int avgRows = 0;
			boolean counted = false;
			ArrayList<NormalizedTable> tables = dm.getNormalizedTablesOfProduct(product);

			file.write("\nAverage number of rows for normalized tables , product : " + product + "\n");
			file.write("------------------------------------------------------------\n");
			file.write("ROWS\n");
			file.write("------------------------------------------------------------\n");
			file.flush();

			if (tables.size() == 0)
			{
				file.write("Product is not installed\n");
				file.flush();
				return;
			}

			// A table whose count fails leaves the average unchanged, and if every count fails the
			// method prints 0.
			for (int i = 0; i < tables.size() ; i++)
			{
				Table table = tables.get(i);

				sql = "SELECT COUNT(*) FROM " + table.getName();

				try
				{
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery(sql);
					while (rset.next())
					{
						int rows = rset.getInt(1);
						// The first table counted seeds the mean: a single table of 100 rows
						// reports 100.
						if (counted)
							avgRows = (rows + avgRows)/2;
						else
							avgRows = rows;
						counted = true;
				  	}

					stmt.close();
					rset.close();
				}
				catch (SQLException sqle2)
				{
					if (stmt != null)
						stmt.close();
				}
			}

			file.write(avgRows + "\n");
			file.flush();
		}
		catch (Exception e)
		{
			file.write(e.getMessage());
			file.flush();

			if (stmt != null)
				stmt.close();

			throw e;
		}
	}

	/**
	 * Works the same way as getAvgNormlizedValues, with the same halving average and error
	 * handling, but over the tables returned by getInternalTablesOfProduct.
	 */
	private void getAvgInternalValues(String product) throws Exception
	{
		Statement stmt = null;
		String sql = null;

		try
		{
			int avgRows = 0;
			boolean counted = false;
			ArrayList<NonStatisticsTable> tables = dm.getInternalTablesOfProduct(product);

			file.write("\nAverage number of rows for internal tables , product : " + product + "\n");
			file.write("------------------------------------------------------------\n");
			file.write("ROWS\n");
			file.write("------------------------------------------------------------\n");
			file.flush();

			if (tables.size() == 0)
			{
				file.write("Product is not installed\n");
				file.flush();
				return;
			}

			for (int i = 0; i < tables.size() ; i++)
			{
				Table table = tables.get(i);

				sql = "SELECT COUNT(*) FROM " + table.getName();

				try
				{
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery(sql);
					while (rset.next())
					{
						int rows = rset.getInt(1);
						if (counted)
							avgRows = (rows + avgRows)/2;
						else
							avgRows = rows;
						counted = true;
				  	}

					stmt.close();
					rset.close();
				}
				catch (SQLException sqle2)
				{
					if (stmt != null)
						stmt.close();
				}
			}

			file.write(avgRows + "\n");
			file.flush();
		}
		catch (Exception e)
		{
			file.write(e.getMessage());
			file.flush();

			if (stmt != null)
				stmt.close();

			throw e;
		}
	}

	/**
	 * Any pool type other than oracle or mssql writes no row-length section for the product.
	 */
	private void getAvgRowLen(String product) throws Exception
	{
		if (poolType.equalsIgnoreCase("oracle"))
		{
			getAvgRowLenForOracle(product);
		}
		else if (poolType.equalsIgnoreCase("mssql"))
		{
			getAvgRowLenForSqlServer(product);
		}
	}

	/**
	 * Reads the Oracle dictionary view user_tab_partitions, so only partitioned tables of the
	 * current schema appear. The underscore in the LIKE pattern matches any single character. Each
	 * listed table shows the mean AVG_ROW_LEN of its partitions, and the HAVING clause drops
	 * tables whose mean is zero.
	 */
	private void getAvgRowLenForOracle(String product) throws Exception
	{
		Statement stmt = null;

		file.write("\nAverage row len per table for product : " + product + "\n");
		file.write("------------------------------------------------------------------------------------\n");
		file.write("TABLE NAME                                          AVG ROW LEN \n");
		file.write("------------------------------------------------------------------------------------\n");

		file.flush();

		try
		{
			stmt = con.createStatement();
			String sql = "select table_name,avg(AVG_ROW_LEN) len from user_Tab_partitions where table_name like 'PW_" + product + "%' group by table_name having avg(AVG_ROW_LEN) >0";
			ResultSet rset = stmt.executeQuery(sql);

			while (rset.next())
			{
				String tableName = rset.getString(1);
				int rowlen = rset.getInt(2);
				file.write(tableName);

				for(int size = tableName.length(); size<55; size++)
					file.write(" ");
				file.write(rowlen+"\n");
			}

			// get total rowlen
			sql = "select avg(AVG_ROW_LEN) len from user_Tab_partitions where table_name like 'PW_" + product + "%' and AVG_ROW_LEN >0";
			// This total averages every partition with a positive length across all matching
			// tables, so a table with many partitions counts for more than one with few; it is not
			// the mean of the per-table figures above. Re-executing the same Statement closes the
			// first ResultSet.
			rset = stmt.executeQuery(sql);

			if (rset.next())
			{
				float len = rset.getFloat(1);
				// Indents the underline and the total to column 55 so they line up under the
				// per-table lengths.
				for(int size = 0; size<55; size++)
					file.write(" ");

				file.write("--------\n");
				for(int size = 0; size<55; size++)
					file.write(" ");

				file.write(new DecimalFormat("#.##").format(len) + "\n");

			}

			file.flush();
			stmt.close();

		}
		catch (SQLException sqle)
		{
			// Logs the Oracle error, closes the statement and rethrows, which ends the run through
			// main.
			file.write(sqle.getMessage());
			file.flush();

			if (stmt != null)
				stmt.close();

			throw sqle;
		}
	}

	private void getAvgRowLenForSqlServer(String product) throws Exception
	{
	}
}
