/*
 * Holds a configuration with a client type string, a LoggerConfig and a JavaClasses object, which
 * Castor's Marshaller and Unmarshaller write to XML and read back. Each setter saves the old
 * value, stores the new one and reports both through notifyPropertyChangeListeners. That method
 * stays silent until addPropertyChangeListener has lazily created the PropertyChangeSupport.
 * validate runs a Castor Validator, and isValid reports its outcome as a boolean.
 */
package com.sydalia.javaperf.instrument.conf;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class EjbConfig implements java.io.Serializable {
    private java.lang.String _clientType = "CONFIGURATION";

    private LoggerConfig _loggerConfig;

    private JavaClasses _javaClasses;

    /**
     * Null until the first listener is added, so earlier setter calls notify no one.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    public EjbConfig() {
        super();
        // Sets the default again through the setter; no listener exists yet, so no event fires.
        setClientType("CONFIGURATION");
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public java.lang.String getClientType(){
        return _clientType;
    }

    public JavaClasses getJavaClasses(){
        return _javaClasses;
    }

    public LoggerConfig getLoggerConfig(){
        return _loggerConfig;
    }

    public boolean isValid() {
        try {
            // A ValidationException yields false; any other exception escapes to the caller.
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
        // No event fires when the old and new values are equal and non-null, such as setting the
        // same LoggerConfig instance twice.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        // False means no listener was ever added. True does not confirm that pcl itself was
        // registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setClientType(
            final java.lang.String clientType){
        Object oldClientType = _clientType;
        this._clientType = clientType;
        notifyPropertyChangeListeners
            ("clientType", oldClientType, this._clientType);
    }

    public void setJavaClasses(
            final JavaClasses javaClasses){
        Object oldJavaClasses = _javaClasses;
        this._javaClasses = javaClasses;
        notifyPropertyChangeListeners
            ("javaClasses", oldJavaClasses, this._javaClasses);
    }

    public void setLoggerConfig(
            final LoggerConfig loggerConfig){
        Object oldLoggerConfig = _loggerConfig;
        this._loggerConfig = loggerConfig;
        notifyPropertyChangeListeners
            ("loggerConfig", oldLoggerConfig, this._loggerConfig);
    }

    public static EjbConfig unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates the EjbConfig from the reader; MarshalException and ValidationException
        // pass to the caller unchanged.
        return (EjbConfig) Unmarshaller.unmarshal(EjbConfig.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
