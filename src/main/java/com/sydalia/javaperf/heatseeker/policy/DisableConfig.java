/*
 * Holds an ordered list of SurveyCalibrationMethod entries and maps it to and from XML through the
 * Castor library. Every mutator first changes the backing list, then calls
 * notifyPropertyChangeListeners with the name "surveyCalibrationMethodList", a null old value and
 * the live list as the new value. Events reach listeners only after addPropertyChangeListener has
 * created propertyChangeSupport. Reads go through bounds-checked index getters, array copies, the
 * count, iterators and enumerations over that same list. validate and isValid delegate to Castor's
 * Validator, and the static unmarshal builds a fresh instance from a Reader.
 */
package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class DisableConfig.
 * 
 */
public class DisableConfig implements java.io.Serializable {


    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private java.util.List _surveyCalibrationMethodList;

    /**
     * Created lazily by the first addPropertyChangeListener call; while it is null, notifications
     * are skipped and removePropertyChangeListener returns false.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    //----------------/
    // - Constructors -/
    // ----------------/
    public DisableConfig() {
        super();
        // The list is raw, so reads need the casts below; it starts empty and is assigned only
        // here, so no other method has to test it for null.
        _surveyCalibrationMethodList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/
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
     * 
     * 
     * @param vSurveyCalibrationMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addSurveyCalibrationMethod(
            final SurveyCalibrationMethod vSurveyCalibrationMethod)
            throws java.lang.IndexOutOfBoundsException
    {
        _surveyCalibrationMethodList.add(vSurveyCalibrationMethod);
        // Because the old value is null, PropertyChangeSupport does not treat old and new as
        // equal, so every registered listener is told of each add.
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
    }

    /**
     * 
     * 
     * @param index
     * @param vSurveyCalibrationMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addSurveyCalibrationMethod(final int index,
            final SurveyCalibrationMethod vSurveyCalibrationMethod)
            throws java.lang.IndexOutOfBoundsException
    {
        // List.add with an index accepts 0..size inclusive, so index == size appends; any other
        // bad index makes ArrayList throw before any notification.
        _surveyCalibrationMethodList.add(index, vSurveyCalibrationMethod);
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
    }

    /**
     * Method enumerateSurveyCalibrationMethod.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSurveyCalibrationMethod()
    {
        // The enumeration walks the list's own iterator, so changing the list while enumerating
        // can throw ConcurrentModificationException.
        return Collections.enumeration(_surveyCalibrationMethodList);
    }

    /**
     * Returns the value of field 'surveyCalibrationMethod'.
     * 
     * @param index
     * @return SurveyCalibrationMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public SurveyCalibrationMethod getSurveyCalibrationMethod(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0)
                || (index >= _surveyCalibrationMethodList.size())) {
            // Example: with 3 entries, index 3 gives "not in range [0..2]"; on an empty list any
            // index is rejected and the message reads [0..-1].
            throw new IndexOutOfBoundsException(
                    "getSurveyCalibrationMethod: Index value '" + index
                            + "' not in range [0.."
                            + (_surveyCalibrationMethodList.size() - 1)
                            + "]");
        }

        return (SurveyCalibrationMethod) _surveyCalibrationMethodList
                .get(index);
    }

    /**
     * Returns the value of field 'surveyCalibrationMethod'.
     * 
     * @see #setSurveyCalibrationMethod(SurveyCalibrationMethod[])
     * @return SurveyCalibrationMethod
     */
    public SurveyCalibrationMethod[] getSurveyCalibrationMethod()
    {
        // A zero-length typed array lets toArray allocate a new SurveyCalibrationMethod[] of exact
        // size, so the caller gets a fresh array that shares its elements with the list.
        final SurveyCalibrationMethod[] array =
                new SurveyCalibrationMethod[0];
        return (SurveyCalibrationMethod[]) _surveyCalibrationMethodList
                .toArray(array);

    }

