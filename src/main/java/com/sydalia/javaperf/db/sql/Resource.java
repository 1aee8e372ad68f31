package com.sydalia.javaperf.db.sql;

/**
 * Class Resource: one SQL statement, with a variant for each database it is written for.
 */
public class Resource implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _id;

    private java.util.List _variantList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Resource() {
        super();
        _variantList = new java.util.ArrayList();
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

    public void addVariant(final Variant vVariant)
    throws java.lang.IndexOutOfBoundsException {
        _variantList.add(vVariant);
        notifyPropertyChangeListeners("variantList", null, _variantList);
    }

    public String getId() {
        return this._id;
    }

    public Variant getVariant(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _variantList.size()) {
            throw new IndexOutOfBoundsException("getVariant: Index value '" + index + "' not in range [0.." + (_variantList.size() - 1) + "]");
        }
        return (Variant) _variantList.get(index);
    }

    public Variant[] getVariant() {
        Variant[] array = new Variant[0];
        return (Variant[]) _variantList.toArray(array);
    }

    public int getVariantCount() {
        return _variantList.size();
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

    public void removeAllVariant() {
        _variantList.clear();
        notifyPropertyChangeListeners("variantList", null, _variantList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setId(final String id) {
        java.lang.Object oldId = this._id;
        this._id = id;
        notifyPropertyChangeListeners("id", oldId, this._id);
    }

    public static com.sydalia.javaperf.db.sql.Resource unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.db.sql.Resource) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.db.sql.Resource.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
