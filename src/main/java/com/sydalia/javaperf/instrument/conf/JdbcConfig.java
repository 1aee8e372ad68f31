/*
 * Groups the JDBC instrumentation settings: one LoggerConfig, one JavaClasses holder, and two
 * ordered lists of DatabaseConfig and JdbcUrlMapping entries, plus a client type string. The whole
 * tree is written to and read from XML with Castor. Each list mutator edits its ArrayList and then
 * fires an event named "databaseConfigList" or "jdbcUrlMappingList", with null as the old value
 * and the live list as the new one. Events fire only after addPropertyChangeListener has created
 * the PropertyChangeSupport. The two single-object properties report both their old and new
 * values.
 */
package com.sydalia.javaperf.instrument.conf;

import java.util.ArrayList;
import java.util.Collections;

public class JdbcConfig implements java.io.Serializable {

	private String _clientType = "CONFIGURATION";

	private LoggerConfig _loggerConfig;

	/**
	 * Stays null until setJavaClasses or unmarshalling supplies it, because the constructor
	 * creates only the two lists.
	 */
	private JavaClasses _javaClasses;

	private java.util.List _databaseConfigList;

	private java.util.List _jdbcUrlMappingList;

	private java.beans.PropertyChangeSupport propertyChangeSupport;

	public JdbcConfig() {
		super();
		// The setter runs before any listener can exist, so no event fires here.
		setClientType("CONFIGURATION");
		_databaseConfigList = new ArrayList();
		_jdbcUrlMappingList = new ArrayList();
	}

	public void addDatabaseConfig(DatabaseConfig vDatabaseConfig)
			throws java.lang.IndexOutOfBoundsException {
		// The declared IndexOutOfBoundsException cannot come from an append. It is thrown only by
		// the indexed overloads.
		_databaseConfigList.add(vDatabaseConfig);
		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
	}

	public void addDatabaseConfig(int index, DatabaseConfig vDatabaseConfig)
			throws java.lang.IndexOutOfBoundsException {
		// Index may range from 0 to the current size. Outside that range ArrayList throws and no
		// event fires.
		_databaseConfigList.add(index, vDatabaseConfig);
		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
	}

	public void addJdbcUrlMapping(JdbcUrlMapping vJdbcUrlMapping)
			throws java.lang.IndexOutOfBoundsException {
		_jdbcUrlMappingList.add(vJdbcUrlMapping);
		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
	}

