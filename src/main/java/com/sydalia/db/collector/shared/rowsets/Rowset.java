/*
 * Typed list of rows from one JVM, tagged with the row class name so rows can be rebuilt by
 * reflection. Rows are filled either from a JDBC ResultSet, one new row per result row, or by
 * parsing the bracketed text that toOneSampleString writes, using the static helpers of Rowsets.
 * The row class needs an accessible no-argument constructor because both paths call newInstance.
 * Both build methods append to the current list rather than replacing it.
 */
package com.sydalia.db.collector.shared.rowsets;

import com.sydalia.db.collector.shared.DBCollectorException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rowset<T extends Row> implements Serializable, RowAPI {
    public static final String ROWS_CLASS_NAME = "rowsClassName";
    public static final String JVM_ID = "JVM_ID";
    
	private static final long serialVersionUID = 1L;
	
	private String rowClassName;
	private String jvmId;
	private List<T> rowsList;

	public Rowset() {
		rowsList = new ArrayList<T>();
	}

	public String getRowClass() {
		return rowClassName;
	}

	public void setRowClass(Class<T> rowClass) {
		this.rowClassName = rowClass.getName();
	}

	public String getJvmId() {
		return jvmId;
	}

	public void setJvmId(String jvmId) {
		this.jvmId = jvmId;
	}

	public List<T> getRowsList() {
		return rowsList;
	}

	public void setRowsList(List<T> rowsList) {
		this.rowsList = rowsList;
	}

	public void buildFromResultSet(ResultSet resultSet) throws DBCollectorException {
		try{
		    // A class name that was never set fails here with NullPointerException, which the
		    // catch below wraps like any other failure.
		    Class<T> rowClass = (Class<T>)Class.forName(rowClassName);
			
		    while (resultSet.next())
			{
                T rowInstance = rowClass.newInstance();
                // Each row reads the result set's current row; only the loop's next() moves the
                // cursor.
                rowInstance.buildFromResultSet(resultSet);
                rowsList.add(rowInstance);
			}
		} catch (Exception e) {  
			// Rows added before the failure stay in the list.
			throw new DBCollectorException("Failed to build " + rowClassName + " objects from rows", e);
		} 
	}
    
    @Deprecated
    public Map<String, String> getKeyValueMap() {
        return null;
    }

    @Deprecated
    public void buildFromKeyValueMap(Map<String, String> keyValueMap) throws DBCollectorException {
    }
    
    @Override
	public String toOneSampleString() {
		StringBuffer sb = new StringBuffer();
		// Writes e.g. [{rowsClassName:a.R,JVM_ID:7}(rows)]. Values are not escaped, so they must
		// not contain ',', ':' or any bracket character, and a null id is written as the text
		// "null".
		sb.append(Rowsets.ELEMENT_START);
		sb.append(Rowsets.ATTRIBUTES_START);
        sb.append(ROWS_CLASS_NAME).append(":").append(rowClassName);
		sb.append(Rowsets.SEPARATOR);
        sb.append(JVM_ID).append(":").append(jvmId);
		sb.append(Rowsets.ATTRIBUTES_END);
		sb.append(Rowsets.LIST_START);
		
		// Rows are joined with no separator, so parsing needs each row's text to be exactly one
		// '['...']' element.
		for (T row : rowsList)
			sb.append(row.toOneSampleString());
		
		sb.append(Rowsets.LIST_END);
		sb.append(Rowsets.ELEMENT_END);
		
		return sb.toString();
	}

	@Override
	public void buildFromOneSampleString(String string) throws DBCollectorException {
		Map<String, String> attributes = Rowsets.getAttributes(string);
        rowClassName = attributes.get(ROWS_CLASS_NAME);
        jvmId = attributes.get(JVM_ID);
		
        Class<T> rowClass;
        try {
            // Only ClassNotFoundException is wrapped. A missing class attribute gives a null name
            // and an unwrapped NullPointerException.
            rowClass = (Class<T>) Class.forName(rowClassName);
        } catch (ClassNotFoundException e) {
			throw new DBCollectorException("Unrecognized row type " + rowClassName + ". Can not load class.", e);
		}
		
		List<String> rowsStrings = Rowsets.getItemsFromList(string);
		for (String rowString : rowsStrings) {
			T row;
            try {
                row = rowClass.newInstance();
            } catch (IllegalAccessException e) {
                throw new DBCollectorException("Failed to instatiate row of class " + rowClass.getName(), e);
            } catch (InstantiationException e) {
                throw new DBCollectorException("Failed to instatiate row of class " + rowClass.getName(), e);
            }
			
			row.buildFromOneSampleString(rowString);
			rowsList.add(row);
		}
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		int rowNum = 0;
		
		buffer.append("\nRowset: Jvm Id=" + jvmId + " Rows class=" + rowClassName);

		buffer.append("\nRows:\n");
		for (T row : rowsList) {
			buffer.append("Row number " + rowNum + ":  ");
			buffer.append(row.toString());
			buffer.append("\n");
			rowNum++;
		}
		
		return buffer.toString();
	}
}
