/*
 * Collects predicate, bind-variable and join facts from boolean expressions into logic data. Logic
 * nodes store themselves on the direct Column arguments of their unit children. Unit nodes pair
 * the first argument with each later one through setPredicateData, which also links a bind
 * variable to a Column on the opposite side. A two-argument unit with a comparison or IN operator
 * that is not quantified then goes to setJoinInfo. When both sides resolve to single columns from
 * two different single sources, both columns are marked as join columns sharing a new number from
 * m_joinSequence, and setCorrelation flags them when their sources' locations differ.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBindVariable;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanBetween;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLogic;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionQuantifiedBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionUnary;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.Operator;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;

import java.util.Iterator;
import java.util.List;

public class ScannerPredicates implements ScannerInterfaceStart
{
	
	/**
	 * Per-instance join counter that is never reset, so each join found by this scanner gets a
	 * distinct number. It is incremented before use, so the first join is numbered 1.
	 */
	private int m_joinSequence = 0;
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
		while (arguments.hasNext()){
			Expression son = (Expression) arguments.next();
			handleBooleanLogic(booleanLogic, son);
		}
	}


	private static void handleBooleanLogic(ExpressionBooleanLogic booleanLogic, Expression son) throws ParserException {
		// Only unit children are examined; other children are reached when the scan visits them.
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
		// The exact class is compared, so unary or complex wrappers around a column get no boolean
		// logic.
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
			while (arguments.hasNext())
			{
				other = (Expression) arguments.next();
				setPredicateData (first, other, expression , true);
				setPredicateData (other, first, expression , false);
			}
		}
		else
			setPredicateData(first, null, expression, true);
		
		// With exactly two arguments, the loop ran once, so first and other are the two sides of
		// the predicate.
		if (argumentsList.size() == 2)
		{
			if (isJoinOperator(expression.getOperator()) && isJoinExpression( expression ))
			{	
				setJoinInfo ( first, other, expression.getOperator() );
			}
		}
	}

	/**
	 * Accepts equality, the ordering comparisons (both spellings of <= and >=) and IN, all
	 * case-insensitively. Any other operator name returns false, so that predicate is never
	 * considered a join.
	 */
	private static boolean isJoinOperator (Operator operator)
	{
		String operatorName = operator.getName();
		
		if (operatorName.equalsIgnoreCase ("=") || operatorName.equalsIgnoreCase ("<") || operatorName.equalsIgnoreCase (">") 
			||operatorName.equalsIgnoreCase ("<=") ||operatorName.equalsIgnoreCase ("=<") ||operatorName.equalsIgnoreCase (">=")
			|| operatorName.equalsIgnoreCase ("=>") || operatorName.equalsIgnoreCase ("in"))
				return true;
		return false;
	}
	
	
	private boolean isJoinExpression(Expression expression)
	{
		// Quantified boolean expressions are never joins, whatever their operator.
		if (expression.getClass().equals(ExpressionQuantifiedBoolean.class))
			return false;
		else
			return true;
	}
	
	
	/**
	 * Returns one column's logic data, or null when the expression does not reduce to exactly one
	 * column. All checks use exact classes.
	 */
	private LogicDataColumn getSingleColumn(Expression expression) throws ParserException
	{
		 if (expression.getClass() == Column.class)
		 {
			 return (LogicDataColumn) expression.getLogicData();
		 }
		 else if (expression.getClass().equals(ExpressionUnary.class
				 )) // for example (-column)
		 {
			 Expression unaryExp = (Expression)((ExpressionUnary)expression).getArgumentList().getFirst();
			 if (unaryExp.getClass() == Column.class)
				 return (LogicDataColumn) unaryExp.getLogicData();
			 return null;
		 }
		 else if( expression.getClass().equals(ExpressionComplex.class) ) //for example (column) 
		 {
			 ModelList columnsList = expression.getAllNestedColumns();
			// An expression with zero or several nested columns yields null.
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
		
		// A subquery resolves only when it selects exactly one value and that value is a plain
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
	
	
	
	
	
	
	private void setJoinInfo (Expression firstArg, Expression secondArg, Operator operator) throws ParserException
	{
	    Expression firstArgument = firstArg;
	    Expression secondArgument = secondArg;

		// Puts a column-like argument first. For (select x from s) = t.a, the SubQuery is not
		// column-like but t.a is, so they swap: the first argument becomes t.a and the second the
		// subquery. If neither side is column-like, no join is recorded.
		if (firstArgument.getClass() != Column.class && !firstArgument.getClass().equals(ExpressionUnary.class) && !firstArgument.getClass().equals(ExpressionComplex.class))
		{
			if (secondArgument.getClass() != Column.class && !secondArgument.getClass().equals(ExpressionUnary.class) && !secondArgument.getClass().equals(ExpressionComplex.class))
				return;
			else
			{
				Expression temp = firstArgument;
				firstArgument = secondArgument;
				secondArgument = temp;
			}
		}
	
		if (secondArgument instanceof Column || secondArgument.getClass().equals(SubQuery.class) || secondArgument.getClass().equals(ExpressionUnary.class) || secondArgument.getClass().equals(ExpressionComplex.class))
		{
	
			// With IN, only a subquery on the right counts as a join. A column, unary or complex
			// right side returns here.
			if (operator.getName ().equalsIgnoreCase ("in"))
			{
				if ( secondArgument.getClass().equals(SubQuery.class) == false)
					return;
			}
	
			LogicDataColumn logic1 = getSingleColumn (firstArgument);
			if (logic1 == null)
				return;
						
			LogicDataColumn logic2 = getSingleColumn (secondArgument);
			if (logic2 == null)
				return;
					
			List<FromSimple> sources1 = logic1.getSources();
			List<FromSimple> sources2 = logic2.getSources();
				
			if (sources1 == null || sources2 == null)
				return;
				
			// Each column must trace back to exactly one source. Columns with no source or with
			// several are ignored.
			if (sources1.size() != 1 || sources2.size() != 1)
				return;
					
			// Two columns from the same source, as in t.a = t.b, are a filter within one table,
			// not a join.
			if (sources1.get(0).equals(sources2.get(0)))
				return;
				
			// Both columns get the same number so the pair can be matched later.
			m_joinSequence++;
			logic1.setJoinColumn(true);
			logic2.setJoinColumn(true);
			logic1.setJoinSequence(m_joinSequence);
			logic2.setJoinSequence(m_joinSequence);
										
			setCorrelation (logic1, logic2);
		}
	}

		
	/**
	 * Repeats the single-source checks from setJoinInfo before comparing the locations of the two
	 * sources' logic data.
	 */
	private static void setCorrelation(LogicDataColumn logic1, LogicDataColumn logic2) throws ParserException
	{
		List<FromSimple> sources1 = logic1.getSources();
		List<FromSimple> sources2 = logic2.getSources();
			
		if (sources1 == null || sources2 == null)
			return;
			
		if (sources1.size() != 1 || sources2.size() != 1)
			return;
				
		if (sources1.get(0).getLogicData().getLocation() !=  sources2.get(0).getLogicData().getLocation()) // different locations means inner-correlation 
		{
			logic1.setInnerCorrelation(true);
			logic2.setInnerCorrelation(true);
		}	
	}
	
	
	
	
	private void setBindVariablesLogicData(LogicDataBindVariable bvLogic, Expression other) 
	{
		
		// Only a plain Column opposite the bind variable is recorded. Against a literal or with no
		// other side (null), the bind variable's logic data is left unchanged.
		if (other == null || other.getClass() != Column.class)
			return;	
		
		Column col = (Column) other;
		bvLogic.setOtherName(col.getName());
		bvLogic.setOtherLogic((LogicDataColumn) other.getLogicData());
		bvLogic.setInPredicate (true);
	}

	private void setPredicateData(Expression argument, Expression otherArgument, ExpressionBoolean fatherBooleanExpression, boolean isFirst) throws ParserException 
	{
		// After linking, a bind variable falls through to the check below and returns there,
		// because it is not one of the column-like classes.
		if (argument.getClass() == ExpressionBindVariable.class)
		{
			LogicDataBindVariable bvLogic = (LogicDataBindVariable)argument.getLogicData();
			setBindVariablesLogicData(bvLogic, otherArgument); 
		}	
		
		if (argument.getClass() != Column.class && !argument.getClass().equals(ExpressionUnary.class) && !argument.getClass().equals(ExpressionComplex.class))
			return;
		
		LogicDataColumn logic = getSingleColumn(argument);
		if (logic == null)
			return;
			
		// Trace for a BETWEEN x AND y. Only the column's own pairs (isFirst true) write: x is
		// stored first, then y replaces it if it has the same class as x, otherwise the other side
		// is cleared to null.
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
			// Outside BETWEEN, each pair overwrites the stored values, so the last pair processed
			// wins.
			logic.setPredicate (fatherBooleanExpression);
			logic.setPredicateFirstArgument(isFirst);	
			logic.setPredicateOtherSide(otherArgument);
			
		}
	}
}
