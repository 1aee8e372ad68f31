package com.sydalia.javaperf.security.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Castor data binding for the default cipher manager settings: crypto provider, cipher
 * transformation, digest algorithm and the admin and internal pass phrases.
 */
public class DefaultCipherManager implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _cryptoProvider */
	private java.lang.String _cryptoProvider;

	/** Field _cipherTransformation */
	private java.lang.String _cipherTransformation;

	/** Field _messageDigestAlgorithm */
	private java.lang.String _messageDigestAlgorithm;

	/** Field _adminPassPhrase */
	private java.lang.String _adminPassPhrase;

	/** Field _internalPassPhrase */
	private java.lang.String _internalPassPhrase;

	/**
	 * Created only when the first listener is added, so setters stay silent until then.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public DefaultCipherManager() {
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
	 * Returns the value of field 'cipherTransformation'.
	 * 
	 * @return the value of field 'CipherTransformation'.
	 */
	public java.lang.String getCipherTransformation() {
		return this._cipherTransformation;
	} /* end of getCipherTransformation method */

	/**
	 * Returns the value of field 'cryptoProvider'.
	 * 
	 * @return the value of field 'CryptoProvider'.
	 */
	public java.lang.String getCryptoProvider() {
		return this._cryptoProvider;
	} /* end of getCryptoProvider method */

	/**
	 * Returns the value of field 'internalPassPhrase'.
	 * 
	 * @return the value of field 'InternalPassPhrase'.
	 */
	public java.lang.String getInternalPassPhrase() {
		return this._internalPassPhrase;
	} /* end of getInternalPassPhrase method */

	/**
	 * Returns the value of field 'messageDigestAlgorithm'.
	 * 
	 * @return the value of field 'MessageDigestAlgorithm'.
	 */
	public java.lang.String getMessageDigestAlgorithm() {
		return this._messageDigestAlgorithm;
	} /* end of getMessageDigestAlgorithm method */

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
		// Castor writes this object as XML to the writer; validation errors surface as
		// ValidationException.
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
	 * Sets the value of field 'cipherTransformation'.
	 * 
	 * @param cipherTransformation the value of field
	 *        'cipherTransformation'.
	 */
	public void setCipherTransformation(
			final java.lang.String cipherTransformation) {
		Object oldCipherTransformation = this._cipherTransformation;
		this._cipherTransformation = cipherTransformation;
		notifyPropertyChangeListeners("cipherTransformation",
				oldCipherTransformation, this._cipherTransformation);
	} /* end of setCipherTransformation method */

	/**
	 * Sets the value of field 'cryptoProvider'.
	 * 
	 * @param cryptoProvider the value of field 'cryptoProvider'.
	 */
	public void setCryptoProvider(final java.lang.String cryptoProvider) {
		Object oldCryptoProvider = this._cryptoProvider;
		this._cryptoProvider = cryptoProvider;
		notifyPropertyChangeListeners("cryptoProvider", oldCryptoProvider,
				this._cryptoProvider);
	} /* end of setCryptoProvider method */

	/**
	 * Sets the value of field 'internalPassPhrase'.
	 * 
	 * @param internalPassPhrase the value of field
	 *        'internalPassPhrase'.
	 */
	public void setInternalPassPhrase(
			final java.lang.String internalPassPhrase) {
		Object oldInternalPassPhrase = this._internalPassPhrase;
		this._internalPassPhrase = internalPassPhrase;
		notifyPropertyChangeListeners("internalPassPhrase",
				oldInternalPassPhrase, this._internalPassPhrase);
	} /* end of setInternalPassPhrase method */

	/**
	 * Sets the value of field 'messageDigestAlgorithm'.
	 * 
	 * @param messageDigestAlgorithm the value of field
	 *        'messageDigestAlgorithm'.
	 */
	public void setMessageDigestAlgorithm(
			final java.lang.String messageDigestAlgorithm) {
		Object oldMessageDigestAlgorithm = this._messageDigestAlgorithm;
		this._messageDigestAlgorithm = messageDigestAlgorithm;
		notifyPropertyChangeListeners("messageDigestAlgorithm",
				oldMessageDigestAlgorithm, this._messageDigestAlgorithm);
	} /* end of setMessageDigestAlgorithm method */

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or
	 *         if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is
	 *         an invalid instance according to the schema
	 * @return DefaultCipherManager
	 */
	public static DefaultCipherManager unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast relies on the reader's root element mapping to this class.
		return (DefaultCipherManager) org.exolab.castor.xml.Unmarshaller
				.unmarshal(DefaultCipherManager.class, reader);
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

} /* end of DefaultCipherManager class */
