/*
 * Parses one comma-separated field definition of the form type letter, name, array length, then
 * that many array element names. The constructor checks the type letter against a fixed set and,
 * for a non-negative length, checks that the count of trailing names equals the length, throwing
 * PssInspectRunTimeException otherwise; the getters then expose the parsed parts unchanged.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Class used locally to hold a single field Definition.
 *
 */

final class DataRetrieverFieldDef
{
   /**
    * Allowed type letters; the type is checked with indexOf on the string form below.
    */
   private static final char[] validFldTypes = new char[]{'S', 'I', 'F', 'L', 'D', 'B', 'H', 'T'};
   private static final String validFldTypesStr = new String(validFldTypes);

   private final String fldDefStr;
   private final char fldType;
   private final String fldName;
   private final int fldArrayLen;

   private final ArrayList fldArrayNames = new ArrayList();

   /**
    *
    * Constructor.
    *
    * @param newFldDefStr
    */
   public DataRetrieverFieldDef(String newFldDefStr)
   {
      PssOracleFpLoggers.guiLogger.finer("Started, newFldDefStr=" + newFldDefStr);
      fldDefStr = newFldDefStr;
      StringTokenizer fldDefTokenizer = new StringTokenizer(fldDefStr, ",");
      PssOracleFpLoggers.guiLogger.finer("fldDefTokenizer=" + fldDefTokenizer);

      // Only the first character of the first token is kept. A definition with fewer than three
      // tokens makes nextToken throw NoSuchElementException, and a non-numeric length makes
      // parseInt throw NumberFormatException.
      fldType = fldDefTokenizer.nextToken().charAt(0);
      PssOracleFpLoggers.guiLogger.finer("fldType=" + fldType);
      fldName = fldDefTokenizer.nextToken();
      PssOracleFpLoggers.guiLogger.finer("fldName=" + fldName);
      fldArrayLen = Integer.parseInt(fldDefTokenizer.nextToken());
      PssOracleFpLoggers.guiLogger.finer("fldArrayLen=" + fldArrayLen);

      if (validFldTypesStr.indexOf(fldType) == -1)
      {
         throw new PssInspectRunTimeException("DataRetrieverFieldDef:DataRetrieverFieldDef - invalid field type, fldDefStr=" + fldDefStr);
      }

      // A negative length skips name parsing, so any extra tokens are ignored and the list stays
      // empty.
      if(fldArrayLen >= 0)
      {
      	while(fldDefTokenizer.hasMoreTokens())
      	{
         	String fldArrayName = fldDefTokenizer.nextToken();
         	fldArrayNames.add(fldArrayName);
       	}
       	
      	// For example, "I,x,2,a" yields one name against a length of 2 and throws, while "I,x,0"
      	// passes with no names.
      	if(fldArrayNames.size() != fldArrayLen)
      	{
         	throw new PssInspectRunTimeException("DataRetrieverFieldDef:DataRetrieverFieldDef - invalid array field length, fldDefStr=" + fldDefStr);
      	}
      }
      PssOracleFpLoggers.guiLogger.finer("Ended");
   }

   /**
    * Return field type.
    * @return
    */
   public char getFldType()
   {
      return fldType;
   }

   /**
    * Return field name.
    * @return
    */
   public String getFldName()
   {
      return fldName;
   }

   /**
    * Return field array length.
    * @return
    */
   public int getFldArrayLen()
   {
      return fldArrayLen;
   }

   /**
    * Return field array names.
    * If the array length is negative, the list is empty.
    * @return
    */
   public ArrayList getFldArrayNames()
   {
      return fldArrayNames;
   }

   /**
    * Format for toString method.
    * @return
    */
   @Override
   public String toString()
   {
      return "{ " + fldDefStr + " }";
   }
}
