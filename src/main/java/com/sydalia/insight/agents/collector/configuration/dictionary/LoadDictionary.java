package com.sydalia.insight.agents.collector.configuration.dictionary;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Dictionary of tables and columns read from every load*.dat file under a path, with tech codes
 * numbered in the order their table headers are read.
 */
public final class LoadDictionary {

	private Map<String, TableData> tables;
	private Map<String, Integer> techToCode;
	private Map<Integer, String> codeToTech;
	protected AppLogger logger;

	/**
	 * Load dictionary 
	 * 
	 * @param logger
	 * @param tablesFilePath
	 * @throws InsightException
	 */
	public LoadDictionary(AppLogger logger, String tablesFilePath) throws InsightException {
		BufferedReader in = null;
		String tablesFileName = null;
		int defaultArrLocation = 0;
		int techToCodeCounter = 0;
		this.logger = logger;

		tables = new HashMap<String, TableData>();
		techToCode = new HashMap<String, Integer>();
		codeToTech = new HashMap<Integer, String>();
		try {

			// A path with no matching files is reported as InsightException.
			TokFileList fieldsDatFiles = new TokFileList(tablesFilePath, "load", "dat");
			if (fieldsDatFiles.fileList().length == 0) {
				throw new FileNotFoundException();
			}
			for (int i = 0; i < fieldsDatFiles.fileList().length; i++) {
				try {
					tablesFileName=fieldsDatFiles.fileList()[i].getPath();
					in = new BufferedReader(new FileReader(tablesFileName));
					TableData td = null;
					String line;
					// A line starting with "##" is a comment, any other line starting with '#'
					// opens a new table, and every other line is a column of the current table. Empty
					// lines are skipped.
					while ((line = in.readLine()) != null) {
						if (line.length() == 0)
							continue;

						if (line.substring(0, 1).equals("#")) { // table header line ("##" lines are skipped)
							if (line.substring(1, 2).equals("#")) {
								continue;
							}
							// Reorders the finished previous table before a new one replaces it.
							if (td != null)
								td.moveIdentifiersToStartIfNeeded();
							td = new TableData(line);
							// A repeated source replaces the earlier table, but its tech codes are
							// still added again.
							tables.put(td.getSource(), td);
							// OS and VC tables get several pool codes, not their own tech code, so
							// getNumTechCodeID("OS") has no entry.
							if (td.getTechCode().equalsIgnoreCase("OS")) {
								// add specific internal tech code for OS Pools
								techToCode.put("OS_L", techToCodeCounter);
								codeToTech.put(techToCodeCounter, "OS_L");
								techToCodeCounter++;
								techToCode.put("OS_P", techToCodeCounter);
								codeToTech.put(techToCodeCounter, "OS_P");
								techToCodeCounter++;
								techToCode.put("OS_S", techToCodeCounter);
								codeToTech.put(techToCodeCounter, "OS_S");
								techToCodeCounter++;
								techToCode.put("OS_C", techToCodeCounter);
								codeToTech.put(techToCodeCounter, "OS_C");
								techToCodeCounter++;
							}
							else if (td.getTechCode().equalsIgnoreCase("VC")) {
								// add specific internal tech code for VC Pools
								techToCode.put("VC_E", techToCodeCounter);
								codeToTech.put(techToCodeCounter, "VC_E");
								techToCodeCounter++;
								techToCode.put("VC_S", techToCodeCounter);
								codeToTech.put(techToCodeCounter, "VC_S");
								techToCodeCounter++;
							}
							else {
								techToCode.put(td.getTechCode(), techToCodeCounter);
								codeToTech.put(techToCodeCounter, td.getTechCode());
								techToCodeCounter++;
							}
							defaultArrLocation = 0; //start new table
						} // end if line starts with '#'
						else { // line containing column data		
							// A column before any table header makes td null, and the
							// NullPointerException from it is not caught here. Only loaded columns
							// advance the counter.
							if (td.addColumn(new ColumnData(line, defaultArrLocation))) {
								defaultArrLocation++;
							}

						} // end else line containing column data

					} // end for each line in file
					// Reorders the last table of the file, but only when it loaded at least one
					// column.
					if (td != null) { //for tables with identifiers but without counters
						if(defaultArrLocation!=0){
							td.moveIdentifiersToStartIfNeeded();
						}
					}
					in.close();
				}
				catch (IOException e) {
					GeneralUtil.safeClose(in);
					logger.severe(e);
				}
				catch (NoSuchElementException e) {
					GeneralUtil.safeClose(in);
					logger.severe(e);
				}
				catch (IndexOutOfBoundsException e) {
					GeneralUtil.safeClose(in);
					logger.severe(e);
				} // end catch statements	
			} // end for each file (load files)

		}
		catch (FileNotFoundException e) {
			GeneralUtil.safeClose(in);
			logger.severe(e);
			throw new InsightException(new PsiLogMsg("3010230", new String[] { tablesFileName }), e);
		}

	}

	/**
	 * Throws instead of returning null for an unknown source.
	 */
	public TableData getSourceTableData(String source) throws InsightException {
		TableData tabData = tables.get(source);
		if (tabData != null) {
			return tabData;
		}
			throw new InsightException(StringUtils.replaceParam("3010233", new String[] { source }));

	}

	public ColumnData getFieldsData(String fieldName, String source) throws InsightException {

		ColumnData col = getSourceTableData(source).getColumn(fieldName);
		if (col != null) {
			return col;
		}
		throw new InsightException(new PsiLogMsg("3010234", (fieldName)));
	}

	public String getSourceTableName(String source) throws InsightException {
		return getSourceTableData(source).getTableName();
	}

	//get technology code by source
	public String getTechnologyCode(String source) throws InsightException {
		return getSourceTableData(source).getTechCode();
	}

	/**
	 * Result order follows HashMap iteration and is not stable.
	 */
	public List<TableData> getTableDataByThreadGroup(String threadGroupName) {

		List<TableData> tablesByThreadGroup = new ArrayList<TableData>();
		Iterator<TableData> it = tables.values().iterator();
		//for each table in the dictionary
		while (it.hasNext()) {
			TableData table = it.next();
			if (table.getThreadGroup().equals(threadGroupName)) {
				tablesByThreadGroup.add(table);
			}
		}
		return tablesByThreadGroup;
	}

	/**
	 * An unknown tech gives a NullPointerException on unboxing.
	 */
	public int getNumTechCodeID(String tech) {
		return techToCode.get(tech).intValue();
	}

	public String getTechCodeName(Integer id) {
		return codeToTech.get(id);
	}

}
