package com.lanretro.javaperf.ui.extensions.schema.published;

import java.beans.PropertyChangeSupport;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Requires.
 * 
 */
public class Requires implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Internal list of required ids
	 */
	private java.util.List _idList;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Requires() {
		super();
		// Created eagerly so accessors never see null; an empty list means no id elements were
		// given.
		_idList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vId
	 */
	public void addId(final String vId) throws java.lang.IndexOutOfBoundsException {
		_idList.add(vId);
		// The live list is passed as the new value with a null old value, so every mutation fires
		// regardless of whether content changed.
		notifyPropertyChangeListeners("idList", null, _idList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addId(final int index, final String vId) throws java.lang.IndexOutOfBoundsException {
		// Relies on ArrayList bounds checking; index equal to size appends, anything larger throws
		// before notifying.
		_idList.add(index, vId);
		notifyPropertyChangeListeners("idList", null, _idList);
	}

	/**
	 * Method addPropertyChangeListener.
	 * 
	 * @param pcl
	 *            the listener to add
	 */
	public void addPropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateId.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateId() {
		// Backed by the live list, so mutations during enumeration can fail with
		// ConcurrentModificationException.
		return Collections.enumeration(_idList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the value of the String at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public String getId(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _idList.size()) {
			// With no ids the range is printed as [0..-1].
			throw new IndexOutOfBoundsException("getId: Index value '" + index
					+ "' not in range [0.." + (_idList.size() - 1) + "]");
		}

		return (String) _idList.get(index);
	}

	/**
	 * Method getId.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public String[] getId() {
		final String[] array = new String[0];
		// Returns a fresh String array; duplicates and nulls stored in the list are kept in order.
		return (String[]) this._idList.toArray(array);
	}

	/**
	 * Method getIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getIdCount() {
		return _idList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Swallows the ValidationException; only the outcome is reported.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateId.
	 * 
	 * @return an Iterator over all possible elements in this collection
	 */
	public java.util.Iterator iterateId() {
		return _idList.iterator();
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners.
	 * 
	 * @param fieldName
	 *            name of the changed field
	 * @param oldValue
	 *            previous value
	 * @param newValue
	 *            new value
	 */
	protected void notifyPropertyChangeListeners(final String fieldName,
			final Object oldValue, final Object newValue) {
		if (this.propertyChangeSupport == null) {
			return;
		}
		this.propertyChangeSupport.firePropertyChange(fieldName, oldValue,
				newValue);
	}

	public void removeAllId() {
		_idList.clear();
		notifyPropertyChangeListeners("idList", null, _idList);
	}

	/**
	 * 
	 * 
	 * @param vId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeId(final String vId) {
		final boolean removed = _idList.remove(vId);
		// Removes only the first equal id when duplicates exist, and notifies even if none
		// matched.
		notifyPropertyChangeListeners("idList", null, _idList);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public String removeIdAt(final int index) {
		// An invalid index throws from the list, so no event is sent in that case.
		final Object obj = _idList.remove(index);
		notifyPropertyChangeListeners("idList", null, _idList);
		return (String) obj;
	}

	/**
	 * Method removePropertyChangeListener.
	 * 
	 * @param pcl
	 *            the listener to remove
	 * @return true if any listener support was present
	 */
	public boolean removePropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (this.propertyChangeSupport == null) {
			// False means listener support was never created, not that the listener was absent.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setId(final int index, final String vId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _idList.size()) {
			throw new IndexOutOfBoundsException("setId: Index value '" + index
					+ "' not in range [0.." + (_idList.size() - 1) + "]");
		}

		_idList.set(index, vId);
		notifyPropertyChangeListeners("idList", null, _idList);
	}

	/**
	 * 
	 * 
	 * @param vIdArray
	 */
	public void setId(final String[] vIdArray) {
		// -- copy array
		_idList.clear();

		// Passing null fails with NullPointerException after clear, so the old ids are lost.
		for (int i = 0; i < vIdArray.length; i++) {
			_idList.add(vIdArray[i]);
		}
		notifyPropertyChangeListeners("idList", null, _idList);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Requires
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Requires unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.lanretro.javaperf.ui.extensions.schema.published.Requires) Unmarshaller
				.unmarshal(
						com.lanretro.javaperf.ui.extensions.schema.published.Requires.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Validation runs against the generated descriptor for this class.
		validator.validate(this);
	}

}
