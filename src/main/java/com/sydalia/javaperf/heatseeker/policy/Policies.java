package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Policies.
 * 
 */
public class Policies implements java.io.Serializable {


    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private java.util.List _policyList;

    /**
     * Null until the first listener is added; changes before that fire nothing.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    //----------------/
    // - Constructors -/
    // ----------------/
    public Policies() {
        super();
        // Created once and never replaced, so it is never null and every event carries this same
        // list.
        _policyList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/
    /**
     * 
     * 
     * @param vPolicy
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addPolicy(final Policy vPolicy)
            throws java.lang.IndexOutOfBoundsException
    {
        // Null and repeated policies are accepted without checks.
        _policyList.add(vPolicy);
        // The null old value means the event always fires, carrying the live list after the
        // change.
        notifyPropertyChangeListeners("policyList", null, _policyList);
    }

    /**
     * 
     * 
     * @param index
     * @param vPolicy
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addPolicy(final int index, final Policy vPolicy)
            throws java.lang.IndexOutOfBoundsException
    {
        // The list performs the bounds check; an index equal to the size appends.
        _policyList.add(index, vPolicy);
        notifyPropertyChangeListeners("policyList", null, _policyList);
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
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method enumeratePolicy.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePolicy()
    {
        return Collections.enumeration(_policyList);
    }

    /**
     * Returns the value of field 'policy'.
     * 
     * @param index
     * @return Policy
     * @throws java.lang.IndexOutOfBoundsException
     */
    public Policy getPolicy(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0)
                || (index >= _policyList.size())) {
            // For an empty list the message reads [0..-1].
            throw new IndexOutOfBoundsException(
                    "getPolicy: Index value '" + index
                            + "' not in range [0.."
                            + (_policyList.size() - 1) + "]");
        }

        return (Policy) _policyList.get(index);
    }

    /**
     * Returns the value of field 'policy'.
     * 
     * @see #setPolicy(Policy[])
     * @return Policy
     */
    public Policy[] getPolicy()
    {
        // The empty array only supplies the type; the caller gets a new array sized to the list.
        final Policy[] array = new Policy[0];
        return (Policy[]) _policyList.toArray(array);
    }

    /**
     * Method getPolicyCount.
     * 
     * @return int
     */
    public int getPolicyCount()
    {
        return _policyList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Any validation failure becomes false without its reason.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iteratePolicy.
     * 
     * @return Iterator
     */
    public java.util.Iterator iteratePolicy()
    {
        // Removing through this iterator does not notify listeners.
        return _policyList.iterator();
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
        // Returns without doing anything when no listener has ever been added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue,
                newValue);
    }

    /**
     * Fires an event even when the list was already empty.
     */
    public void removeAllPolicy()
    {
        _policyList.clear();
        notifyPropertyChangeListeners("policyList", null, _policyList);
    }

    /**
     * 
     * 
     * @param vPolicy
     * @return boolean
     */
    public boolean removePolicy(final Policy vPolicy)
    {
        // Only the first policy equal to the argument is removed.
        final boolean removed = _policyList.remove(vPolicy);
        // The event fires even when no entry matched.
        notifyPropertyChangeListeners("policyList", null, _policyList);
        return removed;
    }

    /**
     * Method removePolicyAt.
     * 
     * @param index
     * @return Policy
     */
    public Policy removePolicyAt(final int index)
    {
        // An invalid index throws from the list before any notification.
        final Object obj = _policyList.remove(index);
        notifyPropertyChangeListeners("policyList", null, _policyList);
        return (Policy) obj;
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
     * @param vPolicy
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setPolicy(final int index, final Policy vPolicy)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0)
                || (index >= _policyList.size())) {
            // Checked first, so a bad index leaves the list as it was and fires no event.
            throw new IndexOutOfBoundsException(
                    "setPolicy: Index value '" + index
                            + "' not in range [0.."
                            + (_policyList.size() - 1) + "]");
        }

        _policyList.set(index, vPolicy);
        notifyPropertyChangeListeners("policyList", null, _policyList);
    }

    /**
     * Sets the value of field 'policy'.
     * 
     * @param vPolicyArray
     */
    public void setPolicy(final Policy[] vPolicyArray)
    {
        // -- copy array
        _policyList.clear();

        // Copies into the existing list; a null array throws after the list has already been
        // cleared.
        for (int i = 0; i < vPolicyArray.length; i++) {
            _policyList.add(vPolicyArray[i]);
        }
        notifyPropertyChangeListeners("policyList", null, _policyList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return Policies
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public static com.sydalia.javaperf.heatseeker.policy.Policies unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Creates a new Policies instance from the XML read from the reader.
        return (com.sydalia.javaperf.heatseeker.policy.Policies) Unmarshaller
                .unmarshal(com.sydalia.javaperf.heatseeker.policy.Policies.class,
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
