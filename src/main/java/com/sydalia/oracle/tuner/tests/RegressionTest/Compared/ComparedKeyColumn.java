/*
 * Key kind for column items, whose type text is C.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

public class ComparedKeyColumn extends ComparedKey {

    public String getType() {
        return "C";
    }

}
