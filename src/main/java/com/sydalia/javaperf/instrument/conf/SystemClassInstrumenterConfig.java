package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds a class name and an ordered list of Property entries. The list is created in the
 * constructor and never replaced, so it is never null.
 */
public class SystemClassInstrumenterConfig implements java.io.Serializable {

	private String _className;

	private List _propertyList;

	private PropertyChangeSupport propertyChangeSupport;

	public SystemClassInstrumenterConfig() {
		super();
		_propertyList = new ArrayList();
	}

	/**
	 * 
	 * 
	 * @param vProperty
	 */
	public void addProperty(Property vProperty)
			throws java.lang.IndexOutOfBoundsException {
		_propertyList.add(vProperty);
		// The old value is passed as null and the new value is the live list, so a listener
		// receives the list itself and sees later edits to it.
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vProperty
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addProperty(int index, Property vProperty)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to size inclusive; inserting at size appends.
		_propertyList.add(index, vProperty);
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
	}

	/**
	 * Method addPropertyChangeListener.
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateProperty.
	 * 
	 * @return an Enumeration over all com.sydalia.javaperf.instrument.conf.Property
	 *         elements
	 */
	public Enumeration enumerateProperty() {
		// Like iterateProperty, this is a view over the live list; changing the list while walking
		// it can make the iterator fail.
		return Collections.enumeration(_propertyList);
	}

	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return the value of field 'className'.
	 */
	public String getClassName() {
		return this._className;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the com.sydalia.javaperf.instrument.conf.Property at the
	 *         given index
	 */
	public Property getProperty(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _propertyList.size()) {
			// For an empty list the message reads "[0..-1]", because size()-1 is -1.
			throw new IndexOutOfBoundsException("getProperty: Index value '"
					+ index + "' not in range [0.."
					+ (_propertyList.size() - 1) + "]");
		}

		return (Property) _propertyList.get(index);
	}

	/**
	 * Method getProperty.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public Property[] getProperty() {
		// The zero-length array only fixes the element type; toArray allocates a new Property[] of
		// the right size.
		Property[] array = new Property[0];
		return (Property[]) _propertyList.toArray(array);
	}

	/**
	 * Method getPropertyCount.
	 * 
	 * @return the size of this collection
	 */
	public int getPropertyCount() {
		return _propertyList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateProperty.
	 * 
	 * @return an Iterator over all com.sydalia.javaperf.instrument.conf.Property
	 *         elements
	 */
	public Iterator iterateProperty() {
		return _propertyList.iterator();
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
	public void marshal(java.io.Writer out)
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
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners.
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(java.lang.String fieldName,
			java.lang.Object oldValue, java.lang.Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllProperty() {
		_propertyList.clear();
		// Fires even when the list was already empty, because a null old value never equals the
		// list.
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
	}

	/**
	 * 
	 * 
	 * @param vProperty
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeProperty(Property vProperty) {
		// Listeners are notified even when nothing was removed; only the return value tells the
		// two cases apart.
		boolean removed = _propertyList.remove(vProperty);
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public Property removePropertyAt(int index) {
		// The list's own remove does the bounds check and throws IndexOutOfBoundsException before
		// any listener is notified.
		Object obj = _propertyList.remove(index);
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
		return (Property) obj;
	}

	/**
	 * Method removePropertyChangeListener.
	 * 
	 * @param pcl
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'className'.
	 * 
	 * @param className
	 *            the value of field 'className'.
	 */
	public void setClassName(String className) {
		Object oldValue = _className;
		this._className = className;
		notifyPropertyChangeListeners("className", oldValue, _className);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vProperty
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setProperty(int index, Property vProperty)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _propertyList.size()) {
			throw new IndexOutOfBoundsException("setProperty: Index value '"
					+ index + "' not in range [0.."
					+ (_propertyList.size() - 1) + "]");
		}

		// Overwrites an existing slot; unlike addProperty(int, Property), index == size is
		// rejected by the check above.
		_propertyList.set(index, vProperty);
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
	}

	/**
	 * 
	 * 
	 * @param vPropertyArray
	 */
	public void setProperty(Property[] vPropertyArray) {
		// -- copy array
		_propertyList.clear();

		// The list was cleared first, so a null array throws here and leaves the list empty. Null
		// elements are copied as they are.
		for (int i = 0; i < vPropertyArray.length; i++) {
			_propertyList.add(vPropertyArray[i]);
		}
		notifyPropertyChangeListeners("propertyList", null, _propertyList);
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
	 * @return the unmarshaled object
	 */
	public static com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig) Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
