package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SurveyRules.
 */
public class SurveyRules implements java.io.Serializable {


      //----------------------------/
     //- Class/Member Variables -/
    //----------------------------/

    /**
     * Field _surveyFilterEnabled
     */
    private boolean _surveyFilterEnabled;

    /**
     * keeps track of state for field: _surveyFilterEnabled
     */
    private boolean _has_surveyFilterEnabled;

    /**
     * Field _surveyIncludeFilter
     */
    private com.sydalia.javaperf.instrument.conf.SurveyIncludeFilter _surveyIncludeFilter;

    /**
     * Field _surveyExcludeFilter
     */
    private com.sydalia.javaperf.instrument.conf.SurveyExcludeFilter _surveyExcludeFilter;

    /**
     * This is created on the first addPropertyChangeListener; until then, notifications return at
     * once.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

      //----------------/
     //- Constructors -/
    //----------------/

    public SurveyRules() {
        // Both filters start as null and surveyFilterEnabled starts as false and unset; callers of
        // the filter getters must handle null.
        super();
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
     * Method deleteSurveyFilterEnabled
     */
    public void deleteSurveyFilterEnabled()
    {
        // This marks the flag as absent without resetting it; isSurveyFilterEnabled still returns
        // the last value that was set.
        this._has_surveyFilterEnabled= false;
        // The event passes null as the new value to signal removal; this differs from setting
        // false, which passes Boolean.FALSE.
        notifyPropertyChangeListeners("surveyFilterEnabled",  this._surveyFilterEnabled ? Boolean.TRUE : Boolean.FALSE, null );
    } //-- void deleteSurveyFilterEnabled() 

    /**
     * Returns the value of field 'surveyExcludeFilter'.
     * 
     * @return the value of field 'surveyExcludeFilter'.
     */
    public com.sydalia.javaperf.instrument.conf.SurveyExcludeFilter getSurveyExcludeFilter()
    {
        return this._surveyExcludeFilter;
    } //-- com.sydalia.javaperf.instrument.conf.SurveyExcludeFilter 
    //-- getSurveyExcludeFilter() 

    /**
     * Returns the value of field 'surveyFilterEnabled'.
     * 
     * @return the value of field 'SurveyFilterEnabled'.
     */
    public boolean getSurveyFilterEnabled()
    {
        // This returns false both when unset and when explicitly false; check
        // hasSurveyFilterEnabled to tell them apart.
        return this._surveyFilterEnabled;
    } //-- boolean getSurveyFilterEnabled() 

    /**
     * Returns the value of field 'surveyIncludeFilter'.
     * 
     * @return the value of field 'surveyIncludeFilter'.
     */
    public com.sydalia.javaperf.instrument.conf.SurveyIncludeFilter getSurveyIncludeFilter()
    {
        return this._surveyIncludeFilter;
    } //-- com.sydalia.javaperf.instrument.conf.SurveyIncludeFilter 
    //-- getSurveyIncludeFilter() 

    /**
     * Method hasSurveyFilterEnabled
     */
    public boolean hasSurveyFilterEnabled()
    {
        return this._has_surveyFilterEnabled;
    } //-- boolean hasSurveyFilterEnabled() 

    /**
     * Returns the value of field 'surveyFilterEnabled'.
     * 
     * @return the value of field 'SurveyFilterEnabled'.
     */
    public boolean isSurveyFilterEnabled()
    {
        return this._surveyFilterEnabled;
    } //-- boolean isSurveyFilterEnabled() 

    /**
     * @return true if this object passes validation
     */
    public boolean isValid()
    {
        // Any ValidationException is turned into false here.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
        // The event is skipped when old and new are equal and non-null, so setting the flag to its
        // current value fires nothing.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if(propertyChangeSupport == null) {
            return false;
        }
        // Returns true once any listener has ever been added, whether or not pcl was among them.
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'surveyExcludeFilter'.
     * 
     * @param surveyExcludeFilter the value of field
     * 'surveyExcludeFilter'.
     */
    public void setSurveyExcludeFilter(com.sydalia.javaperf.instrument.conf.SurveyExcludeFilter surveyExcludeFilter)
    {
        java.lang.Object oldSurveyExcludeFilter = this._surveyExcludeFilter;
        // null is accepted and clears the exclude filter.
        this._surveyExcludeFilter = surveyExcludeFilter;
        notifyPropertyChangeListeners("surveyExcludeFilter", oldSurveyExcludeFilter, this._surveyExcludeFilter);
    } //-- void 
    //-- setSurveyExcludeFilter(com.sydalia.javaperf.instrument.conf.SurveyExcludeFilter) 

    /**
     * Sets the value of field 'surveyFilterEnabled'.
     * 
     * @param surveyFilterEnabled the value of field
     * 'surveyFilterEnabled'.
     */
    public void setSurveyFilterEnabled(boolean surveyFilterEnabled)
    {
        // The previous value is boxed before overwriting so the event carries both states.
        Object oldSurveyFilterEnabled= this._surveyFilterEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._surveyFilterEnabled = surveyFilterEnabled;
        // Setting either true or false marks the field as present.
        this._has_surveyFilterEnabled = true;
        notifyPropertyChangeListeners("surveyFilterEnabled", oldSurveyFilterEnabled, this._surveyFilterEnabled ? Boolean.TRUE : Boolean.FALSE );
    } //-- void setSurveyFilterEnabled(boolean) 

    /**
     * Sets the value of field 'surveyIncludeFilter'.
     * 
     * @param surveyIncludeFilter the value of field
     * 'surveyIncludeFilter'.
     */
    public void setSurveyIncludeFilter(com.sydalia.javaperf.instrument.conf.SurveyIncludeFilter surveyIncludeFilter)
    {
        java.lang.Object oldSurveyIncludeFilter = this._surveyIncludeFilter;
        // The instance is stored by reference; later changes to the filter object do not fire
        // events here.
        this._surveyIncludeFilter = surveyIncludeFilter;
        notifyPropertyChangeListeners("surveyIncludeFilter", oldSurveyIncludeFilter, this._surveyIncludeFilter);
    } //-- void 
    //-- setSurveyIncludeFilter(com.sydalia.javaperf.instrument.conf.SurveyIncludeFilter) 

    /**
     * Method unmarshal
     */
    public static com.sydalia.javaperf.instrument.conf.SurveyRules unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.sydalia.javaperf.instrument.conf.SurveyRules) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.SurveyRules.class, reader);
    } //-- com.sydalia.javaperf.instrument.conf.SurveyRules unmarshal(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation covers this object as described by its Castor descriptors; a failure throws
        // ValidationException.
        validator.validate(this);
    } //-- void validate() 

}
