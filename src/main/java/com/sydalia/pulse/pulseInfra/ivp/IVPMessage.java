/*
 * Holds one IVP result: a key, a timestamp taken at construction, descriptions, optional
 * parameters, a throwable and an optional typed data object, and renders them as a multi-line text
 * block. Fields are protected and have no setters here, so subclasses fill them in. The key must
 * be set before hashCode or toString is called, since both dereference it. Pools and reports store
 * messages by getKey(), so a later message with an equal key replaces an earlier one.
 */
package com.sydalia.pulse.pulseInfra.ivp;

import com.sydalia.shared.util.time.I3Time;

import java.io.Serializable;
import java.util.Date;

/**
 * Main different message types are:
 * - <code>IVPErrorMessage</code> - denotes error message
 * - <code>IVPInfoMessage</code> - denotes just informative message, typically results holding message
 * 
 */
public class IVPMessage implements Serializable
{
	/**
	 * IVPMessageKey stores this sub-key when it is built with a null sub-key, so keys without a
	 * sub-key still compare and hash on a non-null value.
	 */
	public static final String	NOSUBKEY				= "_none_";
	/**
	 * Placeholder parameter value: toString prints the message's time tag in its place instead of
	 * this literal text.
	 */
	public static final String	ANSI_TIME				= "ANSI_TIME";

	protected IVPMessageKey		m_key;
	protected long				m_timeTag				= 0;																					// i3
																																				// global
																																				// ANSI
																																				// time
	protected String			m_resourceId			= "";																					// ORM
																																				// resource
																																				// id
	protected String			m_errorDescription	= "";																			// Describes
																																				// the
																																				// failed
																																				// test
	protected String			m_ivpDescription		= "";																			// Describes
																																				// the
																																				// test
	protected Object[]			m_parameters			= null;																			// Params
	protected Throwable			m_throwable				= null;																			// Caught
																																				// throwable

	protected String				m_dataObjectType			= "";
	protected Object				m_dataObject				= null;	
	protected boolean				m_isInternalError			= false;


	// Predefined DataObjectType
	public static final String	DEFAULT_OBJECT_TYPE	= "DEFAULT_OBJECT_TYPE";
	public static final String	TO_STRING_OBJECT_TYPE	= "TO_STRING_OBJECT_TYPE";

	/**
	 * Stamps the message with the current I3Time value; toString formats it with java.util.Date,
	 * which reads it as milliseconds since the epoch.
	 */
	public IVPMessage()
	{
		m_timeTag = I3Time.getTime();
	}
	
	/**
     * Messages hash by their key.
     */
    public int hashCode()
    {
        // Throws NullPointerException if no key has been set.
        return m_key.hashCode();
    }


	public IVPMessageKey getKey()
	{
		return m_key;
	}

	public long getTimeTag()
	{
		return m_timeTag;
	}

	public String getResourceId()
	{
		return m_resourceId;
	}

	public String getErrorDescription()
	{
		return m_errorDescription;
	}

	public String getIVPDescription()
	{
		return m_ivpDescription;
	}

	public Object[] getParameters()
	{
		return m_parameters;
	}

	public Throwable getThrowable()
	{
		return m_throwable;
	}

	
	public String getDataObjectType()
	{
		return m_dataObjectType;
	}

	public Object getDataObject()
	{
		return m_dataObject;
	}
	
	
	/**
	 * returns the string representation of the message: its Key, Description,
	 * parameters, throwable and data object if they exist.
	 */
	public String toString()
	{
		String retVal = "\n\tKey             : " + m_key.toString() + "\n\tIVP Description : " + m_ivpDescription
				+ "\n\tTime Tag        : " + (new Date(m_timeTag)).toString() + "\n\tResource Id     : "
				+ m_resourceId + "\n\tErrorDescription: " + m_errorDescription;
		if (m_parameters == null)
		{
			retVal += "\n\tParameters      : no parameters";
		}
		else
		{
			retVal += "\n\tParameters      :";
			int size = m_parameters.length;
			for (int counter = 0; counter < size; counter++)
			{
				// Example: parameters {"disk", ANSI_TIME} print as "P1 = disk", then "P2 = "
				// followed by the formatted time tag and an extra newline.
				if ((m_parameters[counter] instanceof String)
						&& ((String) m_parameters[counter]).equals(IVPMessage.ANSI_TIME))
				{
					retVal += "\n\t\tP" + (counter + 1) + " = " + new Date(m_timeTag) + "\n";
				}
				else
				{
					retVal += "\n\t\tP" + (counter + 1) + " = " + m_parameters[counter];
				}
			}
		}
		if (m_throwable == null)
		{
			retVal += "\n\tThrowable       : none";
		}
		else
		{
			retVal += "\n\tThrowable       : " + m_throwable.toString();
		}
		if (m_dataObject == null)
		{
			retVal += "\n\tData Object     : none";
		}
		else
		{
			// The type label goes in parentheses ahead of the object's own toString text.
			retVal += "\n\tData Object     : (" + m_dataObjectType + ") " + m_dataObject.toString();
		}
		retVal += "\n";
		return retVal;
	}
}
