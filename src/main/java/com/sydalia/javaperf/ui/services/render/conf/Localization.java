/*
 * Holds one localization entry, a language string and a properties string, as a Castor-bound bean
 * that can be written to XML, read back from a Reader and checked by Castor's Validator. Each
 * setter keeps the old value and fires a bound-property event through a PropertyChangeSupport that
 * exists only after the first listener registers, so changes made before then reach no one.
 */
package com.sydalia.javaperf.ui.services.render.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.ValidationException;

public class Localization implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/



	private String _language;

	private String _properties;



	/**
	 * Created lazily by addPropertyChangeListener and null until then, which the notify and remove
	 * methods treat as having no listeners.
	 */
	private PropertyChangeSupport propertyChangeSupport;


	// ----------------/
	// - Constructors -
	// ----------------/

	public Localization() {
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}







	public String getLanguage() {
		return _language;
	}



	public String getProperties() {
		return _properties;
	}


	/**
	 * Turns the ValidationException from validate into false; any other exception still
	 * propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}



	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue)
	{
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Returns false only when no listener was ever added; otherwise it returns true even if pcl
	 * was never registered.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}


	public void setLanguage(String language) {
		Object oldLanguage = this._language;
		this._language = language;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null, so setting an unchanged language fires nothing.
		notifyPropertyChangeListeners("language", oldLanguage, this._language);
	}


	public void setProperties(String properties) {
		Object oldProperties = this._properties;
		this._properties = properties;
		notifyPropertyChangeListeners("properties", oldProperties, this._properties);
	}


	public static Localization unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument makes Castor build a Localization from the reader, which is why the
		// cast holds.
		return (Localization) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.services.render.conf.Localization.class, reader);
	}

	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


}
