/*
 * Base for table models; it maps table columns to bean getters and setters by reflection.
 * getTableColumns supplies pairs of name and SQL type. populateData converts string values by type
 * and calls the matching setter, while getInsertStatementColumns reads each value back through its
 * getter. importModelData converts a row from an older model through a fixed sequence of checks
 * and subclass copy steps.
 */
package com.sydalia.portal.model.impl;

import com.sydalia.portal.model.DataBase;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v22.V22ModelImpl;
import com.sydalia.portal.upgrade.util.InsertStatementColumn;
import com.sydalia.portal.upgrade.util.StagnantRowException;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.RowFilter;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is abstract base class for any table model. The model is an extraction of a table in the database.
 */
public abstract class ModelImpl implements Model
{
	private static final Logger m_logger = Logger.getLogger(ModelImpl.class.getName());

	/**
	 *  Return column names and data types. This must be overridden by the implementing classes.
	 */
	public abstract Object[][] getTableColumns();
	
	/**
	 *  Return table name. This must be overridden by the implementing classes.
	 */
	public abstract String getTableName();
	

	/**
	 *  Generate insert statement to the database.
	 */
	@Override
	public List<InsertStatementColumn> getInsertStatementColumns() 
		throws Exception
	{
		List<InsertStatementColumn> columns = new LinkedList<InsertStatementColumn>();
		
		Object[][] tableColumns = getTableColumns();
		
		// The loop index is passed as the column position, so the insert columns follow the order
		// of getTableColumns.
		for (int i=0;i<tableColumns.length;i++)
		{
			Object[] colDef = tableColumns[i];
			String colName = (String)colDef[0];
			Integer colType = (Integer)colDef[1];
			
			InsertStatementColumn column = new InsertStatementColumn(colName,i,colType,getColumnValue(colName));
			columns.add(column);
		}
		
		return columns;
	}

	/**
	 *  Get column value for the given table column (name).
	 */
	public Object getColumnValue(String colName)
		throws Exception
	{
		// A trailing underscore is dropped and only the first letter is upper-cased, so a column
		// named user_id_ calls getUser_id(); getMethod finds only public methods, so the getter
		// must be public.
		if (colName.endsWith("_"))
		{
			colName = colName.substring(0,(colName.length() - 1));
		}
		
		String firstChar = colName.substring(0,1).toUpperCase();
		colName = firstChar + colName.substring(1);
		
		Object value = null;
		
		try {
			Method getMethod = getClass().getMethod("get"+colName);
			value = getMethod.invoke(this);
			return value;
		} catch (Exception e)
		{
			m_logger.error("Failed to call get"+colName+" method.",e);
			// The exception is logged and rethrown, so one missing getter fails the whole list of
			// insert columns.
			throw e;
		}
	}	

	/**
	 *  Set column value for the given table column (name).
	 */
	public void setColumnValue(String colName,Object colValue, Integer type)
		throws Exception
	{
		if (colName.endsWith("_"))
		{
			colName = colName.substring(0,(colName.length() - 1));
		}
		
		String firstChar = colName.substring(0,1).toUpperCase();
		colName = firstChar + colName.substring(1);
		
		Object value = null;
		Class<?> colClazz;
		try {
			// The setter is looked up with the exact parameter class from getClassByType, so for
			// INTEGER it must take a primitive int. Reflection unboxes the Integer when invoking,
			// and a null value for a primitive parameter makes invoke throw.
			colClazz = getClassByType(type);			
			Method setMethod = getClass().getMethod("set"+colName,colClazz);
			setMethod.invoke(this, colValue);
			return;
		} catch (Exception e)
		{
			m_logger.error("Failed to call set"+colName+" method.",e);
			throw e;
		}
	}

	/**
	 *  Return the class type by the sql type.
	 */
	protected Class<?> getClassByType(Integer sqlType)
	{
		// The Integer operands are unboxed for ==, so values are compared rather than references.
		// TIMESTAMP and DATE map to java.util.Date, which the Timestamp from convertValue
		// satisfies, and unlisted types map to Object.
		if ((sqlType == Types.VARCHAR) || (sqlType == Types.CLOB)) 
		{
			return String.class;
		}
		else if ((sqlType == Types.TIMESTAMP) || (sqlType == Types.DATE)) 
		{
			return Date.class;
		}
		else if (sqlType == Types.INTEGER)
		{
			return Integer.TYPE;
		}	
		else if (sqlType == Types.BIGINT) 
		{
			return Long.TYPE;
		}
		else if (sqlType == Types.BOOLEAN) 
		{
			return Boolean.TYPE;
		}
		
		return Object.class;
	}
	

