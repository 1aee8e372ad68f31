package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SurveyRule.
 */
public class SurveyRule implements java.io.Serializable {


      //----------------------------/
     //- Class/Member Variables -/
    //----------------------------/

    /**
     * Field _ifPackageList
     */
    private java.util.List _ifPackageList;

    /**
     * Field _ifClassList
     */
    private java.util.List _ifClassList;

    /**
     * Field _ifImplementsList
     */
    private java.util.List _ifImplementsList;

    /**
     * Field _ifExtendsList
     */
    private java.util.List _ifExtendsList;

    /**
     * Created lazily by addPropertyChangeListener, so it stays null until a listener is
     * registered; every notify and remove call checks for null first.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

      //----------------/
     //- Constructors -/
    //----------------/

    public SurveyRule() {
        super();
        // All four lists start empty and are never reassigned, so every accessor can use them
        // without a null check; an unset list reads as zero elements.
        this._ifPackageList = new ArrayList();
        this._ifClassList = new ArrayList();
        this._ifImplementsList = new ArrayList();
        this._ifExtendsList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addIfClass(IfClass vIfClass)
    throws java.lang.IndexOutOfBoundsException {
        _ifClassList.add(vIfClass);
        // The old value is always null, so PropertyChangeSupport never treats the event as "no
        // change" and fires it on every add. The new value is the live list itself, not a
        // snapshot.
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
    }

    /**
     * Index must be in [0, size]; inserting at size appends. Anything else makes the underlying
     * list throw IndexOutOfBoundsException before any listener is notified.
     */
    public void addIfClass(int index, IfClass vIfClass)
    throws java.lang.IndexOutOfBoundsException {
        _ifClassList.add(index, vIfClass);
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
    }

    /**
     * Appends to the end; null and duplicate entries are accepted as they are, since the list does
     * no checking.
     */
    public void addIfExtends(IfExtends vIfExtends)
    throws java.lang.IndexOutOfBoundsException {
        _ifExtendsList.add(vIfExtends);
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
    }

    /**
     * Valid index range is 0 to size inclusive; for a list of 3, index 3 appends and index 4
     * throws.
     */
    public void addIfExtends(int index, IfExtends vIfExtends)
    throws java.lang.IndexOutOfBoundsException {
        _ifExtendsList.add(index, vIfExtends);
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
    }

    /**
     * Listeners receive the list object itself, so they see any later changes made to it as well.
     */
    public void addIfImplements(IfImplements vIfImplements)
    throws java.lang.IndexOutOfBoundsException {
        _ifImplementsList.add(vIfImplements);
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
    }

    /**
     * Shifts the element at index and those after it one place to the right.
     */
    public void addIfImplements(int index, IfImplements vIfImplements)
    throws java.lang.IndexOutOfBoundsException {
        _ifImplementsList.add(index, vIfImplements);
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
    }

    /**
     * Notification runs after the list has changed, so a listener that reads the list sees the new
     * entry.
     */
    public void addIfPackage(IfPackage vIfPackage)
    throws java.lang.IndexOutOfBoundsException {
        _ifPackageList.add(vIfPackage);
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
    }

    /**
     * On a bad index the list throws and no event is fired.
     */
    public void addIfPackage(int index, IfPackage vIfPackage)
    throws java.lang.IndexOutOfBoundsException {
        _ifPackageList.add(index, vIfPackage);
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
    }

    /**
     * The first call creates the support object bound to this instance as event source; before
     * that, changes are dropped silently.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl){
        if(propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method enumerateIfClass.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateIfClass() {
        // The enumeration is a view over the live list, so changing the list while enumerating may
        // make it fail.
        return Collections.enumeration(_ifClassList);
    }

    /**
     * Method enumerateIfExtends.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateIfExtends() {
        return Collections.enumeration(_ifExtendsList);
    }

    /**
     * Method enumerateIfImplements.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateIfImplements() {
        return Collections.enumeration(_ifImplementsList);
    }

    /**
     * Method enumerateIfPackage.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateIfPackage() {
        return Collections.enumeration(_ifPackageList);
    }

    /**
     * Method getIfClass.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the desired IfClass at the given index
     */
    public IfClass getIfClass(int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifClassList.size()) {
            // The message shows the valid range; for an empty list it reads "[0..-1]", meaning no
            // index is valid.
            throw new IndexOutOfBoundsException("getIfClass: Index value '" + index + "' not in range [0.." + (_ifClassList.size() - 1) + "]");
        }
        
