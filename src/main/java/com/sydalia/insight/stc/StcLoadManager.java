/*
 * Builds the XML load files for one environment and timeslice: one per table type (node, root) and
 * tech (DN, JE, WW), six in all. The constructor opens a LoadBuilder on each file and registers a
 * rowset with that table's column list from loadBuildersFields. Callers then feed rows through
 * AddRow, can append the timestamp value with addTimestamp, and finish with Save. Save closes
 * every builder, creates an empty .xok stamp file beside each file that received at least one row,
 * and deletes files with no rows. Per-file state lives in [3][4] arrays indexed by the TABLE_TYPE
 * and TECH_ID constants, so index 0 of each dimension stays unused.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.Sequence;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class StcLoadManager {
	/**
	 * Filled by the constructor for tableType 1..2 and techId 1..3; index 0 of either dimension
	 * holds null.
	 */
	LoadBuilder[][] loadBuilders;
	/**
	 * Load file names without their folder; stampFileNames holds the same names with an .xok
	 * extension.
	 */
	String[][] fileNames = new String[3][4];
	String[][] stampFileNames = new String[3][4];
	/**
	 * Counts AddRow calls per builder. The counter rises before the row is written, so a row whose
	 * write throws still counts. Save uses it to choose between stamping and deleting the file.
	 */
	int[][] loadToTable = new int[3][4];
	
	/**
	 * addTimestamp passes TS * 1000 to PsDateFormat.formatGMT.
	 */
	long TS;
	String envId;

	String loadPathFolder;

	// indexed by [tableType][techId]
	static List[][] loadBuildersFields = new List[3][4];
	
		
	/**
	 * Tech and table ids also serve as array indices, so they must stay within 1..3 and 1..2 to
	 * fit the [3][4] arrays.
	 */
	public static final int TECH_ID_WW = 1;
	public static final int TECH_ID_DN = 2;
	public static final int TECH_ID_JE = 3;
	public static final int TABLE_TYPE_NODE = 1;
	public static final int TABLE_TYPE_ROOT = 2;
		
	static {
		// DN Node table
		loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN] = new LinkedList();
    	// The order of this list is the column order handed to addRowset for PW_DNTN_TREE_NODES_T;
    	// the JE and WW lists play the same role for their tables.
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_TECH_CODE");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_ENV_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_ROOT_DIM_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_ROOT_PWII_INSTANCE_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_ACTION_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_PWII_INSTANCE_ID");
       	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_FATHER_ACTION_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_COLORING_FLAG_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_NET_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_GROSS_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_REQUESTS_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_URL_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_TIMESTAMP");
        
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_FULL_COLORING_FLAG_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_FULL_ROOT_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_USER_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_DN].add("DNTN_LOCATION_ID");
        

		
		// JE Node table
		loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE] = new LinkedList();
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_TECH_CODE");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_ENV_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_ROOT_DIM_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_ROOT_PWII_INSTANCE_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_ACTION_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_PWII_INSTANCE_ID");
       	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_FATHER_ACTION_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_COLORING_FLAG_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_NET_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_GROSS_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_REQUESTS_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_URL_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_TIMESTAMP");
        
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_FULL_COLORING_FLAG_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_FULL_ROOT_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_USER_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_JE].add("JETN_LOCATION_ID");


		
		// WW Node table
		loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW] = new LinkedList();
    	// Unlike the DN and JE node lists, the WW list has no URL_DIM_ID column and adds
    	// WWTN_FULL_DIM_ID before USER_ID; the column count is the same, but the columns differ.
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_TECH_CODE");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_ENV_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_ROOT_DIM_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_ROOT_PWII_INSTANCE_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_ACTION_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_PWII_INSTANCE_ID");
       	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_FATHER_ACTION_ID");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_COLORING_FLAG_ID");
    	
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_NET_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_GROSS_TIME_SUM");
        
    	
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_REQUESTS_SUM");
    	loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_TIMESTAMP");
        
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_FULL_COLORING_FLAG_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_FULL_ROOT_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_FULL_DIM_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_USER_ID");
        loadBuildersFields[TABLE_TYPE_NODE][TECH_ID_WW].add("WWTN_LOCATION_ID");

        
        
        
        // DN Root table
		loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN] = new LinkedList();
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_TECH_CODE");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_ENV_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_ROOT_PWII_INSTANCE_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_ROOT_DIM_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_IS_FRONT_END");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_RESPONSE_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_EXECUTIONS_SUM");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_APPTIER_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_URL_DIM_ID");
    	{
    	    loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_IS_MULTI_URL");
    	    loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_SLA_RED_SUM");
    	    loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_SLA_YELLOW_SUM");
    	    loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_SLA_GREEN_SUM");
    	    loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_SLA_NONE_SUM");
    	} 
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_DN].add("DNTR_TIMESTAMP");
    	
    	
    	// JE Root table
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE] = new LinkedList();
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_TECH_CODE");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_ENV_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_ROOT_PWII_INSTANCE_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_ROOT_DIM_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_IS_FRONT_END");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_RESPONSE_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_EXECUTIONS_SUM");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_APPTIER_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_URL_DIM_ID");
    	{
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_IS_MULTI_URL");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_SLA_RED_SUM");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_SLA_YELLOW_SUM");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_SLA_GREEN_SUM");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_SLA_NONE_SUM");
        } 
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_JE].add("JETR_TIMESTAMP");
    	

    	
    	// WW Root table
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW] = new LinkedList();
    	// The WW root list has no URL_DIM_ID or IS_MULTI_URL column and adds WWTR_FRONT_TECH_CODE,
    	// WWTR_ROOT_FULL_DIM_ID, WWTR_USER_ID and WWTR_LOCATION_ID, so TIMESTAMP is not its last
    	// column.
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_TECH_CODE");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_ENV_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_ROOT_PWII_INSTANCE_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_ROOT_DIM_ID");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_IS_FRONT_END");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_RESPONSE_TIME_SUM");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_EXECUTIONS_SUM");
    	loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_APPTIER_ID");
    	{
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_SLA_RED_SUM");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_SLA_YELLOW_SUM");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_SLA_GREEN_SUM");
            loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_SLA_NONE_SUM");
        } 
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_FRONT_TECH_CODE");
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_TIMESTAMP");
        
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_ROOT_FULL_DIM_ID");
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_USER_ID");
        loadBuildersFields[TABLE_TYPE_ROOT][TECH_ID_WW].add("WWTR_LOCATION_ID");
        
    	
	}

	/**
	 * Returns null for any id other than the three tech constants.
	 */
	String TechIdToStr(int techId) {
		switch (techId) {
		case TECH_ID_DN : 
			return "DN";
		case TECH_ID_JE : 
			return "JE";
		case TECH_ID_WW : 
			return "WW";
		}

		return null;
		
	}

	/**
	 * Case-sensitive inverse of TechIdToStr. It returns 0 for any other string, and 0 is neither a
	 * tech constant nor a filled array slot.
	 */
	int StrToTechId(String str) {
		if (str.equals("WW")) 
		{
			return TECH_ID_WW;
		}
		
		if (str.equals("DN")) 
		{
			return TECH_ID_DN;
		}

		if (str.equals("JE")) 
		{
			return TECH_ID_JE;
		}

		return 0; // error
	}
	
	
	String TableTypeToStr (int tableType) {
		switch (tableType) {
		case TABLE_TYPE_NODE : 
			return "NODE";
		case TABLE_TYPE_ROOT : 
			return "ROOT";
		}

		return null;
	}
	
	/**
	 * Example: (TABLE_TYPE_NODE, TECH_ID_JE) gives PW_JETN_TREE_NODES_T, and (TABLE_TYPE_ROOT,
	 * TECH_ID_DN) gives PW_DNTR_TREE_ROOT_T. Any tableType other than TABLE_TYPE_NODE yields the
	 * root table name.
	 */
	String GetTableName (int tableType, int techId) {
		return "PW_" + TechIdToStr(techId) +  (tableType == TABLE_TYPE_NODE ? "TN_TREE_NODES" : "TR_TREE_ROOT") + "_T";
	}
	
	
	StcLoadManager(String envId, long TS) {
		this.TS = TS;
		// If opening any file fails, the error is logged and later builders stay null; AddRow
		// skips them and Save logs an error for them.
		this.envId = new String(envId); 
			
		// Read on each construction and used as a plain prefix, so the value needs a trailing
		// separator, as the default has.
		this.loadPathFolder = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
		
		try {
			loadBuilders = new LoadBuilder[3][4];
			// Loops start at 1 to match the constant values, so the order is WW, DN, JE for node
			// tables, then the same for root tables.
			for(int tableType = 1; tableType < 3; tableType++) {
				for(int techId = 1; techId < 4; techId++) {
					fileNames[tableType][techId] = createFileName(envId, TS, tableType, techId);
					stampFileNames[tableType][techId] = XmlToXok(fileNames[tableType][techId]);
					loadToTable[tableType][techId] = 0;
					
					// Opening the FileOutputStream creates or truncates the file at once, even if
					// no row is ever added; Save later removes such files.
					loadBuilders[tableType][techId] = new LoadBuilder(new FileOutputStream(loadPathFolder + fileNames[tableType][techId]), false);
					
					// Only the stamp file name is handed over here; the stamp file itself is
					// created later by Save.
					loadBuilders[tableType][techId].addRowset(
							GetTableName(tableType,techId), 
							loadBuildersFields[tableType][techId],
							false, false, true, false, false ,false, false, stampFileNames[tableType][techId]);
					
					
				}
			}
					
		} catch (FileNotFoundException e) {
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		} catch (IOException e) {
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
	}

	
	
	/**
	 * Drops the last three characters and appends xok, so "..._load.xml" becomes "..._load.xok";
	 * this relies on the three-letter xml extension from createFileName.
	 */
	private String XmlToXok(String fileName) {
		return fileName.substring(0, fileName.length() - 3) + "xok";
	}

	/**
	 * Builds TAC_<local server>_<NODE|ROOT>_<DN|JE|WW>_<sequence>_<thread hash>_<millis>_load.xml.
	 * On a CommunicationException from SiteConfigParms, the error is logged and null is returned.
	 */
	private String createFileName(String envId, long TS, int tableType, int techId)
	{
    	try {
    		
    		SiteConfigParms sc = new SiteConfigParms();
    		String localServerName = sc.getLocalName();

    		String fileName = "TAC_" + localServerName + "_"+ TableTypeToStr(tableType) + "_" + TechIdToStr(techId) + "_" + Sequence.getInstance().getSequence() + "_" + 
    		Thread.currentThread().hashCode() + "_" + System.currentTimeMillis() + "_load." + "xml";
    		
    		return fileName;
    	} catch (CommunicationException e) {
			PsiLog.logError(new PsiLogMsg("3010475"), e);
    		
			return null;
		}
		
	}
	
	
	
	/**
	 * Precondition: tableType in 1..2 and apptierTechId in 1..3. An index of 0 finds a null slot
	 * and returns silently; larger values throw ArrayIndexOutOfBoundsException.
	 */
	public void AddRow(int apptierTechId, int tableType, List rows) {
	    
		LoadBuilder lb = loadBuilders[tableType][apptierTechId];
		// A builder left null by a failed constructor drops the row without counting it, so its
		// file is deleted rather than stamped in Save.
		if (lb == null) {
			return;
		}
		loadToTable[tableType][apptierTechId]++;
		
		try {
			lb.addRowToRowset(rows);
		} catch (LoaderException e) {
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		} catch (IOException e) {
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
	}

    public void addTimestamp(List rows) {
        // Appends to the end of rows the GMT-formatted string for TS * 1000, so call it when the
        // row has reached the position the column list expects.
        rows.add(PsDateFormat.formatGMT(TS * 1000));
    }

	/**
	 * Creates an empty stamp file in loadPathFolder; an existing file with that name is left as it
	 * is.
	 */
	private void CreateStampFile(int tableType, int techId) throws IOException 
	{
		// create the stamp file
		String stampFileName = stampFileNames[tableType][techId];
		File file = new File(loadPathFolder + stampFileName);

		if (!file.exists()) {
			file.createNewFile();
		}
	}
	
	/**
	 * For a missing file, File.delete only returns false and throws nothing.
	 */
	private void DeleteFile(int tableType, int techId) throws IOException 
	{
		String fileName = fileNames[tableType][techId];
		File file = new File(loadPathFolder + fileName);
		file.delete();
	}
	
	
	
	/**
	 * Meant to run after all AddRow calls. For each of the six builders, it flushes and closes,
	 * then stamps or deletes the file by row count. Setting lb to null after the close tells the
	 * finally block not to close again. If flush or close throws, lb is still set and the finally
	 * block closes it. A null builder throws at flushStream; the exception is caught and logged,
	 * and since its count is 0 the finally block deletes its file.
	 */
	public void Save() {
		LoadBuilder lb = null;
		for(int tableType = 1; tableType < 3; tableType++) {
			for(int techId = 1; techId < 4; techId++) {
				try {
					lb = loadBuilders[tableType][techId];
					lb.flushStream();
					lb.closeHandler();
					lb = null;
					
					// the load file was flushed and closed, so create the stamp file
					if (loadToTable[tableType][techId] > 0 ) 
					{
						CreateStampFile(tableType, techId);
						
						String type = tableType == TABLE_TYPE_NODE ? "Node" : "Root";
						String tech = techId == TECH_ID_DN ? "DN" : techId == TECH_ID_JE ? "JE" : "WW";

						PsiLog.log(PsiConstants.PSI_STC_DBG, "Created a " + tech + " " + type + " load file with " + loadToTable[tableType][techId] + " records", "StcLoadManager.java", "Save()");
					}
					else
					{
						DeleteFile(tableType, techId);
					}
				} catch (Exception e) {
					PsiLog.logError(new PsiLogMsg("3010475"), e);
				}
				finally {
					if ( lb != null) 
					{
						lb.closeHandler();
					}
					// In the normal zero-row path, the file was already deleted above, so this
					// second delete finds nothing; it matters when an exception skipped the first
					// delete.
					if (loadToTable[tableType][techId] == 0)
					{
						try {
							DeleteFile(tableType, techId);
						} catch (IOException e) {
							PsiLog.logError(new PsiLogMsg("3010475"), e);
						}
					}
				}
			}
		}		
	}

	public static void main(String[] args) {
	}
	
}
