package com.sydalia.javaperf.ui.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Mapping Configurable Properties of the UI provided Activity
 * Archives listing/selection interface
 */
public class ActivityPreview implements Serializable
{
	/**
	 * If <code>true</code> will enable the display of Preview of the Activity
	 * Archives available within the UI. Default [true].
	 */
	private boolean _enabled = true;

	/**
	 * True only after setEnabled has run. Reading the value does not tell whether it came from the
	 * default or was set explicitly.
	 */
	private boolean _has_enabled;

	/**
	 * If <code>true</code> will include a Legend Key on the result charts
	 * rendered by the preview panel. Default [false].
	 */
	private boolean _showLegend = false;

	private boolean _has_showLegend;

	/**
	 * If <code>true</code> will show SmartTune flags in the Archive Preview
	 * chart. Default [true].
	 */
	private boolean _showSmartuneFlagsInChart = true;

	private boolean _has_showSmartuneFlagsInChart;

	/**
	 * Period used when showing SmartTune flags for similar results in the
	 * Archive Preview chart. Default [30].
	 */
	private int _showSmartuneFlagsForSimilarResultsPeriod = 30;

	private boolean _has_showSmartuneFlagsForSimilarResultsPeriod;

	/**
	 * Created lazily by the first addPropertyChangeListener. It stays null until then, and no
	 * events are fired before it exists.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null)
		{
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Only clears the "has been set" flag. The stored value is kept, so getEnabled still returns
	 * it. Listeners receive a null new value.
	 */
	public void deleteEnabled()
	{
		this._has_enabled = false;
		notifyPropertyChangeListeners("enabled",
		        this._enabled ? Boolean.TRUE : Boolean.FALSE, null);
	}

	public void deleteShowLegend()
	{
		this._has_showLegend = false;
		notifyPropertyChangeListeners("showLegend",
		        this._showLegend ? Boolean.TRUE : Boolean.FALSE, null);
	}

	/**
	 * The old value is boxed because listeners take objects. The period value itself is left
	 * unchanged.
	 */
	public void deleteShowSmartuneFlagsForSimilarResultsPeriod()
	{
		this._has_showSmartuneFlagsForSimilarResultsPeriod = false;
		notifyPropertyChangeListeners(
		        "showSmartuneFlagsForSimilarResultsPeriod", new Integer(
		                this._showSmartuneFlagsForSimilarResultsPeriod), null);
	}

	public void deleteShowSmartuneFlagsInChart()
	{
		this._has_showSmartuneFlagsInChart = false;
		notifyPropertyChangeListeners("showSmartuneFlagsInChart",
		        this._showSmartuneFlagsInChart ? Boolean.TRUE : Boolean.FALSE,
		        null);
	}

	/**
	 * Returns the value of field 'enabled'.
	 * 
	 * @return the value of field 'enabled'.
	 */
	public boolean getEnabled()
	{
		return this._enabled;
	}

	/**
	 * Returns the value of field 'showLegend'.
	 * 
	 * @return the value of field 'showLegend'.
	 */
	public boolean getShowLegend()
	{
		return this._showLegend;
	}

	/**
	 * Returns the value of field 'showSmartuneFlagsForSimilarResultsPeriod'.
	 * 
	 * @return the value of field 'showSmartuneFlagsForSimilarResultsPeriod'.
	 */
	public int getShowSmartuneFlagsForSimilarResultsPeriod()
	{
		return this._showSmartuneFlagsForSimilarResultsPeriod;
	}

	/**
	 * Returns the value of field 'showSmartuneFlagsInChart'.
	 * 
	 * @return the value of field 'showSmartuneFlagsInChart'.
	 */
	public boolean getShowSmartuneFlagsInChart()
	{
		return this._showSmartuneFlagsInChart;
	}

	/**
	 * Method hasEnabled.
	 * 
	 * @return true if field 'enabled' has been set
	 */
	public boolean hasEnabled()
	{
		return this._has_enabled;
	}

	/**
	 * Method hasShowLegend.
	 * 
	 * @return true if field 'showLegend' has been set
	 */
	public boolean hasShowLegend()
	{
		return this._has_showLegend;
	}

	/**
	 * Method hasShowSmartuneFlagsForSimilarResultsPeriod.
	 * 
	 * @return true if field 'showSmartuneFlagsForSimilarResultsPeriod' has
	 *         been set
	 */
	public boolean hasShowSmartuneFlagsForSimilarResultsPeriod()
	{
		return this._has_showSmartuneFlagsForSimilarResultsPeriod;
	}

	/**
	 * Method hasShowSmartuneFlagsInChart.
	 * 
	 * @return true if field 'showSmartuneFlagsInChart' has been set
	 */
	public boolean hasShowSmartuneFlagsInChart()
	{
		return this._has_showSmartuneFlagsInChart;
	}

