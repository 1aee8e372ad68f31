package com.sydalia.insight.loading.dictionary;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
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
 * Singleton Insight Dictionary class for load dictionary.
 */
public final class LoadDictionary {

    private static LoadDictionary m_SingletonInstance = null;
    // HashMap of <String(source), TableData>
    private Map tables;

    /**
     * Creates the singleton instance if necessary, otherwise returns the existing one
     * @return the singleton instance
     */
    public static synchronized LoadDictionary getInstance()
      throws InsightException{
      // Lazy creation under the class lock; a failed load throws, leaves the instance null and is
      // retried on the next call.
      if (m_SingletonInstance == null){
        m_SingletonInstance = new LoadDictionary(PsiConstants.LOAD_INFO_FILE_PATH);
      }
      return m_SingletonInstance;
    }

   /**
    * Class constructor.<br> reads the files given in the given folder
    */
    private LoadDictionary(String tablesFilePath)
    throws InsightException {
        BufferedReader in = null;
        String tablesFileName = null;

        tables = new HashMap();
        try {
            // Every load*.dat file in the folder is read; none at all is fatal.
            TokFileList fieldsDatFiles = new TokFileList(tablesFilePath,"load","dat");
            if (fieldsDatFiles.fileList().length == 0) {
                throw new FileNotFoundException();
            }
            // A bad file is logged and skipped, but tables it put into the map before the error
            // stay there.
            for (int i = 0; i < fieldsDatFiles.fileList().length; i++) {
                try {
                    tablesFileName = fieldsDatFiles.fileList()[i] .getPath();
                    in = new BufferedReader(new FileReader(tablesFileName));
                    TableData td = null;
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        // Empty lines are skipped.
                        if (line.length() == 0)
                            continue;
                        if (line.substring(0, 1).equals("#"))
                        // if it is a tag
                        {
                            // "##" lines add steps to the current table and single "#" lines start
                            // a new table; a step or column line before any table line makes td
                            // null and throws NullPointerException.
                            if (line.substring(1, 2).equals("#"))
                                td.addSteps(line);
                            else {
                                td = new TableData(line);
                                // A source seen again, in this file or another, replaces the
                                // earlier table.
                                tables.put(td.getSource(), td);
                            }
                        }
                        else
                            td.addColumn(new ColumnData(line));
                    }

                    in.close();
                }
                catch (IOException e) {
                    GeneralUtil.safeClose(in);
                    PsiLog.logError(new PsiLogMsg("3010231",
                                                     new String[]{tablesFileName}), e);
                }
                catch (NoSuchElementException e) {
                    GeneralUtil.safeClose(in);
                    PsiLog.logError(new PsiLogMsg("3010232",
                                                     new String[]{tablesFileName}), e);
                }
                catch (IndexOutOfBoundsException e) {
                    GeneralUtil.safeClose(in);
                    PsiLog.logError(new PsiLogMsg("3010229",
                                                     new String[]{tablesFileName}), e);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            GeneralUtil.safeClose(in);
            // Only an empty file list reaches here, so tablesFileName is still null in the
            // message.
            throw new InsightException(new PsiLogMsg("3010230", new String[]{tablesFileName}), e);
        }
    }

    /**
     * Get the table data for a distinct source.
     * @param source The source for which to get the table data object.
     * @return The table data object that contains data for the given source.
     */
    public TableData getSourceTableData(String source)
    throws InsightException {
        TableData tabData = (TableData)tables.get(source);
        if (tabData != null) {
            return tabData;
        }
        else{
            // An unknown source is an error, never a null result.
            throw new InsightException(StringUtils.replaceParam("3010233",
                    new String[]{source}));
        }
    }

    /**
     * Get the column data for a distinct column in a given source.
     * @param fieldName The tag name for which we want the column data.
     * @param source The source for which we look for the field's data.
     * @return The column data object, holding the column data of the field given.
     */
    public ColumnData getFieldsData (String fieldName, String source)
    throws InsightException {
        TableData tableData = this.getSourceTableData(source);
        ColumnData col = tableData.getColumn(fieldName);
        if(col==null){
            // The lookup uses the tag name, not the column name.
            throw new InsightException(new PsiLogMsg("3010234", fieldName));
        }else{
            return col;
        }
    }

    /**
     * Get the table-name of a given source.
     * This is in actual fact the name of the table into which we will load the records
     * of one specific source.
     * @param source The source for which we look for the table name
     * @return The table-name in which the data for this source is stored.
     */
    public String getSourceTableName (String source)
    throws InsightException {
        TableData tabData = this.getSourceTableData(source);
        return tabData.getTableName();
    }

    /**
     * Get the technology code of a source.
     * @param source The source standing as a file pre-fix.
     * @return The technology-code of the source given.
     */
    public String getTechnologyCode (String source)
    throws InsightException {
        TableData tabData = this.getSourceTableData(source);
        return tabData.getTechCode();
    }

    /**
     * Get the tables which belong to a given thread-group.
     * @param threadGroupName The thread group name.
     * @return List of tables belonging to the given thread-group.
     */
    public List getTableDataByThreadGroup(String threadGroupName) {

        List tablesByThreadGroup = new ArrayList();
        Iterator it = this.tables.values().iterator();
        TableData table;
        while (it.hasNext()) {
            table = (TableData) it.next();
            // A table whose thread group is null throws NullPointerException here.
            if (table.getThreadGroup().equals(threadGroupName)) {
                tablesByThreadGroup.add(table);
            }
        }
        return tablesByThreadGroup;
    }

}
