/*
 * Holds the root of an instrumenter configuration as a bean that Castor reads and writes as XML.
 * It has thirteen single-valued sub-configuration objects, six ordered lists of nested
 * configurations or file-name strings, and two string attributes that start with fixed defaults.
 * The static unmarshal builds an instance from a Reader, the marshal methods write it back out,
 * and validate checks it through Castor's Validator, with isValid turning a failed check into
 * false. Every mutator ends by calling notifyPropertyChangeListeners, which does nothing until
 * addPropertyChangeListener has lazily created the shared PropertyChangeSupport. List mutators
 * report a null old value with the live list as the new value, while scalar setters report the
 * previous and the new value.
 */
package com.sydalia.javaperf.instrument.conf;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class InstrumenterConfig.
 */
public class InstrumenterConfig implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public InstrumenterConfig() {
        // Calls Object's constructor; the field initializers for _xmlns and _clientType run right
        // after it, before the setters below.
        super();
        // Stores again the namespace string that the field initializer already set. No listener
        // can exist yet because propertyChangeSupport is still null, so
        // notifyPropertyChangeListeners returns without firing.
        setXmlns("http://www.vendor.example");
        // Like the namespace call, this stores the initializer's value again and fires nothing,
        // since no listener can be registered inside the constructor.
        setClientType("CONFIGURATION");
        // Each list is created empty here and is assigned nowhere else, so the count, get, iterate
        // and array methods use it without null checks. The lists are raw ArrayLists, so only the
        // typed add and set signatures restrict what element types they hold.
        this._classInstrumenterConfigList = new ArrayList();
        this._systemClassInstrumenterConfigList = new ArrayList();
        this._configListFileList = new ArrayList();
        this._configFileList = new ArrayList();
        this._plannerConfigList = new ArrayList();
        this._invocationTypeConfigList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addClassInstrumenterConfig(com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig vClassInstrumenterConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. This overload cannot raise the declared IndexOutOfBoundsException.
        // Null is accepted and stored like any other element.
        this._classInstrumenterConfigList.add(vClassInstrumenterConfig);
        // Fires with a null old value and the live list as the new value. PropertyChangeSupport
        // skips an event only when old and new are equal and non-null, so a null old value means
        // every list change is reported. Listeners receive the list itself, so what they hold also
        // reflects later mutations.
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
    }

