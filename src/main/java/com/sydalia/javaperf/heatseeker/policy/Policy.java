package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Policy.
 */
public class Policy implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Java class to be implemented for this policy.
	 */
	private String _className;

	/**
	 * flag to control whether the policy is enabled.
	 */
	private boolean _enabled;

	/**
	 * keeps track of state for field: _enabled
	 */
	private boolean _has_enabled;

	private boolean _minOverheadPolicy;

	/**
	 * keeps track of state for field: _minOverheadPolicy
	 */
	private boolean _has_minOverheadPolicy;

	private boolean _runAtExitPolicy;

	/**
	 * keeps track of state for field: _runAtExitPolicy
	 */
	private boolean _has_runAtExitPolicy;

	/**
	 * identifier of this object.
	 */
	private String _identifier;

	/**
	 * My property change support system.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Policy() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		// The support object is created lazily on the first listener, so objects with no listeners
		// carry no support instance.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public void deleteEnabled() {
		this._has_enabled = false;
		// Deleting clears only the has-flag; the stored value stays, so a later getEnabled still
		// returns it while hasEnabled reports false. The event reports a null new value.
		notifyPropertyChangeListeners("enabled", this._enabled ? Boolean.TRUE : Boolean.FALSE, null);
	}

	public void deleteMinOverheadPolicy() {
		this._has_minOverheadPolicy = false;
		// Only the has-flag is cleared; isMinOverheadPolicy keeps returning the old value after
		// deletion.
		notifyPropertyChangeListeners("minOverheadPolicy", this._minOverheadPolicy ? Boolean.TRUE : Boolean.FALSE, null);
	}

	public void deleteRunAtExitPolicy() {
		this._has_runAtExitPolicy = false;
		// Only the has-flag is cleared; isRunAtExitPolicy keeps returning the old value after
		// deletion.
		notifyPropertyChangeListeners("runAtExitPolicy", this._runAtExitPolicy ? Boolean.TRUE : Boolean.FALSE, null);
	}

	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return the value of field 'ClassName'.
	 */
	public String getClassName() {
		return this._className;
	}

	/**
	 * Returns the value of field 'enabled'.
	 * 
	 * @return the value of field 'Enabled'.
	 */
	public boolean getEnabled() {
		return this._enabled;
	}

	/**
	 * Returns the value of field 'identifier'.
	 * 
	 * @return the value of field 'Identifier'.
	 */
	public String getIdentifier() {
		return this._identifier;
	}

	/**
	 * Returns the value of field 'minOverheadPolicy'.
	 * 
	 * @return the value of field 'MinOverheadPolicy'.
	 */
	public boolean getMinOverheadPolicy() {
		return this._minOverheadPolicy;
	}

	/**
	 * Returns the value of field 'runAtExitPolicy'.
	 * 
	 * @return the value of field 'RunAtExitPolicy'.
	 */
	public boolean getRunAtExitPolicy() {
		return this._runAtExitPolicy;
	}

	/**
	 * Method hasEnabled.
	 * 
	 * @return true if the field Enabled has been set
	 */
	public boolean hasEnabled() {
		return this._has_enabled;
	}

	/**
	 * Method hasMinOverheadPolicy.
	 * 
	 * @return true if the field MinOverheadPolicy has been set
	 */
	public boolean hasMinOverheadPolicy() {
		return this._has_minOverheadPolicy;
	}

	/**
	 * Method hasRunAtExitPolicy.
	 * 
	 * @return true if the field RunAtExitPolicy has been set
	 */
	public boolean hasRunAtExitPolicy() {
		return this._has_runAtExitPolicy;
	}

	/**
	 * Returns the value of field 'enabled'.
	 * 
	 * @return the value of field 'Enabled'.
	 */
	public boolean isEnabled() {
		return this._enabled;
	}

	/**
	 * Returns the value of field 'minOverheadPolicy'.
	 * 
	 * @return the value of field 'MinOverheadPolicy'.
	 */
	public boolean isMinOverheadPolicy() {
		return this._minOverheadPolicy;
	}

	/**
	 * Returns the value of field 'runAtExitPolicy'.
	 * 
	 * @return the value of field 'RunAtExitPolicy'.
	 */
	public boolean isRunAtExitPolicy() {
		return this._runAtExitPolicy;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false; the exception detail is discarded, so call
			// validate directly to see why.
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
	 * Without any registered listener this is a no-op, so setters cost nothing beyond the
	 * assignment.
	 */
	protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		// PropertyChangeSupport skips the event when old and new are equal and non-null, so
		// setting the same value twice notifies once.
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Returns false only when no listener was ever added; true does not mean the given listener
	 * was registered.
	 */
	public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'className'.
	 * 
	 * @param className
	 *          the value of field 'className'.
	 */
	public void setClassName(final String className) {
		final Object oldClassName = this._className;
		this._className = className;
		notifyPropertyChangeListeners("className", oldClassName, this._className);
	}

	/**
	 * Sets the value of field 'enabled'.
	 * 
	 * @param enabled
	 *          the value of field 'enabled'.
	 */
	public void setEnabled(final boolean enabled) {
		// The old value is captured before assignment so listeners see the real transition, e.g.
		// false to true.
		final Object oldEnabled = this._enabled ? Boolean.TRUE : Boolean.FALSE;
		this._enabled = enabled;
		// The has-flag is set even when the value is unchanged, so setEnabled(false) on a fresh
		// object makes hasEnabled true.
		this._has_enabled = true;
		notifyPropertyChangeListeners("enabled", oldEnabled, this._enabled ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Sets the value of field 'identifier'.
	 * 
	 * @param identifier
	 *          the value of field 'identifier'.
	 */
	public void setIdentifier(final String identifier) {
		final Object oldIdentifier = this._identifier;
		this._identifier = identifier;
		notifyPropertyChangeListeners("identifier", oldIdentifier, this._identifier);
	}

	/**
	 * Sets the value of field 'minOverheadPolicy'.
	 * 
	 * @param minOverheadPolicy
	 *          the value of field 'minOverheadPolicy'.
	 */
	public void setMinOverheadPolicy(final boolean minOverheadPolicy) {
		// Old value captured first; the has-flag below is set on every call, including one that
		// repeats the default false.
		final Object oldMinOverheadPolicy = this._minOverheadPolicy ? Boolean.TRUE : Boolean.FALSE;
		this._minOverheadPolicy = minOverheadPolicy;
		this._has_minOverheadPolicy = true;
		notifyPropertyChangeListeners("minOverheadPolicy", oldMinOverheadPolicy, this._minOverheadPolicy ? Boolean.TRUE
				: Boolean.FALSE);
	}

	/**
	 * Sets the value of field 'runAtExitPolicy'.
	 * 
	 * @param runAtExitPolicy
	 *          the value of field 'runAtExitPolicy'.
	 */
	public void setRunAtExitPolicy(final boolean runAtExitPolicy) {
		// Old value captured first; after this call hasRunAtExitPolicy is true regardless of the
		// value given.
		final Object oldRunAtExitPolicy = this._runAtExitPolicy ? Boolean.TRUE : Boolean.FALSE;
		this._runAtExitPolicy = runAtExitPolicy;
		this._has_runAtExitPolicy = true;
		notifyPropertyChangeListeners("runAtExitPolicy", oldRunAtExitPolicy, this._runAtExitPolicy ? Boolean.TRUE
				: Boolean.FALSE);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled com.sydalia.javaperf.heatseeker.policy.Policy
	 */
	public static Policy unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast relies on Castor returning an instance of the requested class; malformed input
		// surfaces as MarshalException or ValidationException.
		return (Policy) Unmarshaller.unmarshal(Policy.class, reader);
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
