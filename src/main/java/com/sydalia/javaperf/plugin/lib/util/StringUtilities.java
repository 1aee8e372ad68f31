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

   /**
    * Encodes string for a quoted XML attribute value: &amp; &lt; &gt; &quot; and &apos; become
    * entity references. Returns null for a null string.
    */
   public static String encode(String string) {
      if ( string == null )
         return null;
      StringBuffer buffer = new StringBuffer(string.length());
      for ( int i = 0 ; i < string.length() ; i++ ) {
         char c = string.charAt(i);
         switch ( c ) {
            case '&': buffer.append("&amp;"); break;
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&apos;"); break;
            default: buffer.append(c);
         }
      }
      return buffer.toString();
   }
}
