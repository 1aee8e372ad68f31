/*
 * Keeps an ordered list of id strings that Castor reads from and writes to XML. All changes go to
 * one ArrayList, after which an "idList" property event is sent with null as the old value and the
 * live list as the new value. A listener therefore sees the current contents rather than a
 * snapshot. No listener support exists until addPropertyChangeListener first runs, and
 * notifyPropertyChangeListeners does nothing before that. isValid reports whether Castor's
 * Validator accepts the object, and marshal and unmarshal convert it to and from XML.
 */
package com.lanretro.javaperf.ui.extensions.schema.db;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Dependencies.
 */
public class Dependencies implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _idList
	 */
	private java.util.List _idList;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;


	//----------------/
	//- Constructors -/
	//----------------/

	public Dependencies() {
		super();
		// Starting with an empty list keeps getIdCount at 0 and makes getId() return a zero-length
		// array before any id is added.
		_idList = new java.util.ArrayList();
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.Dependencies()


	//-----------/
	//- Methods -/
	//-----------/

	public void addId(java.lang.String vId)
		throws java.lang.IndexOutOfBoundsException
	{
		_idList.add(vId);
		// Duplicates are kept, and once listeners exist the event always fires, since a null old
		// value never counts as equal.
		this.notifyPropertyChangeListeners("idList", null, _idList);
	} //-- void addId(java.lang.String) 

	public void addId(int index, java.lang.String vId)
		throws java.lang.IndexOutOfBoundsException
	{
		// Index checking is left to ArrayList, which accepts 0 to size and appends at size, so on
		// an empty list only index 0 works.
		_idList.add(index, vId);
		this.notifyPropertyChangeListeners("idList", null, _idList);
	} //-- void addId(int, java.lang.String) 

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	} //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

	public java.util.Enumeration enumerateId()
	{
		// The enumeration reads the live list, so adding or removing ids through this object
		// during enumeration makes it fail with ConcurrentModificationException.
		return java.util.Collections.enumeration(_idList);
	} //-- java.util.Enumeration enumerateId() 

	public java.lang.String getId(int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index >= _idList.size())) {
			// For example, with 3 ids an index of -1 or 3 throws and reports the range [0..2].
			throw new IndexOutOfBoundsException("getId: Index value '" + index + "' not in range [0.." + (_idList.size() - 1) + "]");
		}
		
		return (String) _idList.get(index);
	} //-- java.lang.String getId(int) 

	public java.lang.String[] getId()
	{
		int size = _idList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			// Fills a fresh array of the current size, so callers may change it without affecting
			// the list.
			mArray[index] = (String) _idList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getId() 

	public int getIdCount()
	{
		return _idList.size();
	} //-- int getIdCount() 

	public boolean isValid()
	{
		try {
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException is turned into false; other runtime failures propagate.
			return false;
		}
		return true;
	} //-- boolean isValid() 

	public java.util.Iterator iterateId()
	{
		// Iterator.remove changes the list without sending an idList event.
		return _idList.iterator();
	} //-- java.util.Iterator iterateId() 

	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Notify observers when property state changes
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
	{
		if (this.propertyChangeSupport == null) {
			return;
		}
		this.propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

	public void removeAllId()
	{
		_idList.clear();
		this.notifyPropertyChangeListeners("idList", null, _idList);
	} //-- void removeAllId() 

	public boolean removeId(java.lang.String vId)
	{
		// Uses equals to find the first match, and the event is sent whether or not an id was
		// removed.
		boolean removed = _idList.remove(vId);
		this.notifyPropertyChangeListeners("idList", null, _idList);
		return removed;
	} //-- boolean removeId(java.lang.String) 

	public java.lang.String removeIdAt(int index)
	{
		// An out-of-range index throws from ArrayList before the event is sent.
		java.lang.Object obj = _idList.remove(index);
		this.notifyPropertyChangeListeners("idList", null, _idList);
		return (String) obj;
	} //-- java.lang.String removeIdAt(int) 

	/**
	 * @param pcl
	 * @return true if the PropertyChangeListener is successfully removed
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		// True only means support exists; it does not report whether pcl was registered.
		return true;
	} //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

	public void setId(int index, java.lang.String vId)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index >= _idList.size())) {
			// The check runs before set, so nothing changes and no event fires when the index is
			// bad.
			throw new IndexOutOfBoundsException("setId: Index value '" + index + "' not in range [0.." + (_idList.size() - 1) + "]");
		}
		
		_idList.set(index, vId);
		this.notifyPropertyChangeListeners("idList", null, _idList);
	} //-- void setId(int, java.lang.String) 

	public void setId(java.lang.String[] vIdArray)
	{
		//-- copy array
		_idList.clear();
		
		// Clearing comes first, so a null array throws NullPointerException, leaving an empty list
		// and sending no event; null elements are copied as they are.
		for (int i = 0; i < vIdArray.length; i++) {
			_idList.add(vIdArray[i]);
		}
		this.notifyPropertyChangeListeners("idList", null, _idList);
	} //-- void setId(java.lang.String[]) 

	public static com.lanretro.javaperf.ui.extensions.schema.db.Dependencies unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (com.lanretro.javaperf.ui.extensions.schema.db.Dependencies) Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.db.Dependencies.class, reader);
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.Dependencies unmarshal(java.io.Reader) 

	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 

}
