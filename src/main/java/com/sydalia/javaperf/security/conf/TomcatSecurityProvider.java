package com.sydalia.javaperf.security.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Castor data binding holding only the admin pass phrase for the Tomcat provider.
 */
public class TomcatSecurityProvider implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _adminPassPhrase */
	private java.lang.String _adminPassPhrase;

	/**
	 * Created only when the first listener is added.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TomcatSecurityProvider() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		// Creates the support object lazily so instances without listeners carry none.
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Returns the value of field 'adminPassPhrase'.
	 * 
	 * @return the value of field 'AdminPassPhrase'.
	 */
	public java.lang.String getAdminPassPhrase() {
		return this._adminPassPhrase;
	} /* end of getAdminPassPhrase method */

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any validation failure becomes false; the details of the exception are discarded.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} /* end of isValid method */

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or
	 *         if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is
	 *         an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor writes this object as XML to the writer.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} /* end of marshal method */

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is
	 *         an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or
	 *         if any SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} /* end of marshal method */

	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		// Does nothing when no listener was ever added.
		if (propertyChangeSupport == null)
			return;
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		// False means no listener had ever been registered, not that this particular listener was
		// absent.
		if (propertyChangeSupport == null)
			return false;
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'adminPassPhrase'.
	 * 
	 * @param adminPassPhrase the value of field 'adminPassPhrase'.
	 */
	public void setAdminPassPhrase(final java.lang.String adminPassPhrase) {
		Object oldAdminPassPhrase = this._adminPassPhrase;
		this._adminPassPhrase = adminPassPhrase;
		// PropertyChangeSupport skips the event when old and new values are both non-null and
		// equal.
		notifyPropertyChangeListeners("adminPassPhrase", oldAdminPassPhrase,
				this._adminPassPhrase);
	} /* end of setAdminPassPhrase method */

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or
	 *         if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is
	 *         an invalid instance according to the schema
	 * @return TomcatSecurityProvider
	 */
	public static TomcatSecurityProvider unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast relies on the reader's root element mapping to this class.
		return (TomcatSecurityProvider) org.exolab.castor.xml.Unmarshaller
				.unmarshal(TomcatSecurityProvider.class, reader);
	} /* end of unmarshal method */

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is
	 *         an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Checks this object against its Castor descriptors; the instance is not changed.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} /* end of validate method */

} /* end of TomcatSecurityProvider class */
