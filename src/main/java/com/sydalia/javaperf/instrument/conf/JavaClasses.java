/*
 * Holds an ordered, mutable list of JavaClass entries and a client type string, and reads and
 * writes the whole object as XML through Castor's Marshaller, Unmarshaller and Validator. Each
 * mutator changes the backing ArrayList and then reports the change through
 * notifyPropertyChangeListeners. That method does nothing until addPropertyChangeListener has
 * lazily created the PropertyChangeSupport. List events carry null as the old value and the live
 * list as the new value, so listeners see the list after the change, not a copy.
 */
package com.sydalia.javaperf.instrument.conf;

import java.util.ArrayList;
import java.util.Collections;

public class JavaClasses implements java.io.Serializable {

	private String _clientType = "CONFIGURATION";

	private java.util.List _javaClassList;

	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public JavaClasses() {
		super();
		// No listener can be registered yet, so notifyPropertyChangeListeners returns early and
		// this call fires no event.
		setClientType("CONFIGURATION");
		_javaClassList = new ArrayList();
	}

	public void addJavaClass(JavaClass vJavaClass)
			throws java.lang.IndexOutOfBoundsException {
		_javaClassList.add(vJavaClass);
		// With a null old value, PropertyChangeSupport always fires, even though the list instance
		// never changes.
		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
	}

	public void addJavaClass(int index, JavaClass vJavaClass)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size, where size appends. Any other index throws
		// IndexOutOfBoundsException before listeners are told.
		_javaClassList.add(index, vJavaClass);
		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
	}

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// The support object is created on first registration, and it is the only thing that turns
		// notification on.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}

		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public java.util.Enumeration enumerateJavaClass() {
		return Collections.enumeration(_javaClassList);
	}

	public java.lang.String getClientType() {
		return _clientType;
	}

	public JavaClass getJavaClass(int index)
			throws java.lang.IndexOutOfBoundsException {
		// On an empty list the message reads "[0..-1]", because size() - 1 is -1.
		if (index < 0 || index >= _javaClassList.size()) {
			throw new IndexOutOfBoundsException(
					"getJavaClass: Index value '" + index + "' not in range [0.."
							+ (_javaClassList.size() - 1) + "]");
		}

		return (JavaClass) _javaClassList.get(index);
	}

	public JavaClass[] getJavaClass() {
		// The zero-length array makes toArray allocate a new array of the list's size, so writing
		// into the result does not alter the list.
		JavaClass[] array = new JavaClass[0];
		return (JavaClass[]) _javaClassList.toArray(array);
	}

	public int getJavaClassCount() {
		return _javaClassList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public java.util.Iterator iterateJavaClass() {
		// The iterator walks the live list. Changing the list through this object mid-iteration
		// makes the next step throw ConcurrentModificationException, and Iterator.remove changes
		// the list without firing any event.
		return _javaClassList.iterator();
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue,
			Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllJavaClass() {
		_javaClassList.clear();
		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
	}

	public boolean removeJavaClass(JavaClass vJavaClass) {
		// The event fires even when no element matched and removed is false.
		boolean removed = _javaClassList.remove(vJavaClass);

		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
		return removed;
	}

	public JavaClass removeJavaClassAt(int index) {
		// Only ArrayList checks the index here, and a bad index throws before the event.
		Object obj = _javaClassList.remove(index);
		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
		return (JavaClass) obj;
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// Returns false only if no listener was ever added. Otherwise it returns true, whether or
		// not pcl was registered.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	public void setClientType(java.lang.String clientType) {
		Object oldClientType = _clientType;
		_clientType = clientType;
		// PropertyChangeSupport skips the event when old and new are equal and both non-null.
		notifyPropertyChangeListeners("clientType", oldClientType, _clientType);
	}

	public void setJavaClass(int index, JavaClass vJavaClass)
			throws java.lang.IndexOutOfBoundsException {

		if (index < 0 || index >= _javaClassList.size()) {
			throw new IndexOutOfBoundsException(
					"setJavaClass: Index value '" + index + "' not in range [0.."
							+ (_javaClassList.size() - 1) + "]");
		}

		_javaClassList.set(index, vJavaClass);

		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
	}

	public void setJavaClass(JavaClass[] vJavaClassArray) {

		// Because the list is cleared first, a null array throws NullPointerException with the
		// list already empty and no event fired.
		_javaClassList.clear();

		for (int i = 0; i < vJavaClassArray.length; i++) {
			_javaClassList.add(vJavaClassArray[i]);
		}

		notifyPropertyChangeListeners("javaClassList", null, _javaClassList);
	}

	public static JavaClasses unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (JavaClasses) org.exolab.castor.xml.Unmarshaller.unmarshal(
				JavaClasses.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator checks this object against Castor's class descriptors and throws
		// ValidationException on the first failure, which isValid turns into false.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
