package com.sydalia.javaperf.instrument.conf;

/**
 * Class Methods.
 */
public class Methods implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _clientType.
   */
  private String _clientType = "CONFIGURATION";

  /**
   * Field _captureMethod.
   */
  private CaptureMethod _captureMethod;

  /**
   * Field _methodList.
   */
  private java.util.List _methodList;

  /**
   * Field _constructorList.
   */
  private java.util.List _constructorList;

  /**
   * Lazily created by addPropertyChangeListener; events from the constructor and setters before
   * that go nowhere.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public Methods() {
    super();
    // Sets the same default as the field initializer; no listener exists yet, so nothing is
    // notified.
    setClientType("CONFIGURATION");
    // Both lists are created here and never reassigned, so the accessors can use them without null
    // checks.
    this._methodList = new java.util.ArrayList();
    this._constructorList = new java.util.ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addConstructor.
   * 
   * @param vConstructor
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   */
  public void addConstructor(final Constructor vConstructor)
      throws java.lang.IndexOutOfBoundsException {
    // List events pass null as the old value and the live list as the new one, so listeners see
    // the current contents, not a snapshot of the change.
    this._constructorList.add(vConstructor);
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
  }

  /**
   * Method addConstructor.
   * 
   * @param index
   * @param vConstructor
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   */
  public void addConstructor(final int index, final Constructor vConstructor)
      throws java.lang.IndexOutOfBoundsException {
    // ArrayList accepts index 0 through size; any other index throws before a listener is
    // notified.
    this._constructorList.add(index, vConstructor);
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
  }

  /**
   * Method addMethod.
   * 
   * @param vMethod
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   */
  public void addMethod(final Method vMethod) throws java.lang.IndexOutOfBoundsException {
    this._methodList.add(vMethod);
    notifyPropertyChangeListeners("methodList", null, this._methodList);
  }

  /**
   * Method addMethod.
   * 
   * @param index
   * @param vMethod
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   */
  public void addMethod(final int index, final Method vMethod) throws java.lang.IndexOutOfBoundsException {
    this._methodList.add(index, vMethod);
    notifyPropertyChangeListeners("methodList", null, this._methodList);
  }

  /**
   * Method addPropertyChangeListener.
   * 
   * @param pcl
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (this.propertyChangeSupport == null) {
      this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    this.propertyChangeSupport.addPropertyChangeListener(pcl);
  }

  /**
   * Method enumerateConstructor.
   * 
   * @return an Enumeration over all Constructor elements
   */
  public java.util.Enumeration enumerateConstructor() {
    // The enumeration reads the live list; changing the list while walking it may fail or give
    // mixed results.
    return java.util.Collections.enumeration(this._constructorList);
  }

  /**
   * Method enumerateMethod.
   * 
   * @return an Enumeration over all Method elements
   */
  public java.util.Enumeration enumerateMethod() {
    return java.util.Collections.enumeration(this._methodList);
  }

  /**
   * Returns the value of field 'captureMethod'.
   * 
   * @return the value of field 'CaptureMethod'.
   */
  public CaptureMethod getCaptureMethod() {
    return this._captureMethod;
  }

  /**
   * Returns the value of field 'clientType'.
   * 
   * @return the value of field 'ClientType'.
   */
  public String getClientType() {
    return this._clientType;
  }

  /**
   * Method getConstructor.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   * @return the value of the Constructor at the given index
   */
  public Constructor getConstructor(final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._constructorList.size()) {
      // For an empty list the message shows the range as [0..-1], since size minus one is -1.
      throw new IndexOutOfBoundsException(
          "getConstructor: Index value '" + index + "' not in range [0.." + (this._constructorList.size() - 1) + "]");
    }

    return (Constructor) _constructorList.get(index);
  }

  /**
   * Method getConstructor.Returns the contents of the collection in an Array.
   * 
   * @return this collection as an Array
   */
  public Constructor[] getConstructor() {
    // The zero-length array only gives toArray its element type; a new array of the list's size is
    // returned, so changes to it do not touch the list.
    Constructor[] array = new Constructor[0];
    return (Constructor[]) this._constructorList.toArray(array);
  }

  /**
   * Method getConstructorCount.
   * 
   * @return the size of this collection
   */
  public int getConstructorCount() {
    return this._constructorList.size();
  }

  /**
   * Method getMethod.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   * @return the value of the Method at the given index
   */
  public Method getMethod(final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._methodList.size()) {
      // With an empty list every index fails and the message reads [0..-1].
      throw new IndexOutOfBoundsException(
          "getMethod: Index value '" + index + "' not in range [0.." + (this._methodList.size() - 1) + "]");
    }

    return (Method) _methodList.get(index);
  }

  /**
   * Method getMethod.Returns the contents of the collection in an Array.
   * 
   * @return this collection as an Array
   */
  public Method[] getMethod() {
    // Returns a separate array; writing into it leaves the stored list unchanged.
    Method[] array = new Method[0];
    return (Method[]) this._methodList.toArray(array);
  }

  /**
   * Method getMethodCount.
   * 
   * @return the size of this collection
   */
  public int getMethodCount() {
    return this._methodList.size();
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * Method iterateConstructor.
   * 
   * @return an Iterator over all Constructor elements
   */
  public java.util.Iterator iterateConstructor() {
    // A live iterator; its remove changes the list without notifying listeners.
    return this._constructorList.iterator();
  }

  /**
   * Method iterateMethod.
   * 
   * @return an Iterator over all Method elements
   */
  public java.util.Iterator iterateMethod() {
    // Removing through this iterator bypasses the property-change events fired by the remove
    // methods.
    return this._methodList.iterator();
  }

  /**
   * Method marshal.
   * 
   * @param out
   * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is
   *           thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
   *           according to the schema
   */
  public void marshal(final java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * Method marshal.
   * 
   * @param handler
   * @throws java.io.IOException if an IOException occurs during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
   *           according to the schema
   * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is
   *           thrown during marshaling
   */
  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Method notifyPropertyChangeListeners.
   * 
   * @param fieldName
   * @param oldValue
   * @param newValue
   */
  protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
    // Nothing is fired until some listener has been registered.
    if (this.propertyChangeSupport == null) {
      return;
    }
    propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  }

  /**
   * Method removeAllConstructor.
   */
  public void removeAllConstructor() {
    // Listeners are notified even when the list was already empty.
    this._constructorList.clear();
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
  }

  /**
   * Method removeAllMethod.
   */
  public void removeAllMethod() {
    this._methodList.clear();
    notifyPropertyChangeListeners("methodList", null, this._methodList);
  }

  /**
   * Method removeConstructor.
   * 
   * @param vConstructor
   * @return true if the object was removed from the collection.
   */
  public boolean removeConstructor(final Constructor vConstructor) {
    // Removes only the first element equal to the argument. The event fires even when nothing was
    // removed.
    boolean removed = _constructorList.remove(vConstructor);
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
    return removed;
  }

  /**
   * Method removeConstructorAt.
   * 
   * @param index
   * @return the element removed from the collection
   */
  public Constructor removeConstructorAt(final int index) {
    // A bad index makes ArrayList throw before the event is fired, and no presence check is done
    // here, unlike getConstructor.
    Object obj = this._constructorList.remove(index);
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
    return (Constructor) obj;
  }

  /**
   * Method removeMethod.
   * 
   * @param vMethod
   * @return true if the object was removed from the collection.
   */
  public boolean removeMethod(final Method vMethod) {
    // Removes the first equal element; listeners are notified whether or not anything matched.
    boolean removed = _methodList.remove(vMethod);
    notifyPropertyChangeListeners("methodList", null, this._methodList);
    return removed;
  }

  /**
   * Method removeMethodAt.
   * 
   * @param index
   * @return the element removed from the collection
   */
  public Method removeMethodAt(final int index) {
    // A bad index throws from the list before notification.
    Object obj = this._methodList.remove(index);
    notifyPropertyChangeListeners("methodList", null, this._methodList);
    return (Method) obj;
  }

  /**
   * Method removePropertyChangeListener.
   * 
   * @param pcl
   * @return whether or not removal was successful
   */
  public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
    // Returns true whenever support exists, even if the listener was never added.
    if (this.propertyChangeSupport == null) {
      return false;
    }
    this.propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  }

  /**
   * Sets the value of field 'captureMethod'.
   * 
   * @param captureMethod the value of field 'captureMethod'.
   */
  public void setCaptureMethod(final CaptureMethod captureMethod) {
    Object oldCaptureMethod = this._captureMethod;
    this._captureMethod = captureMethod;
    notifyPropertyChangeListeners("captureMethod", oldCaptureMethod, this._captureMethod);
  }

  /**
   * Sets the value of field 'clientType'.
   * 
   * @param clientType the value of field 'clientType'.
   */
  public void setClientType(final String clientType) {
    Object oldClientType = this._clientType;
    this._clientType = clientType;
    notifyPropertyChangeListeners("clientType", oldClientType, this._clientType);
  }

  /**
   * Method setConstructor.
   * 
   * @param index
   * @param vConstructor
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   */
  public void setConstructor(final int index, final Constructor vConstructor) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._constructorList.size()) {
      // Rejects index equal to size, so this replaces an element and cannot append; use
      // addConstructor to grow the list.
      throw new IndexOutOfBoundsException(
          "setConstructor: Index value '" + index + "' not in range [0.." + (this._constructorList.size() - 1) + "]");
    }

    this._constructorList.set(index, vConstructor);
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
  }

  /**
   * Method setConstructor.
   * 
   * @param vConstructorArray
   */
  public void setConstructor(final Constructor[] vConstructorArray) {
    // -- copy array
    _constructorList.clear();

    // The list is already cleared, so a null array throws here and leaves the list empty. Null
    // elements are copied as given.
    for (int i = 0; i < vConstructorArray.length; i++) {
      this._constructorList.add(vConstructorArray[i]);
    }
    notifyPropertyChangeListeners("constructorList", null, this._constructorList);
  }

  /**
   * Method setMethod.
   * 
   * @param index
   * @param vMethod
   * @throws java.lang.IndexOutOfBoundsException if the index given is outside the bounds of the
   *           collection
   */
  public void setMethod(final int index, final Method vMethod) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._methodList.size()) {
      // Only existing positions can be replaced; index equal to size is rejected here.
      throw new IndexOutOfBoundsException("setMethod: Index value '" + index + "' not in range [0.."
          + (this._methodList.size() - 1) + "]");
    }

    this._methodList.set(index, vMethod);
    notifyPropertyChangeListeners("methodList", null, this._methodList);
  }

  /**
   * Method setMethod.
   * 
   * @param vMethodArray
   */
  public void setMethod(final Method[] vMethodArray) {
    // -- copy array
    _methodList.clear();

    // The old contents are gone before this loop; a null array throws and leaves the list empty
    // with no event.
    for (int i = 0; i < vMethodArray.length; i++) {
      this._methodList.add(vMethodArray[i]);
    }
    notifyPropertyChangeListeners("methodList", null, this._methodList);
  }

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is
   *           thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
   *           according to the schema
   * @return the unmarshaled com.sydalia.javaperf.instrument.conf.Methods
   */
  public static com.sydalia.javaperf.instrument.conf.Methods unmarshal(final java.io.Reader reader)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor uses the no-argument constructor, so both lists exist before elements from the reader
    // are added.
    return (com.sydalia.javaperf.instrument.conf.Methods) org.exolab.castor.xml.Unmarshaller.unmarshal(
        com.sydalia.javaperf.instrument.conf.Methods.class, reader);
  }

  /**
   * Method validate.
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
   *           according to the schema
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
