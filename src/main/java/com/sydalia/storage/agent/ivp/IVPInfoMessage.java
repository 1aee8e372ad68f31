package com.sydalia.storage.agent.ivp;

/**
 * 
 * When this message is returned by any internal point of the Infrastructure -
 * the <br/> internal processing has succeeded. <br/> <br/> There are
 * various constructors that let you define many parameters that might help in
 * debugging and be more informative.
 * <br/><br/><br/><b>Note:</b> An <tt>IVPInfoMessage</tt> marked as an
 * internal error, is a non-public/developer message, designed to help people
 * understand the processes internals.
 * 
 */

public class IVPInfoMessage extends IVPMessage {

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified
	 * key and ivpDescription.
	 * 
	 */
	public IVPInfoMessage(IVPMessageKey key, String ivpDescription, boolean isInternalError) {

		// call the 'all' constructor with
		// dataObjectType = null and dataObject = null.
		this(key, ivpDescription, null, null, isInternalError);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified
	 * key and ivpDescription.
	 * 
	 */
	public IVPInfoMessage(IVPMessageKey key, String ivpDescription) {

		this(key, ivpDescription, false);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified key and
	 * ivpDescription.
	 * 
	 */
	public IVPInfoMessage(String name, Comparable subKey, String ivpDescription, boolean isInternalError) {

		this(new IVPMessageKey(name, subKey), ivpDescription, isInternalError);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified key and
	 * ivpDescription.
	 * 
	 */
	public IVPInfoMessage(String name, Comparable subKey, String ivpDescription) {

		this(name, subKey, ivpDescription, false);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified key,
	 * ivpDescription and data object.
	 * 
	 */
	public IVPInfoMessage(String name, Comparable subKey, String ivpDescription, String dataObjectType,
			Object dataObject, boolean isInternalError) {

		this(new IVPMessageKey(name, subKey), ivpDescription, dataObjectType, dataObject, isInternalError);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified key,
	 * ivpDescription and data object.
	 * 
	 */
	public IVPInfoMessage(String name, Comparable subKey, String ivpDescription, String dataObjectType,
			Object dataObject) {

		this(name, subKey, ivpDescription, dataObjectType, dataObject, false);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified key,
	 * ivpDescription and data object.
	 * 
	 */
	public IVPInfoMessage(IVPMessageKey key, String ivpDescription, String dataObjectType, Object dataObject) {

		this(key, ivpDescription, dataObjectType, dataObject, false);
	}

	/**
	 * creates this <tt>IVPInfoMessage</tt> with the manager specified key,
	 * ivp-description and data object.
	 * 
	 */
	public IVPInfoMessage(IVPMessageKey key, String ivpDescription, String dataObjectType, Object dataObject,
			boolean isInternalError) {

		//
		// this is the complete constructor...
		//

		this.key = key;
		// Error fields keep their defaults of "" and null, so an info message prints with empty
		// resource and error text.
		this.ivpDescription = ivpDescription;
		this.dataObjectType = dataObjectType;
		this.dataObject = dataObject;
		// The flag only changes the toString prefix; the message is still an IVPInfoMessage and
		// not an IVPErrorMessage, so getFailMessages ignores it.
		this.isInternalError = isInternalError;
	}

	/**
	 * dumps this <tt>IVPInfoMessage</tt>
	 */
	public String toString() {

		String rc;

		// Only internal-error info messages are labelled INTERNAL FAILURE; all others print as
		// SUCCESS.
		if (!isInternalError) {

			rc = "\tSUCCESS" + super.toString();

		} else {

			rc = "\tINTERNAL FAILURE" + super.toString();
		}

		return rc;
	}
}
