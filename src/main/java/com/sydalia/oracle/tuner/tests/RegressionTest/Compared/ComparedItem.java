/*
 * Holds one keyed record of string values for regression comparison, where each value's position
 * is its property slot and a ComparedKey supplies the type letter and number. Two items are first
 * checked with typeMatch, then diff walks the slots pairwise and returns DiffResults for
 * mismatches, while toString labels slots from the RegressionTestConstants tables.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

import com.sydalia.oracle.tuner.tests.RegressionTest.RegressionTestConstants;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ComparedItem {

    private ComparedKey m_key;
    private Vector m_values;

    public ComparedItem() {
        m_values = new Vector();
    }
    public void setKey(ComparedKey key) {
        m_key=key;
    }
    private ComparedKey getKey() {
        return m_key;
    }

    /**
     * Gets the key.
     * @return S comparable key.
     */
    public String getSKey() {
        return m_key.getKey();
    }
    /**
     * Gets the key.
     * @return The int key.
     */
    public int getIntSKey() {
        return m_key.getIntSKey();
    }

    /**
     * Gets the type.
     * @return The first character of the key.
     */
    private char getType() {
        // The key string is the type text followed by the number, so key C12 yields 'C'.
        return getSKey().charAt(0);
    }

    public void addValue(String value) {
        m_values.add(value);
    }
    public void addValue(int value) {
        addValue(String.valueOf(value));
    }
    public void addValue(boolean value) {
        addValue(String.valueOf(value));
    }
    private int getValuesCount() {
        return m_values.size();
    }
    private Vector getValues() {
        return m_values;
    }

    public String getName() {
        // At least one value must have been added, or the vector has no first element.
        return (String)m_values.firstElement();
    }

    /** check if obj type match */
    public boolean typeMatch(ComparedItem other) {
        if (m_key.getType()!=other.getKey().getType())
            return false;
        if (getValuesCount()!=other.getValuesCount())
            return false;
        return true;
    }

    /** Diff the values */
    public List diff(ComparedItem other) {
        List diffVec = null;
        // The count comes from this item only, so the other item needs at least as many values;
        // typeMatch checks that the counts are equal.
        int size = getValuesCount();
        for (int i=0;i<size;i++) {
            String first = ((String)m_values.get(i)).toLowerCase(Locale.ENGLISH);
            String second = (String)other.getValues().get(i);
            // A missing value on the other side compares as an empty string, and both sides are
            // lowercased, so case alone is not a difference.
            if(second==null)
                second ="";
            else
                second = second.toLowerCase(Locale.ENGLISH);
            if (!first.equals(second)) {
                // The list is created on the first mismatch, so null rather than an empty list
                // means the items agree.
                if(diffVec==null)
                    diffVec = new Vector();
                DiffResults diff = new DiffResults (getType(),i,first,second);
                diffVec.add(diff);
            }
        }
        return diffVec;
    }

    /**
     * Convert the item values to human readable.
     */
    public String toString() {
        String res = new String("Key:" + getSKey());
        char type = getType();
        if (m_values.size() < 2) {
            return res+" Not valid item";
        }
        // Null and empty values are skipped; types C, T and H take labels by index, and other
        // types print pN. Key T5 with values emp, scott and 1 gives Key:T5 then Name: emp, Schema
        // name: scott, Order: 1.
        for (int i=0; i < m_values.size();i++) {
            if (m_values.get(i) != null && m_values.get(i).toString().length() > 0) {
                if(type=='C')
                    res+="\n\t"+RegressionTestConstants.columnProperties[i][0]+": "+m_values.get(i);
                else
                    if(type=='T')
                        res+="\n\t"+RegressionTestConstants.tableProperties[i][0]+": "+m_values.get(i);
                    else
                        if(type=='H')
                            res+="\n\t"+RegressionTestConstants.hintProperties[i][0]+": "+m_values.get(i);
                        else
                            res+="\n\tp"+i+": "+m_values.get(i);
            }
        }
        res += "\n";
        return res;
    }

}
