/*
 * Provides operating-system helpers for splitting path strings and locating executables, as a
 * lazily created singleton. The concrete class is chosen once, from the family reported by Os.
 * Callers split a search path with toPathArray and probe each directory with findCommand, which
 * subclasses override to add platform lookup rules.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.File;
import java.io.IOException;

public abstract class OsOperations
{
   /**
    * Holding the lock means concurrent first calls create only one instance; every later call
    * returns that same object.
    */
   public static OsOperations getInstance()
   {
      synchronized ( instanceLock ) 
      {
         if ( instance == null )
         {
            instance = createInstance();
         }
      }
      
      return instance;
   }

   private static OsOperations createInstance()
   {
      Os os = Os.getInstance();
      
      if ( os.isFamily( "windows" ) ) 
      {
         return new WindowsOsOperations();
      }
      
      return new DefaultOsOperations();
   }
   
   protected OsOperations() {}
   
   /**
    * Makes two passes: the first counts elements to size the array, the second fills it. With ':'
    * as the separator, "a::b" gives [a, "", b], ":a" gives ["", a], "a:" gives just [a], and an
    * empty string gives an empty array.
    */
   public String[] toPathArray( String path )
   {
      if ( path == null ) 
      {
         return null;
      }
      
      int length = path.length();
      String separator = File.pathSeparator;
      int separatorLength = separator.length();
      
      int count = 0;
      for ( int start = 0;  start < length;  )
      {
         int end = path.indexOf( separator, start );
         if ( end < 0 )
         {
            end = length;
         }
         
         count++;
         start = end + separatorLength;
      }
      
      String[] elements = new String[count];
      int i = 0;
      for ( int start = 0;  start < length;  i++ ) 
      {
         int end = path.indexOf( separator, start );
         if ( end < 0 )
         {
            end = length;
         }
         
         String element = path.substring( start, end );
         elements[i] = element;
         start = end + separatorLength;
      }
      
      return elements;
   }
   
   /**
    * Returns the absolute file only if it exists, otherwise null. An IOException from
    * canonicalization happens before result is assigned, so it also yields null.
    */
   public File findCommand( File dir, String name )
   {
      File file = new File( dir, name );
      File result = null;
      
      try 
      {
         File canonicalFile = file.getCanonicalFile();
         if ( canonicalFile == null )
         {
            return null;
         }
         
         result = file.getAbsoluteFile();
         
         if ( result.exists() ) 
         {
            return result;
         }
         
         return null;
      }
      catch ( IOException cause )
      {
         return result;
      }
   }
   
   /**
    * Extensions are appended verbatim, so they must include any dot, and are tried in order until
    * one exists. The array is read only when the bare name is missing, and must then be non-null.
    */
   public File findCommand( File dir, String name, String[] extensions )
   {
      File result = null;
      
      result = findCommand( dir, name );
      
      if ( result == null ) 
      {
         int extLength = extensions.length;
         for ( int i = 0;  result == null && i < extLength;  i++ ) 
         {
            result = findCommand( dir, name + extensions[i] );
         }
      }
      
      return result;
   }
   
   private static Object instanceLock = new Object() {};

   private static OsOperations instance;
}
