package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class IncludeMethodList.
 * 
 */
public class IncludeMethodList implements java.io.Serializable {


    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private java.util.List _methodList;

    /**
     * Stays null until the first listener is added; no events are fired before that.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    //----------------/
    // - Constructors -/
    // ----------------/
    public IncludeMethodList() {
        super();
        // Created once and never replaced, so it is never null and listeners always get this same
        // list.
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
        // Null and repeated entries are accepted without checks.
        _methodList.add(vMethod);
        // A null old value with the live list as new value means the event always fires and shows
        // the state after the change.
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
        // The list performs the bounds check; an index equal to the size appends.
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
        if (propertyChangeSupport == null) {
            propertyChangeSupport =
                    new java.beans.PropertyChangeSupport(this);
        }
        // Registered on the support object, which is created lazily on the first call.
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
            // On an empty list the message reads [0..-1].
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
        // Only gives the element type; toArray returns a newly sized array.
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
        // Validation errors are turned into false without their details.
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
        // Removing through this iterator bypasses change notification.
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
        // No listener has been added yet, so there is nothing to notify.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue,
                newValue);
    }

    /**
     * The event fires even if the list was already empty.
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
        // Removes the first entry equal to the argument only.
        final boolean removed = _methodList.remove(vMethod);
        // Fires even when nothing was removed.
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
        // An invalid index throws before any notification happens.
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
        // False only when no listener was ever added.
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
            // Checked before set, so a bad index changes nothing and fires no event.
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

        // Copies into the existing list; a null array throws after the clear has already run.
        for (int i = 0; i < vMethodArray.length; i++) {
            _methodList.add(vMethodArray[i]);
        }
        // One event is fired for the whole replacement.
        notifyPropertyChangeListeners("methodList", null, _methodList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return IncludeMethodList
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public static com.sydalia.javaperf.heatseeker.policy.IncludeMethodList unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Creates a new instance from the XML read from the reader.
        return (com.sydalia.javaperf.heatseeker.policy.IncludeMethodList) Unmarshaller
                .unmarshal(com.sydalia.javaperf.heatseeker.policy.IncludeMethodList.class,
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
