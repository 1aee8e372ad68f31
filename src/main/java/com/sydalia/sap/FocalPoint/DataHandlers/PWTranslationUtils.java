/*
 * Static helpers used while translating a query to its physical form. They add dimension-table
 * joins and filter conditions to single queries, copy WHERE conditions from one single query to
 * another and test whether a table is in a FROM list. adjustRightOperand rewrites a condition's
 * right operand into SQL text according to the left column's dictionary type.
 * buildDateGroupExpression wraps date values in a date_group expression when the summary levels of
 * the query and the table differ.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;

import java.util.Iterator;
import java.util.StringTokenizer;

public class PWTranslationUtils
{
	/**
	 * Adds the dimension table to the FROM list of one single query and its join condition,
	 * dim-join-left against dim-join-right, to the WHERE list of another.
	 */
	public static void addDimTable(SingleQueryInfo fromSingleQuery, SingleQueryInfo whereSingleQuery,
			String dimTable, PWDictionaryItem pwDictItem)
	{
		FromInfo from = new FromInfo();

		from.setSourceName(dimTable, 0);
		from.setQueryName(dimTable);
		fromSingleQuery.addItemToFrom(from);
		ConditionInfo where = new ConditionInfo();
		where = buildCondition(pwDictItem.getDimJoinLeft(), pwDictItem.getDimJoinRight(), null);
		whereSingleQuery.addCondToWhere(where);
	}

	public static void addFilterCondition(QueryInfo Query, SingleQueryInfo whereSingleQuery,
			String dimTable, PWDictionaryItem pwDictItem)
	{
		// Example: dimTable D1, physical name STATUS and filter value X give the condition
		// D1.STATUS <> 'X'.
		ConditionInfo where = new ConditionInfo();
		where = buildCondition((dimTable + "." + pwDictItem.getPhysicalName(Query.getParams())),
								"'" + FocalPointConfig.getConfig().getFilterValue()
										+ "'",
								"<>");
		whereSingleQuery.addCondToWhere(where);
	}
	
	/**
	 * With a null oper the operation is not set, so the condition keeps whatever ConditionInfo
	 * sets by default.
	 */
	private static ConditionInfo buildCondition(String left, String right, String oper)
	{
		ConditionInfo condition = new ConditionInfo();
		OperandInfo operand = new OperandInfo();
		operand.setPhyName(left);
		condition.setLeftOperand(operand);
		operand = new OperandInfo();
		operand.setPhyName(right);
		condition.setRightOperand(operand);
		if (oper != null)
			condition.setOperation(oper);
		return condition;
	}
	
	/**
	 * Compares source names without regard to case and checks every FROM item, even after a match.
	 */
	public static boolean tableAppearsInFrom(SingleQueryInfo singleQuery, String table)
	{
		boolean rc = false;

		Iterator iter = singleQuery.singleQueryIteratorFactory(" FROM ");
		while (iter.hasNext())
		{
			FromInfo from = (FromInfo) iter.next();

			if (from.getSourceName().equalsIgnoreCase(table))
			{
				rc = true;
			}
		}

		return rc;
	}

	public static void adjustRightOperand(QueryInfo Query,
			SingleQueryInfo singleQuery,
			PWDictionaryItem pwLeftDictItem,
			ConditionInfo condition,
			boolean reverse)
	{
		String rightName = "";
		boolean addCommas = false;
		boolean addToDate = false;
		boolean isIn = false;
		boolean isLike = false;

		// Without a dictionary item, and for operands that are neither string nor date constants,
		// the logical name is used as the physical name unchanged.
		if (pwLeftDictItem != null)
		{
			addCommas = (condition.getRightOperand().getIsConstant() && (pwLeftDictItem.getType() == 'S'));
			addToDate = (condition.getRightOperand().getIsConstant() && (pwLeftDictItem.getType() == 'D'));
		}
		if (addCommas)
		{
			isIn = (condition.getOperation().equalsIgnoreCase("in") || condition.getOperation()
					.equalsIgnoreCase("not in"));

			isLike = (condition.getOperation().equalsIgnoreCase("like") || condition.getOperation()
					.equalsIgnoreCase("not like"));

			if (isIn || isLike)
			{
				String logName = condition.getRightOperand().getLogName();
				// A comma at position 0 is not treated as a list. Example: "A,B" with "in" becomes
				// 'A','B', which is later wrapped as ('A','B'); StringTokenizer skips empty
				// tokens, so "A,,B" gives the same result.
				if (logName.indexOf(",") > 0)
				{
					StringTokenizer st = new StringTokenizer(logName, ",");

					logName = new String();
					while (st.hasMoreTokens())
					{
						logName = logName + "'" + Utils.strForDB(st.nextToken()) + "'";
						if (st.hasMoreTokens())
							logName += ",";
					}
					rightName = logName;
				}
				else
				{
					rightName = "'" + Utils.strForDB(logName) + "'";
				}
			}
			else
			{
				rightName = "'" + Utils.strForDB(condition.getRightOperand().getLogName()) + "'";
			}
		}
		else if (addToDate)
		{
			// Adjust a simple constant date, convert it to its presentation form
			// and wrap it in a date grouping expression when one applies.
			String dateStr = condition.getRightOperand().getLogName();
			
			// Only simple operands get adjustDateValue; every date constant is then converted with
			// dateToPres.
			if (condition.getRightOperand().isSimple())
				dateStr = Utils.adjustDateValue(dateStr);
			rightName = Utils.dateToPres(dateStr);
			String dateExp = buildDateGroupExpression(Query,
													condition.getLeftOperand().getLogName(),
													rightName,
													condition.getLeftOperand().getSource(),
													singleQuery,
													false,
													reverse);
			if (dateExp != null)
				rightName = dateExp;
		}
		else
		{
			rightName = condition.getRightOperand().getLogName();
		}

		// isIn can only be true in the string-constant branch; LIKE lists are quoted but not put
		// in parentheses.
		if (isIn)
			rightName = ("(" + rightName + ")");
		condition.getRightOperand().setPhyName(rightName);
	}

	public static void appendWhere(SingleQueryInfo toSingleQuery, SingleQueryInfo fromSingleQuery)
	{
		ConditionInfo where;

		Iterator iter = fromSingleQuery.singleQueryIteratorFactory(" WHERE ");
		while (iter.hasNext())
		{
			where = (ConditionInfo) iter.next();

			toSingleQuery.addCondToWhere(where);
		}
	}
	
	/**
	 * Returns null when date grouping is off, when logName is not the timeframe field, when
	 * sourceName is not in the FROM hash, or when either summary level is TABLE_TYPE_DEF or
	 * TABLE_TYPE_W. Otherwise it returns an expression only if the levels differ in the direction
	 * that smallerSummeryLevelCheck selects. Example: physName X, a table level whose string is T
	 * and a query level string Q give {pss date_group(X,T,Q)}, and reverse swaps the two levels.
	 */
	public static String buildDateGroupExpression(QueryInfo Query,
												String logName,
												String physName,
												String sourceName,
												SingleQueryInfo singleQuery,
												boolean smallerSummeryLevelCheck,
												boolean reverse)
	{
		String rc = null;
		if (!FocalPointConfig.getConfig().performDateGrouping())
			return null;
		
		String dateName = FocalPointConfig.getConfig().getTimeframeField();
		if (logName.equalsIgnoreCase(dateName))
		{
			//find table of sourceName inside query					
			FromInfo table = (FromInfo) singleQuery.getFromItemsHash().get(sourceName);
			if (table != null)
			{
				int queryType = Query.getSummaryLevelType();
				int tableType = table.getSummeryLevelType();
				if ((queryType != Constants.TABLE_TYPE_DEF)
					&& (tableType != Constants.TABLE_TYPE_DEF)
					&& (queryType != Constants.TABLE_TYPE_W) 
					&& (tableType != Constants.TABLE_TYPE_W))
				{				
					if ((smallerSummeryLevelCheck && queryType > tableType)
							|| (!smallerSummeryLevelCheck && queryType < tableType))
						{
							if (reverse)
								rc = "{pss date_group(" + physName + "," + Query.getSummaryLevelStr() + "," + 
									Utils.summeryLevelNumToString(tableType) + ")}";
							else
								rc = "{pss date_group(" + physName + "," + Utils.summeryLevelNumToString(tableType) + "," + 
										Query.getSummaryLevelStr() + ")}";
						}
				}
			}
		}
		return rc;
	}			
}
