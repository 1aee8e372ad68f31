/*
 * After each function expression ends, every column nested in it gets that function set on its
 * logic data.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionFunction;

import java.util.Iterator;

/**
 * find functions and add the function object to expression column logic.
 *
 *
 */
public class ScannerFunctions implements  ScannerInterfaceEnd {


    public ScannerFunctions(){

    }
    
    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {
        if (!(node instanceof ExpressionFunction)) {
            return;
        }
                
        final ExpressionFunction function = (ExpressionFunction) node;

        setFunctionForAllColumns(function);
        
    }

    /**
     * Each nested column's logic data must be a LogicDataColumn. End events arrive innermost
     * first, so if getAllNestedColumns also returns columns under an inner function, the outer
     * function is applied last and is the value that remains.
     */
    private static void setFunctionForAllColumns(final ExpressionFunction function) throws ParserException {
        final Iterator it = function.getAllNestedColumns().iterator();
        while (it.hasNext()) {
            final Column column = (Column) it.next();

            final LogicDataColumn logic = (LogicDataColumn) column.getLogicDataAlways();
            logic.setFunction(function);
        }
    }
}
