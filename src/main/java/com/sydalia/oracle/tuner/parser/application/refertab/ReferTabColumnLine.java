/*
 * Turns one ResultColumn occurrence into a refer tab row and folds repeated occurrences of the
 * same column into shared summaries. The constructor copies clause, position, operator, predicate
 * and indexability data, and derives a display row type from the owning table line.
 * ReferTabBuilder then calls one summarize overload: the no-argument form starts fresh summaries,
 * and the other extends the summaries of the earlier line with the same getId. The summary getters
 * need summarize to have run first.
 */
package com.sydalia.oracle.tuner.parser.application.refertab;

import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;

import java.util.BitSet;

public final class ReferTabColumnLine extends ReferTabLine
{
	/**
	 * Owning table line; it is set before calcRowType, which reads its row type and original table
	 * number.
	 */
	private ReferTabTableLine m_tableInformation;
	private int m_subqueryNumber;
	private int m_rowType;
	private String m_columnName;
	private int m_columnNumber;
	private String m_indexable;
	private BitSet m_usage;
	private int m_orderByPosition;
	private String m_orderByDirection;
	private int m_groupByPosition;
	/**
	 * Operator code; only values above 0 enter the summary, as bit operator-1 of m_operators.
	 */
	private int m_operator;
	private String m_predicateType;
	private String m_functionName;

	private String m_columnUseText;

	// summary only
	private BitSet m_usages; // usage bits 0 = select, 1= where, 2 = UPDATE set, 3 = join, 4 = AGregation, 5 DISTINCT inside.
	private BitSet m_operators;
	private String m_indexables;
	private String m_predicates;
	private final boolean m_viewIndication;

	public ReferTabColumnLine(ReferTabTableLine tableLine, ResultColumn column, boolean viewIndication)
	{
		// calcRowType reads m_viewIndication, so it is assigned before this call.
		m_viewIndication = viewIndication;
		buildColumnLine(tableLine, column);
	}

	private void buildColumnLine(ReferTabTableLine tableLine, ResultColumn column)
	{
		m_tableInformation = tableLine;
		m_columnName = column.getName();
		m_columnNumber = column.getSequenceNumberInTable();
		m_subqueryNumber = column.getSourceLocation();
		m_columnUseText = column.getColumnRealName();
		if (column.inOrderBy())
		{
			m_orderByPosition = column.getOrderBySequence();
			m_orderByDirection = column.getOrderByDirection();
		} else
		{
			m_orderByPosition = 0;
			m_orderByDirection = "X"; // no direction
		}
		if (column.inGroupBy())
		{
			m_groupByPosition = column.getGroupBySequence();
		} else
		{
			m_groupByPosition = 0;
		}
		m_operator = column.getOperator();
		m_predicateType = convertPredicateType(column.getOtherPredicatType());
		m_indexable = column.getIndexability();
		m_rowType = calcRowType(column);
		m_functionName = column.getFunction();
		m_usage = collectClauses(column);

	} // buildCoumnLine

	/**
	 * Sets at most one clause bit, testing select (0), update (2), where (1), order by (6) and
	 * group by (7) in that order, so a selected column that is also in where gets only bit 0. Bit
	 * 5 needs select, bit 3 needs where, and bit 4 marks aggregates on its own.
	 */
	private static BitSet collectClauses(ResultColumn column)
	{
		BitSet clauses = new BitSet(8);
		if (column.inSelect())
		{
			clauses.set(0);
			if (column.inDistinct())
				clauses.set(5);
		} else if (column.inUpdate())
		{
			clauses.set(2);
		} else if (column.inWhere())
		{
			clauses.set(1);
			if (column.inJoin())
				clauses.set(3);
		} // WHERE clause
		else if (column.inOrderBy())
		{
			clauses.set(6);
		} else if (column.inGroupBy())
		{
			clauses.set(7);
		}
		if (column.isAggregate())
			clauses.set(4);

		return clauses;
	}

	private void calcUsages()
	{
		m_usages.or(m_usage);
	}

