/*
 * Base for parse results that pairs the logic data, which gives the sequence number, with the
 * parser object, which gives the offset and length; results sort by ascending offset.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class ResultBase implements Comparable
{

   private final LogicData   m_sequenceHolder;
   
   private final ParserObject m_offsetHolder;

   public ResultBase( LogicData sequenceHolder, ParserObject offset)
   {
      m_sequenceHolder  = sequenceHolder;
      m_offsetHolder    = offset;
   }
   
   public final int getSequence(){return m_sequenceHolder.getSequence();}
   
   public final int getOffset(){return m_offsetHolder.getOffset();}
   
   public int getLength(){return m_offsetHolder.getObjectLength();}
   
   @Override
   public final int compareTo( Object o) {return compareTo( (ResultBase) o);}
   
   private int compareTo( ResultBase o)
   {
      if (o == this) return 0; // TreeMap (Java 7+) compares the first key with itself; a general result has no offset
      // The sign of the difference sets the order: offsets 10 and 25 give -15, so 10 sorts first,
      // while two results at the same offset give 0 and a TreeSet keeps only the first.
      return  getOffset() - o.getOffset();
   }
   
   public final int getObjectHash() {return m_offsetHolder.hashCode();}

   public final int getOffsetHolderSequence() {return m_offsetHolder.getLogicData().getSequence();}

   public final ParserObject getOffsetHolder() {return m_offsetHolder;}

}
