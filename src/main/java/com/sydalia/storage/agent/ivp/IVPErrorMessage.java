package com.sydalia.storage.agent.ivp;

import java.util.Date;

/**
 * When this message is returned by any internal point of the Infrastructure -
 * the <br/> internal processing was not successful.
 * 
 */

public class IVPErrorMessage extends IVPMessage {

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description and resource id.
	 * 
	 */
	public IVPErrorMessage(IVPMessageKey key, String ivpDescription, String resourceId, String errorDescription) {

		// call the 'all' constructor with
		// parameters, throwable and data object = null.
		this(key, ivpDescription, resourceId, errorDescription, null, null, null, null);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key,
	 * error description and resource id.
	 * 
	 */
	public IVPErrorMessage(String name, Comparable subKey, String ivpDescription, String resourceId,
			String errorDescription) {

		// A null subKey becomes NOSUBKEY inside IVPMessageKey.
		this(new IVPMessageKey(name, subKey), ivpDescription, resourceId, errorDescription);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description, resource id and messages parameters.
	 * 
	 */
	public IVPErrorMessage(IVPMessageKey key, String ivpDescription, String resourceId, String errorDescription,
			Object[] parameters) {

		// call the 'all' constructor with
		// throwable and data object = null.
		this(key, ivpDescription, resourceId, errorDescription, parameters, null, null, null);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description, resource id and messages parameters.
	 * 
	 */
	public IVPErrorMessage(String name, Comparable subKey, String ivpDescription, String resourceId,
			String errorDescription, Object[] parameters) {

		this(new IVPMessageKey(name, subKey), ivpDescription, resourceId, errorDescription, parameters);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description, resource id, messages parameters and
	 * a <tt>
	 * throwable
	 * </tt> object.
	 * 
	 */
	public IVPErrorMessage(IVPMessageKey key, String ivpDescription, String resourceId, String errorDescription,
			Object[] parameters, Throwable throwable) {

		// call the 'all' constructor with
		// dataObjectType and dataObject = null
		this(key, ivpDescription, resourceId, errorDescription, parameters, throwable, null, null);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description, resource id, messages parameters and
	 * a <tt>
	 * throwable
	 * </tt> object.
	 * 
	 */
	public IVPErrorMessage(String name, Comparable subKey, String ivpDescription, String resourceId,
			String errorDescription, Object[] parameters, Throwable throwable) {

		this(new IVPMessageKey(name, subKey), ivpDescription, resourceId, errorDescription, parameters, throwable);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description, resource id, messages parameters, a
	 * <tt>
	 * throwable
	 * </tt> object and a data object.
	 * 
	 */
	public IVPErrorMessage(String name, Comparable subKey, String ivpDescription, String resourceId,
			String errorDescription, Object[] parameters, Throwable throwable, String dataObjectType,
			Object dataObject) {

		this(new IVPMessageKey(name, subKey), ivpDescription, resourceId, errorDescription, parameters, throwable,
				dataObjectType, dataObject);
	}

	/**
	 * creates this <tt>IVPErrorMessage</tt> with the manager specified key, a
	 * user description, error description, resource id, messages parameters, a
	 * <tt>
	 * throwable
	 * </tt> object and a data object.
	 * 
	 */
	public IVPErrorMessage(IVPMessageKey key, String ivpDescription, String resourceId, String errorDescription,
			Object[] parameters, Throwable throwable, String dataObjectType, Object dataObject) {

		//
		// this is the complete constructor...
		//

		this.key = key;
		// timeTag is left as set by the IVPMessage constructor, the i3 time when this message was
		// built.
		this.ivpDescription = ivpDescription;
		this.resourceId = resourceId;
		this.errorDescription = errorDescription;
		this.parameters = parameters;
		this.throwable = throwable;
		this.dataObjectType = dataObjectType;
		this.dataObject = dataObject;
	}

	/**
	 * Returns information fitting the required format of i3 InfoPoint in IVP
	 * Infrastructure.
	 * 
	 * @return Information fitting the required format of i3 InfoPoint in IVP
	 *         Infrastructure.
	 */
	public String inIVPInfraFormat() {

		//
		// this method converts to the specified form
		//

		String retVal = "+" + resourceId + ": " + errorDescription + "\n";

		if (parameters != null) {

			int size = parameters.length;
			for (int counter = 0; counter < size; counter++) {
				// A parameter equal to ANSI_TIME is shown as this message's own time tag instead
				// of the literal text.
				if (parameters[counter] instanceof String && parameters[counter].equals(IVPMessage.ANSI_TIME)) {
					// Parameters are numbered from 1, so parameters[0] appears as "+PARAM P1=...".
					retVal += "+PARAM P" + (counter + 1) + "=" + new Date(timeTag) + "\n";
				} else {
					retVal += "+PARAM P" + (counter + 1) + "=" + parameters[counter] + "\n";
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns a nice WARNING form message to be logged.
	 * 
	 * @return a nice WARNING form message to be logged.
	 */
	public String getWarningMessageLogFormat() {

		// A null errorDescription throws here, because StringBuffer(String) needs a non-null
		// argument.
		StringBuffer tempEDescription = new StringBuffer(errorDescription);
		if (parameters != null) {
			String paramTag, param;
			int size = parameters.length;
			int index;
			for (int counter = 0; counter < size; counter++) {
				paramTag = "%P" + (counter + 1) + "%";
				// Each %Pn% tag is searched from the start and only its first occurrence is
				// replaced; for example "disk %P1% full" with {"C:"} gives "disk C: full".
				index = tempEDescription.indexOf(paramTag, 0);
				// One missing tag makes the whole message fall back to the raw infra format rather
				// than a half-translated text.
				if (index == -1) {
					return ("Error in translating the message. IVP infra structure: \n\n" + inIVPInfraFormat());
				} else {
					if (parameters[counter] instanceof String && parameters[counter].equals(IVPMessage.ANSI_TIME)) {
						Date d = new Date(timeTag);
						param = d.toString();
					} else {
						// A null parameter is shown as "null", as in
						// inIVPInfraFormat.
						param = String.valueOf(parameters[counter]);
					}
					int varSize = paramTag.length();
					tempEDescription.replace(index, index + varSize, param);
				}
			}
		}
		return tempEDescription.toString();
	}

	@Override
	public String toString() {

		String rc = "\tFAILURE" + super.toString();

		return rc;
	}
}
