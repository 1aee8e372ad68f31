package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor bean of seven boolean switches. Each switch has a has-flag that separates an explicit
 * false from never set. Every switch defaults to false and unset.
 */
public class HeatSeeker implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private boolean _conditionalEnabled;

    /**
     * keeps track of state for field: _conditionalEnabled
     */
    private boolean _has_conditionalEnabled;

    /**
     * False here is also the default. Check hasSurveyEnabled() to learn whether it was actually
     * set.
     */
    private boolean _surveyEnabled;

    /**
     * keeps track of state for field: _surveyEnabled
     */
    private boolean _has_surveyEnabled;

    private boolean _surveyCallerEnabled;

    /**
     * keeps track of state for field: _surveyCallerEnabled
     */
    private boolean _has_surveyCallerEnabled;

    private boolean _leakseekerCollectionsEnabled;

    /**
     * keeps track of state for field: _leakseekerCollectionsEnabled
     */
    private boolean _has_leakseekerCollectionsEnabled;

    private boolean _leakseekerArraysEnabled;

    /**
     * keeps track of state for field: _leakseekerArraysEnabled
     */
    private boolean _has_leakseekerArraysEnabled;

    private boolean _leakseekerStringBuffersEnabled;

    /**
     * keeps track of state for field: _leakseekerStringBuffersEnabled
     */
    private boolean _has_leakseekerStringBuffersEnabled;

    private boolean _leakseekerObjectsEnabled;

    /**
     * keeps track of state for field: _leakseekerObjectsEnabled
     */
    private boolean _has_leakseekerObjectsEnabled;

    // -----------/
    // - Methods -/
    // -----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // Lazily built. Before any listener is added, setters and delete methods notify no one.
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Delete methods reset only the has-flag and leave the stored boolean untouched. Getters keep
     * returning the old value while has*() reports false. Listeners get null as the new value.
     */
    public void deleteConditionalEnabled()
    {
        this._has_conditionalEnabled = false;
        this.notifyPropertyChangeListeners("conditionalEnabled",
                        this._conditionalEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Same pattern: the flag is cleared, the value is kept, and null is sent as the new value.
     */
    public void deleteLeakseekerArraysEnabled()
    {
        this._has_leakseekerArraysEnabled = false;
        this.notifyPropertyChangeListeners("leakseekerArraysEnabled",
                        this._leakseekerArraysEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Same pattern: the flag is cleared, the value is kept, and null is sent as the new value.
     */
    public void deleteLeakseekerCollectionsEnabled()
    {
        this._has_leakseekerCollectionsEnabled = false;
        this.notifyPropertyChangeListeners("leakseekerCollectionsEnabled",
                        this._leakseekerCollectionsEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Same pattern: the flag is cleared, the value is kept, and null is sent as the new value.
     */
    public void deleteLeakseekerObjectsEnabled()
    {
        this._has_leakseekerObjectsEnabled = false;
        this.notifyPropertyChangeListeners("leakseekerObjectsEnabled",
                        this._leakseekerObjectsEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Same pattern: the flag is cleared, the value is kept, and null is sent as the new value.
     */
    public void deleteLeakseekerStringBuffersEnabled()
    {
        this._has_leakseekerStringBuffersEnabled = false;
        this.notifyPropertyChangeListeners("leakseekerStringBuffersEnabled",
                        this._leakseekerStringBuffersEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Same pattern: the flag is cleared, the value is kept, and null is sent as the new value.
     */
    public void deleteSurveyCallerEnabled()
    {
        this._has_surveyCallerEnabled = false;
        this.notifyPropertyChangeListeners("surveyCallerEnabled",
                        this._surveyCallerEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Same pattern: the flag is cleared, the value is kept, and null is sent as the new value.
     */
    public void deleteSurveyEnabled()
    {
        this._has_surveyEnabled = false;
        this.notifyPropertyChangeListeners("surveyEnabled", this._surveyEnabled ? Boolean.TRUE : Boolean.FALSE, null);
    }

    /**
     * Returns the value of field 'conditionalEnabled'.
     * 
     * @return the value of field 'conditionalEnabled'.
     */
    public boolean getConditionalEnabled()
    {
        // Returns the stored value even after deleteConditionalEnabled(). Check
        // hasConditionalEnabled() for whether it counts.
        return this._conditionalEnabled;
    }

    /**
     * Returns the value of field 'leakseekerArraysEnabled'.
     * 
     * @return the value of field 'leakseekerArraysEnabled'.
     */
    public boolean getLeakseekerArraysEnabled()
    {
        return this._leakseekerArraysEnabled;
    }

    /**
     * Returns the value of field 'leakseekerCollectionsEnabled'.
     * 
     * @return the value of field 'leakseekerCollectionsEnabled'.
     */
    public boolean getLeakseekerCollectionsEnabled()
    {
        return this._leakseekerCollectionsEnabled;
    }

    /**
     * Returns the value of field 'leakseekerObjectsEnabled'.
     * 
     * @return the value of field 'leakseekerObjectsEnabled'.
     */
    public boolean getLeakseekerObjectsEnabled()
    {
        return this._leakseekerObjectsEnabled;
    }

    /**
     * Returns the value of field 'leakseekerStringBuffersEnabled'.
     * 
     * @return the value of field 'leakseekerStringBuffersEnabled'.
     */
    public boolean getLeakseekerStringBuffersEnabled()
    {
        return this._leakseekerStringBuffersEnabled;
    }

    /**
     * Returns the value of field 'surveyCallerEnabled'.
     * 
     * @return the value of field 'surveyCallerEnabled'.
     */
    public boolean getSurveyCallerEnabled()
    {
        return this._surveyCallerEnabled;
    }

    /**
     * Returns the value of field 'surveyEnabled'.
     * 
     * @return the value of field 'surveyEnabled'.
     */
    public boolean getSurveyEnabled()
    {
        return this._surveyEnabled;
    }

    /**
     * Method hasConditionalEnabled.
     * 
     * @return true if field 'conditionalEnabled' has been set
     */
    public boolean hasConditionalEnabled()
    {
        return this._has_conditionalEnabled;
    }

    /**
     * Method hasLeakseekerArraysEnabled.
     * 
     * @return true if field 'leakseekerArraysEnabled' has been set
     */
    public boolean hasLeakseekerArraysEnabled()
    {
        return this._has_leakseekerArraysEnabled;
    }

    /**
     * Method hasLeakseekerCollectionsEnabled.
     * 
     * @return true if field 'leakseekerCollectionsEnabled' has been
     *         set
     */
    public boolean hasLeakseekerCollectionsEnabled()
    {
        return this._has_leakseekerCollectionsEnabled;
    }

    /**
     * Method hasLeakseekerObjectsEnabled.
     * 
     * @return true if field 'leakseekerObjectsEnabled' has been set
     */
    public boolean hasLeakseekerObjectsEnabled()
    {
        return this._has_leakseekerObjectsEnabled;
    }

    /**
     * Method hasLeakseekerStringBuffersEnabled.
     * 
     * @return true if field 'leakseekerStringBuffersEnabled' has
     *         been set
     */
    public boolean hasLeakseekerStringBuffersEnabled()
    {
        return this._has_leakseekerStringBuffersEnabled;
    }

    /**
     * Method hasSurveyCallerEnabled.
     * 
     * @return true if field 'surveyCallerEnabled' has been set
     */
    public boolean hasSurveyCallerEnabled()
    {
        return this._has_surveyCallerEnabled;
    }

    /**
     * Method hasSurveyEnabled.
     * 
     * @return true if field 'surveyEnabled' has been set
     */
    public boolean hasSurveyEnabled()
    {
        return this._has_surveyEnabled;
    }

    /**
     * Returns the value of field 'conditionalEnabled'.
     * 
     * @return the value of field 'conditionalEnabled'.
     */
    public boolean isConditionalEnabled()
    {
        // Same value as getConditionalEnabled(). Both names exist for bean access.
        return this._conditionalEnabled;
    }

    /**
     * Returns the value of field 'leakseekerArraysEnabled'.
     * 
     * @return the value of field 'leakseekerArraysEnabled'.
     */
    public boolean isLeakseekerArraysEnabled()
    {
        return this._leakseekerArraysEnabled;
    }

    /**
     * Returns the value of field 'leakseekerCollectionsEnabled'.
     * 
     * @return the value of field 'leakseekerCollectionsEnabled'.
     */
    public boolean isLeakseekerCollectionsEnabled()
    {
        return this._leakseekerCollectionsEnabled;
    }

    /**
     * Returns the value of field 'leakseekerObjectsEnabled'.
     * 
     * @return the value of field 'leakseekerObjectsEnabled'.
     */
    public boolean isLeakseekerObjectsEnabled()
    {
        return this._leakseekerObjectsEnabled;
    }

    /**
     * Returns the value of field 'leakseekerStringBuffersEnabled'.
     * 
     * @return the value of field 'leakseekerStringBuffersEnabled'.
     */
    public boolean isLeakseekerStringBuffersEnabled()
    {
        return this._leakseekerStringBuffersEnabled;
    }

    /**
     * Returns the value of field 'surveyCallerEnabled'.
     * 
     * @return the value of field 'surveyCallerEnabled'.
     */
    public boolean isSurveyCallerEnabled()
    {
        return this._surveyCallerEnabled;
    }

    /**
     * Returns the value of field 'surveyEnabled'.
     * 
     * @return the value of field 'surveyEnabled'.
     */
    public boolean isSurveyEnabled()
    {
        return this._surveyEnabled;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException is turned into false.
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
        // Castor may validate first, so an invalid object throws here.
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
        // No listener yet, so nothing to fire.
        if (propertyChangeSupport == null)
        {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldObject, newObject);
    }

    /**
     * Returns true whenever support exists, even if pcl was not among the listeners.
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
     * Sets the value of field 'conditionalEnabled'.
     * 
     * @param conditionalEnabled
     *            the value of field 'conditionalEnabled'.
     */
    public void setConditionalEnabled(boolean conditionalEnabled)
    {
        // Boxed before the overwrite so the event holds the prior value. Setting the same value
        // again changes no state event-wise, because equal Booleans fire nothing. The has-flag is
        // still set.
        java.lang.Object oldValue = this._conditionalEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._conditionalEnabled = conditionalEnabled;
        // Explicit false is recorded as set, which distinguishes it from the unset default.
        this._has_conditionalEnabled = true;
        this.notifyPropertyChangeListeners("conditionalEnabled", oldValue, this._conditionalEnabled ? Boolean.TRUE
                : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'leakseekerArraysEnabled'.
     * 
     * @param leakseekerArraysEnabled
     *            the value of field 'leakseekerArraysEnabled'.
     */
    public void setLeakseekerArraysEnabled(boolean leakseekerArraysEnabled)
    {
        // Same order for every switch: box the old value, assign, mark as set, then notify.
        java.lang.Object oldValue = this._leakseekerArraysEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._leakseekerArraysEnabled = leakseekerArraysEnabled;
        this._has_leakseekerArraysEnabled = true;
        this.notifyPropertyChangeListeners("leakseekerArraysEnabled", oldValue, this._leakseekerArraysEnabled
                ? Boolean.TRUE
                : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'leakseekerCollectionsEnabled'.
     * 
     * @param leakseekerCollectionsEnabled
     *            the value of field 'leakseekerCollectionsEnabled'.
     */
    public void setLeakseekerCollectionsEnabled(boolean leakseekerCollectionsEnabled)
    {
        java.lang.Object oldValue = this._leakseekerCollectionsEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._leakseekerCollectionsEnabled = leakseekerCollectionsEnabled;
        this._has_leakseekerCollectionsEnabled = true;
        this.notifyPropertyChangeListeners("leakseekerCollectionsEnabled", oldValue,
                        this._leakseekerCollectionsEnabled ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'leakseekerObjectsEnabled'.
     * 
     * @param leakseekerObjectsEnabled
     *            the value of field 'leakseekerObjectsEnabled'.
     */
    public void setLeakseekerObjectsEnabled(boolean leakseekerObjectsEnabled)
    {
        java.lang.Object oldValue = this._leakseekerObjectsEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._leakseekerObjectsEnabled = leakseekerObjectsEnabled;
        this._has_leakseekerObjectsEnabled = true;
        this.notifyPropertyChangeListeners("leakseekerObjectsEnabled", oldValue, this._leakseekerObjectsEnabled
                ? Boolean.TRUE
                : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'leakseekerStringBuffersEnabled'.
     * 
     * @param leakseekerStringBuffersEnabled
     *            the value of field
     *            'leakseekerStringBuffersEnabled'.
     */
    public void setLeakseekerStringBuffersEnabled(boolean leakseekerStringBuffersEnabled)
    {
        // Old value is captured before assignment. Reordering these lines would report the new
        // value as the old one.
        java.lang.Object oldValue = this._leakseekerStringBuffersEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._leakseekerStringBuffersEnabled = leakseekerStringBuffersEnabled;
        this._has_leakseekerStringBuffersEnabled = true;
        this.notifyPropertyChangeListeners("leakseekerStringBuffersEnabled", oldValue,
                        this._leakseekerStringBuffersEnabled ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'surveyCallerEnabled'.
     * 
     * @param surveyCallerEnabled
     *            the value of field 'surveyCallerEnabled'.
     */
    public void setSurveyCallerEnabled(boolean surveyCallerEnabled)
    {
        java.lang.Object oldValue = this._surveyCallerEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._surveyCallerEnabled = surveyCallerEnabled;
        this._has_surveyCallerEnabled = true;
        this.notifyPropertyChangeListeners("surveyCallerEnabled", oldValue, this._surveyCallerEnabled ? Boolean.TRUE
                : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'surveyEnabled'.
     * 
     * @param surveyEnabled
     *            the value of field 'surveyEnabled'.
     */
    public void setSurveyEnabled(boolean surveyEnabled)
    {
        // Old value is captured first, so listeners see the real transition.
        java.lang.Object oldValue = this._surveyEnabled ? Boolean.TRUE : Boolean.FALSE;
        this._surveyEnabled = surveyEnabled;
        this._has_surveyEnabled = true;
        this.notifyPropertyChangeListeners("surveyEnabled", oldValue, this._surveyEnabled ? Boolean.TRUE
                : Boolean.FALSE);
    }

    public static HeatSeeker unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // Cast holds because the class is given explicitly. Malformed or invalid XML throws.
        return (HeatSeeker) Unmarshaller.unmarshal(HeatSeeker.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is created on each call. It checks the object against its Castor
        // descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
