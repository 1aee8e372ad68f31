/*
 * Models a DELETE statement as a target table held in a Froms list, an optional condition and
 * optional return values. performStandaloneDataScan walks the hints, the table, the condition and
 * the return values in statement order, and queues format actions keyed by node USNs. The clause
 * and hierarchy interfaces get fixed answers: an empty selected-values object, no father, and the
 * condition as the where expression.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataDmlAsSQ;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/**
 * Describes an entire delete statement
 *
 */
public class Delete extends StatementWithOptionalHint implements
		InterfaceClause, InterfaceHierarchialUnit
	{
	
	private Froms m_froms;
	private Expression m_condition = null;
	private ReturnValues m_returnValues = null;
	/**
	 * This is the length of the leading keyword delete, and getFirstKeywordLength returns it.
	 */
	private static final int keyWordLength = 6;
	/**
	 * There is one empty instance per statement, which getSelectedValues returns so callers get an
	 * object rather than null even though a delete selects no values.
	 */
	private final SelectedValues m_dummyEmptySelectedValues = new SelectedValues();
	

	public Delete()
		{
		m_froms = new Froms();
		}
	
	public void setTable(FromSimple table)
		{
		// The father is linked before the entry is added; each call appends another entry rather
		// than replacing an earlier table.
		table.setFather(m_froms);
		m_froms.addFromEntry(table);
		}
	
	public void setCondition(Expression condition)
		{
		m_condition = condition;
		}
	public void setReturnValues(ReturnValues returnvalues)
		{
		m_returnValues = returnvalues;
		}
		
	public void performStandaloneDataScan(int indent, ModelScan scan)
			throws ParserException
		{
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());
		Hints hints = getHints();
		if (hints != null)
			{
			hints.performScan(indent, scan);
			}

		m_froms.performScan(indent, scan);
		if (m_condition != null)
			{
			
			// These three actions are queued on the condition's USN before the condition scans
			// itself, in the order indent out, newline, indent in.
			scan.addFormat(m_condition.getUSN(), FormatActionContainer.getFormatIndentOut());
			scan.addFormat(m_condition.getUSN(), FormatActionContainer.getFormatNL());			
			scan.addFormat(m_condition.getUSN(), FormatActionContainer.getFormatIndentIn());
			m_condition.performScan(indent, scan);
			}
		
		if (m_returnValues != null)
			{
			m_returnValues.performScan(indent, scan);
			}
		}
		
	public int getLocationSequence()
		{
		// This depends on getLogicData returning a non-null object; otherwise the call fails.
		return getLocationLogic().getSequence();
		}
	/**
	 * location interface implementation
	 */
	public LogicData getLocationLogic()
		{
		return getLogicData();
		}
	
	public boolean isRepresentMainView()
		{
		return false;
		}
	
	
	/**
	 * Clause interface implementation
	 */
	
	
	public SelectedValues getSelectedValues()
		{
		return m_dummyEmptySelectedValues;
		}	
	/**
	 * Hierarchial units interface implementation
	 */

	public Expression getWhereExpression()
		{
		return m_condition;
		}
	
	public FromSubQuery getFather()
	    {
	    return null;
	    }

	public Froms getFroms()
	    {
	    return m_froms ;
	    }
	protected final Class getMyLogicDataType()
		{
		return LogicDataDmlAsSQ.class;
		}
	public int getFirstKeywordLength()
		{
		return keyWordLength;
		}

	}
