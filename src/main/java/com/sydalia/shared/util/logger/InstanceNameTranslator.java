package com.sydalia.shared.util.logger;

/**
 * An "application interface" (API) - this Interface will be implemented by the
 * application to add the funcanality of retrieving the instance name (if in use
 * by the application) given its ID.
 * 
 * 
 */
public interface InstanceNameTranslator
{
  /**
   * This method should return the instanceName given its ID.
   * @param instanceID -
   *          the ID of the instance to be resolved
   * @return the instanceName
   */
  public String getInstanceNameByID(int instanceID);

  /**
   * This method should return the serverName for a given instanceID when the
   * instance runs on multiple servers
   * @param instanceID -
   *          the ID of the instance to be resolved
   * @return the serverName
   */
  public String getServerNameByInstanceID(int instanceID);

}
