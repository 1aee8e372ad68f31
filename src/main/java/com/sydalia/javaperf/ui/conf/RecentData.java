package com.sydalia.javaperf.ui.conf;

/**
 * Class RecentData: the settings of the recent data view.
 */
public class RecentData implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _slices;

    /**
     * keeps track of state for field: _slices
     */
    private boolean _has_slices;

    private Refresh _refresh;

    private Charting _charting;

    private ActivityPreview _activityPreview;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public RecentData() {
        super();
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

    public void deleteSlices() {
        this._has_slices = false;
    }

    public ActivityPreview getActivityPreview() {
        return this._activityPreview;
    }

    public Charting getCharting() {
        return this._charting;
    }

    public Refresh getRefresh() {
        return this._refresh;
    }

    public int getSlices() {
        return this._slices;
    }

    public boolean hasSlices() {
        return this._has_slices;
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

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setActivityPreview(final ActivityPreview activityPreview) {
        java.lang.Object oldActivityPreview = this._activityPreview;
        this._activityPreview = activityPreview;
        notifyPropertyChangeListeners("activityPreview", oldActivityPreview, this._activityPreview);
    }

    public void setCharting(final Charting charting) {
        java.lang.Object oldCharting = this._charting;
        this._charting = charting;
        notifyPropertyChangeListeners("charting", oldCharting, this._charting);
    }

    public void setRefresh(final Refresh refresh) {
        java.lang.Object oldRefresh = this._refresh;
        this._refresh = refresh;
        notifyPropertyChangeListeners("refresh", oldRefresh, this._refresh);
    }

    public void setSlices(final int slices) {
        int oldSlices = this._slices;
        this._slices = slices;
        this._has_slices = true;
        notifyPropertyChangeListeners("slices", java.lang.Integer.valueOf(oldSlices), java.lang.Integer.valueOf(this._slices));
    }

    public static com.sydalia.javaperf.ui.conf.RecentData unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.ui.conf.RecentData) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.conf.RecentData.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
