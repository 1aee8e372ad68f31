package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class JvmStatusEvent.
 */
public class JvmStatusEvent implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    private long _timeStamp;
    
    /**
     * keeps track of state for field: _timeStamp
     */
    private boolean _has_timeStamp;
    
    /**
     * Null until setType is called.
     */
    private java.lang.String _type;
    
    /**
     * Created lazily by the first addPropertyChangeListener call.
     */
    private PropertyChangeSupport propertyChangeSupport;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public JvmStatusEvent() {
        // Sets no fields, so the timestamp starts at 0 and is reported absent.
        super();
	}
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    public void addPropertyChangeListener(final PropertyChangeListener pcl)
    {
        // Only the first listener creates the support object.
        if (propertyChangeSupport == null) {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);
    
    }
    
    /**
     * Clears only the presence flag; getTimeStamp still returns the retained value.
     */
    public void deleteTimeStamp()
    {
        this._has_timeStamp= false;
    notifyPropertyChangeListeners("timeStamp", new Long(_timeStamp), null);
    }
    
    /**
     * Returns the value of field 'timeStamp'.
     * 
     * @return long
     * @return the value of field 'timeStamp'.
     */
    public long getTimeStamp(
    )
    {
        // Returns 0 before any set; use hasTimeStamp to tell unset from zero.
        return this._timeStamp;
    }
    
    /**
     * Returns the value of field 'type'.
     * 
     * @return String
     * @return the value of field 'type'.
     */
    public java.lang.String getType(
    )
    {
        return this._type;
    }
    
    /**
     * Method hasTimeStamp.
     * 
     * @return boolean
     */
    public boolean hasTimeStamp(
    )
    {
        return this._has_timeStamp;
    }
    
    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        // Only ValidationException becomes false; other exceptions propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue)
    {
        // Does nothing when no listener was ever added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    
    }
    
    public boolean removePropertyChangeListener(final PropertyChangeListener pcl)
    {
        // True does not mean pcl had been registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    
    /**
     * Sets the value of field 'timeStamp'.
     * 
     * @param timeStamp the value of field 'timeStamp'.
     */
    public void setTimeStamp(final long timeStamp)
    {
    	// Boxes the previous value before overwriting it so listeners receive both values.
    	java.lang.Object oldTimeStamp = new Long(this._timeStamp);
        this._timeStamp = timeStamp;
        this._has_timeStamp = true;
    notifyPropertyChangeListeners("timeStamp", oldTimeStamp, new Long(this._timeStamp));
    
    }
    
    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final java.lang.String type)
    {
    	java.lang.Object oldType = this._type;
        this._type = type;
    notifyPropertyChangeListeners("type", oldType, this._type);
    
    }
    
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return JvmStatusEvent
     */
    public static com.sydalia.javaperf.archive.impexp.objects.JvmStatusEvent unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The result has no listeners attached.
        return (com.sydalia.javaperf.archive.impexp.objects.JvmStatusEvent) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.JvmStatusEvent.class, reader);
    }
    
    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
