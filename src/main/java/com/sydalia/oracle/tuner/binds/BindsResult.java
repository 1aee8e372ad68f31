package com.sydalia.oracle.tuner.binds;

/**
 * BindsResult represent an odbject to hold cost planHash and text information
 * the binds table
 */
public final class BindsResult {

    private String m_cost;
    private String m_planHashValue;
    private String m_text;

    public BindsResult(String cost, String planHashValue, String stmtText) {

        m_cost = cost;
        m_planHashValue = planHashValue;
        m_text = stmtText;

    }
     public String getCost(){
         return m_cost;
     }
     public String getPlanHash(){
         return m_planHashValue;
     }
     public String getText(){
         return m_text;
     }

    @Override
    public String toString() {
        // Returns the statement text, which may be null.
        return getText();

    }
}
