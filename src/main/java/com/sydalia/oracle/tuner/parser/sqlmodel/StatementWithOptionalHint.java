/*
 * Abstract statement base holding an optional hint node, null until setHints is called.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

public abstract class StatementWithOptionalHint extends Statement
{
   private Hints m_hints = null;
   
   public Hints getHints() 
   {
   	return m_hints;
   }

   public void setHints(Hints hints) 
   {
   	m_hints = hints;
   }
   
}
