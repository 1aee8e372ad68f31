/*
 * Adds Windows executable lookup. When the bare name is missing, it tries each extension from the
 * PATHEXT variable of the default command environment, in listed order.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

class WindowsOsOperations
   extends OsOperations
{
   public File findCommand( File dir, String name )
   {
      File result = super.findCommand( dir, name );
      
      if ( result != null ) 
      {
         return result;
      }
      
      // 
      // Try each extension listed in the PATHEXT environment variable. 
      // 
      Map environment = Command.getDefaultEnvironment();
      // Without an environment, or later without a PATHEXT entry, the bare lookup that just failed
      // is repeated, so the result is normally null.
      if ( environment == null ) 
      {
         return super.findCommand( dir, name );
      }
      
      String[] pathext = null;
      
      // Keys are matched case-insensitively, and the loop stops at the first PATHEXT entry. A
      // value such as ".COM;.EXE" splits on the path separator into suffixes tried in that order.
      for ( Iterator ienvironment = environment.entrySet().iterator(); 
         pathext == null && ienvironment.hasNext();  )
      {
         Map.Entry entry = (Map.Entry) ienvironment.next();
         
         String key = (String) entry.getKey();
         if ( "PATHEXT".equalsIgnoreCase( key ) ) 
         {
            pathext = toPathArray( (String) entry.getValue() );
         }
      }
      
      if ( pathext == null ) 
      {
         return super.findCommand( dir, name );
      }

      int pathextCount = pathext != null ? pathext.length : 0;

      for ( int i = 0;  result == null && i < pathextCount;  i++ ) 
      {
         result = super.findCommand( dir, name + pathext[i] );
      }
      
      return result;
   }

   /**
    * Search order is the bare name, then the PATHEXT suffixes, then the caller's extensions.
    */
   public File findCommand( File dir, String name, String[] extensions )
   {
      File result = super.findCommand( dir, name );
      
      if ( result != null ) 
      {
         return result;
      }
      
      result = findCommand( dir, name );
      
      if ( result == null ) 
      {
         result = super.findCommand( dir, name, extensions );
      }
      
      return result;
   }
}
