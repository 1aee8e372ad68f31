/*
 * Wraps a component status string and a StatusDetails container, and maps them to and from XML
 * with Castor. Each setter records the previous value, stores the new one and notifies any
 * PropertyChangeListeners. The listener support is created only when the first listener is added,
 * so earlier changes go unreported. Both fields start null and there are no has-flags, because
 * null already marks an unset value.
 */
package com.sydalia.javaperf.status;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Wrapper class for component status
 */
public class Status implements java.io.Serializable {
	

	private String _componentStatus;

	private StatusDetails _statusDetails;

	
	/**
	 * Created lazily by addPropertyChangeListener; while it is null, notifyPropertyChangeListeners
	 * returns without doing anything.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public Status() {
		super();
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}


    public String getComponentStatus() {
		return this._componentStatus;
	}

    public StatusDetails getStatusDetails() {
		return this._statusDetails;
	}

    /**
     * Returns false instead of throwing when validate reports a ValidationException.
     */
    public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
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

    /**
	 * Fires a property change event.
	 * 
	 */
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		// invoke property change support to notify this listener and anyone
		// else registered for this event ...
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Returns false only if no listener was ever registered; a listener that was never added still
	 * yields true.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

    /**
     * If the old and new strings are equal and non-null, PropertyChangeSupport fires no event.
     */
    public void setComponentStatus(String componentStatus) {
		Object oldComponentStatus = this._componentStatus;
		this._componentStatus = componentStatus;
		notifyPropertyChangeListeners("componentStatus", oldComponentStatus,
				this._componentStatus);
	}

    /**
     * Stores the given reference, so later edits inside that StatusDetails fire on its own
     * listeners, not on this object's.
     */
    public void setStatusDetails(StatusDetails statusDetails) {
		Object oldStatusDetails = this._statusDetails;
		this._statusDetails = statusDetails;
		notifyPropertyChangeListeners("statusDetails", oldStatusDetails,
				this._statusDetails);
	}


	/**
	 * Builds a new Status from the XML in reader; nested details are filled by Castor along with
	 * it.
	 */
	public static com.sydalia.javaperf.status.Status unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (com.sydalia.javaperf.status.Status) Unmarshaller
				.unmarshal(com.sydalia.javaperf.status.Status.class, reader);
	}


	/**
	 * Checks the current fields with a fresh Castor Validator and throws on the first failure.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

// Status
