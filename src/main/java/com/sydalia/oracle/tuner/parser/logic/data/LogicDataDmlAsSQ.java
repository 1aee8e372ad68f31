/*
 * Base-unit logic for a DML statement treated as a subquery, fixed at layer 1 and never a main
 * view.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

public class LogicDataDmlAsSQ extends LogicDataBaseUnit {

    public int getLayer() {return 1;}

    @Override
    public boolean isRepresentMainView() {
        return false;
    }
}
