package com.sydalia.javaperf.trace.plugin.xml;

/**
 * Class I3loggerMappingConfig: how trace levels map to i3 logger levels.
 */
public class I3loggerMappingConfig implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _levelMapList;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public I3loggerMappingConfig() {
        super();
        _levelMapList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addLevelMap(final LevelMap vLevelMap)
    throws java.lang.IndexOutOfBoundsException {
        _levelMapList.add(vLevelMap);
        notifyPropertyChangeListeners("levelMapList", null, _levelMapList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public LevelMap getLevelMap(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _levelMapList.size()) {
            throw new IndexOutOfBoundsException("getLevelMap: Index value '" + index + "' not in range [0.." + (_levelMapList.size() - 1) + "]");
        }
        return (LevelMap) _levelMapList.get(index);
    }

    public LevelMap[] getLevelMap() {
        LevelMap[] array = new LevelMap[0];
        return (LevelMap[]) _levelMapList.toArray(array);
    }

    public int getLevelMapCount() {
        return _levelMapList.size();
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

    public void removeAllLevelMap() {
        _levelMapList.clear();
        notifyPropertyChangeListeners("levelMapList", null, _levelMapList);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public static com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
