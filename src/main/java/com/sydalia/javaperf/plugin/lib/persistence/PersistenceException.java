/*
 * Unchecked exception that keeps its cause in its own field rather than passing it to the
 * superclass constructor. For that reason getCause and the printStackTrace overloads are
 * overridden to report it. Each overload prints this trace, then "Caused by " and the cause's full
 * trace to the same destination.
 */
package com.sydalia.javaperf.plugin.lib.persistence;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PersistenceException extends RuntimeException
{
   private static final long serialVersionUID = 1;

   private final Throwable cause;

   /**
    * The superclass message stays null, and a null cause prints no cause section.
    */
   public PersistenceException(Throwable cause) {
      this.cause = cause;
   }
   public Throwable getCause() {
      return cause;
   }

   public void printStackTrace() {
      super.printStackTrace();
      if ( cause != null ) {
         System.err.print("Caused by ");
         cause.printStackTrace();
      }
   }
   public void printStackTrace(PrintStream out) {
      super.printStackTrace(out);
      if ( cause != null ) {
         out.print("Caused by ");
         cause.printStackTrace(out);
      }
   }
   public void printStackTrace(PrintWriter out) {
      super.printStackTrace(out);
      if ( cause != null ) {
         out.print("Caused by ");
         cause.printStackTrace(out);
      }
   }
}
