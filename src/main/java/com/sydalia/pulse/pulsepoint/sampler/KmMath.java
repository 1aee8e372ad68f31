package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Static helpers that evaluate metric formulas by converting infix text to postfix and then
 * evaluating it on a stack.
 */
public class KmMath
{
  private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);
  

  /** Convert and then evaluate infix algebraic expression in String format */
  public static double solveFull (String mathString)
  {
    // Leading and trailing spaces are trimmed so a first-character sign is still seen as unary by
    // convert.
    mathString = convert (mathString.trim());
    
    return solve (mathString);

  }

/**
 * Given an operator, return a numeric value indicating its priority.
 *
 * @param	s	A String variable that holds an arithmetic operator.
 * @return    The priority of the operator; returns -1 if not a recognized operator.
 */
  private static int priority (String s)
  {
    // Unknown tokens, including a bare "(" lookup miss, get -1, which is below every real
    // operator, so the pop loop in convert stops on them.
    int operatorPriority = -1;

    if (s.equals("("))
    {
      // "(" has the lowest real priority so no operator pops past it; only ")" removes it.
      operatorPriority = 1;
    }
    else if (s.equals("+"))
    {
      operatorPriority = 2;
    }
    else if (s.equals("-"))
    {
      operatorPriority = 2;
    }
    else if (s.equals("*"))
    {
      operatorPriority = 3;
    }
    else if (s.equals("/"))
    {
      operatorPriority = 3;
    }
    else if (s.equals("^"))
    {
      // "^" is ranked but never tokenized as an operator by convert, and solve has no case for it.
      operatorPriority = 4;
    }

    return operatorPriority;
  }

/**
 * Convert an expression in infix form to postfix form; returns a String that
 * contains the postfix expression.
 *
 * <p>The expression in infix form is assumed to be either: (1) A mathematical
 * expression with no parentheses and with each operator and operand separated
 * from each other by one or more spaces; or (2) a mathematical expression that
 * may or may not have parentheses but that does not use any spaces to separate
 * the operators and the parentheses from each other or from the operands
 * (e.g., 3 + (4 * ( 5 - 6 ) - 2 / 5) is acceptable, while 3 + ( 4 * ( 5 - 6) - 2 / 5 )
 * is NOT acceptable).  Examples of valid algebraic expressions are:<ul>
 *
 * <li>1 + 2 + 3 * 4 / 5</li>
 * <li>(5 - 1) * 5 / (3 + 7)</li>
 * <li>((3+4)*(5+6))</li>
 * </ul>
 *
 * <p>The postfix expression that is returned will have one or more spaces between
 * each component (i.e., operators and operands).</p>
 *
 * <p>The infix expression is converted to postfix by using a stack to store temporarily
 * those operators and parentheses that cannot be immediately sent to the output string.
 * (See also the <code>solve()</code> method below which evaluates the postfix expression.)</p>
 *
 * @param	inputString	A String variable that contains a mathematical expression in infix form.
 * @return    A String variable that holds the mathematical expression in postfix form.
 */
 public static String convert(String inputString)
 {
  // Holds pending operators and "("; anything left here when the input ends is appended to
  // the output.
  Stack<String> myStack = new Stack<String>();
	String outputString;
	outputString = "";

	try {
	// Inner loops advance i themselves and step back one, so the for-increment lands on the first
	// unconsumed character.
	for(int i=0; i<=inputString.length()-1; i++) {
	// To handle Case 1 mentioned above, first tokenize the string.  This block evaluates to true if Case 1 applies.
	// To handle Case 2 mentioned above, tokenize the string character by character.

		String nextCharacter="";
		// Tokens are built one character at a time; an operand is every run of characters up to
		// the next operator or bracket, spaces included.
		String currChar = inputString.substring(i, i+1);
		String lastChar="";
		if (i>0)
		  lastChar = inputString.substring(i-1, i);
		else
			lastChar="";

		// Check if this is Case 2.  If it is then handle the current character and continue processing.
		if ((currChar.equals("(") || currChar.equals(")") || currChar.equals("{") || currChar.equals("}") ||
			currChar.equals("+") || currChar.equals("-") || currChar.equals("/") || currChar.equals("*"))) {
			// If a sign is found
			  if((currChar.equals("+") || currChar.equals("-"))) {
			  // If either '+' or '-' is the first character.
				if (lastChar.equals("") || lastChar.equals("(") || lastChar.equals("{")) {
					// A sign at the start or right after "(" or "{" is unary and becomes part of
					// the operand, e.g. "(-3+2)" yields operand "-3".
					nextCharacter = nextCharacter + currChar;
					i++;
					currChar = inputString.substring(i, i + 1);
					// The scan stops at the end of the input, so a unary-signed operand may end
					// the formula.
					while (!currChar.equals("(") && !currChar.equals(")") && !currChar.equals("]") && !currChar.equals("{") && !currChar.equals("}") &&
					!currChar.equals("+") && !currChar.equals("-") && !currChar.equals("/") && !currChar.equals("*")) {
						nextCharacter = nextCharacter + currChar;
						i++;
						if (i >= inputString.length())
							break;
						currChar = inputString.substring(i, i + 1);
					}
					i--;
				}
				// Otherwise the sign is a binary operator.
				else
					nextCharacter=currChar;

			}
			else
			   nextCharacter=currChar;
		}
		else {
			// If character other than sign.
			while (!currChar.equals("(") && !currChar.equals(")")  && !currChar.equals("{") && !currChar.equals("}")&&
				!currChar.equals("+") && !currChar.equals("-") && !currChar.equals("/") && !currChar.equals("*")) {
				nextCharacter = nextCharacter + currChar;
				i++;
				if (i >= inputString.length())
					break;
				currChar = inputString.substring(i, i+1);
			}
			// Undo the overshoot onto the delimiter so it is read as the next token.
			i--;
		}

		// At this point the token stored in nextCharacter is either: (1) A parenthesis; (2) An operand; or (3) An operator.
		if (nextCharacter.equals(")")) {
			// pop from the stack and send to output string until you see a matching (
            String topOfStack = myStack.pop();
			// Pops operators into the output up to the matching "("; an unmatched ")" empties the
			// stack and throws, ending conversion.
			while (!topOfStack.equals("("))
			{
				outputString += " " + topOfStack;
				topOfStack = myStack.pop();
			}
		} else if (nextCharacter.equals("(")) {
			myStack.push(nextCharacter);
		} else if (nextCharacter.equals("+") || nextCharacter.equals("-") || nextCharacter.equals("*") || nextCharacter.equals("/") || nextCharacter.equals("^")) {
           // An empty stack is read as "", whose priority of -1 stops the pop loop below.
           String topOfStack = myStack.isEmpty() ? "" : myStack.peek();
			// Uses <= so equal priorities pop first, giving left-to-right evaluation: "(8-3-1)"
			// becomes "8 3 - 1 -" = 4.
			while (priority(nextCharacter) <= priority(topOfStack)) {
				topOfStack = myStack.pop();
				outputString = outputString + " " + topOfStack;
				topOfStack = myStack.isEmpty() ? "" : myStack.peek();
			}
			myStack.push(nextCharacter);
		} else
			outputString = outputString + " " + nextCharacter;
		}
		// Operators still pending when the input ends are appended in stack order.
		while (!myStack.isEmpty())
			outputString = outputString + " " + myStack.pop();
	}
	// After a failure nothing is returned, so solve rejects the formula and only that metric
	// fails.
	catch (Exception e) {rLogger.log(LogServices.WARNING, "3520110", new Object[] {inputString}, e); outputString = "";}

	// Tokens are each prefixed by one space, so the result starts with a space; solve tokenizes on
	// whitespace and ignores it.
	return outputString;
} // end convert()

