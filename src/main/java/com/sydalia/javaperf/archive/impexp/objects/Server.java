package com.sydalia.javaperf.archive.impexp.objects;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound bean for a server element holding a name, a jvmid and a list of Group children,
 * with change notifications to registered listeners.
 */
public class Server implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _jvmid;


      //----------------/
     //- Constructors -/
    //----------------/

    public Server() { 
        super();
        // Allocated once here so that group methods never meet a null list; later changes clear or
        // refill it, never replace it.
        this._groupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addGroup(
            final Group vGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._groupList.add(vGroup);
		// Old value is null because the list changes in place; that makes PropertyChangeSupport
		// fire even though the new value is the same list object.
		notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void addGroup(
            final int index,
            final Group vGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size to append; otherwise the list throws IndexOutOfBoundsException.
        this._groupList.add(index, vGroup);
		notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        // Support is created only when the first listener arrives; until then notifications return
        // early.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method enumerateGroup.
     * 
     * @return an Enumeration over all Group elements
     */
    public java.util.Enumeration enumerateGroup(
    ) {
        return java.util.Collections.enumeration(this._groupList);
    }

    /**
     * Returns the Group at the given index.
     * 
     * @return the Group at the given index.
     */
    public Group getGroup(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._groupList.size())) {
            // Message shows the valid range; for an empty list it reads "[0..-1]".
            throw new IndexOutOfBoundsException("getGroup: Index value '" + index + "' not in range [0.." + (this._groupList.size() - 1) + "]");
        }
        
        return (Group) _groupList.get(index);
    }

    /**
     * Method getGroup.Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public Group[] getGroup(
    ) {
        Group[] array = new Group[0];
        // The zero-length typed array makes toArray return a new Group array, so the cast holds
        // and the caller's copy is independent of the list.
        return (Group[]) this._groupList.toArray(array);
    }

    /**
     * Method getGroupCount.
     * 
     * @return the size of this collection
     */
    public int getGroupCount(
    ) {
        return this._groupList.size();
    }

    /**
     * Returns the value of field 'jvmid'.
     * 
     * @return the value of field 'jvmid'.
     */
    public java.lang.String getJvmid(
    ) {
        return this._jvmid;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any validation failure is reported as false and its details are dropped.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateGroup.
     * 
     * @return an Iterator over all Group elements
     */
    public java.util.Iterator iterateGroup(
    ) {
        // Iterator over the live list; changing the groups while iterating may throw
        // ConcurrentModificationException.
        return this._groupList.iterator();
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * notifyPropertyChangeListeners
     */
    protected void notifyPropertyChangeListeners(final java.lang.String fieldName, 
            final java.lang.Object oldFieldValue, 
            final java.lang.Object newFieldValue) 
    {
        if (this.propertyChangeSupport == null) { 
            return;
        }
        this.propertyChangeSupport.firePropertyChange(fieldName, oldFieldValue, newFieldValue);
    }

    public void removeAllGroup(
    ) {
        this._groupList.clear();
		notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public boolean removeGroup(
            final Group vGroup) {
        boolean removed = _groupList.remove(vGroup);
		// Listeners are told even when vGroup was absent; the return value reports whether
		// something was removed.
		notifyPropertyChangeListeners("groupList", null, _groupList);
        return removed;
    }

    public Group removeGroupAt(
            final int index) {
        // An out-of-range index throws from the list before listeners are notified.
        java.lang.Object obj = this._groupList.remove(index);
		notifyPropertyChangeListeners("groupList", null, _groupList);
        return (Group) obj;
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        // False only means no listener was ever added, not that pcl was missing.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setGroup(
            final int index,
            final Group vGroup)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= this._groupList.size())) {
            throw new IndexOutOfBoundsException("setGroup: Index value '" + index + "' not in range [0.." + (this._groupList.size() - 1) + "]");
        }
        
        this._groupList.set(index, vGroup);
		notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void setGroup(
            final Group[] vGroupArray) {
        //-- copy array
        _groupList.clear();
        
        for (int i = 0; i < vGroupArray.length; i++) {
                this._groupList.add(vGroupArray[i]);
        }
		notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    /**
     * Sets the value of field 'jvmid'.
     * 
     * @param jvmid the value of field 'jvmid'.
     */
    public void setJvmid(
            final java.lang.String jvmid) {
		// Captured before the write so listeners receive the previous value.
		Object oldJvmid = _jvmid;
        this._jvmid = jvmid;
		notifyPropertyChangeListeners("jvmid", oldJvmid, _jvmid);
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
		Object oldName = _name;
        this._name = name;
		notifyPropertyChangeListeners("name", oldName, _name);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.sydalia.javaperf.archive.impexp.objects.Server
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Server unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates a new Server from the XML; the cast matches the class passed in.
        return (com.sydalia.javaperf.archive.impexp.objects.Server) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Server.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-------------------/
     //- Private Members -/
    //-------------------/

    private java.util.List _groupList;

    private java.beans.PropertyChangeSupport propertyChangeSupport;

}
