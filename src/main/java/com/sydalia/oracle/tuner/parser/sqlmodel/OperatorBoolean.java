/*
 * Logical operator node that keeps the inherited name field and, like its parent, adds nothing
 * during a scan.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * Description : represent a logical expression operator 
 *
 */
public class OperatorBoolean extends Operator
{
    @Override
    public void performStandaloneDataScan(int scanlevel, ModelScan scan)
            throws ParserException
    {
    }
}
