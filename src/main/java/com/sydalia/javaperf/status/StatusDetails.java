/*
 * Keeps an ordered list of StatusDetail entries, with Castor-style methods to add, read, replace
 * and remove them by position or by object, plus XML marshalling. Every mutating method fires a
 * "statusDetailList" change with null as the old value and the live list as the new value. Because
 * the old value is null, PropertyChangeSupport always delivers it, so listeners see the list after
 * each change rather than a before-and-after pair. Listener support is created only when the first
 * listener registers.
 */
package com.sydalia.javaperf.status;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class StatusDetails implements java.io.Serializable {
	

	/**
	 * Starts empty and is never reassigned; duplicates and null entries are not rejected by any
	 * adder.
	 */
	private java.util.List _statusDetailList = new java.util.ArrayList();

	private java.beans.PropertyChangeSupport propertyChangeSupport;

	  

	public StatusDetails()
	{
		super();
	} 

	 

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	 
	/**
	 * Appends at the end, then notifies with the updated list.
	 */
	public void addStatusDetail(StatusDetail vStatusDetail)
			throws java.lang.IndexOutOfBoundsException {
		_statusDetailList.add(vStatusDetail);
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
	}

	  
	/**
	 * Inserts at index and shifts later entries right; index may equal the size to append.
	 * Example: with [a, b], add(1, c) gives [a, c, b]; index 3 throws from the list.
	 */
	public void addStatusDetail(int index, StatusDetail vStatusDetail)
			throws java.lang.IndexOutOfBoundsException {
		_statusDetailList.add(index, vStatusDetail);
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
	}

	  
	/**
	 * Enumerates the live list, so changing the list while enumerating can fail.
	 */
	public java.util.Enumeration enumerateStatusDetail() {
		return java.util.Collections.enumeration(_statusDetailList);
	}

	  
	/**
	 * The explicit check gives a message with the valid range, e.g. index 3 on two entries reports
	 * [0..1]; on an empty list it reports [0..-1].
	 */
	public StatusDetail getStatusDetail(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _statusDetailList.size()) {
			throw new IndexOutOfBoundsException("getStatusDetail: Index value '"
                                                + index + "' not in range [0.."
                                                + (_statusDetailList.size() - 1)
                                                + "]");
		}

		return (StatusDetail) _statusDetailList.get(index);
	}

	  
	/**
	 * The zero-length array lets toArray allocate a StatusDetail[] of the right size, so the cast
	 * succeeds; the result is a separate array, and editing it leaves the list alone.
	 */
	public StatusDetail[] getStatusDetail() {
		StatusDetail[] array = new StatusDetail[0];
		return (StatusDetail[]) this._statusDetailList.toArray(array);
	}

	 
	public int getStatusDetailCount() {
		return this._statusDetailList.size();
	}

	public boolean isValid() {
		try {
			validate();
		    } catch (org.exolab.castor.xml.ValidationException vex) { return false; }
		return true;
	}

	  
	/**
	 * Removing through this iterator changes the list without firing any event.
	 */
	public java.util.Iterator iterateStatusDetail() {
		return _statusDetailList.iterator();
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

	  
	 protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {

        if (propertyChangeSupport == null) {
	         return;
        }

        // invoke property change support to notify this listener and anyone else registered for this event ...
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);

	}
	 
	/**
	 * Fires the change event even when the list was already empty.
	 */
	public void removeAllStatusDetail() {
		this._statusDetailList.clear();
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
	}

		public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	  
	/**
	 * Removes the first entry equal to vStatusDetail; the event fires even when nothing matched,
	 * and the return value tells whether an entry was removed.
	 */
	public boolean removeStatusDetail(StatusDetail vStatusDetail) {
		boolean removed = _statusDetailList.remove(vStatusDetail);
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
		return removed;
	}

	  
	/**
	 * No explicit bounds check here; an out-of-range index makes the list throw
	 * IndexOutOfBoundsException before any event fires.
	 */
	public StatusDetail removeStatusDetailAt(int index) {
		Object obj = this._statusDetailList.remove(index);
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
		return (StatusDetail) obj;
	}

	 
	/**
	 * Valid range is 0 to size-1, so unlike the insert form this cannot append; it replaces in
	 * place and keeps the count.
	 */
	public void setStatusDetail(int index, StatusDetail vStatusDetail)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _statusDetailList.size()) {
			throw new IndexOutOfBoundsException("setStatusDetail: Index value '"
                                                + index + "' not in range [0.."
                                                + (_statusDetailList.size() - 1)
                                                + "]");
		}

		_statusDetailList.set(index, vStatusDetail);
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
	}

	  
	/**
	 * Clears first, so the list ends with exactly the array's entries in order; a null array
	 * throws NullPointerException after the list has already been cleared.
	 */
	public void setStatusDetail(StatusDetail[] vStatusDetailArray) {
		// -- copy array
		_statusDetailList.clear();

		for (int i = 0; i < vStatusDetailArray.length; i++) {
			this._statusDetailList.add(vStatusDetailArray[i]);
		}
		notifyPropertyChangeListeners("statusDetailList", null, this._statusDetailList);
	}

	 
	/**
	 * Builds a new instance from the XML in reader and casts Castor's result to this class.
	 */
	public static com.sydalia.javaperf.status.StatusDetails unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (com.sydalia.javaperf.status.StatusDetails) Unmarshaller
				.unmarshal(
							com.sydalia.javaperf.status.StatusDetails.class,
							reader);
	}

	 
	/**
	 * Runs a fresh Castor Validator over the current list contents.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

// StatusDetails
