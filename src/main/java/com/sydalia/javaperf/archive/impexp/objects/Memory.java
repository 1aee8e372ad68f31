/*
 * Holds a set of memory and garbage-collection figures (total, free, free minimum and maximum,
 * major GC count, time and memory, total GC count and memory) and moves them to and from XML
 * through Castor. Every figure is optional and is a primitive paired with a _has_ flag. setX
 * stores the value and raises the flag, deleteX lowers the flag but keeps the value, and hasX
 * reports the flag. getX alone cannot tell an unset 0 from a stored 0. Each change goes to
 * notifyPropertyChangeListeners, which does nothing until addPropertyChangeListener has created
 * the PropertyChangeSupport.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Memory implements Serializable {
    /**
     * A new Memory starts with every value at 0 or 0.0 and every flag false. Counts are int,
     * majorGcTime is double and the rest are long. Events box each value to the matching Integer,
     * Double or Long.
     */
    private long _totalMemory;
    private boolean _has_totalMemory;
    private long _freeMemory;
    private boolean _has_freeMemory;
    private long _freeMemoryMinimum;
    private boolean _has_freeMemoryMinimum;
    private long _freeMemoryMaximum;
    private boolean _has_freeMemoryMaximum;
    private int _majorGcCount;
    private boolean _has_majorGcCount;
    private double _majorGcTime;
    private boolean _has_majorGcTime;
    private long _majorGcMem;
    private boolean _has_majorGcMem;
    private int _totalGcCount;
    private boolean _has_totalGcCount;
    private long _totalGcMem;
    private boolean _has_totalGcMem;
    /**
     * Null until a listener is added; the null check in notify lets every setter and delete run
     * without listeners.
     */
    private PropertyChangeSupport propertyChangeSupport;
    
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    
    /**
     * After setFreeMemory(1024) then deleteFreeMemory(), hasFreeMemory() is false while
     * getFreeMemory() still returns 1024. The event's new value is null, so it always fires.
     */
    public void deleteFreeMemory() {
        this._has_freeMemory= false;
        this.notifyPropertyChangeListeners("freeMemory", new Long(_freeMemory),null);
    }
    
    public void deleteFreeMemoryMaximum() {
        this._has_freeMemoryMaximum= false;
        this.notifyPropertyChangeListeners("freeMemoryMaximum", new Long(_freeMemoryMaximum),null);
    }
    
    public void deleteFreeMemoryMinimum() {
        this._has_freeMemoryMinimum= false;
        this.notifyPropertyChangeListeners("freeMemoryMinimum", new Long(_freeMemoryMinimum),null);
    }
    
    /**
     * Boxed as Integer because the field is int, so a listener comparing against a Long would find
     * them unequal.
     */
    public void deleteMajorGcCount() {
        this._has_majorGcCount= false;
        this.notifyPropertyChangeListeners("majorGcCount", new Integer(_majorGcCount),null);
    }
    
    public void deleteMajorGcMem() {
        this._has_majorGcMem= false;
        this.notifyPropertyChangeListeners("majorGcMem", new Long(_majorGcMem),null);
    }
    
    /**
     * Boxed as Double to match the double field, so listeners receive a Double old value.
     */
    public void deleteMajorGcTime() {
        this._has_majorGcTime= false;
        this.notifyPropertyChangeListeners("majorGcTime", new Double(_majorGcTime),null);
    }
    
    public void deleteTotalGcCount() {
        this._has_totalGcCount= false;
        this.notifyPropertyChangeListeners("totalGcCount", new Integer(_totalGcCount),null);
    }
    
    public void deleteTotalGcMem() {
        this._has_totalGcMem= false;
        this.notifyPropertyChangeListeners("totalGcMem", new Long(_totalGcMem),null);
    }
    
    public void deleteTotalMemory() {
        this._has_totalMemory= false;
        this.notifyPropertyChangeListeners("totalMemory", new Long(_totalMemory),null);
    }
    
    /**
     * Each getter returns the stored primitive regardless of its flag; check the matching hasX
     * first when absence matters.
     */
    public long getFreeMemory() {
        return this._freeMemory;
    }
    
    public long getFreeMemoryMaximum() {
        return this._freeMemoryMaximum;
    }
    
    public long getFreeMemoryMinimum() {
        return this._freeMemoryMinimum;
    }
    
    public int getMajorGcCount() {
        return this._majorGcCount;
    }
    
    public long getMajorGcMem() {
        return this._majorGcMem;
    }
    
    public double getMajorGcTime() {
        return this._majorGcTime;
    }
    
    public int getTotalGcCount() {
        return this._totalGcCount;
    }
    
    public long getTotalGcMem() {
        return this._totalGcMem;
    }
    
    public long getTotalMemory() {
        return this._totalMemory;
    }
    
    public boolean hasFreeMemory() {
        return this._has_freeMemory;
    }
    
    public boolean hasFreeMemoryMaximum() {
        return this._has_freeMemoryMaximum;
    }
    
    public boolean hasFreeMemoryMinimum() {
        return this._has_freeMemoryMinimum;
    }
    
    public boolean hasMajorGcCount() {
        return this._has_majorGcCount;
    }
    
    public boolean hasMajorGcMem() {
        return this._has_majorGcMem;
    }
    
    public boolean hasMajorGcTime() {
        return this._has_majorGcTime;
    }
    
    public boolean hasTotalGcCount() {
        return this._has_totalGcCount;
    }
    
    public boolean hasTotalGcMem() {
        return this._has_totalGcMem;
    }
    
    public boolean hasTotalMemory() {
        return this._has_totalMemory;
    }
    
    /**
     * Any ValidationException becomes false; runtime exceptions are not caught here.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }
    
    /**
     * Same output as the Writer form, but delivered as SAX events to handler instead of as text.
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue)
    {
        if (propertyChangeSupport == null)
        {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }
    
    /**
     * False only when no listener was ever added; true otherwise, even if pcl was never
     * registered.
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
     * The old value is boxed before the overwrite. On a new object, setFreeMemory(0) compares Long
     * 0 with Long 0, so PropertyChangeSupport sends no event, yet hasFreeMemory() becomes true.
     */
    public void setFreeMemory(long freeMemory) {
        Object oldFreeMemory = new Long(this._freeMemory);
        this._freeMemory = freeMemory;
        this._has_freeMemory = true;
        this.notifyPropertyChangeListeners("freeMemory", oldFreeMemory, new Long(this._freeMemory));
    }
    
    public void setFreeMemoryMaximum(long freeMemoryMaximum) {
        Object oldFreeMemoryMaximum = new Long(this._freeMemoryMaximum);
        this._freeMemoryMaximum = freeMemoryMaximum;
        this._has_freeMemoryMaximum = true;
        this.notifyPropertyChangeListeners("freeMemoryMaximum", oldFreeMemoryMaximum, new Long(this._freeMemoryMaximum));
    }
    
    public void setFreeMemoryMinimum(long freeMemoryMinimum) {
        Object oldFreeMemoryMinimum = new Long(this._freeMemoryMinimum);
        this._freeMemoryMinimum = freeMemoryMinimum;
        this._has_freeMemoryMinimum = true;
        this.notifyPropertyChangeListeners("freeMemoryMinimum", oldFreeMemoryMinimum, new Long(this._freeMemoryMinimum));
    }
    
    /**
     * The count is an int, so values above Integer.MAX_VALUE cannot be stored without a narrowing
     * cast by the caller.
     */
    public void setMajorGcCount(int majorGcCount) {
        Object oldMajorGcCount = new Integer(this._majorGcCount);
        this._majorGcCount = majorGcCount;
        this._has_majorGcCount = true;
        this.notifyPropertyChangeListeners("majorGcCount", oldMajorGcCount, new Integer(this._majorGcCount));
    }
    
    public void setMajorGcMem(long majorGcMem) {
        Object oldMajorGcMem = new Long(this._majorGcMem);
        this._majorGcMem = majorGcMem;
        this._has_majorGcMem = true;
        this.notifyPropertyChangeListeners("majorGcMem", oldMajorGcMem, new Long(this._majorGcMem));
    }
    
    /**
     * The comparison uses Double.equals, so setting NaN twice sends one event, while moving
     * between 0.0 and -0.0 counts as a change.
     */
    public void setMajorGcTime(double majorGcTime) {
        Object oldMajorGcTime = new Double(this._majorGcTime);
        this._majorGcTime = majorGcTime;
        this._has_majorGcTime = true;
        this.notifyPropertyChangeListeners("majorGcTime", oldMajorGcTime, new Double(this._majorGcTime));
    }
    
    public void setTotalGcCount(int totalGcCount) {
        Object oldTotalGcCount = new Integer(this._totalGcCount);
        this._totalGcCount = totalGcCount;
        this._has_totalGcCount = true;
        this.notifyPropertyChangeListeners("totalGcCount", oldTotalGcCount, new Integer(this._totalGcCount));
    }
    /**
     * Same pattern as the other setters: capture the old value, store, raise the flag, then
     * notify.
     */
    public void setTotalGcMem(long totalGcMem) {
        Object oldTotalGcMem = new Long(this._totalGcMem);
        this._totalGcMem = totalGcMem;
        this._has_totalGcMem = true;
        this.notifyPropertyChangeListeners("totalGcMem", oldTotalGcMem, new Long(this._totalGcMem));
    }
    public void setTotalMemory(long totalMemory) {
        Object oldTotalMemory = new Long(this._totalMemory);
        this._totalMemory = totalMemory;
        this._has_totalMemory = true;
        this.notifyPropertyChangeListeners("totalMemory", oldTotalMemory, new Long(this._totalMemory));
    }

    /**
     * Castor builds a new Memory from the XML in reader. Figures absent from the input keep their
     * initial 0 values.
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Memory unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.archive.impexp.objects.Memory) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Memory.class, reader);
    }
    
    /**
     * A fresh Validator is made on each call, so no validation state carries over between calls.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
    
}
