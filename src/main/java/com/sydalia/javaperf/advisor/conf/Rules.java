package com.sydalia.javaperf.advisor.conf;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Rules.
 */
public class Rules implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public Rules() {
        super();
        _ruleList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Registers a PropertyChangeListener.
     *
     * @param pcl The listener to be registered.
     * @see PropertyChangeSupport#addPropertyChangeListener
     */
    public void addPropertyChangeListener(
            final java.beans.PropertyChangeListener pcl) {
        // The support object is created lazily on the first registration. Until then every
        // notification is a no-op.
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport =
                new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void addRule(
            final Rule vRule)
    throws java.lang.IndexOutOfBoundsException {
        _ruleList.add(vRule);
        // Old value is always passed as null, so PropertyChangeSupport never suppresses the event
        // as "unchanged". Listeners get the live list, not a snapshot, so they see its contents as
        // they stand when they read it.
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
    }

    public void addRule(
            final int index,
            final Rule vRule)
    throws java.lang.IndexOutOfBoundsException {
        // Valid index range is 0..size inclusive, so index == size appends. ArrayList throws
        // before any event fires.
        _ruleList.add(index, vRule);
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
    }

    /**
     * Method enumerateRule.
     * 
     * @return an Enumeration over all Rule elements
     */
    public java.util.Enumeration enumerateRule(
    ) {
        // Backed by the live list's iterator. Changing the list while enumerating makes the next
        // access throw ConcurrentModificationException.
        return java.util.Collections.enumeration(_ruleList);
    }

    public Rule getRule(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= _ruleList.size())) {
            // On an empty list the message reads "[0..-1]", since no index is valid.
            throw new IndexOutOfBoundsException("getRule: Index value '" + index + "' not in range [0.." + (_ruleList.size() - 1) + "]");
        }
        
        return (Rule) _ruleList.get(index);
    }

    /**
     * 
     * 
     * @return an array of all Rule elements
    **/
    public Rule[] getRule(
    ) {
        // A zero-length array only fixes the runtime type. toArray returns a new Rule[] of the
        // list's size, and an empty one for an empty list.
        Rule[] array = new Rule[0];
        return (Rule[]) this._ruleList.toArray(array);
    }

    public int getRuleCount(
    ) {
        return this._ruleList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any schema violation is reported as false. The exception detail is dropped, so call
        // validate() to see why.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateRule.
     * 
     * @return an Iterator over all Rule elements
     */
    public java.util.Iterator iterateRule(
    ) {
        // Live iterator over the backing list. Its remove() changes the list without notifying
        // listeners.
        return _ruleList.iterator();
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Notifies all registered PropertyChangeListeners.
     *
     * @param propertyName The name of the property that changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     * @see PropertyChangeSupport#firePropertyChange
     */
    protected void notifyPropertyChangeListeners(
            final java.lang.String propertyName,
            final java.lang.Object oldValue,
            final java.lang.Object newValue) {
        // A null support object means no listener was ever registered, so there is nobody to
        // notify.
        if (this.propertyChangeSupport == null) {
            return;
        }
        this.propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void removeAllRule(
    ) {
        _ruleList.clear();
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
    }

    /**
     * Removes the PropertyChangeListener.
     *
     * @param pcl
     * @return false if no listener was ever registered
     * @see PropertyChangeSupport#removePropertyChangeListener
     */
    public boolean removePropertyChangeListener(
            final java.beans.PropertyChangeListener pcl) {
        // Returns true whenever a listener was ever registered, even if this particular pcl was
        // never added.
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * 
     * 
     * @param vRule
     * @return true if the object was removed
    **/
    public boolean removeRule(
            final Rule vRule) {
        boolean removed = _ruleList.remove(vRule);
        // Fires even when nothing was removed. Callers must check the return value to know whether
        // the list changed.
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @return the element removed from the collection
    **/
    public Rule removeRuleAt(
            final int index) {
        // An out-of-range index throws here, so no event fires and nothing is removed.
        Object obj = _ruleList.remove(index);
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
        return (Rule) obj;
    }

    public void setRule(
            final int index,
            final Rule vRule)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index >= _ruleList.size())) {
            throw new IndexOutOfBoundsException("setRule: Index value '" + index + "' not in range [0.." + (_ruleList.size() - 1) + "]");
        }
        
        _ruleList.set(index, vRule);
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
    }

    public void setRule(
            final Rule[] vRuleArray) {
        //-- copy array
        _ruleList.clear();
        
        for (int i = 0; i < vRuleArray.length; i++) {
                this._ruleList.add(vRuleArray[i]);
        }
        notifyPropertyChangeListeners("ruleList", null, _ruleList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if unmarshalling fails
     * @throws org.exolab.castor.xml.ValidationException if the
     * unmarshalled object is invalid according to the schema
     * @return the unmarshaled Rules
     */
    public static com.sydalia.javaperf.advisor.conf.Rules unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.advisor.conf.Rules) Unmarshaller.unmarshal(com.sydalia.javaperf.advisor.conf.Rules.class, reader);
    }

    /**
     * 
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

      //-----------/
     //- Members -/
    //-----------/

    private java.util.List _ruleList;

    /**
     * Field propertyChangeSupport
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

}
