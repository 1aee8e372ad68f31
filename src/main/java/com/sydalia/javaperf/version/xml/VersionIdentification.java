package com.sydalia.javaperf.version.xml;

import java.util.ArrayList;

/**
 * Class VersionIdentification.
 */
public class VersionIdentification implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _xmlns
     */
    private java.lang.String _xmlns = "http://www.perfvendor.example/javaperf/Version.xsd";

    /**
     * Field _versionList
     */
    private java.util.List _versionList;

      //----------------/
     //- Constructors -/
    //----------------/

    public VersionIdentification() {
        super();
        // This runs before any listener can exist, so it fires nothing. It only repeats the field
        // initializer's value.
        setXmlns("http://www.perfvendor.example/javaperf/Version.xsd");
        // The list is created here and never replaced. Every list event passes this same live list
        // to listeners.
        this._versionList = new ArrayList();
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
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    } //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * 
     * 
     * @param vVersion
     */
    public void addVersion(final com.sydalia.javaperf.version.xml.Version vVersion)
        throws java.lang.IndexOutOfBoundsException
    {
        // The old value is null and the new value is the live list, so the event always fires.
        // Listeners see the list after the change, not a before and after pair. Null and duplicate
        // entries are accepted.
        this._versionList.add(vVersion);
        notifyPropertyChangeListeners("versionList", null, this._versionList);
    } //-- void addVersion(com.sydalia.javaperf.version.xml.Version) 

    /**
     * 
     * 
     * @param index
     * @param vVersion
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVersion(final int index, final com.sydalia.javaperf.version.xml.Version vVersion)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to size inclusive, so index == size appends. Anything else is
        // thrown by the List before any event fires.
        this._versionList.add(index, vVersion);
        notifyPropertyChangeListeners("versionList", null, this._versionList);
    } //-- void addVersion(int, com.sydalia.javaperf.version.xml.Version) 

    /**
     * Method enumerateVersion.
     * 
     * @return an Enumeration over all com.sydalia.javaperf.version.xml.Version
     * elements
     */
    public java.util.Enumeration enumerateVersion()
    {
        // The enumeration reads the live list. Adding or removing versions while enumerating
        // breaks iteration.
        return java.util.Collections.enumeration(this._versionList);
    } //-- java.util.Enumeration enumerateVersion() 

    /**
     * Method getVersion.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the com.sydalia.javaperf.version.xml.Version
     * at the given index
     */
    public com.sydalia.javaperf.version.xml.Version getVersion(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._versionList.size()) {
            // On an empty list the message reads "[0..-1]", because the upper bound printed is
            // size minus 1.
            throw new IndexOutOfBoundsException("getVersion: Index value '" + index + "' not in range [0.." + (this._versionList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.version.xml.Version) _versionList.get(index);
    } //-- com.sydalia.javaperf.version.xml.Version getVersion(int) 

    /**
     * Method getVersion.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public com.sydalia.javaperf.version.xml.Version[] getVersion()
    {
        com.sydalia.javaperf.version.xml.Version[] array = new com.sydalia.javaperf.version.xml.Version[0];
        // The zero-length array makes toArray allocate a correctly sized new array. The array is
        // detached from the list, but the Version objects in it are the same instances.
        return (com.sydalia.javaperf.version.xml.Version[]) this._versionList.toArray(array);
    } //-- com.sydalia.javaperf.version.xml.Version[] getVersion() 

    /**
     * Method getVersionCount.
     * 
     * @return the size of this collection
     */
    public int getVersionCount()
    {
        return this._versionList.size();
    } //-- int getVersionCount() 

    /**
     * Returns the value of field 'xmlns'.
     * 
     * @return the value of field 'xmlns'.
     */
    public java.lang.String getXmlns()
    {
        return this._xmlns;
    } //-- java.lang.String getXmlns() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method iterateVersion.
     * 
     * @return an Iterator over all com.sydalia.javaperf.version.xml.Version
     * elements
     */
    public java.util.Iterator iterateVersion()
    {
        // Removing through this iterator bypasses notification, so listeners hear nothing about
        // those removals.
        return this._versionList.iterator();
    } //-- java.util.Iterator iterateVersion() 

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
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removeAllVersion.
     */
    public void removeAllVersion()
    {
        this._versionList.clear();
        // Fires even if the list was already empty, because the old value is null.
        notifyPropertyChangeListeners("versionList", null, this._versionList);
    } //-- void removeAllVersion() 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     * @return false if no listener was ever added.
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Method removeVersion.
     * 
     * @param vVersion
     * @return true if the object was removed from the collection.
     */
    public boolean removeVersion(final com.sydalia.javaperf.version.xml.Version vVersion)
    {
        // List.remove matches by equals, and Version does not override equals, so only the same
        // instance is removed, and only its first occurrence.
        boolean removed = _versionList.remove(vVersion);
        // Fires whether or not anything was removed. Use the return value to tell the two cases
        // apart.
        notifyPropertyChangeListeners("versionList", null, this._versionList);
        return removed;
    } //-- boolean removeVersion(com.sydalia.javaperf.version.xml.Version) 

    /**
     * Method removeVersionAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public com.sydalia.javaperf.version.xml.Version removeVersionAt(final int index)
    {
        // An out-of-range index throws from the List here, before any event fires.
        java.lang.Object obj = this._versionList.remove(index);
        notifyPropertyChangeListeners("versionList", null, this._versionList);
        return (com.sydalia.javaperf.version.xml.Version) obj;
    } //-- com.sydalia.javaperf.version.xml.Version removeVersionAt(int) 

    /**
     * 
     * 
     * @param index
     * @param vVersion
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVersion(final int index, final com.sydalia.javaperf.version.xml.Version vVersion)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._versionList.size()) {
            // Unlike addVersion(int, ...), index == size is rejected here, since set can only
            // replace an existing slot.
            throw new IndexOutOfBoundsException("setVersion: Index value '" + index + "' not in range [0.." + (this._versionList.size() - 1) + "]");
        }
        
        this._versionList.set(index, vVersion);
        notifyPropertyChangeListeners("versionList", null, this._versionList);
    } //-- void setVersion(int, com.sydalia.javaperf.version.xml.Version) 

    /**
     * 
     * 
     * @param vVersionArray
     */
    public void setVersion(final com.sydalia.javaperf.version.xml.Version[] vVersionArray)
    {
        //-- copy array
        _versionList.clear();
        
        // A null array throws NullPointerException here, after the clear has already emptied the
        // list, and no event fires.
        for (int i = 0; i < vVersionArray.length; i++) {
                this._versionList.add(vVersionArray[i]);
        }
        // One event covers the whole replacement. Listeners are not told about each added element.
        notifyPropertyChangeListeners("versionList", null, this._versionList);
    } //-- void setVersion(com.sydalia.javaperf.version.xml.Version[]) 

    /**
     * Sets the value of field 'xmlns'.
     * 
     * @param xmlns the value of field 'xmlns'.
     */
    public void setXmlns(java.lang.String xmlns)
    {
        // The namespace can be changed freely. Nothing here checks that it matches what unmarshal
        // expects.
        java.lang.Object oldXmlns = this._xmlns;
        this._xmlns = xmlns;
        notifyPropertyChangeListeners("xmlns", oldXmlns, this._xmlns);
    } //-- void setXmlns(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     * com.sydalia.javaperf.version.xml.VersionIdentification
     */
    public static com.sydalia.javaperf.version.xml.VersionIdentification unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.sydalia.javaperf.version.xml.VersionIdentification) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.version.xml.VersionIdentification.class, reader);
    } //-- com.sydalia.javaperf.version.xml.VersionIdentification unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

    private java.beans.PropertyChangeSupport propertyChangeSupport;

}
