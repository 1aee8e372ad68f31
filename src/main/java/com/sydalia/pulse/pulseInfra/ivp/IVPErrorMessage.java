package com.sydalia.pulse.pulseInfra.ivp;

import java.util.Date;

/**
 * IVP failure message, acts like the Info message, 
 * but it is used when a problem happened somewhere in 
 * the preprocess, that data object does not exist at all.
 */

public class IVPErrorMessage extends IVPMessage
{
	/**
	 * The message is built without parameters, throwable or data object.
	 */
	public IVPErrorMessage(IVPMessageKey key,
                           String ivpDescription,
                           String resourceId,
                           String errorDescription)
	{
		// Every constructor ends up in the eight-argument key constructor, which is the only one
		// that sets the fields.
		this(key, ivpDescription, resourceId, 
             errorDescription, null, null, null, null);
	}
	
	/**
	 * Creates a failure message in the simple way (no data object)
	 * @param name
	 * @param subKey
	 * @param ivpDescription
	 * @param resourceId
	 * @param errorDescription
	 */
	public IVPErrorMessage(String name, 
		   String subKey,
	       String ivpDescription,
	       String resourceId,
	       String errorDescription)
	{
		// The name and subKey are wrapped in an IVPMessageKey before delegating.
		this(new IVPMessageKey(name, subKey),
			 ivpDescription, 
			 resourceId,
			 errorDescription);
	}
	
	/**
	 * Parameters fill the %P1%, %P2%, ... placeholders in errorDescription, in order.
	 */
	public IVPErrorMessage(IVPMessageKey key,
                           String ivpDescription,
                           String resourceId,
                           String errorDescription,
                           Object[] parameters)
	{
		this(key, ivpDescription, resourceId, 
             errorDescription, parameters, null, null, null);
	}
	
	/**
	 * Creates a failure message in the simple way (no data object)
	 * @param name
	 * @param subKey
	 * @param ivpDescription
	 * @param resourceId
	 * @param errorDescription
	 */
	public IVPErrorMessage(String name, 
		   String subKey,
	       String ivpDescription,
	       String resourceId,
	       String errorDescription,
         Object[] parameters)
	{
		// The name and subKey are wrapped in an IVPMessageKey before delegating.
		this(new IVPMessageKey(name, subKey),
			 ivpDescription, 
			 resourceId,
			 errorDescription, parameters);
	}
	
  
  /**
   * Constructor of a simple failure message with just a text
   * @param key
   * @param ivpDescription
   * @param resourceId
   * @param errorDescription
   * @param parameters
   * @param throwable
   */
  public IVPErrorMessage(IVPMessageKey key,
                           String ivpDescription,
                           String resourceId,
                           String errorDescription,
                           Object[] parameters,
                           Throwable throwable)
	{
		// The throwable is stored; no data object is set.
		this(key, ivpDescription, resourceId, 
             errorDescription, parameters, throwable, null, null);
	}
	
	/**
	 * Creates a failure message in the simple way (no data object)
	 * @param name
	 * @param subKey
	 * @param ivpDescription
	 * @param resourceId
	 * @param errorDescription
    * @param parameters
    * @param throwable
	 */
  public IVPErrorMessage(String name, 
	       String subKey,
	       String ivpDescription,
	       String resourceId,
	       String errorDescription,
         Object[] parameters,
         Throwable throwable)
	{
		// The name and subKey are wrapped in an IVPMessageKey before delegating.
		this(new IVPMessageKey(name, subKey),
       ivpDescription, 
       resourceId,
       errorDescription, 
       parameters,
       throwable);
	}

