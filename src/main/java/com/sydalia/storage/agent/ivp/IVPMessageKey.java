package com.sydalia.storage.agent.ivp;

import java.io.Serializable;

/**
 * 
 * Represents a unique <tt>IVPMessage</tt> key.
 * <ul>
 * 
 * <li>Each message key is composed of a unique name (<tt>String</tt>) and a
 * second unique sub-key (<tt>Comparable</tt>). To be more specific, the first
 * name represents the manager generating the <tt>IVPMessage</tt>. The second
 * sub-key represents the specific message the manager wishes to generate.</li>
 * 
 * </ul>
 * 
 */

public class IVPMessageKey implements Comparable, Serializable {

	//
	// the fields composing the
	// unique message key
	//

	private String name;

	/**
	 * Never null after construction: a null argument is replaced by NOSUBKEY.
	 */
	private Comparable subKey;

	/**
	 * 
	 * Creates this <tt>IVPMessageKey</tt> with the manager specified name.
	 * 
	 */
	public IVPMessageKey(String name) {

		this(name, null);
	}

	/**
	 * 
	 * Creates this <tt>IVPMessageKey</tt> with the manager specified name and
	 * sub key.
	 * 
	 */
	public IVPMessageKey(String name, Comparable subKey) {

		// the name
		this.name = name;

		// the sub-key
		if (subKey == null) {

			this.subKey = IVPMessage.NOSUBKEY;

		} else {

			this.subKey = subKey;
		}
	}

	/**
	 * 
	 * @return this <tt>IVPMessageKey</tt> hash code.
	 * 
	 */
	@Override
	public int hashCode() {

		// Name and sub-key text are joined with no separator, so ("ab","c") and ("a","bc") hash
		// alike; equals still tells them apart.
		String key = name + subKey.toString();

		return key.hashCode();
	}

	/**
	 * 
	 * @return if this <tt>IVPMessageKey</tt> is equal to specified <tt>other</tt> key.
	 * 
	 */
	@Override
	public boolean equals(Object other) {

		if (other == this) {

			return true;
		}

		// A non-IVPMessageKey argument throws ClassCastException, and a null one throws
		// NullPointerException, rather than returning false.
		return this.name.equals(((IVPMessageKey) other).getName())
				&& this.subKey.equals(((IVPMessageKey) other).getSubKey());
	}

	/**
	 * 
	 * Implementation of <tt>compareTo</tt> - compares two keys.
	 * 
	 */
	@Override
	public int compareTo(Object other) {

		// other's info
		String otherName = ((IVPMessageKey) other).getName();
		Comparable otherSubKey = ((IVPMessageKey) other).getSubKey();

		// compare names first, then sub keys
		int rc = this.name.compareTo(otherName);

		if (rc == 0) {

			// Sub-keys of different classes, for example a String and an Integer, throw
			// ClassCastException here.
			rc = this.subKey.compareTo(otherSubKey);
		}

		return rc;
	}

	/**
	 * 
	 * @return the name of this <tt>IVPMessageKey</tt>.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return the sub key of this <tt>IVPMessageKey</tt>.
	 * 
	 */
	public Comparable getSubKey() {
		return subKey;
	}

	/**
	 * 
	 * @return String representing this <tt>IVPMessageKey</tt>.
	 * 
	 */
	@Override
	public String toString() {

		return "(Name=" + name + " : SubKey=" + subKey + ")";
	}
}
