/*
 * Holds two strings, an admin host name and an admin port number, as a bean that Castor can write
 * to XML and read back. Each setter stores the new value and then reports the old and new values
 * to PropertyChangeListeners. The PropertyChangeSupport is created only by the first
 * addPropertyChangeListener call, so notifications before that do nothing. isValid wraps validate
 * and turns a ValidationException into false. The port is kept as text; nothing here checks that
 * it is numeric.
 */
package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class DomainInfo implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _adminhostname;

    private java.lang.String _adminportnumber;

    // -----------/
    // - Methods -/
    // -----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // The support object is built on the first registration and reused after that, so an
        // instance that never gets a listener carries none.
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Returns the value of field 'adminhostname'.
     * 
     * @return the value of field 'adminhostname'.
     */
    public java.lang.String getAdminhostname()
    {
        return this._adminhostname;
    }

    /**
     * Returns the value of field 'adminportnumber'.
     * 
     * @return the value of field 'adminportnumber'.
     */
    public java.lang.String getAdminportnumber()
    {
        return this._adminportnumber;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            // validate reports a failure by throwing, and catching it here turns any failed check
            // into a false result.
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * Castor's static Marshaller writes this object as XML text; a failed check surfaces as
     * ValidationException.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Same marshalling, but it sends SAX events to the handler instead of writing text.
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
                    org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldObject,
                    java.lang.Object newObject)
    {
        // With no listener ever added, events are dropped, and later registrations do not replay
        // earlier changes.
        if (propertyChangeSupport == null)
        {
            return;
        }
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same host name twice gives one event.
        propertyChangeSupport.firePropertyChange(fieldName, oldObject, newObject);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
        // Returns false only when no listener was ever added; it returns true even if pcl itself
        // was never registered.
        if (propertyChangeSupport == null)
        {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'adminhostname'.
     * 
     * @param adminhostname
     *            the value of field 'adminhostname'.
     */
    public void setAdminhostname(java.lang.String adminhostname)
    {
        // The old value is read before the assignment so the event carries both values; null is
        // passed through as a value.
        java.lang.Object oldValue = this._adminhostname;
        this._adminhostname = adminhostname;
        this.notifyPropertyChangeListeners("adminhostname", oldValue, this._adminhostname);
    }

    /**
     * Sets the value of field 'adminportnumber'.
     * 
     * @param adminportnumber
     *            the value of field 'adminportnumber'.
     */
    public void setAdminportnumber(java.lang.String adminportnumber)
    {
        java.lang.Object oldValue = this._adminportnumber;
        this._adminportnumber = adminportnumber;
        this.notifyPropertyChangeListeners("adminportnumber", oldValue, this._adminportnumber);
    }

    public static DomainInfo unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        return (DomainInfo) Unmarshaller.unmarshal(DomainInfo.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call, so no state is kept between checks.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
