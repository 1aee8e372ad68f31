/*
 * Base class for SQL expression nodes. performStandaloneDataScan forwards to each subclass's
 * scanExpressionData one indent level deeper, and getAllNestedColumns collects the columns an
 * expression refers to.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataContainsColumnsInterface;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.List;

public abstract class Expression extends ParserObject
	{
	protected abstract void scanExpressionData(int indent, ModelScan scan)
		throws ParserException;

	public final void performStandaloneDataScan(int indent, ModelScan scan)
			throws ParserException
		{
		scanExpressionData(indent + 1, scan);
		}
	
	public final ModelList getAllNestedColumns() throws ParserException
		{
		ModelList retList;
		Class type = getClass();
		// These checks match exact classes, so a subclass of any listed type, or of Column, skips
		// both branches and takes the logic-data path; bind variables, constants, intervals and
		// null yield an empty list.
		if ((type == ExpressionBindVariable.class) || (type == ExpressionConstant.class) || (type==ExpressionInterval.class) || (type == ExpressionNull.class))
			{
			retList = new ModelList();
			}
		else if (type == Column.class)
			{
			retList = new ModelList();
			retList.add(this);
			}
		
		else
			{
			LogicDataContainsColumnsInterface logic;
			
			// The cast throws ClassCastException if the logic data does not implement
			// LogicDataContainsColumnsInterface; a null column list from it leaves the result
			// empty.
			logic = (LogicDataContainsColumnsInterface) getLogicData();
			if (logic == null)
				{
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Got an object with no logic: " + type + "\n");
				retList = super.getAllNestedColumns();
				}
			else
				{
				retList = new ModelList();
				List<Column> list = logic.getContainsColumns();
				if (list != null)
					{
					retList.addAll(list);
					}
				}
			
			}
		return retList;
		}
	
	
	}
