/*
 * Dumps the tables listed in a properties file to one text file per table, under dbData in the
 * export directory. executeAction loads the list, opens one database helper and extracts each
 * table in turn. The helper's connection is closed whether the export succeeds or fails. Each row
 * is written as a marked block that ImportDBData's createSQLListFromTableFile and
 * importTableDataToDatabase read back.
 */
package com.sydalia.portal.data.exportActions;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.data.utility.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExportDBData extends ExportAction {
	private static final Logger m_logger = Logger.getLogger(ExportDBData.class.getName());
	public final static String DB_Tables_File_V22 = "TablesNames-4.2.2.properties";
	public final static String DB_Tables_File_V9 = "TablesNames-5.2.3.properties";
		
	/**
	 * This file is used when the constructor gets null or an empty string.
	 */
	private String m_dbTablesFile = DB_Tables_File_V22;
			
	public ExportDBData(File outputDir, String dbTablesFile) {
		super(outputDir);
		if (dbTablesFile != null && !"".equals(dbTablesFile)) {
			m_dbTablesFile = dbTablesFile;
		}		
	}
	
	@Override
	public boolean executeAction() {		
		LiferayDBUtil liferayDBUtil = null;
		try {
			Properties props = Utils.loadPropertiesFile(Utils.ABS_SERVER_PATH + "/webapps/export-utility/resources/"+m_dbTablesFile);

			File fileDB = new File(m_outputDir+"/"+"dbData");
			if (!fileDB.exists()) {
				fileDB.mkdirs();
			}

			liferayDBUtil = new LiferayDBUtil();
			
			// Only the property values, which are the table names, are used. Properties iterates
			// in hash order, so tables are not exported in file order.
			for (Map.Entry<Object, Object> entry : props.entrySet() ){
				extractTableDataToFile(liferayDBUtil, entry.getValue().toString());
			}
			
		} catch (Exception ex) {
			m_logger.error(ex);
			return false;
		} finally {
			if (liferayDBUtil != null) {
				liferayDBUtil.closeConnection();
			}
		}
		return true;
	}

	private boolean extractTableDataToFile(LiferayDBUtil liferayDBUtil,	String table) throws Exception {
		FileWriter outFile = null;
		try {			
			outFile = new FileWriter(m_outputDir+"/"+"dbData" +"/"+table+".sql");
			
			ResultSet tableRows = liferayDBUtil.executeQuery("SELECT * FROM " + table + " ");
			ResultSetMetaData rsmd = tableRows.getMetaData();
			int numOfCol = rsmd.getColumnCount();
			while(tableRows.next()){
				StringBuilder insertStatement=new StringBuilder();
				insertStatement.append("$BEGIN_INSERT$");
				insertStatement.append("\n");
				for (int i=1; i<=numOfCol;i++){
					if (i!=1){
						insertStatement.append("!~space~!");
					}
					appendValue(insertStatement, tableRows.getObject(i));
				}
				insertStatement.append("!~space~!\n");
				insertStatement.append("$END_INSERT$");
				insertStatement.append("\n");
				outFile.append(insertStatement);
				
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (outFile != null) {
					outFile.close();
				}
			} catch (IOException ioe) {
				throw ioe;
			}
		}
		return true;
	}

	/**
	 * Booleans become TRUE or FALSE, Timestamp and java.sql.Date values become epoch milliseconds,
	 * null becomes the text NULL, and other values are appended as they are.
	 */
	private void appendValue(StringBuilder insertStatement, Object value) {
		if (value != null) {
			if (value instanceof Boolean) {
				insertStatement.append(value.toString().toUpperCase());
			} else {
				if (value instanceof Timestamp) {
					value = ((Timestamp) value).getTime();
				}
				if (value instanceof Date) {
					value = ((Date) value).getTime();
				}
				insertStatement.append(value);
			}
		} else {
			insertStatement.append("NULL");
		}
	}
}
