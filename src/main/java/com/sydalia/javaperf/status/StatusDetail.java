package com.sydalia.javaperf.status;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class StatusDetail implements java.io.Serializable {

	/**
	 * timestamp and statusCode are primitives, so their _has_ flags say whether a value was set.
	 * Delete clears only the flag.
	 */
	private long _timestamp;

	/**
	 * keeps track of state for field: _timestamp
	 */
	private boolean _has_timestamp;

	private String _sourceId;

	private long _statusCode;

	/**
	 * keeps track of state for field: _statusCode
	 */
	private boolean _has_statusCode;

	private String _description;

	private String _severity;

	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public StatusDetail() {
		super();
	}


	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}


	/**
	 * _statusCode keeps its value, so getStatusCode still returns it. The event reports the new
	 * value as null.
	 */
	public void deleteStatusCode() {
		this._has_statusCode = false;
		notifyPropertyChangeListeners("statusCode", new Long(this._statusCode), null);
	}

	/**
	 * Same rule as deleteStatusCode: the getter keeps returning the old timestamp, and only
	 * hasTimestamp reports false.
	 */
	public void deleteTimestamp() {
		this._has_timestamp = false;
		notifyPropertyChangeListeners("timestamp", new Long(this._timestamp), null);
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'severity'.
	 * 
	 * @return the value of field 'Severity'.
	 */
	public String getSeverity() {
		return this._severity;
	}

	/**
	 * Returns the value of field 'sourceId'.
	 * 
	 * @return the value of field 'SourceId'.
	 */
	public String getSourceId() {
		return this._sourceId;
	}

	/**
	 * Returns the value of field 'statusCode'.
	 * 
	 * @return the value of field 'StatusCode'.
	 */
	public long getStatusCode() {
		return this._statusCode;
	}

	/**
	 * Returns the value of field 'timestamp'.
	 * 
	 * @return the value of field 'Timestamp'.
	 */
	public long getTimestamp() {
		return this._timestamp;
	}

	/**
	 * Method hasStatusCode.
	 * 
	 * @return true if at least one StatusCode has been added
	 */
	public boolean hasStatusCode() {
		// This is true once setStatusCode has run, and false again after deleteStatusCode. The
		// field holds one value, not a list.
		return this._has_statusCode;
	}

	/**
	 * Method hasTimestamp.
	 * 
	 * @return true if at least one Timestamp has been added
	 */
	public boolean hasTimestamp() {
		return this._has_timestamp;
	}

	/**
	 * Only ValidationException is turned into false. Other exceptions still propagate.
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
	 * Method marshal.
	 * 
	 * @param out
	 * @throws MarshalException, ValidationException
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws IOException, MarshalException, ValidationException
	 */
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
	 * This returns false only if no listener was ever added, not when pcl was never registered.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(String description) {
		// Strings are compared with equals before firing. Setting an equal string fires nothing,
		// while null to null still fires.
		Object oldDescription = this._description;
		this._description = description;
		notifyPropertyChangeListeners("description", oldDescription,
				this._description);
	}

	/**
	 * Sets the value of field 'severity'.
	 * 
	 * @param severity
	 *            the value of field 'severity'.
	 */
	public void setSeverity(String severity) {
		Object oldSeverity = this._severity;
		this._severity = severity;
		notifyPropertyChangeListeners("severity", oldSeverity, this._severity);
	}

	/**
	 * Sets the value of field 'sourceId'.
	 * 
	 * @param sourceId
	 *            the value of field 'sourceId'.
	 */
	public void setSourceId(String sourceId) {
		Object oldSourceId = this._sourceId;
		this._sourceId = sourceId;
		notifyPropertyChangeListeners("sourceId", oldSourceId, this._sourceId);
	}

	/**
	 * Sets the value of field 'statusCode'.
	 * 
	 * @param statusCode
	 *            the value of field 'statusCode'.
	 */
	public void setStatusCode(long statusCode) {
		// The old value is boxed before assignment. If it equals the new value, for example 5 to
		// 5, no event is fired, but the has-flag is still set to true.
		Object oldStatusCode = new Long(this._statusCode);
		this._statusCode = statusCode;
		this._has_statusCode = true;
		notifyPropertyChangeListeners("statusCode", oldStatusCode, new Long(
				this._statusCode));
	}

	/**
	 * Sets the value of field 'timestamp'.
	 * 
	 * @param timestamp
	 *            the value of field 'timestamp'.
	 */
	public void setTimestamp(long timestamp) {
		// Like setStatusCode, an unchanged timestamp sets the flag without notifying anyone.
		Object oldTimestamp = new Long(this._timestamp);
		this._timestamp = timestamp;
		this._has_timestamp = true;
		notifyPropertyChangeListeners("timestamp", oldTimestamp, new Long(
				this._timestamp));
	}

	/**
	 * The cast matches the class passed to Castor.
	 */
	public static com.sydalia.javaperf.status.StatusDetail unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (com.sydalia.javaperf.status.StatusDetail) Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.status.StatusDetail.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws ValidationException
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

// StatusDetail
