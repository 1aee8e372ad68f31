/*
 * Keeps an ordered list of Modification records and exposes it through index-based get, set,
 * insert and remove methods, an array copy, an Iterator and an Enumeration. It reads and writes
 * the whole list as XML through Castor. Every method that changes the list then fires one
 * "modificationList" event whose old value is null and whose new value is the list itself.
 * Listeners are therefore notified even when nothing changed, and must read the contents from that
 * live list. Listener support is created lazily, just as in Modification.
 */
package com.sydalia.javaperf.upgrade.xml.history;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class UpgradeHistory implements java.io.Serializable
{
    /**
     * Raw List holding Modification objects; add and set accept null entries, so iterators may see
     * nulls.
     */
    private List _modificationList;

    private PropertyChangeSupport propertyChangeSupport;

    public UpgradeHistory()
    {
        super();
        this._modificationList = new ArrayList();
    }

    /**
     * Appends at the end; ArrayList.add does not throw here, so the declared
     * IndexOutOfBoundsException matters only for the indexed overload below.
     */
    public void addModification(final Modification vModification) throws IndexOutOfBoundsException
    {
        this._modificationList.add(vModification);
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
    }

    /**
     * Inserts before the element at index and shifts later ones along; index may equal the count
     * to append, and ArrayList rejects anything outside 0..count.
     */
    public void addModification(final int index, final Modification vModification) throws IndexOutOfBoundsException
    {
        this._modificationList.add(index, vModification);
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public Enumeration enumerateModification()
    {
        return java.util.Collections.enumeration(this._modificationList);
    }

    public Modification getModification(final int index) throws IndexOutOfBoundsException
    {
        // The upper bound in the message is size minus one, so for an empty list it reads
        // "[0..-1]".
        if (index < 0 || index >= this._modificationList.size())
        {
            throw new IndexOutOfBoundsException("getModification: Index value '" + index + "' not in range [0.."
                                                + (this._modificationList.size() - 1) + "]");
        }

        return (Modification) _modificationList.get(index);
    }

    public Modification[] getModification()
    {
        // The zero-length array only carries the element type; toArray allocates a new array sized
        // to the list, so callers get a copy they can change without touching the history.
        final Modification[] array = new Modification[0];
        return (Modification[]) this._modificationList.toArray(array);
    }

    public int getModificationCount()
    {
        return this._modificationList.size();
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * The iterator runs over the live list, so changing the history through this class while
     * iterating makes the next call throw ConcurrentModificationException; enumerateModification
     * behaves the same way.
     */
    public Iterator iterateModification()
    {
        return this._modificationList.iterator();
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                                                 org.exolab.castor.xml.ValidationException
    {

        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
                                                                 org.exolab.castor.xml.MarshalException,
                                                                 org.exolab.castor.xml.ValidationException
    {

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

    public void removeAllModification()
    {
        this._modificationList.clear();
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
    }

    /**
     * Removes only the first equal element and fires the event whether or not one was found.
     */
    public boolean removeModification(final Modification vModification)
    {
        final boolean removed = this._modificationList.remove(vModification);
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
        return removed;
    }

    /**
     * There is no bounds check here: ArrayList.remove throws IndexOutOfBoundsException itself, and
     * in that case no event fires.
     */
    public Modification removeModificationAt(final int index)
    {
        final java.lang.Object obj = this._modificationList.remove(index);
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
        return (Modification) obj;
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

    public void setModification(final int index, final Modification vModification)
                    throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index >= this._modificationList.size())
        {
            throw new IndexOutOfBoundsException("setModification: Index value '" + index + "' not in range ["
                                                + "0.." + (this._modificationList.size() - 1) + "]");
        }

        this._modificationList.set(index, vModification);
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
    }

    public void setModification(final Modification[] vModificationArray)
    {
        // -- copy array
        this._modificationList.clear();

        // The list was already cleared, so a null array throws NullPointerException here and
        // leaves the history empty with no event fired.
        for (int i = 0; i < vModificationArray.length; i++)
        {
            this._modificationList.add(vModificationArray[i]);
        }
        notifyPropertyChangeListeners("modificationList", null, this._modificationList);
    }

    public static UpgradeHistory unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                                                                 org.exolab.castor.xml.ValidationException
    {
        return (UpgradeHistory) Unmarshaller.unmarshal(UpgradeHistory.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
