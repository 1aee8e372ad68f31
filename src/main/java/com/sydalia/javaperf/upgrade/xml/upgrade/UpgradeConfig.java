package com.sydalia.javaperf.upgrade.xml.upgrade;

import java.util.ArrayList;

/**
 * Class UpgradeConfig.
 */
public class UpgradeConfig implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.lang.String _xmlns = "http://www.sydalia.com/javaperf/Upgrade.xsd";


	/**
	 * Field _scope
	 */
	private com.sydalia.javaperf.upgrade.xml.upgrade.Scope _scope;


	/**
	 * Field _fileListList
	 */
	private java.util.List _fileListList;

	private java.beans.PropertyChangeSupport propertyChangeSupport;


	//----------------/
	//- Constructors -/
	//----------------/


	public UpgradeConfig() {
		// setXmlns fires no event here, because no listener can be registered before the
		// constructor returns.
		super();
		setXmlns("http://www.sydalia.com/javaperf/Upgrade.xsd");
		// The list is created here and never reassigned, so every list method may assume it is
		// non-null.
		_fileListList = new ArrayList();
	} //-- UpgradeConfig()


	//-----------/
	//- Methods -/
	//-----------/


	/**
	 * Method addFileList
	 *
	 *
	 *
	 * @param vFileList
	 */
	public void addFileList(FileList vFileList) throws java.lang.IndexOutOfBoundsException {
		// Listeners get null as the old value, so PropertyChangeSupport always fires; it skips an
		// event only when old and new are equal and non-null. The new value is the live list, not
		// a snapshot.
		_fileListList.add(vFileList);
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
	} //-- void addFileList(FileList)


	/**
	 * Method addFileList
	 *
	 *
	 *
	 * @param index
	 * @param vFileList
	 */
	public void addFileList(int index, FileList vFileList) throws java.lang.IndexOutOfBoundsException {
		// The list itself rejects an index outside 0..size with IndexOutOfBoundsException, before
		// any event is fired.
		_fileListList.add(index, vFileList);
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
	} //-- void addFileList(int, FileList)

	/**
	 * Registers a property change listener
	 *
	 * @param pcl
	 *            property change listener
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// The support object is created on the first registration, so an instance with no
		// listeners carries none.
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateFileList
	 *
	 *
	 *
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateFileList() {
		// The enumeration reads the live list, so changing the list while enumerating it gives
		// undefined results.
		return java.util.Collections.enumeration(_fileListList);
	} //-- java.util.Enumeration enumerateFileList()


	/**
	 * Method getFileList
	 *
	 *
	 *
	 * @param index
	 * @return FileList
	 */
	public FileList getFileList(int index) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= _fileListList.size())
			throw new IndexOutOfBoundsException("getFileList: Index value '" + index + "' not in range [0.."
					+ (_fileListList.size() - 1) + "]");

		// The cast fails with ClassCastException if a non-FileList element reached the list
		// through the raw List type.
		return (FileList) _fileListList.get(index);
	} //-- FileList getFileList(int)


	/**
	 * Method getFileList
	 *
	 *
	 *
	 * @return FileList
	 */
	public FileList[] getFileList() {
		// A zero-length array lets toArray allocate a FileList[] of the right size. The result is
		// a new array, so changing it leaves the list unchanged.
		FileList[] array = new FileList[0];
		return (FileList[]) _fileListList.toArray(array);
	} //-- FileList[] getFileList()


	/**
	 * Method getFileListCount
	 *
	 *
	 *
	 * @return int
	 */
	public int getFileListCount() {
		return _fileListList.size();
	} //-- int getFileListCount()


	/**
	 * Returns the value of field 'scope'.
	 *
	 * @return the value of field 'Scope'.
	 */
	public com.sydalia.javaperf.upgrade.xml.upgrade.Scope getScope() {
		return this._scope;
	} //-- com.sydalia.javaperf.upgrade.xml.upgrade.Scope getScope()


	/**
	 * Returns the value of field 'xmlns'.
	 *
	 * @return the value of field 'Xmlns'.
	 */
	public java.lang.String getXmlns() {
		return this._xmlns;
	} //-- java.lang.String getXmlns()


	/**
	 * Method isValid
	 *
	 *
	 *
	 * @return boolean
	 */
	public boolean isValid() {
		// Only ValidationException means invalid. Any runtime exception thrown by the validator
		// still propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid()


	/**
	 * Method iterateFileList
	 *
	 *
	 *
	 * @return Iterator
	 */
	public java.util.Iterator iterateFileList() {
		return _fileListList.iterator();
	} //-- java.util.Iterator iterateFileList()


	/**
	 * Method marshal
	 *
	 *
	 *
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)


	/**
	 * Method marshal
	 *
	 *
	 *
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Notify any listeners of property changes
	 *
	 * @param fieldname
	 *            name of field that had a change on it
	 * @param old
	 *            old value of the field
	 * @param newval
	 *            new value of the field
	 */
	protected void notifyPropertyChangeListeners(String fieldname, Object old, Object newval) {
		// With no listener ever registered, the change is silently dropped.
		if (this.propertyChangeSupport == null) {
			return;
		}
		this.propertyChangeSupport.firePropertyChange(fieldname, old, newval);
	}

	/**
	 * Method removeAllFileList
	 *
	 */
	public void removeAllFileList() {
		_fileListList.clear();
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
	} //-- void removeAllFileList()


	/**
	 * Method removeFileList
	 *
	 *
	 *
	 * @param vFileList
	 * @return boolean
	 */
	public boolean removeFileList(FileList vFileList) {
		// Listeners are notified even when nothing was removed.
		boolean removed = _fileListList.remove(vFileList);
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
		return removed;
	} //-- boolean removeFileList(FileList)


	/**
	 * Method removeFileListAt
	 *
	 *
	 *
	 * @param index
	 * @return FileList
	 */
	public FileList removeFileListAt(int index) {
		// There is no explicit bounds check here. A bad index throws IndexOutOfBoundsException
		// from the list itself, and no event is fired.
		java.lang.Object obj = _fileListList.remove(index);
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
		return (FileList) obj;
	} //-- FileList removeFileListAt(int)

	/**
	 * Unregisters a property change listener; returns false if none was ever
	 * registered
	 *
	 * @param pcl
	 *            property change listener
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		// A false return only means that no support object exists. If the support exists, the
		// result is true even when this listener was not registered.
		if (this.propertyChangeSupport == null) {
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Method setFileList
	 *
	 *
	 *
	 * @param index
	 * @param vFileList
	 */
	public void setFileList(int index, FileList vFileList) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= _fileListList.size())
			throw new IndexOutOfBoundsException("setFileList: Index value '" + index + "' not in range [0.."
					+ (_fileListList.size() - 1) + "]");

		// A null value is stored as given; there is no null check.
		_fileListList.set(index, vFileList);
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
	} //-- void setFileList(int, FileList)


	/**
	 * Method setFileList
	 *
	 *
	 *
	 * @param vFileListArray
	 */
	public void setFileList(FileList[] vFileListArray) {
		//-- copy array
		_fileListList.clear();

		// The list is cleared first, so a null array throws NullPointerException after the old
		// contents are already gone.
		for (int i = 0; i < vFileListArray.length; i++) {
			_fileListList.add(vFileListArray[i]);
		}
		notifyPropertyChangeListeners("fileListList", null, _fileListList);
	} //-- void setFileList(FileList[])


	/**
	 * Sets the value of field 'scope'.
	 *
	 * @param scope
	 *            the value of field 'scope'.
	 */
	public void setScope(com.sydalia.javaperf.upgrade.xml.upgrade.Scope scope) {
		// The old value is captured before assignment so listeners see the real transition. No
		// event fires if the old and new values are equal and non-null.
		java.lang.Object oldscope = _scope;
		this._scope = scope;
		notifyPropertyChangeListeners("scope", oldscope, _scope);
	} //-- void setScope(com.sydalia.javaperf.upgrade.xml.upgrade.Scope)


	/**
	 * Sets the value of field 'xmlns'.
	 *
	 * @param xmlns
	 *            the value of field 'xmlns'.
	 */
	public void setXmlns(java.lang.String xmlns) {
		java.lang.Object oldxmlns = _xmlns;
		this._xmlns = xmlns;
		notifyPropertyChangeListeners("xmlns", oldxmlns, _xmlns);
	} //-- void setXmlns(java.lang.String)


	/**
	 * Method unmarshal
	 *
	 *
	 *
	 * @param reader
	 * @return UpgradeConfig
	 */
	public static UpgradeConfig unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor maps the XML to this class. A malformed document raises MarshalException, and a
		// document that breaks schema constraints raises ValidationException.
		return (UpgradeConfig) org.exolab.castor.xml.Unmarshaller.unmarshal(UpgradeConfig.class, reader);
	} //-- UpgradeConfig unmarshal(java.io.Reader)


	/**
	 * Method validate
	 *
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()


}
