package com.lanretro.javaperf.ui.extensions.schema.published;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Agents.
 */
public class Agents implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _copyList
	 */
	private java.util.List _copyList;

	/**
	 * Field _instrumentationConfig
	 */
	private InstrumentationConfig _instrumentationConfig;

	/**
	 * Created lazily by addPropertyChangeListener, so it stays null until the first listener
	 * registers and every notification before that is dropped.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Agents() {
		super();
		// The list starts empty and is never replaced, so the copy methods never see a null list.
		_copyList = new ArrayList<Copy>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vCopy
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addCopy(Copy vCopy) throws java.lang.IndexOutOfBoundsException {
		_copyList.add(vCopy);
		// Old value is passed as null and the new value is the same live list, so
		// PropertyChangeSupport never suppresses the event as unchanged; listeners get the list
		// itself, not a snapshot.
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCopy
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addCopy(int index, Copy vCopy) throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size to append; anything outside 0..size makes the list
		// throw before any event fires.
		_copyList.add(index, vCopy);
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
	}

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Registering the first listener creates the support object bound to this instance as
			// the event source.
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateCopy.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateCopy() {
		// The enumeration reads the live list, so changing the list while enumerating can fail.
		return java.util.Collections.enumeration(_copyList);
	}

	/**
	 * Method getCopy.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the Copy at the given index
	 */
	public Copy getCopy(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _copyList.size()) {
			// The message shows the valid range; on an empty list it reads [0..-1].
			throw new IndexOutOfBoundsException("getCopy: Index value '" + index + "' not in range [0.."
					+ (_copyList.size() - 1) + "]");
		}

		// The cast is needed because the field is a raw List.
		return (Copy) _copyList.get(index);
	}

	/**
	 * Method getCopy.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public Copy[] getCopy() {
		Copy[] array = new Copy[0];
		// Passing a zero-length array makes toArray allocate a Copy[] of the exact size; an empty
		// list yields an empty array, never null.
		return (Copy[]) this._copyList.toArray(array);
	}

	/**
	 * Method getCopyCount.
	 * 
	 * @return the size of this collection
	 */
	public int getCopyCount() {
		return this._copyList.size();
	}

	/**
	 * Returns the value of field 'instrumentationConfig'.
	 * 
	 * @return the value of field 'InstrumentationConfig'.
	 */
	public InstrumentationConfig getInstrumentationConfig() {
		return this._instrumentationConfig;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException is turned into false and its details are lost; call validate
			// directly to see why the object is rejected.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateCopy.
	 * 
	 * @return an Iterator over all possible elements in this collection
	 */
	public java.util.Iterator iterateCopy() {
		// The iterator is over the live list, so removing through it changes this object without
		// firing an event.
		return _copyList.iterator();
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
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
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Without registered listeners this does nothing, so setters stay cheap until someone listens.
	 */
	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllCopy() {
		_copyList.clear();
		// The event fires even when the list was already empty.
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
	}

	public boolean removeCopy(Copy vCopy) {
		boolean removed = _copyList.remove(vCopy);
		// The event fires even when nothing matched and false is returned.
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
	
		return removed;
	}

	public Copy removeCopyAt(int index) {
		// There is no explicit bounds check here; the list itself throws for a bad index, before
		// any event fires.
		Object obj = _copyList.remove(index);
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
		return (Copy) obj;
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Returns false only when no listener was ever added; after that it returns true
			// whether or not pcl was registered.
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCopy
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setCopy(int index, Copy vCopy) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _copyList.size()) {
			throw new IndexOutOfBoundsException("setCopy: Index value '" + index + "' not in range [0.."
					+ (_copyList.size() - 1) + "]");
		}

		// Replaces the element in place; the list size does not change.
		_copyList.set(index, vCopy);
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
	}

	public void setCopy(Copy[] vCopyArray) {
		// -- copy array
		_copyList.clear();

		// A null array throws NullPointerException after the list has already been cleared,
		// leaving it empty without an event.
		for (int i = 0; i < vCopyArray.length; i++) {
			_copyList.add(vCopyArray[i]);
		}
		this.notifyPropertyChangeListeners("copyList", null, this._copyList);
	}

	/**
	 * Sets the value of field 'instrumentationConfig'.
	 * 
	 * @param instrumentationConfig
	 *            the value of field 'InstrumentationConfig'.
	 */
	public void setInstrumentationConfig(InstrumentationConfig instrumentationConfig) {
		// The old value is kept so the event carries both values; if they are equal,
		// PropertyChangeSupport fires nothing.
		Object oldInstrumentationConfig = this._instrumentationConfig;
		this._instrumentationConfig = instrumentationConfig;
		this.notifyPropertyChangeListeners("instrumentationConfig", oldInstrumentationConfig,
				this._instrumentationConfig);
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
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Agents
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Agents unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds a new Agents from the reader; the cast depends on passing this same class.
		return (com.lanretro.javaperf.ui.extensions.schema.published.Agents) Unmarshaller.unmarshal(
				com.lanretro.javaperf.ui.extensions.schema.published.Agents.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is built on every call and checks this object against its Castor
		// descriptors.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
