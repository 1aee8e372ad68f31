package com.sydalia.javaperf.version.xml;

/**
 * Class Version.
 */
public class Version implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _minBuild
     */
    private long _minBuild;

    /**
     * keeps track of state for field: _minBuild
     */
    private boolean _has_minBuild;

    /**
     * Field _maxBuild
     */
    private long _maxBuild;

    /**
     * keeps track of state for field: _maxBuild
     */
    private boolean _has_maxBuild;

    /**
     * Field _name
     */
    private java.lang.String _name;

      //----------------/
     //- Constructors -/
    //----------------/

    public Version() {
        // No state is set up here. Both build bounds start at 0 with their has-flags false, and
        // the name starts null. No PropertyChangeSupport exists until a listener is added.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPropertyChangeListener.
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // The support object is created on the first registration only. Instances that never get a
        // listener therefore skip event dispatch entirely.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        // PropertyChangeSupport keeps duplicates. Adding the same listener twice delivers each
        // event to it twice.
        propertyChangeSupport.addPropertyChangeListener(pcl);
    } //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Method deleteMaxBuild.
     */
    public void deleteMaxBuild()
    {
        // Only the has-flag is cleared. _maxBuild keeps its last value, so getMaxBuild still
        // returns it afterwards and callers must check hasMaxBuild first.
        this._has_maxBuild= false;
        // Old value is the retained number and new value is null. PropertyChangeSupport always
        // fires when either side is null, so listeners hear every delete, including a delete of a
        // value that was never set.
        notifyPropertyChangeListeners("maxBuild", new java.lang.Long(_maxBuild), null);
    } //-- void deleteMaxBuild() 

    /**
     * Method deleteMinBuild.
     */
    public void deleteMinBuild()
    {
        this._has_minBuild= false;
        // Same contract as deleteMaxBuild: the value stays in the field and listeners receive old
        // number to null.
        notifyPropertyChangeListeners("minBuild", new java.lang.Long(_minBuild), null);
    } //-- void deleteMinBuild() 

    /**
     * Returns the value of field 'maxBuild'.
     * 
     * @return the value of field 'maxBuild'.
     */
    public long getMaxBuild()
    {
        return this._maxBuild;
    } //-- long getMaxBuild() 

    /**
     * Returns the value of field 'minBuild'.
     * 
     * @return the value of field 'minBuild'.
     */
    public long getMinBuild()
    {
        return this._minBuild;
    } //-- long getMinBuild() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method hasMaxBuild.
     * 
     * @return true if MaxBuild has been set
     */
    public boolean hasMaxBuild()
    {
        // This flag, not the numeric value, tells an unset bound from an explicit 0. The getter
        // returns 0 in both cases.
        return this._has_maxBuild;
    } //-- boolean hasMaxBuild() 

    /**
     * Method hasMinBuild.
     * 
     * @return true if MinBuild has been set
     */
    public boolean hasMinBuild()
    {
        return this._has_minBuild;
    } //-- boolean hasMinBuild() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException is turned into false. Callers that need the reason must call
            // validate directly.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor marshals this object. Unset optional fields, those with a false has-flag, are
        // left out of the output.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName 
     * @param oldValue 
     * @param newValue 
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // Without a registered listener this returns at once, so setters cost no boxing work
        // beyond building the old value.
        if (propertyChangeSupport == null) {
            return;
        }
        // PropertyChangeSupport drops the event when old and new are equal and non-null. Setting
        // maxBuild from 5 to 5 is silent; setting name from null to null still fires.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     * @return false if no listener was ever added.
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null) {
            // False means addPropertyChangeListener was never called. True does not mean pcl was
            // actually registered.
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Sets the value of field 'maxBuild'.
     * 
     * @param maxBuild the value of field 'maxBuild'.
     */
    public void setMaxBuild(long maxBuild)
    {
        // The old value is boxed even when no value was ever set. The first setMaxBuild(7) on a
        // fresh object reports 0 to 7, not null to 7.
        java.lang.Object oldMaxBuild = new java.lang.Long(_maxBuild);
        this._maxBuild = maxBuild;
        this._has_maxBuild = true;
        // The flag was just set to true, so the new value passed here is always the boxed number,
        // never null.
        notifyPropertyChangeListeners("maxBuild", oldMaxBuild, (_has_maxBuild ? new java.lang.Long(_maxBuild) : null));
    } //-- void setMaxBuild(long) 

    /**
     * Sets the value of field 'minBuild'.
     * 
     * @param minBuild the value of field 'minBuild'.
     */
    public void setMinBuild(long minBuild)
    {
        // As in setMaxBuild, the first set on a fresh object reports an old value of 0 rather than
        // null.
        java.lang.Object oldMinBuild = new java.lang.Long(_minBuild);
        this._minBuild = minBuild;
        this._has_minBuild = true;
        notifyPropertyChangeListeners("minBuild", oldMinBuild, (_has_minBuild ? new java.lang.Long(_minBuild) : null));
    } //-- void setMinBuild(long) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        java.lang.Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, this._name);
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.sydalia.javaperf.version.xml.Version
     */
    public static com.sydalia.javaperf.version.xml.Version unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor is asked for this exact class. Malformed or non-matching
        // XML surfaces as MarshalException or ValidationException.
        return (com.sydalia.javaperf.version.xml.Version) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.version.xml.Version.class, reader);
    } //-- com.sydalia.javaperf.version.xml.Version unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is built on every call, so validate holds no state between calls.
        validator.validate(this);
    } //-- void validate() 

    /**
     * This field is not transient, so it is serialized with the object together with whatever
     * listeners PropertyChangeSupport serializes.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

}