	/**
	 * An empty summary takes this value, and equal values keep it. Differing values become "Y" if
	 * either is "Y", else "X". Example: summary "X" with own "Y" gives "Y", and with own "N" gives
	 * "X".
	 */
	private void calcIndexables()
	{
		if (m_indexables.equals(""))
		{ // first one
			m_indexables = m_indexable;
			return;
		}
		if (!m_indexable.equals(m_indexables))
		{
			if (m_indexable.equals("Y") || m_indexables.equals("Y"))
			{
				m_indexables = "Y";
			} else
			{
				m_indexables = "X"; // not relevant
			}
		}
	}

	/**
	 * The predicate kind survives only while every occurrence uses one operator with the same
	 * kind. Example: operator 2 with "const" sets bit 1, and another operator 2 "const" keeps
	 * "const"; operator 3 then gives "other" because bit 2 was clear.
	 */
	private void calcPredicates()
	{
		if (m_operator > 0)
		{ // not virtual operators!
			if (m_operators.isEmpty())
			{
				m_predicates = m_predicateType;
			} else
			{
				if (!m_predicates.equals(m_predicateType) || !m_operators.get(m_operator - 1) || m_operators.cardinality() > 1)
				{
					m_predicates = "other";
				}
			}
			m_operators.set(m_operator - 1); // bits =0 based
		}
	}

	/**
	 * Codes 1 to 5 map to names; any other code yields "other".
	 */
	private static String convertPredicateType(int otherPredicatType)
	{
		switch (otherPredicatType)
		{
			case 1:
				return "cname";
			case 2:
				return "const";
			case 3:
				return "host";
			case 4:
				return "function";
			case 5:
				return "subquery";
		}
		return "other";
	}

	/**
	 * decide regarding row type for Gui indentation
	 */
	private int calcRowType(ResultColumn column)
	{

		// A table line of row type 13 forces 9. Otherwise, under a view indication, both
		// star-expanded and plain columns give 7 when the table's original number is 0, else 3.
		// Without a view indication, a star-expanded column gives 3 when its source is expanded,
		// else 1. An expanded non-star column gives 3 only when it is a container view not created
		// from a view, else 5.
		int rowType;
		if ( m_tableInformation.getRowType() == 13 ) {
		    rowType = 9;
		}
		else {
				if (column.isStarExpanded())
				{
					if ( m_viewIndication )
					{
						// m_viewIndication is set before this runs (see the constructor).
						if (getTableOriginalNumber() == 0)
						{
							rowType = 7;
						}
						else
						{
							rowType = 3;
						}
					}
					else
					{
						if ( column.isSourceExpanded() )
						{
							rowType = 3; //view
						}
						else
						{
							rowType = 1; //column
						}
					}
				} // NOT star expanded
				else
				{
					if ( column.isExpand() )
					{
						if ( !column.isCreateFromView() && column.isContainerView() )
						{
							rowType = 3; //view indentation
						}
						else
						{
							rowType = 5; //view
						}
					}
					else
					{
						if ( m_viewIndication )
						{
							if (getTableOriginalNumber() == 0)
							{
								rowType = 7;
							}
							else
							{
								rowType = 3;
							}
						}
						else
						{
							rowType = 1; //column
						}
					}
				}
		}
		return rowType;
	}

	private int getTableOriginalNumber()
	{
		return m_tableInformation.getOriginalTableNumber();
	}

	private ReferTabTableLine getTableInformation()
	{
		return m_tableInformation;
	}

