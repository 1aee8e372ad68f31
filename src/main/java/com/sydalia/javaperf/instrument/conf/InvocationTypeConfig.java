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
 * This is a class used to store each Java client type's call relations by java classes,
 * the ClientType can be databases, JMS, webServices or frameWork.
 * invocationRelationship element is used to set the client class or jar with its client method, then these client methods
 * have calls to some server method, these methods will be added hook between client and server.
 * allCallsToMethod element is used to set the method exactly then add hooks in the method.
 * 
 * 
 */
public class InvocationTypeConfig implements
        Serializable 
{

	// --------------------------------/
	// - Class/Member Variables -/
	// --------------------------------/

	private List _invocationRelationshipList;

	/**
	 * All single-valued fields start null, and no constructor default is applied to them.
	 */
	private AllCallsToMethod _allCallsToMethod;

	/**
	 * Unlike the clientType fields elsewhere, this field has no default, so it stays null until it
	 * is set or unmarshalled.
	 */
	private String _invocationType;

	/**
	 * This is null until it is set. Callers that read it must handle the case where no javaClasses
	 * element was present.
	 */
	private JavaClasses _javaClasses;

	/**
	 * This is created only when the first listener is added. Until then every notification is
	 * skipped.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public InvocationTypeConfig() {
		super();
		// Only the list is initialised, so the count methods return 0 rather than failing on a
		// fresh instance.
		this._invocationRelationshipList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addInvocationRelationship
	 * 
	 * 
	 * 
	 * @param vInvocationRelationship
	 */
	public void addInvocationRelationship(InvocationRelationship vInvocationRelationship)
			throws IndexOutOfBoundsException {
		// Listeners receive a null old value and the live list as the new value, so the event
		// fires on every add.
		this._invocationRelationshipList.add(vInvocationRelationship);
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
	}

	/**
	 * Method addInvocationRelationship
	 * 
	 * 
	 * 
	 * @param index
	 * @param vInvocationRelationship
	 */
	public void addInvocationRelationship(int index, InvocationRelationship vInvocationRelationship)
			throws IndexOutOfBoundsException {
		// The index may equal size to append. Beyond that ArrayList throws and no event is sent.
		this._invocationRelationshipList.add(index, vInvocationRelationship);
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
	} // -- void addInvocationRelationship(int,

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
			// This is created lazily, with this object as the event source.
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	} // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method enumerateInvocationRelationship
	 * 
	 * 
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateInvocationRelationship() {
		// Wraps the live list, so changing the list while enumerating causes
		// ConcurrentModificationException.
		return Collections
				.enumeration(this._invocationRelationshipList);
	} // -- Enumeration enumerateInvocationRelationship()

	/**
	 * Returns the value of field 'allCallsToMethod'.
	 * 
	 * @return the value of field 'allCallsToMethod'.
	 */
	public AllCallsToMethod getAllCallsToMethod() {
		return this._allCallsToMethod;
	} // -- AllCallsToMethod getAllCallsToMethod()

	/**
	 * Method getInvocationRelationship
	 * 
	 * 
	 * 
	 * @param index
	 * @return InvocationRelationship
	 */
	public InvocationRelationship getInvocationRelationship(
			int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._invocationRelationshipList.size()) {
			// For an empty list the message shows "[0..-1]", since size - 1 is -1.
			throw new IndexOutOfBoundsException("getInvocationRelationship: Index value '" + index
					+ "' not in range [0.."
					+ (this._invocationRelationshipList.size() - 1) + "]");
		}

		return (InvocationRelationship) _invocationRelationshipList.get(index);
	} // -- InvocationRelationship getInvocationRelationship(int)

	/**
	 * Method getInvocationRelationship
	 * 
	 * 
	 * 
	 * @return InvocationRelationship[]
	 */
	public InvocationRelationship[] getInvocationRelationship() {
		int size = this._invocationRelationshipList.size();
		InvocationRelationship[] mArray = new InvocationRelationship[size];
		for (int i = 0; i < size; i++) {
			// A new array is built each call. The InvocationRelationship objects themselves are
			// shared with the list, not copied.
			mArray[i] = (InvocationRelationship) this._invocationRelationshipList.get(i);
		}
		return mArray;
	} // -- InvocationRelationship[] getInvocationRelationship()

	/**
	 * Method getInvocationRelationshipCount
	 * 
	 * 
	 * 
	 * @return int
	 */
	public int getInvocationRelationshipCount() {
		return this._invocationRelationshipList.size();
	} // -- int getInvocationRelationshipCount()

	/**
	 * Returns the value of field 'invocationType'. The field
	 * 'invocationType' has the following description: The invocation
	 * invocationType values ClientType,ServerType,All
	 * 
	 * @return the value of field 'invocationType'.
	 */
	public String getInvocationType() {
		return this._invocationType;
	} // -- java.lang.String getInvocationType()

	/**
	 * Returns the value of field 'javaClasses'. The field
	 * 'javaClasses' has the following description: This is a class
	 * used to store java classes need to be enhanced
	 * 
	 * @return the value of field 'javaClasses'.
	 */
	public JavaClasses getJavaClasses() {
		return this._javaClasses;
	} // -- JavaClasses getJavaClasses()

	/**
	 * Method isValid
	 * 
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// ValidationException maps to false. Other exceptions propagate to the caller.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method iterateInvocationRelationship
	 * 
	 * 
	 * 
	 * @return Iterator
	 */
	public Iterator iterateInvocationRelationship() {
		// This is a fail-fast live iterator. Removing through it sends no change event.
		return this._invocationRelationshipList.iterator();
	} // -- Iterator iterateInvocationRelationship()

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		// Castor walks the mapped fields, including nested relationship objects.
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
		// With no listener registered, changes go unreported and are not buffered.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} // -- void notifyPropertyChangeListeners(java.lang.String,

	/**
	 * Method removeAllInvocationRelationship
	 */
	public void removeAllInvocationRelationship() {
		// The event fires even when the list was already empty.
		this._invocationRelationshipList.clear();
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
	} // -- void removeAllInvocationRelationship()

	/**
	 * Method removeInvocationRelationship
	 * 
	 * 
	 * 
	 * @param vInvocationRelationship
	 * @return boolean
	 */
	public boolean removeInvocationRelationship(InvocationRelationship vInvocationRelationship) {
		// The match uses equals, which is identity unless InvocationRelationship overrides it. The
		// event fires even when nothing was removed.
		boolean removed = _invocationRelationshipList.remove(vInvocationRelationship);
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
		return removed;
	} // -- boolean removeInvocationRelationship(InvocationRelationship)

	/**
	 * Method removeInvocationRelationshipAt
	 * 
	 * 
	 * 
	 * @param index
	 * @return InvocationRelationship
	 */
	public InvocationRelationship removeInvocationRelationshipAt(
			int index) {
		// A bad index throws before notification, leaving the list and the listeners unchanged.
		Object obj = this._invocationRelationshipList.remove(index);
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
		return (InvocationRelationship) obj;
	} // -- InvocationRelationship removeInvocationRelationshipAt(int)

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
		// True means only that listener support exists, not that pcl was actually removed.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Sets the value of field 'allCallsToMethod'.
	 * 
	 * @param allCallsToMethod
	 *            the value of field 'allCallsToMethod'.
	 */
	public void setAllCallsToMethod(AllCallsToMethod allCallsToMethod) {
		Object oldAllCallsToMethod = this._allCallsToMethod;
		this._allCallsToMethod = allCallsToMethod;
		// No event fires when the old and new values are equal and non-null.
		notifyPropertyChangeListeners("allCallsToMethod", oldAllCallsToMethod, this._allCallsToMethod);
	} // -- void setAllCallsToMethod(AllCallsToMethod)

	/**
	 * Method setInvocationRelationship
	 * 
	 * 
	 * 
	 * @param index
	 * @param vInvocationRelationship
	 */
	public void setInvocationRelationship(int index, InvocationRelationship vInvocationRelationship)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._invocationRelationshipList.size()) {
			// This is validated before mutating, so a failure has no side effects.
			throw new IndexOutOfBoundsException("setInvocationRelationship: Index value '" + index
					+ "' not in range [0.."
					+ (this._invocationRelationshipList.size() - 1) + "]");
		}

		// This replaces the element in place. The previous element is not passed to listeners,
		// since the old value is null.
		this._invocationRelationshipList.set(index, vInvocationRelationship);
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
	} // -- void setInvocationRelationship(int,

	/**
	 * Method setInvocationRelationship
	 * 
	 * 
	 * 
	 * @param vInvocationRelationshipArray
	 */
	public void setInvocationRelationship(InvocationRelationship[] vInvocationRelationshipArray) {
		//-- copy array
		_invocationRelationshipList.clear();

		// The list is emptied before this loop. A null array throws NullPointerException here and
		// leaves it empty with no event.
		for (int i = 0; i < vInvocationRelationshipArray.length; i++) {
			this._invocationRelationshipList.add(vInvocationRelationshipArray[i]);
		}
		// One event covers the whole replacement, not one per element.
		notifyPropertyChangeListeners("invocationRelationshipList", null, this._invocationRelationshipList);
	} // -- void setInvocationRelationship(InvocationRelationship[])

	/**
	 * Sets the value of field 'invocationType'. The field
	 * 'invocationType' has the following description: The invocation
	 * invocationType values ClientType,ServerType,All
	 * 
	 * 
	 * 
	 * @param invocationType
	 *            the value of field 'invocationType'.
	 */
	public void setInvocationType(String invocationType) {
		Object oldInvocationType = this._invocationType;
		this._invocationType = invocationType;
		// The value is stored without checking it against any allowed set. Validation happens only
		// in validate.
		notifyPropertyChangeListeners("invocationType", oldInvocationType, this._invocationType);
	} // -- void setInvocationType(java.lang.String)

	/**
	 * Sets the value of field 'javaClasses'. The field 'javaClasses'
	 * has the following description: This is a class used to store
	 * java classes need to be enhanced
	 * 
	 * 
	 * 
	 * @param javaClasses
	 *            the value of field 'javaClasses'.
	 */
	public void setJavaClasses(JavaClasses javaClasses) {
		Object oldJavaClasses = this._javaClasses;
		this._javaClasses = javaClasses;
		// The reference is stored as given and may be null to clear it.
		notifyPropertyChangeListeners("javaClasses", oldJavaClasses, this._javaClasses);
	} // -- void setJavaClasses(JavaClasses)

	/**
	 * Method unmarshal
	 * 
	 * 
	 * 
	 * @param reader
	 * @return InvocationTypeConfig
	 */
	public static InvocationTypeConfig unmarshal(
			Reader reader) throws MarshalException,
			ValidationException {
		// The cast relies on Castor's mapping for this class.
		return (InvocationTypeConfig) Unmarshaller.unmarshal(
				InvocationTypeConfig.class, reader);
	} // -- InvocationTypeConfig unmarshal(java.io.Reader)

	/**
	 * Method validate
	 */
	public void validate() throws ValidationException {
		// This is a fresh Validator per call, driven by Castor's descriptors.
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}
