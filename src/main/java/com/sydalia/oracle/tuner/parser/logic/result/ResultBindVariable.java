/*
 * Describes one bind variable occurrence: its name comes from the parsed expression, its bind
 * sequence is given by the caller, and its predicate details are read from its logic data on
 * demand.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;

public final class ResultBindVariable
   extends ResultBase
{

   private final String m_name;
   private final LogicDataBindVariable m_logic;
   private final int m_bindSequence;
   
   public ResultBindVariable( LogicDataBindVariable logic, ExpressionBindVariable bindVar, int sequence)
   {
      // The same logic object serves as the base's sequence holder and is also kept with its own
      // type for the bind-specific getters.
      super( logic, bindVar);
      m_logic         = logic;
      m_name          = bindVar.getFirstBindName();
      m_bindSequence  = sequence;
   }
   
   public int getOriginalPosition() 
   {
      int pos = m_logic.getOriginalOffset();
      // An original offset of 0 counts as unset: with 0 stored and a parse offset of 42 the result
      // is 42, whereas a stored 17 is returned as 17.
      if( pos == 0){return getOffset();}
      
      return pos;
   }
   
   public String getName() {return m_name;}
   public int getBindSequence() {return m_bindSequence;}
   
   public int getOtherType() {return m_logic.getOtherType();} 
   public String getOtherName() {return m_logic.getOtherName();}
   public String getOtherTableName() {return m_logic.getOtherTableName();}
   public String getOtherSchemaName() {return m_logic.getOtherSchemaName();}
   public int getOtherColIns() {return m_logic.getOthercColumnInstance();}
   public boolean isInPredicate() {return m_logic.isInPredicate();}

   @Override
   public String toString()
   {
      StringBuffer result = new StringBuffer( 200);
      // The length printed is that of the name string, not getLength from the offset holder.
      result.append( "offset(").append( getOriginalPosition()).append( ") name(").append( getName()).append( ") length(")
            .append( getName().length());
      
      // The other fields are appended only for variables used in a predicate; the single closing
      // parenthesis below closes whichever group came last.
      if( m_logic.isInPredicate())
      {
         result.append( ") other type(").append( getOtherType())
            .append( ") other name(").append( getOtherName()).append( ") other columnInstance(").append( getOtherColIns());
      }

      result.append( ')');
      
      return result.toString();
   }

}
