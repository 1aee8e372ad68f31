package com.sydalia.smartune.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.collection.CollectionManager;
import com.sydalia.smartune.engine.InstanceData;
import com.sydalia.smartune.knowledgebase.SymptomDefinitionAndSettings;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Used to get a formula and check if the result will return true or false
 * use checkLogic only on the longest formula - the compose of all formulas
 * 
 * example: given the next formulas:
 * [mst] => [868]and[867]andnot[spz]and[88]
 * [868] => ...
 * [867] => ...
 * [spz] => ...
 * [88] => ...
 * 
 * if I'll only use the long formula - this class will find the formulas them self
 */

public class Formula {
	
	private static String _logger_name	=	"com.sydalia.smartune.util";
	
	private	Stack	_tokens	=	new Stack();
	private	Stack	_operands	=	new Stack();
	private	int		_parseCounter	=	0;
	private	boolean	_result	=	false;
	private	double	_threshold;
	private	double	_calculatedValue;
	
	/**
	 * checkLogic - return true if logically a formula is true otherwise returns false.
	 * @param - String formula - the formula to check
	 * @param - Hashtable symptoms - hash table of symptoms
	 * @param - CollectionManager cm - collection manager associated with the calculation
	 * @return - boolean. treu or false
	 */
	public	boolean checkLogic(String formula, Hashtable symptoms, CollectionManager cm, int runID) throws SmtException {
		// Formulas are chains like [868]and[867]andnot[spz]. A bracket holding no nested brackets
		// is a symptom key; the text between a ']' and the next '[' is the operator.
		boolean	retVal	=	false;
		int start =	0;
		int end = 0;
		int next = 0;
		Clocker.getInstance().setStartTime("problem", "logic", Formula.class.toString(), "checkLogic");
		SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER
																															, "-1"
																															, "Check logic for formula/formula token: %s "
																															, new Object[] { formula} );
		// Tracks recursion depth. Only the outermost call, when the depth returns to 0, folds the
		// collected tokens and operators into _result. Inner calls return whatever _result held at
		// that moment.
		_parseCounter++;
		start 	= findStart(formula);
		end 	= findEnd(formula);
		next	=	findNext(formula,end);
		String content = formula.substring(start+1, end);
		if (isSimple(content)){
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
																																, "-1"
																																, "Check Simple formula token: %s "
																																, new Object[] { content} );
			SymptomDefinitionAndSettings	sds	=	(SymptomDefinitionAndSettings) symptoms.get(content);
			// Looks up the symptom by the bracket's content, so that content must be a key in
			// symptoms.
			_tokens.push(new Boolean(calculateTokenFormula(sds, cm, runID)));
			if (next != end){
				// The operator text between this ']' and the next '[' is pushed to pair with the
				// following token.
				content = formula.substring(end+1, next);
				_operands.push(content);
			}
		}
		else{
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
																																, "-1"
																																, "Check Complex formula token: %s "
																																, new Object[] { content} );
			checkLogic(content, symptoms, cm, runID);
			if (next != end){
				_operands.push(formula.substring(end+1, next));
			}
		}
		if (next != end){
			// The remainder of the formula, starting at the next '[', is parsed recursively, so
			// tokens are pushed left to right.
			checkLogic(formula.substring(next), symptoms, cm, runID);
		}
		_parseCounter--;
		if (_parseCounter == 0){
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
																																, "-1"
																																, "Computing final formula results for formula: %s "
																																, new Object[] { formula} );
			if (!_tokens.isEmpty()){
				// Folding pops from the end. The rightmost token seeds _result, and each earlier
				// token is combined with it using the operator that sat between them. This relies
				// on exactly one more token than operators.
				Boolean last = (Boolean) _tokens.pop();
				_result = last.booleanValue();
				while (!_operands.isEmpty()) {
					Boolean token = (Boolean) _tokens.pop();
					String op =  (String)_operands.pop();
					SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
                                            											 		 ,"-1"
                                            											     ,"token: %s , operand: %s, token: %s"
                                            											     ,new Object[] { new Boolean(_result).toString(), op, token.toString()} );
					_result =	conditioner(_result, token.booleanValue(), op);
				}
			}
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER
																																, "-1"
																																, "Formula result is: %s, for formula: %s "
																																, new Object[] { new Boolean(_result).toString(), formula} );
		}
		retVal	=	_result;
		Clocker.getInstance().setEndTime("problem", "logic", Formula.class.toString(), "checkLogic");
		return retVal;
	}
		
	/**
	 * findStart - find the start of a formula
	 * @param - String str - the formula to search in
	 * @return - int - position of "["
	 */
	public int findStart(String str){
		return str.indexOf("[");
	}
	
	/**
	 * findEnd - find the end of a formula
	 * @param - String str - the formula to search in
	 * @return - int - position of "]"
	 */
	public int findEnd(String str){		
		// Returns the ']' at which the opening brackets seen so far are all closed, so nested
		// brackets are skipped. In "[[a]and[b]]x", it returns the index of the last ']'.
		Stack startStack = new Stack();
		Stack	endStack	=	new Stack();
		int		start			=	0;
		int end = 0;
		
		for (int i = start ; i <= str.length() ; i++){
			if (str.charAt(i) == '['){
				startStack.push(new Integer(i));
			}
			else if(str.charAt(i) == ']'){
				endStack.push(new Integer(i));
			}
			if(!startStack.isEmpty()&&!endStack.isEmpty()&& startStack.size() == endStack.size()) {
				break;
			}
		}
		
		Integer	e	=	(Integer)endStack.peek();
		end			=	e.intValue();
		return end;
	}

	/**
	 * findNext - find the next operation to perform between two tokens
	 * @param - String str - the formula to search in
	 * @param - int end - the position to start searching from
	 * @return - int - position of the next operation
	 */
	public int findNext(String str, int end){
		// Returning end itself means no further '[' exists, and callers use next != end to detect
		// that.
		int next = 0;
		if(str.indexOf("[", end) != -1)
			next = str.indexOf("[", end);
		else
			next	=	end;
		return next;
	}

	/**
	 * True when the text lacks either bracket, meaning it is a symptom key, not a nested formula.
	 */
	private boolean isSimple(String str){
		boolean retVal	=	false;
		if (str.indexOf("[") != -1 && str.indexOf("]") != -1)
			retVal	=	false;
		else 
			retVal	=	true;
		return retVal;
	}
	 
	/*
	 * Find out if the formula is an "IF" formula
	 */
	private boolean isIf(String str){
		boolean	retVal;
		if((str.indexOf("?") != -1)&&(str.indexOf("?") != -1))
			retVal	=	true;
		else
			retVal	=	false;
		
		return	retVal;
	}

	/*
	 * Check the if clause
	 */
	private boolean checkIf(String leftFormula, String operand, String rightFormula, CollectionManager cm) throws SmtException{
		boolean retVal = false;
		double leftValue;
		double rightValue;
			
		leftValue = calculateMathFormula(leftFormula, cm);
		rightValue = calculateMathFormula(rightFormula, cm);
					
	 	if (operand.equals("gt"))
	 		retVal	=	(leftValue > rightValue) ? true:false;
	 	else if (operand.equals("lt"))
	 		retVal	=	(leftValue < rightValue) ? true:false;
	 	else if (operand.equals("eq"))
	 		retVal	=	(leftValue == rightValue) ? true:false; 
  	else
  			retVal	=	false;
	 	return retVal;
	} 
	 	
	/**
	 * Picks the ifSo text when the comparison holds, otherwise the ifNot text. The operators are
	 * gt, lt and eq; any other operator yields ifNot.
	 */
	private String getIfResult(CollectionManager cm, String leftFormula, String operand, String rightFormula, String ifSo, String ifNot) throws SmtException{
		if (checkIf(leftFormula, operand, rightFormula, cm))
			return ifSo;
		else
			return ifNot;
	}
	 	
	public static void main(String[] args) {
		System.out.println("starting the Formula");
		CollectionManager	cm	=	new CollectionManager();
		try {
			InstanceData	id	=	new InstanceData("1005","ORA817(db-host.example)","OR","db-host.example");
			cm.initialize(id);
		} catch (Exception e) {
		}
		
		try {
			Formula			f	=	new Formula();
			double	value=0;
			value	=	f.calculateMathFormula("((((!!Events::NO_SUB_COLLECTION::latch free.checkpoint queue latch::EVENT_COUNTER!! + !!Events::NO_SUB_COLLECTION::latch free.active checkpoint queue latch::EVENT_COUNTER!! + !!Statistics::NO_SUB_COLLECTION::CollectorStates::LOG_S_AND_C_WAIT_TIME!!) / !!Statistics::NO_SUB_COLLECTION::CollectorStates::IN_ORACLE_TIME!!)*100)+(?(!!Statistics::SysStat::background checkpoints started::VALUE!!-!!Statistics::SysStat::background checkpoints completed::VALUE!!),gt,2,1,0?)*100)",cm);
			System.out.println(value);
		} catch (Exception e) {
		}
	}
	
	/* Calculater the result of a symptom
	 * The test checks against the threshold
	 * @param sds - the symptom whose formula and threshold are used
	 * @param cm - collection manager associated with the calculation
	 * @param runID - run id written to the formula trace
	 * @return true or false
	 */
	private boolean	calculateTokenFormula(SymptomDefinitionAndSettings sds, CollectionManager cm, int runID) throws SmtException { 
		Clocker.getInstance().setStartTime("problem", "logic", Formula.class.toString(), "calculateTokenFormula");
		String	formula	= sds.getSymptomDefinition().getFormula();
		double	threshold	=	sds.getThreshold();
		boolean	absInd	=	sds.getAbsInd();
		boolean	retVal	=	false;
		double	formulaValue	=	calculateMathFormula(formula, cm);
		// The trace records the raw value rounded to 3 places, before any abs is applied.
		FormulaTracerWrapper.getInstance().writeToFile(runID, sds.getProblemID(), sds.getSymptomDefinition().getSymptomID(), round(formulaValue,3));
		// Kept for getThreshold and getCalculatedValue. Only the last evaluated symptom is visible
		// through them.
		_threshold = threshold;
		_calculatedValue = formulaValue;
		
		if (absInd) 
			formulaValue = Math.abs(formulaValue);
		
		if (formulaValue >= threshold){
			retVal	=	true;
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER
																																, "-1"
																																, "Formula:  %s, value: %s exceeds the threshold: %s."
																																, new Object[] { formula, new Double(formulaValue).toString(), new Double(threshold).toString()} );
		}
		else{
			retVal	=	false;
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER
																																, "-1"
																																, "Formula:  %s, value: %s does not exceed the threshold: %s."
																																, new Object[] { formula, new Double(formulaValue).toString(), new Double(threshold).toString()} );
		}
		Clocker.getInstance().setEndTime("problem", "logic", Formula.class.toString(), "calculateTokenFormula");
		return retVal;
	}
	
	/*
	 * calculate a mathematical formula using the KmMath class.
	 * 
	 * returns the value of the formula.
	 *
	 */
	public double calculateMathFormula(String formula, CollectionManager cm) throws SmtException{
		Clocker.getInstance().setStartTime("problem", "logic", Formula.class.toString(), "calculateMathFormula");
		
		StringBuffer	newFormula	=	new StringBuffer();
		String	token	=	"!!";
		SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
																															, "-1"
																															, "Calculate Math formula:  %s"
																															, new Object[] { formula} );
		if(formula	!=	null){
			TTokenizer	tt	=	new TTokenizer(formula,token);
			
			if(!tt.hasNext())
				newFormula.append(formula);
			
			while(tt.hasNext()){
				String	part	=	tt.getNextPart();
				if(tt.isSymptom(part)){
					String	data	=	part;
					// A reference with fewer than three "::" separators tests only that the
					// collected table exists. It becomes (1+1) = 2 when present, or (0-1) = -1
					// when absent.
					if(shortFormula(part)){
						Hashtable	h	=	cm.getCollectedTable(part);
						if(h == null)
							data	=	"(0-1)";
						else
							data	=	"(1+1)";
					}
					else
						data	=	cm.getCollectedValue(part);
					
					// wrap negative values so the sign survives inside the expression
					try{
						// For example, -3 becomes (-3), so "5-" followed by it reads "5-(-3)"
						// rather than "5--3". Non-numeric data is left as is.
						if(Double.parseDouble(data)<0){
							data	=	"("+data+")";
						}
					}
					catch(Exception e){}
					
					newFormula.append(data);
				}
				else{
					newFormula.append(part);
				}
			}
		}
		else{
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER
																																, "-1"
																																, "Calculate Math formula - no formula was set"
																																, null );
		}
		double	formulaValue;
		if(isIf(newFormula.toString())){
			// Only the first ?...? pair is resolved. Its text, including both question marks, is
			// replaced by the chosen branch.
			int	startPos	=	newFormula.toString().indexOf("?")+1;
			int	endPos		=	newFormula.toString().indexOf("?",startPos);
			
			String myFormula = newFormula.toString();
			
			String ifClause = newFormula.toString().substring(startPos,endPos);
				 
			IfClause ifc = new IfClause(ifClause);
			ifc.parseClause();
			String ifResult = getIfResult(cm, ifc.getLeftFormula(), ifc.getOperand(), ifc.getRightFormula(), ifc.getIfSo(), ifc.getIfNot());
			myFormula = newFormula.substring(0,startPos-1)+ifResult+newFormula.toString().substring(endPos+1);			
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
																																, "-1"
																																, "1 - myFormula for KmMath: %s"
																																, new Object[] { myFormula} );			
			
			formulaValue	=	KmMath.solveFull(myFormula);
		}
		else{
			SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINEST
																																, "-1"
																																, "2 - newFormula for KmMath: %s"
																																, new Object[] { newFormula.toString()} );
			formulaValue	=	KmMath.solveFull(newFormula.toString());
		}
		
		SmtLogger.getLogger(_logger_name, cm.getInstanceID()).log(Level.FINER
																																, "-1"
																																, "Math formula: %s, calculated value is: %s"
																																, new Object[] { formula,new Double(formulaValue).toString()} );
		Clocker.getInstance().setEndTime("problem", "logic", Formula.class.toString(), "calculateMathFormula");
		return formulaValue;
	}
	
	
	/**
	 * conditioner - give a two tokens a logical operand - if they are true or false each separately
	 * and return if the final logical result is true or false
	 * @param - boolean result - the first input token (result computed so far)
	 * @param - boolean token - the second input token
	 * @param - String operand - string indicating what is the logical operand to operate
	 * @return - boolean. treu or false
	 */
	public boolean	conditioner(boolean result, boolean token, String operand){
		// and: both true. or: either true. andnot: true only when token is true and result is
		// false. Any other operator gives false.
		boolean retVal	=	false;
  	if (operand.equalsIgnoreCase("and")){
  		if (token && result)
  			retVal	=	true;
  		else
  			retVal	=	false;
  	}
  	else if (operand.equalsIgnoreCase("or")){
  		if (!token && !(result))
				retVal	=	false;
  		else
  			retVal	=	true;
  	}
  	else if (operand.equalsIgnoreCase("andnot")){
  		if (token && !(result))
				retVal	=	true;
  		else
  			retVal	=	false;
  	}
		return retVal;
  }
	

	/*
	 * detect if the formula is a short one.
	 */
	private boolean	shortFormula(String str){
		// Counts "::" separators. Three or more make a full reference to a collected value, for
		// example Statistics::SysStat::name::VALUE.
		int pos	=	str.indexOf("::");
		int pos2 = str.indexOf("::", pos+1);

		if ((str.indexOf("::", pos+1) != -1) && (str.indexOf("::", pos2+1) != -1))
			return false;
		return true;
	}
	
	public boolean isTokened(String formula){
		if(formula.indexOf("!!") >= 0)
			return true;
		return false;
	}
	
	public static synchronized double round(double val, int decimals){
		Double d	=	new Double(val);
		BigDecimal dec	=	new BigDecimal(d.toString());
		// Rounding mode 0 is BigDecimal.ROUND_UP, away from zero: 1.2341 at 3 decimals gives
		// 1.235. Going through the string form keeps the decimal digits the double prints.
		dec	=	dec.setScale(decimals,0);
		d=null;
		return dec.doubleValue();
	}
	
	public double getThreshold(){
		return _threshold;
	}
	
	public double getCalculatedValue(){
		return _calculatedValue;
	}
}
