package com.sydalia.storage.agent.ivp;

import com.sydalia.shared.util.time.I3Time;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a single IVP message.
 * 
 */

public class IVPMessage implements Serializable {

	/**
	 * 
	 * will be set to appear when this <tt>IVPMessage</tt> has no key sub key
	 * 
	 */
	public static final String NOSUBKEY = "_none_";

	/**
	 * 
	 * To be used in order to display the timeTag as a date.
	 * 
	 */
	public static final String ANSI_TIME = "ANSI_TIME";

	/**
	 * key must be set by the subclass constructor; hashCode and toString throw if it is null.
	 */
	protected IVPMessageKey key;

	protected long timeTag = 0;

	protected String resourceId = "";

	protected String errorDescription = "";

	protected String ivpDescription = "";

	protected Object[] parameters = null;

	protected Throwable throwable = null;

	protected String dataObjectType = "";

	protected Object dataObject = null;

	protected boolean isInternalError = false;

	/**
	 * The default object type for a dataObject.
	 */
	public static final String DEFAULT_OBJECT_TYPE = "DEFAULT_OBJECT_TYPE";

	/**
	 * The TO_STRING object type for a dataObject.
	 */
	public static final String TO_STRING_OBJECT_TYPE = "TO_STRING_OBJECT_TYPE";

	/** constructor - sets the time */
	public IVPMessage() {

		// Subclass constructors run this implicitly, so every message is stamped with i3 time at
		// creation.
		timeTag = I3Time.getTime();
	}

	/**
	 * hash code values based upon key
	 */
	@Override
	public int hashCode() {

		// Hash depends only on the key, matching how the pool stores messages by key.
		return key.hashCode();
	}

	/**
	 * 
	 * @return this <tt>IVPMessage</tt> unique <tt>IVPMessageKey</tt>.
	 * 
	 */
	public IVPMessageKey getKey() {

		return key;
	}

	/**
	 * 
	 * @return the time this <tt>IVPMessage</tt> was initiated.
	 * 
	 */
	public long getTimeTag() {

		return timeTag;
	}

	/**
	 * 
	 * @return the resource ID of this <tt>IVPMessage</tt>.
	 * 
	 */
	public String getResourceId() {
		return resourceId;
	}

	/**
	 * 
	 * @return the error description of this <tt>IVPMessage</tt>.
	 * 
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * 
	 * @return the IVP description of this <tt>IVPMessage</tt>.
	 * 
	 */
	public String getIVPDescription() {
		return ivpDescription;
	}

	/**
	 * 
	 * @return the additional parameters of this <tt>IVPMessage</tt>.
	 * 
	 */
	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * 
	 * @return the exception relating to this <tt>IVPMessage</tt>.
	 * 
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * 
	 * @return the data object type of this <tt>IVPMessage</tt>.
	 * 
	 */
	public String getDataObjectType() {

		return dataObjectType;
	}

	/**
	 * 
	 * @return the data object of this <tt>IVPMessage</tt>.
	 * 
	 */
	public Object getDataObject() {

		return dataObject;
	}

	/**
	 * this is a multi line string representing this IVP message data
	 */
	@Override
	public String toString() {

		String retVal = "\n\tKey             : " + key.toString() + "\n\tIVP Description : " + ivpDescription
				+ "\n\tTime Tag        : " + new Date(timeTag).toString() + "\n\tResource Id     : " + resourceId
				+ "\n\tErrorDescription: " + errorDescription;

		if (parameters == null) {

			retVal += "\n\tParameters      : no parameters";

		} else {

			retVal += "\n\tParameters      :";

			int size = parameters.length;

			for (int counter = 0; counter < size; counter++) {

				if (parameters[counter] instanceof String && parameters[counter].equals(IVPMessage.ANSI_TIME)) {

					// Unlike the other parameter lines, this one ends with an extra newline.
					retVal += "\n\t\tP" + (counter + 1) + " = " + new Date(timeTag) + "\n";

				} else {

					retVal += "\n\t\tP" + (counter + 1) + " = " + parameters[counter];
				}
			}
		}

		if (throwable == null) {

			retVal += "\n\tThrowable       : none";

		} else {

			retVal += "\n\tThrowable       : " + throwable.toString();
		}

		if (dataObject == null) {

			retVal += "\n\tData Object     : none";

		} else {

			// dataObject's own toString decides the text, for example the full Properties map for
			// built-in messages.
			retVal += "\n\tData Object     : ("
					+ dataObjectType
					+ ") "
					+ dataObject.toString();
		}

		retVal += "\n";

		return retVal;
	}
}
