package com.sydalia.javaperf.security.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Castor data binding for the root of the security file: debug flag, login redirect, provider and
 * cipher manager factory class names, and nested provider and cipher manager settings.
 */
public class SecurityConfiguration implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _debug */
	private boolean _debug;

	/** keeps track of state for field: _debug */
	private boolean _has_debug;

	/** Field _loginRedirect */
	private java.lang.String _loginRedirect;

	/** Field _securityProviderFactory */
	private java.lang.String _securityProviderFactory;

	/** Field _tomcatSecurityProvider */
	private com.sydalia.javaperf.security.conf.TomcatSecurityProvider _tomcatSecurityProvider;

	/** Field _cipherManagerFactory */
	private java.lang.String _cipherManagerFactory;

	/** Field _defaultCipherManager */
	private com.sydalia.javaperf.security.conf.DefaultCipherManager _defaultCipherManager;

	/**
	 * Created only when the first listener is added.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SecurityConfiguration() {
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
	 * Marks the flag as unset; the stored value is kept, so getDebug still returns it.
	 */
	public void deleteDebug() {
		this._has_debug = false;
		notifyPropertyChangeListeners("debug",
				_debug ? Boolean.TRUE : Boolean.FALSE, null);
	} /* end of deleteDebug method */

	/**
	 * Returns the value of field 'cipherManagerFactory'.
	 * 
	 * @return the value of field 'CipherManagerFactory'.
	 */
	public java.lang.String getCipherManagerFactory() {
		return this._cipherManagerFactory;
	} /* end of getCipherManagerFactory method */

	/**
	 * Returns the value of field 'debug'.
	 * 
	 * @return the value of field 'Debug'.
	 */
	public boolean getDebug() {
		return this._debug;
	} /* end of getDebug method */

	/**
	 * Returns the value of field 'defaultCipherManager'.
	 * 
	 * @return the value of field 'DefaultCipherManager'.
	 */
	public com.sydalia.javaperf.security.conf.DefaultCipherManager getDefaultCipherManager() {
		return this._defaultCipherManager;
	} /* end of getDefaultCipherManager method */

	/**
	 * Returns the value of field 'loginRedirect'.
	 * 
	 * @return the value of field 'LoginRedirect'.
	 */
	public java.lang.String getLoginRedirect() {
		return this._loginRedirect;
	} /* end of getLoginRedirect method */

	/**
	 * Returns the value of field 'securityProviderFactory'.
	 * 
	 * @return the value of field 'SecurityProviderFactory'.
	 */
	public java.lang.String getSecurityProviderFactory() {
		return this._securityProviderFactory;
	} /* end of getSecurityProviderFactory method */

	/**
	 * Returns the value of field 'tomcatSecurityProvider'.
	 * 
	 * @return the value of field 'TomcatSecurityProvider'.
	 */
	public com.sydalia.javaperf.security.conf.TomcatSecurityProvider getTomcatSecurityProvider() {
		return this._tomcatSecurityProvider;
	} /* end of getTomcatSecurityProvider method */

	/**
	 * Method hasDebug.
	 * 
	 * @return true if the debug field has been set
	 */
	public boolean hasDebug() {
		return this._has_debug;
	} /* end of hasDebug method */

	/**
	 * Returns the value of field 'debug'.
	 * 
	 * @return the value of field 'Debug'.
	 */
	public boolean isDebug() {
		return this._debug;
	} /* end of isDebug method */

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
		// Castor writes this object as XML to the writer; Security.saveConfiguration uses this to
		// rewrite the security file.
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
	 * Sets the value of field 'cipherManagerFactory'.
	 * 
	 * @param cipherManagerFactory the value of field
	 *        'cipherManagerFactory'.
	 */
	public void setCipherManagerFactory(
			final java.lang.String cipherManagerFactory) {
		Object oldCipherManagerFactory = this._cipherManagerFactory;
		this._cipherManagerFactory = cipherManagerFactory;
		notifyPropertyChangeListeners("cipherManagerFactory",
				oldCipherManagerFactory, this._cipherManagerFactory);
	} /* end of setCipherManagerFactory method */

	/**
	 * Sets the value of field 'debug'.
	 * 
	 * @param debug the value of field 'debug'.
	 */
	public void setDebug(final boolean debug) {
		// Boxed so listeners receive Boolean objects for the old and new values.
		Object oldDebug = _debug ? Boolean.TRUE : Boolean.FALSE;
		this._debug = debug;
		// Any explicit set, even to false, marks the flag as present.
		this._has_debug = true;
		// When the value did not change, PropertyChangeSupport fires no event.
		notifyPropertyChangeListeners("debug", oldDebug,
				_debug ? Boolean.TRUE : Boolean.FALSE);
	} /* end of setDebug method */

	/**
	 * Sets the value of field 'defaultCipherManager'.
	 * 
	 * @param defaultCipherManager the value of field
	 *        'defaultCipherManager'.
	 */
	public void setDefaultCipherManager(
			final com.sydalia.javaperf.security.conf.DefaultCipherManager defaultCipherManager) {
		Object oldDefaultCipherManager = this._defaultCipherManager;
		this._defaultCipherManager = defaultCipherManager;
		notifyPropertyChangeListeners("defaultCipherManager",
				oldDefaultCipherManager, this._defaultCipherManager);
	} /* end of setDefaultCipherManager method */

	/**
	 * Sets the value of field 'loginRedirect'.
	 * 
	 * @param loginRedirect the value of field 'loginRedirect'.
	 */
	public void setLoginRedirect(final java.lang.String loginRedirect) {
		Object oldLoginRedirect = this._loginRedirect;
		this._loginRedirect = loginRedirect;
		notifyPropertyChangeListeners("loginRedirect", oldLoginRedirect,
				this._loginRedirect);
	} /* end of setLoginRedirect method */

	/**
	 * Sets the value of field 'securityProviderFactory'.
	 * 
	 * @param securityProviderFactory the value of field
	 *        'securityProviderFactory'.
	 */
	public void setSecurityProviderFactory(
			final java.lang.String securityProviderFactory) {
		Object oldSecurityProviderFactory = this._securityProviderFactory;
		this._securityProviderFactory = securityProviderFactory;
		notifyPropertyChangeListeners("securityProviderFactory",
				oldSecurityProviderFactory, this._securityProviderFactory);
	} /* end of setSecurityProviderFactory method */

	/**
	 * Sets the value of field 'tomcatSecurityProvider'.
	 * 
	 * @param tomcatSecurityProvider the value of field
	 *        'tomcatSecurityProvider'.
	 */
	public void setTomcatSecurityProvider(
			final com.sydalia.javaperf.security.conf.TomcatSecurityProvider tomcatSecurityProvider) {
		Object oldTomcatSecurityProvider = this._tomcatSecurityProvider;
		this._tomcatSecurityProvider = tomcatSecurityProvider;
		notifyPropertyChangeListeners("tomcatSecurityProvider",
				oldTomcatSecurityProvider, this._tomcatSecurityProvider);
	} /* end of setTomcatSecurityProvider method */

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or
	 *         if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is
	 *         an invalid instance according to the schema
	 * @return SecurityConfiguration
	 */
	public static SecurityConfiguration unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Used by Security to load the security file; the cast relies on the root element mapping
		// to this class.
		return (SecurityConfiguration) org.exolab.castor.xml.Unmarshaller
				.unmarshal(SecurityConfiguration.class, reader);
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

} /* end of SecurityConfiguration class */
