package com.sydalia.javaperf.instrument.conf;

/**
 * Class LeakseekerRules.
 */
public class LeakseekerRules implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _leakseekerFilterEnabled.
	 */
	private boolean _leakseekerFilterEnabled;

	/**
	 * keeps track of state for field: _leakseekerFilterEnabled
	 */
	private boolean _has_leakseekerFilterEnabled;

	/**
	 * Field _leakseekerIncludeFilter.
	 */
	private LeakseekerIncludeFilter _leakseekerIncludeFilter;

	/**
	 * Field _leakseekerExcludeFilter.
	 */
	private LeakseekerExcludeFilter _leakseekerExcludeFilter;

	/**
	 * Created lazily by the first addPropertyChangeListener call, so it stays null until a
	 * listener is registered and setters fire no events before that.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public LeakseekerRules() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPropertyChangeListener.
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(
			java.beans.PropertyChangeListener pcl) {
		// Lazy creation means an object with no listeners carries no PropertyChangeSupport; every
		// notify and remove call must tolerate the null.
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(
					this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method deleteLeakseekerFilterEnabled
	 */
	public void deleteLeakseekerFilterEnabled() {
		this._has_leakseekerFilterEnabled = false;
		// Only the presence flag is cleared; the stored boolean keeps its last value, so
		// getLeakseekerFilterEnabled still returns it after the delete. Listeners receive that
		// value as old and null as new.
		notifyPropertyChangeListeners(
				"leakseekerFilterEnabled",
				(_leakseekerFilterEnabled ? Boolean.TRUE : Boolean.FALSE),
				null);
	}

	/**
	 * Returns the value of field 'leakseekerExcludeFilter'.
	 * 
	 * @return the value of field 'LeakseekerExcludeFilter'.
	 */
	public LeakseekerExcludeFilter getLeakseekerExcludeFilter() {
		return this._leakseekerExcludeFilter;
	}

	/**
	 * Returns the value of field 'leakseekerFilterEnabled'.
	 * 
	 * @return the value of field 'LeakseekerFilterEnabled'.
	 */
	public boolean getLeakseekerFilterEnabled() {
		return this._leakseekerFilterEnabled;
	}

	/**
	 * Returns the value of field 'leakseekerIncludeFilter'.
	 * 
	 * @return the value of field 'LeakseekerIncludeFilter'.
	 */
	public LeakseekerIncludeFilter getLeakseekerIncludeFilter() {
		return this._leakseekerIncludeFilter;
	}

	/**
	 * Method hasLeakseekerFilterEnabled
	 * 
	 * @return has_leakseekerFilterEnabled
	 */
	public boolean hasLeakseekerFilterEnabled() {
		// Distinguishes an explicitly set false from a never-set field, since the primitive
		// defaults to false either way.
		return this._has_leakseekerFilterEnabled;
	}

	/**
	 * Returns the value of field 'leakseekerFilterEnabled'.
	 * 
	 * @return boolean
	 */
	public boolean isLeakseekerFilterEnabled() {
		return this._leakseekerFilterEnabled;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns the exception from validate into a boolean, so the failure detail is discarded;
		// call validate directly to see why the object is invalid.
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
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners.
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		// With no listener ever added there is nothing to notify, so setters work silently instead
		// of throwing on the null support object.
		if (this.propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Method removePropertyChangeListener.
	 * 
	 * @param pcl
	 * @return whether or not removal was successful
	 */
	public boolean removePropertyChangeListener(
			java.beans.PropertyChangeListener pcl) {
		// Returns false only when no listener was ever added; once support exists it returns true
		// even if the given listener was not registered.
		if (this.propertyChangeSupport == null) {
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'leakseekerExcludeFilter'.
	 * 
	 * @param leakseekerExcludeFilter
	 *            the value of field 'leakseekerExcludeFilter'.
	 */
	public void setLeakseekerExcludeFilter(
			LeakseekerExcludeFilter leakseekerExcludeFilter) {
		Object oldLeakseekerExcludeFilter = this._leakseekerExcludeFilter;
		this._leakseekerExcludeFilter = leakseekerExcludeFilter;
		notifyPropertyChangeListeners("leakseekerExcludeFilter",
				oldLeakseekerExcludeFilter, this._leakseekerExcludeFilter);
	}

	/**
	 * Sets the value of field 'leakseekerFilterEnabled'.
	 * 
	 * @param leakseekerFilterEnabled
	 *            the value of field 'leakseekerFilterEnabled'.
	 */
	public void setLeakseekerFilterEnabled(boolean leakseekerFilterEnabled) {
		// The old value is captured before the assignment so the event carries the real previous
		// state; boxing through Boolean.TRUE and Boolean.FALSE gives firePropertyChange comparable
		// objects.
		Object oldLeakseekerFilterEnabled = (this._leakseekerFilterEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._leakseekerFilterEnabled = leakseekerFilterEnabled;
		// Setting any value, including false, marks the field as present, so
		// hasLeakseekerFilterEnabled becomes true.
		this._has_leakseekerFilterEnabled = true;
		notifyPropertyChangeListeners("leakseekerFilterEnabled",
				oldLeakseekerFilterEnabled,
				(this._leakseekerFilterEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	/**
	 * Sets the value of field 'leakseekerIncludeFilter'.
	 * 
	 * @param leakseekerIncludeFilter
	 *            the value of field 'leakseekerIncludeFilter'.
	 */
	public void setLeakseekerIncludeFilter(
			LeakseekerIncludeFilter leakseekerIncludeFilter) {
		Object oldLeakseekerIncludeFilter = this._leakseekerIncludeFilter;
		this._leakseekerIncludeFilter = leakseekerIncludeFilter;
		notifyPropertyChangeListeners("leakseekerIncludeFilter",
				oldLeakseekerIncludeFilter, this._leakseekerIncludeFilter);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled
	 *         com.sydalia.javaperf.instrument.conf.LeakseekerRules
	 */
	public static com.sydalia.javaperf.instrument.conf.LeakseekerRules unmarshal(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the instance through the no-argument constructor and setters; the cast
		// holds because the target class is passed explicitly.
		return (com.sydalia.javaperf.instrument.conf.LeakseekerRules) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.instrument.conf.LeakseekerRules.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
