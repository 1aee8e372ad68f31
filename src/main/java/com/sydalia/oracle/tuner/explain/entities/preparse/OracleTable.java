package com.sydalia.oracle.tuner.explain.entities.preparse;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.SQLException;
import java.util.Iterator;

/** 
 * Oracle table metadata.
 */
public class OracleTable extends OracleColumnableObject implements InterfaceCreateableDbObject
{

	/** Members */
	//holds the user defined type information.
	private String m_userDefinedTypeName;
	private String m_userDefinedTypeOwner;
	
	//we use this attribute only in case we generate a representation of a table extracted from a view.
	private boolean m_withTable = false;
	
	
	/**
	 * A unique identifier for Serialization.
	 */
	private static final long serialVersionUID = 4985047634L;
	
	//**********************************************************************
	// * C'tor
	//***********************************************************************
	/**
	 * its mandatory to give a PreParseRawData record as the input to this Ctor.
	 */
	public OracleTable(PreParseRawData preParseRawData) throws SQLException, ExplainException {
		// Columns come only from the raw rows; addColumn has no effect on tables built this way.
		super.init(preParseRawData);
	}
	
	/**
	 * This is a special Ctor that makes a helper table which is not part of the preparse result,
	 * such as a table extracted from a view definition.
	 * Columns may then be added to it with addColumn.
	 */
	public OracleTable(long objectId, String objectName, String objectOwner) {
		super.initExternalObject(objectId, objectName, objectOwner);
		// Only tables built by this constructor accept columns through addColumn.
		m_withTable = true;
	}
	
	/**
	 * in case of a special table, a column should also be added
	 */
	public void addColumn(String columnName, int columnType, int columnPrecision, int columnScale, boolean columnNullability, int columnPosition){
		// For tables read from the raw data this call does nothing.
		if (m_withTable){
			super.addObjectColumn(columnName, columnType, columnPrecision, columnScale, columnNullability, columnPosition);
		}
	}
	
	//**********************************************************************************************
	// * Accessors
	//**********************************************************************************************
		
	public String getUserDefinedTypeName() {return m_userDefinedTypeName;}

	//*********************************************************************
	// * Public methods
	//*********************************************************************
	

	@Override
	public String produceCreateStatement() {
		StringBuffer result = new StringBuffer(200);
		boolean      isFirstColumn;
		
		//Create the table 
		result.append("-- Create table \ncreate table \"")
			  .append(getObjectOwner())
			  .append("\".\"")
			  .append(getObjectName())
			  .append("\"\n(");
		
		isFirstColumn = true;
		for (Iterator iterator = getColumns().values().iterator(); iterator.hasNext();) {
			OracleColumn column = (OracleColumn) iterator.next();
			// Note that we don't want to output the rowid which is inserted in each table.
			if (column.getPosition() > 0) {
				if (isFirstColumn) {
					isFirstColumn = false;
				} else {
					result.append(',');
				}

				// Owner, table and column names are quoted, so they keep their case.
				result.append("\n\t\"").append(column.getName()).append(
						"\"\t\t\t").append(convertToType(column.getType()));
			}
		}
		result.append("\n);\n");
		return result.toString();
	}
	
	
	@Override
	public void print()
	{
		super.print();
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "UDTName : " + m_userDefinedTypeName + " UDTOwner : " + m_userDefinedTypeOwner);
	}
}
