package com.sydalia.javaperf.ui.conf;

/**
 * Class Stub.
 */
public class Stub implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _startIdentifier
     */
    private java.lang.String _startIdentifier;

    /**
     * Field _endIdentifier
     */
    private java.lang.String _endIdentifier;

    /**
     * Field _identifier
     */
    private java.lang.String _identifier;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public Stub() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPropertyChangeListener
     * 
     * 
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // The listener support is created only when the first listener is registered. Until then
        // the field stays null, which is why notify and remove check for null first.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Returns the value of field 'endIdentifier'.
     * 
     * @return the value of field 'endIdentifier'.
     */
    public java.lang.String getEndIdentifier()
    {
        return this._endIdentifier;
    }

    /**
     * Returns the value of field 'identifier'.
     * 
     * @return the value of field 'identifier'.
     */
    public java.lang.String getIdentifier()
    {
        return this._identifier;
    }

    /**
     * Returns the value of field 'startIdentifier'.
     * 
     * @return the value of field 'startIdentifier'.
     */
    public java.lang.String getStartIdentifier()
    {
        return this._startIdentifier;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // A validation failure becomes false rather than an exception. Only ValidationException is
        // caught, so runtime exceptions from the validator still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param writer
     */
    public void marshal(java.io.Writer writer)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor maps this object to XML through its own descriptors for Stub. Marshalling can
        // throw ValidationException, because Castor may validate before writing.
        org.exolab.castor.xml.Marshaller.marshal(this, writer);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method notifyPropertyChangeListeners
     * 
     * 
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // With no listener ever registered there is nothing to fire, so the call returns at once.
        // PropertyChangeSupport also stays silent when old and new are equal and non-null.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * Method removePropertyChangeListener
     * 
     * 
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // This returns false only when no listener was ever added. It returns true even if pcl was
        // never registered, because the support object ignores unknown listeners.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'endIdentifier'.
     * 
     * @param endIdentifier the value of field 'endIdentifier'.
     */
    public void setEndIdentifier(java.lang.String endIdentifier)
    {
        // The old value is captured before assignment so the event can carry both values. Setting
        // the same non-null string again fires no event.
        java.lang.Object oldEndIdentifier = this._endIdentifier;
        this._endIdentifier = endIdentifier;
        notifyPropertyChangeListeners("endIdentifier", oldEndIdentifier, this._endIdentifier);
    }

    /**
     * Sets the value of field 'identifier'.
     * 
     * @param identifier the value of field 'identifier'.
     */
    public void setIdentifier(java.lang.String identifier)
    {
        java.lang.Object oldIdentifier = this._identifier;
        this._identifier = identifier;
        notifyPropertyChangeListeners("identifier", oldIdentifier, this._identifier);
    }

    /**
     * Sets the value of field 'startIdentifier'.
     * 
     * @param startIdentifier the value of field 'startIdentifier'.
     */
    public void setStartIdentifier(java.lang.String startIdentifier)
    {
        java.lang.Object oldStartIdentifier = this._startIdentifier;
        this._startIdentifier = startIdentifier;
        notifyPropertyChangeListeners("startIdentifier", oldStartIdentifier, this._startIdentifier);
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.ui.conf.Stub unmarshal(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates and fills a new Stub from the XML, and the cast relies on it returning an
        // instance of the requested class.
        return (com.sydalia.javaperf.ui.conf.Stub) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.conf.Stub.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on every call, so no validation state is shared between calls
        // or threads.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
