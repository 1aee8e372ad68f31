/*
 * Carries four strings that pair a JDBC URL with a product name, database server and database
 * name. It reads and writes itself as XML through Castor and checks itself with Castor's
 * Validator. Each setter stores the new value and then reports old and new values through
 * notifyPropertyChangeListeners. Reporting starts only after addPropertyChangeListener has created
 * the PropertyChangeSupport.
 */
package com.sydalia.javaperf.instrument.conf;

public class JdbcUrlMapping implements java.io.Serializable {

	/**
	 * All four string fields stay null until a setter or unmarshalling fills them.
	 */
	private java.lang.String _jdbcUrl;

	private java.lang.String _productName;

	private java.lang.String _databaseServer;

	private java.lang.String _databaseName;

	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public JdbcUrlMapping() {
		super();
	}

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// Created on first use, and this is the only place it is created, so events stay silent
		// until a listener is added.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}

		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public java.lang.String getDatabaseName() {
		return _databaseName;
	}

	public java.lang.String getDatabaseServer() {
		return _databaseServer;
	}

	public java.lang.String getJdbcUrl() {
		return _jdbcUrl;
	}

	public java.lang.String getProductName() {
		return _productName;
	}

	public boolean isValid() {
		try {
			// Any ValidationException becomes false, and its details are discarded.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue,
			Object newValue) {
		// With no support object there is no listener, and the change is kept silently.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// True only says listeners were once added, not that pcl was among them.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	public void setDatabaseName(java.lang.String databaseName) {
		Object oldDatabaseName = _databaseName;
		_databaseName = databaseName;
		// PropertyChangeSupport skips equal non-null values, but null to null still fires, because
		// the equality test needs both values non-null.
		notifyPropertyChangeListeners("databaseName", oldDatabaseName, _databaseName);
	}

	public void setDatabaseServer(java.lang.String databaseServer) {
		Object oldDatabaseServer = _databaseServer;
		_databaseServer = databaseServer;
		notifyPropertyChangeListeners("databaseServer", oldDatabaseServer, _databaseServer);
	}

	public void setJdbcUrl(java.lang.String jdbcUrl) {
		Object oldJdbcUrl = _jdbcUrl;
		// Repeating the same URL string fires no event. Changing it, or clearing it to null, does.
		_jdbcUrl = jdbcUrl;
		notifyPropertyChangeListeners("jdbcUrl", oldJdbcUrl, _jdbcUrl);
	}

	public void setProductName(java.lang.String productName) {
		Object oldProductName = _productName;
		_productName = productName;
		notifyPropertyChangeListeners("productName", oldProductName, _productName);
	}

	public static JdbcUrlMapping unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates the instance and fills its fields from the reader's XML, so setters may
		// run before any listener exists.
		return (JdbcUrlMapping) org.exolab.castor.xml.Unmarshaller.unmarshal(
				JdbcUrlMapping.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator checks this object against Castor's class descriptors and throws
		// ValidationException on the first failure.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
