/*
 * Evaluates arithmetic expressions given as strings. solveFull trims the text, and convert turns
 * the infix form into space-separated postfix tokens using an operator stack. solve then evaluates
 * that postfix string with a stack of values. Each method is static synchronized, so calls on the
 * class run one at a time, and failures in either stage are logged and rethrown as SmtException.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.util.logger.Level;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This class solves mathematical expressions
 */
public class KmMath 
{
  private static String _logger_name = "com.sydalia.smartune.util";
  
  public KmMath() 
  {
  }

  /**
   * For example, "(1 + -2) / 7" becomes " 1 -2 + 7 /" and evaluates to about -0.142857.
   */
  public static synchronized double solveFull(String mathString) throws SmtException{
      Clocker.getInstance().setStartTime ( "problem" , "logic" , KmMath.class.toString() , "solveFull");
      double result = 0.0;
      SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "formula to solve : %s", new Object [] {mathString.trim()});
      mathString = convert(mathString.trim());
      SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "polish to solve : %s", new Object [] {mathString});
      result = solve(mathString);
      SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "resolution : %s", new Object [] {String.valueOf(result)});
      Clocker.getInstance().setEndTime ( "problem" , "logic" , KmMath.class.toString() , "solveFull");
      return result;
  }
  
  /**
   * "(" gets the lowest rank so that no operator is ever popped past it. + and - rank 2, * and /
   * rank 3, and any other string gets -1.
   */
  private static synchronized int priority(String s){
    int operatorPriority=-1;
    if (s.equals("(")) operatorPriority=1;
    else 
      if (s.equals("+")) operatorPriority=2;
          else 
            if (s.equals("-")) operatorPriority=2;
                else 
                  if (s.equals("*")) operatorPriority=3;
                      else 
                        if (s.equals("/")) operatorPriority=3;
                            else 
                              if (s.equals("^")) operatorPriority=4;
    
    return operatorPriority;
    
  }

  public static synchronized String convert(String inputString) throws SmtException
  {    	
    /* This method will convert the mathematical expression to polish one for easy processing */
    String nextString;
    String currChar;
    String outputString = new String();
    String topOfStack;		
    
    Stack myStack = new Stack();
    try{
      for (int i=0; i <= inputString.length()-1 ; i++)
      {
        String lastChar;
        //get current character
        currChar = inputString.substring(i,i+1);
        
        // Finds the last non-space character before i. It decides whether a following + or - is a
        // sign or a binary operator, and it is empty at the start of the string.
        int j = i - 1;
        while (j >= 0 && inputString.charAt(j) == ' ') j--;
        if (j >= 0)
          lastChar = inputString.substring(j,j+1);
        else
          lastChar = "";
        nextString="";
        if (currChar.equals("(") || currChar.equals(")") || currChar.equals("{") || currChar.equals("}")|| currChar.equals("+")|| currChar.equals("-")|| currChar.equals("/")|| currChar.equals("*"))
        {
          if(currChar.equals("+") || currChar.equals("-")){
            // A sign at the start or after an open bracket or an operator (spaces skipped) is read
            // as part of the following number, so "(-2)" yields the token -2.
            if(lastChar.equals("") || lastChar.equals("(") || lastChar.equals("{") || lastChar.equals("+") || lastChar.equals("-") || lastChar.equals("*") || lastChar.equals("/")){
              //then, currentString is a negative number
              nextString = nextString + currChar;
              // Collects the digits after the sign up to the next bracket or operator, so "+ -2)"
              // gives the token "-2". Then i is stepped back so that the for loop's increment
              // lands on the stopping character.
              i++;
              currChar = inputString.substring(i,i+1);
              while(!(currChar.equals("(")||currChar.equals(")") || currChar.equals("]") || currChar.equals("{") || currChar.equals("}") || currChar.equals("+") || currChar.equals("-") || currChar.equals("/") || currChar.equals("*"))){
                nextString = nextString + currChar;
                i++;
                currChar = inputString.substring(i,i+1);
              }
              i--;
              
            }else{
              nextString = currChar;
            }
          }else{
            nextString = currChar;
          }
          
        }          
        else
        {
          // Copies every character, spaces included, until the next bracket or operator or the end
          // of the string. Spaces are harmless because solve splits on whitespace, so "(  (" only
          // adds blank padding.
          while (!(currChar.equals("(")||currChar.equals(")") || currChar.equals("{") || currChar.equals("}") || currChar.equals("+") || currChar.equals("-") || currChar.equals("/") || currChar.equals("*")))
          {
            nextString = nextString + currChar;
            i++;
            if (i >= inputString.length()) break;
                currChar = inputString.substring(i,i+1);
          }
          // Steps back so the loop increment revisits the character that ended the operand.
          i--;				
        }			
        if (nextString.equals(")")) 
        {
          // Moves operators to the output down to the matching "(", which is dropped. If there is
          // no "(", pop throws EmptyStackException, which surfaces as SmtException.
          topOfStack = (String) myStack.pop();            
          //	pop stack until finding '('
          while (!topOfStack.equals("("))
          {
            outputString = outputString + " " + topOfStack;
            topOfStack = (String) myStack.pop();
          }
        } else 
          if (nextString.equals("("))
          {
            //	push into stack
            myStack.push(nextString);
          } else 
            // if nextString is a operator
            if (nextString.equals("+") || nextString.equals("-") ||  nextString.equals("*") || nextString.equals("/") || nextString.equals("^"))
            {
              // pop until higher priority
              while (!myStack.isEmpty() && priority(nextString) <= priority((String) myStack.peek()))
              {
                // Pops while the stacked operator ranks the same or higher, which makes equal-rank
                // operators left-associative: "8 - 3 - 2" becomes " 8 3 - 2 -" and solves to 3.
                topOfStack = (String) myStack.pop();
                outputString = outputString + " " + topOfStack;
              }
              myStack.push(nextString); 
            } else 
              outputString = outputString + " " + nextString;		
      }
      // Operators still on the stack at the end of the input go to the output in last-in order.
      while (!myStack.isEmpty())
        outputString = outputString + " " + (String) myStack.pop();
      // The result starts with a space, for example " 1 2 +" for "1 + 2".
      return outputString;
      
    }
    catch(Exception e){
      SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080082",null,new Object [] {inputString}, e);
      throw new SmtException("Exception occured while trying to convert mathematical expression to polish one for formula calculation. Expression: "+inputString+". Message is:"+e.getMessage());
    }
  }
  
  /**
   * Each operator pops the right operand first and then the left one, so "8 3 -" gives 5. Any
   * token that is not an operator is parsed with new Double, so a name such as "x" fails with
   * NumberFormatException and is rethrown as SmtException.
   */
  public static synchronized double solve(String prn) throws SmtException
  {
    /* This method will Solve the expression till the last stage */
    Stack myStack = new Stack();
    double left = 0,right=0,result=0;
    
    // declare StringTokenizer to break down the polish notation
    StringTokenizer tok = new StringTokenizer(prn);
    String currChar;
    String arprm[] = new String[tok.countTokens()];	
    
    int i=0;
    
    try{
      while (tok.hasMoreTokens())
      {
        arprm[i] = tok.nextToken();
        currChar = arprm[i];
        if (currChar.equals("+"))
        {
          // pop right
          right = ((Double) myStack.pop()).doubleValue();
          
          // pop left
          left = ((Double) myStack.pop()).doubleValue();
          
          result = left + right;
          // push result
          myStack.push(new Double(result)); 
        }
        else 
          if (currChar.equals("-"))
          {
            // pop right
            right = ((Double) myStack.pop()).doubleValue();
            
            // pop left
            left = ((Double) myStack.pop()).doubleValue();
            result = left - right;
            // push result
            myStack.push(new Double(result));
          } else 
            if (currChar.equals("/"))
            {
              // pop right
              right = ((Double) myStack.pop()).doubleValue();
              // pop left
              left = ((Double) myStack.pop()).doubleValue();
              // Division by zero gives 0 instead of infinity, so "4 0 /" results in 0.
              if (0 != right)
                result = left/right;
              else
                result = 0;
              // push result
              myStack.push(new Double(result));
            } else 
              if (currChar.equals("*"))
              {
                // pop right
                right = ((Double) myStack.pop()).doubleValue();
                // pop left
                left = ((Double) myStack.pop()).doubleValue();
                result = left * right;
                // push result
                myStack.push(new Double(result));
              } else
              // push current value
                myStack.push(new Double(currChar));
        i++;
      }
      
    }
    catch(Exception e){
      SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080083",null,new Object [] {prn},e);
      throw new SmtException("Exception occured while trying to solve mathematical polish expression for formula calculation. Expression: "+prn+". Message is:"+e.getMessage());
    }
    // Returns the top of the stack and leaves any extra values below it unread. This pop runs
    // outside the try, so for an empty expression the EmptyStackException reaches the caller
    // without being wrapped.
    return ((Double) myStack.pop()).doubleValue();
  }
  
  public static void main(String[] args)
  {
    try
    {
      double formulaValue = 0;
      // Converts to "1 -2 + 3 4 + / 1024 /", which is (-1 / 7) / 1024, about -0.0001395.
      String myFormula = "(  ( (1 + -2) / (3 + 4)) / (1024))";
      formulaValue = KmMath.solveFull(myFormula);
      System.out.println("Formula -> "+myFormula);
      System.out.println("Result    -> "+ formulaValue);
    }
    catch(Exception e)
    {
      e.printStackTrace();	
    }
		
  }
}