    /**
     * Method getSurveyCalibrationMethodCount.
     * 
     * @return int
     */
    public int getSurveyCalibrationMethodCount()
    {
        return _surveyCalibrationMethodList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // validate signals failure only by throwing; isValid turns ValidationException into
            // false and lets any other exception propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateSurveyCalibrationMethod.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateSurveyCalibrationMethod()
    {
        // This is the list's live iterator; removing through it changes the list without firing a
        // property change event.
        return _surveyCalibrationMethodList.iterator();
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
        // Castor's static Marshaller writes this object as XML to the writer.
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
        // Until a listener has been added, changes are silent and cost nothing beyond the list
        // operation.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue,
                newValue);
    }

    public void removeAllSurveyCalibrationMethod()
    {
        _surveyCalibrationMethodList.clear();
        // Fires even when the list was already empty.
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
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
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * 
     * 
     * @param vSurveyCalibrationMethod
     * @return boolean
     */
    public boolean removeSurveyCalibrationMethod(
            final SurveyCalibrationMethod vSurveyCalibrationMethod)
    {
        // Removes only the first element equal to the argument; the event fires even when nothing
        // was removed, so only the returned flag tells whether the list changed.
        final boolean removed =
                _surveyCalibrationMethodList
                        .remove(vSurveyCalibrationMethod);
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
        return removed;
    }

    /**
     * Method removeSurveyCalibrationMethodAt.
     * 
     * @param index
     * @return SurveyCalibrationMethod
     */
    public SurveyCalibrationMethod removeSurveyCalibrationMethodAt(
            final int index)
    {
        // No bounds check of its own: ArrayList throws IndexOutOfBoundsException for a bad index
        // before the notification is reached.
        final Object obj = _surveyCalibrationMethodList.remove(index);
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
        return (SurveyCalibrationMethod) obj;
    }

    /**
     * Sets the value of field 'surveyCalibrationMethod'.
     * 
     * @param index
     * @param vSurveyCalibrationMethod
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setSurveyCalibrationMethod(final int index,
            final SurveyCalibrationMethod vSurveyCalibrationMethod)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0)
                || (index >= _surveyCalibrationMethodList.size())) {
            // Unlike add, set only replaces an existing slot, so index == size is rejected here;
            // appending needs addSurveyCalibrationMethod.
            throw new IndexOutOfBoundsException(
                    "setSurveyCalibrationMethod: Index value '" + index
                            + "' not in range [0.."
                            + (_surveyCalibrationMethodList.size() - 1)
                            + "]");
        }

        _surveyCalibrationMethodList.set(index,
                vSurveyCalibrationMethod);
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
    }

    /**
     * Sets the value of field 'surveyCalibrationMethod'.
     * 
     * @param vSurveyCalibrationMethodArray
     */
    public void setSurveyCalibrationMethod(
            final SurveyCalibrationMethod[] vSurveyCalibrationMethodArray)
    {
        // -- copy array
        _surveyCalibrationMethodList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException after the old entries are already gone; null elements inside the
        // array are added as they are.
        for (int i = 0; i < vSurveyCalibrationMethodArray.length; i++) {
            _surveyCalibrationMethodList.add(vSurveyCalibrationMethodArray[i]);
        }
        // A single event covers the whole replacement rather than one event per element.
        notifyPropertyChangeListeners("surveyCalibrationMethodList", null,
                _surveyCalibrationMethodList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return DisableConfig
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public static com.sydalia.javaperf.heatseeker.policy.DisableConfig unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Castor's Unmarshaller builds a new DisableConfig from the XML in the reader; the cast
        // narrows its Object result.
        return (com.sydalia.javaperf.heatseeker.policy.DisableConfig) Unmarshaller
                .unmarshal(
                        com.sydalia.javaperf.heatseeker.policy.DisableConfig.class,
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
        // A new Validator is made for every call, so no validation state carries over between
        // calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
