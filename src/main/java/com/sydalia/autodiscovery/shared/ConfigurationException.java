package com.sydalia.autodiscovery.shared;

/**
 * Raised when an auto-discovery configuration file cannot be loaded, either from the I3 registry
 * or from the file system. Always has status GENERAL_PROBLEM.
 */
public class ConfigurationException extends ITLException
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, GENERAL_PROBLEM, cause);
    }
}
