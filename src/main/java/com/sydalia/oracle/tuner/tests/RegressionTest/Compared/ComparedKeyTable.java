/*
 * Key kind for table items, whose type text is T.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

public class ComparedKeyTable extends ComparedKey {

    public String getType() {
        return "T";
    }

}
