/*
 * Key kind for fictional column items, typed by the letter F.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

public class ComparedKeyFictionalColumn extends ComparedKey {

    public String getType() {
        return "F";
    }

}
