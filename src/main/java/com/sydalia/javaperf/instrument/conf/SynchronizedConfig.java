package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Bean holding two optional flags; each boolean is paired with a "has" flag so an unset value can
 * be told apart from an explicit false.
 */
public class SynchronizedConfig implements java.io.Serializable {

	private boolean _synchronizedMethodsEnabled;

	/**
	 * True only after setSynchronizedMethodsEnabled has run; delete resets it without touching the
	 * stored boolean.
	 */
	private boolean _has_synchronizedMethodsEnabled;

	private boolean _synchronizedBlocksEnabled;

	private boolean _has_synchronizedBlocksEnabled;

	/**
	 * Created lazily by the first addPropertyChangeListener, so it stays null while nobody
	 * listens.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public SynchronizedConfig() {
		super();
	}

	/**
	 * Method addPropertyChangeListener.
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Clears only the "has" flag; the old boolean stays in the field and
	 * getSynchronizedBlocksEnabled still returns it. Listeners see the old value change to null.
	 */
	public void deleteSynchronizedBlocksEnabled() {
		this._has_synchronizedBlocksEnabled = false;
		Object oldValue = _synchronizedBlocksEnabled ? Boolean.TRUE
				: Boolean.FALSE;
		notifyPropertyChangeListeners("synchronizedBlocksEnabled", oldValue,
				null);
	}

	/**
	 * Same as the blocks variant: the stored boolean is kept and only the "has" flag drops,
	 * reported as a change to null.
	 */
	public void deleteSynchronizedMethodsEnabled() {
		this._has_synchronizedMethodsEnabled = false;
		Object oldValue = _synchronizedMethodsEnabled ? Boolean.TRUE
				: Boolean.FALSE;
		notifyPropertyChangeListeners("synchronizedMethodsEnabled", oldValue,
				null);
	}

	/**
	 * Returns the value of field 'synchronizedBlocksEnabled'.
	 * 
	 * @return the value of field 'synchronizedBlocksEnabled'.
	 */
	public boolean getSynchronizedBlocksEnabled() {
		return this._synchronizedBlocksEnabled;
	}

	/**
	 * Returns the value of field 'synchronizedMethodsEnabled'.
	 * 
	 * @return the value of field 'synchronizedMethodsEnabled'.
	 */
	public boolean getSynchronizedMethodsEnabled() {
		return this._synchronizedMethodsEnabled;
	}

	/**
	 * Method hasSynchronizedBlocksEnabled.
	 * 
	 * @return true if at least one SynchronizedBlocksEnabled has been added
	 */
	public boolean hasSynchronizedBlocksEnabled() {
		return this._has_synchronizedBlocksEnabled;
	}

	/**
	 * Method hasSynchronizedMethodsEnabled.
	 * 
	 * @return true if at least one SynchronizedMethodsEnabled has been added
	 */
	public boolean hasSynchronizedMethodsEnabled() {
		return this._has_synchronizedMethodsEnabled;
	}

	/**
	 * Returns the value of field 'synchronizedBlocksEnabled'.
	 * 
	 * @return the value of field 'synchronizedBlocksEnabled'.
	 */
	public boolean isSynchronizedBlocksEnabled() {
		return this._synchronizedBlocksEnabled;
	}

	/**
	 * Returns the value of field 'synchronizedMethodsEnabled'.
	 * 
	 * @return the value of field 'synchronizedMethodsEnabled'.
	 */
	public boolean isSynchronizedMethodsEnabled() {
		return this._synchronizedMethodsEnabled;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns the ValidationException from validate into false; any other exception still
		// propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners.
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(java.lang.String fieldName,
			java.lang.Object oldValue, java.lang.Object newValue) {
		// No listener was ever added, so there is nothing to notify and no support object to
		// create.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Method removePropertyChangeListener.
	 * 
	 * @param pcl
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		// Returns false only when no listener was ever registered; otherwise true, whether or not
		// this listener was present.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'synchronizedBlocksEnabled'.
	 * 
	 * @param synchronizedBlocksEnabled
	 *            the value of field 'synchronizedBlocksEnabled'.
	 */
	public void setSynchronizedBlocksEnabled(boolean synchronizedBlocksEnabled) {
		// The old value is captured before the write so listeners get both states.
		// PropertyChangeSupport does not fire when the old and new values are equal, so setting
		// the same value is silent.
		Object oldValue = _synchronizedBlocksEnabled ? Boolean.TRUE
				: Boolean.FALSE;
		this._synchronizedBlocksEnabled = synchronizedBlocksEnabled;
		// Set on every call, so an explicit false still counts as present.
		this._has_synchronizedBlocksEnabled = true;
		notifyPropertyChangeListeners("synchronizedBlocksEnabled", oldValue,
				_synchronizedBlocksEnabled ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Sets the value of field 'synchronizedMethodsEnabled'.
	 * 
	 * @param synchronizedMethodsEnabled
	 *            the value of field 'synchronizedMethodsEnabled'.
	 */
	public void setSynchronizedMethodsEnabled(boolean synchronizedMethodsEnabled) {
		Object oldValue = _synchronizedMethodsEnabled ? Boolean.TRUE
				: Boolean.FALSE;
		// Same order as the blocks setter: read the old value, write, mark as present, then
		// notify.
		this._synchronizedMethodsEnabled = synchronizedMethodsEnabled;
		this._has_synchronizedMethodsEnabled = true;
		notifyPropertyChangeListeners("synchronizedMethodsEnabled", oldValue,
				_synchronizedMethodsEnabled ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled object
	 */
	public static com.sydalia.javaperf.instrument.conf.SynchronizedConfig unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.sydalia.javaperf.instrument.conf.SynchronizedConfig) Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.instrument.conf.SynchronizedConfig.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