	/**
	 *  Convert the values to the expected data type
	 */
	protected Object convertValue(String value,Integer type)
	{
		// The literal NULL, in any case, becomes null before the type is checked.
		if (value.equalsIgnoreCase("NULL"))  
		{
			return null;
		}
		
		if (type == Types.VARCHAR) 
		{
			return value;
		}
		else if (type == Types.TIMESTAMP) 
		{
			// TIMESTAMP text is read as milliseconds since the epoch, so 1000 gives one second
			// after it; BOOLEAN gives true only for true in any case.
			return new Timestamp(Long.valueOf(value).longValue());
		}
		else if (type == Types.INTEGER) 
		{
			return Integer.valueOf(value);
		}	
		else if (type == Types.BOOLEAN) 
		{
			return Boolean.valueOf(value);
		}	
		
		return value;
	}
	
	
	public void populateData(String[] values) 
		throws Exception
	{
		if (values == null)
		{
			throw new StagnantRowException("Cannot populate row with null values"); 
		}
		
		Object[][] tableColumns = getTableColumns();
		
		// A short row is only logged; the loop below still reads one value per column, so fewer
		// values than columns end in an exception that the caller catches.
		if (values.length < (tableColumns.length))
		{
			m_logger.error("Cannot populate row for table:"+getTableName()+". There are "+values.length+" values , but "+tableColumns.length+" columns in the table.");
		}
		
		for (int i=0;i<tableColumns.length;i++)
		{
			String valueStr = values[i];
			Object[] colDef = tableColumns[i];
			String colName = (String)colDef[0];
			Integer sqlType = (Integer)colDef[1];
			
			m_logger.debug("Setting column:"+colName+" with value:"+valueStr+" of type:"+sqlType);
			
			Object valueObj = convertValue(valueStr, sqlType);
			
			setColumnValue(colName, valueObj,sqlType);
		}		
	}
	
	/**
	 * Add all row model to the new database model.
	 */
	@SuppressWarnings("unchecked")
	public boolean importModelData(Model other, DataBase oldDataBase) 
		throws Exception
	{
		if (! validateCompatibility(other))
		{
			m_logger.error("Incompatible model being imported. Imported model is:"+"["+other.getClass().getName()+"]");
			return false;
		}
		
		// Check if row is filtered, don't import.
		RowFilter rowFilter = AvailableFilterUtil.getFilterByTableName(getTableName());
		
		// The filter takes a V22ModelImpl, so the imported row must be one; rows outside the
		// filter for this table are skipped without an error.
		if (! rowFilter.contains((V22ModelImpl)other))
		{
			m_logger.debug("Not importing model for table "+getTableName()+" since it is not contained in the filter.");
			return false;
		}
		
		if (isDuplicateRow(other))
		{
			m_logger.warn("Duplicate Row not being imported. Imported model is:"+"["+other.getClass().getName()+"]");
			return false;
		}
		
		// The subclass copy steps run in this fixed order only after all three checks pass, and
		// any exception from them goes up to the caller.
		copyUnchangedColumns(other);
		
		copyChangedColumns(other);
		
		initializeNewColumns(other);
		
		copyColumnsFromOtherTables(other,oldDataBase);
		
		return true;
	}

	protected abstract boolean validateCompatibility(Model other);

	protected abstract void initializeNewColumns(Model other) throws Exception;

	protected abstract void copyChangedColumns(Model other) throws Exception;

	protected abstract void copyUnchangedColumns(Model other) throws Exception;

	/**
	 * Default hooks: no row is a duplicate, nothing is copied from other tables and no derived
	 * rows are created; subclasses override them as needed.
	 */
	protected boolean isDuplicateRow(Model other) 
		throws Exception
	{
		return false;
	}

	protected void copyColumnsFromOtherTables(Model other, DataBase oldDataBase) throws Exception
	{
		return;
	}

	public void createDerivedRows(DataBase newDataBase, Model oldRow)
		throws Exception
	{
		return;
	}
}
