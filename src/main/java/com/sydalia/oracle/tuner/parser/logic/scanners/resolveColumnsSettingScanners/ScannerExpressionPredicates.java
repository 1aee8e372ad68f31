/*
 * Records on column logic data which boolean predicate each column takes part in and what stands
 * on the other side of it. For a boolean logic node, every direct Column argument of each unit
 * child gets that logic node stored as its boolean logic. For a unit node, the first argument is
 * paired with each later argument in both directions through setPredicateData. That method
 * resolves the argument to a single column with getSingleColumn, then stores the predicate, the
 * side flag and the opposite argument. BETWEEN predicates are handled separately so that only the
 * first argument's pairs are written.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanBetween;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLogic;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionUnary;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;

import java.util.Iterator;

public class ScannerExpressionPredicates implements ScannerInterfaceStart
{
	
	public void handleStartNode (ParserObject node) throws ParserException
	{
	
		if (node instanceof ExpressionBoolean)
		{
			if (node instanceof ExpressionBooleanLogic)
			{
				handleBooleanLogic ((ExpressionBooleanLogic)node);
			}
			else  if (node instanceof ExpressionBooleanUnit)
			{
				ExpressionBooleanUnit unitNode = (ExpressionBooleanUnit)node;
				handleSimpleBoolean (unitNode);
			}
		}
	}
	
	
	private void handleBooleanLogic(ExpressionBooleanLogic booleanLogic) throws ParserException	
	{
		Iterator arguments = booleanLogic.getArgumentList().iterator();
		// Children that are not ExpressionBooleanUnit, such as nested logic nodes, are skipped
		// here and handled when the scan reaches them.
		while (arguments.hasNext()){
			Expression son = (Expression) arguments.next();
			handleBooleanLogic(booleanLogic, son);
		}
	}


	private static void handleBooleanLogic(ExpressionBooleanLogic booleanLogic, Expression son) throws ParserException {
		if (son instanceof ExpressionBooleanUnit ){
			ExpressionBooleanUnit unit = (ExpressionBooleanUnit)son;
			 Iterator arguments = unit.getArgumentList().iterator();
			 while (arguments.hasNext()){
				 Expression argument = (Expression) arguments.next();
				 setBooleanLogicForColumn(booleanLogic, argument);
			 }
		}
	}


	private static void setBooleanLogicForColumn(ExpressionBooleanLogic booleanLogic, Expression argument)
			throws ParserException {
		// The exact class is compared, so subclasses of Column and wrapped columns such as unary
		// or complex expressions get no boolean logic.
		if (argument.getClass() != Column.class ){
			return;
		}
		LogicDataColumn logic = (LogicDataColumn) argument.getLogicDataAlways();
		logic.setBooleanLogic(booleanLogic);
	}
	
	

	private void handleSimpleBoolean(ExpressionBooleanUnit expression) throws ParserException 
	{
		ModelList argumentsList = expression.getArgumentList();
		Iterator arguments = argumentsList.iterator();
		// The unit must have at least one argument, since next() on an empty iterator throws
		// NoSuchElementException.
		Expression first = (Expression) arguments.next();
		Expression other = null;
				
		if (arguments.hasNext())
		{
			// Pairs always include the first argument. For arguments [a, x, y] the calls are
			// (a,x,true), (x,a,false), (a,y,true), (y,a,false). Later pairs overwrite what earlier
			// pairs stored for the same column.
			while (arguments.hasNext())
			{
				other = (Expression) arguments.next();
				setPredicateData (first, other, expression , true);
				setPredicateData (other, first, expression , false);
			}
		}
		else
			setPredicateData(first, null, expression, true);
		
	}

	



	
	/**
	 * Resolves an expression to one column's logic data, or null when it does not reduce to
	 * exactly one column. Every branch compares exact classes, so subclasses fall through to null.
	 */
	private LogicDataColumn getSingleColumn(Expression expression) throws ParserException
	{
		 if (expression.getClass() == Column.class)
		 {
			 return (LogicDataColumn) expression.getLogicDataAlways();
		 }
		 else if (expression.getClass().equals(ExpressionUnary.class
				 )) // for example (-column)
		 {
			 // Only the first argument of the unary expression is examined.
			 Expression unaryExp = (Expression)((ExpressionUnary)expression).getArgumentList().getFirst();
			 if (unaryExp.getClass() == Column.class)
				 return (LogicDataColumn) unaryExp.getLogicData();
			 return null;
		 }
		 else if( expression.getClass().equals(ExpressionComplex.class) ) //for example (column) 
		 {
			 ModelList columnsList = expression.getAllNestedColumns();
			// With zero nested columns, or with two or more, no single column can be chosen, so
			// null is returned.
			if (columnsList.size() == 1)
			{
		    	Expression column = (Expression)columnsList.getFirst();
		    	return (LogicDataColumn) column.getLogicData();
			}
			return null;
		 }
		 else if (expression.getClass().equals(SubQuery.class))
		 {
			 ModelList selectExpressionsList = ((SubQuery)expression).getSelectedValues().getValues();
			 return getSingleSelectedColumn(selectExpressionsList);
		 }
		return null;
	}
	

	private LogicDataColumn getSingleSelectedColumn(ModelList selectExpressionsList) 
	{
		
		// A subquery qualifies only when it selects exactly one value and that value is a plain
		// Column expression.
		if (selectExpressionsList.size() != 1 )
				return null;
		
		SelectedValue firstSelected = (SelectedValue)selectExpressionsList.getFirst();
		if (!firstSelected.getClass().equals(SelectedValueExpression.class))
		{
			return null;
		}	
		Expression exp = ((SelectedValueExpression)firstSelected).getExpression();
		if (exp.getClass() != Column.class)
			return null;
		
		return (LogicDataColumn) exp.getLogicData();
	}

	private void setPredicateData(Expression argument, Expression otherArgument, ExpressionBoolean fatherBooleanExpression, boolean isFirst) throws ParserException 
	{
		// Other argument kinds, such as SubQuery, are filtered out before getSingleColumn is
		// called, so they never receive predicate data here.
		if (argument.getClass() != Column.class && !argument.getClass().equals(ExpressionUnary.class) && !argument.getClass().equals(ExpressionComplex.class))
			return;
		
		LogicDataColumn logic = getSingleColumn(argument);
		if (logic == null)
			return;
		
		// Trace for a BETWEEN x AND y with the arguments in that order. The call (a,x,true) stores
		// x, and (x,a,false) is ignored. Then (a,y,true) finds x already stored: it keeps y if x
		// and y have the same class, otherwise it clears the other side to null.
		if (fatherBooleanExpression .getClass().equals(ExpressionBooleanBetween.class))
		{
			// column between 2 -- the first time we set the first boolean values 
			// column between column_a and column_b we set now. there is problem if one of the values the column
			if (isFirst)
			{
				Expression previousOther = logic.getPredicateOtherSide();
				if (previousOther != null && previousOther.getClass()!= otherArgument.getClass())
					logic.setPredicateOtherSide (null);
				else
					logic.setPredicateOtherSide(otherArgument);
				
				logic.setPredicate (fatherBooleanExpression);
				logic.setPredicateFirstArgument(isFirst);
			}	
		}
		else
		{	
				// A non-BETWEEN predicate overwrites unconditionally, so the last pair processed
				// decides the stored other side and side flag.
				logic.setPredicate (fatherBooleanExpression);
				logic.setPredicateFirstArgument(isFirst);	
				logic.setPredicateOtherSide(otherArgument);
		}
	}
}
