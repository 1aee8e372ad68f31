package com.sydalia.javaperf.advisor.conf;

/**
 * Class GraphView: the name resource and the full and focus sizes of one graph view.
 */
public class GraphView implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _graphViewNameResource;

    private int _graphFullViewWidth;

    /**
     * keeps track of state for field: _graphFullViewWidth
     */
    private boolean _has_graphFullViewWidth;

    private int _graphFullViewHeight;

    /**
     * keeps track of state for field: _graphFullViewHeight
     */
    private boolean _has_graphFullViewHeight;

    private int _graphFocusViewWidth;

    /**
     * keeps track of state for field: _graphFocusViewWidth
     */
    private boolean _has_graphFocusViewWidth;

    private int _graphFocusViewHeight;

    /**
     * keeps track of state for field: _graphFocusViewHeight
     */
    private boolean _has_graphFocusViewHeight;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public GraphView() {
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

    public void deleteGraphFocusViewHeight() {
        this._has_graphFocusViewHeight = false;
    }

    public void deleteGraphFocusViewWidth() {
        this._has_graphFocusViewWidth = false;
    }

    public void deleteGraphFullViewHeight() {
        this._has_graphFullViewHeight = false;
    }

    public void deleteGraphFullViewWidth() {
        this._has_graphFullViewWidth = false;
    }

    public int getGraphFocusViewHeight() {
        return this._graphFocusViewHeight;
    }

    public int getGraphFocusViewWidth() {
        return this._graphFocusViewWidth;
    }

    public int getGraphFullViewHeight() {
        return this._graphFullViewHeight;
    }

    public int getGraphFullViewWidth() {
        return this._graphFullViewWidth;
    }

    public String getGraphViewNameResource() {
        return this._graphViewNameResource;
    }

    public boolean hasGraphFocusViewHeight() {
        return this._has_graphFocusViewHeight;
    }

    public boolean hasGraphFocusViewWidth() {
        return this._has_graphFocusViewWidth;
    }

    public boolean hasGraphFullViewHeight() {
        return this._has_graphFullViewHeight;
    }

    public boolean hasGraphFullViewWidth() {
        return this._has_graphFullViewWidth;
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

    public void setGraphFocusViewHeight(final int graphFocusViewHeight) {
        int oldGraphFocusViewHeight = this._graphFocusViewHeight;
        this._graphFocusViewHeight = graphFocusViewHeight;
        this._has_graphFocusViewHeight = true;
        notifyPropertyChangeListeners("graphFocusViewHeight", java.lang.Integer.valueOf(oldGraphFocusViewHeight), java.lang.Integer.valueOf(this._graphFocusViewHeight));
    }

    public void setGraphFocusViewWidth(final int graphFocusViewWidth) {
        int oldGraphFocusViewWidth = this._graphFocusViewWidth;
        this._graphFocusViewWidth = graphFocusViewWidth;
        this._has_graphFocusViewWidth = true;
        notifyPropertyChangeListeners("graphFocusViewWidth", java.lang.Integer.valueOf(oldGraphFocusViewWidth), java.lang.Integer.valueOf(this._graphFocusViewWidth));
    }

    public void setGraphFullViewHeight(final int graphFullViewHeight) {
        int oldGraphFullViewHeight = this._graphFullViewHeight;
        this._graphFullViewHeight = graphFullViewHeight;
        this._has_graphFullViewHeight = true;
        notifyPropertyChangeListeners("graphFullViewHeight", java.lang.Integer.valueOf(oldGraphFullViewHeight), java.lang.Integer.valueOf(this._graphFullViewHeight));
    }

    public void setGraphFullViewWidth(final int graphFullViewWidth) {
        int oldGraphFullViewWidth = this._graphFullViewWidth;
        this._graphFullViewWidth = graphFullViewWidth;
        this._has_graphFullViewWidth = true;
        notifyPropertyChangeListeners("graphFullViewWidth", java.lang.Integer.valueOf(oldGraphFullViewWidth), java.lang.Integer.valueOf(this._graphFullViewWidth));
    }

    public void setGraphViewNameResource(final String graphViewNameResource) {
        java.lang.Object oldGraphViewNameResource = this._graphViewNameResource;
        this._graphViewNameResource = graphViewNameResource;
        notifyPropertyChangeListeners("graphViewNameResource", oldGraphViewNameResource, this._graphViewNameResource);
    }

    public static com.sydalia.javaperf.advisor.conf.GraphView unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.advisor.conf.GraphView) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.advisor.conf.GraphView.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
