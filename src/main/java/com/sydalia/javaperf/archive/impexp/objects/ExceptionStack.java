/*
 * A Castor-bound bean that holds an ordered list of strings and offers indexed, array, enumeration
 * and iterator access to it. Each method that changes the list reports the change through
 * notifyPropertyChangeListeners. That method does nothing until addPropertyChangeListener has
 * lazily created the support object. marshal writes the object as XML, unmarshal builds one from a
 * Reader, and validate and isValid check the current state with Castor's Validator.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ExceptionStack.
 */
public class ExceptionStack implements java.io.Serializable {

		// ----------------/
	// - Constructors -/
	// ----------------/

	public ExceptionStack()
	{
		super();
	}

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _stack_elemList
	 */
	private java.util.List _stack_elemList = new java.util.ArrayList();

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPropertyChangeListener
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// The support object is built only when the first listener is registered, so instances
			// without listeners never create one.
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	
	/**
	 * Method addStack_elem
	 * 
	 * @param vStack_elem
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addStack_elem(String vStack_elem)
		throws java.lang.IndexOutOfBoundsException
	{
		_stack_elemList.add(vStack_elem);
		// The old value is null, so firePropertyChange never suppresses the event as unchanged,
		// and listeners receive the live list itself.
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
	}

	/**
	 * Method addStack_elem
	 * 
	 * @param index
	 * @param vStack_elem
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addStack_elem(int index, String vStack_elem)
		throws java.lang.IndexOutOfBoundsException
	{
		// List.add accepts any index from 0 to size inclusive. An index outside that range throws
		// before listeners are notified.
		_stack_elemList.add(index, vStack_elem);
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
	}

	/**
	 * Method enumerateStack_elem
	 */
	public java.util.Enumeration enumerateStack_elem() {
		return java.util.Collections.enumeration(_stack_elemList);
	}

	/**
	 * Method getStack_elem
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public String getStack_elem(
			int index)
		throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _stack_elemList.size()) {
			// On an empty list the message shows the range [0..-1], because size()-1 is -1.
			throw new IndexOutOfBoundsException(
				"getStack_elem: Index value '" + index + "' not in range [0.."+(_stack_elemList.size() - 1) + "]");
		}

		return (String) _stack_elemList.get(index);
	}

	/**
	 * Method getStack_elem
	 */
	public String[] getStack_elem()
	{
		String[] mArray = new String[0];
		// Given a zero-length array, toArray allocates a new array of exactly size() elements, so
		// writing into the result leaves the list unchanged.
		return (String[]) _stack_elemList.toArray(mArray);
	}

	/**
	 * Method getStack_elemCount
	 */
	public int getStack_elemCount()
	{
		return _stack_elemList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// A validation failure is reduced to false, and the exception's details are discarded.
			return false;
		}
		return true;
	}

	/**
	 * Method iterateStack_elem
	 */
	public java.util.Iterator iterateStack_elem()
	{
		// This is the list's own iterator, so calling remove() on it changes the list without
		// notifying listeners.
		return _stack_elemList.iterator();
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
          return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Method removeAllStack_elem
	 */
	public void removeAllStack_elem()
	{
		_stack_elemList.clear();
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
	}

	/**
	 * Method removePropertyChangeListener
	 * 
	 * @param pcl
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// Returns false only if no listener was ever added; otherwise it returns true even
			// when pcl was not registered.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Method removeStack_elem
	 * 
	 * @param vStack_elem
	 */
	public boolean removeStack_elem(String vStack_elem)
	{
		// Only the first equal element is removed, and listeners are notified even when nothing
		// matched.
		boolean removed = _stack_elemList.remove(vStack_elem);
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
		return removed;
	}

	/**
	 * Method removeStack_elemAt
	 * 
	 * @param index
	 */
	public String removeStack_elemAt(int index)
	{
		// An out-of-range index throws from the list before any notification is sent.
		Object obj = _stack_elemList.remove(index);
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
		return (String) obj;
	}

	/**
	 * Method setStack_elem
	 * 
	 * @param index
	 * @param vStack_elem
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setStack_elem(
			int index, String vStack_elem)
		throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _stack_elemList.size()) {
			throw new IndexOutOfBoundsException(
				"setStack_elem: Index value '" + index + "' not in range [0.." + (_stack_elemList.size() - 1) + "]");
		}

		_stack_elemList.set(index, vStack_elem);
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
	}

	/**
	 * Method setStack_elem
	 * 
	 * @param vStack_elemArray
	 */
	public void setStack_elem(String[] vStack_elemArray)
	{
		// The list is cleared before copying, so a null array leaves it empty when the loop
		// throws; for example, {"a","b"} yields a count of 2 in the same order.
		_stack_elemList.clear();

		for (int i = 0; i < vStack_elemArray.length; i++) {
				_stack_elemList.add(vStack_elemArray[i]);
		}
		// The whole replacement fires a single event rather than one event per element.
		notifyPropertyChangeListeners("stack_elemList", null, _stack_elemList);
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 */
	public static ExceptionStack unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (ExceptionStack) Unmarshaller.unmarshal(ExceptionStack.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator is created on each call, and any constraint failure surfaces as a
		// ValidationException.
		validator.validate(this);
	}

}
