package com.sydalia.javaperf.xml.objects;

/**
 * Class AgentConfig.
 */
public class AgentConfig implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _host
     */
    private java.lang.String _host;

    /**
     * Field _hostname
     */
    private java.lang.String _hostname;

    /**
     * Field _port
     */
    private java.lang.String _port;

    /**
     * Field _collapseSql
     */
    private boolean _collapseSql = true;

    /**
     * keeps track of state for field: _collapseSql
     */
    private boolean _has_collapseSql;

    /**
     * Field _vendor
     */
    private java.lang.String _vendor;

    /**
     * Field _memloginterval
     */
    private java.lang.String _memloginterval;

    /**
     * Field _sampleinterval
     */
    private java.lang.String _sampleinterval;

    /**
     * Field _sampledepth
     */
    private java.lang.String _sampledepth;

    /**
     * Field _agginterval
     */
    private java.lang.String _agginterval;

    /**
     * Field _topnsql
     */
    private java.lang.String _topnsql;

    /**
     * Field _minSQLThreshold
     */
    private java.lang.String _minSQLThreshold;

    /**
     * Field _loggerEnabled
     */
    private java.lang.String _loggerEnabled;

    /**
     * Field _samplerEnabled
     */
    private java.lang.String _samplerEnabled;

    /**
     * Field _appserverConfig
     */
    private AppserverConfig _appserverConfig;

    /**
     * Field _sharedMemory
     */
    private SharedMemory _sharedMemory;

    /**
     * Field _dirconnenabled
     */
    private java.lang.String _dirconnenabled;

    /**
     * Field _dirconnport
     */
    private java.lang.String _dirconnport;

    /**
     * Field _exceptionFilterByName
     */
    private java.lang.String _exceptionFilterByName;

    /**
     * Field _writeActiveTransactions
     */
    private boolean _writeActiveTransactions = true;

    /**
     * keeps track of state for field: _writeActiveTransactions
     */
    private boolean _has_writeActiveTransactions;

    /**
     * Field _filteringMethod
     */
    private java.lang.String _filteringMethod;

    /**
     * Field _filteringPercent
     */
    private java.lang.String _filteringPercent;

    /**
     * Field _filteringThreshold
     */
    private java.lang.String _filteringThreshold;

    /**
     * Field _keepExceptions
     */
    private java.lang.String _keepExceptions;

    /**
     * Field _useStartupClass
     */
    private java.lang.String _useStartupClass;

    /**
     * Field _slaSettings
     */
    private java.lang.String _slaSettings;

    /**
     * Field _removeSQLConstants
     */
    private boolean _removeSQLConstants;

    /**
     * keeps track of state for field: _removeSQLConstants
     */
    private boolean _has_removeSQLConstants;

    /**
     * Field _sqlConstantToken
     */
    private java.lang.String _sqlConstantToken;

    /**
     * Field _sendContextToDatabase
     */
    private boolean _sendContextToDatabase;

    /**
     * keeps track of state for field: _sendContextToDatabase
     */
    private boolean _has_sendContextToDatabase;

    /**
     * Field _dbRefreshInterval
     */
    private int _dbRefreshInterval;

    /**
     * keeps track of state for field: _dbRefreshInterval
     */
    private boolean _has_dbRefreshInterval;

    /**
     * Field _learnMode
     */
    private LearnMode _learnMode;

      //----------------/
     //- Constructors -/
    //----------------/

    public AgentConfig() {
        // Only collapseSql and writeActiveTransactions have non-false defaults, both true, yet
        // their has-flags start false. Until a setter runs, the getters report true while the
        // has-methods report unset.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPropertyChangeListener.
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // The support object is created lazily on the first registration. Setters made before that
        // fire nothing and are never replayed to later listeners.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    } //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Method deleteCollapseSql.
     */
    public void deleteCollapseSql()
    {
        // The value stays in the field, so isCollapseSql keeps returning it. For a never-set field
        // that is the default of true.
        this._has_collapseSql= false;
        // The constant Boolean objects are reused rather than boxed fresh. Because the new value
        // is null, the event always fires.
        notifyPropertyChangeListeners("collapseSql", (_collapseSql?Boolean.TRUE:Boolean.FALSE), null);
    } //-- void deleteCollapseSql() 

    /**
     * Method deleteDbRefreshInterval.
     */
    public void deleteDbRefreshInterval()
    {
        this._has_dbRefreshInterval= false;
        // Old value is the retained int, 0 if never set, and the new value is null. The field
        // itself is not reset.
        notifyPropertyChangeListeners("dbRefreshInterval", new java.lang.Integer(_dbRefreshInterval), null);
    } //-- void deleteDbRefreshInterval() 

    /**
     * Method deleteRemoveSQLConstants.
     */
    public void deleteRemoveSQLConstants()
    {
        this._has_removeSQLConstants= false;
        // Only the flag changes. getRemoveSQLConstants still returns the last value, false by
        // default.
        notifyPropertyChangeListeners("removeSQLConstants", (_removeSQLConstants?Boolean.TRUE:Boolean.FALSE), null);
    } //-- void deleteRemoveSQLConstants() 

    /**
     * Method deleteSendContextToDatabase.
     */
    public void deleteSendContextToDatabase()
    {
        this._has_sendContextToDatabase= false;
        // Only the flag changes. The stored boolean remains readable through both getter forms.
        notifyPropertyChangeListeners("sendContextToDatabase", (_sendContextToDatabase?Boolean.TRUE:Boolean.FALSE), null);
    } //-- void deleteSendContextToDatabase() 

    /**
     * Method deleteWriteActiveTransactions.
     */
    public void deleteWriteActiveTransactions()
    {
        this._has_writeActiveTransactions= false;
        // Only the flag changes. Since the default is true, a delete on a fresh object reports
        // true to null.
        notifyPropertyChangeListeners("writeActiveTransactions", (_writeActiveTransactions?Boolean.TRUE:Boolean.FALSE), null);
    } //-- void deleteWriteActiveTransactions() 

    /**
     * Returns the value of field 'agginterval'.
     * 
     * @return the value of field 'agginterval'.
     */
    public java.lang.String getAgginterval()
    {
        return this._agginterval;
    } //-- java.lang.String getAgginterval() 

    /**
     * Returns the value of field 'appserverConfig'.
     * 
     * @return the value of field 'appserverConfig'.
     */
    public AppserverConfig getAppserverConfig()
    {
        return this._appserverConfig;
    } //-- AppserverConfig getAppserverConfig() 

    /**
     * Returns the value of field 'collapseSql'.
     * 
     * @return the value of field 'collapseSql'.
     */
    public boolean getCollapseSql()
    {
        // getCollapseSql and isCollapseSql return the same field. Both exist so either accessor
        // naming style resolves.
        return this._collapseSql;
    } //-- boolean getCollapseSql() 

    /**
     * Returns the value of field 'dbRefreshInterval'.
     * 
     * @return the value of field 'dbRefreshInterval'.
     */
    public int getDbRefreshInterval()
    {
        // Returns 0 both when unset and when explicitly set to 0. hasDbRefreshInterval tells the
        // two apart.
        return this._dbRefreshInterval;
    } //-- int getDbRefreshInterval() 

    /**
     * Returns the value of field 'dirconnenabled'.
     * 
     * @return the value of field 'dirconnenabled'.
     */
    public java.lang.String getDirconnenabled()
    {
        return this._dirconnenabled;
    } //-- java.lang.String getDirconnenabled() 

    /**
     * Returns the value of field 'dirconnport'.
     * 
     * @return the value of field 'dirconnport'.
     */
    public java.lang.String getDirconnport()
    {
        return this._dirconnport;
    } //-- java.lang.String getDirconnport() 

    /**
     * Returns the value of field 'exceptionFilterByName'.
     * 
     * @return the value of field 'exceptionFilterByName'.
     */
    public java.lang.String getExceptionFilterByName()
    {
        return this._exceptionFilterByName;
    } //-- java.lang.String getExceptionFilterByName() 

    /**
     * Returns the value of field 'filteringMethod'.
     * 
     * @return the value of field 'filteringMethod'.
     */
    public java.lang.String getFilteringMethod()
    {
        return this._filteringMethod;
    } //-- java.lang.String getFilteringMethod() 

    /**
     * Returns the value of field 'filteringPercent'.
     * 
     * @return the value of field 'filteringPercent'.
     */
    public java.lang.String getFilteringPercent()
    {
        return this._filteringPercent;
    } //-- java.lang.String getFilteringPercent() 

    /**
     * Returns the value of field 'filteringThreshold'.
     * 
     * @return the value of field 'filteringThreshold'.
     */
    public java.lang.String getFilteringThreshold()
    {
        return this._filteringThreshold;
    } //-- java.lang.String getFilteringThreshold() 

    /**
     * Returns the value of field 'host'.
     * 
     * @return the value of field 'host'.
     */
    public java.lang.String getHost()
    {
        return this._host;
    } //-- java.lang.String getHost() 

    /**
     * Returns the value of field 'hostname'.
     * 
     * @return the value of field 'hostname'.
     */
    public java.lang.String getHostname()
    {
        return this._hostname;
    } //-- java.lang.String getHostname() 

    /**
     * Returns the value of field 'keepExceptions'.
     * 
     * @return the value of field 'keepExceptions'.
     */
    public java.lang.String getKeepExceptions()
    {
        return this._keepExceptions;
    } //-- java.lang.String getKeepExceptions() 

    /**
     * Returns the value of field 'learnMode'.
     * 
     * @return the value of field 'learnMode'.
     */
    public LearnMode getLearnMode()
    {
        return this._learnMode;
    } //-- LearnMode getLearnMode() 

    /**
     * Returns the value of field 'loggerEnabled'.
     * 
     * @return the value of field 'loggerEnabled'.
     */
    public java.lang.String getLoggerEnabled()
    {
        return this._loggerEnabled;
    } //-- java.lang.String getLoggerEnabled() 

    /**
     * Returns the value of field 'memloginterval'.
     * 
     * @return the value of field 'memloginterval'.
     */
    public java.lang.String getMemloginterval()
    {
        return this._memloginterval;
    } //-- java.lang.String getMemloginterval() 

    /**
     * Returns the value of field 'minSQLThreshold'.
     * 
     * @return the value of field 'minSQLThreshold'.
     */
    public java.lang.String getMinSQLThreshold()
    {
        return this._minSQLThreshold;
    } //-- java.lang.String getMinSQLThreshold() 

    /**
     * Returns the value of field 'port'.
     * 
     * @return the value of field 'port'.
     */
    public java.lang.String getPort()
    {
        // Port, like most numeric-looking settings here, is kept as an unparsed String, so no
        // range or format is checked in this class.
        return this._port;
    } //-- java.lang.String getPort() 

    /**
     * Returns the value of field 'removeSQLConstants'.
     * 
     * @return the value of field 'removeSQLConstants'.
     */
    public boolean getRemoveSQLConstants()
    {
        return this._removeSQLConstants;
    } //-- boolean getRemoveSQLConstants() 

    /**
     * Returns the value of field 'sampledepth'.
     * 
     * @return the value of field 'sampledepth'.
     */
    public java.lang.String getSampledepth()
    {
        return this._sampledepth;
    } //-- java.lang.String getSampledepth() 

    /**
     * Returns the value of field 'sampleinterval'.
     * 
     * @return the value of field 'sampleinterval'.
     */
    public java.lang.String getSampleinterval()
    {
        return this._sampleinterval;
    } //-- java.lang.String getSampleinterval() 

    /**
     * Returns the value of field 'samplerEnabled'.
     * 
     * @return the value of field 'samplerEnabled'.
     */
    public java.lang.String getSamplerEnabled()
    {
        return this._samplerEnabled;
    } //-- java.lang.String getSamplerEnabled() 

    /**
     * Returns the value of field 'sendContextToDatabase'.
     * 
     * @return the value of field 'sendContextToDatabase'.
     */
    public boolean getSendContextToDatabase()
    {
        return this._sendContextToDatabase;
    } //-- boolean getSendContextToDatabase() 

    /**
     * Returns the value of field 'sharedMemory'.
     * 
     * @return the value of field 'sharedMemory'.
     */
    public SharedMemory getSharedMemory()
    {
        return this._sharedMemory;
    } //-- SharedMemory getSharedMemory() 

    /**
     * Returns the value of field 'slaSettings'.
     * 
     * @return the value of field 'slaSettings'.
     */
    public java.lang.String getSlaSettings()
    {
        return this._slaSettings;
    } //-- java.lang.String getSlaSettings() 

    /**
     * Returns the value of field 'sqlConstantToken'.
     * 
     * @return the value of field 'sqlConstantToken'.
     */
    public java.lang.String getSqlConstantToken()
    {
        return this._sqlConstantToken;
    } //-- java.lang.String getSqlConstantToken() 

    /**
     * Returns the value of field 'topnsql'.
     * 
     * @return the value of field 'topnsql'.
     */
    public java.lang.String getTopnsql()
    {
        return this._topnsql;
    } //-- java.lang.String getTopnsql() 

    /**
     * Returns the value of field 'useStartupClass'.
     * 
     * @return the value of field 'useStartupClass'.
     */
    public java.lang.String getUseStartupClass()
    {
        return this._useStartupClass;
    } //-- java.lang.String getUseStartupClass() 

    /**
     * Returns the value of field 'vendor'.
     * 
     * @return the value of field 'vendor'.
     */
    public java.lang.String getVendor()
    {
        return this._vendor;
    } //-- java.lang.String getVendor() 

    /**
     * Returns the value of field 'writeActiveTransactions'.
     * 
     * @return the value of field 'writeActiveTransactions'.
     */
    public boolean getWriteActiveTransactions()
    {
        return this._writeActiveTransactions;
    } //-- boolean getWriteActiveTransactions() 

    /**
     * Method hasCollapseSql.
     * 
     * @return true if CollapseSql has been set
     */
    public boolean hasCollapseSql()
    {
        // This is the only way to tell an explicit value from the initializer default. Castor uses
        // these flags to decide whether the field is written.
        return this._has_collapseSql;
    } //-- boolean hasCollapseSql() 

    /**
     * Method hasDbRefreshInterval.
     * 
     * @return true if DbRefreshInterval has been set
     */
    public boolean hasDbRefreshInterval()
    {
        // True after any setDbRefreshInterval call, including a call with 0, until
        // deleteDbRefreshInterval clears it.
        return this._has_dbRefreshInterval;
    } //-- boolean hasDbRefreshInterval() 

    /**
     * Method hasRemoveSQLConstants.
     * 
     * @return true if RemoveSQLConstants has been set
     */
    public boolean hasRemoveSQLConstants()
    {
        return this._has_removeSQLConstants;
    } //-- boolean hasRemoveSQLConstants() 

    /**
     * Method hasSendContextToDatabase.
     * 
     * @return true if SendContextToDatabase has been set
     */
    public boolean hasSendContextToDatabase()
    {
        return this._has_sendContextToDatabase;
    } //-- boolean hasSendContextToDatabase() 

    /**
     * Method hasWriteActiveTransactions.
     * 
     * @return true if WriteActiveTransactions has been set
     */
    public boolean hasWriteActiveTransactions()
    {
        return this._has_writeActiveTransactions;
    } //-- boolean hasWriteActiveTransactions() 

    /**
     * Returns the value of field 'collapseSql'.
     * 
     * @return the value of field 'collapseSql'.
     */
    public boolean isCollapseSql()
    {
        return this._collapseSql;
    } //-- boolean isCollapseSql() 

    /**
     * Returns the value of field 'removeSQLConstants'.
     * 
     * @return the value of field 'removeSQLConstants'.
     */
    public boolean isRemoveSQLConstants()
    {
        return this._removeSQLConstants;
    } //-- boolean isRemoveSQLConstants() 

    /**
     * Returns the value of field 'sendContextToDatabase'.
     * 
     * @return the value of field 'sendContextToDatabase'.
     */
    public boolean isSendContextToDatabase()
    {
        return this._sendContextToDatabase;
    } //-- boolean isSendContextToDatabase() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false. The exception, and with it the reason, is
            // dropped.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Returns the value of field 'writeActiveTransactions'.
     * 
     * @return the value of field 'writeActiveTransactions'.
     */
    public boolean isWriteActiveTransactions()
    {
        return this._writeActiveTransactions;
    } //-- boolean isWriteActiveTransactions() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshalling runs against the current field values and has-flags. Fields cleared by a
        // delete method are left out even though their values remain.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName 
     * @param oldValue 
     * @param newValue 
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // No listeners means no event work at all. The old values computed by the setters are
        // simply discarded.
        if (propertyChangeSupport == null) {
            return;
        }
        // Events whose old and new values are equal and non-null are dropped. Setting collapseSql
        // from true to true is silent, although the has-flag is still set to true.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     * @return false if no listener was ever added.
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null) {
            // False only when no listener was ever added. It does not report whether pcl itself
            // was registered.
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Sets the value of field 'agginterval'.
     * 
     * @param agginterval the value of field 'agginterval'.
     */
    public void setAgginterval(java.lang.String agginterval)
    {
        java.lang.Object oldAgginterval = this._agginterval;
        this._agginterval = agginterval;
        // String settings carry no has-flag. Null means unset, and setting null fires an event
        // unless the old value was also null.
        notifyPropertyChangeListeners("agginterval", oldAgginterval, this._agginterval);
    } //-- void setAgginterval(java.lang.String) 

    /**
     * Sets the value of field 'appserverConfig'.
     * 
     * @param appserverConfig the value of field 'appserverConfig'.
     */
    public void setAppserverConfig(AppserverConfig appserverConfig)
    {
        java.lang.Object oldAppserverConfig = this._appserverConfig;
        this._appserverConfig = appserverConfig;
        // The reference is stored as given, not copied, so later changes to the AppserverConfig
        // object are shared and fire no event here.
        notifyPropertyChangeListeners("appserverConfig", oldAppserverConfig, this._appserverConfig);
    } //-- void setAppserverConfig(AppserverConfig) 

    /**
     * Sets the value of field 'collapseSql'.
     * 
     * @param collapseSql the value of field 'collapseSql'.
     */
    public void setCollapseSql(boolean collapseSql)
    {
        // The old value is read before the assignment. On a fresh object it is the default true,
        // not null.
        java.lang.Object oldCollapseSql = (_collapseSql?Boolean.TRUE:Boolean.FALSE);
        this._collapseSql = collapseSql;
        // The flag is set even when the value does not change, so a repeated set still marks the
        // field as explicitly present.
        this._has_collapseSql = true;
        notifyPropertyChangeListeners("collapseSql", oldCollapseSql, (_collapseSql?Boolean.TRUE:Boolean.FALSE));
    } //-- void setCollapseSql(boolean) 

    /**
     * Sets the value of field 'dbRefreshInterval'.
     * 
     * @param dbRefreshInterval the value of field
     * 'dbRefreshInterval'.
     */
    public void setDbRefreshInterval(int dbRefreshInterval)
    {
        // On a fresh object the old value is 0, not null, so listeners cannot tell a first set
        // from a change from 0.
        java.lang.Object oldDbRefreshInterval = new java.lang.Integer(_dbRefreshInterval);
        this._dbRefreshInterval = dbRefreshInterval;
        this._has_dbRefreshInterval = true;
        // The flag was just set, so the new value is always a boxed Integer and the null branch
        // never applies.
        notifyPropertyChangeListeners("dbRefreshInterval", oldDbRefreshInterval, (_has_dbRefreshInterval ? new java.lang.Integer(_dbRefreshInterval) : null));
    } //-- void setDbRefreshInterval(int) 

    /**
     * Sets the value of field 'dirconnenabled'.
     * 
     * @param dirconnenabled the value of field 'dirconnenabled'.
     */
    public void setDirconnenabled(java.lang.String dirconnenabled)
    {
        java.lang.Object oldDirconnenabled = this._dirconnenabled;
        this._dirconnenabled = dirconnenabled;
        notifyPropertyChangeListeners("dirconnenabled", oldDirconnenabled, this._dirconnenabled);
    } //-- void setDirconnenabled(java.lang.String) 

    /**
     * Sets the value of field 'dirconnport'.
     * 
     * @param dirconnport the value of field 'dirconnport'.
     */
    public void setDirconnport(java.lang.String dirconnport)
    {
        java.lang.Object oldDirconnport = this._dirconnport;
        this._dirconnport = dirconnport;
        notifyPropertyChangeListeners("dirconnport", oldDirconnport, this._dirconnport);
    } //-- void setDirconnport(java.lang.String) 

    /**
     * Sets the value of field 'exceptionFilterByName'.
     * 
     * @param exceptionFilterByName the value of field
     * 'exceptionFilterByName'.
     */
    public void setExceptionFilterByName(java.lang.String exceptionFilterByName)
    {
        java.lang.Object oldExceptionFilterByName = this._exceptionFilterByName;
        this._exceptionFilterByName = exceptionFilterByName;
        notifyPropertyChangeListeners("exceptionFilterByName", oldExceptionFilterByName, this._exceptionFilterByName);
    } //-- void setExceptionFilterByName(java.lang.String) 

    /**
     * Sets the value of field 'filteringMethod'.
     * 
     * @param filteringMethod the value of field 'filteringMethod'.
     */
    public void setFilteringMethod(java.lang.String filteringMethod)
    {
        java.lang.Object oldFilteringMethod = this._filteringMethod;
        this._filteringMethod = filteringMethod;
        notifyPropertyChangeListeners("filteringMethod", oldFilteringMethod, this._filteringMethod);
    } //-- void setFilteringMethod(java.lang.String) 

    /**
     * Sets the value of field 'filteringPercent'.
     * 
     * @param filteringPercent the value of field 'filteringPercent'
     */
    public void setFilteringPercent(java.lang.String filteringPercent)
    {
        java.lang.Object oldFilteringPercent = this._filteringPercent;
        this._filteringPercent = filteringPercent;
        notifyPropertyChangeListeners("filteringPercent", oldFilteringPercent, this._filteringPercent);
    } //-- void setFilteringPercent(java.lang.String) 

    /**
     * Sets the value of field 'filteringThreshold'.
     * 
     * @param filteringThreshold the value of field
     * 'filteringThreshold'.
     */
    public void setFilteringThreshold(java.lang.String filteringThreshold)
    {
        java.lang.Object oldFilteringThreshold = this._filteringThreshold;
        this._filteringThreshold = filteringThreshold;
        notifyPropertyChangeListeners("filteringThreshold", oldFilteringThreshold, this._filteringThreshold);
    } //-- void setFilteringThreshold(java.lang.String) 

    /**
     * Sets the value of field 'host'.
     * 
     * @param host the value of field 'host'.
     */
    public void setHost(java.lang.String host)
    {
        java.lang.Object oldHost = this._host;
        this._host = host;
        notifyPropertyChangeListeners("host", oldHost, this._host);
    } //-- void setHost(java.lang.String) 

    /**
     * Sets the value of field 'hostname'.
     * 
     * @param hostname the value of field 'hostname'.
     */
    public void setHostname(java.lang.String hostname)
    {
        java.lang.Object oldHostname = this._hostname;
        this._hostname = hostname;
        notifyPropertyChangeListeners("hostname", oldHostname, this._hostname);
    } //-- void setHostname(java.lang.String) 

    /**
     * Sets the value of field 'keepExceptions'.
     * 
     * @param keepExceptions the value of field 'keepExceptions'.
     */
    public void setKeepExceptions(java.lang.String keepExceptions)
    {
        java.lang.Object oldKeepExceptions = this._keepExceptions;
        this._keepExceptions = keepExceptions;
        notifyPropertyChangeListeners("keepExceptions", oldKeepExceptions, this._keepExceptions);
    } //-- void setKeepExceptions(java.lang.String) 

    /**
     * Sets the value of field 'learnMode'.
     * 
     * @param learnMode the value of field 'learnMode'.
     */
    public void setLearnMode(LearnMode learnMode)
    {
        java.lang.Object oldLearnMode = this._learnMode;
        this._learnMode = learnMode;
        // As with the other object-valued settings, the LearnMode reference is shared, not copied.
        notifyPropertyChangeListeners("learnMode", oldLearnMode, this._learnMode);
    } //-- void setLearnMode(LearnMode) 

    /**
     * Sets the value of field 'loggerEnabled'.
     * 
     * @param loggerEnabled the value of field 'loggerEnabled'.
     */
    public void setLoggerEnabled(java.lang.String loggerEnabled)
    {
        java.lang.Object oldLoggerEnabled = this._loggerEnabled;
        this._loggerEnabled = loggerEnabled;
        notifyPropertyChangeListeners("loggerEnabled", oldLoggerEnabled, this._loggerEnabled);
    } //-- void setLoggerEnabled(java.lang.String) 

    /**
     * Sets the value of field 'memloginterval'.
     * 
     * @param memloginterval the value of field 'memloginterval'.
     */
    public void setMemloginterval(java.lang.String memloginterval)
    {
        java.lang.Object oldMemloginterval = this._memloginterval;
        this._memloginterval = memloginterval;
        notifyPropertyChangeListeners("memloginterval", oldMemloginterval, this._memloginterval);
    } //-- void setMemloginterval(java.lang.String) 

    /**
     * Sets the value of field 'minSQLThreshold'.
     * 
     * @param minSQLThreshold the value of field 'minSQLThreshold'.
     */
    public void setMinSQLThreshold(java.lang.String minSQLThreshold)
    {
        java.lang.Object oldMinSQLThreshold = this._minSQLThreshold;
        this._minSQLThreshold = minSQLThreshold;
        notifyPropertyChangeListeners("minSQLThreshold", oldMinSQLThreshold, this._minSQLThreshold);
    } //-- void setMinSQLThreshold(java.lang.String) 

    /**
     * Sets the value of field 'port'.
     * 
     * @param port the value of field 'port'.
     */
    public void setPort(java.lang.String port)
    {
        java.lang.Object oldPort = this._port;
        this._port = port;
        notifyPropertyChangeListeners("port", oldPort, this._port);
    } //-- void setPort(java.lang.String) 

    /**
     * Sets the value of field 'removeSQLConstants'.
     * 
     * @param removeSQLConstants the value of field
     * 'removeSQLConstants'.
     */
    public void setRemoveSQLConstants(boolean removeSQLConstants)
    {
        // The old value is read before the assignment, so the first set on a fresh object reports
        // false as the old value.
        java.lang.Object oldRemoveSQLConstants = (_removeSQLConstants?Boolean.TRUE:Boolean.FALSE);
        this._removeSQLConstants = removeSQLConstants;
        // Marks the field present even for false, so an explicit false is different from unset for
        // marshalling.
        this._has_removeSQLConstants = true;
        notifyPropertyChangeListeners("removeSQLConstants", oldRemoveSQLConstants, (_removeSQLConstants?Boolean.TRUE:Boolean.FALSE));
    } //-- void setRemoveSQLConstants(boolean) 

    /**
     * Sets the value of field 'sampledepth'.
     * 
     * @param sampledepth the value of field 'sampledepth'.
     */
    public void setSampledepth(java.lang.String sampledepth)
    {
        java.lang.Object oldSampledepth = this._sampledepth;
        this._sampledepth = sampledepth;
        notifyPropertyChangeListeners("sampledepth", oldSampledepth, this._sampledepth);
    } //-- void setSampledepth(java.lang.String) 

    /**
     * Sets the value of field 'sampleinterval'.
     * 
     * @param sampleinterval the value of field 'sampleinterval'.
     */
    public void setSampleinterval(java.lang.String sampleinterval)
    {
        java.lang.Object oldSampleinterval = this._sampleinterval;
        this._sampleinterval = sampleinterval;
        notifyPropertyChangeListeners("sampleinterval", oldSampleinterval, this._sampleinterval);
    } //-- void setSampleinterval(java.lang.String) 

    /**
     * Sets the value of field 'samplerEnabled'.
     * 
     * @param samplerEnabled the value of field 'samplerEnabled'.
     */
    public void setSamplerEnabled(java.lang.String samplerEnabled)
    {
        java.lang.Object oldSamplerEnabled = this._samplerEnabled;
        this._samplerEnabled = samplerEnabled;
        notifyPropertyChangeListeners("samplerEnabled", oldSamplerEnabled, this._samplerEnabled);
    } //-- void setSamplerEnabled(java.lang.String) 

    /**
     * Sets the value of field 'sendContextToDatabase'.
     * 
     * @param sendContextToDatabase the value of field
     * 'sendContextToDatabase'.
     */
    public void setSendContextToDatabase(boolean sendContextToDatabase)
    {
        // The event pairs the previous and new boolean. Setting the same value marks the field
        // present but fires nothing.
        java.lang.Object oldSendContextToDatabase = (_sendContextToDatabase?Boolean.TRUE:Boolean.FALSE);
        this._sendContextToDatabase = sendContextToDatabase;
        this._has_sendContextToDatabase = true;
        notifyPropertyChangeListeners("sendContextToDatabase", oldSendContextToDatabase, (_sendContextToDatabase?Boolean.TRUE:Boolean.FALSE));
    } //-- void setSendContextToDatabase(boolean) 

    /**
     * Sets the value of field 'sharedMemory'.
     * 
     * @param sharedMemory the value of field 'sharedMemory'.
     */
    public void setSharedMemory(SharedMemory sharedMemory)
    {
        java.lang.Object oldSharedMemory = this._sharedMemory;
        this._sharedMemory = sharedMemory;
        // The SharedMemory reference is stored as is. Null clears it and fires only if a value was
        // present before.
        notifyPropertyChangeListeners("sharedMemory", oldSharedMemory, this._sharedMemory);
    } //-- void setSharedMemory(SharedMemory) 

    /**
     * Sets the value of field 'slaSettings'.
     * 
     * @param slaSettings the value of field 'slaSettings'.
     */
    public void setSlaSettings(java.lang.String slaSettings)
    {
        java.lang.Object oldSlaSettings = this._slaSettings;
        this._slaSettings = slaSettings;
        notifyPropertyChangeListeners("slaSettings", oldSlaSettings, this._slaSettings);
    } //-- void setSlaSettings(java.lang.String) 

    /**
     * Sets the value of field 'sqlConstantToken'.
     * 
     * @param sqlConstantToken the value of field 'sqlConstantToken'
     */
    public void setSqlConstantToken(java.lang.String sqlConstantToken)
    {
        java.lang.Object oldSqlConstantToken = this._sqlConstantToken;
        this._sqlConstantToken = sqlConstantToken;
        notifyPropertyChangeListeners("sqlConstantToken", oldSqlConstantToken, this._sqlConstantToken);
    } //-- void setSqlConstantToken(java.lang.String) 

    /**
     * Sets the value of field 'topnsql'.
     * 
     * @param topnsql the value of field 'topnsql'.
     */
    public void setTopnsql(java.lang.String topnsql)
    {
        java.lang.Object oldTopnsql = this._topnsql;
        this._topnsql = topnsql;
        notifyPropertyChangeListeners("topnsql", oldTopnsql, this._topnsql);
    } //-- void setTopnsql(java.lang.String) 

    /**
     * Sets the value of field 'useStartupClass'.
     * 
     * @param useStartupClass the value of field 'useStartupClass'.
     */
    public void setUseStartupClass(java.lang.String useStartupClass)
    {
        java.lang.Object oldUseStartupClass = this._useStartupClass;
        this._useStartupClass = useStartupClass;
        notifyPropertyChangeListeners("useStartupClass", oldUseStartupClass, this._useStartupClass);
    } //-- void setUseStartupClass(java.lang.String) 

    /**
     * Sets the value of field 'vendor'.
     * 
     * @param vendor the value of field 'vendor'.
     */
    public void setVendor(java.lang.String vendor)
    {
        java.lang.Object oldVendor = this._vendor;
        this._vendor = vendor;
        notifyPropertyChangeListeners("vendor", oldVendor, this._vendor);
    } //-- void setVendor(java.lang.String) 

    /**
     * Sets the value of field 'writeActiveTransactions'.
     * 
     * @param writeActiveTransactions the value of field
     * 'writeActiveTransactions'.
     */
    public void setWriteActiveTransactions(boolean writeActiveTransactions)
    {
        // The default is true, so setWriteActiveTransactions(true) on a fresh object fires no
        // event but still sets the has-flag.
        java.lang.Object oldWriteActiveTransactions = (_writeActiveTransactions?Boolean.TRUE:Boolean.FALSE);
        this._writeActiveTransactions = writeActiveTransactions;
        this._has_writeActiveTransactions = true;
        notifyPropertyChangeListeners("writeActiveTransactions", oldWriteActiveTransactions, (_writeActiveTransactions?Boolean.TRUE:Boolean.FALSE));
    } //-- void setWriteActiveTransactions(boolean) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled AgentConfig
     */
    public static AgentConfig unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast is safe because Castor is asked for AgentConfig.class. Failures surface as
        // MarshalException or ValidationException.
        return (AgentConfig) org.exolab.castor.xml.Unmarshaller.unmarshal(AgentConfig.class, reader);
    } //-- AgentConfig unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation uses a fresh Validator per call and does not change any field or flag.
        validator.validate(this);
    } //-- void validate() 

    /**
     * This field is not transient, so the listener support object is serialized along with the
     * configuration.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

}
