package com.sydalia.javaperf.advisor.conf;

/**
 * Class GraphViews: the graph views and the index of the one selected.
 */
public class GraphViews implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _graphViewSelectedIndex;

    /**
     * keeps track of state for field: _graphViewSelectedIndex
     */
    private boolean _has_graphViewSelectedIndex;

    private java.util.List _graphViewList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public GraphViews() {
        super();
        _graphViewList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addGraphView(final GraphView vGraphView)
    throws java.lang.IndexOutOfBoundsException {
        _graphViewList.add(vGraphView);
        notifyPropertyChangeListeners("graphViewList", null, _graphViewList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deleteGraphViewSelectedIndex() {
        this._has_graphViewSelectedIndex = false;
    }

    public GraphView getGraphView(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _graphViewList.size()) {
            throw new IndexOutOfBoundsException("getGraphView: Index value '" + index + "' not in range [0.." + (_graphViewList.size() - 1) + "]");
        }
        return (GraphView) _graphViewList.get(index);
    }

    public GraphView[] getGraphView() {
        GraphView[] array = new GraphView[0];
        return (GraphView[]) _graphViewList.toArray(array);
    }

    public int getGraphViewCount() {
        return _graphViewList.size();
    }

    public int getGraphViewSelectedIndex() {
        return this._graphViewSelectedIndex;
    }

    public boolean hasGraphViewSelectedIndex() {
        return this._has_graphViewSelectedIndex;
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

    public void removeAllGraphView() {
        _graphViewList.clear();
        notifyPropertyChangeListeners("graphViewList", null, _graphViewList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setGraphViewSelectedIndex(final int graphViewSelectedIndex) {
        int oldGraphViewSelectedIndex = this._graphViewSelectedIndex;
        this._graphViewSelectedIndex = graphViewSelectedIndex;
        this._has_graphViewSelectedIndex = true;
        notifyPropertyChangeListeners("graphViewSelectedIndex", java.lang.Integer.valueOf(oldGraphViewSelectedIndex), java.lang.Integer.valueOf(this._graphViewSelectedIndex));
    }

    public static com.sydalia.javaperf.advisor.conf.GraphViews unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.advisor.conf.GraphViews) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.advisor.conf.GraphViews.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
