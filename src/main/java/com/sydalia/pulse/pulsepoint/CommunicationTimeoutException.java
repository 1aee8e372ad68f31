/*
 * Checked InformPointException for a communication timeout, carrying only a description.
 */
package com.sydalia.pulse.pulsepoint;

public class CommunicationTimeoutException extends InformPointException
{
   public CommunicationTimeoutException(String description)
   {
      super (description);
   }
}
