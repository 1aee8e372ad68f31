package com.sydalia.insight.loading.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Structure for each Table's data.
 * One tag line (#) at file start => The table's overall data.
 * Other lines (i.e. after the tag line) represent data of the table's columns
 * (one line per column).
 */
public class TableData {

    private String source;
    private String tableName;
    private String techCode;
    private String threadGroup;
    private List recordSteps;
    private List fileSteps;
    private List timesliceSteps;
    // Columns keyed by tag name
    private Map columnsByName;
    private List columns;

    public TableData(String line) {
        // The leading '#' is dropped, then four '/'-separated fields are read in a fixed order; a
        // missing field throws NoSuchElementException and extra fields are ignored.
        StringTokenizer st = new StringTokenizer(line.substring(1), "/");
        this.source = st.nextToken();
        this.tableName = st.nextToken();
        this.techCode = st.nextToken();
        this.threadGroup = st.nextToken();
        recordSteps = new ArrayList();
        fileSteps = new ArrayList();
        timesliceSteps = new ArrayList();
        columnsByName = new HashMap();
        columns = new ArrayList();
    }

    public void addSteps(String line) {
        // The "##" prefix is dropped; the first token picks the list and any scope other than
        // file_steps or timeslice_steps goes into record steps.
        StringTokenizer st = new StringTokenizer(line.substring(2), "/");
        String stepScope = st.nextToken();
        List steps = recordSteps;
        if (stepScope.equals("file_steps"))
            steps = fileSteps;
        else if (stepScope.equals("timeslice_steps"))
            steps = timesliceSteps;
        // Steps are appended, so several lines of one scope add up in order.
        while (st.hasMoreTokens())
            steps.add(st.nextToken());
    }

    public void addColumn(ColumnData column) {
        columns.add(column);
        // A repeated tag name stays in the ordered list twice, but the map keeps only the later
        // column.
        columnsByName.put(column.getTagName(), column);
    }

    /**
     * Tag name is the ColumnData's key
     * @param tagName Key to fetch the column data from the hash map.
     * @return A column data structure, containing the column data of the given
     * column field (name).
     */
    public ColumnData getColumn(String tagName) {
        ColumnData cData = (ColumnData) columnsByName.get(tagName);
        return (cData == null) ? null : cData;
    }

    public List getRecordSteps() {
        return getSteps("record_steps");
    }

    public List getFileSteps() {
        return getSteps("file_steps");
    }

    public List getTimesliceSteps() {
        return getSteps("timeslice_steps");
    }

    /**
     * Any scope other than record_steps or file_steps returns the timeslice steps.
     */
    public List getSteps(String stepScope) {
        if (stepScope.equals("record_steps"))
            return recordSteps;
        else if (stepScope.equals("file_steps"))
            return fileSteps;
        else
            return timesliceSteps;
    }

    public String getSource() {
        return this.source;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getTechCode() {
        return this.techCode;
    }

    public List getColumns() {
        return this.columns;
    }

    public String getThreadGroup() { return this.threadGroup; }

}
