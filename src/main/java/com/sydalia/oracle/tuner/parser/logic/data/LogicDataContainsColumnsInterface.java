/*
 * Lets logic data keep a list of the columns it contains; expression and subquery logic implement
 * it.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.Column;

import java.util.List;

public interface LogicDataContainsColumnsInterface {

    public List<Column> getContainsColumns();

    public void setContainsColumns(List<Column> containsColumns);

}
