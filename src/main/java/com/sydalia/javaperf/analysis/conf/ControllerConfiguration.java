package com.sydalia.javaperf.analysis.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class ControllerConfiguration.
 */
public class ControllerConfiguration implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _screenList;

    /**
     * Created on the first addPropertyChangeListener call; until then every notify call returns at
     * once and nothing is fired.
     */
    private PropertyChangeSupport propertyChangeSupport;


    //----------------/
    //- Constructors -/
    //----------------/

    public ControllerConfiguration() {
        super();
        // The list is never null, so the count, array and iterator methods all work on a new
        // instance and give empty results.
        _screenList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * The declared IndexOutOfBoundsException is never raised here; the screen is appended at the
     * end and null is accepted.
     */
    public void addScreen(
            final Screen vScreen)
    throws java.lang.IndexOutOfBoundsException {
        _screenList.add(vScreen);
        // The old value is null and the new value is the list itself, so listeners get the live
        // list and cannot see what it held before.
        notifyPropertyChangeListeners("screenList", null, _screenList);
    }

    /**
     * 
     * 
     * @param index
     * @param vScreen
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScreen(
            final int index,
            final Screen vScreen)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the count, which appends; any index below 0 or above the count is
        // rejected by the list.
        _screenList.add(index, vScreen);
        notifyPropertyChangeListeners("screenList", null, _screenList);
    }

    /**
     * Method enumerateScreen.
     * 
     * @return an Enumeration over all Screen
     * elements
     */
    public java.util.Enumeration enumerateScreen(
    ) {
        return java.util.Collections.enumeration(_screenList);
    }

    /**
     * Method getScreen.
     * 
     * @param index
     * @return the value of the Screen at the
     * given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public Screen getScreen(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 ||
                index >= _screenList.size()) {
            // The message shows the valid range; on an empty list it reads [0..-1], because size
            // minus one is -1.
            throw new IndexOutOfBoundsException(
                    "getScreen: Index value '" + index + "' not in range ["
                    + "0.."
                    + (_screenList.size() - 1) + "]");
        }

        return (Screen) _screenList.get(index);
    }

    /**
     * Method getScreen.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Screen[] getScreen(
    ) {
        // A zero-length array makes toArray allocate a new Screen array of the right size, so
        // changing the result leaves the list alone.
        Screen[] array = new Screen[0];
        return (Screen[]) this._screenList.toArray(array);
    }

    /**
     * Method getScreenCount.
     * 
     * @return the size of this collection
     */
    public int getScreenCount(
    ) {
        return this._screenList.size();
    }

    /**
     * Turns a validation failure into false; any other exception from validate still propagates.
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateScreen.
     * 
     * @return an Iterator over all Screen
     * elements
     */
    public java.util.Iterator iterateScreen(
    ) {
        // The iterator runs over the live list, so changing the list while iterating can make the
        // iterator fail.
        return _screenList.iterator();
    }

    public void marshal(
            final java.io.Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Is a no-op while no listener has ever been added.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) return;
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * Fires even when the list was already empty.
     */
    public void removeAllScreen(
    ) {
        _screenList.clear();
        notifyPropertyChangeListeners("screenList", null, _screenList);
    }

    /**
     * Returns false only when no listener was ever added; otherwise it returns true whether or not
     * pcl was registered.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Method removeScreen.
     * 
     * @param vScreen
     * @return true if the object was removed from the collection.
     */
    public boolean removeScreen(
            final Screen vScreen) {
        // Fires a change event even when nothing matched and false is returned.
        boolean removed = _screenList.remove(vScreen);
        notifyPropertyChangeListeners("screenList", null, _screenList);
        return removed;
    }

    /**
     * Method removeScreenAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Screen removeScreenAt(
            final int index) {
        // No bounds check of its own; a bad index throws from the list before any event fires.
        java.lang.Object obj = _screenList.remove(index);
        notifyPropertyChangeListeners("screenList", null, _screenList);
        return (Screen) obj;
    }

    /**
     * 
     * 
     * @param index
     * @param vScreen
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setScreen(
            final int index,
            final Screen vScreen)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 ||
                index >= _screenList.size()) {
            // Unlike add, set rejects an index equal to the count, so it can only replace an
            // existing entry.
            throw new IndexOutOfBoundsException(
                    "setScreen: Index value '" + index + "' not in range ["
                    + "0.."
                    + (_screenList.size() - 1) + "]");
        }

        _screenList.set(index, vScreen);
        notifyPropertyChangeListeners("screenList", null, _screenList);
    }

    /**
     * Clears first, so a null array throws after the old screens are already gone and no event is
     * fired.
     */
    public void setScreen(
            final Screen[] vScreenArray) {
        //-- copy array
        _screenList.clear();

        // Entries are copied one by one; later changes to the array do not reach the list.
        for (int i = 0; i < vScreenArray.length; i++) {
            _screenList.add(vScreenArray[i]);
        }
        // A single event is fired for the whole replacement, not one for each element.
        notifyPropertyChangeListeners("screenList", null, _screenList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled ControllerConfiguration
     */
    public static ControllerConfiguration unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // Builds a new instance from the XML; a malformed or schema-invalid document throws
        // instead of returning null.
        return (ControllerConfiguration) Unmarshaller.unmarshal(
                ControllerConfiguration.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // A new Validator is created on every call; the schema rules applied come from Castor's
        // descriptors for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
