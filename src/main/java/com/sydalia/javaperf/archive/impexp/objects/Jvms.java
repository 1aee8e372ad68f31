/*
 * Holds an ordered list of Jvm objects and offers list-style access to it: add, get, set, remove,
 * enumerate and iterate. It also reads and writes XML through Castor and validates itself through
 * Castor. Each change to the list fires a "jvmList" property change event whose old value is null
 * and whose new value is the live list. Events reach listeners only after
 * addPropertyChangeListener has created the support object; before that every notification is
 * skipped.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Jvms.
 */
public class Jvms implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    private java.util.List _jvmList;
    
    /**
     * Stays null until the first listener is added, which keeps unobserved instances free of
     * listener bookkeeping.
     */
    private PropertyChangeSupport propertyChangeSupport;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public Jvms() {
        
        //-- initialize collections
        _jvmList = new ArrayList();
	}
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Method addJvm.
     * 
     * @param vJvm
     */
    public void addJvm(final com.sydalia.javaperf.archive.impexp.objects.Jvm vJvm)
        throws java.lang.IndexOutOfBoundsException
    {
        _jvmList.add(vJvm);
        // Because the old value is null, PropertyChangeSupport does not suppress the event as an
        // equal-value change. Listeners receive the list itself, not a copy.
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
    }
    
    /**
     * Method addJvm.
     * 
     * @param index
     * @param vJvm
     */
    public void addJvm(final int index, final com.sydalia.javaperf.archive.impexp.objects.Jvm vJvm)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the current size appends. A larger index makes ArrayList throw
        // IndexOutOfBoundsException before any event fires.
        _jvmList.add(index, vJvm);
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
    }
    
    public void addPropertyChangeListener(final PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null) {
        // The bean itself is the event source that listeners will see.
        propertyChangeSupport = new PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);
    
    }
    
    /**
     * Method enumerateJvm.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateJvm(
    )
    {
        // Collections.enumeration walks the list through its iterator, so structural changes made
        // during enumeration make ArrayList throw ConcurrentModificationException.
        return java.util.Collections.enumeration(_jvmList);
    }
    
    /**
     * Method getJvm.
     * 
     * @param index
     * @return Jvm
     */
    public com.sydalia.javaperf.archive.impexp.objects.Jvm getJvm(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _jvmList.size())) {
            // On an empty list the message reads "[0..-1]" because the upper bound is size minus
            // one.
            throw new IndexOutOfBoundsException("getJvm: Index value '" + index + "' not in range [0.." + (_jvmList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.archive.impexp.objects.Jvm) _jvmList.get(index);
    }
    
    /**
     * Method getJvm.Returns the contents of the collection in an
     * Array.
     * 
     * @return Jvm
     */
    public com.sydalia.javaperf.archive.impexp.objects.Jvm[] getJvm(
    )
    {
        com.sydalia.javaperf.archive.impexp.objects.Jvm[] array = new com.sydalia.javaperf.archive.impexp.objects.Jvm[0];
        // With a zero-length array, toArray allocates a new Jvm[] of exactly the list's size, so
        // the returned array is detached from the list.
        return (com.sydalia.javaperf.archive.impexp.objects.Jvm[]) this._jvmList.toArray(array);
    }
    
    /**
     * Method getJvmCount.
     * 
     * @return int
     */
    public int getJvmCount(
    )
    {
        return this._jvmList.size();
    }
    
    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        try {
            // Only ValidationException becomes false; other runtime exceptions from validation
            // still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Method iterateJvm.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateJvm(
    )
    {
        return this._jvmList.iterator();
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
        // Without this guard, changes made before any listener was added would dereference a null
        // support object.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    
    }
    
    public void removeAllJvm(
    )
    {
        _jvmList.clear();
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
    }
    
    /**
     * Method removeJvm.
     * 
     * @param vJvm
     * @return boolean
     */
    public boolean removeJvm(final com.sydalia.javaperf.archive.impexp.objects.Jvm vJvm)
    {
        boolean removed = _jvmList.remove(vJvm);
        // The event fires even when nothing matched and removed is false.
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
        return removed;
    }
    
    /**
     * Method removeJvmAt.
     * 
     * @param index
     * @return Jvm
     */
    public com.sydalia.javaperf.archive.impexp.objects.Jvm removeJvmAt(final int index)
    {
        // There is no explicit bounds check here, so an out-of-range index gets ArrayList's own
        // IndexOutOfBoundsException and no event fires.
        java.lang.Object obj = _jvmList.remove(index);
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
        return (com.sydalia.javaperf.archive.impexp.objects.Jvm) obj;
    }
    
    public boolean removePropertyChangeListener(final PropertyChangeListener pcl)
    {
        // Returns false only when no listener was ever added. True does not confirm that pcl
        // itself was registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    
    public void setJvm(final int index, final com.sydalia.javaperf.archive.impexp.objects.Jvm vJvm)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _jvmList.size())) {
            // Unlike addJvm(index, ...), an index equal to size is rejected here, so this method
            // can replace entries but cannot grow the list.
            throw new IndexOutOfBoundsException("setJvm: Index value '" + index + "' not in range [0.." + (_jvmList.size() - 1) + "]");
        }
        
        _jvmList.set(index, vJvm);
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
    }
    
    public void setJvm(final com.sydalia.javaperf.archive.impexp.objects.Jvm[] vJvmArray)
    {
        //-- copy array
        _jvmList.clear();
        
        for (int i = 0; i < vJvmArray.length; i++) {
                // Elements are copied into the existing list, so later changes to the array do not
                // affect it. A single event fires after the whole copy.
                this._jvmList.add(vJvmArray[i]);
        }
        notifyPropertyChangeListeners("jvmList", null, this._jvmList);
    }
    
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return Jvms
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Jvms unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a fresh Jvms from the XML it reads; its result is cast to Jvms.
        return (com.sydalia.javaperf.archive.impexp.objects.Jvms) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Jvms.class, reader);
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
        // Castor's Validator checks this object against the constraints in its class descriptors
        // and throws ValidationException on the first violation.
        validator.validate(this);
    }
    
}
