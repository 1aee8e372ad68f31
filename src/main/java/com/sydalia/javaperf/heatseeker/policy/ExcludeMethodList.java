package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExcludeMethodList.
 * 
 */
public class ExcludeMethodList implements java.io.Serializable {


    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private java.util.List _methodList;

    /**
     * Stays null until the first listener is added, so changes fire no events before that.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    //----------------/
    // - Constructors -/
    // ----------------/
    public ExcludeMethodList() {
        super();
        // The list is created once and never replaced; accessors rely on it being non-null and
        // listeners always receive this same object.
        _methodList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/
    /**
     * 
     * 
     * @param vMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addMethod(final Method vMethod)
            throws java.lang.IndexOutOfBoundsException
    {
        // Null and repeated entries are accepted; nothing is checked before adding.
        _methodList.add(vMethod);
        // The old value is null and the new value is the live list, so the event always fires and
        // carries the state after the change.
        notifyPropertyChangeListeners("methodList", null, _methodList);
    }

    /**
     * 
     * 
     * @param index
     * @param vMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addMethod(final int index, final Method vMethod)
            throws java.lang.IndexOutOfBoundsException
    {
        // No explicit bounds check; the list throws for an index below 0 or above the size, and an
        // index equal to the size appends.
        _methodList.add(index, vMethod);
        notifyPropertyChangeListeners("methodList", null, _methodList);
    }

    /**
     * 
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // The support object is made on the first registration and reused afterwards.
        if (propertyChangeSupport == null) {
            propertyChangeSupport =
                    new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method enumerateMethod.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateMethod()
    {
        return Collections.enumeration(_methodList);
    }

    /**
     * Returns the value of field 'method'.
     * 
     * @param index
     * @return Method
     * @throws java.lang.IndexOutOfBoundsException
     */
    public Method getMethod(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0)
                || (index >= _methodList.size())) {
            // An empty list gives the range [0..-1] in the message.
            throw new IndexOutOfBoundsException(
                    "getMethod: Index value '" + index
                            + "' not in range [0.."
                            + (_methodList.size() - 1)
                            + "]");
        }

        return (Method) _methodList.get(index);
    }

    /**
     * Returns the value of field 'method'.
     * 
     * @see #setMethod(Method[])
     * @return Method
     */
    public Method[] getMethod()
    {
        // The empty array only sets the element type; the returned array is newly allocated and
        // sized to the list.
        final Method[] array =
                new Method[0];
        return (Method[]) _methodList.toArray(array);

    }

    /**
     * Method getMethodCount.
     * 
     * @return int
     */
    public int getMethodCount()
    {
        return _methodList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Any validation failure becomes false and its reason is discarded.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateMethod.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateMethod()
    {
        // Removing through this iterator changes the list without firing a change event.
        return _methodList.iterator();
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(final String fieldName,
            final Object oldValue, final Object newValue)
    {
        // Returns early when no listener has ever been added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue,
                newValue);
    }

    /**
     * Fires an event even when the list was already empty.
     */
    public void removeAllMethod()
    {
        _methodList.clear();
        notifyPropertyChangeListeners("methodList", null, _methodList);
    }

    /**
     * 
     * 
     * @param vMethod
     * @return boolean
     */
    public boolean removeMethod(final Method vMethod)
    {
        // Only the first equal entry is removed, as judged by equals.
        final boolean removed = _methodList.remove(vMethod);
        // Fires even when nothing matched and the list is unchanged.
        notifyPropertyChangeListeners("methodList", null, _methodList);
        return removed;
    }

    /**
     * Method removeMethodAt.
     * 
     * @param index
     * @return Method
     */
    public Method removeMethodAt(final int index)
    {
        // An invalid index throws from the list before any listener is notified.
        final Object obj = _methodList.remove(index);
        notifyPropertyChangeListeners("methodList", null, _methodList);
        return (Method) obj;
    }

    /**
     * 
     * 
     * @param pcl
     * @return boolean
     */
    public boolean removePropertyChangeListener(
            final PropertyChangeListener pcl)
    {
        // False only when no listener was ever added, not when this listener was absent.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * 
     * 
     * @param index
     * @param vMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setMethod(final int index, final Method vMethod)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0)
                || (index >= _methodList.size())) {
            // Checked first, so a bad index leaves the list unchanged and fires no event.
            throw new IndexOutOfBoundsException(
                    "setMethod: Index value '" + index
                            + "' not in range [0.."
                            + (_methodList.size() - 1) + "]");
        }

        _methodList.set(index, vMethod);
        notifyPropertyChangeListeners("methodList", null, _methodList);
    }

    /**
     * Sets the value of field 'method'.
     * 
     * @param vMethodArray
     */
    public void setMethod(final Method[] vMethodArray)
    {
        // -- copy array
        _methodList.clear();

        // Elements are copied into the existing list; a null array throws only after the list has
        // been cleared.
        for (int i = 0; i < vMethodArray.length; i++) {
            _methodList.add(vMethodArray[i]);
        }
        // A single event covers the whole replacement.
        notifyPropertyChangeListeners("methodList", null, _methodList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return ExcludeMethodList
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public static com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Creates a new instance from the XML read from the reader.
        return (com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList) Unmarshaller
                .unmarshal(com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList.class,
                        reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