	public void addJdbcUrlMapping(int index, JdbcUrlMapping vJdbcUrlMapping)
			throws java.lang.IndexOutOfBoundsException {
		_jdbcUrlMappingList.add(index, vJdbcUrlMapping);
		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
	}

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Notification stays off until this first registration creates the support object.
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}

		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public java.util.Enumeration enumerateDatabaseConfig() {
		// The enumeration wraps an iterator over the live list, so it fails fast if the list
		// changes while it is being read.
		return Collections.enumeration(_databaseConfigList);
	}

	public java.util.Enumeration enumerateJdbcUrlMapping() {
		return Collections.enumeration(_jdbcUrlMappingList);
	}

	public java.lang.String getClientType() {
		return _clientType;
	}

	public DatabaseConfig getDatabaseConfig(int index)
			throws java.lang.IndexOutOfBoundsException {
		// An empty list yields "[0..-1]" in the message, because size() - 1 is -1.
		if (index < 0 || index >= _databaseConfigList.size()) {
			throw new IndexOutOfBoundsException(
					"getDatabaseConfig: Index value '" + index + "' not in range [0.."
							+ (_databaseConfigList.size() - 1) + "]");
		}

		return (DatabaseConfig) _databaseConfigList.get(index);
	}

	public DatabaseConfig[] getDatabaseConfig() {
		// Passing a zero-length array makes toArray return a new array sized to the list, which is
		// detached from it.
		DatabaseConfig[] array = new DatabaseConfig[0];
		return (DatabaseConfig[]) _databaseConfigList.toArray(array);
	}

	public int getDatabaseConfigCount() {
		return _databaseConfigList.size();
	}

	public JavaClasses getJavaClasses() {
		// Listeners on this object hear only when the holder is replaced. Edits made inside the
		// returned JavaClasses fire on that object's own listeners.
		return _javaClasses;
	}

	public JdbcUrlMapping getJdbcUrlMapping(int index)
			throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index >= _jdbcUrlMappingList.size()) {
			throw new IndexOutOfBoundsException(
					"getJdbcUrlMapping: Index value '" + index + "' not in range [0.."
							+ (_jdbcUrlMappingList.size() - 1) + "]");
		}

		return (JdbcUrlMapping) _jdbcUrlMappingList.get(index);
	}

	public JdbcUrlMapping[] getJdbcUrlMapping() {
		// As with getDatabaseConfig(), the result is a fresh array, and later list changes do not
		// show in it.
		JdbcUrlMapping[] array = new JdbcUrlMapping[0];
		return (JdbcUrlMapping[]) _jdbcUrlMappingList.toArray(array);
	}

	public int getJdbcUrlMappingCount() {
		return _jdbcUrlMappingList.size();
	}

	public LoggerConfig getLoggerConfig() {
		return _loggerConfig;
	}

	public boolean isValid() {
		try {
			// Any ValidationException becomes false, and its message is discarded.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public java.util.Iterator iterateDatabaseConfig() {
		// Removing through this iterator changes the list without firing a "databaseConfigList"
		// event.
		return _databaseConfigList.iterator();
	}

	public java.util.Iterator iterateJdbcUrlMapping() {
		return _jdbcUrlMappingList.iterator();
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
		// A missing support object means no listener was ever added, so there is no one to tell.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllDatabaseConfig() {
		_databaseConfigList.clear();
		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
	}

	public void removeAllJdbcUrlMapping() {
		_jdbcUrlMappingList.clear();
		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
	}

	public boolean removeDatabaseConfig(DatabaseConfig vDatabaseConfig) {
		// Notification happens whether or not a matching element was found.
		boolean removed = _databaseConfigList.remove(vDatabaseConfig);

		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
		return removed;
	}

	public DatabaseConfig removeDatabaseConfigAt(int index) {
		// ArrayList checks the index and throws before the event if it is out of range.
		Object obj = _databaseConfigList.remove(index);
		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
		return (DatabaseConfig) obj;
	}

	public boolean removeJdbcUrlMapping(JdbcUrlMapping vJdbcUrlMapping) {
		boolean removed = _jdbcUrlMappingList.remove(vJdbcUrlMapping);

		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
		return removed;
	}

	public JdbcUrlMapping removeJdbcUrlMappingAt(int index) {
		Object obj = _jdbcUrlMappingList.remove(index);
		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
		return (JdbcUrlMapping) obj;
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// True means listeners were once registered, not that pcl itself was found and removed.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	public void setClientType(java.lang.String clientType) {
		Object oldClientType = _clientType;
		_clientType = clientType;
		// PropertyChangeSupport fires nothing when old and new are equal and both non-null.
		notifyPropertyChangeListeners("clientType", oldClientType, _clientType);
	}

	public void setDatabaseConfig(int index, DatabaseConfig vDatabaseConfig)
			throws java.lang.IndexOutOfBoundsException {

		if (index < 0 || index >= _databaseConfigList.size()) {
			throw new IndexOutOfBoundsException(
					"setDatabaseConfig: Index value '" + index + "' not in range [0.."
							+ (_databaseConfigList.size() - 1) + "]");
		}

		_databaseConfigList.set(index, vDatabaseConfig);

		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
	}

	public void setDatabaseConfig(DatabaseConfig[] vDatabaseConfigArray) {

		// Clearing first means a null array throws NullPointerException with the list already
		// emptied and no event sent.
		_databaseConfigList.clear();

		for (int i = 0; i < vDatabaseConfigArray.length; i++) {
			_databaseConfigList.add(vDatabaseConfigArray[i]);
		}

		notifyPropertyChangeListeners("databaseConfigList", null, _databaseConfigList);
	}

	public void setJavaClasses(JavaClasses javaClasses) {
		// The old reference is kept so that listeners receive both the replaced and the new
		// holder.
		Object oldJavaClasses = _javaClasses;
		_javaClasses = javaClasses;
		notifyPropertyChangeListeners("javaClasses", oldJavaClasses, _javaClasses);
	}

	public void setJdbcUrlMapping(int index, JdbcUrlMapping vJdbcUrlMapping)
			throws java.lang.IndexOutOfBoundsException {

		if (index < 0 || index >= _jdbcUrlMappingList.size()) {
			throw new IndexOutOfBoundsException(
					"setJdbcUrlMapping: Index value '" + index + "' not in range [0.."
							+ (_jdbcUrlMappingList.size() - 1) + "]");
		}

		// The element at index is replaced in place, and the list size stays the same.
		_jdbcUrlMappingList.set(index, vJdbcUrlMapping);

		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
	}

	public void setJdbcUrlMapping(JdbcUrlMapping[] vJdbcUrlMappingArray) {

		_jdbcUrlMappingList.clear();

		for (int i = 0; i < vJdbcUrlMappingArray.length; i++) {
			_jdbcUrlMappingList.add(vJdbcUrlMappingArray[i]);
		}

		notifyPropertyChangeListeners("jdbcUrlMappingList", null, _jdbcUrlMappingList);
	}

	public void setLoggerConfig(LoggerConfig loggerConfig) {
		Object oldLoggerConfig = _loggerConfig;
		_loggerConfig = loggerConfig;
		// Setting the same non-null LoggerConfig again fires nothing, because
		// PropertyChangeSupport compares with equals.
		notifyPropertyChangeListeners("loggerConfig", oldLoggerConfig, _loggerConfig);
	}

	public static JdbcConfig unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new JdbcConfig from the reader's XML, and the cast matches the class
		// passed in.
		return (JdbcConfig) org.exolab.castor.xml.Unmarshaller.unmarshal(
				JdbcConfig.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator checks the object against Castor's descriptors on each call. No state is
		// kept between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
