/*
 * Keeps an ordered, editable list of Businessview items, turns it to and from XML through Castor,
 * and reports changes to property-change listeners. Each add, set and remove method changes the
 * list and then fires a "businessviewList" event. No event goes out until a listener has been
 * registered, because the support object is only built then. isValid wraps validate and turns a
 * validation failure into false.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class Businessviews implements java.io.Serializable {

	/**
	 * Raw list that every accessor shares; getBusinessview casts on each read, so it should only
	 * ever hold Businessview items.
	 */
	private java.util.List _businessviewList = new ArrayList();
	/**
	 * Stays null until the first addPropertyChangeListener call.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public Businessviews() {
		super();
	}

	public void addBusinessview(Businessview vBusinessview)
			throws java.lang.IndexOutOfBoundsException {
		_businessviewList.add(vBusinessview);
		// The old value is null and the new value is the list itself; since PropertyChangeSupport
		// only skips events whose old and new values are equal and non-null, this event always
		// fires.
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
	}

	public void addBusinessview(int index, Businessview vBusinessview)
			throws java.lang.IndexOutOfBoundsException {
		_businessviewList.add(index, vBusinessview);
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
	}

	public void addPropertyChangeListener(
			java.beans.PropertyChangeListener pcl) {
		// Built lazily, so instances with no listeners never carry a support object.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public java.util.Enumeration enumerateBusinessview() {
		return java.util.Collections.enumeration(_businessviewList);
	}

	public Businessview getBusinessview(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _businessviewList.size()) {
			// With three items and index 3 the message ends "not in range [0..2]"; with an empty
			// list it ends "[0..-1]".
			throw new IndexOutOfBoundsException("getBusinessview: Index value '"
					+ index + "' not in range [0.."
					+ (_businessviewList.size() - 1) + "]");
		}

		return (Businessview) _businessviewList.get(index);
	}

	public Businessview[] getBusinessview() {
		// The zero-length typed array makes toArray allocate a new Businessview[] of the right
		// size, which keeps the cast valid.
		Businessview[] array = new Businessview[0];
		return (Businessview[]) _businessviewList.toArray(array);
	}

	public int getBusinessviewCount() {
		return _businessviewList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException becomes false; any other exception still propagates.
			return false;
		}
		return true;
	}

	public java.util.Iterator iterateBusinessview() {
		return _businessviewList.iterator();
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		// Returns quietly when no listener has ever been added.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllBusinessview() {
		_businessviewList.clear();
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
	}

	public boolean removeBusinessview(Businessview vBusinessview) {
		// Matches by equals and removes the first match; the event fires even when nothing was
		// removed.
		boolean removed = _businessviewList.remove(vBusinessview);
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
		return removed;
	}

	public Businessview removeBusinessviewAt(int index) {
		// The int argument selects List.remove(int), so a bad index throws before any event fires.
		Object obj = _businessviewList.remove(index);
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
		return (Businessview) obj;
	}

	public boolean removePropertyChangeListener(
			java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Gives false only when no listener was ever added; otherwise true, even if pcl was
			// not registered.
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	public void setBusinessview(int index, Businessview vBusinessview)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _businessviewList.size()) {
			throw new IndexOutOfBoundsException("setBusinessview: Index value '"
					+ index + "' not in range [0.."
					+ (_businessviewList.size() - 1) + "]");
		}

		_businessviewList.set(index, vBusinessview);
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
	}

	public void setBusinessview(Businessview[] vBusinessviewArray) {
		// -- copy array
		_businessviewList.clear();

		for (int i = 0; i < vBusinessviewArray.length; i++) {
			_businessviewList.add(vBusinessviewArray[i]);
		}
		notifyPropertyChangeListeners("businessviewList", null,
				_businessviewList);
	}

	public static Businessviews unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (Businessviews) Unmarshaller.unmarshal(Businessviews.class,
				reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on every call.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
