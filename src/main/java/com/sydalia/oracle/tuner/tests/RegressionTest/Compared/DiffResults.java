/*
 * Records one mismatching property between two compared items: the type letter, the slot number
 * and both values, with the first value printed as New and the second as Old.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

import com.sydalia.oracle.tuner.tests.RegressionTest.RegressionTestConstants;

public class DiffResults {
    
    private int m_propertyNo;
    private String m_firstValue;
    private String m_secondValue;
    private char m_type;
    
    public DiffResults (char type,int propertyNo, String firstValue,String secondValue) {
        set (type,propertyNo,firstValue,secondValue); 
    }
    
    private void set(char type,int propertyNo, String firstValue, String secondValue) {
        m_propertyNo=propertyNo;
        m_firstValue=firstValue;
        m_secondValue=secondValue;
        m_type=type;
    }
    
    public int getPropertyNo() {
        return m_propertyNo;
    }
    public String getFirstVal() {
        return m_firstValue;
    }
    public char getType() {
        return m_type;
    }
    
    public String getSecondVal() {
        return m_secondValue;
    }
    
    public String toString() {
        // C and c use column labels, T and t use table labels, and other types print the bare
        // number; type T, slot 1, scott and hr prints Property:Schema name, New: scott, Old: hr.
        String res = "Property:";
        if(m_type=='C' || m_type=='c')
            res+=RegressionTestConstants.columnProperties[m_propertyNo][0];
        else if(m_type=='T' || m_type=='t')
            res+=RegressionTestConstants.tableProperties[m_propertyNo][0];
        else
            res+=m_propertyNo;
        res+=" \t\tNew: "+m_firstValue+"      Old: "+m_secondValue;
        return res;
    }

}
