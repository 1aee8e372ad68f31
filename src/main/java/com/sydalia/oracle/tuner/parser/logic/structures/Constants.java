/*
 * Shared constants: the text keys for comparison and logical operators, their integer codes,
 * predicate kinds and statement type names. The strings and the integer codes are separate groups,
 * and no mapping between them is defined here.
 */
package com.sydalia.oracle.tuner.parser.logic.structures;

/**
 * static const definition table
 */
public interface Constants {

//column ID comparison operators - parsable keys
    public static final String OPERATOR_EQ = "=";
    /**
     * Some two-character keys begin with a one-character key, as "<=" begins with "<", so a
     * matcher that tests keys as prefixes must try the longer ones first.
     */
    public static final String OPERATOR_LT = "<";
    public static final String OPERATOR_GT = ">";
    public static final String OPERATOR_LE = "<=";
    public static final String OPERATOR_EL = "=<";
    public static final String OPERATOR_GE = ">=";
    public static final String OPERATOR_EG = "=>";
    public static final String OPERATOR_NE = "!=";
    public static final String OPERATOR_EN = "=!";
    public static final String OPERATOR_LG = "<>";
    public static final String OPERATOR_DE = "^=";
    /**
     * Word operators are lower case, and the negated forms contain a space.
     */
    public static final String OPERATOR_BE = "between";
    public static final String OPERATOR_LK = "like";
    public static final String OPERATOR_IN = "in";
    public static final String OPERATOR_NBE = "not between";
    public static final String OPERATOR_NLK = "not like";
    public static final String OPERATOR_NIN = "not in";
    public static final String OPERATOR_NU = "is";
    public static final String OPERATOR_NNU = "is not";

//column ID comparison operators - numeric values
    public static final int OPERATOR_EQ_VAL = 1;
    /**
     * The comparison codes run from 1 to 10; the negated word forms and the alternate spellings
     * have no codes of their own.
     */
    public static final int OPERATOR_GT_VAL = 2;
    public static final int OPERATOR_LT_VAL = 3;
    public static final int OPERATOR_NE_VAL = 4;
    public static final int OPERATOR_GE_VAL = 5;
    public static final int OPERATOR_LE_VAL = 6;
    public static final int OPERATOR_BE_VAL = 7;
    public static final int OPERATOR_LK_VAL = 8;
    public static final int OPERATOR_IN_VAL = 9;
    public static final int OPERATOR_NU_VAL = 10;
    /**
     * A code of 0 means the operator could not be determined.
     */
    public static final int OPERATOR_NOT_DEF_VAL = 0; //not enough information


//logical operations valid names
    public static final String OPERATOR_NOT = "not";
    public static final String OPERATOR_AND = "and";
    public static final String OPERATOR_OR = "or";

//logical operation numeric values
    public static final int OPERATOR_NOT_VAL = 3;
    public static final int OPERATOR_AND_VAL = 1;
    public static final int OPERATOR_OR_VAL = 2;
    /**
     * A code of 0 means no logical operator.
     */
    public static final int OPERATOR_NA_VAL = 0; //not defined

//predicate logic type - numeric values
    public static final int PREDICATE_TYPE_COLUMN_VAL = 1;
    /**
     * Bind variables such as :x count as constants, while host variables have their own kind.
     */
    public static final int PREDICATE_TYPE_CONST_VAL = 2; //includes literal and variables(like :x)
    public static final int PREDICATE_TYPE_HOST_VAL = 3; //includes variables(like host_variable)
    public static final int PREDICATE_TYPE_FUNCTION_VAL = 4;
    public static final int PREDICATE_TYPE_SUBQUERY_VAL = 5;
    public static final int PREDICATE_TYPE_OTHER_VAL = 6; //sum additions and so


//sql statement types
    public static final String STATEMENT_TYPE_SELECT = "SELECT";
    public static final String STATEMENT_TYPE_INSERT = "INSERT";
    public static final String STATEMENT_TYPE_UPDATE = "UPDATE";
    public static final String STATEMENT_TYPE_DELETE = "DELETE";
    public static final String STATEMENT_TYPE_MERGE = "MERGE";
    public static final String STATEMENT_TYPE_OTHER = "OTHER";

}
