package com.lanretro.javaperf.ui.extensions.schema.published;

/**
 * Class FocalPoint: the files an extension deploys to the focal point.
 */
public class FocalPoint implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _copyList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public FocalPoint() {
        super();
        _copyList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCopy(final Copy vCopy)
    throws java.lang.IndexOutOfBoundsException {
        _copyList.add(vCopy);
        notifyPropertyChangeListeners("copyList", null, _copyList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public Copy getCopy(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _copyList.size()) {
            throw new IndexOutOfBoundsException("getCopy: Index value '" + index + "' not in range [0.." + (_copyList.size() - 1) + "]");
        }
        return (Copy) _copyList.get(index);
    }

    public Copy[] getCopy() {
        Copy[] array = new Copy[0];
        return (Copy[]) _copyList.toArray(array);
    }

    public int getCopyCount() {
        return _copyList.size();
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

    public void removeAllCopy() {
        _copyList.clear();
        notifyPropertyChangeListeners("copyList", null, _copyList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public static com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint) org.exolab.castor.xml.Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
