package com.sydalia.javaperf.log.plugin.xml;

import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Jvminfo.
 */
public class Jvminfo implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _name;

    private String _serialNumber;

    private String _timeCreated;

    private String _userDefined;

    private String _processId;

    /**
     * Created on the first addPropertyChangeListener; setters called before that fire nothing.
     */
    private PropertyChangeSupport propertyChangeSupport;


      //-----------/
     //- Methods -/
    //-----------/

    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    } //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     */
    public String getName()
    {
        return this._name;
    } //-- String getName() 

    /**
     * Returns the value of field 'processId'.
     * 
     * @return String
     */
    public String getProcessId()
    {
        return this._processId;
    } //-- String getProcessId() 

    /**
     * Returns the value of field 'serialNumber'.
     * 
     * @return String
     */
    public String getSerialNumber()
    {
        return this._serialNumber;
    } //-- String getSerialNumber() 

    /**
     * Returns the value of field 'timeCreated'.
     * 
     * @return String
     */
    public String getTimeCreated()
    {
        return this._timeCreated;
    } //-- String getTimeCreated() 

    /**
     * Returns the value of field 'userDefined'.
     * 
     * @return String
     */
    public String getUserDefined()
    {
        return this._userDefined;
    } //-- String getUserDefined() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * PropertyChangeSupport fires no event when the old and new values are equal and not null, so
     * setting the same value again stays silent.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    } //-- void notifyPropertyChangeListeners(String, Object, Object) 

    /**
     * True only means a support object exists, not that pcl was registered.
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name)
    {
        // The old value is captured before assignment so the event carries both values; the other
        // setters follow the same order.
        Object oldName =_name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, _name);
    } //-- void setName(String) 

    /**
     * Sets the value of field 'processId'.
     * 
     * @param processId the value of field 'processId'.
     */
    public void setProcessId(String processId)
    {
        Object oldProcessId =_processId;
        this._processId = processId;
        notifyPropertyChangeListeners("processId", oldProcessId, _processId);
    } //-- void setProcessId(String) 

    /**
     * Sets the value of field 'serialNumber'.
     * 
     * @param serialNumber the value of field 'serialNumber'.
     */
    public void setSerialNumber(String serialNumber)
    {
        Object oldSerialNumber =_serialNumber;
        this._serialNumber = serialNumber;
        notifyPropertyChangeListeners("serialNumber", oldSerialNumber, _serialNumber);
    } //-- void setSerialNumber(String) 

    /**
     * Sets the value of field 'timeCreated'.
     * 
     * @param timeCreated the value of field 'timeCreated'.
     */
    public void setTimeCreated(String timeCreated)
    {
        Object oldTimeCreated =_timeCreated;
        this._timeCreated = timeCreated;
        notifyPropertyChangeListeners("timeCreated", oldTimeCreated, _timeCreated);
    } //-- void setTimeCreated(String) 

    /**
     * Sets the value of field 'userDefined'.
     * 
     * @param userDefined the value of field 'userDefined'.
     */
    public void setUserDefined(String userDefined)
    {
        Object oldUserDefined =_userDefined;
        this._userDefined = userDefined;
        notifyPropertyChangeListeners("userDefined", oldUserDefined, _userDefined);
    } //-- void setUserDefined(String) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @return Jvminfo
     */
    public static Jvminfo unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (Jvminfo) Unmarshaller.unmarshal(Jvminfo.class, reader);
    } //-- Jvminfo unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Checks this object against the Castor rules for the class and throws ValidationException
        // on failure.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
