/*
 * Holds four ordered, independent lists of rule conditions, one each for package, class,
 * implemented interface and superclass conditions. Each list gets the same family of methods: add,
 * indexed get and set, bulk array get and set, remove, clear, count, Enumeration and Iterator.
 * Every mutator ends by calling notifyPropertyChangeListeners with the list's property name, a
 * null old value and the live list as the new value. That call reaches listeners only after
 * addPropertyChangeListener has created the shared PropertyChangeSupport. Castor XML binding sits
 * on top: marshal writes the rule out, the static unmarshal reads one in, and validate or isValid
 * check it.
 */
package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ExceptionseekerRule implements Serializable {


    /**
     * The four lists are created with the object and never reassigned, so none is ever null. They
     * are raw Lists, and the casts in the getters rely on each list holding only its own element
     * type, which the typed add and set methods keep.
     */
    private List _exceptionseekerIfPackageList = new ArrayList();

    private List _exceptionseekerIfClassList = new ArrayList();

    private List _exceptionseekerIfImplementsList = new ArrayList();

    private List _exceptionseekerIfExtendsList = new ArrayList();

    /**
     * Created by the first addPropertyChangeListener call; while it is null,
     * notifyPropertyChangeListeners does nothing and removePropertyChangeListener returns false.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public ExceptionseekerRule() {
        super();
    }


    /**
     * Appends, so the declared IndexOutOfBoundsException cannot occur here; null is accepted and
     * stored like any element. Because the old value passed on is null, PropertyChangeSupport
     * fires even though the new value is the same list object every time.
     */
    public void addExceptionseekerIfClass(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass vExceptionseekerIfClass)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfClassList.add(vExceptionseekerIfClass);
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
    }


    /**
     * Inserts before the element now at index and shifts later ones right; index may equal the
     * size, which appends. With two entries, index 2 appends and index 3 makes ArrayList throw
     * IndexOutOfBoundsException before any event is fired.
     */
    public void addExceptionseekerIfClass(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass vExceptionseekerIfClass)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfClassList.add(index, vExceptionseekerIfClass);
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
    }


    public void addExceptionseekerIfExtends(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends vExceptionseekerIfExtends)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfExtendsList.add(vExceptionseekerIfExtends);
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
    }


    /**
     * Negative indexes are rejected by the list itself, so nothing is inserted and no listener
     * hears of the attempt.
     */
    public void addExceptionseekerIfExtends(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends vExceptionseekerIfExtends)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfExtendsList.add(index, vExceptionseekerIfExtends);
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
    }


    public void addExceptionseekerIfImplements(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements vExceptionseekerIfImplements)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfImplementsList.add(vExceptionseekerIfImplements);
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
    }


    public void addExceptionseekerIfImplements(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements vExceptionseekerIfImplements)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfImplementsList.add(index, vExceptionseekerIfImplements);
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
    }


    public void addExceptionseekerIfPackage(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage vExceptionseekerIfPackage)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfPackageList.add(vExceptionseekerIfPackage);
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
    }


    public void addExceptionseekerIfPackage(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage vExceptionseekerIfPackage)
            throws IndexOutOfBoundsException {
        this._exceptionseekerIfPackageList.add(index, vExceptionseekerIfPackage);
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
    }


    /**
     * Uses this rule as the event source. Registering the same listener twice makes
     * PropertyChangeSupport notify it twice per change.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }


    /**
     * Wraps the list's own iterator, so it reflects the live list; adding or removing through this
     * rule while enumerating can make nextElement throw ConcurrentModificationException.
     */
    public Enumeration enumerateExceptionseekerIfClass() {
        return Collections.enumeration(this._exceptionseekerIfClassList);
    }


    public Enumeration enumerateExceptionseekerIfExtends() {
        return Collections.enumeration(this._exceptionseekerIfExtendsList);
    }


    public Enumeration enumerateExceptionseekerIfImplements() {
        return Collections.enumeration(this._exceptionseekerIfImplementsList);
    }


    public Enumeration enumerateExceptionseekerIfPackage() {
        return Collections.enumeration(this._exceptionseekerIfPackageList);
    }


    /**
     * Checks the range itself so that the message names this method and the valid bounds. On an
     * empty list every index fails, and the message reads [0..-1] because size 0 minus 1 is -1.
     */
    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass getExceptionseekerIfClass(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfClassList.size())) {
            throw new IndexOutOfBoundsException("getExceptionseekerIfClass: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfClassList.size() - 1) + "]");
        }

        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass) _exceptionseekerIfClassList.get(index);
    }


    /**
     * toArray with a zero-length array allocates a fresh array of exactly the list's size and
     * element type, so each call returns a new array. Rearranging that array leaves the list
     * alone, though its elements are the same objects the rule holds.
     */
    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass[] getExceptionseekerIfClass() {
        com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass[] array = new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass[0];
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass[]) this._exceptionseekerIfClassList.toArray(array);
    }


    public int getExceptionseekerIfClassCount() {
        return this._exceptionseekerIfClassList.size();
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends getExceptionseekerIfExtends(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfExtendsList.size())) {
            throw new IndexOutOfBoundsException("getExceptionseekerIfExtends: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfExtendsList.size() - 1) + "]");
        }

        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends) _exceptionseekerIfExtendsList.get(index);
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends[] getExceptionseekerIfExtends() {
        com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends[] array = new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends[0];
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends[]) this._exceptionseekerIfExtendsList.toArray(array);
    }


    public int getExceptionseekerIfExtendsCount() {
        return this._exceptionseekerIfExtendsList.size();
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements getExceptionseekerIfImplements(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfImplementsList.size())) {
            throw new IndexOutOfBoundsException("getExceptionseekerIfImplements: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfImplementsList.size() - 1) + "]");
        }

        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements) _exceptionseekerIfImplementsList.get(index);
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements[] getExceptionseekerIfImplements() {
        com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements[] array = new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements[0];
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements[]) this._exceptionseekerIfImplementsList.toArray(array);
    }


    public int getExceptionseekerIfImplementsCount() {
        return this._exceptionseekerIfImplementsList.size();
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage getExceptionseekerIfPackage(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfPackageList.size())) {
            throw new IndexOutOfBoundsException("getExceptionseekerIfPackage: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfPackageList.size() - 1) + "]");
        }

        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage) _exceptionseekerIfPackageList.get(index);
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage[] getExceptionseekerIfPackage() {
        com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage[] array = new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage[0];
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage[]) this._exceptionseekerIfPackageList.toArray(array);
    }


    public int getExceptionseekerIfPackageCount() {
        return this._exceptionseekerIfPackageList.size();
    }


    /**
     * Turns validate's ValidationException into false; any other exception raised during
     * validation still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }


    /**
     * Hands out the list's own iterator. Its remove method deletes from this rule directly and,
     * unlike removeExceptionseekerIfClass, fires no property change event.
     */
    public Iterator iterateExceptionseekerIfClass() {
        return this._exceptionseekerIfClassList.iterator();
    }


    public Iterator iterateExceptionseekerIfExtends() {
        return this._exceptionseekerIfExtendsList.iterator();
    }


    public Iterator iterateExceptionseekerIfImplements() {
        return this._exceptionseekerIfImplementsList.iterator();
    }


    public Iterator iterateExceptionseekerIfPackage() {
        return this._exceptionseekerIfPackageList.iterator();
    }


    /**
     * Castor serialises this object as XML to out; ValidationException is declared because Castor
     * may validate the object while marshalling.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }


    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Single funnel for every mutator's event; it returns silently when no listener was ever
     * registered. Because every caller passes null as the old value, PropertyChangeSupport never
     * suppresses an event as unchanged.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null)
            return;
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * Clears the list and fires even when it was already empty, so an event does not prove that
     * anything changed.
     */
    public void removeAllExceptionseekerIfClass() {
        this._exceptionseekerIfClassList.clear();
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
    }


    public void removeAllExceptionseekerIfExtends() {
        this._exceptionseekerIfExtendsList.clear();
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
    }


    public void removeAllExceptionseekerIfImplements() {
        this._exceptionseekerIfImplementsList.clear();
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
    }


    public void removeAllExceptionseekerIfPackage() {
        this._exceptionseekerIfPackageList.clear();
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
    }


    /**
     * Removes only the first element equal to the argument, using equals. The event fires whether
     * or not anything matched, so the returned flag is the only reliable sign of a removal.
     */
    public boolean removeExceptionseekerIfClass(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass vExceptionseekerIfClass) {
        boolean removed = _exceptionseekerIfClassList.remove(vExceptionseekerIfClass);
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
        return removed;
    }


    /**
     * Has no range check of its own: an index outside 0..size-1 makes the list throw its own
     * IndexOutOfBoundsException before any event fires. Later elements shift left, so removing
     * index 0 of three entries moves the old entries at indexes 1 and 2 to 0 and 1.
     */
    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass removeExceptionseekerIfClassAt(int index) {
        Object obj = this._exceptionseekerIfClassList.remove(index);
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass) obj;
    }


    public boolean removeExceptionseekerIfExtends(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends vExceptionseekerIfExtends) {
        boolean removed = _exceptionseekerIfExtendsList.remove(vExceptionseekerIfExtends);
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
        return removed;
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends removeExceptionseekerIfExtendsAt(int index) {
        Object obj = this._exceptionseekerIfExtendsList.remove(index);
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends) obj;
    }


    public boolean removeExceptionseekerIfImplements(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements vExceptionseekerIfImplements) {
        boolean removed = _exceptionseekerIfImplementsList.remove(vExceptionseekerIfImplements);
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
        return removed;
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements removeExceptionseekerIfImplementsAt(int index) {
        Object obj = this._exceptionseekerIfImplementsList.remove(index);
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements) obj;
    }


    public boolean removeExceptionseekerIfPackage(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage vExceptionseekerIfPackage) {
        boolean removed = _exceptionseekerIfPackageList.remove(vExceptionseekerIfPackage);
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
        return removed;
    }


    public com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage removeExceptionseekerIfPackageAt(int index) {
        Object obj = this._exceptionseekerIfPackageList.remove(index);
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage) obj;
    }


    /**
     * Returns true whenever the support exists, even if pcl was never registered; it returns false
     * only before any listener has been added.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }


    /**
     * Replaces an existing slot only, so unlike the indexed add, the size itself is rejected. With
     * three entries, indexes 0 to 2 are accepted and 3 throws with the message [0..2]. The list
     * length never changes here.
     */
    public void setExceptionseekerIfClass(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass vExceptionseekerIfClass)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfClassList.size())) {
            throw new IndexOutOfBoundsException("setExceptionseekerIfClass: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfClassList.size() - 1) + "]");
        }

        this._exceptionseekerIfClassList.set(index, vExceptionseekerIfClass);
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
    }


    /**
     * Replaces the whole list by clearing it and then copying each reference in array order, so
     * later changes to the array do not reach the rule. A null array makes the loop throw
     * NullPointerException after the clear, leaving the list empty with no event fired. An empty
     * array just empties the list and fires.
     */
    public void setExceptionseekerIfClass(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass[] vExceptionseekerIfClassArray) {
        //-- copy array
        _exceptionseekerIfClassList.clear();

        for (int i = 0; i < vExceptionseekerIfClassArray.length; i++) {
            this._exceptionseekerIfClassList.add(vExceptionseekerIfClassArray[i]);
        }
        notifyPropertyChangeListeners("exceptionseekerIfClassList", null, this._exceptionseekerIfClassList);
    }


    public void setExceptionseekerIfExtends(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends vExceptionseekerIfExtends)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfExtendsList.size())) {
            throw new IndexOutOfBoundsException("setExceptionseekerIfExtends: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfExtendsList.size() - 1) + "]");
        }

        this._exceptionseekerIfExtendsList.set(index, vExceptionseekerIfExtends);
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
    }


    /**
     * Duplicates in the array are kept as separate entries, since nothing here checks for
     * uniqueness.
     */
    public void setExceptionseekerIfExtends(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends[] vExceptionseekerIfExtendsArray) {
        //-- copy array
        _exceptionseekerIfExtendsList.clear();

        for (int i = 0; i < vExceptionseekerIfExtendsArray.length; i++) {
            this._exceptionseekerIfExtendsList.add(vExceptionseekerIfExtendsArray[i]);
        }
        notifyPropertyChangeListeners("exceptionseekerIfExtendsList", null, this._exceptionseekerIfExtendsList);
    }


    public void setExceptionseekerIfImplements(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements vExceptionseekerIfImplements)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfImplementsList.size())) {
            throw new IndexOutOfBoundsException("setExceptionseekerIfImplements: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfImplementsList.size() - 1) + "]");
        }

        this._exceptionseekerIfImplementsList.set(index, vExceptionseekerIfImplements);
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
    }


    public void setExceptionseekerIfImplements(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements[] vExceptionseekerIfImplementsArray) {
        //-- copy array
        _exceptionseekerIfImplementsList.clear();

        for (int i = 0; i < vExceptionseekerIfImplementsArray.length; i++) {
            this._exceptionseekerIfImplementsList.add(vExceptionseekerIfImplementsArray[i]);
        }
        notifyPropertyChangeListeners("exceptionseekerIfImplementsList", null, this._exceptionseekerIfImplementsList);
    }


    public void setExceptionseekerIfPackage(
            int index,
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage vExceptionseekerIfPackage)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._exceptionseekerIfPackageList.size())) {
            throw new IndexOutOfBoundsException("setExceptionseekerIfPackage: Index value '" + index + "' not in range [0.." + (this._exceptionseekerIfPackageList.size() - 1) + "]");
        }

        this._exceptionseekerIfPackageList.set(index, vExceptionseekerIfPackage);
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
    }


    /**
     * Passing the result of getExceptionseekerIfPackage() back in restores that snapshot, because
     * the getter returned a separate array that the clear does not touch.
     */
    public void setExceptionseekerIfPackage(
            com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage[] vExceptionseekerIfPackageArray) {
        //-- copy array
        _exceptionseekerIfPackageList.clear();

        for (int i = 0; i < vExceptionseekerIfPackageArray.length; i++) {
            this._exceptionseekerIfPackageList.add(vExceptionseekerIfPackageArray[i]);
        }
        notifyPropertyChangeListeners("exceptionseekerIfPackageList", null, this._exceptionseekerIfPackageList);
    }


    /**
     * Creates exactly an ExceptionseekerRule from the XML read from reader. Subclasses such as
     * ExceptionseekerIncludeFilter declare their own static unmarshal, which passes their own
     * class instead.
     */
    public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRule unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRule) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.ExceptionseekerRule.class, reader);
    }


    /**
     * A new Castor Validator is built on every call. A failing check surfaces as
     * ValidationException, which isValid turns into false.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
