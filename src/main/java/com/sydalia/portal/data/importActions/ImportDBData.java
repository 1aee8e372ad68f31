/*
 * Loads exported table data into a V22DataBaseImpl, converts it with
 * V9DataBaseImpl.importDataBase, and inserts the resulting rows into the portal database before
 * committing. executeAction runs these steps in order and clears the portal cache registry before
 * the inserts and again after the commit. A row that fails is logged and skipped, so the commit
 * still runs. The other private methods parse and insert the text format that ExportDBData writes.
 */
package com.sydalia.portal.data.importActions;

import com.liferay.portal.kernel.cache.CacheRegistryUtil;
import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.model.DataBase;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.InsertStatementBuilder;
import com.sydalia.portal.upgrade.util.InsertStatementColumn;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ImportDBData implements UtilityAction {
	private static final Logger m_loggerImportDBData = Logger.getLogger(ImportDBData.class.getName());

	public boolean executeAction() {

		V22DataBaseImpl v22DB = new V22DataBaseImpl();
		v22DB.populateDataFromFile();		

		V9DataBaseImpl v9DB = new V9DataBaseImpl();
		v9DB.importDataBase(v22DB);

		LiferayDBUtil dbUtil;
		try {
			// Only SQL and naming failures while opening the connection are caught here. Either
			// one ends the import with false before anything is inserted.
			dbUtil = new LiferayDBUtil();
		} catch (SQLException e) {
			m_loggerImportDBData.error(e);
			return false;
		} catch (NamingException e) {
			m_loggerImportDBData.error(e);
			return false;
		}
		CacheRegistryUtil.clear();
		importIntoPortalDB(v9DB, dbUtil);

		try {
			// A failed commit is logged and the method returns false.
			dbUtil.getConnection().commit();
		} catch (SQLException e) {
			m_loggerImportDBData.error(e);
			return false;
		} 
		CacheRegistryUtil.clear();
		
		return true;
	}

	/**
	 * Inserts each row of each table in the model, building one prepared statement per row and
	 * closing it in a finally block. tableName lives outside the loop so the catch can name the
	 * table of the last row reached.
	 */
	private void importIntoPortalDB(DataBase v9db, LiferayDBUtil dbUtil) {
		String tableName = null;
		Connection connection = dbUtil.getConnection();
		Collection<Table<? extends Model>> tables = v9db.getTables();
		for (Table<? extends Model> table : tables) {
			Iterator<? extends Model> rows = table.getRows().iterator();
			while (rows.hasNext()) {
				try {
					Model row = rows.next();
					tableName = row.getTableName();
					List<InsertStatementColumn> columns = row.getInsertStatementColumns();
					InsertStatementBuilder builder = new InsertStatementBuilder(tableName, columns);
					PreparedStatement ps = builder.getPreparedStatement(connection);
					try {
						ps.execute();
					} finally {
						ps.close();
					}
				} catch (Exception e) {
					m_loggerImportDBData.error("Failed to insert row into table " + tableName + ".", e);
				}
			}
		}
	}

	/**
	 * Deletes all rows of the given table; a failure is logged, not thrown.
	 */
	private void deleteTablesFromDatabase(LiferayDBUtil liferayDBUtil, String table, Properties propsTypes) {
		m_loggerImportDBData.debug("Delete all record in table: " + table);
		try {
			liferayDBUtil.execute("DELETE FROM " + table);
		} catch (Exception e) {
			m_loggerImportDBData.error("Failed to Delete all record in table: " + table, e);
		}
	}

	/**
	 * Reads the table's export file and binds each record's values by the space-separated type
	 * names in propsTypes, for example "Integer String Timestamp", then runs the insert. A value
	 * of NULL binds null, and two single quotes in a String become a double quote. A type name
	 * outside the five handled leaves that parameter unbound. On any error the connection is
	 * rolled back and the error is rethrown.
	 */
	private void importTableDataToDatabase(LiferayDBUtil liferayDBUtil, String table, Properties propsTypes)
			throws Exception {
		try {

			List<String> insertValuesList = createSQLListFromTableFile(table);

			String sqlTypes[] = propsTypes.get(table).toString().split(" ");
			for (String insertValues : insertValuesList) {

				String insertIntoString = createInsertInto(table, sqlTypes);

				
				Connection con = liferayDBUtil.getConnection();

				PreparedStatement statement = con.prepareStatement(insertIntoString);

				// Each record ends with a separator and a newline, so "1!~space~!a!~space~!\n"
				// splits into "1", "a" and "\n", and only the first sqlTypes.length parts are
				// read.
				String[] insertValuesArray = insertValues.split("!~space~!");
				for (int i = 0; i < sqlTypes.length; i++) {
					if (insertValuesArray[i].equals("NULL")) {
						statement.setObject(i + 1, null);

					} else {
						if (sqlTypes[i].equals("String")) {
							statement.setString(i + 1, insertValuesArray[i].replaceAll("''", "\""));
						}
						if (sqlTypes[i].equals("Timestamp")) {
							// Timestamps were exported as epoch milliseconds, which is why the
							// value is parsed as a Long.
							statement.setTimestamp(i + 1, new Timestamp(Long.valueOf(insertValuesArray[i])));
						}
						if (sqlTypes[i].equals("Integer")) {
							statement.setInt(i + 1, Integer.valueOf(insertValuesArray[i]));
						}
						if (sqlTypes[i].equals("Boolean")) {
							// Boolean.valueOf ignores case, so the TRUE and FALSE written on
							// export parse back correctly.
							statement.setBoolean(i + 1, Boolean.valueOf(insertValuesArray[i]));
						}
						if (sqlTypes[i].equals("Double")) {
							statement.setDouble(i + 1, Double.valueOf(insertValuesArray[i]));
						}
					}
				}
				statement.executeUpdate();

				m_loggerImportDBData.debug("Insert record in table: " + table + "  " + insertValues);

			}
		} catch (Exception e) {
			m_loggerImportDBData.error("Failed to execute query", e);
			if (liferayDBUtil.getConnection() != null) {
				liferayDBUtil.getConnection().rollback();
			}
			throw e;
		}

	}

	/**
	 * Builds a positional insert with one placeholder per type; for example, three types give
	 * INSERT INTO templportal.T VALUES(?,?,?). The values must therefore follow the table's column
	 * order.
	 */
	private String createInsertInto(String table, String[] sqlTypes) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < sqlTypes.length; i++) {
			if (i != 0) {
				buffer.append(",");
			}
			buffer.append("?");
		}

		return "INSERT INTO templportal." + table + " VALUES(" + buffer.toString() + ")";
	}

	/**
	 * Returns null when the file is missing, and otherwise one string per
	 * $BEGIN_INSERT$/$END_INSERT$ block. Lines inside a block are joined with a newline after
	 * each, so multi-line values are rebuilt. A read error is logged, and the records read so far
	 * are returned.
	 */
	private List<String> createSQLListFromTableFile(String tableName) {
		List<String> sqlStatements = new ArrayList<String>();
		File file = new File(Utils.STR_ABS_PRECISE_IMPORT_TABLE_SQL_DIR_PATH + "/" + tableName + ".sql");
		if (!file.exists()) {
			m_loggerImportDBData.error("Could not found sql file to table: " + tableName);

			return null;
		}

		try {
			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			StringBuffer inserString = new StringBuffer();
			// Read File Line By Line
			while ((strLine = br.readLine()) != null) {
				if (strLine.contains("$BEGIN_INSERT$")) {
					inserString = new StringBuffer();
					continue;
				} else if (strLine.contains("$END_INSERT$")) {
					sqlStatements.add(inserString.toString());
					continue;
				}

				inserString.append(strLine).append("\n");
			}
			// Close the input stream
			in.close();
		} catch (Exception e) {
			m_loggerImportDBData.error(e);
		}

		return sqlStatements;
	}
}
