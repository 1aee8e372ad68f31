/*
 * Registers the activity and dictionary tables with an StsDataManager, then routes incoming rows
 * to the right table by technology and table kind. Each table's column names come from an enum,
 * stored at the constant's ordinal, so row values line up with enum order. When the configured
 * load-file count is positive, every added row is also copied to an StsLoadFile, and sendData
 * writes those files after sending the manager's data. The constructor must finish first, since
 * the column arrays are filled and the tables registered there. Two further public methods read
 * tab-separated data files and add each row 100 times.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class StsDataInjector {

	// PW table
	private static final String TREE_NODES_TABLE_NAME_WW = "PW_WWTN_TREE_NODES_S";
	private static final String TREE_NODES_TABLE_NAME_JE = "PW_JETN_TREE_NODES_S";
	private static final String TREE_NODES_TABLE_NAME_DN = "PW_DNTN_TREE_NODES_S";

	private static final String TREE_ROOTS_TABLE_NAME_WW = "PW_WWTR_TREE_ROOT_S";
	private static final String TREE_ROOTS_TABLE_NAME_JE = "PW_JETR_TREE_ROOT_S";
	private static final String TREE_ROOTS_TABLE_NAME_DN = "PW_DNTR_TREE_ROOT_S";

	private static final String TP_COMPLETE_TREE_NODES_TABLE_NAME = "PW_TPTN_TREE_NODES_S";
	private static final String TP_ACTIVE_TREE_NODES_TABLE_NAME = "PW_TPAT_ACTIVE_TREE_NODES_S";
	private static final String TPCX_CONTEXT_TABLE_NAME = "PW_TPCX_CONTEXT";

	/**
	 * These arrays are sized by their enum's constant count and stay null-filled until the
	 * constructor's fill methods run.
	 */
	private final String[] JE_TREE_NODES_COLUMNS = new String[PWJETreeNodesColumns.values().length];
	private final String[] WW_TREE_NODES_COLUMNS = new String[PWTreeNodesColumns.values().length]; 
	private final String[] DN_TREE_NODES_COLUMNS = new String[PwDnTreeNodesColumns.values().length];
	private final String[] WW_TREE_ROOT_COLUMNS = new String[PWTreeRootColumns.values().length];
	private final String[] JE_TREE_ROOT_COLUMNS = new String[PWJETreeRootColumns.values().length];
	private final String[] DN_TREE_ROOT_COLUMNS = new String[PwDnTreeRootColumns.values().length];

	private final String[] TP_TREE_NODES_COLUMNS = new String[PWTPTreeNodesColunms.values().length];
	private final String[] TP_ACTIVE_TREE_NODES_COLUMNS = new String[PWActiveTreeNodesColunms.values().length];
	private final String[] TPCX_CONTEXT_COLUMNS = new String[PWTPCXContextColumns.values().length];

	
	/**
	 * Every table registration and record goes through this manager.
	 */
	private StsDataManager stsDataManager;
	/**
	 * Collects rows through saveForFile; sendData writes them out with writeFiles.
	 */
	private StsLoadFile stsLoadFile; 
	public StsDataInjector()
	{
		// The fill calls come before the registrations because the tables are registered with the
		// filled arrays. If any step throws, the rest are skipped and only a log entry remains,
		// but stsLoadFile below is still created.
		try
		{
			stsDataManager = new StsDataManager();
			fillJENodesTableColumnsArray();
			fillJERootsTableColumnsArray();
			fillWWNodesTableColumnsArray();
			fillWWRootsTableColumnsArray();
			fillDnNodesTableColumnsArray();
			fillDnRootsTableColumnsArray();
			fillTPTreeNodesColumnsArray();
			fillTPActiveTreeNodesColumnsArray();
			fillTPCXContextColumnsArray();
			
			stsDataManager.addActivityTable(TREE_NODES_TABLE_NAME_WW, WW_TREE_NODES_COLUMNS);
			stsDataManager.addActivityTable(TREE_NODES_TABLE_NAME_JE, JE_TREE_NODES_COLUMNS);
			stsDataManager.addActivityTable(TREE_NODES_TABLE_NAME_DN, DN_TREE_NODES_COLUMNS);
			
			stsDataManager.addActivityTable(TREE_ROOTS_TABLE_NAME_WW, WW_TREE_ROOT_COLUMNS);
			stsDataManager.addActivityTable(TREE_ROOTS_TABLE_NAME_JE, JE_TREE_ROOT_COLUMNS);
			stsDataManager.addActivityTable(TREE_ROOTS_TABLE_NAME_DN, DN_TREE_ROOT_COLUMNS);
			
			stsDataManager.addActivityTable(TP_COMPLETE_TREE_NODES_TABLE_NAME, TP_TREE_NODES_COLUMNS);
			stsDataManager.addActivityTable(TP_ACTIVE_TREE_NODES_TABLE_NAME, TP_ACTIVE_TREE_NODES_COLUMNS);
			stsDataManager.addDictionaryTable(TPCX_CONTEXT_TABLE_NAME, TPCX_CONTEXT_COLUMNS);
		}
		catch (PssInternalException e)
		{
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
		catch (Exception e)
		{
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
		
		stsLoadFile = new StsLoadFile();	
	}

	public void addCorrelationRow(String strTech, String strTable,
			String[] row, long timeSlice, String envId, String aCurrentColoring, String aUrlDimId)
	{
		
		try
		{
			// JE, WW and DN are matched ignoring case, and only NODE or ROOT selects a table. Any
			// other technology or table name adds nothing and logs nothing.
			if(strTech.equalsIgnoreCase("JE"))
			{
				if (strTable.equalsIgnoreCase("NODE"))
				{
					activityTableCorrRow(strTech, PWJETreeNodesColumns.values(), TREE_NODES_TABLE_NAME_JE,
							JE_TREE_NODES_COLUMNS, row, envId, timeSlice, aCurrentColoring, aUrlDimId);
				}
				else if (strTable.equalsIgnoreCase("ROOT"))
				{
					activityTableCorrRow(strTech, PWJETreeRootColumns.values(), TREE_ROOTS_TABLE_NAME_JE,
							JE_TREE_ROOT_COLUMNS, row, envId, timeSlice, aCurrentColoring, aUrlDimId);

				}
				
			}	
			else if(strTech.equalsIgnoreCase("WW"))
			{
				if (strTable.equalsIgnoreCase("NODE"))
				{
					activityTableCorrRow(strTech, PWTreeNodesColumns.values(), TREE_NODES_TABLE_NAME_WW,
							WW_TREE_NODES_COLUMNS, row, envId, timeSlice, aCurrentColoring, aUrlDimId);
				}
				else if (strTable.equalsIgnoreCase("ROOT"))
				{
					activityTableCorrRow(strTech, PWTreeRootColumns.values(), TREE_ROOTS_TABLE_NAME_WW,
							WW_TREE_ROOT_COLUMNS, row, envId, timeSlice, aCurrentColoring, aUrlDimId);

				}
				
			}
			else if(strTech.equalsIgnoreCase("DN"))
			{
				if (strTable.equalsIgnoreCase("NODE"))
				{
					// tableColumns is not read by activityTableCorrRow, so passing null here only
					// affects which arguments are given.
					activityTableCorrRow(strTech, PwDnTreeNodesColumns.values(), TREE_NODES_TABLE_NAME_DN,
							null, row, envId, timeSlice, aCurrentColoring, aUrlDimId);
				}
				else if (strTable.equalsIgnoreCase("ROOT"))
				{
					activityTableCorrRow(strTech, PwDnTreeRootColumns.values(), TREE_ROOTS_TABLE_NAME_DN,
							 null, row, envId, timeSlice, aCurrentColoring, aUrlDimId);

				}
				
			}
			else if(strTech.equals("TP")){
				// TP is matched case-sensitively. Any table name other than TPTN goes to the
				// active tree nodes table.
				if (strTable.equalsIgnoreCase("TPTN"))
				{
					
					activityTableCorrRow(strTech, PWTPTreeNodesColunms.values(), TP_COMPLETE_TREE_NODES_TABLE_NAME,
							TP_TREE_NODES_COLUMNS, row, envId, timeSlice, aCurrentColoring, aUrlDimId);
				}
				else
				{
					activityTableCorrRow(strTech, PWActiveTreeNodesColunms.values(), TP_ACTIVE_TREE_NODES_TABLE_NAME,
							TP_ACTIVE_TREE_NODES_COLUMNS, row, envId, timeSlice, aCurrentColoring, aUrlDimId);

				}
					
			}
		}
		catch (PssInternalException e)
		{
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
		
		catch (Exception e)
		{
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
	}

	

	/**
	 * Adds one row to the context dictionary table keyed by hashKey. envId is used only for the
	 * load-file copy, which gets empty coloring and URL dimension values.
	 */
	public void addContextRow(String[] row, long timeSlice, long hashKey, String envId)
	{
		try
		{
			
			stsDataManager.addDictionaryRecord(TPCX_CONTEXT_TABLE_NAME, timeSlice, row, hashKey);
			
			// save to .sts_load file
			int numFilesToKeep = Env.get("stc.sts-load-file-delete-ts-count", EnvDefaults.STS_LOAD_FILE_DELETE_TS_COUNT);
			// The setting is read again on every row, so changing it takes effect without
			// rebuilding this object.
			if(numFilesToKeep > 0)
			{
				stsLoadFile.saveForFile("TP", envId, TPCX_CONTEXT_COLUMNS, TPCX_CONTEXT_TABLE_NAME, timeSlice, row, "", "");
			}
		
		}
		catch (PssInternalException e)
		{
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
		
		catch (Exception e)
		{
			PsiLog.logError(new PsiLogMsg("3010475"), e);
		}
	}

	
	
	/**
	 * envId must parse as an int. Otherwise NumberFormatException reaches the caller's general
	 * catch and the row is neither added nor saved to file. The file copy takes its column list
	 * from the enum constants, not from tableColumns.
	 */
	private void activityTableCorrRow(String techType, Object[] columnList, String tableName,
			String[] tableColumns, String[] row, String envId, long timeSlice, String aCurrentColoring, String aUrlDimId)
																	throws PssInternalException
	{
		stsDataManager.addCorrelationRecord(tableName, Integer.parseInt(envId), timeSlice, row);
		
		// save to .sts_load file
		int numFilesToKeep = Env.get("stc.sts-load-file-delete-ts-count", EnvDefaults.STS_LOAD_FILE_DELETE_TS_COUNT);
		if(numFilesToKeep > 0)
		{
			stsLoadFile.saveForFile(techType, envId, columnList, tableName, timeSlice, row, aCurrentColoring, aUrlDimId);
		}
		
				
	}
	
	/**
	 * Column names are the table prefix plus the enum constant's string, so a constant X becomes
	 * "JETR_X" at X's ordinal.
	 */
	private void fillJERootsTableColumnsArray()
	{
	      PWJETreeRootColumns[] cols = PWJETreeRootColumns.values();
	      for(PWJETreeRootColumns tc : cols)
	      {
	          JE_TREE_ROOT_COLUMNS[tc.ordinal()] = "JETR_" + tc.toString();
	      }
	}

	private void fillWWRootsTableColumnsArray()
	{
	      PWTreeRootColumns[] cols = PWTreeRootColumns.values();
	      for(PWTreeRootColumns tc : cols)
	      {
		    	  WW_TREE_ROOT_COLUMNS[tc.ordinal()] = "WWTR_"
				+ tc.toString();
	      }
	}
	
	private void fillDnRootsTableColumnsArray()
	{
	      PwDnTreeRootColumns[] cols = PwDnTreeRootColumns.values();
	      for(PwDnTreeRootColumns tc : cols)
	      {
		    	  DN_TREE_ROOT_COLUMNS[tc.ordinal()] = "DNTR_" + tc;
	      }
	}
	
	private void fillJENodesTableColumnsArray()
	{
	      PWJETreeNodesColumns[] cols = PWJETreeNodesColumns.values();
	      for(PWJETreeNodesColumns tc : cols)
	      {
	          JE_TREE_NODES_COLUMNS[tc.ordinal()] = "JETN_" + tc.toString();
	      }
	}

	private void fillWWNodesTableColumnsArray()
	{
	      PWTreeNodesColumns[] cols = PWTreeNodesColumns.values();
	      for(PWTreeNodesColumns tc : cols)
	      {
		    	  WW_TREE_NODES_COLUMNS[tc.ordinal()] = "WWTN_"
				+ tc.toString();
	      }
	}
	
	private void fillDnNodesTableColumnsArray()
	{
	      PwDnTreeNodesColumns[] cols = PwDnTreeNodesColumns.values();
	      for(PwDnTreeNodesColumns tc : cols)
	      {
		    	  DN_TREE_NODES_COLUMNS[tc.ordinal()] = "DNTN_" + tc;
	      }
	}
	
	
	/**
	 * The TP tables use the enum strings with no prefix.
	 */
	private void fillTPTreeNodesColumnsArray(){
		PWTPTreeNodesColunms[] cols = PWTPTreeNodesColunms.values();
		for (PWTPTreeNodesColunms tc : cols)
		{
			TP_TREE_NODES_COLUMNS[tc.ordinal()] = tc.toString();
		}
		
	}
	
	
	private void fillTPActiveTreeNodesColumnsArray(){
		PWActiveTreeNodesColunms[] cols = PWActiveTreeNodesColunms.values();
		for (PWActiveTreeNodesColunms tc : cols)
		{
			TP_ACTIVE_TREE_NODES_COLUMNS[tc.ordinal()] = tc.toString();
		}
	}
	
	private void fillTPCXContextColumnsArray(){
		PWTPCXContextColumns[] cols = PWTPCXContextColumns.values();
		for (PWTPCXContextColumns tc : cols)
		{
			TPCX_CONTEXT_COLUMNS[tc.ordinal()] = tc.toString();
		}
	}
	 
	
	/**
	 * A PssInternalException from the manager propagates and skips the file write, while an
	 * IOException from writing the files is only logged.
	 */
	public void sendData() throws PssInternalException
	{
		stsDataManager.sendData();
		
		// write files to disk
		int numSlicesToKeep = Env.get("stc.sts-load-file-delete-ts-count", EnvDefaults.STS_LOAD_FILE_DELETE_TS_COUNT);
		if(numSlicesToKeep > 0)
		{
			try
			{
				stsLoadFile.writeFiles(numSlicesToKeep);
			}
			catch(IOException e)
			{
				PsiLog.logError("3010517", e);
			}
		}
	}

	/**
	 * Skips the first line, then fills one array row per later line with columnsNum values from
	 * tab-separated tokens. A line beyond rowNum overflows the array. When fewer lines exist, the
	 * remaining rows stay null-filled.
	 */
	private String[][] readDataFile( String fileName, int rowNum,
			int columnsNum, int timestampPlace, int pwhdPlace ) throws Exception
	{
		String[][] row = new String[rowNum][columnsNum];
		int i, counter = 0;
		String word;
		String line;
		boolean flag = true;
		String subWord;
		int mycounter = 0; // for helping to switch to next row in array !!

		BufferedReader reader = new BufferedReader( new FileReader( fileName ) );
		while( reader.ready() )
		{
			line = reader.readLine();
			if( flag )
			{
				flag = false; // to skip first line !!!
				continue;
			}
			StringTokenizer token = new StringTokenizer( line, "\t" );
			counter = 0;

			for( i = 0; i < columnsNum; i++ )
			{
				word = token.nextToken();
				// The token at position pwhdPlace or timestampPlace is dropped and the next one
				// takes its column. With pwhdPlace 2, tokens 0 and 1 fill columns 0 and 1, token 2
				// is skipped, and token 3 fills column 2.
				if( counter == pwhdPlace || counter == timestampPlace )
				{
					counter++;
					word = token.nextToken();
				}
				// Drops each token's first and last character. A token of one character throws
				// here, and a two-character token becomes the empty string, which is stored as
				// "0".
				subWord = word.substring( 1, word.length() - 1 );
				if( subWord.equals( "" ) ) // if it's empty in the line ...
					row[mycounter][i] = "0";
				else
					row[mycounter][i] = subWord;
				counter++;
			}

			// switch to next row in array !!!
			mycounter++;

		}
		reader.close();
		return row;

	}
	
	/**
	 * Reads four rows and registers the matching roots table again before adding records. Only
	 * PssInternalException is caught here; file and parse errors propagate to the caller.
	 */
	public void putRootDataFileToPW( String filename, String prefix, long timeSlice, String envId ) throws Exception
	{
		try
		{
			String[][] strTreeRoot;
			if( prefix.startsWith( "JE" ) )
			{
				strTreeRoot = readDataFile( filename, 4, WW_TREE_ROOT_COLUMNS.length, 16, 2 );
				stsDataManager.addActivityTable( TREE_ROOTS_TABLE_NAME_JE, JE_TREE_ROOT_COLUMNS );

			}
			else
			{
				strTreeRoot = readDataFile( filename, 4, WW_TREE_ROOT_COLUMNS.length, 16, 2 );
				stsDataManager.addActivityTable( TREE_ROOTS_TABLE_NAME_WW, WW_TREE_ROOT_COLUMNS );
			}

			for( int i = 0; i < strTreeRoot.length; i++ ) // for each line ...
			{

				// The timestamp, env ID and root dimension ID are written using PWTreeRootColumns
				// ordinals for both the JE and WW branches.
				strTreeRoot[i][PWTreeRootColumns.TIMESTAMP.ordinal()] = PsDateFormat.formatGMT( System.currentTimeMillis() ).toString();
				strTreeRoot[i][PWTreeRootColumns.ENV_ID.ordinal()] = envId;

				// Each row is added 100 times, differing only in root dimension ID: 7777 for j = 0
				// down to 7678 for j = 99.
				for( int j = 0; j < 100; j++ )
				{

					strTreeRoot[i][PWTreeRootColumns.ROOT_DIM_ID.ordinal()] = Integer.toString( 7777 - j );
					if( prefix.startsWith( "JE" ) )
					{
						stsDataManager.addCorrelationRecord( TREE_ROOTS_TABLE_NAME_JE, Integer.parseInt( envId ), timeSlice, strTreeRoot[i] );
					}
					else
					{
						stsDataManager.addCorrelationRecord( TREE_ROOTS_TABLE_NAME_WW, Integer.parseInt( envId ), timeSlice, strTreeRoot[i] );
					}
				}

				System.out.println( " ========= inject data to PW " + i );
			}// for i !!
			SimpleDateFormat date = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );
			Date d = new Date();
			System.out.println( date.format( d ) + " inject ROOT data to PW" );

		}
		catch( PssInternalException e )
		{
			System.out.println( "Error " + e );
		}

	}

	/**
	 * JE files give two rows with the timestamp token at position 16, and other files give nine
	 * rows with it at 15. Each row is then added 100 times, as for roots.
	 */
	public void putNodeDataFileToPW( String filename, String prefix, long timeSlice, String envId ) throws Exception
	{
		try
		{
			String[][] strTreeNode;
			if( prefix.startsWith( "JE" ) )
			{
				strTreeNode = readDataFile( filename, 2, JE_TREE_NODES_COLUMNS.length, 16, 2 );
				stsDataManager.addActivityTable( TREE_NODES_TABLE_NAME_JE, JE_TREE_NODES_COLUMNS );
			}
			else
			{
				strTreeNode = readDataFile( filename, 9, WW_TREE_NODES_COLUMNS.length, 15, 2 );
				stsDataManager.addActivityTable( TREE_NODES_TABLE_NAME_WW, WW_TREE_NODES_COLUMNS );
			}

			for( int i = 0; i < strTreeNode.length; i++ ) // for each line ...
			{
				strTreeNode[i][PWTreeNodesColumns.TIMESTAMP.ordinal()] = PsDateFormat.formatGMT( System.currentTimeMillis() ).toString();
				strTreeNode[i][PWTreeNodesColumns.ENV_ID.ordinal()] = envId;

				for( int j = 0; j < 100; j++ )
				{
					strTreeNode[i][PWTreeNodesColumns.ROOT_DIM_ID.ordinal()] = Integer.toString( 7777 - j );
					if( prefix.startsWith( "JE" ) )
					{
						stsDataManager.addCorrelationRecord( TREE_NODES_TABLE_NAME_JE, Integer.parseInt( envId ), timeSlice, strTreeNode[i] );
					}
					else
					{
						stsDataManager.addCorrelationRecord( TREE_NODES_TABLE_NAME_WW, Integer.parseInt( envId ), timeSlice, strTreeNode[i] );
					}
				}

				System.out.println( " ========= inject data to PW " + i );
			}// for i !!
			SimpleDateFormat date = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );
			Date d = new Date();
			System.out.println( date.format( d ) + " inject NODE data to PW" );

		}
		catch( PssInternalException e )
		{
			System.out.println( "Error " + e );
		}

	}
	
	public static void main( String[] args )
	{

	}

	
}
