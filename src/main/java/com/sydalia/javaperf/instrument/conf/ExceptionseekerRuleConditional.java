package com.sydalia.javaperf.instrument.conf;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ExceptionseekerRuleConditional.
 */
public class ExceptionseekerRuleConditional implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _content
	 */
	private java.lang.String _content = "";

	/**
	 * Field _extendToPackage
	 */
	private boolean _extendToPackage;

	/**
	 * keeps track of state for field: _extendToPackage
	 */
	private boolean _has_extendToPackage;

	/**
	 * Stays null until the first listener is added. Until then no change is announced.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;


	// ----------------/
	// - Constructors -/
	// ----------------/

	public ExceptionseekerRuleConditional() {
		super();
		// Content already starts as "". This call only fires an event when a listener exists, and
		// none can exist yet.
		setContent("");
	}


	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPropertyChangeListener
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(
					this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	} //-- void addPropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method deleteExtendToPackage
	 */
	public void deleteExtendToPackage() {
		// Only the presence flag is reset. The old boolean value stays in _extendToPackage, so the
		// getters still return it after the delete.
		this._has_extendToPackage = false;
		// The event reports the stored value as old and null as new, marking that the field is now
		// unset.
		notifyPropertyChangeListeners("extendToPackage", this._extendToPackage
				? Boolean.TRUE
				: Boolean.FALSE, null);
	} //-- void deleteExtendToPackage() 

	/**
	 * Returns the value of field 'content'.
	 * 
	 * @return String
	 * @return the value of field 'content'.
	 */
	public java.lang.String getContent() {
		return this._content;
	} //-- java.lang.String getContent() 

	/**
	 * Returns the value of field 'extendToPackage'.
	 * 
	 * @return boolean
	 * @return the value of field 'extendToPackage'.
	 */
	public boolean getExtendToPackage() {
		return this._extendToPackage;
	} //-- boolean getExtendToPackage() 

	/**
	 * Method hasExtendToPackage
	 * 
	 * @return boolean
	 */
	public boolean hasExtendToPackage() {
		// False until setExtendToPackage is called, or again after deleteExtendToPackage. The
		// getters alone cannot tell an unset field from one set to false.
		return this._has_extendToPackage;
	} //-- boolean hasExtendToPackage() 

	/**
	 * Returns the value of field 'extendToPackage'.
	 * 
	 * @return boolean
	 * @return the value of field 'extendToPackage'.
	 */
	public boolean isExtendToPackage() {
		return this._extendToPackage;
	} //-- boolean isExtendToPackage() 

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(
			final java.lang.String fieldName, final java.lang.Object oldValue,
			final java.lang.Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object)

	/**
	 * Method removePropertyChangeListener
	 * 
	 * @param pcl
	 * @return boolean
	 */
	public boolean removePropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Sets the value of field 'content'.
	 * 
	 * @param content the value of field 'content'.
	 */
	public void setContent(final java.lang.String content) {
		// A null argument is stored as is. No default takes its place.
		java.lang.Object oldContent = this._content;
		this._content = content;
		notifyPropertyChangeListeners("content", oldContent, _content);
	} //-- void setContent(java.lang.String) 

	/**
	 * Sets the value of field 'extendToPackage'.
	 * 
	 * @param extendToPackage the value of field 'extendToPackage'.
	 */
	public void setExtendToPackage(final boolean extendToPackage) {
		// This only copies the current value, and the ternary adds nothing. It has to be read
		// before the next assignment so the event carries the real old value.
		boolean oldExtendToPackage = this._extendToPackage
				? Boolean.TRUE.booleanValue()
				: Boolean.FALSE.booleanValue();
		this._extendToPackage = extendToPackage;
		// Any explicit set marks the field as present, even when the value is false.
		this._has_extendToPackage = true;
		// Setting the same value again fires no event, because the Boolean old and new values are
		// equal.
		notifyPropertyChangeListeners("extendToPackage", oldExtendToPackage
				? Boolean.TRUE
				: Boolean.FALSE, this._extendToPackage
				? Boolean.TRUE
				: Boolean.FALSE);
	} //-- void setExtendToPackage(boolean) 

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @return ExceptionseekerRuleConditional
	 */
	public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the instance through its no-argument constructor and its setters. The cast
		// assumes the unmarshalled root maps to this class.
		return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional) Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
