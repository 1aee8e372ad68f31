package com.sydalia.pw.summary;

import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderStatisticPW;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.columns.StatisticableColumn;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * Builds the SQL statements used to fill a Summary table (and the Snapshot
 * tables that depend on it) from the "pw" ddml definitions. Instances are
 * created and cached per table name by StsSummaryStatementsManager.
 * 
 * When the Summary table has Snapshot tables, the summary is inserted into a
 * temp table first; from there it is copied into the Summary table and used
 * as the source of the Snapshot table inserts. Otherwise the summary is
 * inserted directly into the Summary table.
 **/

public class StsSummaryStatement {
	/** General Internal Use **/
	private final Logger m_logger = LogService.loadLogger(
			"com.sydalia.pw.summary", null, "PW", "PWFP", null, null, false,
			null, null);

	/**
	 * Single instance of the DdmlFilesReader object, shared by all instances.
	 **/
	private static DdmlFilesReader m_ddml = null;

	private static final String SMARTLINK_TECHNOLOGY = "TC";

	/**
	 * Map containing for each table name listed as Source a HashSet of the
	 * tables that use it.
	 **/
	private static HashMap<String, HashSet<String>> m_allSnapshotsDefs = null;

	/**
	 * Snapshot table name to the SQL Statement that fills it from the temp
	 * table of this Summary table.
	 **/
	private final TreeMap<String, String> m_snapshotsMap;

	/**
	 * Summary Table name for the current instance object.
	 **/
	private final String m_tableName;

	/** Full SQL Statement needed for the insert for this table name. **/
	private String m_statementText;

	/** SQL Statement for filterless copy of temp table to summary table **/
	private String m_copyText;

	/** Flag indicating whether there are Snapshots for this table **/
	private boolean m_hasSnapshots;

	/**
	 * SQL Statement creating the temp table; null when no temp table is needed
	 * or when running on oracle.
	 **/
	private String m_createTempTableText;

	/** May have value or stay at its default **/
	private int m_topN = -1;

	/** provides the first part of TP_PING_RESPONSE_D value ('TP') **/
	private String m_technology;

	// Data Types for the bind variable casts
	private static String DATETIME = "DATETIME";
	private static String INTEGER = "INTEGER";

	/**
	 * Builds the SQL Statements needed for Snapshot and Summary table
	 * insertions.
	 * 
	 * @throws PssInternalException
	 **/
	public StsSummaryStatement(final String tableName)
			throws PssInternalException {
		m_snapshotsMap = new TreeMap<String, String>();
		m_tableName = tableName;
		generate(); // build SQL statements
	}

	/**
	 * The method should generate all of the SQL statements necessary for each
	 * Summary Table name provided upon the constructor being called.
	 * 
	 * @throws PssInternalException
	 **/
	private void generate() throws PssInternalException {
		// target table name: last character of the table name replaced by T
		String intoTabName = m_tableName.substring(0, m_tableName.length() - 1)
				+ "T";
		// Source-side snapshots are keyed by this table's own name, target-side ones by the name
		// ending in T; either kind forces the temp-table path. Throws NullPointerException if
		// init() has not been run, since m_allSnapshotsDefs is still null.
		HashSet<String> sSnapshots = m_allSnapshotsDefs.get(m_tableName);
		HashSet<String> tSnapshots = m_allSnapshotsDefs.get(intoTabName);
		if (sSnapshots == null && tSnapshots == null) {
			m_statementText = generateSummaryText(m_tableName, false);
		} else {
			m_hasSnapshots = true;
			m_statementText = generateSummaryText(m_tableName, true);
			m_copyText = generateCopyText(intoTabName);
			m_createTempTableText = generateCreateTempTableText(intoTabName);
			// Snapshots defined on the target table are stored under their own names, unchanged.
			if (tSnapshots != null) {
				for (String snapshotTabName : tSnapshots) {
					m_snapshotsMap.put(snapshotTabName,
							generateSnapshotText(snapshotTabName, intoTabName));
				}
			}
			if (sSnapshots != null) {
				for (String snapshotTabName : sSnapshots) {
					// mark above are source names
					// need to handle target names, i.e., replace S with T
					String intoSnapshotTabName = snapshotTabName.substring(0,
							snapshotTabName.length() - 1) + "T";
					// Snapshots defined on the source table are stored under their target name,
					// e.g. "X_S" becomes "X_T", so the map key is the table the statement inserts
					// into.
					m_snapshotsMap.put(
							intoSnapshotTabName,
							generateSnapshotText(intoSnapshotTabName,
									intoTabName));
				}
			}
		}
	}

