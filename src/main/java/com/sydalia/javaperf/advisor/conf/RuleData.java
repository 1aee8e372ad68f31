package com.sydalia.javaperf.advisor.conf;

/**
 * Class RuleData: the search criteria of a generic rule.
 */
public class RuleData implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _dataItemsList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleData() {
        super();
        _dataItemsList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addDataItems(final DataItems vDataItems)
    throws java.lang.IndexOutOfBoundsException {
        _dataItemsList.add(vDataItems);
        notifyPropertyChangeListeners("dataItemsList", null, _dataItemsList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public DataItems getDataItems(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _dataItemsList.size()) {
            throw new IndexOutOfBoundsException("getDataItems: Index value '" + index + "' not in range [0.." + (_dataItemsList.size() - 1) + "]");
        }
        return (DataItems) _dataItemsList.get(index);
    }

    public DataItems[] getDataItems() {
        DataItems[] array = new DataItems[0];
        return (DataItems[]) _dataItemsList.toArray(array);
    }

    public int getDataItemsCount() {
        return _dataItemsList.size();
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

    public void removeAllDataItems() {
        _dataItemsList.clear();
        notifyPropertyChangeListeners("dataItemsList", null, _dataItemsList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public static com.sydalia.javaperf.advisor.conf.RuleData unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.advisor.conf.RuleData) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.advisor.conf.RuleData.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
