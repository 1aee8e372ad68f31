package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor-bound bean with no primitive fields, so none of its fields needs a has-flag. All fields
 * start as null until set.
 */
public class Collector implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _host;

    /**
     * Kept as a String, so no numeric range check happens here. Any bounds come from schema
     * validation.
     */
    private java.lang.String _port;

    private java.lang.String _status;

    private StatusDetails _statusDetails;

    private Jvms _jvms;

    // -----------/
    // - Methods -/
    // -----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // Listener support is created on the first add. Earlier setter calls notify nobody.
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Returns the value of field 'host'.
     * 
     * @return the value of field 'host'.
     */
    public java.lang.String getHost()
    {
        return this._host;
    }

    /**
     * Returns the value of field 'jvms'.
     * 
     * @return the value of field 'jvms'.
     */
    public Jvms getJvms()
    {
        return this._jvms;
    }

    /**
     * Returns the value of field 'port'.
     * 
     * @return the value of field 'port'.
     */
    public java.lang.String getPort()
    {
        return this._port;
    }

    /**
     * Returns the value of field 'status'.
     * 
     * @return the value of field 'status'.
     */
    public java.lang.String getStatus()
    {
        return this._status;
    }

    /**
     * Returns the value of field 'statusDetails'.
     * 
     * @return the value of field 'statusDetails'.
     */
    public StatusDetails getStatusDetails()
    {
        return this._statusDetails;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException maps to false. Other failures propagate to the caller.
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
                    org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldObject,
                    java.lang.Object newObject)
    {
        // Prevents a null dereference when no listener has been registered.
        if (propertyChangeSupport == null)
        {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldObject, newObject);
    }

    /**
     * Returns true whenever support exists, even if pcl was never added.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'host'.
     * 
     * @param host
     *            the value of field 'host'.
     */
    public void setHost(java.lang.String host)
    {
        // Old value is read before assignment. If it equals the new one, the change support
        // suppresses the event.
        java.lang.Object oldValue = this._host;
        this._host = host;
        this.notifyPropertyChangeListeners("host", oldValue, this._host);
    }

    /**
     * Sets the value of field 'jvms'.
     * 
     * @param jvms
     *            the value of field 'jvms'.
     */
    public void setJvms(Jvms jvms)
    {
        java.lang.Object oldValue = this._jvms;
        this._jvms = jvms;
        this.notifyPropertyChangeListeners("jvms", oldValue, this._jvms);
    }

    /**
     * Sets the value of field 'port'.
     * 
     * @param port
     *            the value of field 'port'.
     */
    public void setPort(java.lang.String port)
    {
        java.lang.Object oldValue = this._port;
        this._port = port;
        this.notifyPropertyChangeListeners("port", oldValue, this._port);
    }

    /**
     * Sets the value of field 'status'.
     * 
     * @param status
     *            the value of field 'status'.
     */
    public void setStatus(java.lang.String status)
    {
        java.lang.Object oldValue = this._status;
        this._status = status;
        this.notifyPropertyChangeListeners("status", oldValue, this._status);
    }

    /**
     * Sets the value of field 'statusDetails'.
     * 
     * @param statusDetails
     *            the value of field 'statusDetails'.
     */
    public void setStatusDetails(StatusDetails statusDetails)
    {
        java.lang.Object oldValue = this._statusDetails;
        this._statusDetails = statusDetails;
        this.notifyPropertyChangeListeners("statusDetails", oldValue, this._statusDetails);
    }

    public static Collector unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // The explicit class argument makes the cast hold. Parse or schema errors surface as the
        // declared exceptions.
        return (Collector) Unmarshaller.unmarshal(Collector.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
