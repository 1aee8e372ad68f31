/*
 * Contract for objects that render themselves as indented text, plus shared formatting constants.
 */
package com.sydalia.sap.FocalPoint;

public interface Dumpable 
{
   public static final int TOP_OBJECT = 0;
   public static final int INDENTATION = 3;
   public static final String NULL = "[null]";
   public static final String EMPTY_STR = "\"\"";

   public String dump(int indent);

}
