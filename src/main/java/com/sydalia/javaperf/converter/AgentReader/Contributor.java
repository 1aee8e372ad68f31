package com.sydalia.javaperf.converter.AgentReader;

/**
 * Class Contributor.
 */
public class Contributor implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Number of responses this timer contributed to
     */
    private int _responseCount;

    /**
     * keeps track of state for field: _responseCount
     */
    private boolean _has_responseCount;

    /**
     * Time contributed to responses, in milliseconds
     */
    private double _responseTotal;

    /**
     * keeps track of state for field: _responseTotal
     */
    private boolean _has_responseTotal;

    /**
     * contributor type
     */
    private java.lang.String _type;

    /**
     * contributor name
     */
    private java.lang.String _name;

    /**
     * Name of the bean associated with this profile timer
     */
    private java.lang.String _bean;

      //----------------/
     //- Constructors -/
    //----------------/

    public Contributor() {
        // Both numeric fields start at zero with their has-flags false, so a zero response count
        // or total is ambiguous until hasResponseCount or hasResponseTotal is checked.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPropertyChangeListener.
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        // The support object is created lazily on the first listener; before that every
        // notification is a no-op.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method deleteResponseCount.
     */
    public void deleteResponseCount()
    {
        // Only the flag is cleared; getResponseCount still returns the last value set, so test
        // hasResponseCount before using it.
        this._has_responseCount= false;
        // Listeners see null as the new value although the int field keeps its old number.
        notifyPropertyChangeListeners("responseCount",
        new java.lang.Integer(this._responseCount),
        null);
    } //-- void deleteResponseCount()

    /**
     * Method deleteResponseTotal.
     */
    public void deleteResponseTotal()
    {
        // The old total remains readable through getResponseTotal; only hasResponseTotal shows
        // that it was deleted.
        this._has_responseTotal= false;
        notifyPropertyChangeListeners("responseTotal",
        new java.lang.Double(this._responseTotal),
        null);
    } //-- void deleteResponseTotal()

    /**
     * Returns the value of field 'bean'. The field 'bean' has the
     * following description: Name of the bean associated with this
     * profile timer
     * 
     * @return String
     * @return the value of field 'bean'.
     */
    public java.lang.String getBean()
    {
        return this._bean;
    } //-- java.lang.String getBean()

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: contributor name
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName()

    /**
     * Returns the value of field 'responseCount'. The field
     * 'responseCount' has the following description: Number of
     * responses this timer contributed to
     * 
     * @return int
     * @return the value of field 'responseCount'.
     */
    public int getResponseCount()
    {
        return this._responseCount;
    } //-- int getResponseCount()

    /**
     * Returns the value of field 'responseTotal'. The field
     * 'responseTotal' has the following description: Time
     * contributed to responses, in milliseconds
     * 
     * @return double
     * @return the value of field 'responseTotal'.
     */
    public double getResponseTotal()
    {
        return this._responseTotal;
    } //-- double getResponseTotal()

    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: contributor type
     * 
     * @return String
     * @return the value of field 'type'.
     */
    public java.lang.String getType()
    {
        return this._type;
    } //-- java.lang.String getType()

    /**
     * Method hasResponseCount.
     * 
     * @return true if at least one ResponseCount has been added
     */
    public boolean hasResponseCount()
    {
        // True after any setResponseCount call, including one with zero, until
        // deleteResponseCount.
        return this._has_responseCount;
    } //-- boolean hasResponseCount()

    /**
     * Method hasResponseTotal.
     * 
     * @return true if at least one ResponseTotal has been added
     */
    public boolean hasResponseTotal()
    {
        return this._has_responseTotal;
    } //-- boolean hasResponseTotal()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Validation errors are reduced to false and their details discarded.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // No event is built when no listener was ever added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName,oldValue,newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // False only means no listener was ever added, not that this listener was absent.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Sets the value of field 'bean'. The field 'bean' has the
     * following description: Name of the bean associated with this
     * profile timer
     * 
     * @param bean the value of field 'bean'.
     */
    public void setBean(java.lang.String bean)
    {
        java.lang.Object oldBean = this._bean;
        this._bean = bean;
        notifyPropertyChangeListeners("bean",
        oldBean,
        this._bean);
    } //-- void setBean(java.lang.String) 

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: contributor name
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        java.lang.Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name",
        oldName,
        this._name);
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'responseCount'. The field
     * 'responseCount' has the following description: Number of
     * responses this timer contributed to
     * 
     * @param responseCount the value of field 'responseCount'.
     */
    public void setResponseCount(int responseCount)
    {
        // The old value is boxed before the field is overwritten so the event carries both values.
        java.lang.Object oldResponseCount = new java.lang.Integer(this._responseCount);
        this._responseCount = responseCount;
        // Setting zero still marks the count as present.
        this._has_responseCount = true;
        notifyPropertyChangeListeners("responseCount",
        oldResponseCount,
        new java.lang.Integer(this._responseCount));
    } //-- void setResponseCount(int) 

    /**
     * Sets the value of field 'responseTotal'. The field
     * 'responseTotal' has the following description: Time
     * contributed to responses, in milliseconds
     * 
     * @param responseTotal the value of field 'responseTotal'.
     */
    public void setResponseTotal(double responseTotal)
    {
        // The old total is captured first, since the field holds the new total once assigned.
        java.lang.Object oldResponseTotal = new java.lang.Double(this._responseTotal);
        this._responseTotal = responseTotal;
        this._has_responseTotal = true;
        notifyPropertyChangeListeners("responseTotal",
        oldResponseTotal,
        new java.lang.Double(this._responseTotal));
    } //-- void setResponseTotal(double) 

    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: contributor type
     * 
     * @param type the value of field 'type'.
     */
    public void setType(java.lang.String type)
    {
        java.lang.Object oldType = this._type;
        this._type = type;
        notifyPropertyChangeListeners("type",
        oldType,
        this._type);
    } //-- void setType(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.converter.AgentReader.Contributor unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshalling fills the object through its setters, so has-flags record which values the
        // XML held.
        return (com.sydalia.javaperf.converter.AgentReader.Contributor) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.converter.AgentReader.Contributor.class, reader);
    } //-- com.sydalia.javaperf.converter.AgentReader.Contributor unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

    private java.beans.PropertyChangeSupport propertyChangeSupport;


}
