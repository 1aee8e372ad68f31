package com.sydalia.javaperf.util.runtime;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Represents one or more file system paths.  You use this class to append one or 
 * more paths together to form a path that can be used for running commands.  Once you
 * have a path object, you call {@link #toPath()} to retrieve the path for a 
 * command.
 */
public class Path implements Serializable
{

   public Path()
   {
      this.elements = new ArrayList();
   }

   /**
    * A null path makes toPathArray return null, which Arrays.asList rejects, so callers must pass
    * a non-null string.
    */
   public Path( String path )
   {
      this.elements = new ArrayList( 
         Arrays.asList( OsOperations.getInstance().toPathArray( path ) ) );
   }

   public void clear()
   {
      elements.clear();
   }

   public void addPath( String path )
   {
      elements.addAll( 
         Arrays.asList( OsOperations.getInstance().toPathArray( path ) ) );
   }

   public void addPath( Path path )
   {
      // Copies the other path's current elements; later changes to either Path do not affect the
      // other.
      elements.addAll( path.elements );
   }
   
   
   /**
    * Joins the elements with File.pathSeparator and no separator before the first one; an empty
    * Path gives "".
    */
   public String toPath()
   {
      StringBuffer buffer = new StringBuffer();
      
      String separator = "";
      
      for ( Iterator ipath = elements.iterator();  ipath.hasNext();  ) 
      {
         buffer.append( separator );
         separator = File.pathSeparator;
         buffer.append( ipath.next() );
      }
      
      return buffer.toString();
   }
   
   /**
    * {@link List}&lt;{@link String}&gt; of file system paths.
    */
   private List elements;
}
