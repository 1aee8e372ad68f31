/*
 * Statement node that gathers the text of a skipped statement piece by piece; its type setter
 * stores nothing and its scan emits nothing.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class Skip extends Statement
{
   private String m_skipStatementRest = "";
   
   public Skip()
   {
      super();
   }
   
   public void setType(String name)
   {
   }
   
   /**
    * Joins with a single space only when the stored text ends and the new piece begins with a
    * letter or digit, e.g. "DROP" then "TABLE" gives "DROP TABLE" while "x" then "(" gives "x(".
    * Once text is stored, rest needs at least one character because its first character is read.
    */
   public void appendRest(String rest) {
       if (m_skipStatementRest.length() == 0)
           m_skipStatementRest = rest;
       else if (Character.isLetterOrDigit(rest.charAt(0)) &&
               Character.isLetterOrDigit(m_skipStatementRest.charAt(m_skipStatementRest.length()-1)))
           m_skipStatementRest = m_skipStatementRest + ' ' + rest;
       else
           m_skipStatementRest = m_skipStatementRest + rest;
   }

   public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
 
   {

   }

   

}