	/**
	 * Generates the insert statement of a Snapshot table, reading from the temp
	 * table of the given Summary table.
	 * 
	 * @param snapshotTabName
	 *            - name of Snapshot table to fill
	 * @param intoTabName
	 *            - target name of the Summary table whose temp table is read
	 * @return
	 * @throws PssInternalException
	 **/
	private String generateSnapshotText(final String snapshotTabName,
			String intoTabName) throws PssInternalException {
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(snapshotTabName);
		sb.append(" (");
		StatisticsTable tabDef = (StatisticsTable) m_ddml.getTable(
				snapshotTabName, true);
		sb.append(getColumnList(tabDef));
		sb.append(") SELECT ");
		sb.append(getSnapshotSelectList(tabDef));
		sb.append(" FROM ");
		// Every occurrence of the target Summary table name inside the source list is swapped for
		// its temp table, so the snapshot reads the freshly computed rows rather than the whole
		// Summary table.
		sb.append(tabDef.getSource().replace(intoTabName,
				StsLoaderStatisticPW.getTempTableName(intoTabName)));
		// "1=1" lets both the join and the where clause be appended with a leading AND, whichever
		// of them is present.
		if (tabDef.getJoin() != null || tabDef.getWhereClause() != null) {
			sb.append(" WHERE 1=1");
			if (tabDef.getJoin() != null) {
				sb.append(" AND ");
				sb.append(tabDef.getJoin());
			}
			if (tabDef.getWhereClause() != null) {
				sb.append(" AND ");
				sb.append(tabDef.getWhereClause());
			}
		}
		sb.append(" GROUP BY ");
		sb.append(tabDef.getGroupBy());
		if (tabDef.getHavingClause() != null) {
			sb.append(" HAVING ");
			// The having clause in the ddml holds this literal Java-style placeholder text; it is
			// replaced verbatim by the temp table name.
			sb.append(tabDef.getHavingClause().replace(
					"\" + getTempTableName() + \"",
					StsLoaderStatisticPW.getTempTableName(intoTabName)));
		}
		m_logger.fine("Sts Summary generateSnapshotText: " + sb);
		return sb.toString();
	}

	/**
	 * Generates the statement copying all rows of the temp table into the
	 * given Summary table.
	 * 
	 * @param fromTab
	 *            - target name of Summary table being filled from its temp
	 *            table
	 * @return
	 * @throws PssInternalException
	 **/
	private String generateCopyText(String fromTab) throws PssInternalException {
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append(fromTab);
		sb.append(" (");
		// Both column lists come from the same definition and order, so the copy maps each temp
		// column to the same-named target column.
		StatisticsTable tabDef = (StatisticsTable) m_ddml.getTable(fromTab,
				true);
		sb.append(getColumnList(tabDef));
		sb.append(") SELECT ");
		sb.append(getColumnList(tabDef));
		sb.append(" FROM ");
		sb.append(StsLoaderStatisticPW.getTempTableName(fromTab));
		m_logger.fine("Sts Summary generateCopyText: " + sb);
		return sb.toString();
	}

