/*
 * Keeps an ordered, growable list of Leak objects that Castor can write to and read from XML, with
 * indexed access, bulk replacement and removal. Each mutator changes _leakList first and only then
 * calls notifyPropertyChangeListeners with property "leakList", old value null and the live list
 * as the new value. Listeners therefore receive the list itself rather than a snapshot. Because
 * the old value is null, PropertyChangeSupport never suppresses the event as unchanged. Listener
 * support is created lazily by addPropertyChangeListener, so no events go out before then.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Leaks implements Serializable {
    
    /**
     * Raw list; this class only ever adds Leak instances, and getLeak casts each element back on
     * the way out.
     */
    private java.util.List _leakList;
    private PropertyChangeSupport propertyChangeSupport;
    
    public Leaks() {
        super();
        _leakList = new ArrayList();
    }
    
    public void addLeak(Leak vLeak)
            throws IndexOutOfBoundsException
    {
        _leakList.add(vLeak);
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
    }
    
    /**
     * ArrayList accepts index 0 through size inclusive, so addLeak(getLeakCount(), x) appends. Any
     * other index throws before the event is sent.
     */
    public void addLeak(int index, Leak vLeak)
            throws IndexOutOfBoundsException {
        _leakList.add(index, vLeak);
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    
    /**
     * Wraps an iterator over the live list, so changing the list through a mutator mid-walk
     * usually ends in ConcurrentModificationException.
     */
    public Enumeration enumerateLeak() {
        return Collections.enumeration(_leakList);
    }
    
    public Leak getLeak(int index)
            throws IndexOutOfBoundsException {
        // The explicit check builds a message naming the valid range; on an empty list it reads
        // "[0..-1]".
        if ( (index < 0) || (index >= _leakList.size()) )
        {
            throw new IndexOutOfBoundsException("getLeak: Index value '" + index +
                    "' not in range [0.." + (_leakList.size() - 1) + "]");
        }
        
        return (Leak) _leakList.get(index);
    }
    
    public Leak[] getLeak() {
        int size = _leakList.size();
        // The presized array is big enough, so toArray fills and returns it. Later list changes do
        // not alter the array, though its Leak elements are shared.
        Leak[] mArray = new Leak[size];
        return (Leak[]) _leakList.toArray(mArray);
    }
    
    public int getLeakCount() {
        return _leakList.size();
    }
    
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Iterator over the live list; its remove() bypasses the change events that the other mutators
     * send.
     */
    public Iterator iterateLeak() {
        return _leakList.iterator();
    }
    
    public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }
    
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
    
    public void removeAllLeak() {
        _leakList.clear();
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
    }
    
    /**
     * Removes the first element equal to vLeak, which is by identity since Leak does not override
     * equals. The event is sent whether or not anything was removed, and the return value tells
     * which.
     */
    public boolean removeLeak(Leak vLeak) {
        boolean removed = _leakList.remove(vLeak);
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
        return removed;
    }
    
    /**
     * No own bounds check; ArrayList throws IndexOutOfBoundsException for a bad index, so no event
     * is sent in that case.
     */
    public Leak removeLeakAt(int index) {
        Object obj = _leakList.remove(index);
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
        return (Leak) obj;
    }
    
    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    
    public void setLeak(int index, Leak vLeak)
            throws IndexOutOfBoundsException {
        if ( (index < 0) || (index >= _leakList.size()) )
        {
            throw new IndexOutOfBoundsException("setLeak: Index value '" + index +
                    "' not in range [0.." + (_leakList.size() - 1) + "]");
        }
        _leakList.set(index, vLeak);
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
    }
    
    /**
     * The list is emptied before copying. A null array therefore throws NullPointerException with
     * the list already cleared and no event sent. A valid array is copied in order, nulls
     * included.
     */
    public void setLeak(Leak[] vLeakArray) {
        //-- copy array
        _leakList.clear();
        for (int i = 0; i < vLeakArray.length; i++) {
            _leakList.add(vLeakArray[i]);
        }
        this.notifyPropertyChangeListeners("leakList", null, _leakList);
    }
    
    /**
     * Castor fills a new Leaks, and its list, from the XML read from reader.
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Leaks unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.archive.impexp.objects.Leaks) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Leaks.class, reader);
    }
    
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
    
}
