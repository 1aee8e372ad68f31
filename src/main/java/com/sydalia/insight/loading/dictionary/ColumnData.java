/*
 * Holds one column's entry from a load dictionary file: a tag name, a column name, one or more
 * classifications and a summary field type. It is built either by parsing a slash-separated line
 * or directly from values, and then read through the getters and the classification check.
 */
package com.sydalia.insight.loading.dictionary;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Structure for each column's data.
 */
public class ColumnData {
    private String tagName;
    private String columnName;
    private String[] classifications;
    private String summaryFieldType;


    /**
     * Update members
     * @param line - a line from  the load_mm.dat file representing a column's data
     */
    public ColumnData (String line)
    throws NoSuchElementException {
        // Tokens split on "/" are read in order, so a line must hold at least four: tag, column,
        // one or more classifications, then the summary type.
        StringTokenizer st = new StringTokenizer(line, "/");
        tagName = st.nextToken();
        columnName = st.nextToken();
        // At least 1 category
        classifications = new String[Math.max(st.countTokens() - 1, 1)];
        for (int i = 0; i < classifications.length; i++)
            classifications[i] = st.nextToken();
        summaryFieldType = st.nextToken();
    }

    public ColumnData(String tagName, String columnName,
        String[] classifications, String summaryFieldType) {
        this.tagName = tagName;
        this.columnName = columnName;
        // The given array is copied, so later changes to the caller's array do not reach this
        // record.
        this.classifications = new String[classifications.length];
        System.arraycopy(classifications, 0, this.classifications, 0,
                classifications.length);
        this.summaryFieldType = summaryFieldType;
    }

    public ColumnData(String tagName, String columnName,
            String classification, String summaryFieldType) {
            this.tagName = tagName;
            this.columnName = columnName;
            this.classifications = new String[1];
            this.classifications[0] = classification;
            this.summaryFieldType = summaryFieldType;
        }


    /**
     * Check if the record is classified of a specific classification
     */
    public boolean isClassified(String classification) {
       int i = 0;
        // Linear scan that stops at the first equal entry; the test passes only when that match
        // comes before the end of the array.
        for (; i < classifications.length &&
                !classifications[i].equals(classification); i++) ;

       if (i < classifications.length)
       {
           return true;
       }

       return false;
    }

  /**
   * Get the String array containing classifications.
   *
   * @return String array containing classifications
   **/
  public String[] getClassifications() {
    // Returns the internal array itself, so changes made by the caller alter this record.
    return classifications ;
  }

    public String getTagName() {
        return tagName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getSummaryFieldType() {
        return summaryFieldType;
    }

}
