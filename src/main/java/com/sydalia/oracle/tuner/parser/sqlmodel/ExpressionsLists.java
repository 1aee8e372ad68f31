/*
 * Groups expressions or other parser objects in insertion order and scans them as one
 * comma-separated list, one indent level deeper.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class ExpressionsLists extends Expression
{
    private ModelList           m_expressionsLists = new ModelList();

    public void addExpression(ParserObject expression)
    {
        m_expressionsLists.addLast(expression);
    }

    /**
     *  Get the first expression in the list.
     */
    public Expression getFirst()
    {
        // Casts the head to Expression, so the first entry added must be an Expression, even
        // though addExpression accepts any ParserObject.
        return (Expression)m_expressionsLists.getFirst();
    }

    /**
     * Scans one given object at the given indent; this class's own scan does not call it.
     */
    public void scanExpression(int indent, ModelScan scan, ParserObject object) throws ParserException
    {
        object.performScan(indent, scan);
    }

    protected void scanExpressionData(int indent, ModelScan scan) throws ParserException
    {
        m_expressionsLists.performScan(indent + 1, ",",scan);
    }
}
