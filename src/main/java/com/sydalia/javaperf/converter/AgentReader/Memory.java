package com.sydalia.javaperf.converter.AgentReader;

/**
 * Class Memory.
 */
public class Memory implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * total memory allocated to the jvm heap
     */
    private long _totalMemory;

    /**
     * keeps track of state for field: _totalMemory
     */
    private boolean _has_totalMemory;

    /**
     * Free memory on the heap
     */
    private long _freeMemory;

    /**
     * keeps track of state for field: _freeMemory
     */
    private boolean _has_freeMemory;

    /**
     * Maximum value of free memory on the heap
     */
    private long _freeMemoryMaximum;

    /**
     * keeps track of state for field: _freeMemoryMaximum
     */
    private boolean _has_freeMemoryMaximum;

    /**
     * Minimum value of free memory on the heap
     */
    private long _freeMemoryMinimum;

    /**
     * keeps track of state for field: _freeMemoryMinimum
     */
    private boolean _has_freeMemoryMinimum;

    /**
     * Number of major garbage collections
     */
    private long _majorGcCount;

    /**
     * keeps track of state for field: _majorGcCount
     */
    private boolean _has_majorGcCount;

    /**
     * Total time used in garbage collections in milliseconds
     */
    private double _majorGcTime;

    /**
     * keeps track of state for field: _majorGcTime
     */
    private boolean _has_majorGcTime;

    /**
     * Total number of bytes RECLAIMED in major garbage
     * collections
     */
    private long _majorGcMem;

    /**
     * keeps track of state for field: _majorGcMem
     */
    private boolean _has_majorGcMem;

    /**
     * Total number of gcs (including major and small)
     */
    private long _totalGcCount;

    /**
     * keeps track of state for field: _totalGcCount
     */
    private boolean _has_totalGcCount;

    /**
     * Total number of bytes RECLAIMED in all garbage collections
     * (including major and small)
     */
    private long _totalGcMem;

    /**
     * keeps track of state for field: _totalGcMem
     */
    private boolean _has_totalGcMem;

      //----------------/
     //- Constructors -/
    //----------------/

    public Memory() {
        // Every long and double here starts at zero with its has-flag false, so a zero from any
        // getter is only meaningful when the matching has-method is true.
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
        // The support object is created lazily on the first listener; until then setters and
        // deletes notify no one.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method deleteFreeMemory.
     */
    public void deleteFreeMemory()
    {
        // Only the flag is cleared; getFreeMemory still returns the old value.
        this._has_freeMemory= false;
        notifyPropertyChangeListeners("freeMemory",
        new java.lang.Long(this._freeMemory),
        null);
    } //-- void deleteFreeMemory()

    /**
     * Method deleteFreeMemoryMaximum.
     */
    public void deleteFreeMemoryMaximum()
    {
        // The old maximum remains readable through getFreeMemoryMaximum after the delete.
        this._has_freeMemoryMaximum= false;
        notifyPropertyChangeListeners("freeMemoryMaximum",
        new java.lang.Long(this._freeMemoryMaximum),
        null);
    } //-- void deleteFreeMemoryMaximum()

    /**
     * Method deleteFreeMemoryMinimum.
     */
    public void deleteFreeMemoryMinimum()
    {
        // The old minimum remains readable through getFreeMemoryMinimum after the delete.
        this._has_freeMemoryMinimum= false;
        notifyPropertyChangeListeners("freeMemoryMinimum",
        new java.lang.Long(this._freeMemoryMinimum),
        null);
    } //-- void deleteFreeMemoryMinimum()

    /**
     * Method deleteMajorGcCount.
     */
    public void deleteMajorGcCount()
    {
        // The old count remains readable through getMajorGcCount; only hasMajorGcCount shows the
        // delete.
        this._has_majorGcCount= false;
        notifyPropertyChangeListeners("majorGcCount",
        new java.lang.Long(this._majorGcCount),
        null);
    } //-- void deleteMajorGcCount()

    /**
     * Method deleteMajorGcMem.
     */
    public void deleteMajorGcMem()
    {
        // The old byte total remains readable through getMajorGcMem after the delete.
        this._has_majorGcMem= false;
        notifyPropertyChangeListeners("majorGcMem",
        new java.lang.Long(this._majorGcMem),
        null);
    } //-- void deleteMajorGcMem()

    /**
     * Method deleteMajorGcTime.
     */
    public void deleteMajorGcTime()
    {
        // The old time remains readable through getMajorGcTime; this is the one Double event in
        // the class, all others carry Long values.
        this._has_majorGcTime= false;
        notifyPropertyChangeListeners("majorGcTime",
        new java.lang.Double(this._majorGcTime),
        null);
    } //-- void deleteMajorGcTime()

    /**
     * Method deleteTotalGcCount.
     */
    public void deleteTotalGcCount()
    {
        // The old count remains readable through getTotalGcCount after the delete.
        this._has_totalGcCount= false;
        notifyPropertyChangeListeners("totalGcCount",
        new java.lang.Long(this._totalGcCount),
        null);
    } //-- void deleteTotalGcCount()

    /**
     * Method deleteTotalGcMem.
     */
    public void deleteTotalGcMem()
    {
        // The old byte total remains readable through getTotalGcMem after the delete.
        this._has_totalGcMem= false;
        notifyPropertyChangeListeners("totalGcMem",
        new java.lang.Long(this._totalGcMem),
        null);
    } //-- void deleteTotalGcMem()

    /**
     * Method deleteTotalMemory.
     */
    public void deleteTotalMemory()
    {
        // The old value remains readable through getTotalMemory; only hasTotalMemory shows the
        // delete.
        this._has_totalMemory= false;
        notifyPropertyChangeListeners("totalMemory",
        new java.lang.Long(this._totalMemory),
        null);
    } //-- void deleteTotalMemory()

    /**
     * Returns the value of field 'freeMemory'. The field
     * 'freeMemory' has the following description: Free memory on
     * the heap
     * 
     * @return long
     * @return the value of field 'freeMemory'.
     */
    public long getFreeMemory()
    {
        return this._freeMemory;
    } //-- long getFreeMemory()

    /**
     * Returns the value of field 'freeMemoryMaximum'. The field
     * 'freeMemoryMaximum' has the following description: Maximum
     * value of free memory on the heap
     * 
     * @return long
     * @return the value of field 'freeMemoryMaximum'.
     */
    public long getFreeMemoryMaximum()
    {
        return this._freeMemoryMaximum;
    } //-- long getFreeMemoryMaximum()

    /**
     * Returns the value of field 'freeMemoryMinimum'. The field
     * 'freeMemoryMinimum' has the following description: Minimum
     * value of free memory on the heap
     * 
     * @return long
     * @return the value of field 'freeMemoryMinimum'.
     */
    public long getFreeMemoryMinimum()
    {
        return this._freeMemoryMinimum;
    } //-- long getFreeMemoryMinimum()

    /**
     * Returns the value of field 'majorGcCount'. The field
     * 'majorGcCount' has the following description: Number of
     * major garbage collections
     * 
     * @return long
     * @return the value of field 'majorGcCount'.
     */
    public long getMajorGcCount()
    {
        return this._majorGcCount;
    } //-- long getMajorGcCount()

    /**
     * Returns the value of field 'majorGcMem'. The field
     * 'majorGcMem' has the following description: Total number of
     * bytes RECLAIMED in major garbage collections
     * 
     * @return long
     * @return the value of field 'majorGcMem'.
     */
    public long getMajorGcMem()
    {
        return this._majorGcMem;
    } //-- long getMajorGcMem()

    /**
     * Returns the value of field 'majorGcTime'. The field
     * 'majorGcTime' has the following description: Total time
     * used in garbage collections in milliseconds
     * 
     * @return double
     * @return the value of field 'majorGcTime'.
     */
    public double getMajorGcTime()
    {
        return this._majorGcTime;
    } //-- double getMajorGcTime()

    /**
     * Returns the value of field 'totalGcCount'. The field
     * 'totalGcCount' has the following description: Total number
     * of gcs (including major and small)
     * 
     * @return long
     * @return the value of field 'totalGcCount'.
     */
    public long getTotalGcCount()
    {
        return this._totalGcCount;
    } //-- long getTotalGcCount()

    /**
     * Returns the value of field 'totalGcMem'. The field
     * 'totalGcMem' has the following description: Total number of
     * bytes RECLAIMED in all garbage collections (including major
     * and small)
     * 
     * @return long
     * @return the value of field 'totalGcMem'.
     */
    public long getTotalGcMem()
    {
        return this._totalGcMem;
    } //-- long getTotalGcMem()

    /**
     * Returns the value of field 'totalMemory'. The field
     * 'totalMemory' has the following description: total memory
     * allocated to the jvm heap
     * 
     * @return long
     * @return the value of field 'totalMemory'.
     */
    public long getTotalMemory()
    {
        return this._totalMemory;
    } //-- long getTotalMemory()

    /**
     * Method hasFreeMemory.
     * 
     * @return true if at least one FreeMemory has been added
     */
    public boolean hasFreeMemory()
    {
        // True after any setFreeMemory call, including one with zero, until deleteFreeMemory.
        return this._has_freeMemory;
    } //-- boolean hasFreeMemory()

    /**
     * Method hasFreeMemoryMaximum.
     * 
     * @return true if at least one FreeMemoryMaximum has been
     * added
     */
    public boolean hasFreeMemoryMaximum()
    {
        return this._has_freeMemoryMaximum;
    } //-- boolean hasFreeMemoryMaximum()

    /**
     * Method hasFreeMemoryMinimum.
     * 
     * @return true if at least one FreeMemoryMinimum has been
     * added
     */
    public boolean hasFreeMemoryMinimum()
    {
        return this._has_freeMemoryMinimum;
    } //-- boolean hasFreeMemoryMinimum()

    /**
     * Method hasMajorGcCount.
     * 
     * @return true if at least one MajorGcCount has been added
     */
    public boolean hasMajorGcCount()
    {
        return this._has_majorGcCount;
    } //-- boolean hasMajorGcCount()

    /**
     * Method hasMajorGcMem.
     * 
     * @return true if at least one MajorGcMem has been added
     */
    public boolean hasMajorGcMem()
    {
        return this._has_majorGcMem;
    } //-- boolean hasMajorGcMem()

    /**
     * Method hasMajorGcTime.
     * 
     * @return true if at least one MajorGcTime has been added
     */
    public boolean hasMajorGcTime()
    {
        return this._has_majorGcTime;
    } //-- boolean hasMajorGcTime()

    /**
     * Method hasTotalGcCount.
     * 
     * @return true if at least one TotalGcCount has been added
     */
    public boolean hasTotalGcCount()
    {
        return this._has_totalGcCount;
    } //-- boolean hasTotalGcCount()

    /**
     * Method hasTotalGcMem.
     * 
     * @return true if at least one TotalGcMem has been added
     */
    public boolean hasTotalGcMem()
    {
        return this._has_totalGcMem;
    } //-- boolean hasTotalGcMem()

    /**
     * Method hasTotalMemory.
     * 
     * @return true if at least one TotalMemory has been added
     */
    public boolean hasTotalMemory()
    {
        return this._has_totalMemory;
    } //-- boolean hasTotalMemory()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Any validation error becomes false and its message is lost.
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
        // No event is built when no listener was ever added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName,oldValue,newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // False only means no listener was ever added, not that this listener was absent.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Sets the value of field 'freeMemory'. The field 'freeMemory'
     * has the following description: Free memory on the heap
     * 
     * @param freeMemory the value of field 'freeMemory'.
     */
    public void setFreeMemory(long freeMemory)
    {
        // The old value is boxed before the assignment so the event carries both old and new
        // values.
        java.lang.Object oldFreeMemory = new java.lang.Long(this._freeMemory);
        this._freeMemory = freeMemory;
        // Zero free memory still counts as a reported value.
        this._has_freeMemory = true;
        notifyPropertyChangeListeners("freeMemory",
        oldFreeMemory,
        new java.lang.Long(this._freeMemory));
    } //-- void setFreeMemory(long) 

    /**
     * Sets the value of field 'freeMemoryMaximum'. The field
     * 'freeMemoryMaximum' has the following description: Maximum
     * value of free memory on the heap
     * 
     * @param freeMemoryMaximum the value of field
     * 'freeMemoryMaximum'.
     */
    public void setFreeMemoryMaximum(long freeMemoryMaximum)
    {
        // Nothing checks this against freeMemoryMinimum or freeMemory; any long is stored as
        // given.
        java.lang.Object oldFreeMemoryMaximum = new java.lang.Long(this._freeMemoryMaximum);
        this._freeMemoryMaximum = freeMemoryMaximum;
        this._has_freeMemoryMaximum = true;
        notifyPropertyChangeListeners("freeMemoryMaximum",
        oldFreeMemoryMaximum,
        new java.lang.Long(this._freeMemoryMaximum));
    } //-- void setFreeMemoryMaximum(long) 

    /**
     * Sets the value of field 'freeMemoryMinimum'. The field
     * 'freeMemoryMinimum' has the following description: Minimum
     * value of free memory on the heap
     * 
     * @param freeMemoryMinimum the value of field
     * 'freeMemoryMinimum'.
     */
    public void setFreeMemoryMinimum(long freeMemoryMinimum)
    {
        // Nothing checks that this stays at or below freeMemoryMaximum.
        java.lang.Object oldFreeMemoryMinimum = new java.lang.Long(this._freeMemoryMinimum);
        this._freeMemoryMinimum = freeMemoryMinimum;
        this._has_freeMemoryMinimum = true;
        notifyPropertyChangeListeners("freeMemoryMinimum",
        oldFreeMemoryMinimum,
        new java.lang.Long(this._freeMemoryMinimum));
    } //-- void setFreeMemoryMinimum(long) 

    /**
     * Sets the value of field 'majorGcCount'. The field
     * 'majorGcCount' has the following description: Number of
     * major garbage collections
     * 
     * @param majorGcCount the value of field 'majorGcCount'.
     */
    public void setMajorGcCount(long majorGcCount)
    {
        // Nothing keeps this at or below totalGcCount; the two are set on their own.
        java.lang.Object oldMajorGcCount = new java.lang.Long(this._majorGcCount);
        this._majorGcCount = majorGcCount;
        this._has_majorGcCount = true;
        notifyPropertyChangeListeners("majorGcCount",
        oldMajorGcCount,
        new java.lang.Long(this._majorGcCount));
    } //-- void setMajorGcCount(long) 

    /**
     * Sets the value of field 'majorGcMem'. The field 'majorGcMem'
     * has the following description: Total number of bytes
     * RECLAIMED in major garbage collections
     * 
     * @param majorGcMem the value of field 'majorGcMem'.
     */
    public void setMajorGcMem(long majorGcMem)
    {
        // Nothing keeps this at or below totalGcMem.
        java.lang.Object oldMajorGcMem = new java.lang.Long(this._majorGcMem);
        this._majorGcMem = majorGcMem;
        this._has_majorGcMem = true;
        notifyPropertyChangeListeners("majorGcMem",
        oldMajorGcMem,
        new java.lang.Long(this._majorGcMem));
    } //-- void setMajorGcMem(long) 

    /**
     * Sets the value of field 'majorGcTime'. The field
     * 'majorGcTime' has the following description: Total time used
     * in garbage collections in milliseconds
     * 
     * @param majorGcTime the value of field 'majorGcTime'.
     */
    public void setMajorGcTime(double majorGcTime)
    {
        // Stored as a double, so fractions of a millisecond are kept.
        java.lang.Object oldMajorGcTime = new java.lang.Double(this._majorGcTime);
        this._majorGcTime = majorGcTime;
        this._has_majorGcTime = true;
        notifyPropertyChangeListeners("majorGcTime",
        oldMajorGcTime,
        new java.lang.Double(this._majorGcTime));
    } //-- void setMajorGcTime(double) 

    /**
     * Sets the value of field 'totalGcCount'. The field
     * 'totalGcCount' has the following description: Total number
     * of gcs (including major and small)
     * 
     * @param totalGcCount the value of field 'totalGcCount'.
     */
    public void setTotalGcCount(long totalGcCount)
    {
        // Any long is accepted, including a negative one.
        java.lang.Object oldTotalGcCount = new java.lang.Long(this._totalGcCount);
        this._totalGcCount = totalGcCount;
        this._has_totalGcCount = true;
        notifyPropertyChangeListeners("totalGcCount",
        oldTotalGcCount,
        new java.lang.Long(this._totalGcCount));
    } //-- void setTotalGcCount(long) 

    /**
     * Sets the value of field 'totalGcMem'. The field 'totalGcMem'
     * has the following description: Total number of bytes
     * RECLAIMED in all garbage collections (including major and
     * small)
     * 
     * @param totalGcMem the value of field 'totalGcMem'.
     */
    public void setTotalGcMem(long totalGcMem)
    {
        java.lang.Object oldTotalGcMem = new java.lang.Long(this._totalGcMem);
        this._totalGcMem = totalGcMem;
        this._has_totalGcMem = true;
        notifyPropertyChangeListeners("totalGcMem",
        oldTotalGcMem,
        new java.lang.Long(this._totalGcMem));
    } //-- void setTotalGcMem(long) 

    /**
     * Sets the value of field 'totalMemory'. The field
     * 'totalMemory' has the following description: total memory
     * allocated to the jvm heap
     * 
     * @param totalMemory the value of field 'totalMemory'.
     */
    public void setTotalMemory(long totalMemory)
    {
        // Nothing checks that this is at least freeMemory.
        java.lang.Object oldTotalMemory = new java.lang.Long(this._totalMemory);
        this._totalMemory = totalMemory;
        this._has_totalMemory = true;
        notifyPropertyChangeListeners("totalMemory",
        oldTotalMemory,
        new java.lang.Long(this._totalMemory));
    } //-- void setTotalMemory(long) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.converter.AgentReader.Memory unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshalling fills the object through its setters, so the has-flags record which values
        // the XML held.
        return (com.sydalia.javaperf.converter.AgentReader.Memory) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.converter.AgentReader.Memory.class, reader);
    } //-- com.sydalia.javaperf.converter.AgentReader.Memory unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on each call; it checks the object against its Castor field
        // descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

    private java.beans.PropertyChangeSupport propertyChangeSupport;


}
