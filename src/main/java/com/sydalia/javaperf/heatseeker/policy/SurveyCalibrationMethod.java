package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SurveyCalibrationMethod implements java.io.Serializable {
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
	 * The list is created at construction, so it is never null and an unset collection reads as
	 * empty.
	 */
	private List _surveyCalibrationCallList = new java.util.ArrayList();

	/**
	 * My property change support system.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SurveyCalibrationMethod() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		// Support is created on the first listener only.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * 
	 * 
	 * @param vSurveyCalibrationCall
	 * @throws IndexOutOfBoundsException
	 *           if the add fails
	 */
	public void addSurveyCalibrationCall(final SurveyCalibrationCall vSurveyCalibrationCall) throws java.lang.IndexOutOfBoundsException {
		this._surveyCalibrationCallList.add(vSurveyCalibrationCall);
		// The event passes null as old value and the live list as new, so listeners always get it
		// and must not assume a snapshot.
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSurveyCalibrationCall
	 * @throws IndexOutOfBoundsException
	 *           if the add fails
	 */
	public void addSurveyCalibrationCall(final int index, final SurveyCalibrationCall vSurveyCalibrationCall)
			throws java.lang.IndexOutOfBoundsException {
		// Inserting shifts later elements right; an index above the size throws from ArrayList.
		this._surveyCalibrationCallList.add(index, vSurveyCalibrationCall);
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
	}

	public void deleteExecutionTime() {
		this._has_executionTime = false;
		// Only the has-flag is cleared; getExecutionTime still returns the last value.
		notifyPropertyChangeListeners("executionTime", new Long(this._executionTime), null);
	}

	public void deleteInvocationCount() {
		this._has_invocationCount = false;
		// Only the has-flag is cleared; getInvocationCount still returns the last value.
		notifyPropertyChangeListeners("invocationCount", new Long(this._invocationCount), null);
	}

	/**
	 * Method enumerateSurveyCalibrationCall.
	 * 
	 * @return an Enumeration over all SurveyCalibrationCall
	 *         elements
	 */
	public java.util.Enumeration enumerateSurveyCalibrationCall() {
		// The enumeration reads the live list; adding or removing calls while enumerating may
		// fail.
		return java.util.Collections.enumeration(this._surveyCalibrationCallList);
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
	 * Method getSurveyCalibrationCall.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside the bounds of
	 *           the collection
	 * @return the value of the SurveyCalibrationCall at the
	 *         given index
	 */
	public SurveyCalibrationCall getSurveyCalibrationCall(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._surveyCalibrationCallList.size()) {
			// For an empty list the message shows the range [0..-1].
			throw new IndexOutOfBoundsException("getSurveyCalibrationCall: Index value '" + index + "' not in range [0.."
					+ (this._surveyCalibrationCallList.size() - 1) + "]");
		}

		return (SurveyCalibrationCall) _surveyCalibrationCallList.get(index);
	}

	/**
	 * Method getSurveyCalibrationCall.Returns the contents of
	 * the collection in an Array.
	 * 
	 * 
	 * @return this collection as an Array
	 */
	public SurveyCalibrationCall[] getSurveyCalibrationCall() {
		// A zero-length array lets toArray allocate one of the correct size and element type.
		final SurveyCalibrationCall[] array = new SurveyCalibrationCall[0];
		return (SurveyCalibrationCall[]) this._surveyCalibrationCallList.toArray(array);
	}

	/**
	 * Method getSurveyCalibrationCallCount.
	 * 
	 * @return the size of this collection
	 */
	public int getSurveyCalibrationCallCount() {
		return this._surveyCalibrationCallList.size();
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
			// ValidationException yields false and its detail is discarded.
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateSurveyCalibrationCall.
	 * 
	 * @return an Iterator over all SurveyCalibrationCall
	 *         elements
	 */
	public java.util.Iterator iterateSurveyCalibrationCall() {
		// This iterator is over the live list, so its remove changes the list without firing an
		// event.
		return this._surveyCalibrationCallList.iterator();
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
	 * Does nothing until a listener has been added.
	 */
	protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllSurveyCalibrationCall() {
		this._surveyCalibrationCallList.clear();
		// Fires even when the list was already empty.
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
	}

	/**
	 * False only when no listener was ever added.
	 */
	public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * 
	 * 
	 * @param vSurveyCalibrationCall
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSurveyCalibrationCall(final SurveyCalibrationCall vSurveyCalibrationCall) {
		// Removes the first element equal to the argument; the event fires even when nothing was
		// removed.
		final boolean removed = _surveyCalibrationCallList.remove(vSurveyCalibrationCall);
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
		return removed;
	}

	/**
	 * Method removeSurveyCalibrationCallAt.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public SurveyCalibrationCall removeSurveyCalibrationCallAt(final int index) {
		// Unlike the getter and setter there is no explicit bounds check here, so an index out of
		// range throws from ArrayList itself.
		final java.lang.Object obj = this._surveyCalibrationCallList.remove(index);
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
		return (SurveyCalibrationCall) obj;
	}

	/**
	 * Sets the value of field 'executionTime'.
	 * 
	 * @param executionTime
	 *          the value of field 'executionTime'.
	 */
	public void setExecutionTime(final long executionTime) {
		// Old value boxed before assignment; the has-flag is set even when the value is 0.
		final Object oldExecutionTime = new Long(this._executionTime);
		this._executionTime = executionTime;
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
		// Old count boxed before assignment; hasInvocationCount is true after any call.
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
	 * 
	 * 
	 * @param index
	 * @param vSurveyCalibrationCall
	 * @throws IndexOutOfBoundsException
	 *           if the index given is outside the bounds of
	 *           the collection
	 */
	public void setSurveyCalibrationCall(final int index, final SurveyCalibrationCall vSurveyCalibrationCall)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._surveyCalibrationCallList.size()) {
			throw new IndexOutOfBoundsException("setSurveyCalibrationCall: Index value '" + index + "' not in range [0.."
					+ (this._surveyCalibrationCallList.size() - 1) + "]");
		}

		// Replaces in place; the list size is unchanged.
		this._surveyCalibrationCallList.set(index, vSurveyCalibrationCall);
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
	}

	/**
	 * 
	 * 
	 * @param vSurveyCalibrationCallArray
	 */
	public void setSurveyCalibrationCall(final SurveyCalibrationCall[] vSurveyCalibrationCallArray) {
		// -- copy array
		this._surveyCalibrationCallList.clear();

		// The list is cleared first, so a null array throws here after the old contents are gone;
		// an empty array leaves the list empty.
		for (int i = 0; i < vSurveyCalibrationCallArray.length; i++) {
			this._surveyCalibrationCallList.add(vSurveyCalibrationCallArray[i]);
		}
		// One event for the whole replacement, not one per element.
		notifyPropertyChangeListeners("surveyCalibrationCallList", null, this._surveyCalibrationCallList);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationMethod
	 */
	public static SurveyCalibrationMethod unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Malformed input fails with MarshalException or ValidationException.
		return (SurveyCalibrationMethod) Unmarshaller.unmarshal(SurveyCalibrationMethod.class, reader);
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
