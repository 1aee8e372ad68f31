package com.sydalia.pulse.pulseInfra.ivp;

/**
 * IVP information message, is used only for transferring information 
 * between different entities or to debug important information \ status 
 * about a system.
 */

public class IVPInfoMessage extends IVPMessage
{
	public IVPInfoMessage(IVPMessageKey key,
                          String ivpDescription,
                          boolean isInternalError)
	{
		// The message is built with no data object type and no data object.
		this(key, ivpDescription, null, null, isInternalError);
	}
	
	/**
	 * Creates an empty info message
	 * @param key
	 * @param ivpDescription
	 */
	public IVPInfoMessage(IVPMessageKey key,
			String ivpDescription)
	{
		// By default the message is not an internal error, so it prints as SUCCESS.
		this(key, ivpDescription, false);
	}
	
	/**
	 * Constructs a the basic required key parts
	 * @param name the name of the manager. (Mandatory: Should be full name with domain for easy tracking)
	 * @param subKey a key used by the manager to split its messages to sub groups (to avoid useless log messages when repeating log report every X minutes)
	 * @param ivpDescription a description of the message
	 */
	public IVPInfoMessage(String name, 
			String subKey,
			String ivpDescription,
			boolean isInternalError)
	{
		// The name and subKey are wrapped in an IVPMessageKey before delegating.
		this(new IVPMessageKey(name, subKey),
			 ivpDescription,
			 isInternalError);
	}
	
	/**
	 * Constructs a the basic required key parts
	 * @param name the name of the manager. (Mandatory: Should be full name with domain for easy tracking)
	 * @param subKey a key used by the manager to split its messages to sub groups (to avoid useless log messages when repeating log report every X minutes)
	 * @param ivpDescription a description of the message
	 */
	public IVPInfoMessage(String name, 
			String subKey,
			String ivpDescription)
	{
		this(name, 
			 subKey,
			 ivpDescription,
             false);
	}
    
	/**
	 * Constructs an info message with details
	 * @param name
	 * @param subKey
	 * @param ivpDescription
	 * @param dataObjectType
	 * @param dataObject
	 */
	public IVPInfoMessage(String name, 
			String subKey,
			String ivpDescription,
			String dataObjectType,
			Object dataObject,
            boolean isInternalError)
	{
		// The name and subKey are wrapped in an IVPMessageKey before delegating.
		this(new IVPMessageKey(name, subKey),
			 ivpDescription,
			 dataObjectType,
			 dataObject,
             isInternalError);
	}

    /**
	 * Constructs an info message with details
	 * @param name
	 * @param subKey
	 * @param ivpDescription
	 * @param dataObjectType
	 * @param dataObject
	 */
	public IVPInfoMessage(String name, 
			String subKey,
			String ivpDescription,
			String dataObjectType,
			Object dataObject)
	{
		this(name, 
			 subKey,
			 ivpDescription,
			 dataObjectType,
			 dataObject,
             false);
	}
    
    
	/**
	 * Consructs an info message with details in the most general format
	 * @param key - message key used to identify the message
	 * @param ivpDescription
	 * @param dataObjectType - type of the dataObject
	 * @param dataObject - the object itself
	 */
	public IVPInfoMessage(IVPMessageKey key,
			String ivpDescription,
			String dataObjectType,
			Object dataObject)
	{
		// The isInternalError flag defaults to false.
		this(key, ivpDescription, dataObjectType, dataObject, false);
	}
    /**
	 * Consructs an info message with details in the most general format
	 * @param key - message key used to identify the message
	 * @param ivpDescription
	 * @param dataObjectType - type of the dataObject
	 * @param dataObject - the object itself
	 */
	public IVPInfoMessage(IVPMessageKey key,
			String ivpDescription,
			String dataObjectType,
			Object dataObject,
            boolean isInternalError)
	{
		// This is the only constructor that sets the fields; the others all delegate to it.
		m_key = key;
		m_ivpDescription = ivpDescription;
		m_dataObjectType = dataObjectType;
		m_dataObject = dataObject;
        m_isInternalError = isInternalError;
	}

	public String toString()
	{
		String rc;
        // The flag chooses the status tag; the content from the super class is the same either
        // way.
        if (!m_isInternalError)
        {
            rc = "\tSUCCESS" + super.toString();
        }
        else
        {
            rc = "\tINTERNAL FAILURE" + super.toString();
        }
        return rc;
	}
}