	/**
	 * Generates the summary insert statement of the given source table, into
	 * the target table or its temp table.
	 * 
	 * @param fromTabName
	 *            - source table name
	 * @param isIntoTemp
	 *            - whether to insert into the temp table of the target table
	 * @return
	 * @throws PssInternalException
	 **/
	private String generateSummaryText(String fromTabName,
			boolean isIntoTemp)
			throws PssInternalException {
		// Target name is the source name with its last character replaced by T, e.g. "PW_ABC_S"
		// becomes "PW_ABC_T"; a one-character name would yield just "T".
		String intoTabName = fromTabName.substring(0,
				fromTabName.length() - 1) + "T";
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		if (isIntoTemp) {
			sb.append(StsLoaderStatisticPW.getTempTableName(intoTabName));
		} else {
			sb.append(intoTabName);
		}
		sb.append(" (");
		StatisticsTable tabDef = (StatisticsTable) m_ddml.getTable(fromTabName,
				true);
		String shortcut = tabDef.getShortcut();
		sb.append(getColumnList(tabDef));
		sb.append(") "); // the following sets the other global fields
		String rankBy = tabDef.getSummaryRank();
		// The first two characters of the shortcut select the technology; shortcuts shorter than
		// two characters throw StringIndexOutOfBoundsException.
		m_technology = shortcut.substring(0, 2);
		m_technology = handleSmartlinkTechnology(m_technology);
		// A Top N of -1 means no ranking, so the plain aggregated select is used even when a rank
		// column is defined.
		m_topN = Summary.getTopNvalue(m_technology, 0, "D");
		if (rankBy != null && m_topN != -1) {
			String rankTreeColumns = tabDef.getRankTreeColumns();
			String rankTreePredicate = tabDef.getRankTreePredicate();
			String rankTreeQuery = tabDef.getRankTreeQuery();
			// A tree query takes precedence over the tree columns and predicate; ranking by tree
			// needs both columns and predicate, otherwise plain ranking is used.
			if (rankTreeQuery != null) {
				return getSelectTextWithTreeQueryRank(sb, tabDef, rankBy,
						rankTreeColumns, rankTreeQuery);
			} else {
				if (rankTreeColumns != null && rankTreePredicate != null) {
					return getSelectTextWithTreeRank(sb, tabDef, rankBy,
							rankTreeColumns, rankTreePredicate);
				}
				return getSelectTextWithRank(sb, tabDef, rankBy);
			}
		} else {
			return getSelectTextNoRank(sb, tabDef);
		}
	}

	/**
	 * Maps "TP" in any case to "TC"; every other value is returned unchanged.
	 */
	public static String handleSmartlinkTechnology(String technology) {
		if (technology.equalsIgnoreCase("TP")) {
			return "TC";
		} else {
			return technology;
		}
	}

	/**
	 * Generates the select clause (and everything from) for a summary table
	 * which is not top N.
	 * 
	 * @param sb
	 * @param tabDef
	 * @return
	 */
	private String getSelectTextNoRank(StringBuffer sb, StatisticsTable tabDef) {
		sb.append(" SELECT ");
		sb.append(getSelectList(tabDef, null, -1));
		sb.append(" FROM ");
		sb.append(tabDef.getName());
		sb.append(" {pss dbms_specific(mssql, 9, WITH (NOLOCK))} ");
		sb.append(" WHERE ");
		sb.append(tabDef.getInstanceColumnName());
		sb.append(" = ? AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_TIMESTAMP BETWEEN ? AND ? AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_RECIEVED_TIMESTAMP BETWEEN ? AND ? GROUP BY ");
		sb.append(getGroupByClause(tabDef, -1));
		return sb.toString();
	}

