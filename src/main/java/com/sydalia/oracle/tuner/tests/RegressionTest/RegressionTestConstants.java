/*
 * Display labels for the slots of compared items, with one table per key type, used when printing
 * items and differences. The row index matches a value's position in a compared item, and column 0
 * of each row is the label shown to the user.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest;

/**
 * Column items have labels for slots 0 to 12, table items for 0 to 2 and hint items for 0 and 1; a
 * higher slot has no row.
 */
public class RegressionTestConstants {

   //index 0 - property name for display to user
   public static final String[][] columnProperties =
                                   {{"Name","1"},
                                    {"Source clause","1"},
                                    {"Order by asc?","1"},
                                    {"Function name","1"},
                                    {"By Position","1"},
                                    {"Operator","1"},
                                    {"Other predicate","3"},
                                    {"Is first","3"},
                                    {"Is join","3"},
                                    {"Join sequence","3"},
                                    {"Sequence","1"},
                                    {"Table name","2"},
                                    {"Table sequence","2"}
                                    };

   //index 0 - property name for display to user
   public static final String[][] tableProperties =
                                   {{"Name","1"},
                                    {"Schema name","1"},
                                    {"Order","1"}
                                    };

   //index 0 - property name for display to user
   public static final String[][] hintProperties =
                                   {{"Name","1"},
                                    {"Table name","1"}
                                    };

}
