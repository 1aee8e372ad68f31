/*
 * Read-only holder for one bind variable, keeping the numeric id, value and type exactly as passed
 * to the constructor; there are no setters, so the three values never change afterwards.
 */
package com.sydalia.shared.retriever;

public class BindVariable {
    private int m_varID = 0;
    private String m_varValue = null;
    private String m_varType = null;
    /**
     * Instantiates new BindVariable
     */
    public BindVariable(int varID, String varValue, String varType) {
        m_varID = varID;
        m_varValue = varValue;
        m_varType = varType;
    }

    public int getVarID() {
        return m_varID;
    }

    public String getVarValue() {
        return m_varValue;
    }

    public String getVarType() {
        return m_varType;
    }
}
