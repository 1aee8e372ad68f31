package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class FilterFormatter
{
	private static final int NO_TYPE = -1;

	/**
	 * Removes every row for which ConditionApplies is false and renumbers the surviving rows from
	 * 1 in their original order. Any failure, including a missing column or a non-numeric "type"
	 * attribute, is rethrown as error 25252.
	 */
	public static void execute ( Element RowSet, ArrayList WhereItems, int [] DataTypes ) throws FocalPointException
	{
		int RowNum = 1;						// The first shown row index after the deletion of the "no condition applies" rows
		boolean DeleteDone = Boolean.FALSE;	// TRUE if at least one record was deleted
		Element Row = null;					// The current iterated row
		try {
			ISLogger.writeLogStart();
			ISLogger.writeLogXML ( Level.FINER, RowSet, "The rowset before performing the filter:", Boolean.TRUE );
			// Items list
			List RowsList = RowSet.getChildren("row");
			if (RowsList.size() > 0)
			{
				int i = 0;
				// The index advances only when a row is kept, because removing from the live
				// children list shifts the next row into slot i.
				while ( i < RowsList.size() ) {
					Row = (Element)RowsList.get(i);
					if ( ConditionApplies ( Row, WhereItems, DataTypes ) )
					{
						// Condition applies
						if ( DeleteDone )
						{
							// If any row was deleted this row's index (rownum) should be reduced
							Row.setAttribute ( "rownum", String.valueOf(RowNum) );
						}
						RowNum++;
						i++;
					}
					else
					{
						// Condition doesn't applies-delete this row
						RowsList.remove(i);
						DeleteDone = Boolean.TRUE;
					}
				}
			}
			ISLogger.writeLogXML ( Level.FINER, RowSet, "The rowset after performing the filter:", Boolean.TRUE );
			ISLogger.writeLogEnd();
		}
		catch (Exception e)
		{
			throw FocalPointException.createException ( 25252 );
		}
	}

	/**
	 * All non-ignored conditions are ANDed, and evaluation stops at the first false one. An empty
	 * list or all-ignored conditions keep every row.
	 */
	private static boolean ConditionApplies ( Element Row, ArrayList WhereItems, int [] DataTypes )
	{
		ConditionInfo Cond = null;	// The current iterated condition
		boolean IsTrue = Boolean.TRUE;

		// If the value has to pass through all conditions to apply,
		// we iterate until it isn't true or there are no more conditions. So we initiate i with 0 .
		int i = 0;
		while (IsTrue && (i < WhereItems.size()) )
		{
			Cond = (ConditionInfo)WhereItems.get(i);
			if ( Cond.getIgnoreByFormatters() == Boolean.FALSE )
			{
				String FieldName = Cond.getLeftOperand().getLogName();			// The logical name of the column in the rowSet
				String FieldVal = Row.getChild(FieldName).getText();			// The value of the column

				String CondVal = Cond.getRightOperand().getPhyName();			// The value in the condition (right operand)
				String Operator = Cond.getOperation();							// The condition's operation

				// The type is read from the row's own "type" attribute, not from the DataTypes
				// array passed in.
				int dataType = Integer.parseInt(Row.getChild(FieldName).getAttributeValue("type"));
				IsTrue = ValueComperator.compare ( FieldVal, CondVal, dataType, Operator );
			}
			i++;
		}

		return IsTrue;
	}
}
