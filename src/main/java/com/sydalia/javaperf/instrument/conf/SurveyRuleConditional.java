package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SurveyRuleConditional.
 */
public class SurveyRuleConditional implements java.io.Serializable {


      //----------------------------/
     //- Class/Member Variables -/
    //----------------------------/

    /**
     * Field _content
     */
    private java.lang.String _content = "";

    /**
     * Field _extendToPackage
     */
    private boolean _extendToPackage;

    /**
     * keeps track of state for field: _extendToPackage
     */
    private boolean _has_extendToPackage;

    /**
     * This stays null until addPropertyChangeListener runs; events before then are lost.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

      //----------------/
     //- Constructors -/
    //----------------/

    public SurveyRuleConditional() {
        super();
                
        // Routed through the setter, but no listener can exist yet, so no event fires; _content is
        // already "" from its initializer.
        setContent("");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl){
        if(propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method deleteExtendToPackage
     */
    public void deleteExtendToPackage()
    {
        // Only the presence flag is cleared; _extendToPackage keeps its last value, so the getters
        // may still return true after a delete.
        this._has_extendToPackage= false;
        // The new value is null to mark the field as absent; this event fires because old is
        // non-null.
        notifyPropertyChangeListeners("extendToPackage",  this._extendToPackage ? Boolean.TRUE : Boolean.FALSE, null );
    } //-- void deleteExtendToPackage() 

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent()
    {
        return this._content;
    } //-- java.lang.String getContent() 

    /**
     * Returns the value of field 'extendToPackage'.
     * 
     * @return the value of field 'ExtendToPackage'.
     */
    public boolean getExtendToPackage()
    {
        // This returns the stored value whether or not it was set; call hasExtendToPackage to tell
        // an explicit false from an unset one.
        return this._extendToPackage;
    } //-- boolean getExtendToPackage() 

    /**
     * Method hasExtendToPackage
     */
    public boolean hasExtendToPackage()
    {
        return this._has_extendToPackage;
    } //-- boolean hasExtendToPackage() 

    /**
     * Returns the value of field 'extendToPackage'.
     * 
     * @return the value of field 'ExtendToPackage'.
     */
    public boolean isExtendToPackage()
    {
        // This is the same field as getExtendToPackage; both accessors exist for bean conventions.
        return this._extendToPackage;
    } //-- boolean isExtendToPackage() 

    /**
     * @return true if this object passes validation
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            // A validation failure becomes false and its cause is lost.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue){
        if(propertyChangeSupport == null) {
            return;
        }
        // PropertyChangeSupport skips the event when old and new are equal and non-null, for
        // example when the content is set to the same string again.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if(propertyChangeSupport == null) {
            return false;
        }
        // This reports true whenever support exists, even if pcl was not registered.
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(java.lang.String content)
    {
        java.lang.Object oldContent = this._content;
        // null is stored as given; the "" default is not restored.
        this._content = content;
        notifyPropertyChangeListeners("content", oldContent, this._content);
    } //-- void setContent(java.lang.String) 

    /**
     * Sets the value of field 'extendToPackage'.
     * 
     * @param extendToPackage the value of field 'extendToPackage'.
     */
    public void setExtendToPackage(boolean extendToPackage)
    {
        // The old value is captured before assignment so listeners receive the real previous
        // state.
        Object oldExtendToPackage= this._extendToPackage ? Boolean.TRUE : Boolean.FALSE;
        this._extendToPackage = extendToPackage;
        // Any set, including setting false, marks the field as present, so hasExtendToPackage
        // returns true afterwards.
        this._has_extendToPackage = true;
        notifyPropertyChangeListeners("extendToPackage", oldExtendToPackage, this._extendToPackage ? Boolean.TRUE : Boolean.FALSE );
    } //-- void setExtendToPackage(boolean) 

    /**
     * Method unmarshal
     */
    public static com.sydalia.javaperf.instrument.conf.SurveyRuleConditional unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The reader is parsed into a new instance; failures surface as MarshalException or
        // ValidationException.
        return (com.sydalia.javaperf.instrument.conf.SurveyRuleConditional) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.SurveyRuleConditional.class, reader);
    } //-- com.sydalia.javaperf.instrument.conf.SurveyRuleConditional unmarshal(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