	/**
	 * Returns the value of field 'enabled'.
	 * 
	 * @return the value of field 'enabled'.
	 */
	public boolean isEnabled()
	{
		return this._enabled;
	}

	/**
	 * Returns the value of field 'showLegend'.
	 * 
	 * @return the value of field 'showLegend'.
	 */
	public boolean isShowLegend()
	{
		return this._showLegend;
	}

	/**
	 * Returns the value of field 'showSmartuneFlagsInChart'.
	 * 
	 * @return the value of field 'showSmartuneFlagsInChart'.
	 */
	public boolean isShowSmartuneFlagsInChart()
	{
		return this._showSmartuneFlagsInChart;
	}

	/**
	 * @return true if this object passes validation
	 */
	public boolean isValid()
	{
		// Any ValidationException is turned into false, and its detail is discarded.
		try
		{
			validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(java.io.Writer out) throws MarshalException,
	        ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(ContentHandler handler) throws java.io.IOException,
	        MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName,
	        Object oldValue, Object newValue)
	{
		// Without any listeners ever registered, change events are silently dropped.
		if (propertyChangeSupport == null)
		{
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public boolean removePropertyChangeListener(PropertyChangeListener pcl)
	{
		// False means no listener was ever added. True does not mean that pcl was actually
		// registered.
		if (propertyChangeSupport == null)
		{
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'enabled'.
	 * 
	 * @param enabled
	 *            the value of field 'enabled'.
	 */
	public void setEnabled(boolean enabled)
	{
		// The old value is captured before the assignment so listeners get both the old and the
		// new value. PropertyChangeSupport skips the event when they are equal.
		Object oldEnabled = this._enabled ? Boolean.TRUE : Boolean.FALSE;
		this._enabled = enabled;
		this._has_enabled = true;
		notifyPropertyChangeListeners("enabled", oldEnabled,
		        this._enabled ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Sets the value of field 'showLegend'.
	 * 
	 * @param showLegend
	 *            the value of field 'showLegend'.
	 */
	public void setShowLegend(boolean showLegend)
	{
		Object oldShowLegend = this._showLegend ? Boolean.TRUE : Boolean.FALSE;
		this._showLegend = showLegend;
		this._has_showLegend = true;
		notifyPropertyChangeListeners("showLegend", oldShowLegend,
		        this._showLegend ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Sets the value of field 'showSmartuneFlagsForSimilarResultsPeriod'.
	 * 
	 * @param showSmartuneFlagsForSimilarResultsPeriod
	 *            the value of field 'showSmartuneFlagsForSimilarResultsPeriod'.
	 */
	public void setShowSmartuneFlagsForSimilarResultsPeriod(
	        int showSmartuneFlagsForSimilarResultsPeriod)
	{
		Object oldShowSmartuneFlagsForSimilarResultsPeriod = new Integer(
		        this._showSmartuneFlagsForSimilarResultsPeriod);
		// Any int is accepted here. Range checks, if any, happen only in validate().
		this._showSmartuneFlagsForSimilarResultsPeriod = showSmartuneFlagsForSimilarResultsPeriod;
		this._has_showSmartuneFlagsForSimilarResultsPeriod = true;
		notifyPropertyChangeListeners(
		        "showSmartuneFlagsForSimilarResultsPeriod",
		        oldShowSmartuneFlagsForSimilarResultsPeriod, new Integer(
		                this._showSmartuneFlagsForSimilarResultsPeriod));
	}

	/**
	 * Sets the value of field 'showSmartuneFlagsInChart'.
	 * 
	 * @param showSmartuneFlagsInChart
	 *            the value of field 'showSmartuneFlagsInChart'.
	 */
	public void setShowSmartuneFlagsInChart(boolean showSmartuneFlagsInChart)
	{
		Object oldShowSmartuneFlagsInChart = this._showSmartuneFlagsInChart ? Boolean.TRUE
		        : Boolean.FALSE;
		this._showSmartuneFlagsInChart = showSmartuneFlagsInChart;
		this._has_showSmartuneFlagsInChart = true;
		notifyPropertyChangeListeners("showSmartuneFlagsInChart",
		        oldShowSmartuneFlagsInChart,
		        this._showSmartuneFlagsInChart ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled ActivityPreview
	 */
	public static com.sydalia.javaperf.ui.conf.ActivityPreview unmarshal(
	        java.io.Reader reader) throws MarshalException, ValidationException
	{
		// The cast holds because the target class is passed to the unmarshaller. The result is a
		// new instance, not this one.
		return (com.sydalia.javaperf.ui.conf.ActivityPreview) Unmarshaller
		        .unmarshal(com.sydalia.javaperf.ui.conf.ActivityPreview.class,
		                reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws ValidationException
	{
		// A new Validator is created on every call.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
