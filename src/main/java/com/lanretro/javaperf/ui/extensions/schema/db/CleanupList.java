/*
 * Holds an ordered list of file strings as a bean that Castor converts to and from XML. Every
 * mutator changes the one ArrayList and then reports a "fileList" property event. That event's old
 * value is null and its new value is the live list itself, so listeners must read the list rather
 * than keep it. Listener support is created only when the first listener is added, and until then
 * notifications are skipped. Serialization goes through Castor's Marshaller and Unmarshaller, and
 * validate runs Castor's Validator, which isValid turns into a boolean.
 */
package com.lanretro.javaperf.ui.extensions.schema.db;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class CleanupList.
 */
public class CleanupList implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _fileList
	 */
	private java.util.List _fileList;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;


	//----------------/
	//- Constructors -/
	//----------------/

	public CleanupList() {
		super();
		// The list starts empty rather than null, so counts, getters and iterators work on an
		// object that has no files yet.
		_fileList = new java.util.ArrayList();
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.CleanupList()


	//-----------/
	//- Methods -/
	//-----------/

	public void addFile(java.lang.String vFile)
		throws java.lang.IndexOutOfBoundsException
	{
		_fileList.add(vFile);
		// Because the old value passed is null, PropertyChangeSupport never suppresses the event
		// as an equal-value change.
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
	} //-- void addFile(java.lang.String) 

	public void addFile(int index, java.lang.String vFile)
		throws java.lang.IndexOutOfBoundsException
	{
		// There is no bounds check here: ArrayList throws IndexOutOfBoundsException for an index
		// below 0 or above size, and an index equal to size appends. For example, on a 2-item list
		// index 2 appends and index 3 throws.
		_fileList.add(index, vFile);
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
	} //-- void addFile(int, java.lang.String) 

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	} //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

	public java.util.Enumeration enumerateFile()
	{
		// The enumeration reads the live list, so changing the list through this class while
		// enumerating makes the underlying ArrayList iterator throw
		// ConcurrentModificationException.
		return java.util.Collections.enumeration(_fileList);
	} //-- java.util.Enumeration enumerateFile() 

	public java.lang.String getFile(int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index >= _fileList.size())) {
			// On an empty list the message reads range [0..-1], and with 2 files an index of 3
			// reports [0..1].
			throw new IndexOutOfBoundsException("getFile: Index value '" + index + "' not in range [0.." + (_fileList.size() - 1) + "]");
		}
		
		return (String) _fileList.get(index);
	} //-- java.lang.String getFile(int) 

	public java.lang.String[] getFile()
	{
		int size = _fileList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			// Copies the element references into a new array, so changing the returned array does
			// not change the list.
			mArray[index] = (String) _fileList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getFile() 

	public int getFileCount()
	{
		return _fileList.size();
	} //-- int getFileCount() 

	public boolean isValid()
	{
		try {
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	public java.util.Iterator iterateFile()
	{
		// Removing through this iterator changes the list without firing any property event.
		return _fileList.iterator();
	} //-- java.util.Iterator iterateFile() 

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

	public void removeAllFile()
	{
		_fileList.clear();
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
	} //-- void removeAllFile() 

	public boolean removeFile(java.lang.String vFile)
	{
		// Removes only the first equal entry, and the event fires even when nothing matched and
		// removed is false.
		boolean removed = _fileList.remove(vFile);
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
		return removed;
	} //-- boolean removeFile(java.lang.String) 

	public java.lang.String removeFileAt(int index)
	{
		// The index is not checked here: ArrayList rejects an index outside 0 to size-1 before any
		// event fires.
		java.lang.Object obj = _fileList.remove(index);
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
		return (String) obj;
	} //-- java.lang.String removeFileAt(int) 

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
		// Returns true whenever support exists, even if pcl was never registered.
		return true;
	} //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

	public void setFile(int index, java.lang.String vFile)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index >= _fileList.size())) {
			throw new IndexOutOfBoundsException("setFile: Index value '" + index + "' not in range [0.." + (_fileList.size() - 1) + "]");
		}
		
		_fileList.set(index, vFile);
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
	} //-- void setFile(int, java.lang.String) 

	public void setFile(java.lang.String[] vFileArray)
	{
		//-- copy array
		_fileList.clear();
		
		// The list is already cleared at this point, so a null array throws NullPointerException
		// and leaves the object empty with no event fired.
		for (int i = 0; i < vFileArray.length; i++) {
			_fileList.add(vFileArray[i]);
		}
		this.notifyPropertyChangeListeners("fileList", null, _fileList);
	} //-- void setFile(java.lang.String[]) 

	public static com.lanretro.javaperf.ui.extensions.schema.db.CleanupList unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds a new CleanupList from the XML on the reader, and the cast relies on it
		// returning an instance of the class passed.
		return (com.lanretro.javaperf.ui.extensions.schema.db.CleanupList) Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.db.CleanupList.class, reader);
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.CleanupList unmarshal(java.io.Reader) 

	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 

}
