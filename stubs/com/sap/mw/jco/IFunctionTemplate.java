/*
 * Stand-in for com.sap.mw.jco.IFunctionTemplate of the SAP Java Connector 2 (SAP JCo is not
 * served by any Maven registry). This is a stand-in, not the original.
 */
package com.sap.mw.jco;

/**
 * The interface description of one RFC function module, from which callable functions are made.
 */
public interface IFunctionTemplate {

    /**
     * A new function with empty parameter lists laid out by this template.
     */
    JCO.Function getFunction();
}
