/*
 * Sends each input record to one of two outputs, chosen once at construction. With summarizing on,
 * values go into summary records storage that uses dictionary tag names as column aliases.
 * Otherwise a load builder writes a rowset straight to a file in the load folder, with column
 * names looked up in the load dictionary. Callers build the manager, call addRecord for each
 * record, may set an error block, and then call flushRecords, which finishes the output and
 * creates an empty stamp file beside it.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.loading.BasicSummaryRecord;
import com.sydalia.insight.loading.BasicSummaryTableHeader;
import com.sydalia.insight.loading.SummaryRecordsStorage;
import com.sydalia.insight.loading.dictionary.LoadDictionary;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadingManager
{
    boolean toSummarize = false;
    SummaryRecordsStorage recStorage = null;
    BasicSummaryTableHeader tblHeader = null;
    private LoadBuilder loadBuilder = null;
    
    private List recFieldList;
    private String fileForLoadName = null;
    private String stampFileForLoadName = null;
    private String technologyCode = null;
    String loadFolder = null;    
    
    public LoadingManager(boolean toSummarize, List recFieldList, String tblAlias, boolean ignoreDup, 
    		String fileForLoadName, String technologyCode) throws InsightException
    {
    	try
    	{
    		this.toSummarize = toSummarize;
    		this.fileForLoadName = fileForLoadName;
    		this.technologyCode = technologyCode;
    		// The load folder comes from the environment setting, or from the given default path.
    		// File names are appended to it with no separator added.
    		loadFolder = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
            this.recFieldList = recFieldList;
        	// Any failure while building the loader, such as a dictionary lookup error or a file
        	// that cannot be opened, is wrapped in one InsightException with a single message.
        	initLoader(recFieldList, tblAlias, ignoreDup);  		
    	}
    	catch(Exception ex)
    	{
    	    throw new InsightException(new PsiLogMsg("3010250"), ex);
    	}
    }

    private void initLoader(List recFieldList, String tblAlias, boolean ignoreDup) throws Exception
    {
        if(toSummarize)
        {
            // Aliases keep the order of the record fields, so addRecord can match each value to
            // its column by index.
            List colunmsAliasList = new ArrayList();
            for(Iterator iter = recFieldList.iterator(); iter.hasNext();)
            {
                RecordFieldData rfd = (RecordFieldData)iter.next();
                String alias = rfd.getDictDef().getTagName(); 
                colunmsAliasList.add(alias);
            }
            
            tblHeader = new BasicSummaryTableHeader(colunmsAliasList, tblAlias);
            recStorage = new SummaryRecordsStorage(tblHeader, toSummarize, fileForLoadName, technologyCode);
        }
        else
        {
        	String tableName = LoadDictionary.getInstance().getSourceTableName(tblAlias);
        	// The ~tech~ placeholder in table and column names is replaced by the technology code.
        	// For example, with code TAC, the placeholder becomes TAC.
        	tableName = StringUtils.replaceString(tableName, "~tech~", this.technologyCode);
            List colunmsNamesList = new ArrayList();

        	for(Iterator iter = recFieldList.iterator(); iter.hasNext();)
            {
                RecordFieldData rfd = (RecordFieldData)iter.next();
                String alias = rfd.getDictDef().getTagName(); 
                String name = LoadDictionary.getInstance().getFieldsData(alias, tblAlias).getColumnName();
                name = StringUtils.replaceString(name, "~tech~", this.technologyCode);
                colunmsNamesList.add(name);
            }
            
        	// Opening the stream creates the load file at construction, even if no row is ever
        	// added.
        	loadBuilder = new LoadBuilder(new FileOutputStream(loadFolder + this.fileForLoadName), false);
        	// The last three characters are dropped and xok is appended, so run.xml becomes
        	// run.xok. A name shorter than three characters makes substring throw.
        	stampFileForLoadName = fileForLoadName.substring(0,fileForLoadName.length()-"xml".length()) + "xok";
        	loadBuilder.addRowset(tableName, colunmsNamesList, false, false, true, ignoreDup, false, false, false, stampFileForLoadName);
        }
    }

     // build record
    public void addRecord(InputRecordData inputRecord) throws InsightException
    {
    	try
    	{
	       	List values = inputRecord.getFieldValuesForLoad();
	     	
	        // Each value is placed at its list index, which relies on the header built from the
	        // same field order.
	        if(toSummarize)
	        {
	            BasicSummaryRecord record = new BasicSummaryRecord(tblHeader);
	            for(int i=0; i<values.size(); i++)
	            {
	                record.addField((String)values.get(i), i, tblHeader);
	            }
	            recStorage.addRecord(record);
	        }
	        else
	        {
	            loadBuilder.addRowToRowset(values);
	        }
        
    	}
	    catch(IOException ex)
	    {
	        // An IOException while writing asks the controller to run its checks before the error
	        // is rethrown. A LoaderException gets the same message code without that request.
	        Controller.getInstance().requestToRunChecks();
	        throw new InsightException(new PsiLogMsg("3010274"), ex);
	    }
        catch(LoaderException ex) 
        {
        	throw new InsightException(new PsiLogMsg("3010274"), ex);
        }
    	catch(Exception ex)
    	{
    	    throw new InsightException(new PsiLogMsg("3010251"), ex);
    	}
    } 

    public void flushRecords() throws InsightException
    {
    	String fileName = null;
    	try
    	{
        	if (toSummarize)	
        	{
        		fileName = recStorage.flushRecords();
                // In summary mode the storage returns the output name only when flushing, so the
                // stamp name is derived here, with the same xml to xok swap as in initLoader.
                stampFileForLoadName = fileName.substring(0,fileName.length()-"xml".length()) + "xok";
        	}
        	else
        	{
        		// flush and close the stream
        		loadBuilder.flushStream();
        		// The handler is closed only after the stream is flushed, so buffered rows reach
        		// the file.
        		loadBuilder.closeHandler();
        	}
        	
            File stampFile = new File(loadFolder + stampFileForLoadName);
            try
            {
                // The stamp file is created empty after the data is written. If a file with that
                // name already exists, createNewFile returns false and leaves it unchanged.
                stampFile.createNewFile();
            }
            catch(IOException ex)
            {
            	throw new InsightException(StringUtils.replaceParam("3010249", new String[]{fileName}), ex);
            }
    	}
        catch(IOException ex)
        {
            Controller.getInstance().requestToRunChecks();
            throw new InsightException(new PsiLogMsg("3010252"), ex);
        }
    	catch(Exception ex)
    	{
    	    throw new InsightException(new PsiLogMsg("3010251"), ex);
    	}
    
    }

    public void setLoadBuilderErrorBlock(int errorCode, String errMsg) throws Exception
    {
    	
    	 // The error goes to whichever output this manager uses: the summary storage, or the load
    	 // builder's response, according to the mode picked at construction.
    	 if(toSummarize)
         {
    		 recStorage.setLoadBuilderErrorBlock(errorCode, errMsg);
         }
         else
         {
        	 loadBuilder.addErrorToResponse(errorCode, errMsg);
         }

    }


    public static void main(String[] args)
    {

        
    }
}
