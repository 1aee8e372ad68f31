package com.sydalia.javaperf.instrument.conf;

/**
 * Class LoggerConfig.
 */
public class LoggerConfig implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _loggerClass.
   */
  private String _loggerClass;

  /**
   * Field _logBeginMethod.
   */
  private String _logBeginMethod;

  /**
   * Field _logEndMethod.
   */
  private String _logEndMethod;

  /**
   * Stays null until the first listener is added; the notify and remove methods check for that
   * null before use.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public LoggerConfig() {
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
    // Support is created on demand, so objects that never get listeners do not allocate it.
    if (this.propertyChangeSupport == null) {
      this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    this.propertyChangeSupport.addPropertyChangeListener(pcl);
  }

  /**
   * Returns the value of field 'logBeginMethod'.
   * 
   * @return the value of field 'LogBeginMethod'.
   */
  public String getLogBeginMethod() {
    return this._logBeginMethod;
  }

  /**
   * Returns the value of field 'logEndMethod'.
   * 
   * @return the value of field 'LogEndMethod'.
   */
  public String getLogEndMethod() {
    return this._logEndMethod;
  }

  /**
   * Returns the value of field 'loggerClass'.
   * 
   * @return the value of field 'LoggerClass'.
   */
  public String getLoggerClass() {
    return this._loggerClass;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    // Any validation failure becomes false and its message is lost; call validate to get the
    // exception.
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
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
    // Without a registered listener the support object is null, so the event is skipped rather
    // than dereferenced.
    if (this.propertyChangeSupport == null) {
      return;
    }
    propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  }

  /**
   * Method removePropertyChangeListener.
   * 
   * @param pcl
   * @return whether or not removal was successful
   */
  public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
    // False means no listener was ever added; true does not confirm that this particular listener
    // was present.
    if (this.propertyChangeSupport == null) {
      return false;
    }
    this.propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  }

  /**
   * Sets the value of field 'logBeginMethod'.
   * 
   * @param logBeginMethod the value of field 'logBeginMethod'.
   */
  public void setLogBeginMethod(final String logBeginMethod) {
    // Read before overwriting so listeners get the previous value; PropertyChangeSupport fires
    // nothing when old and new are equal and non-null.
    Object oldLogBeginMethod = this._logBeginMethod;
    this._logBeginMethod = logBeginMethod;
    notifyPropertyChangeListeners("logBeginMethod", oldLogBeginMethod, this._logBeginMethod);
  }

  /**
   * Sets the value of field 'logEndMethod'.
   * 
   * @param logEndMethod the value of field 'logEndMethod'.
   */
  public void setLogEndMethod(final String logEndMethod) {
    Object oldLogEndMethod = this._logEndMethod;
    this._logEndMethod = logEndMethod;
    notifyPropertyChangeListeners("logEndMethod", oldLogEndMethod, this._logEndMethod);
  }

  /**
   * Sets the value of field 'loggerClass'.
   * 
   * @param loggerClass the value of field 'loggerClass'.
   */
  public void setLoggerClass(final String loggerClass) {
    Object oldLoggerClass = this._loggerClass;
    this._loggerClass = loggerClass;
    notifyPropertyChangeListeners("loggerClass", oldLoggerClass, this._loggerClass);
  }

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is
   *           thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
   *           according to the schema
   * @return the unmarshaled com.sydalia.javaperf.instrument.conf.LoggerConfig
   */
  public static com.sydalia.javaperf.instrument.conf.LoggerConfig unmarshal(final java.io.Reader reader)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The result is cast to this class because Castor is told to build exactly this type from the
    // reader.
    return (com.sydalia.javaperf.instrument.conf.LoggerConfig) org.exolab.castor.xml.Unmarshaller
        .unmarshal(com.sydalia.javaperf.instrument.conf.LoggerConfig.class, reader);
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
