/*
 * Holds one select-clause column name and defines equality and ordering purely by that name, so
 * sorted collections and equality checks agree on which columns are the same. The base initial
 * does nothing; a subclass fills the name from an element.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;

import org.jdom.Element;

/**
 * This class represents a column object in the query select clause
 */

public class Column implements Comparable {
	protected String columnName;
	/**
	 * Starts false and is left unchanged by this class; only a subclass sets it.
	 */
	protected boolean isNormalized = false;

	public Column() {
	}

	public Column(String str) {
		columnName = str;
	}

	public void initial(Element col) throws InsightException {
	}

	/**
	 * Rejects a column whose name was never set, passing "select" into the message so the error
	 * points at the select clause.
	 */
	public void checkValidity() throws InsightException {
		if (columnName == null || columnName == "")
			throw new InsightException(StringUtils.replaceParam("3010024", "select"));
	}

	public String getColumn() {
		return columnName;
	}

	/**
	 * Compares names only, so two columns with the same name but different isNormalized flags are
	 * equal.
	 */
	public boolean equals(Object colObj) {
		if (colObj == null || !(colObj instanceof Column))
			return false;
		if (colObj == this)
			return true;
		return columnName.equals(((Column) colObj).columnName);
	}

	/**
	 * A null argument sorts before this column (returns 1), and an argument that is not a Column
	 * throws ClassCastException from the cast.
	 */
	public int compareTo(Object colObj) throws ClassCastException {
		if (colObj == null)
			return 1;
		if (colObj == this)
			return 0;
		return columnName.compareTo(((Column) colObj).columnName);
	}

}
