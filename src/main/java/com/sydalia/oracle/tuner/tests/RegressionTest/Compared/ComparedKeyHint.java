/*
 * Key kind for hint items, whose type text is H.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

public class ComparedKeyHint extends ComparedKey {

    public String getType() {
        return "H";
    }

}
