/*
 * Base for boolean expressions that read their arguments one at a time during a scan.
 * scanExpressionData is final: it rebuilds the shared iterator from getArgumentList() and then
 * calls the subclass hook. Each scan therefore starts at the first argument, and subclasses pull
 * the arguments in list order with getNextArgument and hasNextArgument.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.Iterator;

public abstract class ExpressionBooleanSpecial extends ExpressionBooleanUnit
{
    /**
     * Null until initIterator runs, so the two accessors below only work inside
     * scanSpecialExpressionData, after the final scan method has reset the cursor.
     */
    private Iterator m_arguments = null;
    
    private void initIterator()
    {
        m_arguments = getArgumentList().iterator();
    }
    
    /**
     * Returns the next argument and advances the cursor; when no argument is left, the iterator's
     * next throws NoSuchElementException.
     */
    protected Expression getNextArgument()
    {
        return (Expression)m_arguments.next();
    }

    protected boolean hasNextArgument()
    {
        return m_arguments.hasNext();
    }

    public abstract void scanSpecialExpressionData(int indent, ModelScan scan) throws ParserException;

    /**
     * Resets the argument iterator and delegates to {@link #scanSpecialExpressionData(int, ModelScan)}.
     */
    public final void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
        // The reset must come first so that a repeated scan of the same node sees every argument
        // again, starting from the head.
        initIterator();
        scanSpecialExpressionData(indent, scan);        
    }
}
