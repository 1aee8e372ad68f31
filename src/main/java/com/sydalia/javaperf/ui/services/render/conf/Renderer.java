/*
 * Describes one renderer: a name, an implementation string, a description, a customRenderer flag
 * with a separate flag recording whether it has been set, and an ordered list of Localization
 * entries. It marshals to XML, unmarshals from a Reader and validates through Castor's Validator.
 * It fires bound-property events from its setters and list mutators through a lazily created
 * PropertyChangeSupport, and the list mutators report a null old value with the live list as the
 * new value. setCustomRenderer raises the presence flag and deleteCustomRenderer lowers it, while
 * getCustomRenderer and isCustomRenderer both return the stored value whatever the presence flag
 * says.
 */
package com.sydalia.javaperf.ui.services.render.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Renderer implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private boolean hasCustomRenderer;
    /**
     * Presence flag: false at creation, true after setCustomRenderer, false again after
     * deleteCustomRenderer.
     */
    private String name;
    /**
     * Value returned by both getCustomRenderer and isCustomRenderer; deleteCustomRenderer leaves
     * it unchanged.
     */
    private boolean customRenderer;
    
    private String impl;
    private String description;
    private List localizationList;
    

    private PropertyChangeSupport propertyChangeSupport;
    

    // ----------------/
    // - Constructors -
    // ----------------/
    {
    	// The instance initializer makes localizationList non-null before the constructor body
    	// runs.
    	localizationList = new ArrayList();
    }

    public Renderer() {
        super();
    }

    // -----------/
    // - Methods -
    // -----------/

    public void addLocalization(Localization vLocalization)
        throws IndexOutOfBoundsException
    {
        localizationList.add(vLocalization);
        notifyPropertyChangeListeners("localizationList", null, localizationList);
    }

    public void addLocalization(int index, Localization vLocalization)
        throws IndexOutOfBoundsException
    {
        // The index may run from 0 to size; size appends, and anything else throws from ArrayList
        // before the event fires.
        localizationList.add(index, vLocalization);
        notifyPropertyChangeListeners("localizationList", null, localizationList);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
    	if (propertyChangeSupport == null) {
    		propertyChangeSupport = new PropertyChangeSupport(this);
    	}
    	propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deleteCustomRenderer()
    {
        this.hasCustomRenderer= false;
        // Only the presence flag is cleared. The event reports the current customRenderer value as
        // old and null as new, so it fires whenever a listener exists, and a later
        // getCustomRenderer still returns that value.
        notifyPropertyChangeListeners("customRenderer", customRenderer ? Boolean.TRUE:Boolean.FALSE, null);    
    }

    public java.util.Enumeration enumerateLocalization()
    {
        return Collections.enumeration(localizationList);
    }

    public boolean getCustomRenderer()
    {
        return this.customRenderer;
    }

    
    
    public String getDescription()
    {
        return this.description;
    }


    public String getImpl()
    {
        return this.impl;
    }


    public Localization getLocalization(int index)
        throws IndexOutOfBoundsException
    {
        if ((index < 0) || (index >= localizationList.size())) {
            // Example: with two localizations, index 2 throws with range [0..1]; an empty list
            // gives [0..-1].
            throw new IndexOutOfBoundsException("getLocalization: Index value '" + index + "' not in range [0.." + (localizationList.size() - 1) + "]");
        }
        
        return (Localization) localizationList.get(index);
    }


    public Localization[] getLocalization()
    {
        Localization[] array = new Localization[0];
        // A zero-length array makes toArray return a new Localization array sized to the list, so
        // callers get their own array.
        return (Localization[]) localizationList.toArray(array);
    }


    public int getLocalizationCount()
    {
        return localizationList.size();
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Tells whether setCustomRenderer has been called since creation or since the last
     * deleteCustomRenderer, independent of the stored value.
     */
    public boolean hasCustomRenderer()
    {
    	return hasCustomRenderer;
    }

    public boolean isCustomRenderer()
    {
        return this.customRenderer;
    }

    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

 
    public java.util.Iterator iterateLocalization()
    {
        // Removing through this iterator changes the list without firing any localizationList
        // event.
        return localizationList.iterator();
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue)
    {
       	if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllLocalization()
    {
        localizationList.clear();
        notifyPropertyChangeListeners("localizationList", null, localizationList);
    }

    public boolean removeLocalization(Localization vLocalization)
    {
        boolean removed = localizationList.remove(vLocalization);
        // Fires even when removed is false and the list is unchanged.
        notifyPropertyChangeListeners("localizationList", null, localizationList);
        return removed;
    }

    public Localization removeLocalizationAt(int index)
    {
        // ArrayList performs the range check here, so a bad index throws IndexOutOfBoundsException
        // without the custom message and without an event.
        Object obj= localizationList.remove(index);
        notifyPropertyChangeListeners("localizationList", null, localizationList);
        return (Localization) obj;
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
    	// Returns false only when no listener was ever added; it returns true even if pcl was
    	// never registered.
    	if (propertyChangeSupport == null) {
        	return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    
    public void setCustomRenderer(boolean customRenderer)
    {
    	// Because both values are boxed Booleans, PropertyChangeSupport drops the event when the
    	// value is unchanged, yet hasCustomRenderer is still set to true.
    	Object old = this.customRenderer ? Boolean.TRUE : Boolean.FALSE;
        this.customRenderer= customRenderer;
        this.hasCustomRenderer = true;
        notifyPropertyChangeListeners("customRenderer", old, this.customRenderer ? Boolean.TRUE : Boolean.FALSE);
    }
    
    public void setDescription(String description)
    {
    	Object oldDescription = this.description;
        this.description= description;
        notifyPropertyChangeListeners("description", oldDescription, this.description);
    }


    public void setImpl(String impl)
    {
    	Object oldImpl = this.impl;
        this.impl= impl;
        notifyPropertyChangeListeners("impl", oldImpl, this.impl);
    }

    public void setLocalization(int index, Localization vLocalization)
        throws IndexOutOfBoundsException
    {
        if ((index < 0) || (index >= localizationList.size())) {
            throw new IndexOutOfBoundsException("setLocalization: Index value '" + index + "' not in range [0.." + (localizationList.size() - 1) + "]");
        }
        
        localizationList.set(index, vLocalization);
        notifyPropertyChangeListeners("localizationList", null, localizationList);
    }

    public void setLocalization(Localization[] vLocalizationArray)
    {
        // Clearing comes first, so a null array throws NullPointerException after the list is
        // already empty.
        localizationList.clear();
        
        for (int i = 0; i < vLocalizationArray.length; i++) {
            localizationList.add(vLocalizationArray[i]);
        }
        notifyPropertyChangeListeners("localizationList", null, localizationList);
    }

    public void setName(String name) {
    	Object oldName = this.name;
        this.name = name;
        notifyPropertyChangeListeners("name", oldName, this.name);
    }

    public static Renderer unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class argument makes Castor build a Renderer, which is why the cast holds.
        return (Renderer) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.services.render.conf.Renderer.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
