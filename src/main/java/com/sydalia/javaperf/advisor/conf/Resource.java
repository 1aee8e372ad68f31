package com.sydalia.javaperf.advisor.conf;

/**
 * Class Resource: the ids of the resource texts that make up one advisor text.
 */
public class Resource implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _dataList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Resource() {
        super();
        _dataList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addData(final String vData)
    throws java.lang.IndexOutOfBoundsException {
        _dataList.add(vData);
        notifyPropertyChangeListeners("dataList", null, _dataList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public String getData(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _dataList.size()) {
            throw new IndexOutOfBoundsException("getData: Index value '" + index + "' not in range [0.." + (_dataList.size() - 1) + "]");
        }
        return (String) _dataList.get(index);
    }

    public String[] getData() {
        String[] array = new String[0];
        return (String[]) _dataList.toArray(array);
    }

    public int getDataCount() {
        return _dataList.size();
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

    public void removeAllData() {
        _dataList.clear();
        notifyPropertyChangeListeners("dataList", null, _dataList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public static com.sydalia.javaperf.advisor.conf.Resource unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.advisor.conf.Resource) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.advisor.conf.Resource.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
