package com.sydalia.db.shared;

/**
 * This interface defines abilities of column queries and subselect queries
 */
public interface ColumnInterface {

	/**
	 * Values for the checkType argument of checkWhereHavingClause. The first two choose the clause
	 * context, and the last two concern inner joins.
	 */
	public static final short WHERE_CLAUSE_CHECK = 0;
	public static final short HAVING_CLAUSE_CHECK = 1;
	public static final short INNER_JOIN_ONLY_CHECK = 2;
	public static final short NOT_INNER_JOIN_ONLY_CHECK = 3;

	public abstract boolean isColString();

	/**
	 * get the column data type
	 */
	public abstract int getDataType();

	/**
	 * check if the given column that should be checked - according to the
	 * checkType, in the context (where clause or having clause) or not
	 * 
	 * @param checkType
	 *            type of check to perform
	 * @return true - if the check should be performed according to the check
	 *         type, false otherwise
	 */
	public abstract boolean checkWhereHavingClause(short checkType);
	
	public abstract boolean isColExprValue();
	
	public abstract String getColExprValue(); 
	
}
