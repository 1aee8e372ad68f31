/*
 * Holds a configuration with five optional boolean flags (enabled, and tracking of collections,
 * arrays, string buffers and objects), three filter objects (global, container and application)
 * and a client type string. Castor reads the configuration from XML and writes it back. Each
 * boolean has a companion _has_ field: the setter stores the value and raises that field, the
 * delete method lowers only that field, and the has method reports it. This lets a caller tell an
 * explicit false from a flag that was never set. Every mutator reports its change through
 * notifyPropertyChangeListeners, which does nothing until addPropertyChangeListener creates the
 * PropertyChangeSupport. The get and is accessors of each flag read the same field.
 */
package com.sydalia.javaperf.instrument.conf;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ExceptionseekerConfig implements java.io.Serializable {
    private java.lang.String _clientType = "CONFIGURATION";

    /**
     * Meaningful only while _has_exceptionseekerEnabled is true. Without that field, its default
     * false cannot be told apart from an explicit false.
     */
    private boolean _exceptionseekerEnabled;

    /**
     * Set by setExceptionseekerEnabled and cleared by deleteExceptionseekerEnabled. Each of the
     * other _has_ fields pairs with its flag the same way.
     */
    private boolean _has_exceptionseekerEnabled;

    private boolean _exceptionseekerTrackCollections;

    private boolean _has_exceptionseekerTrackCollections;

    private boolean _exceptionseekerTrackArrays;

    private boolean _has_exceptionseekerTrackArrays;

    private boolean _exceptionseekerTrackStringbuffers;

    private boolean _has_exceptionseekerTrackStringbuffers;

    private boolean _exceptionseekerTrackObjects;

    private boolean _has_exceptionseekerTrackObjects;

    private GlobalExceptionseekerFilter _globalExceptionseekerFilter;

    private ContainerExceptionseekerFilter _containerExceptionseekerFilter;

    private ApplicationExceptionseekerFilter _applicationExceptionseekerFilter;

    /**
     * Created lazily by addPropertyChangeListener. While it is null, every setter and delete
     * method stores its change silently.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    public ExceptionseekerConfig() {
        super();
        // Runs before any listener can exist, so it only stores the default value.
        setClientType("CONFIGURATION");
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deleteExceptionseekerEnabled(){
        // Only the presence flag is cleared and the stored value stays. After
        // setExceptionseekerEnabled(true) and then this call, hasExceptionseekerEnabled() returns
        // false while isExceptionseekerEnabled() still returns true.
        this._has_exceptionseekerEnabled= false;
        // The event reports the current value as old and null as new, so it fires on every call,
        // even when the flag was already unset.
        notifyPropertyChangeListeners
                ("exceptionseekerEnabled",
                        this._exceptionseekerEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    public void deleteExceptionseekerTrackArrays(){
        // Same pattern as deleteExceptionseekerEnabled: the arrays value survives and only its
        // presence flag drops.
        this._has_exceptionseekerTrackArrays= false;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackArrays",
                        this._exceptionseekerTrackArrays ? Boolean.TRUE : Boolean.FALSE, null);
    }

    public void deleteExceptionseekerTrackCollections(){
        // The collections value is kept; only hasExceptionseekerTrackCollections turns false.
        this._has_exceptionseekerTrackCollections= false;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackCollections",
                        this._exceptionseekerTrackCollections ? Boolean.TRUE : Boolean.FALSE, null);
    }

    public void deleteExceptionseekerTrackObjects(){
        // The objects value is kept; only hasExceptionseekerTrackObjects turns false.
        this._has_exceptionseekerTrackObjects= false;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackObjects",
                        this._exceptionseekerTrackObjects ? Boolean.TRUE : Boolean.FALSE, null);
    }

    public void deleteExceptionseekerTrackStringbuffers(){
        // The string buffers value is kept; only hasExceptionseekerTrackStringbuffers turns false.
        this._has_exceptionseekerTrackStringbuffers= false;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackStringbuffers",
                        this._exceptionseekerTrackStringbuffers ? Boolean.TRUE : Boolean.FALSE, null);
    }

    public ApplicationExceptionseekerFilter getApplicationExceptionseekerFilter(){
        return _applicationExceptionseekerFilter;
    }

    public java.lang.String getClientType(){
        return _clientType;
    }

    public ContainerExceptionseekerFilter getContainerExceptionseekerFilter(){
        return _containerExceptionseekerFilter;
    }

    /**
     * Returns the stored value whether or not hasExceptionseekerEnabled is true. Check the has
     * method first to tell an unset flag from false.
     */
    public boolean getExceptionseekerEnabled(){
        return _exceptionseekerEnabled;
    }

    public boolean getExceptionseekerTrackArrays(){
        return _exceptionseekerTrackArrays;
    }

    public boolean getExceptionseekerTrackCollections(){
        return _exceptionseekerTrackCollections;
    }

    public boolean getExceptionseekerTrackObjects(){
        return _exceptionseekerTrackObjects;
    }

    public boolean getExceptionseekerTrackStringbuffers(){
        return _exceptionseekerTrackStringbuffers;
    }

    public GlobalExceptionseekerFilter getGlobalExceptionseekerFilter(){
        return _globalExceptionseekerFilter;
    }

    public boolean hasExceptionseekerEnabled(){
        return this._has_exceptionseekerEnabled;
    }

    public boolean hasExceptionseekerTrackArrays(){
        return this._has_exceptionseekerTrackArrays;
    }

    public boolean hasExceptionseekerTrackCollections(){
        return this._has_exceptionseekerTrackCollections;
    }

    public boolean hasExceptionseekerTrackObjects(){
        return this._has_exceptionseekerTrackObjects;
    }

    public boolean hasExceptionseekerTrackStringbuffers(){
        return this._has_exceptionseekerTrackStringbuffers;
    }

    /**
     * Reads the same field as getExceptionseekerEnabled, so both accessors always agree; each flag
     * has this pair.
     */
    public boolean isExceptionseekerEnabled(){
        return _exceptionseekerEnabled;
    }

    public boolean isExceptionseekerTrackArrays(){
        return _exceptionseekerTrackArrays;
    }

    public boolean isExceptionseekerTrackCollections(){
        return _exceptionseekerTrackCollections;
    }

    public boolean isExceptionseekerTrackObjects(){
        return _exceptionseekerTrackObjects;
    }

    public boolean isExceptionseekerTrackStringbuffers(){
        return _exceptionseekerTrackStringbuffers;
    }

    public boolean isValid() {
        try {
            // A ValidationException gives false; other exceptions propagate to the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        // Boxed Booleans compare equal, so setting a flag to its current value fires no event,
        // although the setter still marks the flag present.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        // Returns false only if no listener was ever added; otherwise true, whether or not pcl was
        // registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setApplicationExceptionseekerFilter(
            final ApplicationExceptionseekerFilter applicationExceptionseekerFilter){
        // The old filter is captured first so listeners receive both the replaced and the new
        // instance.
        Object oldApplicationExceptionseekerFilter = _applicationExceptionseekerFilter;
        this._applicationExceptionseekerFilter = applicationExceptionseekerFilter;
        notifyPropertyChangeListeners
                ("applicationExceptionseekerFilter", oldApplicationExceptionseekerFilter, this._applicationExceptionseekerFilter);
    }

    public void setClientType(
            final java.lang.String clientType){
        Object oldClientType = _clientType;
        this._clientType = clientType;
        notifyPropertyChangeListeners
                ("clientType", oldClientType, this._clientType);
    }

    public void setContainerExceptionseekerFilter(
            final ContainerExceptionseekerFilter containerExceptionseekerFilter){
        Object oldContainerExceptionseekerFilter = _containerExceptionseekerFilter;
        this._containerExceptionseekerFilter = containerExceptionseekerFilter;
        notifyPropertyChangeListeners
                ("containerExceptionseekerFilter", oldContainerExceptionseekerFilter, this._containerExceptionseekerFilter);
    }

    public void setExceptionseekerEnabled(
            final boolean exceptionseekerEnabled){
        // The old value is boxed before overwriting. The ternary yields the shared Boolean.TRUE or
        // Boolean.FALSE, so no new objects are created.
        Object oldExceptionseekerEnabled = this._exceptionseekerEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._exceptionseekerEnabled = exceptionseekerEnabled;
        // Marks the flag present even if the value did not change. For example,
        // setExceptionseekerEnabled(false) on a fresh object turns hasExceptionseekerEnabled()
        // from false to true while the value stays false.
        this._has_exceptionseekerEnabled = true;
        notifyPropertyChangeListeners
                ("exceptionseekerEnabled",
                        oldExceptionseekerEnabled, this._exceptionseekerEnabled ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setExceptionseekerTrackArrays(
            final boolean exceptionseekerTrackArrays){
        // Boxes the old arrays value before it is overwritten so the event can compare it with the
        // new one.
        Object oldExceptionseekerTrackArrays = this._exceptionseekerTrackArrays ? Boolean.TRUE : Boolean.FALSE;
        this._exceptionseekerTrackArrays = exceptionseekerTrackArrays;
        // From here on, hasExceptionseekerTrackArrays() returns true until
        // deleteExceptionseekerTrackArrays is called.
        this._has_exceptionseekerTrackArrays = true;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackArrays",
                        oldExceptionseekerTrackArrays, this._exceptionseekerTrackArrays ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setExceptionseekerTrackCollections(
            final boolean exceptionseekerTrackCollections){
        Object oldExceptionseekerTrackCollections = this._exceptionseekerTrackCollections ? Boolean.TRUE : Boolean.FALSE;
        this._exceptionseekerTrackCollections = exceptionseekerTrackCollections;
        // Marks collections tracking as explicitly set, even when the value is unchanged.
        this._has_exceptionseekerTrackCollections = true;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackCollections",
                        oldExceptionseekerTrackCollections, this._exceptionseekerTrackCollections ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setExceptionseekerTrackObjects(
            final boolean exceptionseekerTrackObjects){
        Object oldExceptionseekerTrackObjects = this._exceptionseekerTrackObjects ? Boolean.TRUE : Boolean.FALSE;
        this._exceptionseekerTrackObjects = exceptionseekerTrackObjects;
        // Marks objects tracking as explicitly set, even when the value is unchanged.
        this._has_exceptionseekerTrackObjects = true;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackObjects",
                        oldExceptionseekerTrackObjects, this._exceptionseekerTrackObjects ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setExceptionseekerTrackStringbuffers(
            final boolean exceptionseekerTrackStringbuffers){
        Object oldExceptionseekerTrackStringbuffers = this._exceptionseekerTrackStringbuffers ? Boolean.TRUE : Boolean.FALSE;
        this._exceptionseekerTrackStringbuffers = exceptionseekerTrackStringbuffers;
        // Marks string buffer tracking as explicitly set, even when the value is unchanged.
        this._has_exceptionseekerTrackStringbuffers = true;
        notifyPropertyChangeListeners
                ("exceptionseekerTrackStringbuffers",
                        oldExceptionseekerTrackStringbuffers, this._exceptionseekerTrackStringbuffers ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setGlobalExceptionseekerFilter(
            final GlobalExceptionseekerFilter globalExceptionseekerFilter){
        Object oldGlobalExceptionseekerFilter = _globalExceptionseekerFilter;
        this._globalExceptionseekerFilter = globalExceptionseekerFilter;
        notifyPropertyChangeListeners
                ("globalExceptionseekerFilter", oldGlobalExceptionseekerFilter, this._globalExceptionseekerFilter);
    }

    public static ExceptionseekerConfig unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds an ExceptionseekerConfig from the reader's XML; parse and validation
        // failures surface as the declared exceptions.
        return (ExceptionseekerConfig) Unmarshaller.unmarshal(ExceptionseekerConfig.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // A fresh Validator checks this object on each call; failures throw ValidationException,
        // which isValid converts to false.
        validator.validate(this);
    }

}
