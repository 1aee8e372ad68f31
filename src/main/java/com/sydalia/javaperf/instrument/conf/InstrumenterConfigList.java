package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * This is a class used to store the instrumenter configuration files name,
 * These files store all Java classes which will be instrumented
 * 
 * 
 */
public class InstrumenterConfigList implements
        Serializable 
{

	// --------------------------------/
	// - Class/Member Variables -/
	// --------------------------------/

	private String _xmlns = "http://www.sydalia.com";

	/**
	 * Holds the config file names in insertion order. Duplicates and nulls are accepted because
	 * nothing here filters them.
	 */
	private List _configFileList;

	/**
	 * Stays null until the first listener is added, so every notify call before that is a no-op.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public InstrumenterConfigList() {
		super();
		// No listener can be registered yet, so this call fires no event. It only repeats the
		// field's default value.
		setXmlns("http://www.sydalia.com");
		this._configFileList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addConfigFile
	 * 
	 * 
	 * 
	 * @param vConfigFile
	 */
	public void addConfigFile(String vConfigFile)
			throws IndexOutOfBoundsException {
		// Listeners get a null old value and the live list as the new value. PropertyChangeSupport
		// treats null and a list as unequal, so an event fires on every change.
		this._configFileList.add(vConfigFile);
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
	}

	/**
	 * Method addConfigFile
	 * 
	 * 
	 * 
	 * @param index
	 * @param vConfigFile
	 */
	public void addConfigFile(int index, String vConfigFile)
			throws IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size inclusive, so index == size appends. Outside
		// that range it throws before any event fires.
		this._configFileList.add(index, vConfigFile);
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
	} // -- void addConfigFile(int, java.lang.String)

	/**
	 * Method addPropertyChangeListener
	 * 
	 * 
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(
			PropertyChangeListener pcl) {
		// The support object is created lazily, so an instance that never gets a listener never
		// allocates one.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	} // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method enumerateConfigFile
	 * 
	 * 
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateConfigFile() {
		// The enumeration wraps the live list. Adding or removing entries while it is in use makes
		// it fail with ConcurrentModificationException.
		return Collections
				.enumeration(this._configFileList);
	} // -- Enumeration enumerateConfigFile()

	/**
	 * Method getConfigFile
	 * 
	 * 
	 * 
	 * @param index
	 * @return String
	 */
	public String getConfigFile(int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._configFileList.size()) {
			// On an empty list the message reads "[0..-1]", because size - 1 is -1.
			throw new IndexOutOfBoundsException("getConfigFile: Index value '" + index
					+ "' not in range [0.." + (this._configFileList.size() - 1) + "]");
		}

		return (String) _configFileList.get(index);
	} // -- java.lang.String getConfigFile(int)

	/**
	 * Method getConfigFile
	 * 
	 * 
	 * 
	 * @return String[]
	 */
	public String[] getConfigFile() {
		int size = this._configFileList.size();
		String[] mArray = new String[size];
		for (int i = 0; i < size; i++) {
			// This copies into a new array, so writes to the result do not touch the list. The
			// cast assumes only Strings were stored, which the typed adders ensure.
			mArray[i] = (String) this._configFileList.get(i);
		}
		return mArray;
	} // -- java.lang.String[] getConfigFile()

	/**
	 * Method getConfigFileCount
	 * 
	 * 
	 * 
	 * @return int
	 */
	public int getConfigFileCount() {
		return this._configFileList.size();
	} // -- int getConfigFileCount()

	/**
	 * Returns the value of field 'xmlns'.
	 * 
	 * @return the value of field 'xmlns'.
	 */
	public String getXmlns() {
		return this._xmlns;
	} // -- java.lang.String getXmlns()

	/**
	 * Method isValid
	 * 
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// A ValidationException becomes false here. Any other runtime exception still
			// propagates.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method iterateConfigFile
	 * 
	 * 
	 * 
	 * @return Iterator
	 */
	public Iterator iterateConfigFile() {
		// This is a fail-fast iterator over the live list, and its remove() changes the list
		// without notifying listeners.
		return this._configFileList.iterator();
	} // -- Iterator iterateConfigFile()

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		// Castor maps the fields through its class mapping. A ValidationException may be thrown
		// before anything is written.
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws IOException,
			MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * 
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue,
			Object newValue) {
		// Without a registered listener, changes are silently dropped rather than queued.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} // -- void notifyPropertyChangeListeners(java.lang.String,

	/**
	 * Method removeAllConfigFile
	 */
	public void removeAllConfigFile() {
		this._configFileList.clear();
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
	} // -- void removeAllConfigFile()

	/**
	 * Method removeConfigFile
	 * 
	 * 
	 * 
	 * @param vConfigFile
	 * @return boolean
	 */
	public boolean removeConfigFile(String vConfigFile) {
		// Listeners are notified even when the name was not present and removed is false.
		boolean removed = _configFileList.remove(vConfigFile);
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
		return removed;
	} // -- boolean removeConfigFile(java.lang.String)

	/**
	 * Method removeConfigFileAt
	 * 
	 * 
	 * 
	 * @param index
	 * @return String
	 */
	public String removeConfigFileAt(int index) {
		// ArrayList throws for an out-of-range index before the event fires, so no notification
		// goes out on failure.
		Object obj = this._configFileList.remove(index);
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
		return (String) obj;
	} // -- java.lang.String removeConfigFileAt(int)

	/**
	 * Method removePropertyChangeListener
	 * 
	 * 
	 * 
	 * @param pcl
	 * @return boolean
	 */
	public boolean removePropertyChangeListener(
			PropertyChangeListener pcl) {
		// The result is true whenever any listener was ever added, even if this particular pcl was
		// not registered.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method setConfigFile
	 * 
	 * 
	 * 
	 * @param index
	 * @param vConfigFile
	 */
	public void setConfigFile(int index, String vConfigFile)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._configFileList.size()) {
			// The bounds check runs before set, so a bad index leaves the list and the listeners
			// untouched.
			throw new IndexOutOfBoundsException("setConfigFile: Index value '" + index
					+ "' not in range [0.."
					+ (this._configFileList.size() - 1) + "]");
		}

		this._configFileList.set(index, vConfigFile);
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
	} // -- void setConfigFile(int, java.lang.String)

	/**
	 * Method setConfigFile
	 * 
	 * 
	 * 
	 * @param vConfigFileArray
	 */
	public void setConfigFile(String[] vConfigFileArray) {
		//-- copy array
		_configFileList.clear();

		// The list is already cleared at this point. A null array throws NullPointerException
		// here, which leaves the list empty with no event fired.
		for (int i = 0; i < vConfigFileArray.length; i++) {
			this._configFileList.add(vConfigFileArray[i]);
		}
		notifyPropertyChangeListeners("configFileList", null, this._configFileList);
	} // -- void setConfigFile(java.lang.String[])

	/**
	 * Sets the value of field 'xmlns'.
	 * 
	 * @param xmlns
	 *            the value of field 'xmlns'.
	 */
	public void setXmlns(String xmlns) {
		Object oldXmlns = this._xmlns;
		this._xmlns = xmlns;
		// The old and new values are passed as they are, so setting the same non-null value fires
		// no event under PropertyChangeSupport's equality check.
		notifyPropertyChangeListeners("xmlns", oldXmlns, this._xmlns);
	} // -- void setXmlns(java.lang.String)

	/**
	 * Method unmarshal
	 * 
	 * 
	 * 
	 * @param reader
	 * @return InstrumenterConfigList
	 */
	public static InstrumenterConfigList unmarshal(
			Reader reader) throws MarshalException,
			ValidationException {
		// The cast matches the class passed to Castor. Input whose root does not map to this type
		// fails inside Castor.
		return (InstrumenterConfigList) Unmarshaller.unmarshal(
				InstrumenterConfigList.class, reader);
	} // -- InstrumenterConfigList unmarshal(java.io.Reader)

	/**
	 * Method validate
	 */
	public void validate() throws ValidationException {
		// Each call uses a fresh Validator. Validation follows Castor's descriptors for this
		// class.
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}
