/*
 * Parses a version pattern into parts and tests whether a Version satisfies it. A trailing "+"
 * makes the pattern a lower bound and a trailing "-" an upper bound, judged on the parts before
 * the sign. Otherwise every part must match, with "*" as a wildcard. Part comparison ranks digit
 * parts above others as Version.COMPARE does, but compares numbers as ints with no string
 * fallback, so "02" and "2" count as equal here.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.List;

public class VersionPattern
{
   private final List parts;

   public VersionPattern(String version) {
      this.parts = new List(String.class);
      // Splits on '.', '*', '+' and '-'. Dots are dropped, while each other separator becomes a
      // part of its own, so "1.2+" gives [1, 2, +] and "1.*" gives [1, *].
      for ( int count = version.length(), i = 0, j = 0 ; i < count ; i = j + 1 ) {
         char ch = version.charAt(i);
         j = i;
         while ( j < count && (ch = version.charAt(j)) != '.' && ch != '*' && ch != '+' && ch != '-' )
            j = j + 1;
         if ( j > i )
            parts.add(version.substring(i, j));
         if ( ch == '*' || ch == '+' || ch == '-' )
            parts.add(version.substring(j, j + 1));
      }
   }

   public boolean isLowerBound() {
      return parts.size > 0 && "+".equals(parts.elements[parts.size - 1]);
   }

   public boolean isUpperBound() {
      return parts.size > 0 && "-".equals(parts.elements[parts.size - 1]);
   }

   public boolean matches(Version version) {
      if ( isLowerBound() ) {
         // The first differing part decides, and a version equal on every bounded part also
         // matches. For "1.2+", "1.10" matches since 10 > 2, while "1" fails because it has no
         // second part.
         for ( int current = 0 ; current < parts.size - 1 ; current++ ) {
            String part = version.getPart(current);
            if ( part == null ) return false;
            int difference = compare(part, (String) parts.elements[current]);
            if ( difference > 0 ) return true;
            else if ( difference < 0 ) return false;
         }
         return true;
      }
      if ( isUpperBound() ) {
         // Mirror of the lower-bound loop: for "1.2-", both "1.1.5" and "1.2.9" match, but "1.3"
         // does not.
         for ( int current = 0 ; current < parts.size - 1 ; current++ ) {
            String part = version.getPart(current);
            if ( part == null ) return false;
            int difference = compare(part, (String) parts.elements[current]);
            if ( difference < 0 ) return true;
            else if ( difference > 0 ) return false;
         }
         return true;
      }
      // An exact match needs every pattern part equal, except that a "*" part matches any version
      // part, and extra trailing version parts are ignored.
      for ( int current = 0 ; current < parts.size ; current++ ) {
         String part = version.getPart(current);
         if ( part == null ) return false;
         if ( "*".equals(parts.elements[current]) ) continue;
         int difference = compare(part, (String) parts.elements[current]);
         if ( difference != 0 ) return false;
      }
      return true;

   }

   /**
    * Only the sign matters: integer parts rank above non-integer ones, and two non-integers
    * compare as strings.
    */
   private int compare(String lhs, String rhs) {
      int difference;
      if ( isInteger(lhs) ) {
         if ( isInteger(rhs) )
            difference = Integer.parseInt(lhs) - Integer.parseInt(rhs);
         else
            difference = +1;
      }
      else {
         if ( isInteger(rhs) )
            difference = -1;
         else
            difference = lhs.compareTo(rhs);
      }
      return difference;
   }

   private boolean isInteger(String string) {
      int count = string.length();
      for ( int i = 0 ; i < count ; i++ )
         if ( !Character.isDigit(string.charAt(i)) )
            return false;
      // An empty string is not an integer, so an empty part would compare as a string.
      return count > 0;
   }

   public String toString() {
      return parts.toString();
   }
}