	/**
	 * Generates the select clause (and everything from) for a summary table
	 * which is top N, where the ranking is computed over the rows returned by
	 * the tree query run on the aggregated data. Only aggregated rows matching
	 * a ranked tree root within top N are kept.
	 * 
	 * @param sb
	 * @param tabDef
	 * @param rankBy
	 * @param rankTreeColumns
	 * @param rankTreeQuery
	 * @return
	 */
	private String getSelectTextWithTreeQueryRank(StringBuffer sb,
			StatisticsTable tabDef, String rankBy, String rankTreeColumns,
			String rankTreeQuery) {
		String insertText = sb.toString();
		// On mssql the WITH clause must precede the INSERT, so the buffer is restarted and the
		// insert prefix is added back after the CTEs; on other databases the CTEs follow the
		// INSERT column list.
		if (StsLoaderPW.getPwDbmsType().equals("mssql")) {
			sb = new StringBuffer();
		}
		// Bind values are read once into BIND_VARS so later CTEs can refer to them by name; the
		// order of the five casts must match the order in which the caller binds the parameters.
		sb.append(" WITH BIND_VARS AS (SELECT ");
		sb.append(getBindVarCast(INTEGER)).append(" CONTEXT_ID, ");
		sb.append(getBindVarCast(DATETIME)).append(" FROM_SLICE, ");
		sb.append(getBindVarCast(DATETIME)).append(" TILL_SLICE, ");
		sb.append(getBindVarCast(DATETIME)).append(" FROM_RCVED, ");
		sb.append(getBindVarCast(DATETIME)).append(" TILL_RCVED {pss from_dual()}");
		sb.append("), AGGREGATED AS (SELECT ");
		sb.append(getSelectList(tabDef, null, -1));
		sb.append(" FROM BIND_VARS BV, ");
		sb.append(tabDef.getName());
		sb.append(" {pss dbms_specific(mssql, 9, WITH (NOLOCK))} ");
		sb.append(" WHERE ");
		sb.append(tabDef.getInstanceColumnName());
		sb.append(" = BV.CONTEXT_ID AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_TIMESTAMP BETWEEN BV.FROM_SLICE AND BV.TILL_SLICE AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_RECIEVED_TIMESTAMP BETWEEN BV.FROM_RCVED AND BV.TILL_RCVED GROUP BY ");
		sb.append(getGroupByClause(tabDef, -1));
		sb.append("), TREE_ROOTS AS (");
		sb.append(rankTreeQuery);
		sb.append("), RANKED_TREE_ROOTS AS (SELECT ");
		sb.append(rankTreeColumns);
		sb.append(", RANK() OVER (ORDER BY ");
		sb.append(rankBy);
		sb.append(" DESC) TOP_N_RANK  FROM TREE_ROOTS GROUP BY ");
		sb.append(rankTreeColumns);
		sb.append(") ");
		if (StsLoaderPW.getPwDbmsType().equals("mssql")) {
			sb.append(insertText);
		}
		// TOP_N_RANK is strictly less than Top N, so with Top N 10 ranks 1 to 9 are kept; ties
		// share a rank and can keep more rows.
		sb.append(" SELECT AGG.* FROM AGGREGATED AGG, RANKED_TREE_ROOTS RTR WHERE TOP_N_RANK < ");
		sb.append(String.valueOf(m_topN));
		// Each tree column, taken from a comma-separated list, becomes a join condition; the names
		// are used exactly as split, so spaces after commas end up in the SQL.
		for (String colName : rankTreeColumns.split(",")) {
			sb.append(" AND AGG.");
			sb.append(colName);
			sb.append(" = RTR.");
			sb.append(colName);
		}
		return sb.toString();
	}

	/**
	 * Generates the select clause (and everything from) for a summary table
	 * which is top N, where the ranking is computed over the aggregated rows
	 * matching the tree predicate. Only aggregated rows matching a ranked tree
	 * root within top N are kept.
	 * 
	 * @param sb
	 * @param tabDef
	 * @param rankBy
	 * @param rankTreeColumns
	 * @param rankTreePredicate
	 * @return
	 */
	private String getSelectTextWithTreeRank(StringBuffer sb,
			StatisticsTable tabDef, String rankBy, String rankTreeColumns,
			String rankTreePredicate) {
		String insertText = sb.toString();
		if (StsLoaderPW.getPwDbmsType().equals("mssql")) {
			sb = new StringBuffer();
		}
		sb.append(" WITH AGGREGATED AS (SELECT ");
		sb.append(getSelectList(tabDef, null, -1));
		sb.append(" FROM ");
		sb.append(tabDef.getName());
		sb.append(" {pss dbms_specific(mssql, 9, WITH (NOLOCK))} ");
		sb.append(" WHERE ");
		sb.append(tabDef.getInstanceColumnName());
		sb.append(" = ? AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_TIMESTAMP BETWEEN ? AND ? AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_RECIEVED_TIMESTAMP BETWEEN ? AND ? GROUP BY ");
		sb.append(getGroupByClause(tabDef, -1));
		sb.append("), RANKED_TREE_ROOTS AS (SELECT ");
		sb.append(rankTreeColumns);
		sb.append(", RANK() OVER (ORDER BY ");
		sb.append(rankBy);
		sb.append(" DESC) TOP_N_RANK  FROM AGGREGATED WHERE ");
		sb.append(rankTreePredicate);
		sb.append(" GROUP BY ");
		sb.append(rankTreeColumns);
		sb.append(") ");
		if (StsLoaderPW.getPwDbmsType().equals("mssql")) {
			sb.append(insertText);
		}
		sb.append(" SELECT AGG.* FROM AGGREGATED AGG, RANKED_TREE_ROOTS RTR WHERE TOP_N_RANK < ");
		sb.append(String.valueOf(m_topN));
		for (String colName : rankTreeColumns.split(",")) {
			sb.append(" AND AGG.");
			sb.append(colName);
			sb.append(" = RTR.");
			sb.append(colName);
		}
		return sb.toString();
	}

