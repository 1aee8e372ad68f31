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
 * This is a class used to store caller Class with its methods or Jar name with its Java classes by regex expressions.
 * These classes or jars will be analyzed its instructions, then adds hooks between its client method and server method.
 * The client method and its java class or jar are set by methods or classes element in the xml,
 * then these client methods have calls to some server method, these server method java class or jar are set by
 * invokedMethod or javaClass element, then create adaptable method.
 * 
 * 
 */
public class InvocationRelationship implements
        Serializable 
{

	// --------------------------------/
	// - Class/Member Variables -/
	// --------------------------------/

	private String _clientType = "CONFIGURATION";

	/**
	 * Holds the invoked-method entries in order. Duplicates and nulls are not filtered.
	 */
	private List _invokedMethodList;

	/**
	 * Stays null until it is set or filled by unmarshalling, so callers must handle a missing
	 * javaClass.
	 */
	private JavaClass _javaClass;

	/**
	 * This is null until addPropertyChangeListener runs, and the notify methods return early while
	 * it is null.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public InvocationRelationship() {
		super();
		// No listener exists yet, so this fires nothing. It repeats the field initializer
		// "CONFIGURATION".
		setClientType("CONFIGURATION");
		this._invokedMethodList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addInvokedMethod
	 * 
	 * 
	 * 
	 * @param vInvokedMethod
	 */
	public void addInvokedMethod(String vInvokedMethod)
			throws IndexOutOfBoundsException {
		// The event carries a null old value and the live list, so listeners see later changes
		// through the same reference.
		this._invokedMethodList.add(vInvokedMethod);
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
	}

	/**
	 * Method addInvokedMethod
	 * 
	 * 
	 * 
	 * @param index
	 * @param vInvokedMethod
	 */
	public void addInvokedMethod(int index, String vInvokedMethod)
			throws IndexOutOfBoundsException {
		// The insert index may be 0 to size inclusive. A bad index throws before any event is
		// sent.
		this._invokedMethodList.add(index, vInvokedMethod);
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
	} // -- void addInvokedMethod(int, java.lang.String)

	/**
	 * Method addPropertyChangeListener
	 * 
	 * 
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(
			PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	} // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method enumerateInvokedMethod
	 * 
	 * 
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateInvokedMethod() {
		// This enumeration is backed by the live list and is fail-fast if the list changes during
		// use.
		return Collections.enumeration(this._invokedMethodList);
	} // -- Enumeration enumerateInvokedMethod()

	/**
	 * Returns the value of field 'clientType'.
	 * 
	 * @return the value of field 'clientType'.
	 */
	public String getClientType() {
		return this._clientType;
	} // -- java.lang.String getClientType()

	/**
	 * Method getInvokedMethod
	 * 
	 * 
	 * 
	 * @param index
	 * @return String
	 */
	public String getInvokedMethod(int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._invokedMethodList.size()) {
			// When the list is empty the reported range is "[0..-1]".
			throw new IndexOutOfBoundsException("getInvokedMethod: Index value '" + index
					+ "' not in range [0.."
					+ (this._invokedMethodList.size() - 1) + "]");
		}

		return (String) _invokedMethodList.get(index);
	} // -- java.lang.String getInvokedMethod(int)

	/**
	 * Method getInvokedMethod
	 * 
	 * 
	 * 
	 * @return String[]
	 */
	public String[] getInvokedMethod() {
		int size = this._invokedMethodList.size();
		String[] mArray = new String[size];
		for (int i = 0; i < size; i++) {
			// The returned array is a snapshot. Changes to it are not written back to the list.
			mArray[i] = (String) this._invokedMethodList.get(i);
		}
		return mArray;
	} // -- java.lang.String[] getInvokedMethod()

	/**
	 * Method getInvokedMethodCount
	 * 
	 * 
	 * 
	 * @return int
	 */
	public int getInvokedMethodCount() {
		return this._invokedMethodList.size();
	} // -- int getInvokedMethodCount()

	/**
	 * Returns the value of field 'javaClass'.
	 * 
	 * @return the value of field 'javaClass'.
	 */
	public JavaClass getJavaClass() {
		return this._javaClass;
	} // -- JavaClass getJavaClass()

	/**
	 * Method isValid
	 * 
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Runtime errors from validation still
			// escape.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method iterateInvokedMethod
	 * 
	 * 
	 * 
	 * @return Iterator
	 */
	public Iterator iterateInvokedMethod() {
		// Removing entries through this iterator bypasses the change notification.
		return this._invokedMethodList.iterator();
	} // -- Iterator iterateInvokedMethod()

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException,
			ValidationException {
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
		// Events are dropped when no listener has been added. They are never delivered later.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} // -- void notifyPropertyChangeListeners(java.lang.String,

	/**
	 * Method removeAllInvokedMethod
	 */
	public void removeAllInvokedMethod() {
		this._invokedMethodList.clear();
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
	} // -- void removeAllInvokedMethod()

	/**
	 * Method removeInvokedMethod
	 * 
	 * 
	 * 
	 * @param vInvokedMethod
	 * @return boolean
	 */
	public boolean removeInvokedMethod(String vInvokedMethod) {
		// Listeners are notified whether or not anything was removed.
		boolean removed = _invokedMethodList.remove(vInvokedMethod);
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
		return removed;
	} // -- boolean removeInvokedMethod(java.lang.String)

	/**
	 * Method removeInvokedMethodAt
	 * 
	 * 
	 * 
	 * @param index
	 * @return String
	 */
	public String removeInvokedMethodAt(int index) {
		// An invalid index throws from ArrayList first, so no event is sent.
		Object obj = this._invokedMethodList.remove(index);
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
		return (String) obj;
	} // -- java.lang.String removeInvokedMethodAt(int)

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
		// The result is false only when no listener was ever added. It does not report whether pcl
		// itself was found.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Sets the value of field 'clientType'.
	 * 
	 * @param clientType
	 *            the value of field 'clientType'.
	 */
	public void setClientType(String clientType) {
		Object oldClientType = this._clientType;
		this._clientType = clientType;
		notifyPropertyChangeListeners("clientType", oldClientType, this._clientType);
	} // -- void setClientType(java.lang.String)

	/**
	 * Method setInvokedMethod
	 * 
	 * 
	 * 
	 * @param index
	 * @param vInvokedMethod
	 */
	public void setInvokedMethod(int index, String vInvokedMethod)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._invokedMethodList.size()) {
			// This check happens before set, so a failed call changes nothing and notifies no one.
			throw new IndexOutOfBoundsException("setInvokedMethod: Index value '" + index
					+ "' not in range [0.."
					+ (this._invokedMethodList.size() - 1) + "]");
		}

		this._invokedMethodList.set(index, vInvokedMethod);
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
	} // -- void setInvokedMethod(int, java.lang.String)

	/**
	 * Method setInvokedMethod
	 * 
	 * 
	 * 
	 * @param vInvokedMethodArray
	 */
	public void setInvokedMethod(String[] vInvokedMethodArray) {
		//-- copy array
		_invokedMethodList.clear();

		// The list was cleared first. A null array throws NullPointerException here and leaves the
		// list empty without an event.
		for (int i = 0; i < vInvokedMethodArray.length; i++) {
			this._invokedMethodList.add(vInvokedMethodArray[i]);
		}
		notifyPropertyChangeListeners("invokedMethodList", null, this._invokedMethodList);
	} // -- void setInvokedMethod(java.lang.String[])

	/**
	 * Sets the value of field 'javaClass'.
	 * 
	 * @param javaClass
	 *            the value of field 'javaClass'.
	 */
	public void setJavaClass(JavaClass javaClass) {
		Object oldJavaClass = this._javaClass;
		this._javaClass = javaClass;
		// Setting a value equal to the current non-null value produces no event from
		// PropertyChangeSupport.
		notifyPropertyChangeListeners("javaClass", oldJavaClass, this._javaClass);
	} // -- void setJavaClass(JavaClass)

	/**
	 * Method unmarshal
	 * 
	 * 
	 * 
	 * @param reader
	 * @return InvocationRelationship
	 */
	public static InvocationRelationship unmarshal(
			Reader reader) throws MarshalException,
			ValidationException {
		// This relies on Castor's mapping for this class. The cast fails only if the mapped root
		// type differs.
		return (InvocationRelationship) Unmarshaller.unmarshal(
				InvocationRelationship.class, reader);
	} // -- InvocationRelationship unmarshal(java.io.Reader)

	/**
	 * Method validate
	 */
	public void validate() throws ValidationException {
		// This delegates to Castor's descriptor-driven validation, with a new Validator on every
		// call.
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}
