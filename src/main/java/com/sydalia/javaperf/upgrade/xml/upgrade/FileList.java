package com.sydalia.javaperf.upgrade.xml.upgrade;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class FileList.
 * 
 * 
 * 
 */
@SuppressWarnings("all")
public class FileList implements java.io.Serializable {

  // ----------------/
  // - Class/Member Variables -/
  // ----------------/

  private java.lang.String _version;

  /**
   * Field _fileList
   */
  private java.util.List _fileList;

  /**
   * Stays null until a listener is added; the list mutators then fire events only when it exists.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public FileList() {
    super();
    // The list starts empty and is never set to null, so getFileCount returns 0 rather than
    // failing on a new object.
    this._fileList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addFile.
   * 
   * @param vFile
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addFile(com.sydalia.javaperf.upgrade.xml.upgrade.File vFile)
  throws java.lang.IndexOutOfBoundsException {
    // No null or duplicate check; the same File may appear more than once, and a null entry is
    // stored as is.
    this._fileList.add(vFile);
    // List events pass null as the old value and the live list as the new one, so
    // PropertyChangeSupport always fires them. Listeners see the list after the change, not a
    // snapshot.
    notifyPropertyChangeListeners("fileList", null, _fileList);
  } // -- void addFile(com.sydalia.javaperf.upgrade.xml.upgrade.File)

  /**
   * Method addFile.
   * 
   * @param index
   * @param vFile
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addFile(int index, com.sydalia.javaperf.upgrade.xml.upgrade.File vFile)
  throws java.lang.IndexOutOfBoundsException {
    // The list's own bounds check applies: index may equal the size to append, and anything above
    // that throws IndexOutOfBoundsException.
    this._fileList.add(index, vFile);
    notifyPropertyChangeListeners("fileList", null, _fileList);
  } // -- void addFile(int, com.sydalia.javaperf.upgrade.xml.upgrade.File)

  /**
   * Method addPropertyChangeListener.
   * 
   * @param pcl
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // Created on demand so that objects nobody listens to carry no listener state.
      propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);
  } // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Method enumerateFile.
   * 
   * @return an Enumeration over all
   * com.sydalia.javaperf.upgrade.xml.upgrade.File elements
   */
  public java.util.Enumeration enumerateFile() {
    // The enumeration reads the live list, so changing the list while iterating can make later
    // reads fail.
    return Collections.enumeration(this._fileList);
  } // -- java.util.Enumeration enumerateFile()

