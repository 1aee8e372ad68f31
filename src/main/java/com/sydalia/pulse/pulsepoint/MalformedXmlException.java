package com.sydalia.pulse.pulsepoint;

public class MalformedXmlException extends InformPointException
{
   public MalformedXmlException(String description)
   {
        super(description);

   }
}
