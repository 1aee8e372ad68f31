/*
 * Checked base exception for this package's errors, built with or without a message.
 */
package com.sydalia.pulse.pulsepoint;

public class InformPointException extends java.lang.Exception
{
   public InformPointException()
   {
      super();
   }

   public InformPointException(String error)
   {
      super(error);
   }
}