	/**
	 * Generates the select clause (and everything from) for a summary table
	 * which is top N.
	 * 
	 * @param sb
	 * @param tabDef
	 * @param rankBy
	 * @return
	 */
	private String getSelectTextWithRank(StringBuffer sb,
			StatisticsTable tabDef, String rankBy) {
		sb.append(" SELECT ");
		// The outer select reads the ranked inner rows; columns ranked at or past Top N collapse
		// to their I3 "other" value, or 0, and are regrouped together.
		sb.append(getSelectList(tabDef, null, m_topN));
		sb.append(" FROM (SELECT ");
		// The inner select adds TOP_N_RANK as its first column so the outer CASE expressions can
		// test it.
		sb.append(getSelectList(tabDef, rankBy, -1));
		sb.append(" FROM ");
		sb.append(tabDef.getName());
		sb.append(" {pss dbms_specific(mssql, 9, WITH (NOLOCK))} ");
		sb.append(" WHERE ");
		sb.append(tabDef.getInstanceColumnName());
		sb.append(" = ? AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_TIMESTAMP BETWEEN ? AND ? AND ");
		sb.append(tabDef.getShortcut());
		sb.append("_RECIEVED_TIMESTAMP BETWEEN ? AND ? GROUP BY ");
		sb.append(getGroupByClause(tabDef, -1));
		sb.append(") RN GROUP BY ");
		// With a Top N given, the timestamp is grouped as-is because the inner query has already
		// date-grouped it.
		sb.append(getGroupByClause(tabDef, m_topN));
		return sb.toString();
	}

	/**
	 * Builds the statement creating the temp table of the given table, with
	 * the same columns, using the mssql data types and defaults. Returns null
	 * on oracle.
	 * 
	 * @param tableName
	 *            - name of the table for which temp table is created.
	 **/
	private String generateCreateTempTableText(String tableName)
			throws PssInternalException {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
			return null;
		}
		StringBuffer sb = new StringBuffer("CREATE TABLE ");
		sb.append(StsLoaderStatisticPW.getTempTableName(tableName));
		sb.append(" (");
		StatisticsTable tabDef = (StatisticsTable) m_ddml.getTable(tableName,
				true);
		for (Column colDef : tabDef.getColumns()) {
			sb.append(colDef.getName());
			sb.append(" ");
			sb.append(colDef.getDBMSSpecificDataType("mssql", null));
			sb.append(" ");
			sb.append(colDef.getDBMSSpecificDefault("mssql", null));
			sb.append(", ");
		}
		// Removes the comma of the trailing ", " and leaves its space before the closing
		// parenthesis; with no columns this would delete "(" instead.
		sb.deleteCharAt(sb.length() - 2);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Given a Table's XML data from the StatisticsTable object, this method
	 * generates a list of columns based off of the order of the columns to be
	 * used in preparing a SQL Statement.
	 * 
	 * @param tabDef
	 *            - A table's information from the StatisticsTable
	 **/
	private StringBuffer getColumnList(StatisticsTable tabDef) {
		StringBuffer sb = new StringBuffer();
		StatisticableColumn colDef;
		int colCount = tabDef.getColumnsNumber();
		for (int i = 0; i < colCount; i++) {
			colDef = (StatisticableColumn) tabDef.getColumn(i);
			String columnName = colDef.getName();
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(columnName);
		}
		return sb;
	}

