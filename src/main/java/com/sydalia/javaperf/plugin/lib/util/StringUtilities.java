package com.sydalia.javaperf.plugin.lib.util;

import com.sydalia.javaperf.plugin.lib.collection.List;

/**
 * String helpers for the plug-in loader.
 */
public class StringUtilities
{
   private StringUtilities() {
   }

   /**
    * Splits string at each delimiter, e.g. "1.2.0" at '.' into {"1", "2", "0"}. Returns null
    * for a null string.
    */
   public static String[] toArray(String string, char delimiter) {
      return toArray(string, delimiter, false);
   }

   /**
    * Splits string at each delimiter; with trim, each part is trimmed and empty parts are left
    * out, so "a, b,," gives {"a", "b"} and "" gives an empty array. Returns null for a null
    * string.
    */
   public static String[] toArray(String string, char delimiter, boolean trim) {
      if ( string == null )
         return null;
      List parts = new List(String.class);
      int start = 0;
      for ( ;; ) {
         int end = string.indexOf(delimiter, start);
         String part = end >= 0 ? string.substring(start, end) : string.substring(start);
         if ( trim )
            part = part.trim();
         if ( !trim || part.length() > 0 )
            parts.add(part);
         if ( end < 0 )
            break;
         start = end + 1;
      }
      String[] array = new String[parts.size];
      for ( int i = 0 ; i < parts.size ; i++ )
         array[i] = (String)parts.elements[i];
      return array;
   }

   /**
    * Upper-cases string; returns null for a null string.
    */
   public static String upper(String string) {
      return string != null ? string.toUpperCase() : null;
   }
}
