package com.lanretro.javaperf.ui.extensions.schema.published;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Resources.
 * 
 */
public class Resources implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _deployer
	 */
	private Deployer _deployer;

	/**
	 * Field _factories
	 */
	private Factories _factories;

	/**
	 * Field _portlets
	 */
	private Portlets _portlets;

	/**
	 * Field _renderers
	 */
	private Renderers _renderers;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Resources() {
		// All four children start null, meaning the matching element is absent until a setter or
		// unmarshalling fills it.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPropertyChangeListener.
	 * 
	 * @param pcl
	 *            the listener to add
	 */
	public void addPropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (this.propertyChangeSupport == null) {
			// Created only on first registration so that setters skip notification when nobody
			// listens.
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(
					this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Returns the value of field 'deployer'.
	 * 
	 * @return the value of field 'Deployer'.
	 */
	public Deployer getDeployer() {
		return this._deployer;
	}

	/**
	 * Returns the value of field 'factories'.
	 * 
	 * @return the value of field 'Factories'.
	 */
	public Factories getFactories() {
		return this._factories;
	}

	/**
	 * Returns the value of field 'portlets'.
	 * 
	 * @return the value of field 'Portlets'.
	 */
	public Portlets getPortlets() {
		return this._portlets;
	}

	/**
	 * Returns the value of field 'renderers'.
	 * 
	 * @return the value of field 'Renderers'.
	 */
	public Renderers getRenderers() {
		return this._renderers;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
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
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Marshalling validates first by default, so a missing required child fails here rather
		// than writing bad XML.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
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
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners.
	 * 
	 * @param fieldName
	 *            name of the changed field
	 * @param oldValue
	 *            previous value
	 * @param newValue
	 *            new value
	 */
	protected void notifyPropertyChangeListeners(final String fieldName,
			final Object oldValue, final Object newValue) {
		// Setters call this unconditionally; the null check is what makes that safe before any
		// listener exists.
		if (this.propertyChangeSupport == null) {
			return;
		}
		this.propertyChangeSupport.firePropertyChange(fieldName, oldValue,
				newValue);
	}

	/**
	 * Method removePropertyChangeListener.
	 * 
	 * @param pcl
	 *            the listener to remove
	 * @return true if any listener support was present
	 */
	public boolean removePropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (this.propertyChangeSupport == null) {
			// True only says support existed; removing an unregistered listener is a silent no-op.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'deployer'.
	 * 
	 * @param deployer
	 *            the value of field 'deployer'.
	 */
	public void setDeployer(final Deployer deployer) {
		// The old value is captured before assignment so the event carries both;
		// PropertyChangeSupport fires nothing when old and new are equal and non-null.
		final Object oldDeployer = this._deployer;
		this._deployer = deployer;
		notifyPropertyChangeListeners("deployer", oldDeployer, this._deployer);
	}

	/**
	 * Sets the value of field 'factories'.
	 * 
	 * @param factories
	 *            the value of field 'factories'.
	 */
	public void setFactories(final Factories factories) {
		final Object oldFactories = this._factories;
		this._factories = factories;
		notifyPropertyChangeListeners("factories", oldFactories,
				this._factories);
	}

	/**
	 * Sets the value of field 'portlets'.
	 * 
	 * @param portlets
	 *            the value of field 'portlets'.
	 */
	public void setPortlets(final Portlets portlets) {
		final Object oldPortlets = this._portlets;
		this._portlets = portlets;
		notifyPropertyChangeListeners("portlets", oldPortlets, this._portlets);
	}

	/**
	 * Sets the value of field 'renderers'.
	 * 
	 * @param renderers
	 *            the value of field 'renderers'.
	 */
	public void setRenderers(final Renderers renderers) {
		// Replacing the Renderers object fires here, but edits inside the child list notify only
		// the child's own listeners.
		final Object oldRenderers = this._renderers;
		this._renderers = renderers;
		notifyPropertyChangeListeners("renderers", oldRenderers,
				this._renderers);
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
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Resources
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Resources unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.lanretro.javaperf.ui.extensions.schema.published.Resources) Unmarshaller
				.unmarshal(
						com.lanretro.javaperf.ui.extensions.schema.published.Resources.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Castor walks into set children, so invalid nested content also fails validation of this
		// object.
		validator.validate(this);
	}

}
