/*
 * Turns a table's list of field aliases into per-type alias lists and a parallel list of
 * FieldProperties, looking up each alias's summary type and tag name in LoadDictionary. The
 * FieldProperties at position i describes the i-th input alias and gives the slot it takes in its
 * type's array; BasicSummaryRecord uses this to route values passed with that position. getAliases
 * flattens the type lists in the order BasicSummaryRecord.getRecordFields writes values.
 */
package com.sydalia.insight.loading;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.loading.dictionary.ColumnData;
import com.sydalia.insight.loading.dictionary.LoadDictionary;

import java.util.ArrayList;
import java.util.List;

public class BasicSummaryTableHeader {

    private List          stringIdentifiersAlias;
    private List          longIdentifiersAlias;
    private List          longCountersAlias;
    private List          intIdentifiersAlias;
    private List          doubleCountersAlias;
    private List          dateAlias;
    private List          bitVectorAlias;

    private String tableAlias;
    /**
     * One entry per input alias, kept in input order.
     */
    private List fieldPropertiesList;
    
    /** Creates a new instance of BasicSummaryTableHeader */
    public BasicSummaryTableHeader() {
    }
    
    /**
     * Each alias's type is trimmed and matched, its tag name is appended to that type's list, and
     * its index is the new list size minus one. The first two LONG_ID aliases therefore get
     * indexes 0 and 1 wherever they sit in the input. Any unrecognized type is filed as
     * BIT_VECTOR. A failed lookup or a null type surfaces as InsightException naming the table.
     */
    public BasicSummaryTableHeader(List fieldAliasesList, String tableAlias) throws InsightException {
        try {
            this.tableAlias = tableAlias;
            stringIdentifiersAlias = new ArrayList();
            longIdentifiersAlias = new ArrayList();
            longCountersAlias = new ArrayList();
            intIdentifiersAlias = new ArrayList();
            doubleCountersAlias = new ArrayList();
            dateAlias = new ArrayList();
            bitVectorAlias = new ArrayList();
            fieldPropertiesList = new ArrayList();

            FieldProperties fp;
            for (int i = 0; i < fieldAliasesList.size(); i++) {

                ColumnData colData = LoadDictionary.getInstance().getFieldsData( (String) fieldAliasesList.get(i), tableAlias);
                if (colData.getSummaryFieldType().trim().equals("STRING")) {
                    stringIdentifiersAlias.add(colData.getTagName().trim());
                    fp = new FieldProperties(stringIdentifiersAlias.size() -1, "STRING", false, true);
                } else if (colData.getSummaryFieldType().trim().equals("LONG_ID")) {
                    longIdentifiersAlias.add(colData.getTagName().trim());
                    fp = new FieldProperties(longIdentifiersAlias.size() -1, "LONG_ID", false, true);
                } else if (colData.getSummaryFieldType().trim().equals("LONG_CNT")) {
                    longCountersAlias.add(colData.getTagName().trim());
                    fp = new FieldProperties(longCountersAlias.size() -1, "LONG_CNT", false, true);
                } else if (colData.getSummaryFieldType().trim().equals("INT_ID")) {
                    intIdentifiersAlias.add(colData.getTagName().trim());
                    fp = new FieldProperties(intIdentifiersAlias.size() -1, "INT_ID", false, true);
                } else if (colData.getSummaryFieldType().trim().equals("DOUBLE_CNT")) {
                    doubleCountersAlias.add(colData.getTagName().trim());
                    // DOUBLE_CNT and BIT_VECTOR are flagged summable and outside the hash; every
                    // other type here is flagged not summable and in the hash.
                    fp = new FieldProperties(doubleCountersAlias.size() -1, "DOUBLE_CNT", true, false);
                } else if (colData.getSummaryFieldType().trim().equals("DATE")) {
                    dateAlias.add(colData.getTagName().trim());
                    fp = new FieldProperties(dateAlias.size() -1, "DATE", false, true);
                } else {
                    bitVectorAlias.add(colData.getTagName().trim());
                    fp = new FieldProperties(bitVectorAlias.size() -1, "BIT_VECTOR", true, false);
                }
                // Appended once per input alias, so positions in this list line up with
                // fieldAliasesList.
                fieldPropertiesList.add(fp);
            }
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010277", new String[]{tableAlias}), e);
        }
    }
    
    /**
     * Concatenates the lists in a fixed order: strings, long identifiers, long counters, int
     * identifiers, doubles, dates, bit vectors. SummaryRecordsStorage uses this order for the load
     * columns.
     */
    public List getAliases() throws InsightException {
        List fieldsList = new ArrayList();
        
        if (stringIdentifiersAlias != null)
            fieldsList.addAll(stringIdentifiersAlias);
        if (longIdentifiersAlias != null)
            fieldsList.addAll(longIdentifiersAlias);
        if (longCountersAlias != null)
            fieldsList.addAll(longCountersAlias);
        if (intIdentifiersAlias != null)
                fieldsList.addAll(intIdentifiersAlias);
        if (doubleCountersAlias != null)
            fieldsList.addAll(doubleCountersAlias);
        if (dateAlias!= null)
            fieldsList.addAll(dateAlias);
        if (bitVectorAlias != null)
            fieldsList.addAll(bitVectorAlias);
        
        return fieldsList;
    }
    
    public List getStringIdentifiersAlias() {
        return stringIdentifiersAlias;
    }
    
    public List getLongIdentifiersAlias() {
        return longIdentifiersAlias;
    }
    
    public List getLongCountersAlias() {
        return longCountersAlias;
    }
    
    public List getIntIdentifiersAlias() {
            return intIdentifiersAlias;
        }
    
    public List getDoubleCountersAlias() {
        return doubleCountersAlias;
    }
    
    public List getDatesAlias() {
        return dateAlias;
    }
    
    public List getBitVectorAlias() {
        return bitVectorAlias;
    }
    
    public String getTableAlias() {
        return tableAlias;
    }

    public List getFieldPropertiesList() {
        return fieldPropertiesList;
    }
    
    /**
     * Routing data for one field: index is the slot within the array of the field's type, and type
     * is one of the names set by the header constructor.
     */
    public class FieldProperties
    {
        private int index;
        private String type;
        private boolean isSummable;
        private boolean isInHash;

        public FieldProperties(int index, String type, boolean isSummable, boolean isInHash)
        {
            this.index = index;
            this.type = type;
            this.isSummable = isSummable;
            this.isInHash = isInHash;
        }

        public int getIndex()
        {
            return index;
        }

        public String getType()
        {
            return type;
        }

        public boolean isSummable()
        {
            return isSummable;
        }

        public boolean isInHash()
        {
            return isInHash;
        }
    }
}