	/**
	 * Constructor
	 * @param name
	 * @param subKey
	 * @param ivpDescription
	 * @param resourceId
	 * @param errorDescription
	 * @param parameters
	 * @param throwable
	 * @param dataObjectType
	 * @param dataObject
	 */
  public IVPErrorMessage(String name, 
	       String subKey,
	       String ivpDescription,
	       String resourceId,
	       String errorDescription,
         Object[] parameters,
         Throwable throwable,
	       String dataObjectType,
	       Object dataObject)
	{
		// This is the string-key form of the full constructor.
		this(new IVPMessageKey(name, subKey),
			 ivpDescription, 
			 resourceId,
			 errorDescription,
			 parameters,
			 throwable,
			 dataObjectType,
			 dataObject);
	}
	
	/**
	 * Constuctor a failure message
	 * 
	 * @param key - message key used to identify the message
	 * @param ivpDescription
	 * @param resourceId - resource ID to find the resource text
	 * @param errorDescription - for backward compatibility when in IVP files without resource
	 * @param parameters - resource parameters if exists
	 * @param throwable
	 * @param dataObjectType - type of the dataObject
	 * @param dataObject - the object itself
	 */
  public IVPErrorMessage(IVPMessageKey key,
	       String ivpDescription,
	       String resourceId,
	       String errorDescription,
	       Object[] parameters,
	       Throwable throwable,
	       String dataObjectType,
	       Object dataObject)
	{
		// The fields are assigned as given, with no null checks or copies; the parameters array is
		// shared with the caller.
		m_key = key;
		m_ivpDescription = ivpDescription;
        m_resourceId = resourceId;
        m_errorDescription = errorDescription;
        m_parameters = parameters;
        m_throwable = throwable;
		m_dataObjectType = dataObjectType;
		m_dataObject = dataObject;
	}

	public String inIVPInfraFormat()
	{
        // Each line starts with "+": first the resource id and description, then one "+PARAM
        // Pn=value" line per parameter, numbered from 1.
        String retVal = "+" + m_resourceId + ": " + m_errorDescription + "\n";
        if (m_parameters != null)
        {
            int size = m_parameters.length;
            for(int counter = 0 ; counter < size  ; counter++)
            {
                // The literal "ANSI_TIME" is replaced by the message's time tag, formatted as a
                // Date.
                if (m_parameters[counter] instanceof String && m_parameters[counter].equals("ANSI_TIME"))
                    retVal += "+PARAM P" + (counter+1) + "=" + (new Date(m_timeTag)) + "\n";
                else
                    retVal += "+PARAM P" + (counter+1) + "=" + m_parameters[counter] + "\n";
            }
        }
		
		return retVal;
	}
	
    /**
    * @return a {@link String} representation of the warning message without marks and params
    */
    public String getWarningMessageLogFormat()
    {
        // A null m_errorDescription makes this StringBuffer constructor throw
        // NullPointerException.
        StringBuffer tempEDescription = new StringBuffer(m_errorDescription);
        if (m_parameters != null)
        {
            int size = m_parameters.length;
            for(int counter = 0 ; counter < size  ; counter++)
            {
                String var = "%P" + (counter+1) + "%";
                int index = tempEDescription.indexOf(var,0);

                // If any placeholder %Pn% is missing, the whole call falls back to the infra
                // format, even when earlier parameters were already substituted.
                if (index == -1)
                    return "Error in translating the message. IVP infra structure: \n\n" + inIVPInfraFormat();

                String param = null;
                // A null parameter is shown as "null", as in inIVPInfraFormat.
                if (m_parameters[counter] instanceof String && m_parameters[counter].equals("ANSI_TIME"))
                {
                    Date d = new Date(m_timeTag);
                    param = d.toString();
                }
                else
                    param = String.valueOf(m_parameters[counter]);

                int varSize = var.length();
                // Only the first occurrence of each placeholder is replaced; e.g. with "%P1% of
                // %P1%" the second stays as it is.
                tempEDescription.replace(index, index+varSize, param);
            }
        }

        return tempEDescription.toString();
    }

	public String toString()
	{
		// The "FAILURE" tag tells error messages apart from SUCCESS and INTERNAL FAILURE info
		// messages.
		return "\tFAILURE" + super.toString();
	}
   
}
