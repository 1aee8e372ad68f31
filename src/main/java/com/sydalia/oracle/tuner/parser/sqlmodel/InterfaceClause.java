package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * Type tagging interface.
 * Specify that this is an SQL Clause - select,update,delete,insert or merge
 *
 */
public interface InterfaceClause {
}
