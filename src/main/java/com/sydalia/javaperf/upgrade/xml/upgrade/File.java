package com.sydalia.javaperf.upgrade.xml.upgrade;

/**
 * Class File.
 * 
 * 
 * 
 */
@SuppressWarnings("all")
public class File implements java.io.Serializable {

  // ----------------/
  // - Class/Member Variables -/
  // ----------------/

  /**
   * original file name
   */
  private java.lang.String _name;

  /**
   * name of new file
   */
  private java.lang.String _newFileName;

  /**
   * full classname of class to handle this file
   */
  private java.lang.String _handler;

  /**
   * name of sub-component this file is associated with
   */
  private java.lang.String _component;

  /**
   * operation to perform on this file
   */
  private java.lang.String _operation;

  /**
   * style sheet used for upgrading this file
   */
  private java.lang.String _stylesheet;

  /**
   * Created on the first addPropertyChangeListener call and never before, so it stays null while
   * nobody listens; every notify and remove method checks for that null first.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public File() {
    // The no-argument constructor leaves every field null, so each getter returns null until a
    // setter or unmarshalling fills it in.
    super();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addPropertyChangeListener.
   * 
   * @param pcl
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    // Creating the support object on demand means an object nobody listens to carries no listener
    // state and fires no events.
    if (propertyChangeSupport == null) {
      propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    // The same listener may be added more than once, and it is then notified once for each time it
    // was added.
    propertyChangeSupport.addPropertyChangeListener(pcl);
  } // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Returns the value of field 'component'. The field 'component' has
   * the following description: name of sub-component this file is
   * associated with
   * 
   * @return the value of field 'component'.
   */
  public java.lang.String getComponent() {
    return this._component;
  } // -- java.lang.String getComponent()

  /**
   * Returns the value of field 'handler'. The field 'handler' has the
   * following description: full classname of class to handle this file
   * 
   * @return the value of field 'handler'.
   */
  public java.lang.String getHandler() {
    return this._handler;
  } // -- java.lang.String getHandler()

  /**
   * Returns the value of field 'name'. The field 'name' has the
   * following description: original file name
   * 
   * @return the value of field 'name'.
   */
  public java.lang.String getName() {
    return this._name;
  } // -- java.lang.String getName()

  /**
   * Returns the value of field 'newFileName'. The field 'newFileName'
   * has the following description: name of new file
   * 
   * @return the value of field 'newFileName'.
   */
  public java.lang.String getNewFileName() {
    return this._newFileName;
  } // -- java.lang.String getNewFileName()

  /**
   * Returns the value of field 'operation'. The field 'operation' has
   * the following description: operation to perform on this file
   * 
   * @return the value of field 'operation'.
   */
  public java.lang.String getOperation() {
    return this._operation;
  } // -- java.lang.String getOperation()

  /**
   * Returns the value of field 'stylesheet'. The field 'stylesheet' has
   * the following description: style sheet used for upgrading this file
   * 
   * @return the value of field 'stylesheet'.
   */
  public java.lang.String getStylesheet() {
    return this._stylesheet;
  } // -- java.lang.String getStylesheet()

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    try {
      // Runs the whole Castor validation; isValid reports the outcome as a boolean instead of
      // letting the exception through.
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      // Only a ValidationException becomes false; any other runtime exception still reaches the
      // caller.
      return false;
    }
    return true;
  } // -- boolean isValid()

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
    // Castor maps this object's fields to XML through its descriptors, so renaming a field or
    // accessor can change or break the output.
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
    // Sends the same document as SAX events to the given handler instead of writing text.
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
    // With no listener ever added there is nothing to fire, so setters cost only the field
    // assignment.
    if (propertyChangeSupport == null) {
      return;
    }
    // PropertyChangeSupport fires nothing when old and new values are equal and both non-null, so
    // setting a field to its current value sends no event.
    propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } // -- void notifyPropertyChangeListeners(String, Object, Object)

  /**
   * Method removePropertyChangeListener.
   * 
   * @param pcl
   * @return boolean
   */
  public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // False only means no listener was ever added; a listener that was never registered still
      // gives true when support exists.
      return false;
    }
    propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  } // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Sets the value of field 'component'. The field 'component' has the
   * following description: name of sub-component this file is
   * associated with
   * 
   * @param component the value of field 'component'.
   */
  public void setComponent(java.lang.String component) {
    // The old value is read before the assignment so the event carries both the previous and the
    // new value.
    Object oldComponent = this._component;
    this._component = component;
    notifyPropertyChangeListeners("component", oldComponent, this._component);
  } // -- void setComponent(java.lang.String)

  /**
   * Sets the value of field 'handler'. The field 'handler' has the
   * following description: full classname of class to handle this file
   * 
   * @param handler the value of field 'handler'.
   */
  public void setHandler(java.lang.String handler) {
    // Holds a class name as plain text; nothing here loads or checks that class.
    Object oldHandler = this._handler;
    this._handler = handler;
    notifyPropertyChangeListeners("handler", oldHandler, this._handler);
  } // -- void setHandler(java.lang.String)

  /**
   * Sets the value of field 'name'. The field 'name' has the following
   * description: original file name
   * 
   * @param name the value of field 'name'.
   */
  public void setName(java.lang.String name) {
    // Event property names are the plain field names without the leading underscore, and listeners
    // filtering by name depend on them.
    Object oldName = this._name;
    this._name = name;
    notifyPropertyChangeListeners("name", oldName, this._name);
  } // -- void setName(java.lang.String)

  /**
   * Sets the value of field 'newFileName'. The field 'newFileName' has
   * the following description: name of new file
   * 
   * @param newFileName the value of field 'newFileName'.
   */
  public void setNewFileName(java.lang.String newFileName) {
    // Null is accepted and stored as given; an event whose old and new values are both null still
    // fires.
    Object oldNewFileName = this._newFileName;
    this._newFileName = newFileName;
    notifyPropertyChangeListeners("newFileName", oldNewFileName, this._newFileName);
  } // -- void setNewFileName(java.lang.String)

  /**
   * Sets the value of field 'operation'. The field 'operation' has the
   * following description: operation to perform on this file
   * 
   * @param operation the value of field 'operation'.
   */
  public void setOperation(java.lang.String operation) {
    // Any string is accepted here, because operation values are only checked by validate, if at
    // all.
    Object oldOperation = this._operation;
    this._operation = operation;
    notifyPropertyChangeListeners("operation", oldOperation, this._operation);
  } // -- void setOperation(java.lang.String)

  /**
   * Sets the value of field 'stylesheet'. The field 'stylesheet' has
   * the following description: style sheet used for upgrading this
   * file
   * 
   * @param stylesheet the value of field 'stylesheet'.
   */
  public void setStylesheet(java.lang.String stylesheet) {
    // Only the stylesheet name is stored here; nothing reads or applies it in this class.
    Object oldStylesheet = this._stylesheet;
    this._stylesheet = stylesheet;
    notifyPropertyChangeListeners("stylesheet", oldStylesheet, this._stylesheet);
  } // -- void setStylesheet(java.lang.String)

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   * @return the unmarshaled com.sydalia.javaperf.upgrade.xml.upgrade.File
   */
  public static com.sydalia.javaperf.upgrade.xml.upgrade.File unmarshal(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor builds a new instance from the reader; the cast holds because the target class is
    // given explicitly.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.File) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.upgrade.xml.upgrade.File.class, reader);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.File unmarshal(java.io.Reader)

  /**
   * Method validate.
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object
   *         is an invalid instance according to the schema
   */
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    // A new Validator is created on every call, so validation keeps no state between calls.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  } // -- void validate()

}
