/*
 * Checked InformPointException holding an error code and a description; the description is also
 * passed up as the exception message.
 */
package com.sydalia.pulse.pulsepoint;

public class RBDException extends InformPointException
{
   private String errorCode;
   private String description;
   public RBDException(String newErrorCode,String newDescription)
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
