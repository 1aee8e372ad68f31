/*
 * Checked InformPointException about focal availability, with only a description as its message.
 */
package com.sydalia.pulse.pulsepoint;

public class InformFocalAvailabilityException extends InformPointException
{
   public InformFocalAvailabilityException(String description)
   {
      super(description);
   }
}
