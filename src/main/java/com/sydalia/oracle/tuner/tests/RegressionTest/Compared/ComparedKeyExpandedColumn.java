/*
 * Key kind for expanded column items, typed by lowercase c.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

public class ComparedKeyExpandedColumn extends ComparedKey {

    public String getType() {
        return "c";
    }

}
