package com.sydalia.javaperf.log.plugin.xml;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Jvmcache.
 */
public class Jvmcache implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private List _jvminfoList = new ArrayList();

    /**
     * Created only when the first listener is added; until then notifications are skipped.
     */
    private PropertyChangeSupport propertyChangeSupport;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addJvminfo
     * 
     * @param vJvminfo
     */
    public void addJvminfo(Jvminfo vJvminfo)
        throws java.lang.IndexOutOfBoundsException {
        _jvminfoList.add(vJvminfo);
        // The event passes old value null and the live list as the new value, so listeners see the
        // list after the change, not a copy.
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
    } //-- void addJvminfo(Jvminfo) 

    /**
     * Method addJvminfo
     * 
     * @param index
     * @param vJvminfo
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addJvminfo(int index, Jvminfo vJvminfo)
        throws java.lang.IndexOutOfBoundsException {
        // Unlike getJvminfo, there is no explicit bounds check here; the list's own
        // IndexOutOfBoundsException applies, which allows index == size for appending.
        _jvminfoList.add(index, vJvminfo);
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
    } //-- void addJvminfo(int, Jvminfo) 

    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    } //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Method enumerateJvminfo
     * 
     * @return Enumeration
     */
    public Enumeration enumerateJvminfo()
    {
        // Backed by the live list; changing the cache while enumerating can fail.
        return Collections.enumeration(_jvminfoList);
    } //-- java.util.Enumeration enumerateJvminfo() 

    /**
     * Method getJvminfo
     * 
     * @param index
     * @return Jvminfo
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public Jvminfo getJvminfo(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= _jvminfoList.size())) {
            // On an empty list the message shows the range [0..-1].
            throw new IndexOutOfBoundsException("getJvminfo: Index value '" + index + "' not in range [0.." + (_jvminfoList.size() - 1) + "]");
        }
        
        return (Jvminfo) _jvminfoList.get(index);
    } //-- Jvminfo getJvminfo(int) 

    /**
     * Method getJvminfo
     * 
     * @return Jvminfo
     */
    public Jvminfo[] getJvminfo()
    {
        int size = _jvminfoList.size();
        Jvminfo[] mArray = new Jvminfo[size];
        // The array is presized, so toArray fills it and returns it without making a new one.
        return (Jvminfo[]) _jvminfoList.toArray(mArray);
    } //-- Jvminfo[] getJvminfo() 

    /**
     * Method getJvminfoCount
     * 
     * @return int
     */
    public int getJvminfoCount()
    {
        return _jvminfoList.size();
    } //-- int getJvminfoCount() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Reports validation success as a boolean; the cause of a failure is discarded.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method iterateJvminfo
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateJvminfo()
    {
        // A remove through this iterator fires no property change.
        return _jvminfoList.iterator();
    } //-- java.util.Iterator iterateJvminfo() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    } //-- void notifyPropertyChangeListeners(String, Object, Object) 

    public void removeAllJvminfo()
    {
        _jvminfoList.clear();
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
    } //-- void removeAllJvminfo() 

    /**
     * Method removeJvminfo
     * 
     * @param vJvminfo
     * @return boolean
     */
    public boolean removeJvminfo(Jvminfo vJvminfo)
    {
        // Listeners are notified even when nothing was removed.
        boolean removed = _jvminfoList.remove(vJvminfo);
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
        return removed;
    } //-- boolean removeJvminfo(Jvminfo) 

    /**
     * Method removeJvminfoAt
     * 
     * @param index
     * @return Jvminfo
     */
    public Jvminfo removeJvminfoAt(int index)
    {
        // An out-of-range index throws before any notification is sent.
        Object obj = _jvminfoList.remove(index);
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
        return (Jvminfo) obj;
    } //-- Jvminfo removeJvminfoAt(int) 

    /**
     * Returns false only when no listener was ever added; true does not mean pcl had been
     * registered.
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Method setJvminfo
     * 
     * @param index
     * @param vJvminfo
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setJvminfo(int index, Jvminfo vJvminfo)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= _jvminfoList.size())) {
            throw new IndexOutOfBoundsException("setJvminfo: Index value '" + index + "' not in range [0.." + (_jvminfoList.size() - 1) + "]");
        }
        
        // The replaced element is not reported; listeners get null as the old value.
        _jvminfoList.set(index, vJvminfo);
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
    } //-- void setJvminfo(int, Jvminfo) 

    /**
     * Method setJvminfo
     * 
     * @param vJvminfoArray
     */
    public void setJvminfo(Jvminfo[] vJvminfoArray)
    {
        //-- copy array
        _jvminfoList.clear();
        
        for (int i = 0; i < vJvminfoArray.length; i++) {
            _jvminfoList.add(vJvminfoArray[i]);
        }
        notifyPropertyChangeListeners("jvminfoList", null, _jvminfoList);
    } //-- void setJvminfo(Jvminfo[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @return Jvmcache
     */
    public static Jvmcache unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the instance from XML through the class's mapping; marshal is the reverse.
        return (Jvmcache) Unmarshaller.unmarshal(Jvmcache.class, reader);
    } //-- Jvmcache unmarshal(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