/**
 * Evaluate a postfix expression.  This method returns a double that holds the
 * result of evaluating the expression.
 *
 * <p>The expression is assumed to be in a valid postfix form.  Each operator and operand,
 * including parentheses, is separated from every other operator and operand by one
 * or more spaces.</p>
 *
 * <p>Evaluation is done using a stack: operands are pushed on the stack; when an
 * operator is encountered, the top two operands are popped from the stack and the
 * specified operation is performed on them; the result is then pushed back
 * onto the stack.</p>
 *
 * @param	prn	A String variable that contains a mathematical expression in postfix form.
 * @return	A double holding the numerical value of the expression.
 */
public static double solve (String prn)
{
 // Operands; each binary operator pops right then left so "-" and "/" keep operand order.
 Stack<Double> myStack = new Stack<Double>();
   double left=0;
   double right=0;
   StringTokenizer tok = new StringTokenizer(prn);
   // Sized by token count; every token is stored so the index never exceeds the array.
   String arprm[] = new String [tok.countTokens()];

   // using the stack
   double result = 0.0d;

  try {
    int i = 0;
    while(tok.hasMoreTokens())
    {
      arprm[i] = tok.nextToken();
      String currChar = arprm[i];

      if(currChar.equals("+"))
      {
        right = (myStack.pop()).doubleValue();
        left = (myStack.pop()).doubleValue();
        result = left + (right);
        myStack.push(new Double(result));
      }
      else if(currChar.equals("-"))
      {
        right = (myStack.pop()).doubleValue();
        left = (myStack.pop()).doubleValue();
        result = left - (right);
        myStack.push(new Double(result));
      }
      else if(currChar.equals("/"))
      {
        right = (myStack.pop()).doubleValue();
        left = (myStack.pop()).doubleValue();
        // Division by exactly zero yields 0 instead of Infinity or NaN, e.g. "5 0 /" gives 0.
        if(0 != right)
          result=left/(right);
        else
          result=0;
        myStack.push(new Double(result));
      }
      else if(currChar.equals("*"))
      {
        right = (myStack.pop()).doubleValue();
        left = (myStack.pop()).doubleValue();
        result = left*(right);
        myStack.push(new Double(result));
      }
      else
      {
      //In Some Locales decimal numbers are represented as 2,1 and some as 2.1
      //This causes the parser to consider these two different values therefor it is required to convert string to use "." as decimal number separators
        currChar = new EnhancedString(currChar).replaceAll(",", ".");
        // After replacing commas, "2,1" parses as 2.1; a token with both "." and "," such as
        // "1.000,5" becomes "1.000.5" and fails to parse.
        Double d = new Double(currChar);

      //Special values (NaN, Infinity) are rejected as invalid metrics
      if(d.isNaN() || d.isInfinite())
            {
              // Thrown inside the try; it is logged and then passed on to the caller.
              throw new java.lang.NumberFormatException("Parsed invalid metric Double special value (" + currChar + ")");
            }
        myStack.push(d);
      }

      i++;
    } // end-while
  } 
  catch (Exception e) { rLogger.log(LogServices.WARNING, "3520111", new Object[] {prn}, e); throw new IllegalArgumentException(e); }

  // If the stack is empty, an EmptyStackException propagates to the caller.
  return ((myStack.pop()).doubleValue());
} // end solve()


}