  /**
   * Method getFile.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   * @return the value of the
   * com.sydalia.javaperf.upgrade.xml.upgrade.File at the given index
   */
  public com.sydalia.javaperf.upgrade.xml.upgrade.File getFile(int index)
  throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._fileList.size()) {
      // For an empty list the message shows the range as [0..-1].
      throw new IndexOutOfBoundsException("getFile: Index value '" + index + "' not in range [0.." + (this._fileList.size() - 1) + "]");
    }

    // The cast fails with ClassCastException if something other than a File reached the list,
    // because the list itself is untyped.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.File) _fileList.get(index);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.File getFile(int)

  /**
   * Method getFile. Returns the contents of the collection in an Array.
   * 
   * @return this collection as an Array
   */
  public com.sydalia.javaperf.upgrade.xml.upgrade.File[] getFile() {
    com.sydalia.javaperf.upgrade.xml.upgrade.File[] array = new com.sydalia.javaperf.upgrade.xml.upgrade.File[0];
    // Passing a zero-length typed array makes toArray return a new File[] of the right size; the
    // caller's array does not share storage with the list.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.File[]) this._fileList.toArray(array);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.File[] getFile()

  /**
   * Method getFileCount.
   * 
   * @return the size of this collection
   */
  public int getFileCount() {
    // Returns 0 for an empty list and never fails, because the list is created in the constructor.
    return this._fileList.size();
  } // -- int getFileCount()

  /**
   * Returns the value of field 'version'.
   * 
   * @return the value of field 'version'.
   */
  public java.lang.String getVersion() {
    return this._version;
  } // -- java.lang.String getVersion()

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    try {
      // Only ValidationException is turned into false; any other exception still propagates.
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  } // -- boolean isValid()

  /**
   * Method iterateFile.
   * 
   * @return an Iterator over all
   * com.sydalia.javaperf.upgrade.xml.upgrade.File elements
   */
  public java.util.Iterator iterateFile() {
    // The iterator's remove changes the list directly and fires no property event.
    return this._fileList.iterator();
  } // -- java.util.Iterator iterateFile()

  /**
   * Method marshal.
   * 
   * @param out
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   */
  public void marshal(java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Marshals the version and every File in list order.
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  } // -- void marshal(java.io.Writer)

  /**
   * Method marshal.
   * 
   * @param handler
   * @throws java.io.IOException if an IOException occurs during
   *         marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   */
  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  } // -- void marshal(org.xml.sax.ContentHandler)

  /**
   * Method notifyPropertyChangeListeners.
   * 
   * @param fieldName
   * @param oldValue
   * @param newValue
   */
  protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
    // No listener means no work, so mutators stay cheap when unobserved.
    if (propertyChangeSupport == null) {
      return;
    }
    propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } // -- void notifyPropertyChangeListeners(String, Object, Object)

  /**
   * Method removeAllFile.
   */
  public void removeAllFile() {
    // Fires an event even when the list was already empty.
    this._fileList.clear();
    notifyPropertyChangeListeners("fileList", null, _fileList);
  } // -- void removeAllFile()

  /**
   * Method removeFile.
   * 
   * @param vFile
   * @return true if the object was removed from the collection.
   */
  public boolean removeFile(com.sydalia.javaperf.upgrade.xml.upgrade.File vFile) {
    // Matches by File.equals, which is not overridden, so only the same instance is removed. The
    // event fires even when nothing was removed.
    boolean removed = _fileList.remove(vFile);
    notifyPropertyChangeListeners("fileList", null, _fileList);
    return removed;
  } // -- boolean removeFile(com.sydalia.javaperf.upgrade.xml.upgrade.File)

  /**
   * Method removeFileAt.
   * 
   * @param index
   * @return the element removed from the collection
   */
  public com.sydalia.javaperf.upgrade.xml.upgrade.File removeFileAt(int index) {
    // Uses the int overload of remove, so the argument is a position, not an element; an
    // out-of-range index throws before any event fires.
    java.lang.Object obj = this._fileList.remove(index);
    notifyPropertyChangeListeners("fileList", null, _fileList);
    return (com.sydalia.javaperf.upgrade.xml.upgrade.File) obj;
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.File removeFileAt(int)

  /**
   * Method removePropertyChangeListener.
   * 
   * @param pcl
   * @return boolean
   */
  public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // False only means no listener was ever added; it does not mean this listener was missing.
      return false;
    }
    propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  } // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Method setFile.
   * 
   * @param index
   * @param vFile
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void setFile(int index, com.sydalia.javaperf.upgrade.xml.upgrade.File vFile)
  throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._fileList.size()) {
      // This explicit check keeps set from growing the list; the valid range is 0 to size minus 1.
      throw new IndexOutOfBoundsException("setFile: Index value '" + index + "' not in range [0.." + (this._fileList.size() - 1) + "]");
    }

    this._fileList.set(index, vFile);
    notifyPropertyChangeListeners("fileList", null, _fileList);
  } // -- void setFile(int, com.sydalia.javaperf.upgrade.xml.upgrade.File)

  /**
   * Method setFile.
   * 
   * @param vFileArray
   */
  public void setFile(com.sydalia.javaperf.upgrade.xml.upgrade.File[] vFileArray) {
    //-- copy array
    _fileList.clear();

    // The array's entries are copied one by one, so later changes to the array do not affect the
    // list. A null array throws NullPointerException after the list has already been cleared,
    // leaving it empty.
    for (int i = 0; i < vFileArray.length; i++) {
      this._fileList.add(vFileArray[i]);
    }
    // A single event follows the whole replacement, not one per element.
    notifyPropertyChangeListeners("fileList", null, _fileList);
  } // -- void setFile(com.sydalia.javaperf.upgrade.xml.upgrade.File[])

  /**
   * Sets the value of field 'version'.
   * 
   * @param version the value of field 'version'.
   */
  public void setVersion(java.lang.String version) {
    // Old value captured before the assignment so listeners can compare both values.
    Object oldVersion = this._version;
    this._version = version;
    notifyPropertyChangeListeners("version", oldVersion, this._version);
  } // -- void setVersion(java.lang.String)

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   * @return the unmarshaled
   * com.sydalia.javaperf.upgrade.xml.upgrade.FileList
   */
  public static com.sydalia.javaperf.upgrade.xml.upgrade.FileList unmarshal(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor builds the list and its File children in document order.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.FileList) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.upgrade.xml.upgrade.FileList.class, reader);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.FileList unmarshal(java.io.Reader)

  /**
   * Method validate.
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object
   *         is an invalid instance according to the schema
   */
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    // Validation covers this object and, through Castor's descriptors, the Files it holds.
    validator.validate(this);
  } // -- void validate()

}
