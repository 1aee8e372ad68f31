/*
 * Generates the Java source of a loader class for one statistics table, writing it to a file or
 * returning it as text. A hash of the table name and its loadable column names sets the class and
 * file name, so any change in that column set gives a new class. generateJavaClass drives the
 * inherited writers in a fixed order: package, imports, comment, signature, constructor, data
 * members, methods and closure. All of them add to the shared javaSrcText buffer. The static
 * allTabs, set by the constructor, supplies the snapshot tables that decide whether the generated
 * class inserts through a temporary table.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.hash.ConsistentHashValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class StsTablesLoadClassesGenerator extends LoadClassesGenerator
{	
	/**
	 * Static, so every instance shares it and the most recently constructed generator decides
	 * which snapshot tables all instances see.
	 */
	private static Tables	allTabs = null;
	
	public StsTablesLoadClassesGenerator(Tables tabs)
	{
		allTabs = tabs;
	}
	
	@Override
	protected String generateJavaClass(Table stsTab, String dbmsType, boolean createOutputFile) throws PssInternalException
	{
		// The write calls below all add to this inherited buffer, so it must be emptied first or
		// text from the previous table would lead the new class.
		javaSrcText = "";	// start a fresh empty string buffer
		
		String tabName = stsTab.getName();
		// Takes the characters at indices 3 and 4, so table names need at least five characters;
		// for a name "XXXAB..." the package suffix is "AB".
		String productCode = tabName.substring(3,5);
		
		ArrayList<Column> columns = stsTab.getColumns();
		
		/*
		 * Calculate tableHashValueStr 
		 */
		tableConcatenationStr = tabName;
		// The hash input uses the same filter as setParameters and the column list of
		// m_SqlInsertTextBody: columns ending in PWHG_ID or RECIEVED_TIMESTAMP, and columns not
		// loaded, are left out.
		for (Column col: columns)
		{
			String colName = col.getName();
			if (colName.endsWith("PWHG_ID") || colName.endsWith("RECIEVED_TIMESTAMP") == true)
				continue;
			if (col.shouldLoadToPw() == false){
				continue;
			}
			
			tableConcatenationStr += "," + colName;
		}
		// The class name and file name both carry this hex value, so adding, removing or
		// reordering a loadable column yields a differently named class.
		String tableHashValueStr = Long.toHexString(ConsistentHashValue.getHashValue(tableConcatenationStr));
		
		EnhancedFile javaSrcFile = new EnhancedFile(m_outputRootDir + 
			JAVA_PACKAGE + productCode +
			File.separator + tabName + "_" + tableHashValueStr + ".java");

		//Produce package definition:
		writePackage(productCode);

		//Produce imports:
		writeImports();
		
		//Produce comment for generator:
		writeComment();
		
		//	Produce class signature:
		writeClassSignature(tabName, tableHashValueStr);
		
		//	Produce class constructor:
		writeClassConstructor(stsTab, tableHashValueStr);
		
		//	Produce data members:
		writeClassDataMembers(stsTab);
		
		//	Produce class methods:
		writeClassMethods(columns , stsTab);
		
		//	Produce class closure:
		writeClassClosure();

		//Produce produce the class completed source file:
		if (createOutputFile)
		{
			// When the file is written the buffer is cleared and the method returns an empty
			// string; only with createOutputFile false does the caller get the source text.
			javaSrcFile.createWithData(javaSrcText);

			// Production is completed. Release the java source buffer.
			javaSrcText = "";
		}
		return javaSrcText;
	}
	
	/**
	 * Emits three static helpers that choose SQL pieces when the generated class runs, by checking
	 * the DBMS type reported by StsLoaderPW.
	 */
	@Override
	protected void writeClassPrivateMethods(Table stsTab)
	{
		//	Produce private methods:
		writeLine();
		
		//getTempTableName
		writeLine("\tprivate static String getTempTableName()");
		writeLine("\t{");
		writeLine("\t\tif (StsLoaderPW.getPwDbmsType().equals(\"oracle\"))");
		// The base temp table name is computed now, at generation time; only the choice between
		// the plain name (Oracle) and the "#"-prefixed name is made at run time.
		writeLine("\t\t\treturn \"" + getTempTableName(stsTab.getName()) + "\";");
		writeLine();
		writeLine("\t\treturn \"#" + getTempTableName(stsTab.getName()) + "\";");
		writeLine("\t}");
		writeLine();

		//getOptionFunction
		writeLine("\tprivate static String getOptionFunction()");
		writeLine("\t{");
		// Only databases other than Oracle and Postgres get the query hint appended; for those two
		// the helper returns an empty string.
		writeLine("\t\tif (StsLoaderPW.getPwDbmsType().equals(\"oracle\") || StsLoaderPW.getPwDbmsType().equals(\"postgres\"))");
		writeLine("\t\t\treturn \"\";");
		writeLine();
		writeLine("\t\treturn \" OPTION (KEEPFIXED PLAN) \";");
		writeLine("\t}");		// end of method
		writeLine();
		
		//getNoLogging
		writeLine("\tprivate static String getNoLogging()");
		writeLine("\t{");
		writeLine("\t\tif (StsLoaderPW.getPwDbmsType().equals(\"oracle\"))");
		writeLine("\t\t\treturn \"NOLOGGING \";");
		writeLine();				
		writeLine("\t\treturn \"\";");
		writeLine("\t}");		// end of method
	}					
	
	/**
	 * Emits the public overrides; most return fields built by writeClassDataMembers, while
	 * getCreateTemporaryTableText and hasSummary are settled here from table metadata.
	 */
	@Override
	protected void writeClassPublicMethods(ArrayList<Column> columns, Table stsTab)
	{
		writeLine();
		
		//	Produce getAdditionalDMLsTexts
		writeLine("\t@Override");
		// The emitted method ignores sliceStartTime and always returns the same static array.
		writeLine("\tpublic String[] getAdditionalDMLsTexts(long sliceStartTime)");
		writeLine("\t{");
		writeLine("\t\treturn m_AdditionalTexts;");				
		writeLine("\t}");		// end of method
		writeLine();

		
		//	Produce getSqlInsertStatementText
		writeLine("\t@Override");
		writeLine("\tpublic String getSqlInsertStatementText(long sliceStartTime)");
		writeLine("\t{");
		writeLine("\t\treturn m_SqlInsertText;");				
		writeLine("\t}");		// end of method
		writeLine();

		
		//	Produce getTableType
		writeLine("\t@Override");
		writeLine("\tpublic String getTableType()");
		writeLine("\t{");
		writeLine("\t\treturn " + Table.class.getSimpleName() + ".TYPE_STATISTICS;");				
		writeLine("\t}");		// end of method
		writeLine();
		
		//	Produce getCreateTemporaryTableText
		writeLine("\t@Override");
		writeLine("\tpublic String getCreateTemporaryTableText()");
		writeLine("\t{");
		
		// The name is passed without "#"; getSqlServerTempTableCreationText adds the prefix,
		// matching what the emitted getTempTableName returns for non-Oracle databases.
		String oracleTempTableName = "", creationSqlServer = "";
		
		ArrayList<Table> snapshots = allTabs.getSnapshotsTablesByStsTable(stsTab.getName());
		// A temp table is only needed when the table has snapshot tables; otherwise the emitted
		// method always returns null, and on Oracle it returns null too.
		if (snapshots.size() > 0)
		{
			oracleTempTableName = getTempTableName(stsTab.getName());	
			creationSqlServer = getSqlServerTempTableCreationText(stsTab, oracleTempTableName);
			writeLine("\t\tif (StsLoaderPW.getPwDbmsType().equals(\"oracle\"))");
			writeLine("\t\t\treturn null;");
			writeLine();				
			writeLine("\t\treturn \"" + creationSqlServer + "\";");						
		}
		else
		{
			writeLine("\t\treturn null;");
		}
		
		writeLine("\t}");		// end of method
		writeLine();
		
		
		//	Produce getSnapshotTables
		writeLine("\t@Override");
		writeLine("\tpublic HashMap<String, String> getSnapshotTables()");
		writeLine("\t{");
		writeLine("\t\treturn m_snapshotMap;");				
		writeLine("\t}");		// end of method
		writeLine();
		
		//	Produce hasSummary
		writeLine("\t@Override");
		writeLine("\tpublic boolean hasSummary()");
		writeLine("\t{");
	
		// If "T" is not among SUMMARY_LITERALS, the index stays 0 and the first summary level is
		// checked instead.
		int literalIndex = 0;
		for(int i = 0 ; i < StatisticsTable.SUMMARY_LITERALS.length ; i++)
		{
			if(StatisticsTable.SUMMARY_LITERALS[i].equals("T"))
			{
				literalIndex = i;
				break;
			}
		}
		
		// Requires stsTab to be a StatisticsTable; the answer is fixed into the generated code as
		// a literal true or false.
		if(((StatisticsTable)stsTab).getSummaryLevelTables()[literalIndex] == null)
			writeLine("\t\treturn false;");
		else
		{
			writeLine("\t\treturn true;");
		}
		writeLine("\t}");		// end of method
		writeLine();
		
		//	Produce setParameters
		writeLine("\t@Override");
		writeLine("\tpublic void setParameters(PreparedStatement ps, String[] values) throws Exception");
		writeLine("\t{");
		
		String colName, colDataType, colIsTruncated;
		Integer colDataLength;
		boolean colIsNullable;
		// Parameters 1 and 2 belong to the two leading RECIEVED_TIMESTAMP and PWHG_ID columns of
		// m_SqlInsertTextBody, so table columns bind from 3 while their values start at values[0];
		// the first loadable column binds ps index 3 from values[0].
		int psIndex = 3;
		int valuesIndex = 0;
		for (Column col: columns)
		{
			colName = col.getName();
			// This filter must stay identical to the one in generateJavaClass and
			// writeClassDataMembers, or parameter positions and column names drift apart.
			if (colName.endsWith("RECIEVED_TIMESTAMP") || colName.endsWith("PWHG_ID") == true)
				continue;
			if (col.shouldLoadToPw() == false){
				continue;
			}		
	
			colDataType = col.getDataType();
			colDataLength = col.getDataLength();
			colIsNullable = col.isNullable();
			colIsTruncated = col.getTruncated();
			
			writeLine("\t\t/* " + colName + " */");	

			// A data type matching no branch emits only the name comment but still uses up a
			// parameter and a value index below.
			if(colDataType.equals("INTEGER") || colDataType.equals("NUMBER"))
			{
				generateIntegerDataTypeCode(colDataLength, colIsNullable, psIndex, valuesIndex , col);
			}			
			else if(colDataType.equals("FLOAT") || colDataType.equals("DECIMAL"))
			{
				generateFloatDataTypeCode(colIsNullable, psIndex, valuesIndex);
			}
			else if(colDataType.equals("CHAR") || colDataType.equals("VARCHAR"))
			{
				generateVarcharDataTypeCode(colDataLength,colIsNullable,colIsTruncated, psIndex,valuesIndex);
			}
			else if(colDataType.equals("NVARCHAR"))
			{
				generateNvarcharDataTypeCode(colDataLength,colIsNullable, psIndex,valuesIndex);
			}
			else if(colDataType.equals("TIMESTAMP"))
			{
				generateTimestampDataTypeCode(colIsNullable, psIndex,valuesIndex);
			}
			else if(colDataType.equals("BOOLEAN"))
			{
				generateBooleanDataTypeCode(colIsNullable, psIndex,valuesIndex);
			}
			
			// Both indexes advance together for each column that passed the filter, so values must
			// be ordered like the loadable columns.
			psIndex++;
			valuesIndex++;
		}		
		
		writeLine("\t}");		// end of method
	}

	/**
	 * Boolean values are bound as strings; a nullable column gets a null check that binds
	 * Types.BOOLEAN null.
	 */
	private void generateBooleanDataTypeCode(boolean colIsNullable,int psIndex,int valuesIndex)
	{
		if(colIsNullable)
		{
			writeLine("\t\tif(values[" + valuesIndex + "] != null)");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setString(" + psIndex + ", " + "values[" + valuesIndex + "]); ");
			writeLine("\t\t}");
			writeLine("\t\telse");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setNull(" + psIndex + " , Types.BOOLEAN);");
			writeLine("\t\t}");
		}
		else 
			writeLine("\t\tps.setString(" + psIndex + ", values[" + valuesIndex + "]);");
		
		writeLine();
	}

	private void generateTimestampDataTypeCode(boolean colIsNullable,int psIndex, int valuesIndex)
	{
		if(colIsNullable)
		{
			writeLine("\t\tif(values[" + valuesIndex + "] != null)");
			writeLine("\t\t{");
			// The value string is turned into a timestamp by PsDateFormat.parse when the generated
			// class runs.
			writeLine("\t\t\tps.setTimestamp(" + psIndex + ", PsDateFormat.parse(values[" + valuesIndex + "]));");
			writeLine("\t\t}");
			writeLine("\t\telse");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setNull(" + psIndex + " , Types.TIMESTAMP);");
			writeLine("\t\t}");
		}
		else 
			writeLine("\t\tps.setTimestamp(" + psIndex + ", PsDateFormat.parse(values[" + valuesIndex + "]));");
		
		writeLine();
	}

	/**
	 * With a known length the emitted code bounds the value through StsLoaderPW.truncate with that
	 * length; with none it is passed through as is.
	 */
	private void generateNvarcharDataTypeCode(Integer colDataLength,boolean colIsNullable,int psIndex,int valuesIndex)
	{
		if(colIsNullable)
		{
			writeLine("\t\tif(values[" + valuesIndex + "] != null)");
			writeLine("\t\t{");
			
			if (colDataLength == null)
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");	
			}
			else
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", StsLoaderPW.truncate(values[" + valuesIndex + "], " + colDataLength + "));");		
			}
			
			writeLine("\t\t}");
			writeLine("\t\telse");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setNull(" + psIndex + " , Types.VARCHAR);");
			writeLine("\t\t}");
		}
		else
		{
			if (colDataLength == null)
			{
				writeLine("\t\tps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");	
			}
			else
			{
				writeLine("\t\tps.setString(" + psIndex + ", StsLoaderPW.truncate(values[" + valuesIndex + "], " + colDataLength + "));");		
			}
		}
		
		writeLine();
	}

	/**
	 * A null truncation mode passes the value through; "prefix" keeps the last colDataLength/3
	 * characters and any other mode keeps the first ones. For length 30 the limit is 10, so a
	 * 15-character value under "prefix" keeps its final 10 characters. colDataLength must be set
	 * whenever a mode is given, as it is unboxed for the limit.
	 */
	private void generateVarcharDataTypeCode(Integer colDataLength,boolean colIsNullable,String colIsTruncated,int psIndex,int valuesIndex)
	{

		if(colIsNullable)
		{
			writeLine("\t\tif(values[" + valuesIndex + "] != null)");
			writeLine("\t\t{");
			
			if (colIsTruncated == null)
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");	
			}
			else if (colIsTruncated.equals("prefix"))
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", " +
						  "values[" + valuesIndex + "].length() > " + ((colDataLength / 3)) + 
						  " ? values[" + valuesIndex + "].substring(values[" + valuesIndex + 
						  "].length() - " + ((colDataLength / 3)) + 
						  ") : values[" + valuesIndex + "]); ");
			}
			else
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", " +
						  "values[" + valuesIndex + "].length() > " + ((colDataLength / 3)) + 
						  " ? values[" + valuesIndex + "].substring(0, " + ((colDataLength / 3)) + 
						  ") : values[" + valuesIndex + "]); ");			
			}
			
			writeLine("\t\t}");
			writeLine("\t\telse");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setNull(" + psIndex + " , Types.VARCHAR);");
			writeLine("\t\t}");				
		}
		else
		{
			if (colIsTruncated == null)
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", values[" + valuesIndex + "]); ");	
			}
			else if (colIsTruncated.equals("prefix"))
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", " +
						  "values[" + valuesIndex + "].length() > " + ((colDataLength / 3)) + 
						  " ? values[" + valuesIndex + "].substring(values[" + valuesIndex + 
						  "].length() - " + ((colDataLength / 3)) + 
						  ") : values[" + valuesIndex + "]); ");
			}
			else
			{
				writeLine("\t\t\tps.setString(" + psIndex + ", " +
						  "values[" + valuesIndex + "].length() > " + ((colDataLength / 3)) + 
						  " ? values[" + valuesIndex + "].substring(0, " + ((colDataLength / 3)) + 
						  ") : values[" + valuesIndex + "]); ");			
			}
		}
		
		writeLine();
	}

	/**
	 * Emits a parse to double, binding Types.DOUBLE as null when a nullable value is absent.
	 */
	private void generateFloatDataTypeCode(boolean colIsNullable,int psIndex,int valuesIndex)
	{
		if(colIsNullable)
		{
			writeLine("\t\tif(values[" + valuesIndex + "] != null)");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setDouble(" + psIndex + ", " + "Double.parseDouble(values[" + valuesIndex + "])" + ");");
			writeLine("\t\t}");
			writeLine("\t\telse");
			writeLine("\t\t{");
			writeLine("\t\t\tps.setNull(" + psIndex + " , Types.DOUBLE);");
			writeLine("\t\t}");
		}
		else 
			writeLine("\t\tps.setDouble(" + psIndex + ", " + "Double.parseDouble(values[" + valuesIndex + "])" + ");");
		
		writeLine();
	}

	private void generateIntegerDataTypeCode(Integer colDataLength,boolean colIsNullable,int psIndex,int valuesIndex , Column col)
	{
		// The declared length picks the Java type: 0 to 9 gives int, 10 to 19 gives long, above 19
		// gives double; a length of 12 emits setLong. A null or negative length emits nothing but
		// the blank line.
		if (colDataLength != null && colDataLength >= 0 && colDataLength <= 9)
		{
			if(colIsNullable)
			{
				writeLine("\t\tif(values[" + valuesIndex + "] != null)");
				writeLine("\t\t{");
				// A normalized column binds the cache's sequence for the value instead of the
				// parsed number; the field name from characters 3 to 6 must match the one declared
				// by writeClassConstructor. Normalization is only handled in the int range.
				if(col.getNormalizedValue() == null)
					writeLine("\t\t\tps.setInt(" + psIndex + ", " + "Integer.parseInt(values[" + valuesIndex + "])" + ");");
				else
					writeLine("\t\t\tps.setInt(" + psIndex + ", " + "m_normalizedCache" + col.getNormalizedValue().substring(3,7) + ".getSequance(values[" + valuesIndex + "]).intValue());");
				writeLine("\t\t}");
				writeLine("\t\telse");
				writeLine("\t\t{");
				writeLine("\t\t\tps.setNull(" + psIndex + " , Types.NUMERIC);");
				writeLine("\t\t}");
			}
			else 
			{
				if(col.getNormalizedValue() == null)
					writeLine("\t\tps.setInt(" + psIndex + ", " + "Integer.parseInt(values[" + valuesIndex + "])" + ");");
				else
					writeLine("\t\tps.setInt(" + psIndex + ", " + "m_normalizedCache" + col.getNormalizedValue().substring(3,7) + ".getSequance(values[" + valuesIndex + "]).intValue());");
			}

		}
		else if (colDataLength != null && colDataLength > 9 && colDataLength <= 19)
		{
			if(colIsNullable)
			{
				writeLine("\t\tif(values[" + valuesIndex + "] != null)");
				writeLine("\t\t{");
				writeLine("\t\t\tps.setLong(" + psIndex + ", " + "Long.parseLong(values[" + valuesIndex + "])" + ");");
				writeLine("\t\t}");
				writeLine("\t\telse");
				writeLine("\t\t{");
				writeLine("\t\t\tps.setNull(" + psIndex + " , Types.NUMERIC);");
				writeLine("\t\t}");
			}
			else 
				writeLine("\t\tps.setLong(" + psIndex + ", " + "Long.parseLong(values[" + valuesIndex + "])" + ");");
		}
		else if (colDataLength != null && colDataLength > 19) 
		{
			if(colIsNullable)
			{
				writeLine("\t\tif(values[" + valuesIndex + "] != null)");
				writeLine("\t\t{");
				writeLine("\t\t\tps.setDouble(" + psIndex + ", " + "Double.parseDouble(values[" + valuesIndex + "])" + ");");
				writeLine("\t\t}");
				writeLine("\t\telse");
				writeLine("\t\t{");
				writeLine("\t\t\tps.setNull(" + psIndex + " , Types.DOUBLE);");
				writeLine("\t\t}");
			}
			else 
				writeLine("\t\tps.setDouble(" + psIndex + ", " + "Double.parseDouble(values[" + valuesIndex + "])" + ");");
		}
		
		writeLine();
	}
	
	/**
	 * Builds, as Java source text, the INSERT ... SELECT that fills one snapshot table from the
	 * temp table, for the m_snapshotMap entries.
	 */
	private String getSnapshotSqlInsertText(Table snapshotTab)
	{
		StringBuffer sqlInsertTextBuf = new StringBuffer();
		
		String tableName = snapshotTab.getName();
		ArrayList<Column> columns = snapshotTab.getColumns();
		
		//	Produce text part
		writeLine2Buffer(sqlInsertTextBuf, 5, "\"INSERT INTO " + tableName + " \" + getNoLogging() + \"(\" + ");	
		
		// Throws for a table with no columns; the last column is found by name, so column names
		// must be unique for the closing branch to run once.
		Column lastCol = columns.get(columns.size() - 1);
		
		String colName, lastColName, snapshotColName;
		
		for (Column col: columns)
		{
			colName = col.getName();			
			lastColName = lastCol.getName();

			// Closing the column list also triggers the SELECT part, which walks every column
			// again and selects each loaded column's source expression rather than its name.
			if (colName.equals(lastColName))
			{
				if (col.shouldLoadToPw())
				{
					writeLine2Buffer(sqlInsertTextBuf, 6, "\"" + colName + ") \" +");
				}
				else
				{
					/*
					 * Remove the ", \" +" from the last line and replace it with ") \" +"
					 */
					sqlInsertTextBuf = replaceLastCommaWith(")", sqlInsertTextBuf);
				}
				
				writeLine2Buffer(sqlInsertTextBuf, 5, "\"SELECT \" +");
				
				for (Column snapshotCol : columns)
				{
					snapshotColName = snapshotCol.getName();
					
					if (snapshotColName.equals(lastColName))
					{
						if (snapshotCol.shouldLoadToPw())
						{
							writeLine2Buffer(sqlInsertTextBuf, 6, "\"" + snapshotCol.getSource() + " \" +");
						}
						else
						{
							/*
							 * Remove the ", \" +" from the last line and replace it with " \" +"
							 */
							sqlInsertTextBuf = replaceLastCommaWith("", sqlInsertTextBuf);
						}
						
						// Each optional clause is passed with its keyword, taken from the snapshot
						// table's own metadata, and FROM always names the temp table resolved at
						// run time.
						condWwriteLine2Buffer(sqlInsertTextBuf, 5 , "FROM" ,"\" + getTempTableName() + \"");
						condWwriteLine2Buffer(sqlInsertTextBuf, 5 , "WHERE", snapshotTab.getWhereClause());
						condWwriteLine2Buffer(sqlInsertTextBuf, 5 , "GROUP BY", snapshotTab.getGroupBy());
						condWwriteLine2Buffer(sqlInsertTextBuf, 5 , "HAVING", snapshotTab.getHavingClause());
						condWwriteLine2Buffer(sqlInsertTextBuf, 5 , "ORDER BY", snapshotTab.getInsertOrderBy());	
							
						// Drops the next-to-last character of the buffer before the
						// option-function call is appended to the expression.
						sqlInsertTextBuf.deleteCharAt(sqlInsertTextBuf.length() - 2);
						writeLine2Buffer(sqlInsertTextBuf, 5, " + getOptionFunction()");
					}
					else
					{
						if (snapshotCol.shouldLoadToPw())
						{
							writeLine2Buffer(sqlInsertTextBuf, 6, "\"" + snapshotCol.getSource() + ", \" +");
						}
					}
				}
			}
			else
			{				
				if (col.shouldLoadToPw())
				{
					writeLine2Buffer(sqlInsertTextBuf, 6, "\"" + colName + ", \" +");
				}
			}					
		}
		
		return sqlInsertTextBuf.toString();
	}

	/**
	 * Lists every column of the statistics table, including ones not loaded and the PWHG_ID and
	 * RECIEVED_TIMESTAMP ones, with its mssql type and default, separated by commas.
	 */
	private String getSqlServerTempTableCreationText(Table stsTab, String tmpTabName)
	{
		StringBuffer createTableStrBuf = new StringBuffer();
		
		String tmpTableName = "#" + tmpTabName;
		createTableStrBuf.append("CREATE TABLE " + tmpTableName + " (");
		
	    int counter = 0;
		for (Column currColumn : stsTab.getColumns())
		{
			// The counter makes the first column go in without a leading comma.
			if (counter > 0)
				createTableStrBuf.append(",");
			
			createTableStrBuf.append(currColumn.getName() + " " + 
									currColumn.getDBMSSpecificDataType("mssql", null) + " " +
									currColumn.getDBMSSpecificDefault("mssql", null));	
		    
			counter++;
		}
			
		createTableStrBuf.append(")");
	    
	    return createTableStrBuf.toString();
	}
	
	private String getTempTableName(String stsTabName)
	{
		// Keeps at most 23 characters from index 3 and then the last character; for a 10-character
		// name that is indices 3 to 8 plus 9, the whole tail, and names of 27 or more characters
		// are cut to a 28-character result. Names need at least four characters.
		return "TMP_" + String.valueOf(stsTabName.toCharArray(), 3, Math.min(24, stsTabName.length() - 3) - 1) + stsTabName.substring(stsTabName.length() - 1);
	}

	/**
	 * Fields and constructor are emitted only when some column is normalized; otherwise nothing is
	 * written and the generated class keeps its default constructor.
	 */
	protected void writeClassConstructor(Table table, String tableHashValueStr)
	{
		HashSet<String> normTabNamesSet = new HashSet<String>();
		for(Column col : table.getColumns())
		{
			String normTabName = col.getNormalizedValue();
			if(normTabName != null)
			{
				normTabNamesSet.add(normTabName);
			}						
		}
		
		if(normTabNamesSet.size() == 0)
			return;

		for(String normTabName : normTabNamesSet)
		{
			// Each normalized table name yields one field named from its characters 3 to 6, so
			// names need at least seven characters and those four characters must differ between
			// tables used by one statistics table.
			writeLine("\tprivate final NormalizedCache m_normalizedCache" + normTabName.substring(3,7) + ";");			
		}
		writeLine();
		
		writeLine("\tpublic " + table.getName() + "_" + tableHashValueStr + "() throws PssInternalException, SQLException");
		writeLine("\t{");
		// Iterates the same set as the field loop, so each declared final field is assigned
		// exactly once.
		for(String normTabName : normTabNamesSet)
		{
			writeLine("\t\tm_normalizedCache" + normTabName.substring(3,7) + " = NormalizedCache.getCache(" + "\"" + normTabName + "\"" + ");");
		}
		writeLine("\t}");
		writeLine();
	}
	
	@Override
	protected void writeClassDataMembers(Table table)
	{
		//	Produce data members:

		String tableName = table.getName();
		String colName, lastColName;
		ArrayList<Column> columns = table.getColumns();
		
		//	1. m_snapshotMap
		ArrayList<Table> snapshots = allTabs.getSnapshotsTablesByStsTable(tableName);
		// The map is an anonymous HashMap subclass filled in an instance initializer with one
		// entry per snapshot table, keyed by name, holding its INSERT ... SELECT text.
		writeLine("\tprivate final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5)");
		writeLine("\t{");
		writeLine("\t\tprivate static final long serialVersionUID = 1L;");
		writeLine("\t\t{");
		for (Table snapshotTab : snapshots)
		{
			writeLine("\t\t\tput(\"" + snapshotTab.getName() + "\",");
			
			String snapshotSqlInsertText = getSnapshotSqlInsertText(snapshotTab);
			
			writeLine(snapshotSqlInsertText + "\t" + "\t" + "\t" + ");");
		}
		writeLine("\t\t}");
		writeLine("\t};");
		writeLine();
		
		//	2. Produce m_SqlInsertTextBody
		writeLine("\tprivate static final String m_SqlInsertTextBody = \" (\"+");
		// The two leading columns are named from characters 3 to 6 of the table name rather than
		// taken from the column list, so the table name needs at least seven characters.
		String shortcut = tableName.substring(3,7);
		writeLine("\t\t\"" + shortcut + "_RECIEVED_TIMESTAMP" + ", \" +");
		writeLine("\t\t\"" + shortcut + "_PWHG_ID" + ", \" +");
		
		// For columns A_RECIEVED_TIMESTAMP, A_PWHG_ID, X and Y, all loaded, the body lists the two
		// prefixed columns then X and Y, and the placeholders count the first three loaded columns
		// plus one for Y, giving four.
		Column lastCol = columns.get(columns.size() - 1);
		for (Column col: columns)
		{
			colName = col.getName();	
			lastColName = lastCol.getName();
			
			if (colName.equals(lastColName))
			{
				StringBuffer questionMarkStr = new StringBuffer();
				
				// Placeholders count every loaded column except the last, including the PWHG_ID
				// and RECIEVED_TIMESTAMP ones that stand for the two leading names.
				for(int i = 0 ; i < columns.size() - 1 ; i++)
				{
					if(columns.get(i).shouldLoadToPw())		{	questionMarkStr.append("?,");	}
				}
				
				// The branches close the list three ways: a plain loaded last column adds its
				// name; a loaded suffix column removes the previous comma but keeps its
				// placeholder; an unloaded one also drops the trailing comma of the placeholders.
				if (!colName.endsWith("RECIEVED_TIMESTAMP") && !colName.endsWith("PWHG_ID") && col.shouldLoadToPw())
				{
					writeLine("\t\t\"" + colName + ") VALUES(" + questionMarkStr.toString() +  "?)\";");
				}
				else if (col.shouldLoadToPw())
				{
					removeLastComma();
					writeLine("\t\t\") VALUES(" + questionMarkStr.toString() + "?)\";");
				}
				else
				{
					// The last column is not loaded: drop the trailing comma of the placeholders too
					removeLastComma();
					writeLine("\t\t\") VALUES(" + questionMarkStr.toString().substring(0, questionMarkStr.toString().length() - 1) + ")\";");
				}
			}			
			else
			{
				if (colName.endsWith("RECIEVED_TIMESTAMP") || colName.endsWith("PWHG_ID") == true)
					continue;
				
				if (col.shouldLoadToPw() == false){			
					continue;
				}

				writeLine("\t\t\"" + colName + ", \" +");
			}
		}		
				
		//	3. Produce m_AdditionalTexts
		writeLine();
		
		// With snapshot tables, a follow-up statement copies the loaded columns from the temp
		// table into the statistics table itself, here without skipping the PWHG_ID and
		// RECIEVED_TIMESTAMP columns.
		if (snapshots.size() <= 0)
		{
			writeLine("\tprivate static final String[] m_AdditionalTexts = {};");
		}
		else
		{
			String orderByClause = "";
			// The ORDER BY clause is built from the table's own setting and added only when that
			// setting is present.
			if(table.getInsertOrderBy() != null)
				orderByClause = " + " + "\" ORDER BY " + table.getInsertOrderBy() + "\"";
			
			writeLine("\tprivate static final String[] m_AdditionalTexts = {");
			writeLine("\t\t\"INSERT INTO " + tableName + " \" + getNoLogging() + \"(\" +");
			
			for (Column col: columns)
			{
				colName = col.getName();
				lastColName = lastCol.getName();
	
				if (colName.equals(lastColName))				
				{
					if (col.shouldLoadToPw())
					{
						writeLine("\t\t\t\"" + colName + ") \" +");
					}
					else
					{
						/*
						 * Remove the ", \" +" from the last line and replace it with ") \" +"
						 */
						removeLastComma();
						writeLine("\t\t\t\") \" +");
					}
					
					writeLine("\t\t\"SELECT \" +");
					
					for (Column col2: columns)
					{
						String colName2 = col2.getName();					
						
						if (colName2.equals(lastColName))
						{
							if (col2.shouldLoadToPw())
							{
								writeLine("\t\t\t\"" + colName2 + " \" +");
							}
							else
							{
								/*
								 * Remove the ", \" +" from the last line and replace it with " \" +"
								 */
								removeLastComma();
								writeLine("\t\t\t\" \" +");
							}
							
							writeLine("\t\t\"FROM \" + getTempTableName()" + orderByClause);
							writeLine("\t\t + getOptionFunction()");
						}
						else
						{
							if (col2.shouldLoadToPw())
							{
								writeLine("\t\t\t\"" + colName2 + ", \" +");
							}
						}
					}			
				}
				else
				{
					if (col.shouldLoadToPw())
					{
						writeLine("\t\t\t\"" + colName + ", \" +");
					}
				}					
			}								
						
			writeLine("\t\t};");
		}
		
		//	4. Produce m_SqlInsertText
		writeLine();
		// Without snapshot tables rows go straight into the statistics table; with them they go
		// into the temp table that the snapshot and additional statements read from.
		if (snapshots.size() <= 0)
		{
			writeLine("\tprivate static final String m_SqlInsertText = \"INSERT INTO " + tableName + " \" + getNoLogging() + m_SqlInsertTextBody;");	
		}
		else
		{
			writeLine("\tprivate static final String m_SqlInsertText = \"INSERT INTO \" + getTempTableName() + \" \" + getNoLogging() + m_SqlInsertTextBody;");	
		}
		
		writeLine();
	}
	
	@Override
	protected void writeImports()
	{
		//Produce imports:
		
		writeLine("import java.sql.*;");
		writeLine("import java.util.*;");		
		writeLine();
		writeLine("import com.sydalia.shared.dbms.normalize.*;");
		writeLine("import com.sydalia.shared.util.exception.*;");
		writeLine("import com.sydalia.shared.dbms.nrt.loader.*;");
		writeLine("import com.sydalia.shared.ddml.tables.*;");
		writeLine("import com.sydalia.shared.util.string.*;");
		writeLine("import com.sydalia.shared.util.time.*;");
		writeLine();
			
	}	
}
