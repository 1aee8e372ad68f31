package com.sydalia.autodiscovery.detectors;

/**
 * Wraps the exception message sent by legacy i3.
 * 
 */
public class I3LegacyDetectorResponse extends AbstractDetectorResponse
{

    
    /**
     * Only the technology is stored here. This response type has no XML form of its own.
     */
    public I3LegacyDetectorResponse(String technology)
    {
        super(technology);
    }
    
    
    public String toString()
    {
        // Fixed text; the message says this error format is not supported yet.
        return "Error formant isn't supported yet";
    }

    
}
