/*
 * Receives the output and error lines of a running process through the line-oriented base class.
 * Each line is echoed to standard error, tagged with its source. When lists are supplied, each
 * line is also collected into them after passing through filter hooks that subclasses can
 * override.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LogCommandContext extends AbstractLineOrientedCommandContext
{
   private String tag;
   private List out;
   private List err;
   
   /**
    * With this constructor out and err stay null, so lines are only echoed and never collected.
    */
   public LogCommandContext( String tag, InputStream in )
   {
      super( in );
      this.tag = tag;
   }

   public LogCommandContext( String tag, InputStream in, List out, List err )
   {
      super( in );
      this.tag = tag;
      this.out = out;
      this.err = err;
   }

   /**
    * The trailing end-of-line bytes are dropped, so a line prints as, for example, "<build> <err>
    * failed". When a list is set, the same bytes are decoded with the platform default charset.
    */
   protected void err( byte[] bytes, int offset, int length, int endOfLineLength )
      throws IOException
   {
      System.err.print( "<" + tag + "> <err> " );
      System.err.write( bytes, offset, length - endOfLineLength );
      System.err.println();
      
      if ( 
         err != null ) 
      {
         String result = filterErr( 
            new String( bytes, offset, length - endOfLineLength ) );
         
         if ( result != null ) 
         {
            err.add( result );
         }
      }
   }
   
   /**
    * A subclass may rewrite the line, or return null to keep it out of the list; the echo has
    * already happened by then.
    */
   protected String filterErr( String err )
   {
      return err;
   }
   
   protected void out( byte[] bytes, int offset, int length, int endOfLineLength )
      throws IOException
   {
      System.err.print( "<" + tag + "> <out> " );
      System.err.write( bytes, offset, length - endOfLineLength );
      System.err.println();
      
      if ( out != null ) 
      {
         String result = filterOut( 
            new String( bytes, offset, length - endOfLineLength ) );
         
         if ( result != null ) 
         {
            out.add( result );
         }
      }
   }

   protected String filterOut( String out )
   {
      return out;
   }
}
