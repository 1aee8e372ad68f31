/*
 * Key kind for expanded table items, typed by lowercase t.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

public class ComparedKeyExpandedTable extends ComparedKey {

    public String getType() {
        return "t";
    }

}
