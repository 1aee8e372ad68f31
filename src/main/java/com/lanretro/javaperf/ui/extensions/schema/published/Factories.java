package com.lanretro.javaperf.ui.extensions.schema.published;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Factories.
 */
public class Factories implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _factoryList
	 */
	private java.util.List _factoryList;


	/**
	 * Null until the first listener is added; changes before that go unreported.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Factories() {
		super();
		// The list starts empty and is never reassigned, so the factory methods can use it without
		// a null check.
		_factoryList = new ArrayList<Factory>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vFactory
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addFactory(Factory vFactory) throws java.lang.IndexOutOfBoundsException {
		_factoryList.add(vFactory);
		// The old value is null and the new value is the live list, so the event always fires and
		// listeners see later changes through that reference.
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vFactory
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addFactory(int index, Factory vFactory) throws java.lang.IndexOutOfBoundsException {
		// Index 0..size is accepted, with size appending; otherwise the list throws before the
		// event.
		_factoryList.add(index, vFactory);
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);
	}

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Created on the first registration with this Factories as the event source.
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateFactory.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateFactory() {
		// The enumeration is backed by the live list, so it can fail if the list changes during
		// enumeration.
		return java.util.Collections.enumeration(_factoryList);
	}

	/**
	 * Method getFactory.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the Factory at the given index
	 */
	public Factory getFactory(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _factoryList.size()) {
			// On an empty list the message range reads [0..-1].
			throw new IndexOutOfBoundsException("getFactory: Index value '" + index + "' not in range [0.."
					+ (_factoryList.size() - 1) + "]");
		}

		// The cast is needed because the field is a raw List.
		return (Factory) _factoryList.get(index);
	}

	/**
	 * Method getFactory.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public Factory[] getFactory() {
		Factory[] array = new Factory[0];
		// The zero-length array makes toArray return a new, exactly sized Factory[]; it is empty,
		// never null, when there are no entries.
		return (Factory[]) this._factoryList.toArray(array);
	}

	/**
	 * Method getFactoryCount.
	 * 
	 * @return the size of this collection
	 */
	public int getFactoryCount() {
		return this._factoryList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Validation failures become false and their detail is lost.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateFactory.
	 * 
	 * @return an Iterator over all possible elements in this collection
	 */
	public java.util.Iterator iterateFactory() {
		// Removing through this iterator changes the list without firing an event.
		return _factoryList.iterator();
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
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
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
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			// Without listeners nothing fires.
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllFactory() {
		_factoryList.clear();
		// The event fires even when the list was already empty.
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);
	}

	public boolean removeFactory(Factory vFactory) {
		boolean removed = _factoryList.remove(vFactory);
		// The event fires whether or not anything was removed.
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);

		return removed;
	}

	public Factory removeFactoryAt(int index) {
		// The list checks the bounds itself; a bad index throws before the event.
		Object obj = _factoryList.remove(index);
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);
		return (Factory) obj;
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// False only when no listener was ever registered.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vFactory
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setFactory(int index, Factory vFactory) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _factoryList.size()) {
			throw new IndexOutOfBoundsException("setFactory: Index value '" + index + "' not in range [0.."
					+ (_factoryList.size() - 1) + "]");
		}

		// Replaces in place; the size stays the same.
		_factoryList.set(index, vFactory);
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);
	}

	public void setFactory(Factory[] vFactoryArray) {
		// -- copy array
		_factoryList.clear();

		// A null array throws after the clear, leaving the list empty and no event fired.
		for (int i = 0; i < vFactoryArray.length; i++) {
			_factoryList.add(vFactoryArray[i]);
		}
		this.notifyPropertyChangeListeners("factoryList", null, this._factoryList);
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
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Factories
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Factories unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Returns a new Factories built by Castor; the cast matches the class argument.
		return (com.lanretro.javaperf.ui.extensions.schema.published.Factories) Unmarshaller.unmarshal(
				com.lanretro.javaperf.ui.extensions.schema.published.Factories.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validates against the Castor descriptors on every call with a new Validator.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
