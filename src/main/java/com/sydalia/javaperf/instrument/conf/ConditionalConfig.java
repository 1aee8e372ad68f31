package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound XML holder pairing optional caller-side and callee-side configs with an enabled
 * flag. A presence bit tells an explicit false apart from unset.
 */
public class ConditionalConfig implements java.io.Serializable {
    //-----------/
    //- Methods -/
    //-----------/
    public void addPropertyChangeListener(final PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
                // Created on the first listener. Notifications made before that are not replayed.
                propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    public void deleteEnabled()
    {
        // Clears only the presence bit. _enabled keeps its previous value, so isEnabled may still
        // return true after a delete.
        this._has_enabled= false;
        // Reports the retained value as old and null as new, so the event fires unless nothing is
        // registered.
        notifyPropertyChangeListeners("enabled", (this._enabled ? Boolean.TRUE : Boolean.FALSE), null);
    }
    /**
     * Returns the value of field 'calleeSideConfig'.
     * 
     * @return the value of field 'CalleeSideConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.CalleeSideConfig getCalleeSideConfig()
    {
        return this._calleeSideConfig;
    }
    /**
     * Returns the value of field 'callerSideConfig'.
     * 
     * @return the value of field 'CallerSideConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.CallerSideConfig getCallerSideConfig()
    {
        return this._callerSideConfig;
    }
    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled()
    {
        // Returns false when unset as well as when explicitly false. Check hasEnabled to tell them
        // apart.
        return this._enabled;
    }
    /**
     * Method hasEnabled.
     * 
     * @return true if at least one Enabled has been added
     */
    public boolean hasEnabled()
    {
        // Becomes true on any setEnabled call, including false, and false again only through
        // deleteEnabled.
        return this._has_enabled;
    }
    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean isEnabled()
    {
        return this._enabled;
    }
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Schema failures become false. Other exceptions still escape.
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
            // Equal non-null old and new values suppress the event. This applies to setting the
            // same config object or the same boolean again.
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
                // False only if no listener was ever added. Otherwise it returns true even when
                // pcl was not registered.
                return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    /**
     * Sets the value of field 'calleeSideConfig'.
     * 
     * @param calleeSideConfig the value of field 'calleeSideConfig'
     */
    public void setCalleeSideConfig(final
            com.sydalia.javaperf.instrument.conf.CalleeSideConfig calleeSideConfig) {
        java.lang.Object oldCalleeSideConfig = this._calleeSideConfig;
        this._calleeSideConfig = calleeSideConfig;
        notifyPropertyChangeListeners("calleeSideConfig", oldCalleeSideConfig, _calleeSideConfig);
    }
    /**
     * Sets the value of field 'callerSideConfig'.
     * 
     * @param callerSideConfig the value of field 'callerSideConfig'
     */
    public void setCallerSideConfig(final
            com.sydalia.javaperf.instrument.conf.CallerSideConfig callerSideConfig) {
        java.lang.Object oldCallerSideConfig = this._callerSideConfig;
        this._callerSideConfig = callerSideConfig;
        notifyPropertyChangeListeners("callerSideConfig", oldCallerSideConfig, _callerSideConfig);
    }
    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(final boolean enabled) {
        // The old value is boxed before overwriting, so listeners can compare old and new.
        // Re-setting the same boolean fires no event.
        java.lang.Object oldEnabled = this._enabled ? Boolean.TRUE : Boolean.FALSE;
        this._enabled = enabled;
        // The presence flag is set even when the value is unchanged.
        this._has_enabled = true;
        notifyPropertyChangeListeners("enabled", oldEnabled, (this._enabled ? Boolean.TRUE : Boolean.FALSE));
    }
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         com.sydalia.javaperf.instrument.conf.ConditionalConfig
     */
    public static com.sydalia.javaperf.instrument.conf.ConditionalConfig unmarshal(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ConditionalConfig) Unmarshaller.unmarshal(
                com.sydalia.javaperf.instrument.conf.ConditionalConfig.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new validator is built on every call, with no result caching.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    //-----------/
    //- Members -/
    //-----------/
    /**
     * Field _enabled.
     */
    private boolean _enabled;
    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;
    /**
     * Field _calleeSideConfig.
     */
    private
            com.sydalia.javaperf.instrument.conf.CalleeSideConfig
            _calleeSideConfig;
    /**
     * Field _callerSideConfig.
     */
    private
            com.sydalia.javaperf.instrument.conf.CallerSideConfig
            _callerSideConfig;
    /**
     * Field propertyChangeSupport.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
