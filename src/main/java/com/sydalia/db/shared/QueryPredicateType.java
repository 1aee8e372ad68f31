package com.sydalia.db.shared;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A query might get any of the following predicates.<BR>
 * It has a predicate type to get the value (from the string) and vize versa.<BR>
 *
 * <ul>
 *   <li>&nbsp;&nbsp;eq&nbsp;&nbsp;=
 *   <li>&nbsp;&nbsp;gt&nbsp;&nbsp;>
 *   <li>&nbsp;&nbsp;lt&nbsp;&nbsp;<
 *   <li>&nbsp;&nbsp;neq&nbsp;&nbsp;<>
 *   <li>&nbsp;&nbsp;le&nbsp;&nbsp;<=
 *   <li>&nbsp;&nbsp;ge&nbsp;&nbsp;>=
 *   <li>&nbsp;&nbsp;in&nbsp;&nbsp;in
 *   <li>&nbsp;&nbsp;nin&nbsp;&nbsp;not in
 *   <li>&nbsp;&nbsp;lk&nbsp;&nbsp;like
 *   <li>&nbsp;&nbsp;nlk&nbsp;&nbsp;not like
 *   </ul>
 *
 */
public final class QueryPredicateType {
    //----------------------------------------------------------------------
    // Predicate types (Comparison operators)
    //----------------------------------------------------------------------
    /**
     * Compare operator that is invalid.
     */
    public static final int ILLEGAL_PRED = -1;

    /**
     * Compare operator =
     */
    public static final int QPT_EQ = 0;

    /**
     * Compare operator >
     */
    public static final int QPT_GT = 1;

    /**
     * Compare operator <
     */
    public static final int QPT_LT = 2;

    /**
     * Compare operator <>
     */
    public static final int QPT_NE = 3;

    /**
     * Compare operator <=
     */
    public static final int QPT_LE = 4;

    /**
     * Compare operator >=
     */
    public static final int QPT_GE = 5;

    /**
     * Compare operator in
     */
    public static final int QPT_IN = 6;

    /**
     * Compare operator not in
     */
    public static final int QPT_NOT_IN = 7;

    /**
     * Compare operator like
     */
    public static final int QPT_LIKE = 8;

    /**
     * Compare operator not like
     */
    public static final int QPT_NOT_LIKE = 9;
    
	/**
	 * The array order sets the numeric codes: the index of each literal must equal its QPT_
	 * constant, for example "neq" at index 3 equals QPT_NE.
	 */
	private static final String[] predicateLiterals = {"eq", "gt", "lt", "neq", "le", "ge", "in", "nin", "lk",
    	"nlk"};
	
	/**
	 * Copied into a list so indexOf can return -1, which equals ILLEGAL_PRED, for an unknown
	 * literal.
	 */
	private static final ArrayList predicateLiteralsList = new ArrayList(Arrays.asList(predicateLiterals));

    /**
     * Translate the predicate string to a predicate type
     *
     * @param s Given predicate literal.
     *
     * @return Predicate type (int) if a legal predicate string, otherwise -1.
     */
    public static int getPredInt(String s) {        
        // Matching is exact and case-sensitive; "EQ" gives -1.
        return predicateLiteralsList.indexOf(s);
    }

    /**
     * Returns the predicate literal representing the given predicate type.
     *
     * @param predInt Predicate int.
     *
     * @return Predicate literal string represent the given predicate type.
     */
    public static String getPredLiteral(int predInt) {
        // Throws IndexOutOfBoundsException outside 0 to 9, including for ILLEGAL_PRED.
        return (String) predicateLiteralsList.get(predInt);
    }

    public static boolean isPredValid(String s) {

        return predicateLiteralsList.contains(s);
    }
    /**
     * Always within 0 to 9, because the constructor rejects unknown literals.
     */
    private final int myPred;
    
    /**
     * A null argument is not in the list, so it is rejected with IllegalArgumentException.
     */
    public QueryPredicateType(String newPredStr) {
        if(isPredValid(newPredStr)) {
            myPred = getPredInt(newPredStr);
        } else {
            throw(new IllegalArgumentException(
                      "QueryPredicateType:QueryPredicateType Illegal predicate " + newPredStr));
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public int getPred() {
    	
        return myPred;
    }

    //----------------------------------------------------------------------------------------------------------
	private static final String[] predicateSqlLiterals = {"=", ">", "<", "<>", "<=", ">=", "IN", "NOT IN", "LIKE", "NOT LIKE"};
    /**
     * Must stay in the same order as predicateLiterals; for example index 7 gives "NOT IN" for
     * "nin".
     */
    public String getSqlString() {
    	
    	return predicateSqlLiterals[myPred]; 
    }
    
    
    
    //----------------------------------------------------------------------------------------------------------
    @Override
    public String toString() {
    	
        return getPredLiteral(myPred);
    }
    //----------------------------------------------------------------------------------------------------------

}
// End QueryPredicateType class.
//----------------------------------------------------------------------
