/*
 * Checked InformPointException for a communication error, carrying only a description.
 */
package com.sydalia.pulse.pulsepoint;

public class CommunicationErrorException extends InformPointException
{
   public CommunicationErrorException(String description)
   {
      super(description);
   }
}
