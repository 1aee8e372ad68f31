package com.sydalia.javaperf.plugin.lib.util;

/**
 * Object helpers for the plug-in loader.
 */
public class ObjectUtilities
{
   private ObjectUtilities() {
   }

   /**
    * Null-safe equality: two nulls are equal, a null and a non-null are not.
    */
   public static boolean equals(Object a, Object b) {
      return a == b || a != null && a.equals(b);
   }
}
