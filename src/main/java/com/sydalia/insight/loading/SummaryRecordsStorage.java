/*
 * Collects summary records for one table and writes them to a load file through LoadBuilder.
 * Construction opens the file and writes a rowset header whose column names follow the header's
 * alias order. addRecord then either writes each record at once or, when summarizing, keeps one
 * record per calcHash key and merges later matches into it. flushRecords writes the kept records,
 * flushes and closes the builder, and returns the file name, which ends the use of an instance.
 */
package com.sydalia.insight.loading;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.loading.dictionary.ColumnData;
import com.sydalia.insight.loading.dictionary.LoadDictionary;
import com.sydalia.insight.shared.Sequence;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class SummaryRecordsStorage {

    private BasicSummaryTableHeader tableHeader;
    /**
     * Maps a hash key to the first record seen with that key; that record absorbs later matches.
     */
    private HashMap recordStorageHash;
    private LoadBuilder loadBuilder;
    protected String fileForLoadName;
    protected String loadFolderPath;
    protected String loadFilePostfix;
    protected String technologyCode;
    
    protected boolean toSummarize;

    /**
     * The summarize-load-data setting is read, but the toSummarize argument then replaces it and
     * decides the mode.
     */
    public SummaryRecordsStorage(BasicSummaryTableHeader tableHeader, boolean toSummarize, String fileForLoadName, String technologyCode) throws InsightException {
        try
        {
            loadFolderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
            this.fileForLoadName = fileForLoadName;
            this.technologyCode = technologyCode;

            this.tableHeader = tableHeader;
            this.toSummarize = Env.get("summarize-load-data", true);

            recordStorageHash = new HashMap();
            initLoadBuilder();
            this.toSummarize = toSummarize;
        }
        catch(Exception e)
        {
            throw new InsightException(StringUtils.replaceParam("3010273",
                                                                new String[]{tableHeader.getTableAlias()}), e);
        }
    }

    /**
     * Uses the xml postfix, technology code TAC and the summarize-load-data setting (default
     * true), and always generates the file name.
     */
    public SummaryRecordsStorage(BasicSummaryTableHeader tableHeader) throws InsightException {
        try
        {
            loadFolderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
            loadFilePostfix = "xml";

            technologyCode = "TAC";

            this.tableHeader = tableHeader;
            this.toSummarize = Env.get("summarize-load-data", true);

            recordStorageHash = new HashMap();
            initLoadBuilder();
        }
        catch(Exception e)
        {
            throw new InsightException(StringUtils.replaceParam("3010273",
                                                                new String[]{tableHeader.getTableAlias()}), e);
        }
    }

   /**
    * Resolves each alias to its database column name with the ~tech~ placeholder replaced by
    * technologyCode, so the column list follows getRecordFields order.
    */
   private void initLoadBuilder()throws Exception
    {
	List columnNamesList = new ArrayList();
        List columnAliasesList = tableHeader.getAliases();
        for (int i = 0; i < columnAliasesList.size(); i++) {
            ColumnData columnData = LoadDictionary.getInstance().getFieldsData( (String) columnAliasesList.get(i), tableHeader.getTableAlias());
            String columnName = columnData.getColumnName();
            columnName = StringUtils.replaceString(columnName, "~tech~", technologyCode);
            columnNamesList.add(columnName);
        }

       // A generated name joins the dictionary's technology code for the table, the local server
       // name, a sequence number, the current thread's hash code and the current time, ending in
       // _load plus the postfix.
       if (fileForLoadName == null) {
        String techCode = LoadDictionary.getInstance().getTechnologyCode(tableHeader.getTableAlias());
        SiteConfigParms sc = new SiteConfigParms();
        String localServerName = sc.getLocalName();

        String udString = Sequence.getInstance().getSequence() + "_" +Thread.currentThread().hashCode() + "_" +System.currentTimeMillis();

        fileForLoadName = techCode + "_" + localServerName + "_" + udString + "_load." + loadFilePostfix;
       }

            String tableName = LoadDictionary.getInstance().getSourceTableName(tableHeader.getTableAlias());
            tableName = StringUtils.replaceString(tableName, "~tech~", technologyCode);

            // FileOutputStream creates or truncates the file at loadFolderPath plus the file name;
            // the builder writes to it until flushRecords closes it.
            loadBuilder = new LoadBuilder(new FileOutputStream(loadFolderPath + fileForLoadName), false);

            // Replaces the last three characters with xok, so a_load.xml names the stamp file
            // a_load.xok.
            String stampFileName = fileForLoadName.substring(0, (fileForLoadName.length() - "xml".length())) + "xok";

            //creates xml indicating header for rowset
            loadBuilder.addRowset(tableName,
                    //list of column names, must be in correct order
                    columnNamesList,
                    //truncate - false, truncate table before populating it
                    false,
                    //spool - read/write
                    false,
                    //loadRecords - true, store add loaded records to response, default false
                    true,
                    //partialCommit - do partial commit?
                    false,
                    //crossPartition
                    false,
                    //matchRecords - find matching records, default false
                    false,
                    //upsert - Update if record exists, otherwise insert
                    false,
					//specify the ok file
					stampFileName);

    }


    /**
     * The key is computed even when not summarizing. When summarizing, the stored record is the
     * caller's own object, and later records with the same key are added into it.
     */
    public void addRecord(SummaryRecord newRecord) throws InsightException {
        
        try {
            String hashStr;
            hashStr = newRecord.calcHash();
            
            if (!toSummarize)
            {
                loadBuilder.addRowToRowset(newRecord.getRecordFields());// send record to SQLLoader        
            }
            else
            {    
               if (recordStorageHash.containsKey(hashStr))
               {
                   ( (SummaryRecord) recordStorageHash.get(hashStr)).
                           summarizeRecords(newRecord);

               }//if
               else
                   recordStorageHash.put(hashStr, newRecord);
            }//else
        } catch (IOException e) {
            // An I/O failure on the load file also asks the Controller to run its checks before
            // rethrowing; loader and other errors are only wrapped.
            Controller.getInstance().requestToRunChecks();
            throw new InsightException(new PsiLogMsg("3010274"), e);
        } catch (LoaderException e) {
            throw new InsightException(new PsiLogMsg("3010274"), e);
        }
        catch (Exception e) {
           throw new InsightException(new PsiLogMsg("3010270"), e);
        }                                 
    }
    
    /**
     * Writes the kept records in HashMap iteration order, which need not match the order they were
     * added. In non-summarizing mode the map is empty, so only the flush and close happen.
     */
    public String flushRecords() throws InsightException {
        try {
            List recordsList =  new ArrayList(recordStorageHash.values());
            ListIterator recIterator = recordsList.listIterator();
            SummaryRecord sumRec;
            while (recIterator.hasNext()) {
                sumRec = (SummaryRecord) recIterator.next();
                loadBuilder.addRowToRowset(sumRec.getRecordFields());// send record to SQLLoader        
            }//while

            loadBuilder.flushStream();
            loadBuilder.closeHandler();

            // The builder is already closed here; clearing drops the kept records.
            recordStorageHash.clear();
            recordsList.clear();

            return fileForLoadName;
        } catch (IOException e) {
            Controller.getInstance().requestToRunChecks();
            throw new InsightException(new PsiLogMsg("3010278"), e);
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010278", new String[]{fileForLoadName}), e);
        }                                 
    }

    /**
     * Passes an error code and message to the builder's response.
     */
    public void setLoadBuilderErrorBlock(int errorCode, String errMsg) throws Exception {
        loadBuilder.addErrorToResponse(errorCode, errMsg);
    }
}
