/*
 * Stand-in for com.sap.mw.jco.IRepository of the SAP Java Connector 2 (SAP JCo is not served by
 * any Maven registry). This is a stand-in, not the original.
 */
package com.sap.mw.jco;

/**
 * Source of function module descriptions of an SAP system.
 */
public interface IRepository {

    /**
     * The template of the named function module, or null when the system has no such module.
     */
    IFunctionTemplate getFunctionTemplate(String functionName);
}
