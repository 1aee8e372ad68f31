package com.sydalia.javaperf.upgrade.xml.upgrade;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class RequiredParameters.
 * 
 * 
 * 
 */
@SuppressWarnings("all")
public class RequiredParameters implements java.io.Serializable {

  // ----------------/
  // - Class/Member Variables -/
  // ----------------/

  /**
   * version number of installation that requires above set of
   * parameters
   */
  private java.lang.String _installationType;

  /**
   * name of a required parameter
   */
  private java.util.List _parameterList;

  /**
   * Null until the first listener is registered.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public RequiredParameters() {
    super();
    // Starts empty, never null, so the count and array methods work on a new object.
    this._parameterList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addParameter.
   * 
   * @param vParameter
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addParameter(java.lang.String vParameter)
  throws java.lang.IndexOutOfBoundsException {
    // Duplicate and null names are stored as given; the list keeps insertion order.
    this._parameterList.add(vParameter);
    // The new value is the live list and the old value is always null, so the event always fires
    // and reflects the state after the change.
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
  } // -- void addParameter(java.lang.String)

  /**
   * Method addParameter.
   * 
   * @param index
   * @param vParameter
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addParameter(int index, java.lang.String vParameter)
  throws java.lang.IndexOutOfBoundsException {
    // An index equal to the size appends; anything above that throws IndexOutOfBoundsException
    // from the list itself.
    this._parameterList.add(index, vParameter);
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
  } // -- void addParameter(int, java.lang.String)

  /**
   * Method addPropertyChangeListener.
   * 
   * @param pcl
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // Created on demand the first time a listener is added.
      propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);
  } // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Method enumerateParameter.
   * 
   * @return an Enumeration over all java.lang.String elements
   */
  public java.util.Enumeration enumerateParameter() {
    // Backed by the live list; changing it during enumeration can make later reads fail.
    return Collections.enumeration(this._parameterList);
  } // -- java.util.Enumeration enumerateParameter()

  /**
   * Returns the value of field 'installationType'. The field
   * 'installationType' has the following description: version number
   * of installation that requires above set of parameters
   * 
   * @return the value of field 'installationType'.
   */
  public java.lang.String getInstallationType() {
    // May be null when no value was set or unmarshalled.
    return this._installationType;
  } // -- java.lang.String getInstallationType()

  /**
   * Method getParameter.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   * @return the value of the java.lang.String at the given index
   */
  public java.lang.String getParameter(int index)
  throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._parameterList.size()) {
      // For an empty list the message shows the range as [0..-1].
      throw new IndexOutOfBoundsException("getParameter: Index value '" + index + "' not in range [0.." + (this._parameterList.size() - 1) + "]");
    }

    // The cast depends on only Strings entering the untyped list, which the typed add and set
    // methods ensure.
    return (java.lang.String) _parameterList.get(index);
  } // -- java.lang.String getParameter(int)

  /**
   * Method getParameter. Returns the contents of the collection in an Array.
   * 
   * @return this collection as an Array
   */
  public java.lang.String[] getParameter() {
    java.lang.String[] array = new java.lang.String[0];
    // The zero-length String[] makes toArray allocate a new String[] of exact size, separate from
    // the list.
    return (java.lang.String[]) this._parameterList.toArray(array);
  } // -- java.lang.String[] getParameter()

  /**
   * Method getParameterCount.
   * 
   * @return the size of this collection
   */
  public int getParameterCount() {
    // 0 for a new object.
    return this._parameterList.size();
  } // -- int getParameterCount()

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    try {
      // Only ValidationException is caught; other failures still reach the caller.
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  } // -- boolean isValid()

  /**
   * Method iterateParameter.
   * 
   * @return an Iterator over all java.lang.String elements
   */
  public java.util.Iterator iterateParameter() {
    // Removing through this iterator changes the list without firing a property event.
    return this._parameterList.iterator();
  } // -- java.util.Iterator iterateParameter()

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
    // Writes installationType and each parameter in list order.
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
    // Sends the same content as SAX events to the handler.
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
    if (propertyChangeSupport == null) {
      // No listener means the mutators do nothing extra.
      return;
    }
    // Scalar events with equal non-null old and new values are not delivered by
    // PropertyChangeSupport.
    propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } // -- void notifyPropertyChangeListeners(String, Object, Object)

  /**
   * Method removeAllParameter.
   */
  public void removeAllParameter() {
    // Fires even if the list was already empty.
    this._parameterList.clear();
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
  } // -- void removeAllParameter()

  /**
   * Method removeParameter.
   * 
   * @param vParameter
   * @return true if the object was removed from the collection.
   */
  public boolean removeParameter(java.lang.String vParameter) {
    // Matches by String.equals and removes only the first equal entry; the event fires even when
    // nothing was removed.
    boolean removed = _parameterList.remove(vParameter);
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
    return removed;
  } // -- boolean removeParameter(java.lang.String)

  /**
   * Method removeParameterAt.
   * 
   * @param index
   * @return the element removed from the collection
   */
  public java.lang.String removeParameterAt(int index) {
    // The int parameter selects remove(int), so this removes by position, not by value.
    java.lang.Object obj = this._parameterList.remove(index);
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
    return (java.lang.String) obj;
  } // -- java.lang.String removeParameterAt(int)

  /**
   * Method removePropertyChangeListener.
   * 
   * @param pcl
   * @return boolean
   */
  public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // False only when no listener was ever added.
      return false;
    }
    propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  } // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Sets the value of field 'installationType'. The field
   * 'installationType' has the following description: version number
   * of installation that requires above set of parameters
   * 
   * @param installationType the value of field 'installationType'.
   */
  public void setInstallationType(java.lang.String installationType) {
    Object oldInstallationType = this._installationType;
    this._installationType = installationType;
    // Any string, including null, is stored; its format is not checked here.
    notifyPropertyChangeListeners("installationType", oldInstallationType, this._installationType);
  } // -- void setInstallationType(java.lang.String)

  /**
   * Method setParameter.
   * 
   * @param index
   * @param vParameter
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void setParameter(int index, java.lang.String vParameter)
  throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._parameterList.size()) {
      // This check keeps set from growing the list; only indexes from 0 to size minus 1 are
      // accepted.
      throw new IndexOutOfBoundsException("setParameter: Index value '" + index + "' not in range [0.." + (this._parameterList.size() - 1) + "]");
    }

    this._parameterList.set(index, vParameter);
    // One event follows the replacement, with the live list as the new value.
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
  } // -- void setParameter(int, java.lang.String)

  /**
   * Method setParameter.
   * 
   * @param vParameterArray
   */
  public void setParameter(java.lang.String[] vParameterArray) {
    //-- copy array
    _parameterList.clear();

    // Copies the array's elements, so later changes to the array do not reach the list. A null
    // array throws only after the list has been cleared.
    for (int i = 0; i < vParameterArray.length; i++) {
      this._parameterList.add(vParameterArray[i]);
    }
    // A single event for the whole replacement.
    notifyPropertyChangeListeners("parameterList", null, _parameterList);
  } // -- void setParameter(java.lang.String[])

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   * @return the unmarshaled
   * com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters
   */
  public static com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters unmarshal(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor builds a new instance; the explicit target class makes the cast hold.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters.class, reader);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters unmarshal(java.io.Reader)

  /**
   * Method validate.
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object
   *         is an invalid instance according to the schema
   */
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    // A fresh Validator is used on each call.
    validator.validate(this);
  } // -- void validate()

}