    /**
     * Inserts at index and shifts later elements up. ArrayList accepts any index from 0 to size
     * inclusive: with three elements, index 3 appends and index 4 throws IndexOutOfBoundsException
     * before any notification is sent.
     */
    public void addClassInstrumenterConfig(int index, com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig vClassInstrumenterConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._classInstrumenterConfigList.add(index, vClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
    }

    /**
     * Config file names are stored as plain strings in insertion order. Duplicates are kept, so
     * adding the same name twice gives two entries and a count of two.
     */
    public void addConfigFile(java.lang.String vConfigFile)
        throws java.lang.IndexOutOfBoundsException
    {
        this._configFileList.add(vConfigFile);
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
    }

    /**
     * Follows the same insertion rule as the other indexed adds: valid positions run from 0
     * through getConfigFileCount(), and the last of these appends.
     */
    public void addConfigFile(int index, java.lang.String vConfigFile)
        throws java.lang.IndexOutOfBoundsException
    {
        this._configFileList.add(index, vConfigFile);
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
    }

    /**
     * Config-list file names are kept in their own list, separate from _configFileList; nothing in
     * this class merges the two lists.
     */
    public void addConfigListFile(java.lang.String vConfigListFile)
        throws java.lang.IndexOutOfBoundsException
    {
        this._configListFileList.add(vConfigListFile);
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
    }

    /**
     * Uses the same index range as the other indexed adds; an out-of-range index throws before the
     * list or any listener is touched.
     */
    public void addConfigListFile(int index, java.lang.String vConfigListFile)
        throws java.lang.IndexOutOfBoundsException
    {
        this._configListFileList.add(index, vConfigListFile);
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
    }

    /**
     * Appends an invocation-type entry and reports the whole list to listeners, in the same way as
     * the other list adds.
     */
    public void addInvocationTypeConfig(com.sydalia.javaperf.instrument.conf.InvocationTypeConfig vInvocationTypeConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._invocationTypeConfigList.add(vInvocationTypeConfig);
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
    }

    public void addInvocationTypeConfig(int index, com.sydalia.javaperf.instrument.conf.InvocationTypeConfig vInvocationTypeConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._invocationTypeConfigList.add(index, vInvocationTypeConfig);
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
    }

    /**
     * Appends a planner entry. Order is preserved, so the position of each entry is the one later
     * returned by getPlannerConfig(int).
     */
    public void addPlannerConfig(com.sydalia.javaperf.instrument.conf.PlannerConfig vPlannerConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._plannerConfigList.add(vPlannerConfig);
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
    }

    public void addPlannerConfig(int index, com.sydalia.javaperf.instrument.conf.PlannerConfig vPlannerConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._plannerConfigList.add(index, vPlannerConfig);
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
    }

    /**
     * Creates the PropertyChangeSupport on the first registration, with this object as the event
     * source. Until this call every notification is dropped, so a listener added later does not
     * see changes made before it was registered.
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        // Registering the same listener twice makes PropertyChangeSupport deliver each event to it
        // twice.
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * System-class entries go in their own list, separate from the ordinary class instrumenter
     * entries, and raise their own property name.
     */
    public void addSystemClassInstrumenterConfig(com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig vSystemClassInstrumenterConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._systemClassInstrumenterConfigList.add(vSystemClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
    }

    public void addSystemClassInstrumenterConfig(int index, com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig vSystemClassInstrumenterConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        this._systemClassInstrumenterConfigList.add(index, vSystemClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
    }

    /**
     * Wraps the live list. Collections.enumeration walks the list's own iterator, so changing the
     * list while enumerating can throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateClassInstrumenterConfig() {
        return java.util.Collections.enumeration(_classInstrumenterConfigList);
    }

    /**
     * Returns a live view in list order, like the other enumerate methods; it is not a snapshot.
     */
    public java.util.Enumeration enumerateConfigFile() {
        return java.util.Collections.enumeration(_configFileList);
    }

    public java.util.Enumeration enumerateConfigListFile() {
        return java.util.Collections.enumeration(_configListFileList);
    }

    public java.util.Enumeration enumerateInvocationTypeConfig() {
        return java.util.Collections.enumeration(_invocationTypeConfigList);
    }

    public java.util.Enumeration enumeratePlannerConfig() {
        return java.util.Collections.enumeration(_plannerConfigList);
    }

    public java.util.Enumeration enumerateSystemClassInstrumenterConfig() {
        return java.util.Collections.enumeration(_systemClassInstrumenterConfigList);
    }

    /**
     * Returns the value of field 'allCallsFromMethod'.
     * 
     * @return the value of field 'AllCallsFromMethod'.
     */
    public com.sydalia.javaperf.instrument.conf.AllCallsFromMethod getAllCallsFromMethod() {
        // Null unless setAllCallsFromMethod has stored a value, since neither the field
        // declaration nor the constructor assigns one; callers must check for null.
        return this._allCallsFromMethod;
    }

    /**
     * Returns the value of field 'allCallsToMethod'.
     * 
     * @return the value of field 'AllCallsToMethod'.
     */
    public com.sydalia.javaperf.instrument.conf.AllCallsToMethod getAllCallsToMethod() {
        // Null until setAllCallsToMethod stores a value.
        return this._allCallsToMethod;
    }

    /**
     * Returns the value of field 'callsFromMethodToMethod'.
     * 
     * @return the value of field 'CallsFromMethodToMethod'.
     */
    public com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod getCallsFromMethodToMethod() {
        // Null until setCallsFromMethodToMethod stores a value.
        return this._callsFromMethodToMethod;
    }

    /**
     * Checks bounds explicitly so that the exception message names this method and the valid
     * range.
     */
    public com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig getClassInstrumenterConfig(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._classInstrumenterConfigList.size())) {
            // With an empty list the message shows the range [0..-1], because the upper bound is
            // computed as size minus one.
            throw new IndexOutOfBoundsException("getClassInstrumenterConfig: Index value '" + index + "' not in range [0.." + (this._classInstrumenterConfigList.size() - 1) + "]");
        }
        
        // The cast holds for every element stored through this class's typed add and set methods.
        return (com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig) _classInstrumenterConfigList.get(index);
    }

    /**
     * Returns a new array sized to the list, so editing the array leaves the list unchanged. The
     * element objects themselves are shared, not copied.
     */
    public com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig[] getClassInstrumenterConfig() {
        // The zero-length array only supplies the runtime component type. It is too small for any
        // non-empty list, so toArray allocates an array of the right size; for an empty list
        // toArray returns this zero-length array itself.
        com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig[] array = new com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig[0];
        return (com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig[]) this._classInstrumenterConfigList.toArray(array);
    }

    /**
     * This count is the exclusive upper bound for the indexed get, set and removeAt methods.
     */
    public int getClassInstrumenterConfigCount() {
        return this._classInstrumenterConfigList.size();
    }

    /**
     * Returns the value of field 'clientType'.
     * 
     * @return the value of field 'ClientType'.
     */
    public java.lang.String getClientType() {
        // Starts as the fixed default from the field initializer and constructor. setClientType
        // can later replace it, including with null.
        return this._clientType;
    }

    /**
     * Uses the same explicit check as getClassInstrumenterConfig(int): asking for index 2 on a
     * two-element list throws and reports the range [0..1].
     */
    public java.lang.String getConfigFile(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._configFileList.size())) {
            throw new IndexOutOfBoundsException("getConfigFile: Index value '" + index + "' not in range [0.." + (this._configFileList.size() - 1) + "]");
        }
        