	public String getColumnName()
	{
		return m_columnUseText;
	}
	public String getAliasName()
	{
		return m_tableInformation.getAliasName();
	}
	public int getColumnNumber()
	{
		return m_columnNumber;
	}
	public int getSubqueryNumber()
	{
		return m_subqueryNumber;
	}
	public int getRowType()
	{
		return m_rowType;
	}
	public String getFunctionName()
	{
		if ( m_functionName == null) {
			return "NONE";
		}
		return m_functionName;
	}
	public int getOrderByPosition()
	{
		return m_orderByPosition;
	}
	public String getOrderByDirection()
	{
		return m_orderByDirection;
	}
	public int getGroupByPosition()
	{
		return m_groupByPosition;
	}
	private BitSet getUsagesBits()
	{
		return m_usages;
	}
	/**
	 * Renders bits 0 to 7, bit 0 first, so a selected aggregate gives "10001000". m_usages is null
	 * until summarize runs.
	 */
	public String getUsages()
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < 8; i++)
		{
			if( m_usages.get(i)){
				result.append("1");
			}else {
				result.append("0");
			}
		}
		return result.toString();
	}
	private BitSet getOperatorsBits()
	{
		return m_operators;
	}
  public String getOperators()
  {
  	StringBuffer result = new StringBuffer();
  	for(int i=0; i <10; i++){
  		if(m_operators.get(i)){
  			result.append("1");
  		}else {
  			result.append("0");
  		}
  	}
  	return result.toString();
  }
	public String getIndexables()
	{
		return m_indexables;
	}
	public String getPredicates()
	{
		return m_predicates;
	}
	public String getTableName()
	{
		return m_tableInformation.getTableName();
	}
	public String getTableOwner()
	{
		return getTableInformation().getTableOwner();
	}
	public int getOriginalTableNumber()
	{
		return getTableInformation().getOriginalTableNumber();
	}
	public int getOriginalTableNumberOld()
	{
		return getTableInformation().getOriginalTableNumberOld();
	}



	/**
	 * Merge key for ReferTabBuilder: subquery number, owner, table name, table number and column
	 * name joined by dots, e.g. "2.OWN.T.1.C".
	 */
	public String getId()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(m_subqueryNumber).append('.').append(m_tableInformation.getTableOwner()).append('.').append(
			m_tableInformation.getTableName()).append('.').append(m_tableInformation.getTableNumber()).append('.').append(
			m_columnUseText);
		return buffer.toString();
	} // getId

	/**
	 * Positions from the earlier line win when set. Its summaries are taken by reference, so the
	 * updates below also change the BitSets the earlier line holds. Row type 5 drops to 3 if the
	 * earlier line had 3.
	 */
	public void summarize(ReferTabColumnLine existingColumn)
	{
		if ( existingColumn.getOrderByPosition() > 0) {
			m_orderByPosition = existingColumn.getOrderByPosition();
			m_orderByDirection = existingColumn.getOrderByDirection();
		}

		if ( existingColumn.getGroupByPosition() > 0) {
			m_groupByPosition = existingColumn.getGroupByPosition();
		}
		m_usages = existingColumn.getUsagesBits();
		m_indexables = existingColumn.getIndexables();
		m_predicates = existingColumn.getPredicates();
		m_operators = existingColumn.getOperatorsBits();
		if (existingColumn.getRowType() == 3 && m_rowType == 5)
			m_rowType = 3;
		// now add yourself
		calcUsages();
		calcIndexables();
		calcPredicates();
	} // summarize existing column

	/**
	 * First occurrence: empty bit sets, "X" and "other", then this occurrence is added; with an
	 * operator of 0 or less, predicates stay "other".
	 */
	public void summarize()
	{
		m_usages = new BitSet(8);
		m_indexables = "X";
		m_predicates = "other";
		m_operators = new BitSet(10);
		calcUsages();
		calcIndexables();
		calcPredicates();
	} // summarize

	public String getSchemaProperty()
	{
		return "C";
	}

	public void print()
	{
		System.out.println(toString());

	}

	public String toString()
	{
		return "name=> " + m_columnName + " subqueryNumber=> " + m_subqueryNumber + " number=> " + m_columnNumber +
			" indexable=> " + m_indexables + " predicates=> " + m_predicates + " operators=> " + m_operators +
			" rowType=> " + m_rowType + " usgaes=> " + m_usages + " oredrByDir=> " + m_orderByDirection +
			" orderByPos=> " + m_orderByPosition + " groupByPos=> " + m_groupByPosition + " function=> " +
			m_functionName;
	} // toString
}
