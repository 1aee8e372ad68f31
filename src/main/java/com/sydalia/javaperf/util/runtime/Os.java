package com.sydalia.javaperf.util.runtime;

import java.util.Locale;

/**
 * The operating system this JVM runs on, as told by the os.name system
 * property.
 */
public final class Os
{
   private static final Os instance = new Os(System.getProperty("os.name", ""));

   public static Os getInstance()
   {
      return instance;
   }

   private final String name;

   private Os(String name)
   {
      this.name = name.toLowerCase(Locale.US);
   }

   /**
    * Whether the OS belongs to the given family: "windows", "mac" or "unix"
    * (any OS that is neither Windows nor classic Mac OS, Mac OS X included).
    * Other family names never match.
    */
   public boolean isFamily(String family)
   {
      boolean windows = name.indexOf("windows") >= 0;
      boolean mac = name.indexOf("mac") >= 0;
      if ("windows".equals(family))
      {
         return windows;
      }
      if ("mac".equals(family))
      {
         return mac;
      }
      if ("unix".equals(family))
      {
         return !windows && (!mac || name.endsWith("x"));
      }
      return false;
   }
}