        return (java.lang.String) _configFileList.get(index);
    }

    /**
     * Returns an array copy of the file names in list order; an empty list gives a zero-length
     * array, never null.
     */
    public java.lang.String[] getConfigFile() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._configFileList.toArray(array);
    }

    public int getConfigFileCount() {
        return this._configFileList.size();
    }

    /**
     * Checks the index against the config-list file list only; the config file list has its own
     * count.
     */
    public java.lang.String getConfigListFile(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._configListFileList.size())) {
            throw new IndexOutOfBoundsException("getConfigListFile: Index value '" + index + "' not in range [0.." + (this._configListFileList.size() - 1) + "]");
        }
        
        return (java.lang.String) _configListFileList.get(index);
    }

    public java.lang.String[] getConfigListFile() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._configListFileList.toArray(array);
    }

    public int getConfigListFileCount() {
        return this._configListFileList.size();
    }

    /**
     * Returns the value of field 'customConfig'.
     * 
     * @return the value of field 'CustomConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.CustomConfig getCustomConfig() {
        // Null until setCustomConfig stores a value.
        return this._customConfig;
    }

    /**
     * Returns the value of field 'disableConfig'.
     * 
     * @return the value of field 'DisableConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.DisableConfig getDisableConfig() {
        // Null until setDisableConfig stores a value.
        return this._disableConfig;
    }

    /**
     * Returns the value of field 'ejbConfig'.
     * 
     * @return the value of field 'EjbConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.EjbConfig getEjbConfig() {
        return this._ejbConfig;
    }

    /**
     * Returns the value of field 'exceptionseekerConfig'.
     * 
     * @return the value of field 'ExceptionseekerConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.ExceptionseekerConfig getExceptionseekerConfig() {
        return this._exceptionseekerConfig;
    }

    /**
     * Returns the value of field 'ignoreConfig'.
     * 
     * @return the value of field 'IgnoreConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.IgnoreConfig getIgnoreConfig() {
        return this._ignoreConfig;
    }

    /**
     * Checked the same way as the other indexed getters, against the invocation-type list's own
     * size.
     */
    public com.sydalia.javaperf.instrument.conf.InvocationTypeConfig getInvocationTypeConfig(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._invocationTypeConfigList.size())) {
            throw new IndexOutOfBoundsException("getInvocationTypeConfig: Index value '" + index + "' not in range [0.." + (this._invocationTypeConfigList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.instrument.conf.InvocationTypeConfig) _invocationTypeConfigList.get(index);
    }

    public com.sydalia.javaperf.instrument.conf.InvocationTypeConfig[] getInvocationTypeConfig() {
        com.sydalia.javaperf.instrument.conf.InvocationTypeConfig[] array = new com.sydalia.javaperf.instrument.conf.InvocationTypeConfig[0];
        return (com.sydalia.javaperf.instrument.conf.InvocationTypeConfig[]) this._invocationTypeConfigList.toArray(array);
    }

    public int getInvocationTypeConfigCount() {
        return this._invocationTypeConfigList.size();
    }

    /**
     * Returns the value of field 'jdbcConfig'.
     * 
     * @return the value of field 'JdbcConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.JdbcConfig getJdbcConfig() {
        // Null until setJdbcConfig stores a value.
        return this._jdbcConfig;
    }

    /**
     * Returns the value of field 'leakseekerConfig'.
     * 
     * @return the value of field 'LeakseekerConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.LeakseekerConfig getLeakseekerConfig() {
        return this._leakseekerConfig;
    }

    /**
     * Returns the value of field 'loggerConfig'.
     * 
     * @return the value of field 'LoggerConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.LoggerConfig getLoggerConfig() {
        return this._loggerConfig;
    }

    /**
     * Returns the planner entry at that position, after the same explicit bounds check as the
     * other indexed getters.
     */
    public com.sydalia.javaperf.instrument.conf.PlannerConfig getPlannerConfig(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._plannerConfigList.size())) {
            throw new IndexOutOfBoundsException("getPlannerConfig: Index value '" + index + "' not in range [0.." + (this._plannerConfigList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.instrument.conf.PlannerConfig) _plannerConfigList.get(index);
    }

    public com.sydalia.javaperf.instrument.conf.PlannerConfig[] getPlannerConfig() {
        com.sydalia.javaperf.instrument.conf.PlannerConfig[] array = new com.sydalia.javaperf.instrument.conf.PlannerConfig[0];
        return (com.sydalia.javaperf.instrument.conf.PlannerConfig[]) this._plannerConfigList.toArray(array);
    }

    public int getPlannerConfigCount() {
        return this._plannerConfigList.size();
    }

    /**
     * Returns the value of field 'servletConfig'.
     * 
     * @return the value of field 'ServletConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.ServletConfig getServletConfig() {
        return this._servletConfig;
    }

    /**
     * Returns the value of field 'surveyConfig'.
     * 
     * @return the value of field 'SurveyConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.SurveyConfig getSurveyConfig() {
        return this._surveyConfig;
    }

    /**
     * Checks against the system-class list, which is counted separately from the ordinary class
     * list.
     */
    public com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig getSystemClassInstrumenterConfig(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._systemClassInstrumenterConfigList.size())) {
            throw new IndexOutOfBoundsException("getSystemClassInstrumenterConfig: Index value '" + index + "' not in range [0.." + (this._systemClassInstrumenterConfigList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig) _systemClassInstrumenterConfigList.get(index);
    }

    public com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig[] getSystemClassInstrumenterConfig() {
        com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig[] array = new com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig[0];
        return (com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig[]) this._systemClassInstrumenterConfigList.toArray(array);
    }

    public int getSystemClassInstrumenterConfigCount() {
        return this._systemClassInstrumenterConfigList.size();
    }

    /**
     * Returns the value of field 'xmlns'.
     * 
     * @return the value of field 'Xmlns'.
     */
    public java.lang.String getXmlns() {
        // Starts with the default from the field initializer, but setXmlns can replace it,
        // including with null.
        return this._xmlns;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Runs the full validate() and turns only Castor's ValidationException into false. Any
        // other exception thrown while validating still reaches the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        // Reached only when validate() returned normally.
        return true;
    }

    /**
     * Returns the list's own iterator, so Iterator.remove changes the list directly and, unlike
     * the remove methods of this class, sends no property change event.
     */
    public java.util.Iterator iterateClassInstrumenterConfig() {
        return this._classInstrumenterConfigList.iterator();
    }

    /**
     * Live iterator over the file names; changing the list through this class while iterating
     * makes the next step throw ConcurrentModificationException.
     */
    public java.util.Iterator iterateConfigFile() {
        return this._configFileList.iterator();
    }

    public java.util.Iterator iterateConfigListFile() {
        return this._configListFileList.iterator();
    }

    public java.util.Iterator iterateInvocationTypeConfig() {
        return this._invocationTypeConfigList.iterator();
    }

    public java.util.Iterator iteratePlannerConfig() {
        return this._plannerConfigList.iterator();
    }

    public java.util.Iterator iterateSystemClassInstrumenterConfig() {
        return this._systemClassInstrumenterConfigList.iterator();
    }

    /**
     * Uses Castor's static Marshaller.marshal to write this object as XML to the writer. Castor
     * reports a failure to marshal or a failed validation through the declared exceptions.
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Works like the Writer overload, but hands the output to a SAX ContentHandler as events
     * rather than text; IOException is declared here as well.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Every mutator calls this. It returns early while no listener has ever been added, so no
     * event objects are created until addPropertyChangeListener runs.
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        // For scalar fields PropertyChangeSupport drops the event when old and new are equal and
        // non-null. Setting clientType to the string it already holds fires nothing, while
        // changing it to another value or to null fires once.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * Empties the list in place instead of replacing it, so list references that listeners
     * received earlier stay valid and now show an empty list. The event fires even when the list
     * was already empty.
     */
    public void removeAllClassInstrumenterConfig() {
        this._classInstrumenterConfigList.clear();
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
    }

    /**
     * Clears the file names in place and fires even when the list was already empty.
     */
    public void removeAllConfigFile() {
        this._configFileList.clear();
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
    }

    public void removeAllConfigListFile() {
        this._configListFileList.clear();
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
    }

    public void removeAllInvocationTypeConfig() {
        this._invocationTypeConfigList.clear();
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
    }

    public void removeAllPlannerConfig() {
        this._plannerConfigList.clear();
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
    }

    public void removeAllSystemClassInstrumenterConfig() {
        this._systemClassInstrumenterConfigList.clear();
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
    }

    /**
     * Removes only the first element that equals() the argument. The event fires whether or not
     * anything was removed; the return value tells which happened.
     */
    public boolean removeClassInstrumenterConfig(com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig vClassInstrumenterConfig) {
        boolean removed = _classInstrumenterConfigList.remove(vClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
        return removed;
    }

    /**
     * Relies on ArrayList.remove(int) for the bounds check, so an invalid index throws
     * IndexOutOfBoundsException with the standard message and no event is sent. With four
     * elements, removing index 1 moves the old indexes 2 and 3 down to 1 and 2.
     */
    public com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig removeClassInstrumenterConfigAt(int index) {
        java.lang.Object obj = this._classInstrumenterConfigList.remove(index);
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
        return (com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig) obj;
    }

    /**
     * File names are matched with String.equals, so only an entry with exactly the same text, case
     * included, is removed.
     */
    public boolean removeConfigFile(java.lang.String vConfigFile) {
        boolean removed = _configFileList.remove(vConfigFile);
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
        return removed;
    }

    /**
     * Returns the removed name. Like the other removeAt methods it has no explicit bounds check of
     * its own.
     */
    public java.lang.String removeConfigFileAt(int index) {
        java.lang.Object obj = this._configFileList.remove(index);
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
        return (java.lang.String) obj;
    }

    public boolean removeConfigListFile(java.lang.String vConfigListFile) {
        boolean removed = _configListFileList.remove(vConfigListFile);
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
        return removed;
    }

    public java.lang.String removeConfigListFileAt(int index) {
        java.lang.Object obj = this._configListFileList.remove(index);
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
        return (java.lang.String) obj;
    }

    public boolean removeInvocationTypeConfig(com.sydalia.javaperf.instrument.conf.InvocationTypeConfig vInvocationTypeConfig) {
        boolean removed = _invocationTypeConfigList.remove(vInvocationTypeConfig);
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
        return removed;
    }

    public com.sydalia.javaperf.instrument.conf.InvocationTypeConfig removeInvocationTypeConfigAt(int index) {
        java.lang.Object obj = this._invocationTypeConfigList.remove(index);
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
        return (com.sydalia.javaperf.instrument.conf.InvocationTypeConfig) obj;
    }

    /**
     * Matches by equals() on the planner entry, removes at most one occurrence and always
     * notifies.
     */
    public boolean removePlannerConfig(com.sydalia.javaperf.instrument.conf.PlannerConfig vPlannerConfig) {
        boolean removed = _plannerConfigList.remove(vPlannerConfig);
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
        return removed;
    }

    public com.sydalia.javaperf.instrument.conf.PlannerConfig removePlannerConfigAt(int index) {
        java.lang.Object obj = this._plannerConfigList.remove(index);
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
        return (com.sydalia.javaperf.instrument.conf.PlannerConfig) obj;
    }

    /**
     * Returns false only when no listener was ever added. Otherwise it returns true even if the
     * given listener was not registered, because PropertyChangeSupport ignores unknown listeners.
     * The support object stays in place after its last listener is removed.
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public boolean removeSystemClassInstrumenterConfig(com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig vSystemClassInstrumenterConfig) {
        boolean removed = _systemClassInstrumenterConfigList.remove(vSystemClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
        return removed;
    }

    public com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig removeSystemClassInstrumenterConfigAt(int index) {
        java.lang.Object obj = this._systemClassInstrumenterConfigList.remove(index);
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
        return (com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig) obj;
    }

    /**
     * Sets the value of field 'allCallsFromMethod'.
     * 
     * @param allCallsFromMethod the value of field
     * 'allCallsFromMethod'.
     */
    public void setAllCallsFromMethod(com.sydalia.javaperf.instrument.conf.AllCallsFromMethod allCallsFromMethod) {
        // Captures the previous value before overwriting it so the event can carry both; listeners
        // are told only after the field already holds the new value.
        java.lang.Object oldAllCallsFromMethod = this._allCallsFromMethod;
        this._allCallsFromMethod = allCallsFromMethod;
        this.notifyPropertyChangeListeners("allCallsFromMethod", oldAllCallsFromMethod, _allCallsFromMethod);
    }

    /**
     * Sets the value of field 'allCallsToMethod'.
     * 
     * @param allCallsToMethod the value of field 'allCallsToMethod'
     */
    public void setAllCallsToMethod(com.sydalia.javaperf.instrument.conf.AllCallsToMethod allCallsToMethod) {
        // Passing null clears the field and fires an event if a value was set before.
        java.lang.Object oldAllCallsToMethod = this._allCallsToMethod;
        this._allCallsToMethod = allCallsToMethod;
        this.notifyPropertyChangeListeners("allCallsToMethod", oldAllCallsToMethod, _allCallsToMethod);
    }

    /**
     * Sets the value of field 'callsFromMethodToMethod'.
     * 
     * @param callsFromMethodToMethod the value of field
     * 'callsFromMethodToMethod'.
     */
    public void setCallsFromMethodToMethod(com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod callsFromMethodToMethod) {
        java.lang.Object oldCallsFromMethodToMethod = this._callsFromMethodToMethod;
        this._callsFromMethodToMethod = callsFromMethodToMethod;
        this.notifyPropertyChangeListeners("callsFromMethodToMethod", oldCallsFromMethodToMethod, _callsFromMethodToMethod);
    }

    /**
     * Replaces an existing element only. Unlike the indexed add, an index equal to the size is
     * rejected here, so index 2 throws on a two-element list.
     */
    public void setClassInstrumenterConfig(int index, com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig vClassInstrumenterConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._classInstrumenterConfigList.size())) {
            throw new IndexOutOfBoundsException("setClassInstrumenterConfig: Index value '" + index + "' not in range [0.." + (this._classInstrumenterConfigList.size() - 1) + "]");
        }
        
        // Overwrites in place, so the count does not change and the old element is dropped without
        // being returned.
        this._classInstrumenterConfigList.set(index, vClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
    }

    /**
     * Replaces the whole content with the array's elements in order while keeping the same list
     * object. The elements are copied into the list, so later changes to the array do not affect
     * this object.
     */
    public void setClassInstrumenterConfig(com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig[] vClassInstrumenterConfigArray) {
        //-- copy array
        _classInstrumenterConfigList.clear();
        
        // A null array throws NullPointerException here, after the clear above has already emptied
        // the list and before any event is fired.
        for (int i = 0; i < vClassInstrumenterConfigArray.length; i++) {
                this._classInstrumenterConfigList.add(vClassInstrumenterConfigArray[i]);
        }
        // A single event covers the whole replacement and fires only after every element has been
        // copied.
        this.notifyPropertyChangeListeners("classInstrumenterConfigList", null, _classInstrumenterConfigList);
    }

    /**
     * Sets the value of field 'clientType'.
     * 
     * @param clientType the value of field 'clientType'.
     */
    public void setClientType(java.lang.String clientType) {
        // Null is allowed and makes getClientType return null; the constructor default is not
        // restored.
        java.lang.Object oldClientType = this._clientType;
        this._clientType = clientType;
        this.notifyPropertyChangeListeners("clientType", oldClientType, _clientType);
    }

    /**
     * Replaces one file name at an existing position; duplicates elsewhere in the list are left as
     * they are.
     */
    public void setConfigFile(int index, java.lang.String vConfigFile)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._configFileList.size())) {
            throw new IndexOutOfBoundsException("setConfigFile: Index value '" + index + "' not in range [0.." + (this._configFileList.size() - 1) + "]");
        }
        
        this._configFileList.set(index, vConfigFile);
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
    }

    /**
     * Copies the names in array order. A zero-length array leaves the list empty and still fires
     * one event.
     */
    public void setConfigFile(java.lang.String[] vConfigFileArray) {
        //-- copy array
        _configFileList.clear();
        
        for (int i = 0; i < vConfigFileArray.length; i++) {
                this._configFileList.add(vConfigFileArray[i]);
        }
        this.notifyPropertyChangeListeners("configFileList", null, _configFileList);
    }

    public void setConfigListFile(int index, java.lang.String vConfigListFile)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._configListFileList.size())) {
            throw new IndexOutOfBoundsException("setConfigListFile: Index value '" + index + "' not in range [0.." + (this._configListFileList.size() - 1) + "]");
        }
        
        this._configListFileList.set(index, vConfigListFile);
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
    }

    /**
     * Follows the same clear-then-copy order as setConfigFile(String[]), with the same outcome on
     * a null array.
     */
    public void setConfigListFile(java.lang.String[] vConfigListFileArray) {
        //-- copy array
        _configListFileList.clear();
        
        for (int i = 0; i < vConfigListFileArray.length; i++) {
                this._configListFileList.add(vConfigListFileArray[i]);
        }
        this.notifyPropertyChangeListeners("configListFileList", null, _configListFileList);
    }

    /**
     * Sets the value of field 'customConfig'.
     * 
     * @param customConfig the value of field 'customConfig'.
     */
    public void setCustomConfig(com.sydalia.javaperf.instrument.conf.CustomConfig customConfig) {
        // Stores the reference as given, so later changes made to that object through other
        // references are visible here and fire no event.
        java.lang.Object oldCustomConfig = this._customConfig;
        this._customConfig = customConfig;
        this.notifyPropertyChangeListeners("customConfig", oldCustomConfig, _customConfig);
    }

    /**
     * Sets the value of field 'disableConfig'.
     * 
     * @param disableConfig the value of field 'disableConfig'.
     */
    public void setDisableConfig(com.sydalia.javaperf.instrument.conf.DisableConfig disableConfig) {
        java.lang.Object oldDisableConfig = this._disableConfig;
        this._disableConfig = disableConfig;
        this.notifyPropertyChangeListeners("disableConfig", oldDisableConfig, _disableConfig);
    }

    /**
     * Sets the value of field 'ejbConfig'.
     * 
     * @param ejbConfig the value of field 'ejbConfig'.
     */
    public void setEjbConfig(com.sydalia.javaperf.instrument.conf.EjbConfig ejbConfig) {
        java.lang.Object oldEjbConfig = this._ejbConfig;
        this._ejbConfig = ejbConfig;
        this.notifyPropertyChangeListeners("ejbConfig", oldEjbConfig, _ejbConfig);
    }

    /**
     * Sets the value of field 'exceptionseekerConfig'.
     * 
     * @param exceptionseekerConfig the value of field
     * 'exceptionseekerConfig'.
     */
    public void setExceptionseekerConfig(com.sydalia.javaperf.instrument.conf.ExceptionseekerConfig exceptionseekerConfig) {
        java.lang.Object oldExceptionseekerConfig = this._exceptionseekerConfig;
        this._exceptionseekerConfig = exceptionseekerConfig;
        this.notifyPropertyChangeListeners("exceptionseekerConfig", oldExceptionseekerConfig, _exceptionseekerConfig);
    }

    /**
     * Sets the value of field 'ignoreConfig'.
     * 
     * @param ignoreConfig the value of field 'ignoreConfig'.
     */
    public void setIgnoreConfig(com.sydalia.javaperf.instrument.conf.IgnoreConfig ignoreConfig) {
        java.lang.Object oldIgnoreConfig = this._ignoreConfig;
        this._ignoreConfig = ignoreConfig;
        this.notifyPropertyChangeListeners("ignoreConfig", oldIgnoreConfig, _ignoreConfig);
    }

    public void setInvocationTypeConfig(int index, com.sydalia.javaperf.instrument.conf.InvocationTypeConfig vInvocationTypeConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._invocationTypeConfigList.size())) {
            throw new IndexOutOfBoundsException("setInvocationTypeConfig: Index value '" + index + "' not in range [0.." + (this._invocationTypeConfigList.size() - 1) + "]");
        }
        
        this._invocationTypeConfigList.set(index, vInvocationTypeConfig);
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
    }

    /**
     * Replaces every invocation-type entry in one step, copying from the array in order.
     */
    public void setInvocationTypeConfig(com.sydalia.javaperf.instrument.conf.InvocationTypeConfig[] vInvocationTypeConfigArray) {
        //-- copy array
        _invocationTypeConfigList.clear();
        
        for (int i = 0; i < vInvocationTypeConfigArray.length; i++) {
                this._invocationTypeConfigList.add(vInvocationTypeConfigArray[i]);
        }
        this.notifyPropertyChangeListeners("invocationTypeConfigList", null, _invocationTypeConfigList);
    }

    /**
     * Sets the value of field 'jdbcConfig'.
     * 
     * @param jdbcConfig the value of field 'jdbcConfig'.
     */
    public void setJdbcConfig(com.sydalia.javaperf.instrument.conf.JdbcConfig jdbcConfig) {
        java.lang.Object oldJdbcConfig = this._jdbcConfig;
        this._jdbcConfig = jdbcConfig;
        this.notifyPropertyChangeListeners("jdbcConfig", oldJdbcConfig, _jdbcConfig);
    }

    /**
     * Sets the value of field 'leakseekerConfig'.
     * 
     * @param leakseekerConfig the value of field 'leakseekerConfig'
     */
    public void setLeakseekerConfig(com.sydalia.javaperf.instrument.conf.LeakseekerConfig leakseekerConfig) {
        java.lang.Object oldLeakseekerConfig = this._leakseekerConfig;
        this._leakseekerConfig = leakseekerConfig;
        this.notifyPropertyChangeListeners("leakseekerConfig", oldLeakseekerConfig, _leakseekerConfig);
    }

    /**
     * Sets the value of field 'loggerConfig'.
     * 
     * @param loggerConfig the value of field 'loggerConfig'.
     */
    public void setLoggerConfig(com.sydalia.javaperf.instrument.conf.LoggerConfig loggerConfig) {
        java.lang.Object oldLoggerConfig = this._loggerConfig;
        this._loggerConfig = loggerConfig;
        this.notifyPropertyChangeListeners("loggerConfig", oldLoggerConfig, _loggerConfig);
    }

    public void setPlannerConfig(int index, com.sydalia.javaperf.instrument.conf.PlannerConfig vPlannerConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._plannerConfigList.size())) {
            throw new IndexOutOfBoundsException("setPlannerConfig: Index value '" + index + "' not in range [0.." + (this._plannerConfigList.size() - 1) + "]");
        }
        
        this._plannerConfigList.set(index, vPlannerConfig);
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
    }

    /**
     * Replaces every planner entry in one step; indexes in the new list match the array's indexes.
     */
    public void setPlannerConfig(com.sydalia.javaperf.instrument.conf.PlannerConfig[] vPlannerConfigArray) {
        //-- copy array
        _plannerConfigList.clear();
        
        for (int i = 0; i < vPlannerConfigArray.length; i++) {
                this._plannerConfigList.add(vPlannerConfigArray[i]);
        }
        this.notifyPropertyChangeListeners("plannerConfigList", null, _plannerConfigList);
    }

    /**
     * Sets the value of field 'servletConfig'.
     * 
     * @param servletConfig the value of field 'servletConfig'.
     */
    public void setServletConfig(com.sydalia.javaperf.instrument.conf.ServletConfig servletConfig) {
        java.lang.Object oldServletConfig = this._servletConfig;
        this._servletConfig = servletConfig;
        this.notifyPropertyChangeListeners("servletConfig", oldServletConfig, _servletConfig);
    }

    /**
     * Sets the value of field 'surveyConfig'.
     * 
     * @param surveyConfig the value of field 'surveyConfig'.
     */
    public void setSurveyConfig(com.sydalia.javaperf.instrument.conf.SurveyConfig surveyConfig) {
        java.lang.Object oldSurveyConfig = this._surveyConfig;
        this._surveyConfig = surveyConfig;
        this.notifyPropertyChangeListeners("surveyConfig", oldSurveyConfig, _surveyConfig);
    }

    public void setSystemClassInstrumenterConfig(int index, com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig vSystemClassInstrumenterConfig)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._systemClassInstrumenterConfigList.size())) {
            throw new IndexOutOfBoundsException("setSystemClassInstrumenterConfig: Index value '" + index + "' not in range [0.." + (this._systemClassInstrumenterConfigList.size() - 1) + "]");
        }
        
        this._systemClassInstrumenterConfigList.set(index, vSystemClassInstrumenterConfig);
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
    }

    /**
     * Replaces the system-class entries only; the ordinary class instrumenter list is left
     * untouched.
     */
    public void setSystemClassInstrumenterConfig(com.sydalia.javaperf.instrument.conf.SystemClassInstrumenterConfig[] vSystemClassInstrumenterConfigArray) {
        //-- copy array
        _systemClassInstrumenterConfigList.clear();
        
        for (int i = 0; i < vSystemClassInstrumenterConfigArray.length; i++) {
                this._systemClassInstrumenterConfigList.add(vSystemClassInstrumenterConfigArray[i]);
        }
        this.notifyPropertyChangeListeners("systemClassInstrumenterConfigList", null, _systemClassInstrumenterConfigList);
    }

    /**
     * Sets the value of field 'xmlns'.
     * 
     * @param xmlns the value of field 'xmlns'.
     */
    public void setXmlns(java.lang.String xmlns) {
        // Setting the same namespace string again fires no event, because PropertyChangeSupport
        // treats equal non-null values as no change.
        java.lang.Object oldXmlns = this._xmlns;
        this._xmlns = xmlns;
        this.notifyPropertyChangeListeners("xmlns", oldXmlns, _xmlns);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled InstrumenterConfig
     */
    public static com.sydalia.javaperf.instrument.conf.InstrumenterConfig unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the reader's XML using Castor. The object is created inside
        // this call, so listeners can only be added after it returns and never observe the changes
        // made while it was read.
        return (com.sydalia.javaperf.instrument.conf.InstrumenterConfig) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.InstrumenterConfig.class, reader);
    }

    /**
     * Creates a new Castor Validator on each call and checks this object against the constraints
     * Castor holds for its class. isValid calls this and turns a ValidationException into false.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _xmlns
     */
    private java.lang.String _xmlns = "http://www.vendor.example";

    /**
     * Field _clientType
     */
    private java.lang.String _clientType = "CONFIGURATION";

    /**
     * Field _classInstrumenterConfigList
     */
    private java.util.List _classInstrumenterConfigList;

    /**
     * Field _systemClassInstrumenterConfigList
     */
    private java.util.List _systemClassInstrumenterConfigList;

    /**
     * Field _configListFileList
     */
    private java.util.List _configListFileList;

    /**
     * Field _configFileList
     */
    private java.util.List _configFileList;

    /**
     * Field _plannerConfigList
     */
    private java.util.List _plannerConfigList;

    /**
     * Field _loggerConfig
     */
    private com.sydalia.javaperf.instrument.conf.LoggerConfig _loggerConfig;

    /**
     * Field _servletConfig
     */
    private com.sydalia.javaperf.instrument.conf.ServletConfig _servletConfig;

    /**
     * Field _ejbConfig
     */
    private com.sydalia.javaperf.instrument.conf.EjbConfig _ejbConfig;

    /**
     * Field _jdbcConfig
     */
    private com.sydalia.javaperf.instrument.conf.JdbcConfig _jdbcConfig;

    /**
     * Field _customConfig
     */
    private com.sydalia.javaperf.instrument.conf.CustomConfig _customConfig;

    /**
     * Field _ignoreConfig
     */
    private com.sydalia.javaperf.instrument.conf.IgnoreConfig _ignoreConfig;

    /**
     * Field _invocationTypeConfigList
     */
    private java.util.List _invocationTypeConfigList;

    /**
     * Field _disableConfig
     */
    private com.sydalia.javaperf.instrument.conf.DisableConfig _disableConfig;

    /**
     * Field _allCallsToMethod
     */
    private com.sydalia.javaperf.instrument.conf.AllCallsToMethod _allCallsToMethod;

    /**
     * Field _allCallsFromMethod
     */
    private com.sydalia.javaperf.instrument.conf.AllCallsFromMethod _allCallsFromMethod;

    /**
     * Field _callsFromMethodToMethod
     */
    private com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod _callsFromMethodToMethod;

    /**
     * Field _surveyConfig
     */
    private com.sydalia.javaperf.instrument.conf.SurveyConfig _surveyConfig;

    /**
     * Field _leakseekerConfig
     */
    private com.sydalia.javaperf.instrument.conf.LeakseekerConfig _leakseekerConfig;

    /**
     * Field _exceptionseekerConfig
     */
    private com.sydalia.javaperf.instrument.conf.ExceptionseekerConfig _exceptionseekerConfig;

    /**
     * Field propertyChangeSupport
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

}
