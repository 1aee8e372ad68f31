package com.sydalia.javaperf.instrument.conf;

/**
 * Class Method.
 */
public class Method implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _clientType.
   */
  private String _clientType = "CONFIGURATION";

  /**
   * Field _name.
   */
  private String _name;

  /**
   * Field _params.
   */
  private Params _params;

  /**
   * Field _captureParamIndex.
   */
  private String _captureParamIndex;

  /**
   * Field _invocationType.
   */
  private String _invocationType;

  /**
   * Field _applyToSubtypes.
   */
  private boolean _applyToSubtypes;

  /**
   * keeps track of state for field: _applyToSubtypes
   */
  private boolean _has_applyToSubtypes;

  /**
   * Field _applyToImplementations.
   */
  private boolean _applyToImplementations;

  /**
   * keeps track of state for field: _applyToImplementations
   */
  private boolean _has_applyToImplementations;

  /**
   * Field _annotationName.
   */
  private String _annotationName;

  /**
   * Null until a listener is added; setters called earlier, including the one in the constructor,
   * notify nobody.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public Method() {
    super();
    // Repeats the field initializer through the setter; no listener can exist yet inside the
    // constructor, so no event results. Both places must be changed together to keep the default
    // consistent.
    setClientType("CONFIGURATION");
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
    if (this.propertyChangeSupport == null) {
      this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    this.propertyChangeSupport.addPropertyChangeListener(pcl);
  }

  /**
   * Method deleteApplyToImplementations
   */
  public void deleteApplyToImplementations() {
    // Clears only the presence flag; the boolean keeps its old value, which the getters still
    // return after the delete.
    this._has_applyToImplementations = false;
    notifyPropertyChangeListeners("applyToImplementations", (_applyToImplementations ? Boolean.TRUE : Boolean.FALSE),
        null);
  }

  /**
   * Method deleteApplyToSubtypes
   */
  public void deleteApplyToSubtypes() {
    // Same rule as deleteApplyToImplementations: hasApplyToSubtypes becomes false but
    // isApplyToSubtypes returns the last value set.
    this._has_applyToSubtypes = false;
    notifyPropertyChangeListeners("applyToSubtypes", (_applyToSubtypes ? Boolean.TRUE : Boolean.FALSE), null);
  }

  /**
   * Returns the value of field 'annotationName'.
   * 
   * @return the value of field 'AnnotationName'.
   */
  public String getAnnotationName() {
    return this._annotationName;
  }

  /**
   * Returns the value of field 'applyToImplementations'.
   * 
   * @return the value of field 'ApplyToImplementations'.
   */
  public boolean getApplyToImplementations() {
    return this._applyToImplementations;
  }

  /**
   * Returns the value of field 'applyToSubtypes'.
   * 
   * @return the value of field 'ApplyToSubtypes'.
   */
  public boolean getApplyToSubtypes() {
    return this._applyToSubtypes;
  }

  /**
   * Returns the value of field 'captureParamIndex'.
   * 
   * @return the value of field 'CaptureParamIndex'.
   */
  public String getCaptureParamIndex() {
    return this._captureParamIndex;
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
   * Returns the value of field 'invocationType'.
   * 
   * @return the value of field 'InvocationType'.
   */
  public String getInvocationType() {
    return this._invocationType;
  }

  /**
   * Returns the value of field 'name'.
   * 
   * @return the value of field 'Name'.
   */
  public String getName() {
    return this._name;
  }

  /**
   * Returns the value of field 'params'.
   * 
   * @return the value of field 'Params'.
   */
  public Params getParams() {
    return this._params;
  }

  /**
   * Method hasApplyToImplementations
   * 
   * @return has_applyToImplementations
   */
  public boolean hasApplyToImplementations() {
    // The primitive field cannot tell unset from false, so callers check this flag to know whether
    // the value was given.
    return this._has_applyToImplementations;
  }

  /**
   * Method hasApplyToSubtypes
   * 
   * @return has_applyToSubtypes
   */
  public boolean hasApplyToSubtypes() {
    return this._has_applyToSubtypes;
  }

  /**
   * Returns the value of field 'applyToImplementations'.
   * 
   * @return boolean
   */
  public boolean isApplyToImplementations() {
    return this._applyToImplementations;
  }

  /**
   * Returns the value of field 'applyToSubtypes'.
   * 
   * @return boolean
   */
  public boolean isApplyToSubtypes() {
    return this._applyToSubtypes;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    // Collapses validation to a boolean; the reason for a failure is only available from validate.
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
    // Skips firing while no listener has been added, since the support object is created lazily.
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
    // Returns false only if support was never created, not when the listener is unknown.
    if (this.propertyChangeSupport == null) {
      return false;
    }
    this.propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  }

  /**
   * Sets the value of field 'annotationName'.
   * 
   * @param annotationName the value of field 'annotationName'.
   */
  public void setAnnotationName(final String annotationName) {
    Object oldAnnotationName = this._annotationName;
    this._annotationName = annotationName;
    notifyPropertyChangeListeners("annotationName", oldAnnotationName, this._annotationName);
  }

  /**
   * Sets the value of field 'applyToImplementations'.
   * 
   * @param applyToImplementations the value of field 'applyToImplementations'.
   */
  public void setApplyToImplementations(final boolean applyToImplementations) {
    // Old value boxed before assignment so the event reports the change; equal values produce no
    // event from PropertyChangeSupport.
    Object oldApplyToImplementations = (this._applyToImplementations ? Boolean.TRUE : Boolean.FALSE);
    this._applyToImplementations = applyToImplementations;
    // Marks presence even when false is set, so the value counts as explicit.
    this._has_applyToImplementations = true;
    notifyPropertyChangeListeners("applyToImplementations", oldApplyToImplementations,
        (this._applyToImplementations ? Boolean.TRUE : Boolean.FALSE));
  }

  /**
   * Sets the value of field 'applyToSubtypes'.
   * 
   * @param applyToSubtypes the value of field 'applyToSubtypes'.
   */
  public void setApplyToSubtypes(final boolean applyToSubtypes) {
    Object oldApplyToSubtypes = (this._applyToSubtypes ? Boolean.TRUE : Boolean.FALSE);
    this._applyToSubtypes = applyToSubtypes;
    // Any call, including one with false, sets the presence flag read by hasApplyToSubtypes.
    this._has_applyToSubtypes = true;
    notifyPropertyChangeListeners("applyToSubtypes", oldApplyToSubtypes,
        (this._applyToSubtypes ? Boolean.TRUE : Boolean.FALSE));
  }

  /**
   * Sets the value of field 'captureParamIndex'.
   * 
   * @param captureParamIndex the value of field 'captureParamIndex'.
   */
  public void setCaptureParamIndex(final String captureParamIndex) {
    Object oldCaptureParamIndex = this._captureParamIndex;
    this._captureParamIndex = captureParamIndex;
    notifyPropertyChangeListeners("captureParamIndex", oldCaptureParamIndex, this._captureParamIndex);
  }

  /**
   * Sets the value of field 'clientType'.
   * 
   * @param clientType the value of field 'clientType'.
   */
  public void setClientType(final String clientType) {
    // Accepts null, replacing the default of CONFIGURATION; nothing here restores it.
    Object oldClientType = this._clientType;
    this._clientType = clientType;
    notifyPropertyChangeListeners("clientType", oldClientType, this._clientType);
  }

  /**
   * Sets the value of field 'invocationType'.
   * 
   * @param invocationType the value of field 'invocationType'.
   */
  public void setInvocationType(final String invocationType) {
    Object oldInvocationType = this._invocationType;
    this._invocationType = invocationType;
    notifyPropertyChangeListeners("invocationType", oldInvocationType, this._invocationType);
  }

  /**
   * Sets the value of field 'name'.
   * 
   * @param name the value of field 'name'.
   */
  public void setName(final String name) {
    Object oldName = this._name;
    this._name = name;
    notifyPropertyChangeListeners("name", oldName, this._name);
  }

  /**
   * Sets the value of field 'params'.
   * 
   * @param params the value of field 'params'.
   */
  public void setParams(final Params params) {
    Object oldParams = this._params;
    this._params = params;
    notifyPropertyChangeListeners("params", oldParams, this._params);
  }

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is
   *           thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
   *           according to the schema
   * @return the unmarshaled com.sydalia.javaperf.instrument.conf.Method
   */
  public static com.sydalia.javaperf.instrument.conf.Method unmarshal(final java.io.Reader reader)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor instantiates through the no-argument constructor, so clientType starts as
    // CONFIGURATION unless the input sets it.
    return (com.sydalia.javaperf.instrument.conf.Method) org.exolab.castor.xml.Unmarshaller.unmarshal(
        com.sydalia.javaperf.instrument.conf.Method.class, reader);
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
