package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** 
 * Data structure representing oracle columnable object.<br>
 * it could be: view, table, index, etc...
 */

public class OracleColumnableObject extends PreParseObject {

	/*
	 * Members
	 * A LinkedHashMap is used for keeping the columns in the order they were added.
	 */
	private final LinkedHashMap<String, OracleColumn> m_columns = new LinkedHashMap<String, OracleColumn>();

	/**
	 * A unique identifier for Serialization.
	 */
	private static final long serialVersionUID = 7826329549324L;

	// **********************************************************************
	// * C'tor
	// **********************************************************************
	protected OracleColumnableObject() {

	}

	// **********************************************************************
	// * Protected functions
	// **********************************************************************

	/**
	 * 
	 * @param preParseRawData
	 * @throws SQLException
	 * @throws ExplainException
	 */
	protected final void init(PreParseRawData preParseRawData)
			throws SQLException, ExplainException {
		// The object id, name and owner come from the current row, which is the object's header
		// row; column rows follow it.
		super.init(preParseRawData.getObjectId(), preParseRawData
				.getObjectName(), preParseRawData.getObjectOwner());
		// move to next row with data.
		preParseRawData.next();
		// Reading stops at the first row of another object or of a non-column type, and that row
		// is left current for the next object.
		loadColumns(preParseRawData);
	}
	
	/**
	 * some objects, such as indexes and table extracted from a view are not in the preparse result,
	 * but they must be defined as other internal comlumnable objects (such as tables and views), 
	 * so we make this initiator for such external objects.
	 * 
	 * @param objectId
	 * @param objectName
	 * @param objectOwner
	 */
	protected final void initExternalObject(long objectId, String objectName, String objectOwner){
		super.init(objectId, objectName, objectOwner);
	}

	/**
	 * Load all columns.
	 * 
	 * @param preParseRawData
	 * @throws SQLException
	 * @throws ExplainException
	 */
	private void loadColumns(PreParseRawData preParseRawData)
			throws SQLException, ExplainException {
		String resourceName = "loadColumns";
		int cnt = 0;
		boolean nullable;

		TunerLoggerManager.getInstance().log(
				0L, TunerLoggerManager.LOG_SEVERITY_FINEST, resourceName);
		
		// columns starts
		while (preParseRawData.getObjectId() == getObjectId()
				&& preParseRawData.getType() == PreParseObjectFactory.PREPARSE_TYPE_COLUMN) {

			// get nullable
			nullable = false;
			// Only the value 1 counts as nullable; any other value, including 0 from SQL NULL,
			// gives not nullable.
			if (preParseRawData.getColumnNullable() == 1) {
				nullable = true;
			}

			// add new column to table
			addObjectColumn(preParseRawData.getColumnName(), preParseRawData
					.getColumnType(), preParseRawData.getColumnPrecision(),
					preParseRawData.getColumnScale(), nullable,
					preParseRawData.getColumnPos());
			// An object with no column rows is rejected below, before ROWID is added.
			cnt++;

			// move to next row
			if (!preParseRawData.next())
				break;
		}

		// verify that the table has columns
		if (cnt == 0) {
			// never shuold get here !!!.
			throw new ExplainException("Unable to load columns definitions",
					TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE);
		}
		
		// add rowid column at position 0 
		addObjectColumn("ROWID", 
				2, 
				0, 
				0, 
				false,
				0); 
	}
	
	/**
	 * add a column to the object  
	 * 
	 * @param columnName
	 * @param columnType
	 * @param columnPrecision
	 * @param columnScale
	 * @param columnNullability
	 * @param columnPosition
	 * 
	 */
	protected void addObjectColumn(String columnName, int columnType, int columnPrecision, int columnScale, boolean columnNullability, int columnPosition){
		// Columns are keyed by name, so a repeated name replaces the earlier column but keeps its
		// original slot in the order.
		OracleColumn oColumn = new OracleColumn(columnName,
				columnType, 
				columnPrecision, 
				columnScale,
				columnNullability, 
				columnPosition);
		// add a new column to this.getColumns()
		m_columns.put(columnName, oColumn);
	}

	public final void printColumns() {
		super.print();
		TunerLoggerManager.getInstance().log(
				0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "columns of : " + this.getKey());
		Iterator<OracleColumn> it = this.m_columns.values().iterator();
		while (it.hasNext()) {
			OracleColumn column = it.next();
			column.printColumn();
		}
	}

	// *************************************************************************
	// * Accessors
	// *************************************************************************
	public final LinkedHashMap<String, OracleColumn> getColumns() {
		return m_columns;
	}

	/**
	 * 
	 * @return number of columns for this table (don't count the special ROWID column).
	 */
	public final int getNumberOfColumns() {
		// This assumes the ROWID entry is present; external objects never add it, so for them the
		// count is one too low.
		return m_columns.size() - 1;
	}

	/**
	 * 
	 * @param columnName
	 * @return the column named <i>columnName</i> if exists; <i>null</i> otherwise.
	 */
	public final OracleColumn getColumn(String columnName) {
		return this.m_columns.get(columnName);
	}

	
	/**
	 * Convert something like 1 to "VARCHAR2(15)"
	 * 
	 * @param type
	 * @return the type name
	 */
	protected static String convertToType(int type) {
		String result;

		// convert the type if possible
		switch (type) {

		// common pre-defined Oracle types.
		case 1:
			// Lengths and precisions here are fixed; the column's own precision and scale are not
			// used.
			result = "VARCHAR2(15)";
			break;
		case 96:
			result = "CHAR(1)";
			break;
		case 8:
			result = "LONG";
			break;
		case 2:
			result = "NUMBER";
			break;
		case 12:
			result = "DATE";
			break;
		case 180:
			result = "TIMESTAMP(6)";
			break;
		case 69:
			result = "ROWID";
			break;
		case 23:
			result = "RAW(4)";
			break;
		case 24:
			result = "LONG RAW";
			break;
		case 112:
			result = "CLOB";
			break;
		case 181:
			result = "TIMESTAMP(6) WITH TIME ZONE";
			break;
		case 231:
			result = "TIMESTAMP(6) WITH LOCAL TIME ZONE";
			break;
		case 182:
			result = "INTERVAL YEAR(2) TO MONTH";
			break;
		case 183:
			result = "INTERVAL DAY(3) TO SECOND(0)";
			break;
		case 114:
			result = "BLOB";
			break;
		case 113:
			result = "BLOB";
			break;
		case 105:
			result = "MLSLABEL";
			break;
		case 111:
			result = "SYS.XMLTYPE";
			break;
		case 58:
			result = "SYS.ANYDATA";
			break;
		// Codes not listed give the text "<UNKNOWN>", which then lands in the generated DDL.
		default:
			result = "<UNKNOWN>";
		}
		return result;
	}
}
