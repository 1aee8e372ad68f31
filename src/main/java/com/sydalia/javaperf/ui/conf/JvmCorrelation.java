package com.sydalia.javaperf.ui.conf;

/**
 * Class JvmCorrelation: the cross-JVM correlation settings of each application server.
 */
public class JvmCorrelation implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _appsvrList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public JvmCorrelation() {
        super();
        _appsvrList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAppsvr(final Appsvr vAppsvr)
    throws java.lang.IndexOutOfBoundsException {
        _appsvrList.add(vAppsvr);
        notifyPropertyChangeListeners("appsvrList", null, _appsvrList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public Appsvr getAppsvr(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _appsvrList.size()) {
            throw new IndexOutOfBoundsException("getAppsvr: Index value '" + index + "' not in range [0.." + (_appsvrList.size() - 1) + "]");
        }
        return (Appsvr) _appsvrList.get(index);
    }

    public Appsvr[] getAppsvr() {
        Appsvr[] array = new Appsvr[0];
        return (Appsvr[]) _appsvrList.toArray(array);
    }

    public int getAppsvrCount() {
        return _appsvrList.size();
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

    public void removeAllAppsvr() {
        _appsvrList.clear();
        notifyPropertyChangeListeners("appsvrList", null, _appsvrList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public static com.sydalia.javaperf.ui.conf.JvmCorrelation unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.ui.conf.JvmCorrelation) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.conf.JvmCorrelation.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
