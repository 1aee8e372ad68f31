package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * May be implemented by any clause part.
 */
public interface InterfaceClausePosition{
// JUST A TAG INTERFACE THAT TELLS THE CALL THAT MAYBE COULD BE ANY PART
}
