/*
 * Holds two optional child objects, an Fp and a Jvm, and maps them to and from XML through Castor,
 * with the same listener, validation and marshalling methods as ExtensionsList. Both setters store
 * the new value first and then report the old and new values to PropertyChangeListeners, which can
 * receive events only after the first addPropertyChangeListener call.
 */
package com.lanretro.javaperf.ui.extensions.schema.db;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Inventory implements Serializable {
	/**
	 * Created lazily by addPropertyChangeListener. While it is null, notifyPropertyChangeListeners
	 * returns without doing anything.
	 */
	private PropertyChangeSupport propertyChangeSupport;
	private Fp         _fp;
	private Jvm         _jvm;

	public Inventory() {
		super();

	}
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}
	public Fp getFp() {
		return this._fp;

	}
	public Jvm getJvm() {
		return this._jvm;

	}
	public boolean isValid() {
		// Any ValidationException becomes false, so its message is not returned; call validate
		// directly to get the exception.
		try {
			this.validate();
		} catch (final ValidationException vex) {
			return false;
		}
		return true;

	}
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);

	}
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);

	}
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) return; 
		propertyChangeSupport.firePropertyChange(fieldName,oldValue,newValue);
	}
	public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) return false;
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}
	public void setFp(final Fp Fp) {
		Object oldFp = this._fp;
		this._fp = Fp;
		// Because the old value is passed, PropertyChangeSupport fires nothing when the same
		// non-null Fp is set again. Setting null over null does fire.
		notifyPropertyChangeListeners("fp", oldFp, this._fp);
	}
	public void setJvm(final Jvm Jvm) {
		Object oldJvm = this._jvm;
		this._jvm = Jvm;
		notifyPropertyChangeListeners("jvm",oldJvm,this._jvm);

	}
	public static Inventory unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (Inventory) Unmarshaller.unmarshal(Inventory.class,
				reader);

	}
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);

	}
}
