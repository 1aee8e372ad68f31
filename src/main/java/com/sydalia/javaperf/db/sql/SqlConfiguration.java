package com.sydalia.javaperf.db.sql;

/**
 * Class SqlConfiguration: the SQL statements (resources) of the SQL configuration file.
 */
public class SqlConfiguration implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _resourceList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public SqlConfiguration() {
        super();
        _resourceList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void addResource(final Resource vResource)
    throws java.lang.IndexOutOfBoundsException {
        _resourceList.add(vResource);
        notifyPropertyChangeListeners("resourceList", null, _resourceList);
    }

    public Resource getResource(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _resourceList.size()) {
            throw new IndexOutOfBoundsException("getResource: Index value '" + index + "' not in range [0.." + (_resourceList.size() - 1) + "]");
        }
        return (Resource) _resourceList.get(index);
    }

    public Resource[] getResource() {
        Resource[] array = new Resource[0];
        return (Resource[]) _resourceList.toArray(array);
    }

    public int getResourceCount() {
        return _resourceList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(
            final java.lang.String fieldName,
            final java.lang.Object oldValue,
            final java.lang.Object newValue) {
        if (this.propertyChangeSupport == null) {
            return;
        }
        this.propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllResource() {
        _resourceList.clear();
        notifyPropertyChangeListeners("resourceList", null, _resourceList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public static com.sydalia.javaperf.db.sql.SqlConfiguration unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.db.sql.SqlConfiguration) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.db.sql.SqlConfiguration.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
