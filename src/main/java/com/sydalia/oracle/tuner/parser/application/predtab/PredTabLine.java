package com.sydalia.oracle.tuner.parser.application.predtab;

/**
 * This is a tab line that most be extended 
 */
public abstract class PredTabLine
{
   /**
     * Print the line
     */
    public abstract void print();

    /**
     * Get table name
     * 
     * @return string
     */
    public abstract String getTableName();

    /**
     * Get table owner
     * 
     * @return string
     */
    public abstract String getTableOwner();

    /**
     * Get table number
     * 
     * @return int
     */
    public abstract int getTableNumber();

    /**
     * Get original table number
     * 
     * @return int
     */
    public abstract int getTableOriginalNumber();

    /**
     * Get old original table number (from tab-table)
     * 
     * @return int
     */
    public abstract int getTableOriginalNumberOld();

    /**
     * Get start position
     * 
     * @return int start position
     */
    public abstract int getStartPosition();

    /**
     * Get length
     * 
     * @return ind length
     */
    public abstract int getLength();

    /**
     * Get row type 
     * 
     * @return int
     */
    public abstract int getRowType();

    /**
     * Get column name
     * 
     * @return string
     */
    public abstract String getColumnName();

    /**
     * Get column number
     * 
     * @return int
     */
    public abstract int getColumnNumber();

    /**
     * Get column instance
     * 
     * @return int
     */
    public abstract int getColumnInstance();

    /**
     * Get operator
     * 
     * @return int
     */
    public abstract int getOperator();

    /**
     * Get predicate type
     * 
     * @return string
     */
    public abstract String getPredicateType();

    /**
     * Get join side
     * 
     * @return string
     */
    public abstract String getJoinSide();

    /**
     * Get  joinNumber
     * 
     * @return int
     */
    public abstract int getJoinNumber();

    /**
     * Get order clause
     * 
     * @return string
     */
    public abstract String getOrderClause();

    /**
     * Get group clause
     * 
     * @return string
     */
    public abstract String getGroupClause();

    /**
     * Get distinct clause
     * 
     * @return string
     */
    public abstract String getDistinctClause();

    /**
     * Get select class
     * 
     * @return string
     */
    public abstract String getSelectClause();

    /**
     * Get inner corelation
     * 
     * @return string
     */
    public abstract String getInnerCorelation();

    /**
     * Get indexable
     * 
     * @return string
     */
    public abstract String getIndexable();

    /**
     * Get function anem
     * 
     * @return string
     */
    public abstract String getFunctionName();

}
