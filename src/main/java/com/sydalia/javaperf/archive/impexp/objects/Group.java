package com.sydalia.javaperf.archive.impexp.objects;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Group.
 */
public class Group implements java.io.Serializable {

		// ----------------/
	// - Constructors -/
	// ----------------/

	public Group()
	{
		super();
	}

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _name
	 */
	private String _name;

	/**
	 * Field _instanceList
	 */
	private java.util.List _instanceList = new java.util.ArrayList();

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addInstance
	 * 
	 * @param vInstance
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addInstance(Instance vInstance)
		throws java.lang.IndexOutOfBoundsException
	{
		_instanceList.add(vInstance);
		// Collection events pass null as the old value and the live list as the new one, so they
		// always fire and listeners see later edits through that reference.
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
	}

	/**
	 * Method addInstance
	 * 
	 * @param index
	 * @param vInstance
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addInstance(int index, Instance vInstance)
		throws java.lang.IndexOutOfBoundsException
	{
		// The index may equal the count, which appends; an index beyond it throws from the list
		// before any event fires.
		_instanceList.add(index, vInstance);
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
	}

	/**
	 * Method addPropertyChangeListener
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// The support object is created lazily, so a group with no listeners keeps none and
			// notifications return early.
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateInstance
	 */
	public java.util.Enumeration enumerateInstance() {
		return java.util.Collections.enumeration(_instanceList);
	}

	/**
	 * Method getInstance
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public Instance getInstance(
			int index)
		throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _instanceList.size()) {
			// On an empty group the message shows the range as "[0..-1]".
			throw new IndexOutOfBoundsException(
				"getInstance: Index value '" + index + "' not in range [0.."+(_instanceList.size() - 1) + "]");
		}

		return (Instance) _instanceList.get(index);
	}

	/**
	 * Method getInstance
	 */
	public Instance[] getInstance()
	{
		Instance[] mArray = new Instance[0];
		// The zero-length array only sets the element type; a new Instance array sized to the list
		// is returned.
		return (Instance[]) _instanceList.toArray(mArray);
	}

	/**
	 * Method getInstanceCount
	 */
	public int getInstanceCount()
	{
		return _instanceList.size();
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'name'.
	 */
	public String getName()
	{
		return this._name;
	}

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateInstance
	 */
	public java.util.Iterator iterateInstance()
	{
		// The iterator is over the live list; adding or removing through this group during
		// iteration makes it fail on the next step.
		return _instanceList.iterator();
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
          return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Method removeAllInstance
	 */
	public void removeAllInstance()
	{
		_instanceList.clear();
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
	}

	/**
	 * Method removeInstance
	 * 
	 * @param vInstance
	 */
	public boolean removeInstance(Instance vInstance)
	{
		// Removal matches by equals on Instance; the event fires even when nothing was removed, so
		// listeners cannot tell from the event alone.
		boolean removed = _instanceList.remove(vInstance);
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
		return removed;
	}

	/**
	 * Method removeInstanceAt
	 * 
	 * @param index
	 */
	public Instance removeInstanceAt(int index)
	{
		// An index out of range throws here, before listeners are notified.
		Object obj = _instanceList.remove(index);
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
		return (Instance) obj;
	}

	/**
	 * Method removePropertyChangeListener
	 * 
	 * @param pcl
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// False means no listener was ever added, not that this listener was missing.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Method setInstance
	 * 
	 * @param index
	 * @param vInstance
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setInstance(
			int index, Instance vInstance)
		throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _instanceList.size()) {
			throw new IndexOutOfBoundsException(
				"setInstance: Index value '" + index + "' not in range [0.." + (_instanceList.size() - 1) + "]");
		}

		_instanceList.set(index, vInstance);
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
	}

	/**
	 * Method setInstance
	 * 
	 * @param vInstanceArray
	 */
	public void setInstance(Instance[] vInstanceArray)
	{
		// Clearing comes first, so a null array throws after the old instances are gone and no
		// event fires.
		_instanceList.clear();

		for (int i = 0; i < vInstanceArray.length; i++) {
				_instanceList.add(vInstanceArray[i]);
		}
		notifyPropertyChangeListeners("instanceList", null, _instanceList);
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(String name)
	{
		// The old name is read before the assignment so the event carries both values; an
		// unchanged non-null name fires nothing.
		Object oldValue = this._name;
		this._name = name;
		notifyPropertyChangeListeners("name", oldValue, this._name);
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 */
	public static Group unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (Group) Unmarshaller.unmarshal(Group.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
