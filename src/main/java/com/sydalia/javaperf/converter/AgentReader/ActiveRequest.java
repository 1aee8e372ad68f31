package com.sydalia.javaperf.converter.AgentReader;

/**
 * Class ActiveRequest.
 */
public class ActiveRequest implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Active Request Name
     */
    private java.lang.String _arname;

    /**
     * Active request type
     */
    private java.lang.String _type;

    /**
     * Number of method invocations this statement executed
     */
    private long _count;

    /**
     * keeps track of state for field: _count
     */
    private boolean _has_count;

    /**
     * Total time spent returning the response for this statement.
     */
    private double _total;

    /**
     * keeps track of state for field: _total
     */
    private boolean _has_total;

    /**
     * Minimum value of uninstrumented response time
     */
    private long _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    /**
     * Maximum value of uninstrumented response time
     */
    private long _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;

      //----------------/
     //- Constructors -/
    //----------------/

    public ActiveRequest() {
        // The has-flags start false and the numeric fields start at zero, so a zero getter value
        // alone does not mean a value was read; check the matching has-method first.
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
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        // The support object is created only when the first listener arrives, so instances with no
        // listeners carry no listener state and every notify call returns early.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method deleteCount.
     */
    public void deleteCount()
    {
        // Only the flag is cleared; the old count stays in the field and is still what getCount
        // returns, so callers must test hasCount before trusting it.
        this._has_count= false;
        // The listener is told the old value is gone by a new value of null, even though the field
        // itself still holds it.
        notifyPropertyChangeListeners("count",
        new java.lang.Long(this._count),
        null);
    } //-- void deleteCount()

    /**
     * Method deleteMax.
     */
    public void deleteMax()
    {
        // Clearing the flag leaves the old maximum readable through getMax; hasMax is the only
        // sign it was deleted.
        this._has_max= false;
        notifyPropertyChangeListeners("max",
        new java.lang.Long(this._max),
        null);
    } //-- void deleteMax()

    /**
     * Method deleteMin.
     */
    public void deleteMin()
    {
        // Clearing the flag leaves the old minimum readable through getMin; hasMin is the only
        // sign it was deleted.
        this._has_min= false;
        notifyPropertyChangeListeners("min",
        new java.lang.Long(this._min),
        null);
    } //-- void deleteMin()

    /**
     * Method deleteTotal.
     */
    public void deleteTotal()
    {
        // Clearing the flag leaves the old total readable through getTotal; hasTotal is the only
        // sign it was deleted.
        this._has_total= false;
        notifyPropertyChangeListeners("total",
        new java.lang.Double(this._total),
        null);
    } //-- void deleteTotal()

    /**
     * Returns the value of field 'arname'. The field 'arname'
     * has the following description: Active Request Name
     * 
     * @return String
     * @return the value of field 'arname'.
     */
    public java.lang.String getArname()
    {
        return this._arname;
    } //-- java.lang.String getArname()

    /**
     * Returns the value of field 'count'. The field 'count' has
     * the following description: Number of method invocations
     * this statement executed
     * 
     * @return long
     * @return the value of field 'count'.
     */
    public long getCount()
    {
        return this._count;
    } //-- long getCount()

    /**
     * Returns the value of field 'max'. The field 'max' has the
     * following description: Maximum value of uninstrumented
     * response time
     * 
     * @return long
     * @return the value of field 'max'.
     */
    public long getMax()
    {
        return this._max;
    } //-- long getMax()

    /**
     * Returns the value of field 'min'. The field 'min' has the
     * following description: Minimum value of uninstrumented
     * response time
     * 
     * @return long
     * @return the value of field 'min'.
     */
    public long getMin()
    {
        return this._min;
    } //-- long getMin()

    /**
     * Returns the value of field 'total'. The field 'total' has
     * the following description: Total time spent returning the
     * response for this statement.
     * 
     * @return double
     * @return the value of field 'total'.
     */
    public double getTotal()
    {
        return this._total;
    } //-- double getTotal()

    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: Active request type
     * 
     * @return String
     * @return the value of field 'type'.
     */
    public java.lang.String getType()
    {
        return this._type;
    } //-- java.lang.String getType()

    /**
     * Method hasCount.
     * 
     * @return true if at least one Count has been added
     */
    public boolean hasCount()
    {
        // True after any setCount call, including one with zero, and false again after
        // deleteCount.
        return this._has_count;
    } //-- boolean hasCount()

    /**
     * Method hasMax.
     * 
     * @return true if at least one Max has been added
     */
    public boolean hasMax()
    {
        return this._has_max;
    } //-- boolean hasMax()

    /**
     * Method hasMin.
     * 
     * @return true if at least one Min has been added
     */
    public boolean hasMin()
    {
        return this._has_min;
    } //-- boolean hasMin()

    /**
     * Method hasTotal.
     * 
     * @return true if at least one Total has been added
     */
    public boolean hasTotal()
    {
        return this._has_total;
    } //-- boolean hasTotal()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any schema violation becomes false here; the exception and its message are dropped, so
        // call validate directly to learn which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
        // With no listener ever added there is nothing to tell, so setters and deletes stay cheap.
        if (propertyChangeSupport == null) {
            return;
        }
        // PropertyChangeSupport skips the event when old and new values are equal and non-null, so
        // setting a field to its current value notifies no one.
        propertyChangeSupport.firePropertyChange(fieldName,oldValue,newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // Returns false only when no listener was ever added; true does not prove the given
        // listener was registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Sets the value of field 'arname'. The field 'arname' has the
     * following description: Active Request Name
     * 
     * @param arname the value of field 'arname'.
     */
    public void setArname(java.lang.String arname)
    {
        java.lang.Object oldArname = this._arname;
        this._arname = arname;
        notifyPropertyChangeListeners("arname",
        oldArname,
        this._arname);
    } //-- void setArname(java.lang.String) 

    /**
     * Sets the value of field 'count'. The field 'count' has the
     * following description: Number of method invocations this
     * statement executed
     * 
     * @param count the value of field 'count'.
     */
    public void setCount(long count)
    {
        // The old value is boxed before the assignment because after it the field already holds
        // the new one.
        java.lang.Object oldCount = new java.lang.Long(this._count);
        this._count = count;
        // The flag is set on every call, so a count of zero counts as present.
        this._has_count = true;
        notifyPropertyChangeListeners("count",
        oldCount,
        new java.lang.Long(this._count));
    } //-- void setCount(long) 

    /**
     * Sets the value of field 'max'. The field 'max' has the
     * following description: Maximum value of uninstrumented
     * response time
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(long max)
    {
        java.lang.Object oldMax = new java.lang.Long(this._max);
        this._max = max;
        this._has_max = true;
        notifyPropertyChangeListeners("max",
        oldMax,
        new java.lang.Long(this._max));
    } //-- void setMax(long) 

    /**
     * Sets the value of field 'min'. The field 'min' has the
     * following description: Minimum value of uninstrumented
     * response time
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(long min)
    {
        java.lang.Object oldMin = new java.lang.Long(this._min);
        this._min = min;
        this._has_min = true;
        notifyPropertyChangeListeners("min",
        oldMin,
        new java.lang.Long(this._min));
    } //-- void setMin(long) 

    /**
     * Sets the value of field 'total'. The field 'total' has the
     * following description: Total time spent returning the
     * response for this statement.
     * 
     * @param total the value of field 'total'.
     */
    public void setTotal(double total)
    {
        java.lang.Object oldTotal = new java.lang.Double(this._total);
        this._total = total;
        this._has_total = true;
        notifyPropertyChangeListeners("total",
        oldTotal,
        new java.lang.Double(this._total));
    } //-- void setTotal(double) 

    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: Active request type
     * 
     * @param type the value of field 'type'.
     */
    public void setType(java.lang.String type)
    {
        java.lang.Object oldType = this._type;
        this._type = type;
        notifyPropertyChangeListeners("type",
        oldType,
        this._type);
    } //-- void setType(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.converter.AgentReader.ActiveRequest unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the object from the XML, so the setters run and the has-flags reflect
        // which values the input held.
        return (com.sydalia.javaperf.converter.AgentReader.ActiveRequest) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.converter.AgentReader.ActiveRequest.class, reader);
    } //-- com.sydalia.javaperf.converter.AgentReader.ActiveRequest unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on each call; validation checks the object against its Castor
        // field descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

    private java.beans.PropertyChangeSupport propertyChangeSupport;


}
