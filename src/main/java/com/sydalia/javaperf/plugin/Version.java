/*
 * Holds a version string split into its dot-separated parts and orders such versions part by part
 * through the shared COMPARE comparator. equals asks COMPARE for zero, which needs the same part
 * count and identical part strings. hashCode mixes those same strings, so equal versions always
 * hash alike. getPart gives VersionPattern positional access and returns null past the end.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Comparator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.util.StringUtilities;

import java.math.BigInteger;

public class Version
{
   /**
    * As in VersionPattern, parts of digits compare as numbers, so "9" sorts before "10", and rank
    * above other parts, which compare as strings; equal numbers such as "02" and "2" fall back to
    * their strings. A null rhs sorts lower; a null lhs with a non-null rhs throws.
    */
   public static Comparator COMPARE = new Comparator() {
      public int compare(Object lhs, Object rhs) {
         return compare((Version) lhs, (Version) rhs);
      }
      public int compare(Version lhs, Version rhs) {
         if ( lhs == rhs ) return 0;
         if ( rhs == null ) return 1;
         int partCountOfThis = lhs.parts.size;
         int partCountOfThat = rhs.parts.size;
         for ( int ipart = 0, partCount = Math.min(partCountOfThis, partCountOfThat) ; ipart < partCount ; ipart++ ) {
            String lhsPart = (String) lhs.parts.elements[ipart], rhsPart = (String) rhs.parts.elements[ipart];
            boolean lhsNumber = lhsPart.matches("\\d+"), rhsNumber = rhsPart.matches("\\d+");
            int delta = lhsNumber != rhsNumber ? (lhsNumber ? 1 : -1)
                  : lhsNumber ? new BigInteger(lhsPart).compareTo(new BigInteger(rhsPart)) : 0;
            if ( delta == 0 ) delta = lhsPart.compareTo(rhsPart);
            if ( delta != 0 ) return delta;
         }
         // When one part list is a prefix of the other, the loop ends undecided and the part
         // counts settle it: "1.2" against "1.2.0" gives 2 - 3 = -1.
         return partCountOfThis - partCountOfThat;
      }
   };

   private final List parts;

   public Version(String version) {
      this.parts = new List(String.class, StringUtilities.toArray(version, '.'));
   }

   public int hashCode() {
      int hashCode = 0;
      for ( int ipart = 0, partCount = parts.size ; ipart < partCount ; ipart++ ) {
         // Shifts the running hash left by four and ORs in its high bits shifted down by 28, so
         // earlier parts still affect the result as later ones are folded in.
         hashCode = (hashCode << 4) | (hashCode >> 28);
         hashCode ^= parts.elements[ipart].hashCode();
      }
      return hashCode;
   }

   public boolean equals(Object that) {
      if ( that instanceof Version ) {
         Version version = (Version) that;
         return equals(version);
      }
      // Any non-Version falls back to Object identity, which cannot match, so this returns false.
      return super.equals(that);
   }

   public boolean equals(Version that) {
      if ( that == this ) return true;
      if ( that == null ) return false;
      return COMPARE.compare(this, that) == 0;
   }

   public String getPart(int index) {
      String part = null;
      if ( index >= 0 && index < parts.size )
         part = (String) parts.elements[index];
      return part;
   }

   public String toString() {
      return parts.toString();
   }
}
