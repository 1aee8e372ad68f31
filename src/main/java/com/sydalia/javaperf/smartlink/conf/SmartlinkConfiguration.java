/*
 * Holds a debug flag and a time-synchronization period and reads or writes them as XML through
 * Castor's Marshaller and Unmarshaller. Each primitive value has a companion has-flag, so a value
 * that was set can be told apart from the default false or zero. Setters raise that flag and
 * delete methods lower it without clearing the value. Changes are reported to
 * PropertyChangeListeners, but only after the first listener has been added, because the support
 * object is created lazily.
 */
package com.sydalia.javaperf.smartlink.conf;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Smartlink configuration.
 */
public class SmartlinkConfiguration implements java.io.Serializable {
	

	/**
	 * Primitive, so it reads false until set; only hasDebug tells whether false was given or is
	 * just the default.
	 */
	private boolean _debug;

	/**
	 * keeps track of state for field: _debug
	 */
	private boolean _has_debug;

	/**
	 * Starts at 0; hasTimeSynchronizationPeriod is the only way to tell a set 0 from an unset one.
	 */
	private long _timeSynchronizationPeriod;

	/**
	 * keeps track of state for field: _timeSynchronizationPeriod
	 */
	private boolean _has_timeSynchronizationPeriod;

	/**
	 * Stays null until the first addPropertyChangeListener call, so changes made before any
	 * listener registers fire no event.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public SmartlinkConfiguration() {
		super();
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

 
	/**
	 * Only lowers the has-flag; _debug keeps its last value, so getDebug still returns it.
	 * Listeners receive that value as old and null as new.
	 */
	public void deleteDebug() {
		this._has_debug = false;
		notifyPropertyChangeListeners("debug", this._debug ? Boolean.TRUE : Boolean.FALSE, null);
	}

    /**
     * Like deleteDebug: the period is kept and only the flag is cleared, so
     * getTimeSynchronizationPeriod still returns the old number.
     */
    public void deleteTimeSynchronizationPeriod() {
		this._has_timeSynchronizationPeriod = false;
		notifyPropertyChangeListeners("timeSynchronizationPeriod", new Long(
                                                                            this._timeSynchronizationPeriod), null);
	}

    public boolean getDebug() {
		return this._debug;
	}

    public long getTimeSynchronizationPeriod() {
		return this._timeSynchronizationPeriod;
	}

    public boolean hasDebug() {
		return this._has_debug;
	}

    public boolean hasTimeSynchronizationPeriod() {
		return this._has_timeSynchronizationPeriod;
	}

    /**
     * Gives the same result as getDebug.
     */
    public boolean isDebug() {
		return _debug;
	}

    /**
     * Turns a ValidationException from validate into false; any other exception still propagates.
     */
    public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

    /**
	 * Fires a property change event.
	 */
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		// invoke property change support to notify this listener and anyone else registered for this event ...
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Returns false only when no listener was ever added; otherwise true, even if pcl was never
	 * registered.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

 
	/**
	 * The old value is captured before assignment so the event carries both, e.g. true to false
	 * fires ("debug", TRUE, FALSE); setting the same value fires nothing, since
	 * PropertyChangeSupport skips equal non-null pairs.
	 */
	public void setDebug(boolean debug) {
		Object oldDebug = this._debug ? Boolean.TRUE : Boolean.FALSE;
		this._debug = debug;
		this._has_debug = true;
		notifyPropertyChangeListeners("debug", oldDebug,
                                      (this._debug ? Boolean.TRUE : Boolean.FALSE));
	}

    /**
     * Example: from 0 to 5000 sets the has-flag and fires ("timeSynchronizationPeriod", 0L,
     * 5000L); setting 0 still raises the flag.
     */
    public void setTimeSynchronizationPeriod(long timeSynchronizationPeriod) {
		Object oldTimeSynchronizationPeriod = new Long(
                                                       this._timeSynchronizationPeriod);
		this._timeSynchronizationPeriod = timeSynchronizationPeriod;
		this._has_timeSynchronizationPeriod = true;
		notifyPropertyChangeListeners("timeSynchronizationPeriod",
                                      oldTimeSynchronizationPeriod, new Long(

                                                                             this._timeSynchronizationPeriod));
	}

 
	/**
	 * Static factory that builds a new instance from the XML in reader and casts Castor's result
	 * to this class.
	 */
	public static com.sydalia.javaperf.smartlink.conf.SmartlinkConfiguration unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.sydalia.javaperf.smartlink.conf.SmartlinkConfiguration) Unmarshaller
				.unmarshal(
                           com.sydalia.javaperf.smartlink.conf.SmartlinkConfiguration.class,
                           reader);
	}

    /**
     * A new Validator is created on each call, and it checks this object's current field values.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

// SmartlinkConfiguration
