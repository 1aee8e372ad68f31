package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound XML holder describing a method to capture. The two boolean options each have a
 * "has" flag, so an explicitly set false can be told apart from the default.
 */
public class CaptureMethod implements java.io.Serializable {
    public CaptureMethod() {
        // Sets clientType to the same "CONFIGURATION" default as the field initializer. No
        // listener exists yet, so no event fires.
        setClientType("CONFIGURATION");
    }
    //-----------/
    //- Methods -/
    //-----------/
    public void addPropertyChangeListener(final PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
                // Support is created only when the first listener is added, and notifications are
                // dropped until then.
                propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    public void deleteApplyToImplementations()
    {
        // Only the "has" flag is cleared. The stored boolean keeps its last value, so
        // isApplyToImplementations may still return true afterwards. The event reports that kept
        // value as old and null as new.
        this._has_applyToImplementations= false;
        notifyPropertyChangeListeners("applyToImplementations", (this._applyToImplementations ? Boolean.TRUE
                : Boolean.FALSE), null);
    }
    public void deleteApplyToSubtypes()
    {
        // Works like deleteApplyToImplementations: the value is kept and only its presence flag is
        // reset.
        this._has_applyToSubtypes= false;
        notifyPropertyChangeListeners("applyToSubtypes", (this._applyToSubtypes ? Boolean.TRUE : Boolean.FALSE),
                null);
    }
    /**
     * Returns the value of field 'annotationName'.
     * 
     * @return the value of field 'AnnotationName'.
     */
    public java.lang.String getAnnotationName()
    {
        return this._annotationName;
    }
    /**
     * Returns the value of field 'applyToImplementations'.
     * 
     * @return the value of field 'ApplyToImplementations'.
     */
    public boolean getApplyToImplementations()
    {
        // Returns false both for an explicit false and for a value that was never set. Use
        // hasApplyToImplementations to tell these apart.
        return this._applyToImplementations;
    }
    /**
     * Returns the value of field 'applyToSubtypes'.
     * 
     * @return the value of field 'ApplyToSubtypes'.
     */
    public boolean getApplyToSubtypes()
    {
        return this._applyToSubtypes;
    }
    /**
     * Returns the value of field 'captureParamIndex'.
     * 
     * @return the value of field 'CaptureParamIndex'.
     */
    public java.lang.String getCaptureParamIndex()
    {
        // The index is held as a String. This class does no numeric parsing or range check on it.
        return this._captureParamIndex;
    }
    /**
     * Returns the value of field 'clientType'.
     * 
     * @return the value of field 'ClientType'.
     */
    public java.lang.String getClientType()
    {
        return this._clientType;
    }
    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    }
    /**
     * Returns the value of field 'params'.
     * 
     * @return the value of field 'Params'.
     */
    public com.sydalia.javaperf.instrument.conf.Params getParams()
    {
        return this._params;
    }
    /**
     * Method hasApplyToImplementations.
     * 
     * @return true if at least one ApplyToImplementations has
     * been added
     */
    public boolean hasApplyToImplementations()
    {
        // True after any setApplyToImplementations call, including one with false. It is reset
        // only by deleteApplyToImplementations.
        return this._has_applyToImplementations;
    }
    /**
     * Method hasApplyToSubtypes.
     * 
     * @return true if at least one ApplyToSubtypes has been added
     */
    public boolean hasApplyToSubtypes()
    {
        return this._has_applyToSubtypes;
    }
    /**
     * Returns the value of field 'applyToImplementations'.
     * 
     * @return the value of field 'ApplyToImplementations'.
     */
    public boolean isApplyToImplementations()
    {
        // Same value as getApplyToImplementations. Both accessors exist for bean-style access.
        return this._applyToImplementations;
    }
    /**
     * Returns the value of field 'applyToSubtypes'.
     * 
     * @return the value of field 'ApplyToSubtypes'.
     */
    public boolean isApplyToSubtypes()
    {
        return this._applyToSubtypes;
    }
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Reports schema validity as a boolean. Only ValidationException is turned into false.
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
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue,
            final Object newValue) {
        if (propertyChangeSupport == null) {
                return;
            }
            // PropertyChangeSupport suppresses the event when old and new are equal and non-null.
            // So setting a field to its current value fires nothing.
            propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }
    /**
     * 
     * 
     * @param pcl
     * @return true if the PropertyChangeListener is successfully removed
     */
    public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
                // False only if no listener was ever added. Otherwise it returns true whether or
                // not pcl was present.
                return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    /**
     * Sets the value of field 'annotationName'.
     * 
     * @param annotationName the value of field 'annotationName'.
     */
    public void setAnnotationName(final java.lang.String annotationName) {
        java.lang.Object oldAnnotationName = this._annotationName;
        this._annotationName = annotationName;
        notifyPropertyChangeListeners("annotationName", oldAnnotationName, _annotationName);
    }
    /**
     * Sets the value of field 'applyToImplementations'.
     * 
     * @param applyToImplementations the value of field
     * 'applyToImplementations'.
     */
    public void setApplyToImplementations(final boolean applyToImplementations) {
        // The old primitive is boxed because PropertyChangeSupport works with Objects. Equal boxed
        // values mean re-setting the same boolean fires no event.
        java.lang.Object oldApplyToImplementations = this._applyToImplementations ? Boolean.TRUE : Boolean.FALSE;
        this._applyToImplementations = applyToImplementations;
        // The presence flag is set even when the value does not change. This makes the field count
        // as explicitly given.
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
        java.lang.Object oldApplyToSubtypes = this._applyToSubtypes ? Boolean.TRUE : Boolean.FALSE;
        this._applyToSubtypes = applyToSubtypes;
        // Marks the value as explicitly given, the counterpart of deleteApplyToSubtypes.
        this._has_applyToSubtypes = true;
        notifyPropertyChangeListeners("applyToSubtypes", oldApplyToSubtypes,
                (this._applyToSubtypes ? Boolean.TRUE : Boolean.FALSE));
    }
    /**
     * Sets the value of field 'captureParamIndex'.
     * 
     * @param captureParamIndex the value of field
     * 'captureParamIndex'.
     */
    public void setCaptureParamIndex(final java.lang.String captureParamIndex) {
        java.lang.Object oldCaptureParamIndex = this._captureParamIndex;
        this._captureParamIndex = captureParamIndex;
        notifyPropertyChangeListeners("captureParamIndex", oldCaptureParamIndex, _captureParamIndex);
    }
    /**
     * Sets the value of field 'clientType'.
     * 
     * @param clientType the value of field 'clientType'.
     */
    public void setClientType(final java.lang.String clientType) {
        java.lang.Object oldClientType = this._clientType;
        this._clientType = clientType;
        notifyPropertyChangeListeners("clientType", oldClientType, _clientType);
    }
    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        java.lang.Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, _name);
    }
    /**
     * Sets the value of field 'params'.
     * 
     * @param params the value of field 'params'.
     */
    public void setParams(final
            com.sydalia.javaperf.instrument.conf.Params params) {
        java.lang.Object oldParams = this._params;
        this._params = params;
        notifyPropertyChangeListeners("params", oldParams, _params);
    }
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         com.sydalia.javaperf.instrument.conf.CaptureMethod
     */
    public static com.sydalia.javaperf.instrument.conf.CaptureMethod unmarshal(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.instrument.conf.CaptureMethod) Unmarshaller.unmarshal(
                com.sydalia.javaperf.instrument.conf.CaptureMethod.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation runs on every call, with nothing cached between calls.
        validator.validate(this);
    }
    //-----------/
    //- Members -/
    //-----------/
    /**
     * Field _clientType.
     */
    private java.lang.String _clientType = "CONFIGURATION";
    /**
     * Field _name.
     */
    private java.lang.String _name;
    /**
     * Field _params.
     */
    private
            com.sydalia.javaperf.instrument.conf.Params
            _params;
    /**
     * Field _captureParamIndex.
     */
    private java.lang.String _captureParamIndex;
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
    private java.lang.String _annotationName;
    /**
     * Field propertyChangeSupport.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
