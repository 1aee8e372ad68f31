package com.sydalia.javaperf.archive.impexp.objects;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Instance.
 */
public class Instance implements java.io.Serializable {

		// ----------------/
	// - Constructors -/
	// ----------------/

	public Instance()
	{
		super();
	}

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _name
	 */
	private String _name;

	/**
	 * Field _descr
	 */
	private String _descr;

	/**
	 * Field _metricList
	 */
	private java.util.List _metricList = new java.util.ArrayList();

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addMetric
	 * 
	 * @param vMetric
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addMetric(Metric vMetric)
		throws java.lang.IndexOutOfBoundsException
	{
		// The event carries null as old value and the live metric list as new, so it always fires
		// and listeners keep a reference that sees later changes.
		_metricList.add(vMetric);
		notifyPropertyChangeListeners("metricList", null, _metricList);
	}

	/**
	 * Method addMetric
	 * 
	 * @param index
	 * @param vMetric
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addMetric(int index, Metric vMetric)
		throws java.lang.IndexOutOfBoundsException
	{
		// The index may equal the count to append; a larger or negative index throws from the list
		// before listeners hear anything.
		_metricList.add(index, vMetric);
		notifyPropertyChangeListeners("metricList", null, _metricList);
	}

	/**
	 * Method addPropertyChangeListener
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// The support object is made on the first listener only, so instances without
			// listeners skip all notification work.
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Method enumerateMetric
	 */
	public java.util.Enumeration enumerateMetric() {
		return java.util.Collections.enumeration(_metricList);
	}

	
	/**
	 * Returns the value of field 'descr'.
	 * 
	 * @return the value of field 'descr'.
	 */
	public String getDescr()
	{
		return this._descr;
	}

	/**
	 * Method getMetric
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public Metric getMetric(
			int index)
		throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _metricList.size()) {
			// With no metrics the message prints the upper bound as -1.
			throw new IndexOutOfBoundsException(
				"getMetric: Index value '" + index + "' not in range [0.."+(_metricList.size() - 1) + "]");
		}

		return (Metric) _metricList.get(index);
	}

	/**
	 * Method getMetric
	 */
	public Metric[] getMetric()
	{
		Metric[] mArray = new Metric[0];
		// The zero-length array only fixes the element type; a new Metric array of the list's size
		// is returned.
		return (Metric[]) _metricList.toArray(mArray);
	}

	/**
	 * Method getMetricCount
	 */
	public int getMetricCount()
	{
		return _metricList.size();
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'name'.
	 */
	public String getName()
	{
		return this._name;
	}

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateMetric
	 */
	public java.util.Iterator iterateMetric()
	{
		// This walks the live list; changing metrics through this instance mid-iteration makes the
		// iterator fail on its next step.
		return _metricList.iterator();
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
          return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Method removeAllMetric
	 */
	public void removeAllMetric()
	{
		_metricList.clear();
		notifyPropertyChangeListeners("metricList", null, _metricList);
	}

	/**
	 * Method removeMetric
	 * 
	 * @param vMetric
	 */
	public boolean removeMetric(Metric vMetric)
	{
		// Matching uses equals on Metric; the event fires whether or not anything was removed.
		boolean removed = _metricList.remove(vMetric);
		notifyPropertyChangeListeners("metricList", null, _metricList);
		return removed;
	}

	/**
	 * Method removeMetricAt
	 * 
	 * @param index
	 */
	public Metric removeMetricAt(int index)
	{
		// An index out of range throws here, so no event is fired for it.
		Object obj = _metricList.remove(index);
		notifyPropertyChangeListeners("metricList", null, _metricList);
		return (Metric) obj;
	}

	/**
	 * Method removePropertyChangeListener
	 * 
	 * @param pcl
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// False only means no listener was ever registered.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'descr'.
	 * 
	 * @param descr the value of field 'descr'.
	 */
	public void setDescr(String descr)
	{
		// The old description is read first so the event has both values; setting an equal
		// non-null value fires nothing.
		Object oldValue = this._descr;
		this._descr = descr;
		notifyPropertyChangeListeners("descr", oldValue, this._descr);
	}

	/**
	 * Method setMetric
	 * 
	 * @param index
	 * @param vMetric
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setMetric(
			int index, Metric vMetric)
		throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index >= _metricList.size()) {
			throw new IndexOutOfBoundsException(
				"setMetric: Index value '" + index + "' not in range [0.." + (_metricList.size() - 1) + "]");
		}

		_metricList.set(index, vMetric);
		notifyPropertyChangeListeners("metricList", null, _metricList);
	}

	/**
	 * Method setMetric
	 * 
	 * @param vMetricArray
	 */
	public void setMetric(Metric[] vMetricArray)
	{
		// The list is emptied before reading the array, so a null array leaves the instance with
		// no metrics and fires no event.
		_metricList.clear();

		for (int i = 0; i < vMetricArray.length; i++) {
				_metricList.add(vMetricArray[i]);
		}
		notifyPropertyChangeListeners("metricList", null, _metricList);
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(String name)
	{
		// The previous name is saved before assignment so listeners get old and new values.
		Object oldValue = this._name;
		this._name = name;
		notifyPropertyChangeListeners("name", oldValue, this._name);
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 */
	public static Instance unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (Instance) Unmarshaller.unmarshal(Instance.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