	/**
	 * Given a Table's XML data from the StatisticsTable object, this method
	 * generates a select list for the column groups used for preparing the
	 * sub-select statement. Applies date grouping actions to timestamp column
	 * and sets everything else which is in GROUP BY list to itself.
	 * 
	 * @param tabDef
	 *            - A table's information from the StatisticsTable
	 **/
	private StringBuffer getSelectList(StatisticsTable tabDef, String rankBy,
			int topN) {
		StringBuffer sb = new StringBuffer();
		Column colDef;
		int colCount = tabDef.getColumnsNumber();
		if (rankBy != null) {
			sb.append("RANK() OVER (ORDER BY ");
			sb.append(rankBy);
			sb.append(" DESC) TOP_N_RANK, ");
		}
		String shortcut = tabDef.getShortcut();
		String aggrFunctions = "SUM,MIN,MAX,AVG";
		for (int i = 0; i < colCount; i++) {
			colDef = tabDef.getColumn(i);
			String columnName = colDef.getName();
			if (i > 0) {
				sb.append(", ");
			}
			String colType = ((StatisticableColumn) colDef).getType();
			// The timestamp is date-grouped only when not ranked; in the outer ranked select the
			// column name alone is emitted, reusing the inner value.
			if (columnName.equals(shortcut + "_TIMESTAMP")) {
				if (topN == -1) {
					sb.append("{pss date_group(" + (columnName + ",S,T)} "));
				}
			} else if (columnName.equals(shortcut + "_RECIEVED_TIMESTAMP")) {
				sb.append("{pss getdate()} ");
			} else if (aggrFunctions.contains(colType)) {
				sb.append(colType + "(" + columnName + ") ");
			} else if (colType.equals("OTHER")) {
				sb.append("MAX(" + columnName + ") ");
			} else if (topN > 0 && !columnName.equals(shortcut + "_PWHG_ID")
					&& !columnName.equals(tabDef.getInstanceColumnName())) {
				sb.append("CASE WHEN TOP_N_RANK < ");
				sb.append(topN);
				sb.append(" THEN ");
				sb.append(columnName);
				sb.append(" ELSE ");
				String i3other = colDef.getI3other();
				if (i3other == null) {
					sb.append("0");
				} else {
					sb.append(i3other);
				}
				sb.append(" END ");
			}
			// The column name follows every expression as its alias, keeping the output names
			// equal to the target columns.
			sb.append(columnName);
		}
		return sb;
	}

	/**
	 * Given a Snapshot Table's XML data from the StatisticsTable object, this
	 * method creates the select list used to fill it: the source expression of
	 * each column, in column order.
	 * 
	 * @param tabDef
	 *            - A table's information from the StatisticsTable
	 **/
	private StringBuffer getSnapshotSelectList(final StatisticsTable tabDef) {
		StringBuffer sb = new StringBuffer();
		int colCount = tabDef.getColumnsNumber();
		for (int i = 0; i < colCount; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(tabDef.getColumn(i).getSource());
		}
		return sb;
	}

