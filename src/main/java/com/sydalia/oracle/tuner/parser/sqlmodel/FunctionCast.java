/*
 * Models a CAST call. Scanning visits the first argument and then the target type name, the same
 * way whatever the multiset flag says; that flag is only stored and read back.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FunctionCast extends ExpressionFunction {

    private TypeName            m_typeNane = null;
    private boolean             m_multisetMode = false;


    public void setTypeName(TypeName typeName) {
        m_typeNane = typeName;
    }
    public void setMultiSetMode(boolean mode) {
        m_multisetMode = mode;
    }
    public boolean isMultiSetMode() {
        return m_multisetMode;
    }


    @Override
    protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException {
        if (!isMultiSetMode()) {
            getFirstArgument().performScan(indent,scan);
        } else {
            getFirstArgument().performScan(indent, scan);
        }

        // Requires setTypeName to have been called, because m_typeNane starts null.
        m_typeNane.performScan(indent, scan);
    }
}
