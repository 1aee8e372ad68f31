/*
 * Holds one trace configuration as a Castor-bound XML object: a namespace string, two single
 * I3logger settings and three ordered lists of HandlerConfig, FormatterConfig and SubsystemConfig
 * entries. Every mutator first changes a field or list and then calls
 * notifyPropertyChangeListeners, which does nothing until addPropertyChangeListener has created
 * the PropertyChangeSupport. The static unmarshal builds an instance from XML text through
 * Castor's Unmarshaller, and marshal writes the object back out through Marshaller. validate and
 * isValid run Castor's Validator over the same object.
 */
package com.sydalia.javaperf.trace.plugin.xml;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TraceConfig implements Serializable {
	
	// Fields
	
	private String _xmlns = "http://www.tracevendor.example/javaperf/Trace.xsd";
	
	/**
	 * Has no default and stays null until setI3loggerMappingConfig is called.
	 */
	private I3loggerMappingConfig _i3loggerMappingConfig;

	/**
	 * Has no default and stays null until setI3loggerLogServiceConfig is called.
	 */
	private I3loggerLogServiceConfig _i3loggerLogServiceConfig;
	
	/**
	 * A raw List, so the element type is kept only by the typed add and set methods, and the
	 * getters cast each element back to HandlerConfig.
	 */
	private List _handlerConfigList;
	
	private List _formatterConfigList;
	
	private List _subsystemConfigList;
	
	/**
	 * Stays null until the first addPropertyChangeListener call, so notifyPropertyChangeListeners
	 * and removePropertyChangeListener must both check for null.
	 */
	private PropertyChangeSupport propertyChangeSupport;
	
	
	// Constructors
	
	public TraceConfig() {
		// Sets the same value as the field initializer. No listener can exist yet, so the
		// notification inside setXmlns returns at once.
		setXmlns("http://www.tracevendor.example/javaperf/Trace.xsd");
		// The three lists are created here so every accessor can use them without a null check.
		_handlerConfigList = new ArrayList();
		_formatterConfigList = new ArrayList();
		_subsystemConfigList = new ArrayList();
	}
	
	
	// Methods
	
	public void addFormatterConfig(FormatterConfig vFormatterConfig) throws IndexOutOfBoundsException {
		_formatterConfigList.add(vFormatterConfig);
		// The old value is always null and the new value is the list itself. Because the old value
		// is null, PropertyChangeSupport fires the event on every call rather than suppressing it
		// as unchanged.
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
	}
	
	public void addFormatterConfig(int index, FormatterConfig vFormatterConfig) throws IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size inclusive. With 2 entries, index 2 appends and
		// index 3 throws IndexOutOfBoundsException before any event is fired.
		_formatterConfigList.add(index, vFormatterConfig);
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
	}
	
	public void addHandlerConfig(HandlerConfig vHandlerConfig) throws IndexOutOfBoundsException {
		_handlerConfigList.add(vHandlerConfig);
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
	} 
	
	public void addHandlerConfig(int index, HandlerConfig vHandlerConfig) throws IndexOutOfBoundsException {
		_handlerConfigList.add(index, vHandlerConfig);
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// The event source is this object, so listeners see the TraceConfig as the origin of
			// each change.
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}
	
	public void addSubsystemConfig(SubsystemConfig vSubsystemConfig) throws IndexOutOfBoundsException {
		_subsystemConfigList.add(vSubsystemConfig);
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
	}
	
	public void addSubsystemConfig(int index, SubsystemConfig vSubsystemConfig) throws IndexOutOfBoundsException {
		_subsystemConfigList.add(index, vSubsystemConfig);
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
	}
	
	public Enumeration enumerateFormatterConfig() {
		// Wraps an iterator over the live list, so adding or removing entries while enumerating
		// makes the fail-fast ArrayList iterator throw ConcurrentModificationException.
		return Collections.enumeration(_formatterConfigList);
	}
	
	public Enumeration enumerateHandlerConfig() {
		return Collections.enumeration(_handlerConfigList);
	}
	
	public Enumeration enumerateSubsystemConfig() {
		return Collections.enumeration(_subsystemConfigList);
	}
	
	public FormatterConfig getFormatterConfig(int index) throws IndexOutOfBoundsException {
		// The explicit check gives a message that names the valid range. For an empty list the
		// message reads [0..-1].
		if ((index < 0) || (index >= _formatterConfigList.size()))
		{
			throw new IndexOutOfBoundsException("getFormatterConfig: Index value '"+index+"' not in range [0.."+(_formatterConfigList.size() - 1) + "]");
		}
		// A null stored in the list comes back as null. Any other element is cast to
		// FormatterConfig.
		return _formatterConfigList.get(index) == null ? (FormatterConfig)null : (FormatterConfig)_formatterConfigList.get(index);
	}
	
	public FormatterConfig[] getFormatterConfig() {
		// Passing a zero-length typed array makes toArray allocate a new FormatterConfig array of
		// the exact size. Changing the returned array does not change the list, though the
		// elements themselves are shared.
		FormatterConfig[] array = new FormatterConfig[0];
		return (FormatterConfig[])_formatterConfigList.toArray(array);
	}
	
	public int getFormatterConfigCount() {
		return _formatterConfigList.size();
	}
	
	public HandlerConfig getHandlerConfig(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _handlerConfigList.size()))
		{
			throw new IndexOutOfBoundsException("getHandlerConfig: Index value '"+index+"' not in range [0.."+(_handlerConfigList.size() - 1) + "]");
		}
		return _handlerConfigList.get(index) == null ? (HandlerConfig)null : (HandlerConfig)_handlerConfigList.get(index);
	}
	
	public HandlerConfig[] getHandlerConfig() {
		HandlerConfig[] array = new HandlerConfig[0];
		return (HandlerConfig[])_handlerConfigList.toArray(array);
	}
	
	public int getHandlerConfigCount() {
		return _handlerConfigList.size();
	}
	
	public I3loggerLogServiceConfig getI3loggerLogServiceConfig() {
		return _i3loggerLogServiceConfig;
	}
	
	public I3loggerMappingConfig getI3loggerMappingConfig() {
		return _i3loggerMappingConfig;
	}
	
	public SubsystemConfig getSubsystemConfig(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _subsystemConfigList.size()))
		{
			throw new IndexOutOfBoundsException("getSubsystemConfig: Index value '"+index+"' not in range [0.."+(_subsystemConfigList.size() - 1) + "]");
		}
		return _subsystemConfigList.get(index) == null ? (SubsystemConfig)null : (SubsystemConfig)_subsystemConfigList.get(index);
	}
	
	public SubsystemConfig[] getSubsystemConfig() {
		SubsystemConfig[] array = new SubsystemConfig[0];
		return (SubsystemConfig[])_subsystemConfigList.toArray(array);
	}
	
	public int getSubsystemConfigCount() {
		return _subsystemConfigList.size();
	}
	
	public String getXmlns() {
		return _xmlns;
	}
	
	/**
	 * Turns a ValidationException from validate into false. Runtime exceptions thrown during
	 * validation still propagate.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}
	
	public Iterator iterateFormatterConfig() {
		// Returns the list's own iterator, so calling remove on it changes the configuration
		// without firing any property change event.
		return _formatterConfigList.iterator();
	}
	
	public Iterator iterateHandlerConfig() {
		return _handlerConfigList.iterator();
	}
	
	public Iterator iterateSubsystemConfig() {
		return _subsystemConfigList.iterator();
	}
	
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// Castor serializes this object and its child configs to the writer. The method declares
		// both MarshalException and ValidationException.
		Marshaller.marshal(this, out);
	}
	
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}
	
	/**
	 * Central notification point for every mutator. It fires nothing while no listener has ever
	 * been registered.
	 */
	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}
	
	public void removeAllFormatterConfig() {
		// The event is fired even when the list was already empty.
		_formatterConfigList.clear();
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
	}
	
	public void removeAllHandlerConfig() {
		_handlerConfigList.clear();
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
	}
	
	public void removeAllSubsystemConfig() {
		_subsystemConfigList.clear();
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
	}
	
	public boolean removeFormatterConfig(FormatterConfig vFormatterConfig) {
		// Uses equals to find the entry and removes only the first match. The event fires even
		// when nothing was removed, so callers should check the returned flag.
		boolean removed = _formatterConfigList.remove(vFormatterConfig);
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
		return removed;
	}
	
	public FormatterConfig removeFormatterConfigAt(int index) {
		// An out-of-range index makes ArrayList throw before the notification is reached. On
		// success the removed element is returned.
		Object obj = _formatterConfigList.remove(index);
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
		return (FormatterConfig)obj;
	}
	
	public boolean removeHandlerConfig(HandlerConfig vHandlerConfig) {
		boolean removed = _handlerConfigList.remove(vHandlerConfig);
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
		return removed;
	}
	
	public HandlerConfig removeHandlerConfigAt(int index) {
		Object obj = _handlerConfigList.remove(index);
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
		return (HandlerConfig)obj;
	}
	
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Returns false only when no listener was ever added. A true result does not show that
			// pcl itself had been registered.
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}
	
	public boolean removeSubsystemConfig(SubsystemConfig vSubsystemConfig) {
		boolean removed = _subsystemConfigList.remove(vSubsystemConfig);
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
		return removed;
	}
	
	public SubsystemConfig removeSubsystemConfigAt(int index) {
		Object obj = _subsystemConfigList.remove(index);
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
		return (SubsystemConfig)obj;
	}
	
	public void setFormatterConfig(int index, FormatterConfig vFormatterConfig) throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index >= _formatterConfigList.size()))
		{
			throw new IndexOutOfBoundsException("setFormatterConfig: Index value '"+index+"' not in range [0.."+(_formatterConfigList.size() - 1) + "]");
		}
		// Unlike the two-argument add, the check above requires the index to be below the size, so
		// an index equal to the size is rejected here.
		_formatterConfigList.set(index, vFormatterConfig);
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
	}
	
	public void setFormatterConfig(FormatterConfig[] formatterConfigArray) {
		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves the list empty. A single event is fired after all
		// entries have been copied.
		_formatterConfigList.clear();
		for (int i = 0; i < formatterConfigArray.length; i++) {
			_formatterConfigList.add(formatterConfigArray[i]);
		}
		notifyPropertyChangeListeners("formatterConfigList", null, _formatterConfigList);
	}
	
	public void setHandlerConfig(int index, HandlerConfig vHandlerConfig) throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index >= _handlerConfigList.size()))
		{
			throw new IndexOutOfBoundsException("setHandlerConfig: Index value '"+index+"' not in range [0.."+(_handlerConfigList.size() - 1) + "]");
		}
		_handlerConfigList.set(index, vHandlerConfig);
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
	}
	
	public void setHandlerConfig(HandlerConfig[] handlerConfigArray) {
		// Replaces the handler list the same way: the list is cleared, each element is copied in
		// array order, and one event is fired at the end.
		_handlerConfigList.clear();
		for (int i = 0; i < handlerConfigArray.length; i++) {
			_handlerConfigList.add(handlerConfigArray[i]);
		}
		notifyPropertyChangeListeners("handlerConfigList", null, _handlerConfigList);
	}
	
	public void setI3loggerLogServiceConfig(I3loggerLogServiceConfig vI3loggerLogServiceConfig) {
		// The old reference is captured before assignment so listeners receive both values.
		// Setting the same non-null object again fires no event, because PropertyChangeSupport
		// drops events whose old and new values are equal.
		Object oldI3loggerLogServiceConfig = _i3loggerLogServiceConfig;
		_i3loggerLogServiceConfig = vI3loggerLogServiceConfig;
		notifyPropertyChangeListeners("i3loggerLogServiceConfig", oldI3loggerLogServiceConfig, _i3loggerLogServiceConfig);
	}
	
	public void setI3loggerMappingConfig(I3loggerMappingConfig vI3loggerMappingConfig) {
		Object oldI3loggerMappingConfig = _i3loggerMappingConfig;
		_i3loggerMappingConfig = vI3loggerMappingConfig;
		notifyPropertyChangeListeners("i3loggerMappingConfig", oldI3loggerMappingConfig, _i3loggerMappingConfig);
	}
	
	public void setSubsystemConfig(int index, SubsystemConfig vSubsystemConfig) throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index >= _subsystemConfigList.size()))
		{
			throw new IndexOutOfBoundsException("setSubsystemConfig: Index value '"+index+"' not in range [0.."+(_subsystemConfigList.size() - 1) + "]");
		}
		_subsystemConfigList.set(index, vSubsystemConfig);
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
	}
	
	public void setSubsystemConfig(SubsystemConfig[] subsystemConfigArray) {
		// The array order becomes the list order, so getSubsystemConfig(0) returns
		// subsystemConfigArray[0] afterwards.
		_subsystemConfigList.clear();
		for (int i = 0; i < subsystemConfigArray.length; i++) {
			_subsystemConfigList.add(subsystemConfigArray[i]);
		}
		notifyPropertyChangeListeners("subsystemConfigList", null, _subsystemConfigList);
	}
	
	public void setXmlns(String vXmlns) {
		// This also runs from the constructor, where no listener exists yet.
		Object oldXmlns = _xmlns;
		_xmlns = vXmlns;
		notifyPropertyChangeListeners("xmlns", oldXmlns, _xmlns);
	}
	
	public static TraceConfig unmarshal(Reader reader) throws MarshalException, ValidationException {
		// Castor creates and fills a new TraceConfig from the reader, and the result is cast back
		// to TraceConfig.
		return (TraceConfig)Unmarshaller.unmarshal(TraceConfig.class, reader);
	}
	
	public void validate() throws ValidationException {
		// A new Validator is created on each call, so no validation state is kept between calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
