package com.sydalia.oracle.shared.tuner;

import com.sydalia.shared.util.time.PsDateFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * Record is a compact storage of indexed objects
 */
public class Record implements Serializable {
    /**
     * Fixed so serialized files written by FSQueryDAL readers stay compatible while fields are
     * unchanged.
     */
    static final long serialVersionUID = 2761745L;
    public static final int STATE_NONE = 0;
    public static final int STATE_NEW = 1;
    public static final int STATE_OLD = 2;
    public static final int STATE_CHANGED = 3;

    private Object values[];
    private int state = STATE_NONE;
    /**
     * Plain concatenation of key values with no separator, so ("1","23") and ("12","3") give the
     * same key "123".
     */
    private String primaryKey;

    private RecordMetaData recordMetaData;

    // Constructor
    public Record(Object values[]) {
        this.values = values;
    }

    /**
     * The key is built once from the values given; changing a value later does not rebuild it.
     */
    public Record(Object values[], int[] pkCols) {
        this.values = values;
        buildPrimayKey(pkCols);
    }

    /**
     * Metadata is set before the key is built, because named columns are resolved through it.
     */
    public Record(Object values[], String[] pkCols, RecordMetaData rmd) {
        this.values = values;
        this.recordMetaData = rmd;
        buildPrimayKey(pkCols);
    }

    /**
     * Clone method
     * This method clones a record WITHOUT the state
     */
    private Record(Object values[], String primaryKey, RecordMetaData rmd) {
        this.values = values;
        this.primaryKey = primaryKey;
        this.recordMetaData = rmd;
    }

    @Override
    public Object clone() {
        // Copies the values array shallowly, shares the metadata, and resets the state to
        // STATE_NONE.
        return new Record(values.clone(), primaryKey, recordMetaData);
    }

    // Generate primary key from information in values
    private void buildPrimayKey(int[] pkCols) {
        StringBuffer tempPK = new StringBuffer();

        for (int pkColsIdx = 0; pkColsIdx < pkCols.length; pkColsIdx++) {
            tempPK.append(values[pkCols[pkColsIdx]]);
        }

        primaryKey = tempPK.toString();
    }

    // Generate primary key from information in values
    private void buildPrimayKey(String[] pkCols) {
        StringBuffer tempPK = new StringBuffer();

        for (int pkColsIdx = 0; pkColsIdx < pkCols.length; pkColsIdx++) {
            // A null value appends "null" to the key.
            tempPK.append(this.getValue(pkCols[pkColsIdx]));
        }

        primaryKey = tempPK.toString();
    }

    // Generic value getter
    public Object getValue(int n) {
        return values[n];
    }

    /**
     * Named access needs recordMetaData set; records built without it throw a NullPointerException
     * here.
     */
    public Object getValue(String col) {
        return values[recordMetaData.getColumnIndex(col)];
    }

    // Setters
    public void setValue(Object val, int n) {
        values[n] = val;
    }

    public void setValue(Object val, String col) {
        values[recordMetaData.getColumnIndex(col)] = val;
    }

    // Special getters
    public Number getNumber(int n) {
        return (Number) values[n];
    }

    public Number getNumber(String col) {
        return (Number) getValue(col);
    }

    // Convert the value of a field to a string.
    //	A null value will be returned as an empty string.
    //	A date value will be formatted in GMT time.
    public String getString(int n) {
        Object obj = values[n];
        if (obj == null) {
            return "";
        }

        String retStr = obj.toString();
        if (obj instanceof Date) {
            retStr = PsDateFormat.formatGMT((Date) obj);
        }

        return retStr;
    }

    public String getString(String col) {
        return getString(recordMetaData.getColumnIndex(col));
    }

    /**
     * Get the values
     *
     * @return Object values
     */
    public Object[] getValues() {
        // Returns the internal array, so changes to it alter the record.
        return this.values;
    }

    public Object[] getValues(int[] cols) {
        Object retValues[] = new Object[cols.length];

        for (int colIdx = 0; colIdx < cols.length; colIdx++) {
            retValues[colIdx] = values[cols[colIdx]];
        }

        return retValues;
    }

    public Object[] getValues(String[] cols) {
        Object retValues[] = new Object[cols.length];

        for (int colIdx = 0; colIdx < cols.length; colIdx++) {
            retValues[colIdx] = values[recordMetaData.getColumnIndex(cols[colIdx])];
        }

        return retValues;
    }

    /**
     * Set the values
     *
     * @param values
     *            the values to set
     */
    public void setValues(Object[] values) {
        this.values = values;
    }

    // Set the primary key columns
    public void setPrimaryKeyCols(int[] primaryKeyCols) {
        buildPrimayKey(primaryKeyCols);
    }

    public void setPrimaryKeyCols(String[] primaryKeyCols) {
        buildPrimayKey(primaryKeyCols);
    }

    /**
     * @return Returns the state.
     */
    public int getState() {
        return state;
    }

    /**
     * @param state The state to set.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return Returns the primaryKey.
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * @return the recordMetaData
     */
    public RecordMetaData getRecordMetaData() {
        return recordMetaData;
    }

    /**
     * @param recordMetaData the recordMetaData to set
     */
    public void setRecordMetaData(RecordMetaData recordMetaData) {
        this.recordMetaData = recordMetaData;
    }

    //Hash code
    @Override
    public int hashCode() {
        // Hashing and equality rest only on the primary key, which must be built first or a
        // NullPointerException follows.
        return primaryKey.hashCode();
    }

    //Equals
    @Override
    public boolean equals(Object o) {
        // Comparing with any non-Record throws instead of returning false.
        if (o instanceof Record == false) {
            throw new ClassCastException();
        }

        return primaryKey.equals(((Record) o).getPrimaryKey());
    }
}
