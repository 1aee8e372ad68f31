package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Bean bound to XML through Castor. Every setter fires a property change event once a listener has
 * been added. The has-flag for debug records whether debug was set explicitly, since a primitive
 * false cannot show that.
 */
public class AppserverConfig implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _vendor = "";

    /**
     * Primitive default false. A false here can mean either unset or set to false, so read
     * hasDebug() to tell them apart.
     */
    private boolean _debug = false;

    /**
     * keeps track of state for field: _debug
     */
    private boolean _has_debug;

    private Plugin _plugin;

    private InstrumentationLevel _instrumentationLevel;

    private UserInfo _userInfo;

    private DomainInfo _domainInfo;

    private java.lang.String _support;

    //----------------/
    //- Constructors -/
    //----------------/

    public AppserverConfig()
    {
        // Goes through the setter so vendor starts as the empty string. No listener can be
        // registered yet, so no event is fired.
        setVendor("");
    }

    //-----------/
    //- Methods -/
    //-----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // Listener support is created lazily on first registration. Until then, setters skip
        // notification entirely.
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Clears only the has-flag and keeps the stored value, so getDebug() still returns the last
     * value set. Listeners receive null as the new value to signal removal.
     */
    public void deleteDebug()
    {
        this._has_debug = false;
        this.notifyPropertyChangeListeners("debug", this._debug ? Boolean.TRUE : Boolean.FALSE,
                        null);
    }

    /**
     * Returns the value of field 'debug'.
     * 
     * @return the value of field 'debug'.
     */
    public boolean getDebug()
    {
        return this._debug;
    }

    /**
     * Returns the value of field 'domainInfo'.
     * 
     * @return the value of field 'domainInfo'.
     */
    public DomainInfo getDomainInfo()
    {
        return this._domainInfo;
    }

    /**
     * Returns the value of field 'instrumentationLevel'.
     * 
     * @return the value of field 'instrumentationLevel'.
     */
    public InstrumentationLevel getInstrumentationLevel()
    {
        return this._instrumentationLevel;
    }

    /**
     * Returns the value of field 'plugin'.
     * 
     * @return the value of field 'plugin'.
     */
    public Plugin getPlugin()
    {
        return this._plugin;
    }

    /**
     * Returns the value of field 'support'.
     * 
     * @return the value of field 'support'.
     */
    public java.lang.String getSupport()
    {
        return this._support;
    }

    /**
     * Returns the value of field 'userInfo'.
     * 
     * @return the value of field 'userInfo'.
     */
    public UserInfo getUserInfo()
    {
        return this._userInfo;
    }

    /**
     * Returns the value of field 'vendor'.
     * 
     * @return the value of field 'vendor'.
     */
    public java.lang.String getVendor()
    {
        return this._vendor;
    }

    /**
     * Method hasDebug.
     * 
     * @return true if field 'debug' has been set
     */
    public boolean hasDebug()
    {
        return this._has_debug;
    }

    /**
     * Returns the value of field 'debug'.
     * 
     * @return the value of field 'debug'.
     */
    public boolean isDebug()
    {
        // Same result as getDebug(). Both accessor names exist for bean-style access.
        return this._debug;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Turns a validation failure into false. Any other exception from validate() still
        // propagates.
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // Castor may validate before writing, so an object that fails validation throws instead of
        // producing partial output.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
                    org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldObject,
                    java.lang.Object newObject)
    {
        // With no listener ever added, notification is a no-op rather than a null dereference.
        if (propertyChangeSupport == null)
        {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldObject, newObject);
    }

    /**
     * Returns false only when no listener was ever added. After that it returns true even if pcl
     * was not registered.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'debug'.
     * 
     * @param debug
     *            the value of field 'debug'.
     */
    public void setDebug(boolean debug)
    {
        // Captures the old value before the overwrite so the event carries the real before and
        // after values. PropertyChangeSupport fires nothing when old and new are equal.
        java.lang.Object oldValue = this._debug ? Boolean.TRUE : Boolean.FALSE;
        this._debug = debug;
        // Marks the field as explicitly set, including when it is set to false.
        this._has_debug = true;
        this.notifyPropertyChangeListeners("debug", oldValue, this._debug ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Sets the value of field 'domainInfo'.
     * 
     * @param domainInfo
     *            the value of field 'domainInfo'.
     */
    public void setDomainInfo(DomainInfo domainInfo)
    {
        java.lang.Object oldValue = this._domainInfo;
        this._domainInfo = domainInfo;
        this.notifyPropertyChangeListeners("domainInfo", oldValue, this._domainInfo);
    }

    /**
     * Sets the value of field 'instrumentationLevel'.
     * 
     * @param instrumentationLevel
     *            the value of field 'instrumentationLevel'.
     */
    public void setInstrumentationLevel(InstrumentationLevel instrumentationLevel)
    {
        java.lang.Object oldValue = this._instrumentationLevel;
        this._instrumentationLevel = instrumentationLevel;
        this.notifyPropertyChangeListeners("instrumentationLevel", oldValue, this._instrumentationLevel);
    }

    /**
     * Sets the value of field 'plugin'.
     * 
     * @param plugin
     *            the value of field 'plugin'.
     */
    public void setPlugin(Plugin plugin)
    {
        java.lang.Object oldValue = this._plugin;
        this._plugin = plugin;
        this.notifyPropertyChangeListeners("plugin", oldValue, this._plugin);
    }

    /**
     * Sets the value of field 'support'.
     * 
     * @param support
     *            the value of field 'support'.
     */
    public void setSupport(java.lang.String support)
    {
        java.lang.Object oldValue = this._support;
        this._support = support;
        this.notifyPropertyChangeListeners("support", oldValue, this._support);
    }

    /**
     * Sets the value of field 'userInfo'.
     * 
     * @param userInfo
     *            the value of field 'userInfo'.
     */
    public void setUserInfo(UserInfo userInfo)
    {
        java.lang.Object oldValue = this._userInfo;
        this._userInfo = userInfo;
        this.notifyPropertyChangeListeners("userInfo", oldValue, this._userInfo);
    }

    /**
     * Sets the value of field 'vendor'.
     * 
     * @param vendor
     *            the value of field 'vendor'.
     */
    public void setVendor(java.lang.String vendor)
    {
        // A null vendor is stored as is. It replaces the empty-string default.
        java.lang.Object oldValue = this._vendor;
        this._vendor = vendor;
        this.notifyPropertyChangeListeners("vendor", oldValue, this._vendor);
    }

    public static AppserverConfig unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed explicitly. Malformed or invalid XML
        // raises MarshalException or ValidationException.
        return (AppserverConfig) Unmarshaller.unmarshal(AppserverConfig.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
