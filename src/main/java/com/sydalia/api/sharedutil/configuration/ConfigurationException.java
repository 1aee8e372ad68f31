package com.sydalia.api.sharedutil.configuration;

import com.sydalia.api.sharedutil.utilities.ApiRTException;

/*
 * <p>Title: ConfigurationException.java</p>
 * <p>Description: A thrown ConfigurationException if there are difficulties while trying to read from configuration.</p>
 *
 */
public class ConfigurationException extends ApiRTException 
{
   /** Constructor */
   public ConfigurationException() {}
   
   /** Constructor */
	public ConfigurationException(Exception ex)
   {
		// Unchecked, so configuration lookups can throw without declaring it.
		super(ex);
	}
   
   /** Constructor */
	public ConfigurationException(String msg)
   {
		super(msg);
	}
}
