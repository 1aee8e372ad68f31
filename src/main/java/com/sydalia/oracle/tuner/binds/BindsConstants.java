/*
 * Integer codes for the three bind-set populations that BindsInput can query, and the 1-based
 * result-set column indexes that its getters read.
 */
package com.sydalia.oracle.tuner.binds;

public class BindsConstants {
    public static final int SINGLE_SET = 1;
    public static final int TIME_FRAME_SETS = 2;
    public static final int ALL_SETS = 3;

    public static final int HASH_VALUE_POS_IN_RESULT = 5;
    public static final int CHILD_ADDRESS_POS_IN_RESULT = 6;
    public static final int LAST_CAPTURED_POS_IN_RESULT = 7;
    public static final int STATEMENT_POS_IN_RESULT = 58;
    public static final int INSTANCE_ID_POS_IN_RESULT = 62;

}
