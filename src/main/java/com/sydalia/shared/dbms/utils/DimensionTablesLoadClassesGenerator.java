/*
 * Generates the Java source of a loader class for one dimension table by appending text, section
 * by section, to the inherited javaSrcText buffer. generateJavaClass reads the table's columns and
 * names the output file after the table plus a hex hash of its loadable column list. It then calls
 * the write methods in a fixed order so each section lands in place. The emitted class holds two
 * insert texts, an Oracle one that skips rows whose hash already exists and a plain MSSQL one,
 * picks between them at run time, and binds string values to typed statement parameters. The table
 * shortcut is kept in a field set by generateJavaClass and read by the later write methods, so
 * those must run after it.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.hash.ConsistentHashValue;

import java.io.File;
import java.util.ArrayList;

public class DimensionTablesLoadClassesGenerator extends LoadClassesGenerator
{
	/**
	 * Prefix of the generated RECIEVED_TIMESTAMP and _HASH column names; it is set in
	 * generateJavaClass and holds the shortcut of the last table generated.
	 */
	private String tableNameShortcut; 
	
	/***************************************************************************************
	 * generateJavaClass
	 * @throws PssInternalException 
	 ***************************************************************************************/
	protected String generateJavaClass(Table dimTab, String dbmsType, boolean createOutputFile) throws PssInternalException
	{
		// Clears the shared buffer so text from a previous table is not carried into this class.
		javaSrcText = "";
		
		String productCode   = dimTab.getProduct();
		String tabName       = dimTab.getName();
		tableNameShortcut    = dimTab.getShortcut();
		ArrayList<Column> columns = dimTab.getColumns();
		
		// The hash input is the table name followed by each loadable column not ending in
		// RECIEVED_TIMESTAMP, so table T with loadable columns A and B gives "T,A,B"; adding,
		// dropping or renaming such a column changes the hash and therefore the file name.
		tableConcatenationStr = tabName;
		for (Column col : columns)
        {
            String colName = col.getName();
            if(!colName.endsWith("RECIEVED_TIMESTAMP"))
            {
            	// Not all columns are to be loaded to PW, sts_hash is a good example
                if (col.shouldLoadToPw())
                {
                	tableConcatenationStr += "," + colName;
                }
            }
        }
		
		// The hex hash becomes the file name suffix and is also passed to writeClassSignature.
		String tableHashValueStr = Long.toHexString(ConsistentHashValue.getHashValue(tableConcatenationStr));

		EnhancedFile javaSrcFile = new EnhancedFile(m_outputRootDir + JAVA_PACKAGE +
				productCode + File.separator + tabName+"_"+tableHashValueStr + ".java");
		
		/*
		 * Generate java class code - note that the order of the function calls is important, as
		 * each function writes to a specific sub-section of the javaSrcText
		 */
		writePackage(productCode);
		writeImports();
		writeComment();
		writeClassSignature(tabName, tableHashValueStr); 	    // Caption with Product & file name, class signature
		writeClassDataMembers(dimTab); 	// Write data members
		writeClassMethods(columns, dimTab);			    // Write access methods
		writeClassClosure();				    // Write end-of-file closure

		// With createOutputFile set, the text goes to the file and the buffer is cleared, so the
		// method returns an empty string; otherwise the generated source itself is returned.
		if(createOutputFile)
		{
			javaSrcFile.createWithData(javaSrcText);
			javaSrcText = "";
		}

		return javaSrcText;		
	}
	
	
	
	/*************************************************************************************************
	 * writeClassDataMembers
	 *************************************************************************************************/
	protected void writeClassDataMembers(Table table)
	{
		String tableName = table.getName();
		ArrayList<Column> columns = table.getColumns();
		
		// The timestamp column is always listed first, so its placeholder is parameter 1 and the
		// column placeholders start at 2, matching setParameters.
		writeLine("	private static final String m_OracleInsertText = \"INSERT INTO " + tableName + " (\"+");
		writeLine("			\""  + tableNameShortcut +"_RECIEVED_TIMESTAMP"+ ", \" +");
		for (Column col : columns)
        {
            if(!col.getName().endsWith("_RECIEVED_TIMESTAMP")) 
            {
            	// Not all columns are to be loaded to PW, sts_hash is a good example
                if (col.shouldLoadToPw())
                {
                	writeLine("			\""+col.getName()+ ", \" +");
                }
            }
        }
        replaceLastCommaWith(")");
        
        // The Oracle text comes out as INSERT INTO T (TS_RECIEVED_TIMESTAMP, A, B) SELECT ?, ?, ?
        // FROM T WHERE TS_HASH = ? HAVING COUNT(*) = 0, which yields a row only when no row with
        // that hash exists yet.
        String selectList="";
        // Counts every loadable column, without the RECIEVED_TIMESTAMP name filter used for the
        // column list above.
        for (Column col : columns)
        {
            if(col.shouldLoadToPw())
            {
            	selectList += " ?,";
            }
        }
        // Drops the trailing comma, so " ?, ?," becomes " ?, ?"; with no loadable columns the
        // string is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        selectList = selectList.substring(0, selectList.length() - 1);
        
        writeLine("	\"SELECT " + selectList + " \" + ");
        writeLine("	\"FROM " + tableName + " \" +");
        // The hash placeholder comes last; it is bound by the Oracle-only tail of setParameters.
        writeLine("	\"WHERE " + tableNameShortcut +"_HASH = ? \" +");
        writeLine("	\"HAVING COUNT(*) = 0 \" ;");
        writeLine();
 
		//MSSQL statement
		writeLine("	private static final String m_MssqlInsertText = \"INSERT INTO " + tableName + " (\"+");
		writeLine("			\""+tableNameShortcut+"_RECIEVED_TIMESTAMP"+ ", \" +");
		// Starts with one placeholder for the timestamp column, and each listed column appends ",
		// ?", so columns A and B give "?, ?, ?" to match three insert columns; the MSSQL form has
		// no existence check.
		StringBuffer questionMarks = new StringBuffer("?");
		for (Column col : columns)
        {
            if(!col.getName().endsWith("_RECIEVED_TIMESTAMP") )	
            {
            	// Not all columns are to be loaded to PW, sts_hash is a good example
                if (col.shouldLoadToPw())
                {
					questionMarks.append(", ?");
                	writeLine("			\""+col.getName()+ ", \" +");
                }
            }
        }
		replaceLastCommaWith(")");
		writeLine("			\"VALUES ("+questionMarks+")\";");
        writeLine();		
	}

	
	/*************************************************************************************************
	 * writeImports
	 *************************************************************************************************/
	protected void writeImports()
	{
		// java.sql supplies the PreparedStatement and Types used by the generated setParameters,
		// and java.util supplies the HashMap returned by getSnapshotTables.
		writeLine("import java.sql.*;");
        writeLine("import java.util.*;");
        writeLine();
		writeLine("import com.sydalia.shared.dbms.nrt.loader.*;");
		writeLine("import com.sydalia.shared.ddml.tables.*;");
		writeLine("import com.sydalia.shared.util.string.*;");
        writeLine();
	}
	


	/************************************************************************************************
	 * writeClassPublicMethods
	 ************************************************************************************************/
	protected void writeClassPublicMethods(ArrayList<Column> columns, Table stsTab)
	{
		// A dimension class needs no additional DML, temporary table, snapshot tables or summary,
		// so these generated overrides return null, empty or false.
		writeLine();
		writeLine("	@Override");
		writeLine("	public String[] getAdditionalDMLsTexts(long sliceStartTime)");
		writeLine("	{");
		writeLine("		return null;");
		writeLine("	}");
		writeLine();
		writeLine("	@Override");
		writeLine("	public String getSqlInsertStatementText(long sliceStartTime)");
		writeLine("	{");
		
		// The choice is made when the generated class runs; any DBMS type other than exactly
		// "oracle" gets the MSSQL text.
		writeLine("		if (StsLoaderPW.getPwDbmsType().equals(\"oracle\"))");
		writeLine("		{");
		writeLine("			return m_OracleInsertText;");
		writeLine("		}");
		writeLine();
		writeLine("		return m_MssqlInsertText;");
		
		writeLine("	}");
		writeLine();
		writeLine("	@Override");
		writeLine("	public String getTableType()");
		writeLine("	{");
		writeLine("		return Table.TYPE_DIMENSION;");
		writeLine("	}");
		writeLine();
		writeLine("	@Override");
		writeLine("	public String getCreateTemporaryTableText()");
		writeLine("	{");
		writeLine("		return null;");
		writeLine("	}");
		writeLine();
		writeLine("	@Override");
		writeLine("	public HashMap<String, String> getSnapshotTables()");
		writeLine("	{");
		writeLine("		return new HashMap<String, String>();");
		writeLine("	}");
		writeLine();
		writeLine("	@Override");
		writeLine("	public boolean hasSummary()");
		writeLine("	{");
		writeLine("		return false;");
		writeLine("	}");
		writeLine();
		writeLine("	@Override");
		writeLine("	public void setParameters(PreparedStatement ps, String[] values) throws Exception");
		writeLine("	{");
		
		// Parameter 1 is the received timestamp, column parameters start at 2
		int psIndex = 2;
		// valuesIndex advances only for loaded columns, so the values array must hold one entry
		// per loadable non-timestamp column in column order, while psIndex stays two ahead of it.
		int valuesIndex = 0;
		// Captured before the load filter, so it records how many loaded columns precede the hash
		// column; it stays 0 when no column is named shortcut_HASH.
		int hashColumnIndex = 0;
		for(Column col : columns)
		{
			String colName = col.getName();
			
			if(colName.equals(tableNameShortcut+"_HASH")){
				hashColumnIndex = valuesIndex;
			}
			
			if(!colName.endsWith("RECIEVED_TIMESTAMP"))
	        {
				// Not all columns are to be loaded to PW, sts_hash is a good example
                if (col.shouldLoadToPw())
                {
					String colDataType = col.getDataType();
					Integer colDataLength = col.getDataLength();
					boolean colIsNullable = col.isNullable();
					String colIsTruncated = col.getTruncated();

					writeLine("		/* " + colName + " */");
					// Length picks the Java type, for example NUMBER(9) binds with setInt,
					// NUMBER(12) with setLong and NUMBER(25) with setDouble; a null or negative
					// length emits no setter, yet both indices still advance.
					if(colDataType.equals("INTEGER") || colDataType.equals("NUMBER"))
					{
						if(colDataLength != null && (colDataLength >= 0) && (colDataLength <= 9))
						{
							// Nullable columns get a runtime null check that binds SQL NULL of a
							// matching type instead of parsing the value.
							if(colIsNullable)
							{
								writeLine("		if(values[" + valuesIndex + "] != null)");
								writeLine("		{");
								writeLine("			ps.setInt(" + psIndex + ", Integer.parseInt(values[" + valuesIndex + "]));");
								writeLine("		}");
								writeLine("		else");
								writeLine("		{");
								writeLine("			ps.setNull(" + psIndex + " , Types.NUMERIC);");
								writeLine("		}");
							}
							else
							{
								writeLine("		ps.setInt(" + psIndex + ", Integer.parseInt(values[" + valuesIndex + "]));");
							}
						}
						else if(colDataLength != null && (colDataLength > 9) && (colDataLength <= 19))
						{
							if(colIsNullable)
							{
								writeLine("		if(values[" + valuesIndex + "] != null)");
								writeLine("		{");
								writeLine("			ps.setLong(" + psIndex + ", Long.parseLong(values[" + valuesIndex + "]));");
								writeLine("		}");
								writeLine("		else");
								writeLine("		{");
								writeLine("			ps.setNull(" + psIndex + " , Types.NUMERIC);");
								writeLine("		}");
							}
							else
							{
								writeLine("		ps.setLong(" + psIndex + ", Long.parseLong(values[" + valuesIndex + "]));");
							}
						}
						else if(colDataLength != null && (colDataLength > 19))
						{
							if(colIsNullable)
							{
								writeLine("		if(values[" + valuesIndex + "] != null)");
								writeLine("		{");
								writeLine("			ps.setDouble(" + psIndex + ", Double.parseDouble(values[" + valuesIndex + "]));");
								writeLine("		}");
								writeLine("		else");
								writeLine("		{");
								writeLine("			ps.setNull(" + psIndex + " , Types.DOUBLE);");
								writeLine("		}");
							}
							else
							{
								writeLine("		ps.setDouble(" + psIndex + ", Double.parseDouble(values[" + valuesIndex + "]));");
							}
						}
						writeLine();
					}
					else if(colDataType.equals("FLOAT") || colDataType.equals("DECIMAL"))
					{
						if(colIsNullable)
						{
							writeLine("		if(values[" + valuesIndex + "] != null)");
							writeLine("		{");
							writeLine("			ps.setDouble(" + psIndex + ", Double.parseDouble(values[" + valuesIndex + "]));");
							writeLine("		}");
							writeLine("		else");
							writeLine("		{");
							writeLine("			ps.setNull(" + psIndex + " , Types.DOUBLE);");
							writeLine("		}");
						}
						else
						{
							writeLine("		ps.setDouble(" + psIndex + ", Double.parseDouble(values[" + valuesIndex + "]));");
						}
						writeLine();
					}
					else if(colDataType.equals("CHAR") || colDataType.equals("VARCHAR"))
					{
						if(colIsNullable)
						{
							writeLine("		if(values[" + valuesIndex + "] != null)");
							writeLine("		{");
							// The limit is colDataLength/3 with integer division, so the length
							// must be non-null whenever truncation is set. "prefix" keeps the last
							// n characters and any other value keeps the first n: with length 30,
							// n is 10, and a 15-character value under "prefix" keeps characters 5
							// to 14.
							if(colIsTruncated == null)
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");
							else if(colIsTruncated.equals("prefix"))
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "].length() > " + colDataLength/3 + " ? values[" + valuesIndex + "].substring(values[" + valuesIndex + "].length() - " + colDataLength/3 + ") : values[" + valuesIndex + "]); ");
							else
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "].length() > " + colDataLength/3 + " ? values[" + valuesIndex + "].substring(0, " + colDataLength/3 + ") : values[" + valuesIndex + "]); ");
							writeLine("		}");
							writeLine("		else");
							writeLine("		{");
							writeLine("			ps.setNull(" + psIndex + " , Types.VARCHAR);");
							writeLine("		}");
						}
						else
						{
							if(colIsTruncated == null)
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");
							else if(colIsTruncated.equals("prefix"))
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "].length() > " + colDataLength/3 + " ? values[" + valuesIndex + "].substring(values[" + valuesIndex + "].length() - " + colDataLength/3 + ") : values[" + valuesIndex + "]); ");
							else
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "].length() > " + colDataLength/3 + " ? values[" + valuesIndex + "].substring(0, " + colDataLength/3 + ") : values[" + valuesIndex + "]); ");
						}
						writeLine();
					}
					
					else if(colDataType.equals("NVARCHAR"))
					{
						if(colIsNullable)
						{
							writeLine("		if(values[" + valuesIndex + "] != null)");
							writeLine("		{");
							// NVARCHAR passes the full declared length to StsLoaderPW.truncate
							// rather than a third of it; with no length the value is bound
							// unchanged.
							if(colDataLength == null)
								writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");
							else
								writeLine("			ps.setString(" + psIndex + ", StsLoaderPW.truncate(values[" + valuesIndex + "], " + colDataLength + "));");
							writeLine("		}");
							writeLine("		else");
							writeLine("		{");
							writeLine("			ps.setNull(" + psIndex + " , Types.VARCHAR);");
							writeLine("		}");
						}
						else
						{
							if(colDataLength == null)
								writeLine("		ps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");
							else
								writeLine("		ps.setString(" + psIndex + ", StsLoaderPW.truncate(values[" + valuesIndex + "], " + colDataLength + "));");
						}
						writeLine();
					}

					else if(colDataType.equals("TIMESTAMP"))
					{
						if(colIsNullable)
						{
							writeLine("		if(values[" + valuesIndex + "] != null)");
							writeLine("		{");
							// Timestamps arrive as text and are converted by PsDateFormat.parse
							// inside the generated class.
							writeLine("			ps.setTimestamp(" + psIndex + ", PsDateFormat.parse(values[" + valuesIndex + "]));");
							writeLine("		}");
							writeLine("		else");
							writeLine("		{");
							writeLine("			ps.setNull(" + psIndex + " , Types.TIMESTAMP);");
							writeLine("		}");
						}
						else
						{
							writeLine("		ps.setTimestamp(" + psIndex + ", PsDateFormat.parse(values[" + valuesIndex + "]));");
						}
						writeLine();
					}
					
					else if(colDataType.equals("BOOLEAN"))
					{
						if(colIsNullable)
						{
							writeLine("		if(values[" + valuesIndex + "] != null)");
							writeLine("		{");
							// A boolean is bound as its string text, while a null is bound with
							// Types.BOOLEAN.
							writeLine("			ps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");
							writeLine("		}");
							writeLine("		else");
							writeLine("		{");
							writeLine("			ps.setNull(" + psIndex + " , Types.BOOLEAN);");
							writeLine("		}");
						}
						else
						{
							writeLine("		ps.setString(" + psIndex + ", values[" + valuesIndex + "]);");
		
						}
						writeLine();
					}
					
					// A data type matched by none of the branches still uses up a parameter slot
					// and a value slot, so that parameter gets no setter.
					psIndex++;
					valuesIndex++;
                }
			}
		}

		//write for sts_hash for oracle only
		writeLine("		if (StsLoaderPW.getPwDbmsType().equals(\"oracle\"))");
		writeLine("		{");
		writeLine("			/* " + tableNameShortcut +"_HASH */");
		// The hash value is parsed as a long from the values slot recorded in hashColumnIndex.
		writeLine("			ps.setLong(" + psIndex + ", Long.parseLong(values[" + hashColumnIndex + "]));");
		writeLine("		}");

		writeLine("	}");
	}

}
