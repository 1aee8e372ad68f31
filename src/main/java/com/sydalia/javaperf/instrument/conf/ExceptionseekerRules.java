package com.sydalia.javaperf.instrument.conf;

/**
 * Class ExceptionseekerRules.
 */
public class ExceptionseekerRules implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _exceptionseekerFilterEnabled.
	 */
	private boolean _exceptionseekerFilterEnabled;

	/**
	 * keeps track of state for field: _exceptionseekerFilterEnabled
	 */
	private boolean _has_exceptionseekerFilterEnabled;

	/**
	 * Field _exceptionseekerIncludeFilter.
	 */
	private ExceptionseekerIncludeFilter _exceptionseekerIncludeFilter;

	/**
	 * Field _exceptionseekerExcludeFilter.
	 */
	private ExceptionseekerExcludeFilter _exceptionseekerExcludeFilter;

	/**
	 * Created lazily by the first addPropertyChangeListener call, so it stays null until a
	 * listener is registered and setters fire no events before that.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ExceptionseekerRules() {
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
	 * Method deleteExceptionseekerFilterEnabled
	 */
	public void deleteExceptionseekerFilterEnabled() {
		this._has_exceptionseekerFilterEnabled = false;
		// Only the presence flag is cleared; the stored boolean keeps its last value, so
		// getExceptionseekerFilterEnabled still returns it after the delete. Listeners receive that
		// value as old and null as new.
		notifyPropertyChangeListeners(
				"exceptionseekerFilterEnabled",
				(_exceptionseekerFilterEnabled ? Boolean.TRUE : Boolean.FALSE),
				null);
	}

	/**
	 * Returns the value of field 'exceptionseekerExcludeFilter'.
	 * 
	 * @return the value of field 'ExceptionseekerExcludeFilter'.
	 */
	public ExceptionseekerExcludeFilter getExceptionseekerExcludeFilter() {
		return this._exceptionseekerExcludeFilter;
	}

	/**
	 * Returns the value of field 'exceptionseekerFilterEnabled'.
	 * 
	 * @return the value of field 'ExceptionseekerFilterEnabled'.
	 */
	public boolean getExceptionseekerFilterEnabled() {
		return this._exceptionseekerFilterEnabled;
	}

	/**
	 * Returns the value of field 'exceptionseekerIncludeFilter'.
	 * 
	 * @return the value of field 'ExceptionseekerIncludeFilter'.
	 */
	public ExceptionseekerIncludeFilter getExceptionseekerIncludeFilter() {
		return this._exceptionseekerIncludeFilter;
	}

	/**
	 * Method hasExceptionseekerFilterEnabled
	 * 
	 * @return has_exceptionseekerFilterEnabled
	 */
	public boolean hasExceptionseekerFilterEnabled() {
		// Distinguishes an explicitly set false from a never-set field, since the primitive
		// defaults to false either way.
		return this._has_exceptionseekerFilterEnabled;
	}

	/**
	 * Returns the value of field 'exceptionseekerFilterEnabled'.
	 * 
	 * @return boolean
	 */
	public boolean isExceptionseekerFilterEnabled() {
		return this._exceptionseekerFilterEnabled;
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
	 * Sets the value of field 'exceptionseekerExcludeFilter'.
	 * 
	 * @param exceptionseekerExcludeFilter
	 *            the value of field 'exceptionseekerExcludeFilter'.
	 */
	public void setExceptionseekerExcludeFilter(
			ExceptionseekerExcludeFilter exceptionseekerExcludeFilter) {
		Object oldExceptionseekerExcludeFilter = this._exceptionseekerExcludeFilter;
		this._exceptionseekerExcludeFilter = exceptionseekerExcludeFilter;
		notifyPropertyChangeListeners("exceptionseekerExcludeFilter",
				oldExceptionseekerExcludeFilter, this._exceptionseekerExcludeFilter);
	}

	/**
	 * Sets the value of field 'exceptionseekerFilterEnabled'.
	 * 
	 * @param exceptionseekerFilterEnabled
	 *            the value of field 'exceptionseekerFilterEnabled'.
	 */
	public void setExceptionseekerFilterEnabled(boolean exceptionseekerFilterEnabled) {
		// The old value is captured before the assignment so the event carries the real previous
		// state; boxing through Boolean.TRUE and Boolean.FALSE gives firePropertyChange comparable
		// objects.
		Object oldExceptionseekerFilterEnabled = (this._exceptionseekerFilterEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._exceptionseekerFilterEnabled = exceptionseekerFilterEnabled;
		// Setting any value, including false, marks the field as present, so
		// hasExceptionseekerFilterEnabled becomes true.
		this._has_exceptionseekerFilterEnabled = true;
		notifyPropertyChangeListeners("exceptionseekerFilterEnabled",
				oldExceptionseekerFilterEnabled,
				(this._exceptionseekerFilterEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	/**
	 * Sets the value of field 'exceptionseekerIncludeFilter'.
	 * 
	 * @param exceptionseekerIncludeFilter
	 *            the value of field 'exceptionseekerIncludeFilter'.
	 */
	public void setExceptionseekerIncludeFilter(
			ExceptionseekerIncludeFilter exceptionseekerIncludeFilter) {
		Object oldExceptionseekerIncludeFilter = this._exceptionseekerIncludeFilter;
		this._exceptionseekerIncludeFilter = exceptionseekerIncludeFilter;
		notifyPropertyChangeListeners("exceptionseekerIncludeFilter",
				oldExceptionseekerIncludeFilter, this._exceptionseekerIncludeFilter);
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
	 *         com.sydalia.javaperf.instrument.conf.ExceptionseekerRules
	 */
	public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRules unmarshal(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the instance through the no-argument constructor and setters; the cast
		// holds because the target class is passed explicitly.
		return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRules) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.instrument.conf.ExceptionseekerRules.class,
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
