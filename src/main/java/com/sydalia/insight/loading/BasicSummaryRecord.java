/*
 * Holds one row of summary data in typed arrays sized from a BasicSummaryTableHeader, filled
 * through addField overloads that find each field's slot from its position in the header's field
 * list. calcHash keys a row on its identifiers and date, so rows with equal keys can be folded
 * together by summarizeRecords, which adds counters and ORs bit vectors. getRecordFields then
 * turns the row back into strings in the header's alias order, emitting nulls for the -10000000
 * sentinel and for some dates.
 */
package com.sydalia.insight.loading;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.shared.BitVector;
import com.sydalia.insight.shared.PrimitivesHashing;

import java.util.ArrayList;
import java.util.List;

public class BasicSummaryRecord extends SummaryRecord {
    /**
     * addLong rounds dates down to a multiple of this value, so rows in the same slice get the
     * same date and hash key; for example 1,000,000 becomes 900,000.
     */
    private final static long TIME_SLICE = 900000L;

    /** Creates a new instance of BasicSummaryRecord */
    public BasicSummaryRecord() {
    }
    
    /**
     * Sizes each typed array to the number of header aliases of that type, while date and bit
     * vector are single values. initCounters must run after the allocation because it fills the
     * counter arrays with the sentinel; identifier arrays keep Java defaults (null or 0). Any
     * failure, such as a null alias list, is rethrown as InsightException naming the table.
     */
    public BasicSummaryRecord(BasicSummaryTableHeader tableHeader) throws InsightException {
        try {
            stringIdentifiers = new String[tableHeader.getStringIdentifiersAlias().size()];
            longIdentifiers = new long[tableHeader.getLongIdentifiersAlias().size()];
            longCounters = new long[tableHeader.getLongCountersAlias().size()];
            intIdentifiers = new int[tableHeader.getIntIdentifiersAlias().size()];
            doubleCounters = new double[tableHeader.getDoubleCountersAlias().size()];
            initCounters();
            date = 0L;
            bitVector = null;
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010272",
                                                                new String[] {tableHeader.getTableAlias()}), e);
        }
    }

    /**
     * Each overload dispatches on the Java type of the value; order is the field's position in the
     * header's field properties list, which is the position of its alias in the list the header
     * was built from.
     */
    public void addField(String strValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        addString(strValue, order, tableHeader);
    }

    public void addField(long longValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        addLong(longValue, order, tableHeader);
    }

    public void addField(int intValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        addInt(intValue, order, tableHeader);
    }

    public void addField(double doubleValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        addDoubleCounter(doubleValue, order, tableHeader);
    }

    /**
     * Writes into doubleCounters at the header index without checking the declared field type; an
     * order beyond the list or an index beyond the array ends up as InsightException.
     */
    public void addDoubleCounter(double doubleValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        try {
            int idx = ((BasicSummaryTableHeader.FieldProperties)tableHeader.getFieldPropertiesList().get(order)).getIndex();
            doubleCounters[idx] = doubleValue;
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010271",
                                                                new String[] {String.valueOf(doubleValue), "DOUBLE", String.valueOf(order)}));
        }
    }

    /**
     * Stores a text value according to the declared type of field order. Numeric types are parsed,
     * and a null string stores the -10000000 sentinel, which getRecordFields later emits as null.
     * Unlike addLong, a DATE string is stored as given and is not rounded to TIME_SLICE. Any type
     * not listed here is kept as the bit vector string. A parse failure, such as "abc" for
     * LONG_ID, is rethrown as InsightException.
     */
    public void addString( String strValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        try {
            int idx = ((BasicSummaryTableHeader.FieldProperties)tableHeader.getFieldPropertiesList().get(order)).getIndex();
            String fieldType = ((BasicSummaryTableHeader.FieldProperties)tableHeader.getFieldPropertiesList().get(order)).getType();
            if (fieldType.equals("STRING"))
                stringIdentifiers[idx] = strValue;
            else if (fieldType.equals("LONG_ID"))
                if (strValue == null)
                    longIdentifiers[idx] = -10000000;
                else
                    longIdentifiers[idx] = Long.parseLong(strValue);
            else if (fieldType.equals("LONG_CNT"))
                if (strValue == null)
                    longCounters[idx] = -10000000;
                else
                    longCounters[idx] = Long.parseLong(strValue);
            else if (fieldType.equals("INT_ID"))
                if (strValue == null)
                    intIdentifiers[idx] = -10000000;
                else
                    intIdentifiers[idx] = Integer.parseInt(strValue);
            else if (fieldType.equals("DOUBLE_CNT"))
                if (strValue == null)
                    doubleCounters[idx] = -10000000;
                else
                    doubleCounters[idx] = Double.parseDouble(strValue);
            else if (fieldType.equals("DATE"))
                if (strValue == null)
                    date = -10000000;
                else
                    date = Long.parseLong(strValue);
            else
                bitVector = strValue;
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010271",
                                                                new String[] {strValue, "STRING", String.valueOf(order)}));
        }
    }

    /**
     * LONG_ID and LONG_CNT go to their arrays. Every other type is taken as the date and rounded
     * down to a multiple of TIME_SLICE by integer division, so 1,799,999 gives 900,000.
     */
    public void addLong(long longValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        try {
            int idx = ((BasicSummaryTableHeader.FieldProperties)tableHeader.getFieldPropertiesList().get(order)).getIndex();
            String fieldType =  ((BasicSummaryTableHeader.FieldProperties)tableHeader.getFieldPropertiesList().get(order)).getType();
            if (fieldType.equals("LONG_ID"))
                longIdentifiers[idx] = longValue;
            else if (fieldType.equals("LONG_CNT"))
                longCounters[idx] = longValue;
            else
                date = (longValue / TIME_SLICE) * TIME_SLICE;
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010271",
                                                                new String[] {String.valueOf(longValue), "LONG", String.valueOf(order)}));
        }
    }

    public void addInt(int intValue, int order, BasicSummaryTableHeader tableHeader) throws InsightException {
        try {
            int idx = ((BasicSummaryTableHeader.FieldProperties)tableHeader.getFieldPropertiesList().get(order)).getIndex();
            intIdentifiers[idx] = intValue;
        } catch (Exception e) {
            throw new InsightException(StringUtils.replaceParam("3010271",
                                                                new String[] {String.valueOf(intValue), "INT", String.valueOf(order)}));
        }
    }
    
    /**
     * Builds the grouping key from the string, long and int identifiers in that order, then the
     * date only if it is non-zero. Counters and the bit vector are left out, so rows that differ
     * only in measures collide and can be summarized. The result is the hashing object's long key
     * as a decimal string.
     */
    public String calcHash() throws InsightException {
        PrimitivesHashing hashing = new PrimitivesHashing();
        
        try {
            if (stringIdentifiers != null)
                for (int i = 0; i < stringIdentifiers.length; i++)
                    hashing.add(stringIdentifiers[i]);
            if (longIdentifiers != null)
                for (int i = 0; i < longIdentifiers.length; i++)
                    hashing.add(longIdentifiers[i]);
            if (intIdentifiers != null)
                    for (int i = 0; i < intIdentifiers.length; i++)
                            hashing.add(intIdentifiers[i]);
            if ( date != 0)
                hashing.add(date);
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010270"), e);
        }
        return (Long.toString(hashing.getHashKey()));
    }

    /**
     * Folds another row's measures into this one. Both rows are expected to come from the same
     * header, since the loops run over the other row's array lengths. A sentinel in the incoming
     * row is skipped, and a sentinel here is replaced rather than added to, so "no value" plus 5
     * gives 5.
     */
    public void summarizeRecords(SummaryRecord record) throws InsightException {
        try {
            for (int i = 0; i < record.doubleCounters.length; i++) {
                if (record.doubleCounters[i] != -10000000) {
                    if (doubleCounters[i] == -10000000)
                        doubleCounters[i] = record.doubleCounters[i];
                    else {
                        doubleCounters[i] += record.doubleCounters[i];
                        // Rounds the running sum to six decimals so floating error does not build
                        // up; for example 0.1 + 0.2 = 0.30000000000000004 becomes 0.3.
                        doubleCounters[i] = Math.round (doubleCounters[i] * 1000000d)/1000000d;
                    }
                }
            }
            for (int i = 0; i < record.longCounters.length; i++) {
                if (record.longCounters[i] != -10000000) {
                    if (longCounters[i] == -10000000)
                        longCounters[i] = record.longCounters[i];
                    else
                        longCounters[i] += record.longCounters[i];
                }
            }
            // Bit vectors are merged only when both are present and at least one is not "0". If
            // this row's vector is non-"0" and the other is "0", this row's vector stays as it is.
            if ((bitVector != null && record.bitVector != null) &&
                !(bitVector.equals("0") && record.bitVector.equals("0")) ) { // both bitVector could not be 0
                if (!bitVector.equals("0") && !record.bitVector.equals("0")) { // both bitVector are not 0
                    // Each hex character holds four bits, so "F0" is read as 8 bits; this row's
                    // length sets the width of both operands before the OR.
                    int bitVecLength = bitVector.length() * 4;
                    char[] origVec = bitVector.toCharArray();
                    char[] newVec = record.bitVector.toCharArray();
                    BitVector origBitVec = BitVector.hexToBitVector(origVec, bitVecLength);
                    origBitVec.or(BitVector.hexToBitVector(newVec, bitVecLength));
                    bitVector = origBitVec.toString();
                } else if ( bitVector.equals("0") && !record.bitVector.equals("0") )
                    bitVector = record.bitVector;
            }
            
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010276"), e);
        }
    }

    /**
     * Emits values in the same type order that BasicSummaryTableHeader.getAliases lists aliases,
     * which is also the column order given to the load builder.
     */
    public List getRecordFields() throws InsightException {
        List fieldsList = new ArrayList();

        if (stringIdentifiers != null)
            for (int i = 0; i < stringIdentifiers.length; i++)
                fieldsList.add(stringIdentifiers[i]);
        if (longIdentifiers != null)
            for (int i = 0; i < longIdentifiers.length; i++)
                // -10000000 marks a NULL value
                if(longIdentifiers[i]==-10000000)
                    fieldsList.add(null);
                else
                    fieldsList.add(String.valueOf(longIdentifiers[i]));
        if (longCounters != null)
            for (int i = 0; i < longCounters.length; i++)
                if(longCounters[i] == -10000000)
                    fieldsList.add(null);
                else
                    fieldsList.add(String.valueOf(longCounters[i]));

        if (intIdentifiers != null)
                for (int i = 0; i < intIdentifiers.length; i++)
                    if(intIdentifiers[i] == -10000000)
                        fieldsList.add(null);
                    else
                        fieldsList.add(String.valueOf(intIdentifiers[i]));

        if (doubleCounters != null)
            for (int i = 0; i < doubleCounters.length; i++)
                if(doubleCounters[i] == -10000000)
                    fieldsList.add(null);
                else
                    fieldsList.add(String.valueOf(doubleCounters[i]));

        // A zero date adds no entry, -1 or the sentinel adds a null, and any other value is
        // formatted by TimeUtils.
        if (date!= 0){
            if(date == -1.0 || date == -10000000)
                fieldsList.add(null);
            else
                fieldsList.add(TimeUtils.getDateString(date));
        }
        // A null bit vector likewise adds no entry.
        if (bitVector !=null)
            fieldsList.add(bitVector);

        return fieldsList;
    }
}
