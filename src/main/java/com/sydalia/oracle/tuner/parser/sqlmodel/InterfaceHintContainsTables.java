/*
 * Implemented by hints that expose the table specs they name as a list.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import java.util.List;

public interface InterfaceHintContainsTables {
    public List getTablesSpec();
}
