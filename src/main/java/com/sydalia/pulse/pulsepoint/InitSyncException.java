/*
 * Checked InformPointException that keeps an error code beside its description; the description
 * also becomes the exception message, readable through getMessage.
 */
package com.sydalia.pulse.pulsepoint;

public class InitSyncException extends InformPointException
{
   private String errorCode;
   private String description;
   public InitSyncException(String newErrorCode,String newDescription)
   {
      super(newDescription);

      errorCode = newErrorCode;
      description = newDescription;
   }

   public String getDescription()
   {
      return description;
   }

   public String getErrorCode()
   {
      return errorCode;
   }
}