	/**
	 * Given a Table's XML data from the StatisticsTable object, this method
	 * generates a GROUP BY clause based off of the column elements for the
	 * Group By.
	 * 
	 * @param tabDef
	 *            - A table's information from the StatisticsTable
	 **/
	private StringBuffer getGroupByClause(StatisticsTable tabDef, int topN) {
		StringBuffer sb = new StringBuffer();
		int colCount = tabDef.getColumnsNumber();
		String shortcut = tabDef.getShortcut();
		String aggrFunctions = "SUM,MIN,MAX,AVG,OTHER";
		boolean isFirst = true;
		for (int i = 0; i < colCount; i++) {
			Column colDef = tabDef.getColumn(i);
			String columnName = colDef.getName();
			String colType = ((StatisticableColumn) colDef).getType();
			// Aggregated columns and the received timestamp, which is set to the current date, are
			// left out of GROUP BY.
			if (aggrFunctions.contains(colType)
					|| columnName.equals(shortcut + "_RECIEVED_TIMESTAMP")) {
				continue; // do not add to group by list
			}
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(", ");
			}
			if (columnName.equals(shortcut + "_TIMESTAMP")) {
				if (topN == -1) {
					sb.append("{pss date_group(" + (columnName + ",S,T)}"));
				} else {
					sb.append(columnName);
				}
			} else if (topN != -1 && !columnName.equals(shortcut + "_PWHG_ID")
					&& !columnName.equals(tabDef.getInstanceColumnName())) {
				sb.append("CASE WHEN TOP_N_RANK < ");
				sb.append(topN);
				sb.append(" THEN ");
				sb.append(columnName);
				sb.append(" ELSE ");
				String i3other = colDef.getI3other();
				if (i3other == null) {
					sb.append("0");
				} else {
					sb.append(i3other);
				}
				sb.append(" END ");
			} else {
				sb.append(columnName);
			}
		}
		return sb;
	}

	/** Getter for the SQL Statement **/
	public String getStatementText() {
		return m_statementText;
	}

	/** Getter for the SQL Statement for the filterless temp copy **/
	public String getCopyStatementText() {
		return m_copyText;
	}

	/**
	 * Getter for the flag indicating whether the summary table has snapshot(s).
	 **/
	public boolean hasSnapshots() {
		return m_hasSnapshots;
	}

	/**
	 * Returns the names of all Snapshot Tables of this Summary Table; empty if
	 * there are none.
	 **/
	public Collection<String> getSnapshotTableNames() {
		return m_snapshotsMap.keySet();
	}

	/**
	 * Returns the SQL statement filling the given Snapshot table, one of the
	 * names from getSnapshotTableNames.
	 **/
	public String getSnapshotStatementText(final String snapshotTableName) {
		return m_snapshotsMap.get(snapshotTableName);
	}

	/**
	 * When the Summary Table definition does require a creation of a temp table,
	 * this method returns the necessary SQL statement to create it.
	 **/
	public String getCreateTempTableText() {
		return m_createTempTableText;
	}

	/** Used for debugging purposes **/
	@Override
	public String toString() {
		return "Table = " + m_tableName + "  Tech = " + m_technology
				+ "  Top N = " + m_topN + "\n" + "Snapshot Count = "
				+ m_snapshotsMap.size() + "\n" + "Summary Text = "
				+ m_statementText + "\n" + "Copy Text = " + m_copyText 
				+ "\nCreate Temp Text = " + m_createTempTableText + "\n" 
				+ "Snapshot Tabs: " + m_snapshotsMap.keySet() + "\n" 
				+ "Snapshot Texts: " + m_snapshotsMap.values();
	}

	/**
	 * Loads the "pw" ddml and maps each statistics or environment source table to the set of
	 * tables that list it as a source; must run before any instance is built.
	 */
	public static void init() throws PssInternalException {
		m_ddml = DdmlFilesReader.getInstance("pw");
		// build map of all snapshot tables to corresponding source tables
		m_allSnapshotsDefs = new HashMap<String, HashSet<String>>(100);
		Table sourceTable;
		for(Table table: m_ddml.getAllTablesIncludingSummaryTables(false).values()) {
			String source = table.getSource();
			if (source == null) {
				continue; // if not defined, ignore ...
			}
			// A source may list several tables separated by commas; each is registered separately.
			for (String sourceTabName: source.split(",")) {
				sourceTable = m_ddml.getTable(sourceTabName, false);
				// Sources that name no known table, or one that is neither STATISTICS nor
				// ENVIRONMENT, are skipped.
				if (sourceTable == null || // has source but is not a source tab name
						!(sourceTable.getTableType().equals("STATISTICS") || 
								sourceTable.getTableType().equals("ENVIRONMENT"))) {
					continue; // ignore anything else not in correct form or ignore non-statistics
				}
				HashSet<String> snapshotsSet = m_allSnapshotsDefs.get(sourceTabName);
				if(snapshotsSet == null) {
					snapshotsSet = new HashSet<String>(20);
					m_allSnapshotsDefs.put(sourceTabName, snapshotsSet);
				}
				// add marked snapshot table into set of known snapshots
				// for this source table
				snapshotsSet.add(table.getName()); 
			}
		}
	}

	/** May return the default Top N of -1 or the value read for the technology **/
	public int getTopN() {
		return m_topN;
	}
	
	/** Test case **/
	public static void main(String[] args) throws Exception {
		System.out.println("StsSummaryStatement Starting ..." + new Date());
		System.out.println(StsSummaryStatementsManager
				.getSummaryStatement("PW_WWTR_TREE_ROOT_S"));
		System.out.println("StsSummaryStatement Ending ..." + new Date());
	}

	private static String getBindVarCast(String dataType) {
		if (StsLoaderPW.getPwDbmsType().equals("mssql")) {
			return "CAST(? AS " + dataType + ")";
		}
		// On non-mssql databases the types map to DATE and NUMBER(9).
		if (dataType.equalsIgnoreCase(DATETIME))
			return "CAST(? AS DATE)";
		else
			return "CAST(? AS NUMBER(9))";
	}
}