        return (IfClass) _ifClassList.get(index);
    }

    /**
     * Method getIfClass.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public IfClass[] getIfClass() {
        // With a zero-length array, toArray allocates a new array of the right runtime type, so
        // the cast to IfClass[] succeeds. The result is a new array, and writing to it does not
        // change the list.
        IfClass[] array = new IfClass[0];
        return (IfClass[]) this._ifClassList.toArray(array);
    }

    /**
     * Method getIfClassCount.
     * 
     * @return the size of this collection
     */
    public int getIfClassCount() {
        return this._ifClassList.size();
    }

    /**
     * Method getIfExtends.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the desired IfExtends at the given
     * index
     */
    public IfExtends getIfExtends(int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifExtendsList.size()) {
            throw new IndexOutOfBoundsException("getIfExtends: Index value '" + index + "' not in range [0.." + (_ifExtendsList.size() - 1) + "]");
        }
        
        return (IfExtends) _ifExtendsList.get(index);
    }

    /**
     * Method getIfExtends.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public IfExtends[] getIfExtends() {
        IfExtends[] array = new IfExtends[0];
        return (IfExtends[]) this._ifExtendsList.toArray(array);
    }

    /**
     * Method getIfExtendsCount.
     * 
     * @return the size of this collection
     */
    public int getIfExtendsCount() {
        return this._ifExtendsList.size();
    }

    /**
     * Method getIfImplements.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the desired IfImplements at the given
     * index
     */
    public IfImplements getIfImplements(int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifImplementsList.size()) {
            throw new IndexOutOfBoundsException("getIfImplements: Index value '" + index + "' not in range [0.." + (_ifImplementsList.size() - 1) + "]");
        }
        
        return (IfImplements) _ifImplementsList.get(index);
    }

    /**
     * Method getIfImplements.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public IfImplements[] getIfImplements() {
        IfImplements[] array = new IfImplements[0];
        return (IfImplements[]) this._ifImplementsList.toArray(array);
    }

    /**
     * Method getIfImplementsCount.
     * 
     * @return the size of this collection
     */
    public int getIfImplementsCount() {
        return this._ifImplementsList.size();
    }

    /**
     * Method getIfPackage.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the desired IfPackage at the given
     * index
     */
    public IfPackage getIfPackage(int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifPackageList.size()) {
            throw new IndexOutOfBoundsException("getIfPackage: Index value '" + index + "' not in range [0.." + (_ifPackageList.size() - 1) + "]");
        }
        
        return (IfPackage) _ifPackageList.get(index);
    }

    /**
     * Method getIfPackage.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public IfPackage[] getIfPackage() {
        IfPackage[] array = new IfPackage[0];
        return (IfPackage[]) this._ifPackageList.toArray(array);
    }

    /**
     * Method getIfPackageCount.
     * 
     * @return the size of this collection
     */
    public int getIfPackageCount() {
        return this._ifPackageList.size();
    }

    /**
     * @return true if this object passes validation
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false; the exception and its message are thrown
            // away.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateIfClass.
     * 
     * @return an Iterator over all possible elements in this
     * collection
     */
    public java.util.Iterator iterateIfClass() {
        // This is the list's own iterator, so remove() through it changes the rule without firing
        // a property change event.
        return _ifClassList.iterator();
    }

    /**
     * Method iterateIfExtends.
     * 
     * @return an Iterator over all possible elements in this
     * collection
     */
    public java.util.Iterator iterateIfExtends() {
        return _ifExtendsList.iterator();
    }

    /**
     * Method iterateIfImplements.
     * 
     * @return an Iterator over all possible elements in this
     * collection
     */
    public java.util.Iterator iterateIfImplements() {
        return _ifImplementsList.iterator();
    }

    /**
     * Method iterateIfPackage.
     * 
     * @return an Iterator over all possible elements in this
     * collection
     */
    public java.util.Iterator iterateIfPackage() {
        return _ifPackageList.iterator();
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor may validate before writing and throw ValidationException for an invalid
        // instance.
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
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * With no listener registered, this does nothing.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue){
        if(propertyChangeSupport == null) {
            return;
        }
        // PropertyChangeSupport skips firing only when old and new are equal and non-null; callers
        // pass null as old so list events always fire.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllIfClass() {
        // One event is fired for the whole clear, even if the list was already empty.
        _ifClassList.clear();
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
    }

    public void removeAllIfExtends() {
        _ifExtendsList.clear();
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
    }

    public void removeAllIfImplements() {
        _ifImplementsList.clear();
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
    }

    public void removeAllIfPackage() {
        _ifPackageList.clear();
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
    }

    /**
     * Method removeIfClass.
     * 
     * @param vIfClass
     * @return true if the object was removed from the collection.
     */
    public boolean removeIfClass(IfClass vIfClass) {
        // The event fires even when nothing matched and removed is false.
        boolean removed = _ifClassList.remove(vIfClass);
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
        return removed;
    }

    /**
     * Method removeIfClassAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public IfClass removeIfClassAt(int index) {
        // A bad index throws from the list before notification, so no event fires in that case.
        java.lang.Object obj = _ifClassList.remove(index);
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
        return (IfClass) obj;
    }

    /**
     * Method removeIfExtends.
     * 
     * @param vIfExtends
     * @return true if the object was removed from the collection.
     */
    public boolean removeIfExtends(IfExtends vIfExtends) {
        boolean removed = _ifExtendsList.remove(vIfExtends);
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
        return removed;
    }

    /**
     * Method removeIfExtendsAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public IfExtends removeIfExtendsAt(int index) {
        java.lang.Object obj = _ifExtendsList.remove(index);
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
        return (IfExtends) obj;
    }

    /**
     * Method removeIfImplements.
     * 
     * @param vIfImplements
     * @return true if the object was removed from the collection.
     */
    public boolean removeIfImplements(IfImplements vIfImplements) {
        boolean removed = _ifImplementsList.remove(vIfImplements);
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
        return removed;
    }

    /**
     * Method removeIfImplementsAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public IfImplements removeIfImplementsAt(int index) {
        java.lang.Object obj = _ifImplementsList.remove(index);
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
        return (IfImplements) obj;
    }

    /**
     * Method removeIfPackage.
     * 
     * @param vIfPackage
     * @return true if the object was removed from the collection.
     */
    public boolean removeIfPackage(IfPackage vIfPackage) {
        boolean removed = _ifPackageList.remove(vIfPackage);
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
        return removed;
    }

    /**
     * Method removeIfPackageAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public IfPackage removeIfPackageAt(int index) {
        java.lang.Object obj = _ifPackageList.remove(index);
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
        return (IfPackage) obj;
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if(propertyChangeSupport == null) {
            // Returns false only when no listener was ever added; true does not mean pcl was
            // actually registered.
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setIfClass(int index, IfClass vIfClass)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifClassList.size()) {
            // Unlike add, set does not accept index == size; only existing positions can be
            // replaced.
            throw new IndexOutOfBoundsException("setIfClass: Index value '" + index + "' not in range [0.." + (_ifClassList.size() - 1) + "]");
        }
        
        _ifClassList.set(index, vIfClass);
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
    }

    /**
     * The list is cleared before copying. If the array is null, the length check throws
     * NullPointerException, and the list is already empty by then.
     */
    public void setIfClass(IfClass[] vIfClassArray) {
        //-- copy array
        _ifClassList.clear();
        
        // The elements are copied one by one, so later changes to the caller's array do not affect
        // this rule.
        for (int i = 0; i < vIfClassArray.length; i++) {
                _ifClassList.add(vIfClassArray[i]);
        }
        notifyPropertyChangeListeners("ifClassList", null, _ifClassList);
    }

    public void setIfExtends(int index, IfExtends vIfExtends)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifExtendsList.size()) {
            throw new IndexOutOfBoundsException("setIfExtends: Index value '" + index + "' not in range [0.." + (_ifExtendsList.size() - 1) + "]");
        }
        
        _ifExtendsList.set(index, vIfExtends);
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
    }

    /**
     * This replaces all contents and fires one event after the copy, not one per element.
     */
    public void setIfExtends(IfExtends[] vIfExtendsArray) {
        //-- copy array
        _ifExtendsList.clear();
        
        for (int i = 0; i < vIfExtendsArray.length; i++) {
                _ifExtendsList.add(vIfExtendsArray[i]);
        }
        notifyPropertyChangeListeners("ifExtendsList", null, _ifExtendsList);
    }

    public void setIfImplements(int index, IfImplements vIfImplements)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifImplementsList.size()) {
            throw new IndexOutOfBoundsException("setIfImplements: Index value '" + index + "' not in range [0.." + (_ifImplementsList.size() - 1) + "]");
        }
        
        _ifImplementsList.set(index, vIfImplements);
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
    }

    /**
     * An empty array leaves the list empty and still fires an event.
     */
    public void setIfImplements(IfImplements[] vIfImplementsArray) {
        //-- copy array
        _ifImplementsList.clear();
        
        for (int i = 0; i < vIfImplementsArray.length; i++) {
                _ifImplementsList.add(vIfImplementsArray[i]);
        }
        notifyPropertyChangeListeners("ifImplementsList", null, _ifImplementsList);
    }

    public void setIfPackage(int index, IfPackage vIfPackage)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _ifPackageList.size()) {
            throw new IndexOutOfBoundsException("setIfPackage: Index value '" + index + "' not in range [0.." + (_ifPackageList.size() - 1) + "]");
        }
        
        _ifPackageList.set(index, vIfPackage);
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
    }

    /**
     * Null entries inside the array are copied as they are.
     */
    public void setIfPackage(IfPackage[] vIfPackageArray) {
        //-- copy array
        _ifPackageList.clear();
        
        for (int i = 0; i < vIfPackageArray.length; i++) {
                _ifPackageList.add(vIfPackageArray[i]);
        }
        notifyPropertyChangeListeners("ifPackageList", null, _ifPackageList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * com.sydalia.javaperf.instrument.conf.SurveyRule
     */
    public static com.sydalia.javaperf.instrument.conf.SurveyRule unmarshal(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for this exact class.
        return (com.sydalia.javaperf.instrument.conf.SurveyRule) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.SurveyRule.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created for each call; it checks this object against its Castor
        // descriptors.
        validator.validate(this);
    }

}
