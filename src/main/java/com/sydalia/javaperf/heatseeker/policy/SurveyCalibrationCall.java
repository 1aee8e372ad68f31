package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SurveyCalibrationCall implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _methodName;

	private long _invocationCount;

	/**
	 * keeps track of state for field: _invocationCount
	 */
	private boolean _has_invocationCount;

	private long _executionTime;

	/**
	 * keeps track of state for field: _executionTime
	 */
	private boolean _has_executionTime;

	/**
	 * My property change support system.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SurveyCalibrationCall() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		// Created on the first listener only, so objects without listeners carry no support
		// instance.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public void deleteExecutionTime() {
		this._has_executionTime = false;
		// Only the has-flag is cleared; getExecutionTime still returns the last value, and
		// listeners receive null as the new value.
		notifyPropertyChangeListeners("executionTime", new Long(this._executionTime), null);
	}

	public void deleteInvocationCount() {
		this._has_invocationCount = false;
		// Only the has-flag is cleared; getInvocationCount still returns the last value after
		// deletion.
		notifyPropertyChangeListeners("invocationCount", new Long(this._invocationCount), null);
	}

	/**
	 * Returns the value of field 'executionTime'.
	 * 
	 * @return the value of field 'ExecutionTime'.
	 */
	public long getExecutionTime() {
		return this._executionTime;
	}

	/**
	 * Returns the value of field 'invocationCount'.
	 * 
	 * @return the value of field 'InvocationCount'.
	 */
	public long getInvocationCount() {
		return this._invocationCount;
	}

	/**
	 * Returns the value of field 'methodName'.
	 * 
	 * @return the value of field 'MethodName'.
	 */
	public String getMethodName() {
		return this._methodName;
	}

	/**
	 * Method hasExecutionTime.
	 * 
	 * @return true if the field ExecutionTime has been set
	 */
	public boolean hasExecutionTime() {
		return this._has_executionTime;
	}

	/**
	 * Method hasInvocationCount.
	 * 
	 * @return true if the field InvocationCount has been set
	 */
	public boolean hasInvocationCount() {
		return this._has_invocationCount;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A ValidationException yields false and its message is lost; call validate for the
			// cause.
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Silently does nothing until a listener has been added.
	 */
	protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		// Fresh Long objects compare equal by value, so setting the same number again fires no
		// event.
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
		// False means no listener was ever added, not that this listener was absent.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'executionTime'.
	 * 
	 * @param executionTime
	 *          the value of field 'executionTime'.
	 */
	public void setExecutionTime(final long executionTime) {
		// The old value is boxed before assignment so the event shows the real change, e.g. 0 to
		// 150.
		final Object oldExecutionTime = new Long(this._executionTime);
		this._executionTime = executionTime;
		// The has-flag becomes true even when the value equals the default 0.
		this._has_executionTime = true;
		notifyPropertyChangeListeners("executionTime", oldExecutionTime, new Long(this._executionTime));
	}

	/**
	 * Sets the value of field 'invocationCount'.
	 * 
	 * @param invocationCount
	 *          the value of field 'invocationCount'.
	 */
	public void setInvocationCount(final long invocationCount) {
		// Old count boxed before assignment; the has-flag is set on every call, including a value
		// of 0.
		final Object oldInvocationCount = new Long(this._invocationCount);
		this._invocationCount = invocationCount;
		this._has_invocationCount = true;
		notifyPropertyChangeListeners("invocationCount", oldInvocationCount, new Long(this._invocationCount));
	}

	/**
	 * Sets the value of field 'methodName'.
	 * 
	 * @param methodName
	 *          the value of field 'methodName'.
	 */
	public void setMethodName(final String methodName) {
		final Object oldMethodName = this._methodName;
		this._methodName = methodName;
		notifyPropertyChangeListeners("methodName", oldMethodName, this._methodName);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationCall
	 */
	public static SurveyCalibrationCall unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Parse errors surface as MarshalException or ValidationException rather than a null
		// result.
		return (SurveyCalibrationCall) Unmarshaller.unmarshal(SurveyCalibrationCall.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *           if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
