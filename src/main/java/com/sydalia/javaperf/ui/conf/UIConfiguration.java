package com.sydalia.javaperf.ui.conf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class UIConfiguration.
 */
public class UIConfiguration implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _browserList
     */
    private List _browserList;

    /**
     * debugging
     */
    private boolean _debugging;

    /**
     * keeps track of state for field: _debugging
     */
    private boolean _has_debugging;

    /**
     * Field _documentBuilderFactory
     */
    private java.lang.String _documentBuilderFactory;

    /**
     * Field _saxParserFactory
     */
    private java.lang.String _saxParserFactory;

    /**
     * Field _languageList
     */
    private List _languageList;

    /**
     * Field _i3
     */
    private I3 _i3;

    /**
     * Field _analysisAgent
     */
    private AnalysisAgent _analysisAgent;

    /**
     * Field _archiveAgent
     */
    private ArchiveAgent _archiveAgent;

    /**
     * Field _recentData
     */
    private RecentData _recentData;

    /**
     * localData
     */
    private boolean _localData;

    /**
     * keeps track of state for field: _localData
     */
    private boolean _has_localData;

    /**
     * Field _startPage
     */
    private java.lang.String _startPage;

    /**
     * Field _jvmCorrelation
     */
    private JvmCorrelation _jvmCorrelation;


    //----------------/
     //- Constructors -/
    //----------------/

    public UIConfiguration() {
        super();
        // Both lists are created here and are never reassigned, so every collection method can use
        // them without a null check.
        _browserList = new ArrayList();
        _languageList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vBrowser
     */
    public void addBrowser(Browser vBrowser)
        throws java.lang.IndexOutOfBoundsException
    {
        _browserList.add(vBrowser);
        // The old value is always null and the new value is the live list itself, not a copy. The
        // event therefore always fires, and listeners see later changes through the same
        // reference.
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
    }

    /**
     * 
     * 
     * @param index
     * @param vBrowser
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBrowser(int index, Browser vBrowser)
        throws java.lang.IndexOutOfBoundsException
    {
        // List.add accepts any index from 0 to size inclusive, so index == size appends. Anything
        // outside that range throws IndexOutOfBoundsException.
        _browserList.add(index, vBrowser);
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
    }

    /**
     * 
     * 
     * @param vLanguage
     */
    public void addLanguage(Language vLanguage)
        throws java.lang.IndexOutOfBoundsException
    {
        _languageList.add(vLanguage);
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
    }

    /**
     * 
     * 
     * @param index
     * @param vLanguage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLanguage(int index, Language vLanguage)
        throws java.lang.IndexOutOfBoundsException
    {
        // As with browsers, index == size appends, and the event passes the live list.
        _languageList.add(index, vLanguage);
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
    }

    /**
     * Method addPropertyChangeListener
     * 
     * 
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // The listener support is created lazily, exactly as in Stub.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deleteDebugging()
    {
        // Only the presence flag is cleared. _debugging keeps its last value, so getDebugging and
        // isDebugging still return it, and hasDebugging is the way to tell that it is unset. The
        // event reports null as the new value.
        this._has_debugging= false;
        this.notifyPropertyChangeListeners("debugging", this._debugging?Boolean.TRUE:Boolean.FALSE, null);
    }

    public void deleteLocalData()
    {
        // Only the presence flag is cleared, so _localData keeps its last value. The event reports
        // null as the new value.
        this._has_localData= false;
        this.notifyPropertyChangeListeners("localData", this._localData?Boolean.TRUE:Boolean.FALSE, null);
    }

    /**
     * Method enumerateBrowser
     */
    public java.util.Enumeration enumerateBrowser()
    {
        // The enumeration walks the live list. Changing the list during enumeration makes the
        // underlying ArrayList iterator throw ConcurrentModificationException.
        return Collections.enumeration(_browserList);
    }

    /**
     * Method enumerateLanguage
     */
    public java.util.Enumeration enumerateLanguage()
    {
        return Collections.enumeration(_languageList);
    }

    /**
     * Returns the value of field 'analysisAgent'.
     * 
     * @return the value of field 'analysisAgent'.
     */
    public AnalysisAgent getAnalysisAgent()
    {
        return this._analysisAgent;
    }

    /**
     * Returns the value of field 'archiveAgent'.
     * 
     * @return the value of field 'archiveAgent'.
     */
    public ArchiveAgent getArchiveAgent()
    {
        return this._archiveAgent;
    }

    /**
     * Method getBrowser
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public Browser getBrowser(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index >= _browserList.size()) ) {
            // The message shows the valid range. With 3 browsers it reads "[0..2]", and with an
            // empty list it reads "[0..-1]".
            throw new IndexOutOfBoundsException("getBrowser: Index value '" + index + "' not in range [0.." + (_browserList.size() - 1) + "]");
        }

        return (Browser) _browserList.get(index);
    }

    /**
     * Method getBrowser
     */
    public Browser[] getBrowser()
    {
        // A zero-length typed array lets toArray allocate a Browser[] of the right size. An empty
        // list yields an empty array, never null, and the result is independent of the list.
        Browser[] array = new Browser[0];
        return (Browser[]) this._browserList.toArray(array);
    }

    /**
     * Method getBrowserCount
     */
    public int getBrowserCount()
    {
        return this._browserList.size();
    }

    /**
     * Returns the value of field 'debugging'.
     * 
     * @return the value of field 'debugging'.
     */
    public boolean getDebugging()
    {
        return this._debugging;
    }

    /**
     * Returns the value of field 'documentBuilderFactory'.
     * 
     * @return the value of field 'documentBuilderFactory'.
     */
    public java.lang.String getDocumentBuilderFactory()
    {
        return this._documentBuilderFactory;
    }

    /**
     * Returns the value of field 'i3'.
     * 
     * @return the value of field 'i3'.
     */
    public I3 getI3()
    {
        return this._i3;
    }

    /**
     * Returns the value of field 'jvmCorrelation'.
     * 
     * @return the value of field 'jvmCorrelation'.
     */
    public JvmCorrelation getJvmCorrelation()
    {
        return this._jvmCorrelation;
    }

    /**
     * Method getLanguage
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public Language getLanguage(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index >= _languageList.size()) ) {
            // The range text is built as for browsers. An empty list prints "[0..-1]".
            throw new IndexOutOfBoundsException("getLanguage: Index value '" + index + "' not in range [0.." + (_languageList.size() - 1) + "]");
        }

        return (Language) _languageList.get(index);
    }

    /**
     * Method getLanguage
     */
    public Language[] getLanguage()
    {
        // The zero-length array gives toArray the element type, and the returned array is separate
        // from the list.
        Language[] array = new Language[0];
        return (Language[]) this._languageList.toArray(array);
    }

    /**
     * Method getLanguageCount
     */
    public int getLanguageCount()
    {
        return this._languageList.size();
    }

    /**
     * Returns the value of field 'localData'.
     * 
     * @return the value of field 'localData'.
     */
    public boolean getLocalData()
    {
        return this._localData;
    }

    /**
     * Returns the value of field 'recentData'.
     * 
     * @return the value of field 'recentData'.
     */
    public RecentData getRecentData()
    {
        return this._recentData;
    }

    /**
     * Returns the value of field 'saxParserFactory'.
     * 
     * @return the value of field 'saxParserFactory'.
     */
    public java.lang.String getSaxParserFactory()
    {
        return this._saxParserFactory;
    }

    /**
     * Returns the value of field 'startPage'.
     * 
     * @return the value of field 'startPage'.
     */
    public java.lang.String getStartPage()
    {
        return this._startPage;
    }

    /**
     * Method hasDebugging
     */
    public boolean hasDebugging()
    {
        // This is true only after setDebugging and until deleteDebugging. Castor can use it to
        // tell an unset boolean from false.
        return this._has_debugging;
    }

    /**
     * Method hasLocalData
     */
    public boolean hasLocalData()
    {
        // This is true only after setLocalData and until deleteLocalData.
        return this._has_localData;
    }

    /**
     * Returns the value of field 'debugging'.
     * 
     * @return the value of field 'debugging'.
     */
    public boolean isDebugging()
    {
        return this._debugging;
    }

    /**
     * Returns the value of field 'localData'.
     * 
     * @return the value of field 'localData'.
     */
    public boolean isLocalData()
    {
        return this._localData;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false, so other exceptions still reach the
            // caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateBrowser
     */
    public java.util.Iterator iterateBrowser()
    {
        // The iterator is over the live list and is fail-fast. Its remove method changes the list
        // without firing a property change event.
        return _browserList.iterator();
    }

    /**
     * Method iterateLanguage
     */
    public java.util.Iterator iterateLanguage()
    {
        return _languageList.iterator();
    }

    /**
     * Method marshal
     * 
     * @param writer
     */
    public void marshal(java.io.Writer writer)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, writer);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method notifyPropertyChangeListeners
     * 
     * 
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // Nothing is fired until a listener has been added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllBrowser()
    {
        // The event fires even when the list was already empty.
        _browserList.clear();
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
    }

    public void removeAllLanguage()
    {
        _languageList.clear();
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
    }

    /**
     * Method removeBrowser
     * 
     * 
     * 
     * @param vBrowser
     */
    public boolean removeBrowser(Browser vBrowser)
    {
        // The event fires whether or not anything was removed, and the returned flag reports the
        // actual outcome. Matching uses Browser.equals.
        boolean removed = _browserList.remove(vBrowser);
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
        return removed;
    }

    /**
     * Method removeBrowserAt
     * 
     * 
     * 
     * @param index
     */
    public Browser removeBrowserAt(int index)
    {
        // There is no bounds check here, so an out-of-range index throws IndexOutOfBoundsException
        // from the list itself, before any event is fired.
        Browser obj = (Browser)_browserList.remove(index);
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
        return obj;
    }

    /**
     * Method removeLanguage
     * 
     * 
     * 
     * @param vLanguage
     */
    public boolean removeLanguage(Language vLanguage)
    {
        // The event fires even when vLanguage was not found, and the boolean tells the caller
        // whether it was.
        boolean removed = _languageList.remove(vLanguage);
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
        return removed;
    }

    /**
     * Method removeLanguageAt
     * 
     * 
     * 
     * @param index
     */
    public Language removeLanguageAt(int index)
    {
        // An out-of-range index throws from the list before the notification.
        Language obj = (Language)_languageList.remove(index);
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
        return obj;
    }

    /**
     * Method removePropertyChangeListener
     * 
     * 
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // This returns false only when no listener was ever added, and true otherwise, even for an
        // unregistered pcl.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'analysisAgent'.
     * 
     * @param analysisAgent the value of field 'analysisAgent'.
     */
    public void setAnalysisAgent(AnalysisAgent analysisAgent)
    {
        // The old value is read before assignment. An identical non-null reference produces no
        // event.
        java.lang.Object oldAnalysisAgent = this._analysisAgent;
        this._analysisAgent = analysisAgent;
        notifyPropertyChangeListeners("analysisAgent", oldAnalysisAgent, this._analysisAgent);
    }

    /**
     * Sets the value of field 'archiveAgent'.
     * 
     * @param archiveAgent the value of field 'archiveAgent'.
     */
    public void setArchiveAgent(ArchiveAgent archiveAgent)
    {
        java.lang.Object oldArchiveAgent = this._archiveAgent;
        this._archiveAgent = archiveAgent;
        notifyPropertyChangeListeners("archiveAgent", oldArchiveAgent, this._archiveAgent);
    }

    /**
     * 
     * 
     * @param index
     * @param vBrowser
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setBrowser(int index, Browser vBrowser)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index >= _browserList.size()) ) {
            // Unlike add, set does not accept index == size. Only existing positions 0 to size-1
            // can be replaced.
            throw new IndexOutOfBoundsException("setBrowser: Index value '" + index + "' not in range [0.." + (_browserList.size() - 1) + "]");
        }

        _browserList.set(index, vBrowser);
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
    }

    /**
     * 
     * 
     * @param vBrowserArray
     */
    public void setBrowser(Browser[] vBrowserArray)
    {
        //-- copy array
        _browserList.clear();

        // The list is cleared before copying. A null array therefore throws NullPointerException
        // after the clear, leaving the list empty with no event fired. The array itself is not
        // kept, only its elements.
        for (int i = 0; i < vBrowserArray.length; i++) {
                this._browserList.add(vBrowserArray[i]);
        }
        this.notifyPropertyChangeListeners("browserList", null, this._browserList );
    }

    /**
     * Sets the value of field 'debugging'.
     * 
     * @param debugging the value of field 'debugging'.
     */
    public void setDebugging(boolean debugging)
    {
        // Booleans are boxed so they can travel in the event. When the value is unchanged, old and
        // new are equal and no event fires, yet the presence flag is still set to true.
        java.lang.Object oldDebugging = this._debugging?Boolean.TRUE:Boolean.FALSE;
        this._debugging = debugging;
        // The presence flag is set on every call, even when debugging is false. A false value set
        // explicitly is then distinguishable from one never set.
        this._has_debugging = true;
        notifyPropertyChangeListeners("debugging", oldDebugging, this._debugging?Boolean.TRUE:Boolean.FALSE);
    }

    /**
     * Sets the value of field 'documentBuilderFactory'.
     * 
     * @param documentBuilderFactory the value of field
     * 'documentBuilderFactory'.
     */
    public void setDocumentBuilderFactory(java.lang.String documentBuilderFactory)
    {
        java.lang.Object oldDocumentBuilderFactory = this._documentBuilderFactory;
        this._documentBuilderFactory = documentBuilderFactory;
        notifyPropertyChangeListeners("documentBuilderFactory", oldDocumentBuilderFactory, this._documentBuilderFactory);
    }

    /**
     * Sets the value of field 'i3'.
     * 
     * @param i3 the value of field 'i3'.
     */
    public void setI3(I3 i3)
    {
        java.lang.Object oldI3 = this._i3;
        this._i3 = i3;
        notifyPropertyChangeListeners("i3", oldI3, this._i3);
    }

    /**
     * Sets the value of field 'jvmCorrelation'.
     * 
     * @param jvmCorrelation the value of field 'jvmCorrelation'.
     */
    public void setJvmCorrelation(JvmCorrelation jvmCorrelation)
    {
        java.lang.Object oldJvmCorrelation = this._jvmCorrelation;
        this._jvmCorrelation = jvmCorrelation;
        notifyPropertyChangeListeners("jvmCorrelation", oldJvmCorrelation, this._jvmCorrelation);
    }

    /**
     * 
     * 
     * @param index
     * @param vLanguage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLanguage(int index, Language vLanguage)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ( (index < 0) || (index >= _languageList.size()) ) {
            // Only existing positions can be replaced here. Appending has to go through
            // addLanguage.
            throw new IndexOutOfBoundsException("setLanguage: Index value '" + index + "' not in range [0.." + (_languageList.size() - 1) + "]");
        }

        _languageList.set(index, vLanguage);
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
    }

    /**
     * 
     * 
     * @param vLanguageArray
     */
    public void setLanguage(Language[] vLanguageArray)
    {
        //-- copy array
        _languageList.clear();

        // The old contents are discarded first. A null array throws after the clear, leaving the
        // list empty.
        for (int i = 0; i < vLanguageArray.length; i++) {
                this._languageList.add(vLanguageArray[i]);
        }
        this.notifyPropertyChangeListeners("languageList", null, this._languageList );
    }

    /**
     * Sets the value of field 'localData'.
     * 
     * @param localData the value of field 'localData'.
     */
    public void setLocalData(boolean localData)
    {
        // The old value is boxed before assignment. An unchanged value fires nothing, but it still
        // marks localData as present.
        java.lang.Object oldLocalData = this._localData?Boolean.TRUE:Boolean.FALSE;
        this._localData = localData;
        this._has_localData = true;
        notifyPropertyChangeListeners("localData", oldLocalData, this._localData?Boolean.TRUE:Boolean.FALSE);
    }

    /**
     * Sets the value of field 'recentData'.
     * 
     * @param recentData the value of field 'recentData'.
     */
    public void setRecentData(RecentData recentData)
    {
        java.lang.Object oldRecentData = this._recentData;
        this._recentData = recentData;
        notifyPropertyChangeListeners("recentData", oldRecentData, this._recentData);
    }

    /**
     * Sets the value of field 'saxParserFactory'.
     * 
     * @param saxParserFactory the value of field 'saxParserFactory'
     */
    public void setSaxParserFactory(java.lang.String saxParserFactory)
    {
        java.lang.Object oldSaxParserFactory = this._saxParserFactory;
        this._saxParserFactory = saxParserFactory;
        notifyPropertyChangeListeners("saxParserFactory", oldSaxParserFactory, this._saxParserFactory);
    }

    /**
     * Sets the value of field 'startPage'.
     * 
     * @param startPage the value of field 'startPage'.
     */
    public void setStartPage(java.lang.String startPage)
    {
        java.lang.Object oldStartPage = this._startPage;
        this._startPage = startPage;
        notifyPropertyChangeListeners("startPage", oldStartPage, this._startPage);
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.ui.conf.UIConfiguration unmarshal(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new UIConfiguration from the XML. The constructor runs first, so both
        // lists start empty and then fill from the document.
        return (com.sydalia.javaperf.ui.conf.UIConfiguration) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.conf.UIConfiguration.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is used per call, and any constraint failure surfaces as
        // ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
