package com.sydalia.shared.util.os;

/**
 * Common read-only view of an OS process, whether it comes from auto-discovery or from i3_ps
 * output.
 */
public interface InterfaceOsProcess
{
    /**
     * Get process ID.
     */
    public long getPid();
    
    /**
     * Get Parent process ID.
     */
    public long getParentPid();
    
    /**
     * Get the command that started the process, with its parameters.
     * @return The string is retuened as it is retrieved from the OS, with no modifications.
     */
    public String getCommandLine();
    
    /**
     * Get the working folder as known by the process itself(as part of 
     * process information block in the OS).
     */
    public String getWorkingFolder();
}
