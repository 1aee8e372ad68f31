/*
 * Static helpers that turn values into short text for Dumpable output: indentation cut from a
 * fixed blank string, quoted strings or markers, trimmed integers, and single-letter booleans.
 */
package com.sydalia.sap.FocalPoint;

public class Dump
{
   final static String BLANKS = "                                                                                                                                                                                 ";

   public static String getIndentStr(int indent)
   {
      if (indent > 0)
         return BLANKS.substring(0, indent);
      else
         return "";
   }      

   public static String str(String str)
   {
      // Null gives the NULL marker, an empty string gives EMPTY_STR, and anything else is wrapped
      // in double quotes, so abc becomes "abc".
      return (str == null ? Dumpable.NULL :
                            (str.length() == 0 ? Dumpable.EMPTY_STR : new StringBuffer().append("\"").append(str).append("\"").toString()));
   }      

   public static String num(int num)
   {
      return Integer.toString(num).trim();
   }      

   public static String bool(boolean bool)
   {
      return bool ? "T" : "F";
   }      

}
