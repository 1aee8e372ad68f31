package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * Type tagging interface.
 *
 */
public interface InterfaceFrom{
// JUST A TAG INTERFACE THAT TELLS THAT THE CALL MUST BELONG TO THE FROM CLAUSE
}
