package com.sydalia.javaperf.heatseeker.policy;

public class HeatseekerPolicyConfiguration implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    private float _perMethodInvocationBudgetUsageCutOffPercentage;
    
    /**
     * keeps track of state for field: _perMethodInvocationBudgetUsageCutOffPerce
     */
    private boolean _has_perMethodInvocationBudgetUsageCutOffPercentage;
    
    private float _analyzeTopNPercentageOfMethodCalls;
    
    /**
     * keeps track of state for field: _analyzeTopNPercentageOfMethodCall
     */
    private boolean _has_analyzeTopNPercentageOfMethodCalls;
    
    private float _budgetDefaultAvgTimePerLoggerCallMilliseconds;
    
    /**
     * keeps track of state for field:
     * _budgetDefaultAvgTimePerLoggerCallMilliseco
     */
    private boolean _has_budgetDefaultAvgTimePerLoggerCallMilliseconds;
    
    private boolean _enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds;
    
    /**
     * keeps track of state for field:
     * _enableAlwaysUseDefaultAvgTimePerLoggerCall
     */
    private boolean _has_enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds;
    
    private int _budgetAvgTimePerLoggerCallSiteTopN;
    
    /**
     * keeps track of state for field:
     * _budgetAvgTimePerLoggerCallSiteTopN
     */
    private boolean _has_budgetAvgTimePerLoggerCallSiteTopN;
    
    private boolean _enableBudgetAvgTimePerLoggerCallSiteTopN;
    
    /**
     * keeps track of state for field:
     * _enableBudgetAvgTimePerLoggerCallSiteTopN
     */
    private boolean _has_enableBudgetAvgTimePerLoggerCallSiteTopN;
    
    private long _callPathLeafAdditionalInstrumentationDepth;
    
    /**
     * keeps track of state for field:
     * _callPathLeafAdditionalInstrumentationDe
     */
    private boolean _has_callPathLeafAdditionalInstrumentationDepth;
    
    private long _callPathServiceRequestAdditionalInstrumentationDepth;
    
    /**
     * keeps track of state for field:
     * _callPathServiceRequestAdditionalInstrum
     */
    private boolean _has_callPathServiceRequestAdditionalInstrumentationDepth;
    
    private long _callPathRootAdditionalInstrumentationDepth;
    
    /**
     * keeps track of state for field:
     * _callPathRootAdditionalInstrumentationDe
     */
    private boolean _has_callPathRootAdditionalInstrumentationDepth;
    
    private boolean _enableThreadsAreaAnalysis;
    
    /**
     * keeps track of state for field: _enableThreadsAreaAnalysis
     */
    private boolean _has_enableThreadsAreaAnalysis;
    
    private boolean _enableThreadsAreaOverheadBudget;
    
    /**
     * keeps track of state for field: _enableThreadsAreaOverheadBudget
     */
    private boolean _has_enableThreadsAreaOverheadBudget;
    
    private float _threadsAreaOverheadBudgetPercent;
    
    /**
     * keeps track of state for field: _threadsAreaOverheadBudgetPercent
     */
    private boolean _has_threadsAreaOverheadBudgetPercent;
    
    private float _surveyCalibrationInvocationBudgetCutOffPercentage;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationInvocationBudgetCutOffPercentage
     */
    private boolean _has_surveyCalibrationInvocationBudgetCutOffPercentage;
    
    private long _surveyCalibrationEngagerMinimumCount;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationEngagerMinimumCount
     */
    private boolean _has_surveyCalibrationEngagerMinimumCount;
    
    private boolean _surveyCalibrationEnableAbsoluteOipModification;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationEnableAbsoluteOipModific
     */
    private boolean _has_surveyCalibrationEnableAbsoluteOipModification;
    
    private boolean _surveyCalibrationEnableAbsoluteOipBudgetMultiplier;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationEnableAbsoluteOipBudget
     */
    private boolean _has_surveyCalibrationEnableAbsoluteOipBudgetMultiplier;
    
    private float _surveyCalibrationAbsoluteOipBudgetMultiplier;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationAbsoluteOipBudgetMultip
     */
    private boolean _has_surveyCalibrationAbsoluteOipBudgetMultiplier;
    
    private boolean _surveyCalibrationEnableOipBudgetMultiplierAndMinimum;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationEnableOipBudgetMultipli
     */
    private boolean _has_surveyCalibrationEnableOipBudgetMultiplierAndMinimum;
    
    private float _surveyCalibrationOipBudgetMultiplier;
    
    /**
     * keeps track of state for field:
     * _surveyCalibrationOipBudgetMultiplier
     */
    private boolean _has_surveyCalibrationOipBudgetMultiplier;
    
    private long _surveyCalibrationOipMinimum;
    
    /**
     * keeps track of state for field: _surveyCalibrationOipMinimum
     */
    private boolean _has_surveyCalibrationOipMinimum;
    
    /**
     * Object-valued fields have no _has_ flag. They start as null and return to null only through
     * an explicit set(null).
     */
    private Policies _policies;
    
    private String _setupPolicyName;
    
    private boolean _enableIncludeMethodList;
    
    /**
     * keeps track of state for field: _enableIncludeMethodList
     */
    private boolean _has_enableIncludeMethodList;
    
    private IncludeMethodList _includeMethodList;
    
    private boolean _enableExcludeMethodList;
    
    /**
     * keeps track of state for field: _enableExcludeMethodList
     */
    private boolean _has_enableExcludeMethodList;
    
    private ExcludeMethodList _excludeMethodList;
    
        /**
         * This is created on the first addPropertyChangeListener call. Until then it stays null
         * and every notification is skipped.
         */
        private java.beans.PropertyChangeSupport propertyChangeSupport;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public HeatseekerPolicyConfiguration() {
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
        /**
     * Method addPropertyChangeListener
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(
            java.beans.PropertyChangeListener pcl)
    {
        // Lazy creation means an instance with no listeners never allocates support. The notify
        // and remove methods both check for null.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    
    /**
     * Only the presence flag is cleared. The stored float is not reset, so the getter still
     * returns the last value. Callers must check hasAnalyzeTopNPercentageOfMethodCalls() before
     * trusting it.
     */
    public void deleteAnalyzeTopNPercentageOfMethodCalls()
    {
        this._has_analyzeTopNPercentageOfMethodCalls= false;
        // The new value is reported as null to signal removal. Because old and new differ,
        // listeners always receive this event.
        notifyPropertyChangeListeners("analyzeTopNPercentageOfMethodCalls", new Float(this._analyzeTopNPercentageOfMethodCalls), null);
    } //-- void deleteAnalyzeTopNPercentageOfMethodCalls() 
    
    public void deleteBudgetAvgTimePerLoggerCallSiteTopN()
    {
        this._has_budgetAvgTimePerLoggerCallSiteTopN= false;
        notifyPropertyChangeListeners("budgetAvgTimePerLoggerCallSiteTopN", new Integer(this._budgetAvgTimePerLoggerCallSiteTopN), null);
    } //-- void deleteBudgetAvgTimePerLoggerCallSiteTopN() 
    
    public void deleteBudgetDefaultAvgTimePerLoggerCallMilliseconds()
    {
        this._has_budgetDefaultAvgTimePerLoggerCallMilliseconds= false;
        notifyPropertyChangeListeners("budgetDefaultAvgTimePerLoggerCallMilliseconds", new Float(this._budgetDefaultAvgTimePerLoggerCallMilliseconds), null);
    } //-- void deleteBudgetDefaultAvgTimePerLoggerCallMilliseconds() 
    
    public void deleteCallPathLeafAdditionalInstrumentationDepth()
    {
        this._has_callPathLeafAdditionalInstrumentationDepth= false;
        notifyPropertyChangeListeners("callPathLeafAdditionalInstrumentationDepth", new Long(this._callPathLeafAdditionalInstrumentationDepth), null);
    } //-- void deleteCallPathLeafAdditionalInstrumentationDepth() 
    
    public void deleteCallPathRootAdditionalInstrumentationDepth()
    {
        this._has_callPathRootAdditionalInstrumentationDepth= false;
        notifyPropertyChangeListeners("callPathRootAdditionalInstrumentationDepth", new Long(this._callPathRootAdditionalInstrumentationDepth), null);
    } //-- void deleteCallPathRootAdditionalInstrumentationDepth() 
    
    public void deleteCallPathServiceRequestAdditionalInstrumentationDepth()
    {
        this._has_callPathServiceRequestAdditionalInstrumentationDepth= false;
        notifyPropertyChangeListeners("callPathServiceRequestAdditionalInstrumentationDepth", new Long(this._callPathServiceRequestAdditionalInstrumentationDepth), null);
    } //-- void deleteCallPathServiceRequestAdditionalInstrumentationDepth() 
    
    /**
     * Clearing the flag leaves the boolean as it was, so both getEnable... and isEnable... still
     * return the last value after a delete.
     */
    public void deleteEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds()
    {
        this._has_enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds= false;
        notifyPropertyChangeListeners("enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds", this._enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds() 
    
    public void deleteEnableBudgetAvgTimePerLoggerCallSiteTopN()
    {
        this._has_enableBudgetAvgTimePerLoggerCallSiteTopN= false;
        notifyPropertyChangeListeners("enableBudgetAvgTimePerLoggerCallSiteTopN", this._enableBudgetAvgTimePerLoggerCallSiteTopN?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteEnableBudgetAvgTimePerLoggerCallSiteTopN() 
    
    public void deleteEnableExcludeMethodList()
    {
        this._has_enableExcludeMethodList= false;
        notifyPropertyChangeListeners("enableExcludeMethodList", this._enableExcludeMethodList?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteEnableExcludeMethodList() 
    
    public void deleteEnableIncludeMethodList()
    {
        this._has_enableIncludeMethodList= false;
        notifyPropertyChangeListeners("enableIncludeMethodList", this._enableIncludeMethodList?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteEnableIncludeMethodList() 
    
    public void deleteEnableThreadsAreaAnalysis()
    {
        this._has_enableThreadsAreaAnalysis= false;
        notifyPropertyChangeListeners("enableThreadsAreaAnalysis", this._enableThreadsAreaAnalysis?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteEnableThreadsAreaAnalysis() 
    
    public void deleteEnableThreadsAreaOverheadBudget()
    {
        this._has_enableThreadsAreaOverheadBudget= false;
        notifyPropertyChangeListeners("enableThreadsAreaOverheadBudget", this._enableThreadsAreaOverheadBudget?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteEnableThreadsAreaOverheadBudget() 
    
    /**
     * As with the other deletes, the value survives and only the flag is cleared. The event
     * carries the old value and a null new value.
     */
    public void deletePerMethodInvocationBudgetUsageCutOffPercentage()
    {
        this._has_perMethodInvocationBudgetUsageCutOffPercentage= false;
        notifyPropertyChangeListeners("perMethodInvocationBudgetUsageCutOffPercentage", new Float(this._perMethodInvocationBudgetUsageCutOffPercentage), null);
    } //-- void deletePerMethodInvocationBudgetUsageCutOffPercentage() 
    
    public void deleteSurveyCalibrationAbsoluteOipBudgetMultiplier()
    {
        this._has_surveyCalibrationAbsoluteOipBudgetMultiplier= false;
        notifyPropertyChangeListeners("surveyCalibrationAbsoluteOipBudgetMultiplier", new Float(this._surveyCalibrationAbsoluteOipBudgetMultiplier), null);
    } //-- void deleteSurveyCalibrationAbsoluteOipBudgetMultiplier() 
    
    public void deleteSurveyCalibrationEnableAbsoluteOipBudgetMultiplier()
    {
        this._has_surveyCalibrationEnableAbsoluteOipBudgetMultiplier= false;
        notifyPropertyChangeListeners("surveyCalibrationEnableAbsoluteOipBudgetMultiplier", this._surveyCalibrationEnableAbsoluteOipBudgetMultiplier?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteSurveyCalibrationEnableAbsoluteOipBudgetMultiplier() 
    
    public void deleteSurveyCalibrationEnableAbsoluteOipModification()
    {
        this._has_surveyCalibrationEnableAbsoluteOipModification= false;
        notifyPropertyChangeListeners("surveyCalibrationEnableAbsoluteOipModification", this._surveyCalibrationEnableAbsoluteOipModification?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteSurveyCalibrationEnableAbsoluteOipModification() 
    
    public void deleteSurveyCalibrationEnableOipBudgetMultiplierAndMinimum()
    {
        this._has_surveyCalibrationEnableOipBudgetMultiplierAndMinimum= false;
        notifyPropertyChangeListeners("surveyCalibrationEnableOipBudgetMultiplierAndMinimum", this._surveyCalibrationEnableOipBudgetMultiplierAndMinimum?Boolean.TRUE:Boolean.FALSE, null);
    } //-- void deleteSurveyCalibrationEnableOipBudgetMultiplierAndMinimum() 
    
    public void deleteSurveyCalibrationEngagerMinimumCount()
    {
        this._has_surveyCalibrationEngagerMinimumCount= false;
        notifyPropertyChangeListeners("surveyCalibrationEngagerMinimumCount", new Long(this._surveyCalibrationEngagerMinimumCount), null);
    } //-- void deleteSurveyCalibrationEngagerMinimumCount() 
    
    public void deleteSurveyCalibrationInvocationBudgetCutOffPercentage()
    {
        this._has_surveyCalibrationInvocationBudgetCutOffPercentage= false;
        notifyPropertyChangeListeners("surveyCalibrationInvocationBudgetCutOffPercentage", new Float(this._surveyCalibrationInvocationBudgetCutOffPercentage), null);
    } //-- void deleteSurveyCalibrationInvocationBudgetCutOffPercentage() 
    
    public void deleteSurveyCalibrationOipBudgetMultiplier()
    {
        this._has_surveyCalibrationOipBudgetMultiplier= false;
        notifyPropertyChangeListeners("surveyCalibrationOipBudgetMultiplier", new Float(this._surveyCalibrationOipBudgetMultiplier), null);
    } //-- void deleteSurveyCalibrationOipBudgetMultiplier() 
    
    public void deleteSurveyCalibrationOipMinimum()
    {
        this._has_surveyCalibrationOipMinimum= false;
        notifyPropertyChangeListeners("surveyCalibrationOipMinimum", new Long(this._surveyCalibrationOipMinimum), null);
    } //-- void deleteSurveyCalibrationOipMinimum() 
    
    public void deleteThreadsAreaOverheadBudgetPercent()
    {
        this._has_threadsAreaOverheadBudgetPercent= false;
        notifyPropertyChangeListeners("threadsAreaOverheadBudgetPercent", new Float(this._threadsAreaOverheadBudgetPercent), null);
    } //-- void deleteThreadsAreaOverheadBudgetPercent() 
    
    /**
     * Returns the value of field 'analyzeTopNPercentageOfMethodCalls'.
     * 
     * @return the value of field 'analyzeTopNPercentageOfMethodCalls'
     */
    public float getAnalyzeTopNPercentageOfMethodCalls()
    {
        return this._analyzeTopNPercentageOfMethodCalls;
    } //-- float getAnalyzeTopNPercentageOfMethodCalls() 
    
    /**
     * Returns the value of field 'budgetAvgTimePerLoggerCallSiteTopN'.
     * 
     * @return the value of field 'budgetAvgTimePerLoggerCallSiteTopN'
     */
    public int getBudgetAvgTimePerLoggerCallSiteTopN()
    {
        return this._budgetAvgTimePerLoggerCallSiteTopN;
    } //-- int getBudgetAvgTimePerLoggerCallSiteTopN() 
    
    /**
     * Returns the value of field 'budgetDefaultAvgTimePerLoggerCallMilliseconds'.
     * 
     * @return the value of field 'budgetDefaultAvgTimePerLoggerCallMilliseconds'
     */
    public float getBudgetDefaultAvgTimePerLoggerCallMilliseconds()
    {
        return this._budgetDefaultAvgTimePerLoggerCallMilliseconds;
    } //-- float getBudgetDefaultAvgTimePerLoggerCallMilliseconds() 
    
    /**
     * Returns the value of field
     * 'callPathLeafAdditionalInstrumentationDepth'.
     * 
     * @return the value of field
     * 'callPathLeafAdditionalInstrumentationDepth'
     */
    public long getCallPathLeafAdditionalInstrumentationDepth()
    {
        return this._callPathLeafAdditionalInstrumentationDepth;
    } //-- long getCallPathLeafAdditionalInstrumentationDepth() 
    
    /**
     * Returns the value of field
     * 'callPathRootAdditionalInstrumentationDepth'.
     * 
     * @return the value of field
     * 'callPathRootAdditionalInstrumentationDepth'.
     */
    public long getCallPathRootAdditionalInstrumentationDepth()
    {
        return this._callPathRootAdditionalInstrumentationDepth;
    } //-- long getCallPathRootAdditionalInstrumentationDepth() 
    
    /**
     * Returns the value of field
     * 'callPathServiceRequestAdditionalInstrumentationDepth'.
     * 
     * @return the value of field
     * 'callPathServiceRequestAdditionalInstrumentationDepth'.
     */
    public long getCallPathServiceRequestAdditionalInstrumentationDepth()
    {
        return this._callPathServiceRequestAdditionalInstrumentationDepth;
    } //-- long getCallPathServiceRequestAdditionalInstrumentationDepth() 
    
    /**
     * Returns the value of field
     * 'enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds'.
     * 
     * @return the value of field
     * 'enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds'.
     */
    public boolean getEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds()
    {
        return this._enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds;
    } //-- boolean getEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds() 
    
    /**
     * Returns the value of field
     * 'enableBudgetAvgTimePerLoggerCallSiteTopN'.
     * 
     * @return the value of field 'enableBudgetAvgTimePerLoggerCallSiteTopN'.
     */
    public boolean getEnableBudgetAvgTimePerLoggerCallSiteTopN()
    {
        return this._enableBudgetAvgTimePerLoggerCallSiteTopN;
    } //-- boolean getEnableBudgetAvgTimePerLoggerCallSiteTopN() 
    
    /**
     * Returns the value of field 'enableExcludeMethodList'.
     * 
     * @return the value of field 'enableExcludeMethodList'.
     */
    public boolean getEnableExcludeMethodList()
    {
        return this._enableExcludeMethodList;
    } //-- boolean getEnableExcludeMethodList() 
    
    /**
     * Returns the value of field 'enableIncludeMethodList'.
     * 
     * @return the value of field 'enableIncludeMethodList'.
     */
    public boolean getEnableIncludeMethodList()
    {
        return this._enableIncludeMethodList;
    } //-- boolean getEnableIncludeMethodList() 
    
    /**
     * Returns the value of field 'enableThreadsAreaAnalysis'.
     * 
     * @return the value of field 'enableThreadsAreaAnalysis'.
     */
    public boolean getEnableThreadsAreaAnalysis()
    {
        return this._enableThreadsAreaAnalysis;
    } //-- boolean getEnableThreadsAreaAnalysis() 
    
    /**
     * Returns the value of field 'enableThreadsAreaOverheadBudget'
     * .
     * 
     * @return the value of field 'enableThreadsAreaOverheadBudget'
     * .
     */
    public boolean getEnableThreadsAreaOverheadBudget()
    {
        return this._enableThreadsAreaOverheadBudget;
    } //-- boolean getEnableThreadsAreaOverheadBudget() 
    
    /**
     * Returns the value of field 'excludeMethodList'.
     * 
     * @return the value of field 'excludeMethodList'.
     */
    public ExcludeMethodList getExcludeMethodList()
    {
        return this._excludeMethodList;
    } //-- ExcludeMethodList getExcludeMethodList() 
    
    /**
     * Returns the value of field 'includeMethodList'.
     * 
     * @return the value of field 'includeMethodList'.
     */
    public IncludeMethodList getIncludeMethodList()
    {
        return this._includeMethodList;
    } //-- IncludeMethodList getIncludeMethodList() 
    
    /**
     * Returns the value of field
     * 'perMethodInvocationBudgetUsageCutOffPercentage'.
     * 
     * @return the value of field
     * 'perMethodInvocationBudgetUsageCutOffPercentage'.
     */
    public float getPerMethodInvocationBudgetUsageCutOffPercentage()
    {
        return this._perMethodInvocationBudgetUsageCutOffPercentage;
    } //-- float getPerMethodInvocationBudgetUsageCutOffPercentage() 
    
    /**
     * Returns the value of field 'policies'.
     * 
     * @return the value of field 'policies'.
     */
    public Policies getPolicies()
    {
        return this._policies;
    } //-- Policies getPolicies() 
    
    /**
     * Returns the value of field 'setupPolicyName'.
     * 
     * @return the value of field 'setupPolicyName'.
     */
    public String getSetupPolicyName()
    {
        return this._setupPolicyName;
    } //-- String getSetupPolicyName() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationAbsoluteOipBudgetMultiplier'.
     * 
     * @return the value of field
     * 'surveyCalibrationAbsoluteOipBudgetMultiplier'.
     */
    public float getSurveyCalibrationAbsoluteOipBudgetMultiplier()
    {
        return this._surveyCalibrationAbsoluteOipBudgetMultiplier;
    } //-- float getSurveyCalibrationAbsoluteOipBudgetMultiplier() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationEnableAbsoluteOipBudgetMultiplier'.
     * 
     * @return the value of field
     * 'surveyCalibrationEnableAbsoluteOipBudgetMultiplier'.
     */
    public boolean getSurveyCalibrationEnableAbsoluteOipBudgetMultiplier()
    {
        return this._surveyCalibrationEnableAbsoluteOipBudgetMultiplier;
    } //-- boolean getSurveyCalibrationEnableAbsoluteOipBudgetMultiplier() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationEnableAbsoluteOipModification'.
     * 
     * @return the value of field
     * 'surveyCalibrationEnableAbsoluteOipModification'.
     */
    public boolean getSurveyCalibrationEnableAbsoluteOipModification()
    {
        return this._surveyCalibrationEnableAbsoluteOipModification;
    } //-- boolean getSurveyCalibrationEnableAbsoluteOipModification() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationEnableOipBudgetMultiplierAndMinimum'.
     * 
     * @return the value of field
     * 'surveyCalibrationEnableOipBudgetMultiplierAndMinimum'.
     */
    public boolean getSurveyCalibrationEnableOipBudgetMultiplierAndMinimum()
    {
        return this._surveyCalibrationEnableOipBudgetMultiplierAndMinimum;
    } //-- boolean getSurveyCalibrationEnableOipBudgetMultiplierAndMinimum() 
    
    /**
     * Returns the value of field 'surveyCalibrationEngagerMinimumCount'
     * .
     * 
     * @return the value of field 'surveyCalibrationEngagerMinimumCount'
     * .
     */
    public long getSurveyCalibrationEngagerMinimumCount()
    {
        return this._surveyCalibrationEngagerMinimumCount;
    } //-- long getSurveyCalibrationEngagerMinimumCount() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationInvocationBudgetCutOffPercentage'.
     * 
     * @return the value of field
     * 'surveyCalibrationInvocationBudgetCutOffPercentage'.
     */
    public float getSurveyCalibrationInvocationBudgetCutOffPercentage()
    {
        return this._surveyCalibrationInvocationBudgetCutOffPercentage;
    } //-- float getSurveyCalibrationInvocationBudgetCutOffPercentage() 
    
    /**
     * Returns the value of field 'surveyCalibrationOipBudgetMultiplier'
     * .
     * 
     * @return the value of field 'surveyCalibrationOipBudgetMultiplier'
     * .
     */
    public float getSurveyCalibrationOipBudgetMultiplier()
    {
        return this._surveyCalibrationOipBudgetMultiplier;
    } //-- float getSurveyCalibrationOipBudgetMultiplier() 
    
    /**
     * Returns the value of field 'surveyCalibrationOipMinimum'.
     * 
     * @return the value of field 'surveyCalibrationOipMinimum'.
     */
    public long getSurveyCalibrationOipMinimum()
    {
        return this._surveyCalibrationOipMinimum;
    } //-- long getSurveyCalibrationOipMinimum() 
    
    /**
     * Returns the value of field 'threadsAreaOverheadBudgetPercent'.
     * 
     * @return the value of field 'threadsAreaOverheadBudgetPercent'.
     */
    public float getThreadsAreaOverheadBudgetPercent()
    {
        return this._threadsAreaOverheadBudgetPercent;
    } //-- float getThreadsAreaOverheadBudgetPercent() 
    
    /**
     * Method hasAnalyzeTopNPercentageOfMethodCalls
     */
    public boolean hasAnalyzeTopNPercentageOfMethodCalls()
    {
        return this._has_analyzeTopNPercentageOfMethodCalls;
    } //-- boolean hasAnalyzeTopNPercentageOfMethodCalls() 
    
    /**
     * Method hasBudgetAvgTimePerLoggerCallSiteTopN
     */
    public boolean hasBudgetAvgTimePerLoggerCallSiteTopN()
    {
        return this._has_budgetAvgTimePerLoggerCallSiteTopN;
    } //-- boolean hasBudgetAvgTimePerLoggerCallSiteTopN() 
    
    /**
     * Method hasBudgetDefaultAvgTimePerLoggerCallMilliseconds
     */
    public boolean hasBudgetDefaultAvgTimePerLoggerCallMilliseconds()
    {
        return this._has_budgetDefaultAvgTimePerLoggerCallMilliseconds;
    } //-- boolean hasBudgetDefaultAvgTimePerLoggerCallMilliseconds() 
    
    /**
     * Method hasCallPathLeafAdditionalInstrumentationDepth
     */
    public boolean hasCallPathLeafAdditionalInstrumentationDepth()
    {
        return this._has_callPathLeafAdditionalInstrumentationDepth;
    } //-- boolean hasCallPathLeafAdditionalInstrumentationDepth() 
    
    /**
     * Method hasCallPathRootAdditionalInstrumentationDepth
     */
    public boolean hasCallPathRootAdditionalInstrumentationDepth()
    {
        return this._has_callPathRootAdditionalInstrumentationDepth;
    } //-- boolean hasCallPathRootAdditionalInstrumentationDepth() 
    
    /**
     * Method hasCallPathServiceRequestAdditionalInstrumentationDepth
     */
    public boolean hasCallPathServiceRequestAdditionalInstrumentationDepth()
    {
        return this._has_callPathServiceRequestAdditionalInstrumentationDepth;
    } //-- boolean hasCallPathServiceRequestAdditionalInstrumentationDepth() 
    
    /**
     * Method hasEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds
     */
    public boolean hasEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds()
    {
        return this._has_enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds;
    } //-- boolean hasEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds() 
    
    /**
     * Method hasEnableBudgetAvgTimePerLoggerCallSiteTopN
     */
    public boolean hasEnableBudgetAvgTimePerLoggerCallSiteTopN()
    {
        return this._has_enableBudgetAvgTimePerLoggerCallSiteTopN;
    } //-- boolean hasEnableBudgetAvgTimePerLoggerCallSiteTopN() 
    
    /**
     * Method hasEnableExcludeMethodList
     */
    public boolean hasEnableExcludeMethodList()
    {
        return this._has_enableExcludeMethodList;
    } //-- boolean hasEnableExcludeMethodList() 
    
    /**
     * Method hasEnableIncludeMethodList
     */
    public boolean hasEnableIncludeMethodList()
    {
        return this._has_enableIncludeMethodList;
    } //-- boolean hasEnableIncludeMethodList() 
    
    /**
     * Method hasEnableThreadsAreaAnalysis
     */
    public boolean hasEnableThreadsAreaAnalysis()
    {
        return this._has_enableThreadsAreaAnalysis;
    } //-- boolean hasEnableThreadsAreaAnalysis() 
    
    /**
     * Method hasEnableThreadsAreaOverheadBudget
     */
    public boolean hasEnableThreadsAreaOverheadBudget()
    {
        return this._has_enableThreadsAreaOverheadBudget;
    } //-- boolean hasEnableThreadsAreaOverheadBudget() 
    
    /**
     * Method hasPerMethodInvocationBudgetUsageCutOffPercentage
     */
    public boolean hasPerMethodInvocationBudgetUsageCutOffPercentage()
    {
        return this._has_perMethodInvocationBudgetUsageCutOffPercentage;
    } //-- boolean hasPerMethodInvocationBudgetUsageCutOffPercentage() 
    
    /**
     * Method hasSurveyCalibrationAbsoluteOipBudgetMultiplier
     */
    public boolean hasSurveyCalibrationAbsoluteOipBudgetMultiplier()
    {
        return this._has_surveyCalibrationAbsoluteOipBudgetMultiplier;
    } //-- boolean hasSurveyCalibrationAbsoluteOipBudgetMultiplier() 
    
    /**
     * Method hasSurveyCalibrationEnableAbsoluteOipBudgetMultiplier
     */
    public boolean hasSurveyCalibrationEnableAbsoluteOipBudgetMultiplier()
    {
        return this._has_surveyCalibrationEnableAbsoluteOipBudgetMultiplier;
    } //-- boolean hasSurveyCalibrationEnableAbsoluteOipBudgetMultiplier() 
    
    /**
     * Method hasSurveyCalibrationEnableAbsoluteOipModification
     */
    public boolean hasSurveyCalibrationEnableAbsoluteOipModification()
    {
        return this._has_surveyCalibrationEnableAbsoluteOipModification;
    } //-- boolean hasSurveyCalibrationEnableAbsoluteOipModification() 
    
    /**
     * Method hasSurveyCalibrationEnableOipBudgetMultiplierAndMinimum
     */
    public boolean hasSurveyCalibrationEnableOipBudgetMultiplierAndMinimum()
    {
        return this._has_surveyCalibrationEnableOipBudgetMultiplierAndMinimum;
    } //-- boolean hasSurveyCalibrationEnableOipBudgetMultiplierAndMinimum() 
    
    /**
     * Method hasSurveyCalibrationEngagerMinimumCount
     */
    public boolean hasSurveyCalibrationEngagerMinimumCount()
    {
        return this._has_surveyCalibrationEngagerMinimumCount;
    } //-- boolean hasSurveyCalibrationEngagerMinimumCount() 
    
    /**
     * Method hasSurveyCalibrationInvocationBudgetCutOffPercentage
     */
    public boolean hasSurveyCalibrationInvocationBudgetCutOffPercentage()
    {
        return this._has_surveyCalibrationInvocationBudgetCutOffPercentage;
    } //-- boolean hasSurveyCalibrationInvocationBudgetCutOffPercentage() 
    
    /**
     * Method hasSurveyCalibrationOipBudgetMultiplier
     */
    public boolean hasSurveyCalibrationOipBudgetMultiplier()
    {
        return this._has_surveyCalibrationOipBudgetMultiplier;
    } //-- boolean hasSurveyCalibrationOipBudgetMultiplier() 
    
    /**
     * Method hasSurveyCalibrationOipMinimum
     */
    public boolean hasSurveyCalibrationOipMinimum()
    {
        return this._has_surveyCalibrationOipMinimum;
    } //-- boolean hasSurveyCalibrationOipMinimum() 
    
    /**
     * Method hasThreadsAreaOverheadBudgetPercent
     */
    public boolean hasThreadsAreaOverheadBudgetPercent()
    {
        return this._has_threadsAreaOverheadBudgetPercent;
    } //-- boolean hasThreadsAreaOverheadBudgetPercent() 
    
    /**
     * Returns the value of field
     * 'enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds'.
     * 
     * @return the value of field
     * 'enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds'.
     */
    public boolean isEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds()
    {
        return this._enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds;
    } //-- boolean isEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds() 
    
    /**
     * Returns the value of field
     * 'enableBudgetAvgTimePerLoggerCallSiteTopN'.
     * 
     * @return the value of field 'enableBudgetAvgTimePerLoggerCallSiteTopN'.
     */
    public boolean isEnableBudgetAvgTimePerLoggerCallSiteTopN()
    {
        return this._enableBudgetAvgTimePerLoggerCallSiteTopN;
    } //-- boolean isEnableBudgetAvgTimePerLoggerCallSiteTopN() 
    
    /**
     * Returns the value of field 'enableExcludeMethodList'.
     * 
     * @return the value of field 'enableExcludeMethodList'.
     */
    public boolean isEnableExcludeMethodList()
    {
        return this._enableExcludeMethodList;
    } //-- boolean isEnableExcludeMethodList() 
    
    /**
     * Returns the value of field 'enableIncludeMethodList'.
     * 
     * @return the value of field 'enableIncludeMethodList'.
     */
    public boolean isEnableIncludeMethodList()
    {
        return this._enableIncludeMethodList;
    } //-- boolean isEnableIncludeMethodList() 
    
    /**
     * Returns the value of field 'enableThreadsAreaAnalysis'.
     * 
     * @return the value of field 'enableThreadsAreaAnalysis'.
     */
    public boolean isEnableThreadsAreaAnalysis()
    {
        return this._enableThreadsAreaAnalysis;
    } //-- boolean isEnableThreadsAreaAnalysis() 
    
    /**
     * Returns the value of field 'enableThreadsAreaOverheadBudget'
     * .
     * 
     * @return the value of field 'enableThreadsAreaOverheadBudget'
     * .
     */
    public boolean isEnableThreadsAreaOverheadBudget()
    {
        return this._enableThreadsAreaOverheadBudget;
    } //-- boolean isEnableThreadsAreaOverheadBudget() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationEnableAbsoluteOipBudgetMultiplier'.
     * 
     * @return the value of field
     * 'surveyCalibrationEnableAbsoluteOipBudgetMultiplier'.
     */
    public boolean isSurveyCalibrationEnableAbsoluteOipBudgetMultiplier()
    {
        return this._surveyCalibrationEnableAbsoluteOipBudgetMultiplier;
    } //-- boolean isSurveyCalibrationEnableAbsoluteOipBudgetMultiplier() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationEnableAbsoluteOipModification'.
     * 
     * @return the value of field
     * 'surveyCalibrationEnableAbsoluteOipModification'.
     */
    public boolean isSurveyCalibrationEnableAbsoluteOipModification()
    {
        return this._surveyCalibrationEnableAbsoluteOipModification;
    } //-- boolean isSurveyCalibrationEnableAbsoluteOipModification() 
    
    /**
     * Returns the value of field
     * 'surveyCalibrationEnableOipBudgetMultiplierAndMinimum'.
     * 
     * @return the value of field
     * 'surveyCalibrationEnableOipBudgetMultiplierAndMinimum'.
     */
    public boolean isSurveyCalibrationEnableOipBudgetMultiplierAndMinimum()
    {
        return this._surveyCalibrationEnableOipBudgetMultiplierAndMinimum;
    } //-- boolean isSurveyCalibrationEnableOipBudgetMultiplierAndMinimum() 
    
    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Only a ValidationException turns into false. Any other runtime exception thrown during
        // validation still propagates to the caller.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 
    
    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the XML from this bean's accessors. Renaming a getter or setter changes or
        // breaks the mapping unless a descriptor says otherwise.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 
    
    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 
    
    /**
     * Method notifyPropertyChangeListeners
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(
            java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // Without any registered listener there is nothing to tell, so the change is silently
        // dropped.
        if (propertyChangeSupport == null) {
            return;
        }
        // PropertyChangeSupport fires nothing when old and new are equal and non-null. Setting a
        // field to its current value, such as 2.5f over 2.5f, produces no event, even though the
        // boxed objects are distinct.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }
    
        /**
     * Method removePropertyChangeListener
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(
            java.beans.PropertyChangeListener pcl)
    {
        // Returns false only when no listener was ever added. Once support exists, this returns
        // true even if the given listener was not registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    
    /**
     * Sets the value of field 'analyzeTopNPercentageOfMethodCalls'.
     * 
     * @param analyzeTopNPercentageOfMethodCalls the value of field
     * 'analyzeTopNPercentageOfMethodCalls'.
     */
    public void setAnalyzeTopNPercentageOfMethodCalls(float analyzeTopNPercentageOfMethodCalls)
    {
        // The old value is boxed before the assignment. Moving this line below the next one would
        // make old and new equal and suppress the event.
        Object oldAnalyzeTopNPercentageOfMethodCalls = new Float(this._analyzeTopNPercentageOfMethodCalls);
        this._analyzeTopNPercentageOfMethodCalls = analyzeTopNPercentageOfMethodCalls;
        // The flag is set even when the new value equals the current one or the type default.
        // After this call, has...() is true until a delete.
        this._has_analyzeTopNPercentageOfMethodCalls = true;
        notifyPropertyChangeListeners("analyzeTopNPercentageOfMethodCalls", oldAnalyzeTopNPercentageOfMethodCalls, new Float(this._analyzeTopNPercentageOfMethodCalls));
    } //-- void setAnalyzeTopNPercentageOfMethodCalls(float) 
    
    /**
     * Sets the value of field 'budgetAvgTimePerLoggerCallSiteTopN'.
     * 
     * @param budgetAvgTimePerLoggerCallSiteTopN the value of field
     * 'budgetAvgTimePerLoggerCallSiteTopN'.
     */
    public void setBudgetAvgTimePerLoggerCallSiteTopN(int budgetAvgTimePerLoggerCallSiteTopN)
    {
        // The old int is captured before the overwrite so listeners see the previous value. On a
        // fresh instance that previous value is 0, even though it was never set.
        Object oldBudgetAvgTimePerLoggerCallSiteTopN = new Integer(this._budgetAvgTimePerLoggerCallSiteTopN);
        this._budgetAvgTimePerLoggerCallSiteTopN = budgetAvgTimePerLoggerCallSiteTopN;
        this._has_budgetAvgTimePerLoggerCallSiteTopN = true;
        notifyPropertyChangeListeners("budgetAvgTimePerLoggerCallSiteTopN", oldBudgetAvgTimePerLoggerCallSiteTopN, new Integer(this._budgetAvgTimePerLoggerCallSiteTopN));
    } //-- void setBudgetAvgTimePerLoggerCallSiteTopN(int) 
    
    /**
     * Sets the value of field
     * 'budgetDefaultAvgTimePerLoggerCallMilliseconds'.
     * 
     * @param budgetDefaultAvgTimePerLoggerCallMilliseconds the
     * value of field 'budgetDefaultAvgTimePerLoggerCallMilliseconds'
     * .
     */
    public void setBudgetDefaultAvgTimePerLoggerCallMilliseconds(float budgetDefaultAvgTimePerLoggerCallMilliseconds)
    {
        Object oldBudgetDefaultAvgTimePerLoggerCallMilliseconds = new Float(this._budgetDefaultAvgTimePerLoggerCallMilliseconds);
        this._budgetDefaultAvgTimePerLoggerCallMilliseconds = budgetDefaultAvgTimePerLoggerCallMilliseconds;
        this._has_budgetDefaultAvgTimePerLoggerCallMilliseconds = true;
        notifyPropertyChangeListeners("budgetDefaultAvgTimePerLoggerCallMilliseconds", oldBudgetDefaultAvgTimePerLoggerCallMilliseconds, new Float(this._budgetDefaultAvgTimePerLoggerCallMilliseconds));
    } //-- void setBudgetDefaultAvgTimePerLoggerCallMilliseconds(float) 
    
    /**
     * Sets the value of field
     * 'callPathLeafAdditionalInstrumentationDepth'.
     * 
     * @param callPathLeafAdditionalInstrumentationDepth the value
     * of field 'callPathLeafAdditionalInstrumentationDepth'.
     */
    public void setCallPathLeafAdditionalInstrumentationDepth(long callPathLeafAdditionalInstrumentationDepth)
    {
        Object oldCallPathLeafAdditionalInstrumentationDepth = new Long(this._callPathLeafAdditionalInstrumentationDepth);
        this._callPathLeafAdditionalInstrumentationDepth = callPathLeafAdditionalInstrumentationDepth;
        this._has_callPathLeafAdditionalInstrumentationDepth = true;
        notifyPropertyChangeListeners("callPathLeafAdditionalInstrumentationDepth", oldCallPathLeafAdditionalInstrumentationDepth, new Long(this._callPathLeafAdditionalInstrumentationDepth));
    } //-- void setCallPathLeafAdditionalInstrumentationDepth(long) 
    
    /**
     * Sets the value of field
     * 'callPathRootAdditionalInstrumentationDepth'.
     * 
     * @param callPathRootAdditionalInstrumentationDepth the value
     * of field 'callPathRootAdditionalInstrumentationDepth'.
     */
    public void setCallPathRootAdditionalInstrumentationDepth(long callPathRootAdditionalInstrumentationDepth)
    {
        Object oldCallPathRootAdditionalInstrumentationDepth = new Long(this._callPathRootAdditionalInstrumentationDepth);
        this._callPathRootAdditionalInstrumentationDepth = callPathRootAdditionalInstrumentationDepth;
        this._has_callPathRootAdditionalInstrumentationDepth = true;
        notifyPropertyChangeListeners("callPathRootAdditionalInstrumentationDepth", oldCallPathRootAdditionalInstrumentationDepth, new Long(this._callPathRootAdditionalInstrumentationDepth));
    } //-- void setCallPathRootAdditionalInstrumentationDepth(long) 
    
    /**
     * Sets the value of field
     * 'callPathServiceRequestAdditionalInstrumentationDepth'.
     * 
     * @param callPathServiceRequestAdditionalInstrumentationDepth
     * the value of field
     * 'callPathServiceRequestAdditionalInstrumentationDepth'.
     */
    public void setCallPathServiceRequestAdditionalInstrumentationDepth(long callPathServiceRequestAdditionalInstrumentationDepth)
    {
        Object oldCallPathServiceRequestAdditionalInstrumentationDepth = new Long(this._callPathServiceRequestAdditionalInstrumentationDepth);
        this._callPathServiceRequestAdditionalInstrumentationDepth = callPathServiceRequestAdditionalInstrumentationDepth;
        this._has_callPathServiceRequestAdditionalInstrumentationDepth = true;
        notifyPropertyChangeListeners("callPathServiceRequestAdditionalInstrumentationDepth", oldCallPathServiceRequestAdditionalInstrumentationDepth, new Long(this._callPathServiceRequestAdditionalInstrumentationDepth));
    } //-- void setCallPathServiceRequestAdditionalInstrumentationDepth(long) 
    
    /**
     * Sets the value of field
     * 'enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds'.
     * 
     * @param enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds
     * the value of field
     * 'enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds'.
     */
    public void setEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds(boolean enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds)
    {
        // Booleans are boxed through the shared TRUE and FALSE constants. Since equality is by
        // value, setting the same state twice fires no event.
        Object oldEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds = this._enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds?Boolean.TRUE:Boolean.FALSE;
        this._enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds = enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds;
        this._has_enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds = true;
        notifyPropertyChangeListeners("enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds", oldEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds, this._enableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds?Boolean.TRUE:Boolean.FALSE);
    } //-- void setEnableAlwaysUseDefaultAvgTimePerLoggerCallMilliseconds(boolean) 
    
    /**
     * Sets the value of field
     * 'enableBudgetAvgTimePerLoggerCallSiteTopN'.
     * 
     * @param enableBudgetAvgTimePerLoggerCallSiteTopN the value of
     * field 'enableBudgetAvgTimePerLoggerCallSiteTopN'.
     */
    public void setEnableBudgetAvgTimePerLoggerCallSiteTopN(boolean enableBudgetAvgTimePerLoggerCallSiteTopN)
    {
        Object oldEnableBudgetAvgTimePerLoggerCallSiteTopN = this._enableBudgetAvgTimePerLoggerCallSiteTopN?Boolean.TRUE:Boolean.FALSE;
        this._enableBudgetAvgTimePerLoggerCallSiteTopN = enableBudgetAvgTimePerLoggerCallSiteTopN;
        this._has_enableBudgetAvgTimePerLoggerCallSiteTopN = true;
        notifyPropertyChangeListeners("enableBudgetAvgTimePerLoggerCallSiteTopN", oldEnableBudgetAvgTimePerLoggerCallSiteTopN, this._enableBudgetAvgTimePerLoggerCallSiteTopN?Boolean.TRUE:Boolean.FALSE);
    } //-- void setEnableBudgetAvgTimePerLoggerCallSiteTopN(boolean) 
    
    /**
     * Sets the value of field 'enableExcludeMethodList'.
     * 
     * @param enableExcludeMethodList the value of field
     * 'enableExcludeMethodList'.
     */
    public void setEnableExcludeMethodList(boolean enableExcludeMethodList)
    {
        Object oldEnableExcludeMethodList = this._enableExcludeMethodList?Boolean.TRUE:Boolean.FALSE;
        this._enableExcludeMethodList = enableExcludeMethodList;
        this._has_enableExcludeMethodList = true;
        notifyPropertyChangeListeners("enableExcludeMethodList", oldEnableExcludeMethodList, this._enableExcludeMethodList?Boolean.TRUE:Boolean.FALSE);
    } //-- void setEnableExcludeMethodList(boolean) 
    
    /**
     * Sets the value of field 'enableIncludeMethodList'.
     * 
     * @param enableIncludeMethodList the value of field
     * 'enableIncludeMethodList'.
     */
    public void setEnableIncludeMethodList(boolean enableIncludeMethodList)
    {
        Object oldEnableIncludeMethodList = this._enableIncludeMethodList?Boolean.TRUE:Boolean.FALSE;
        this._enableIncludeMethodList = enableIncludeMethodList;
        this._has_enableIncludeMethodList = true;
        notifyPropertyChangeListeners("enableIncludeMethodList", oldEnableIncludeMethodList, this._enableIncludeMethodList?Boolean.TRUE:Boolean.FALSE);
    } //-- void setEnableIncludeMethodList(boolean) 
    
    /**
     * Sets the value of field 'enableThreadsAreaAnalysis'.
     * 
     * @param enableThreadsAreaAnalysis the value of field
     * 'enableThreadsAreaAnalysis'.
     */
    public void setEnableThreadsAreaAnalysis(boolean enableThreadsAreaAnalysis)
    {
        Object oldEnableThreadsAreaAnalysis = this._enableThreadsAreaAnalysis?Boolean.TRUE:Boolean.FALSE;
        this._enableThreadsAreaAnalysis = enableThreadsAreaAnalysis;
        this._has_enableThreadsAreaAnalysis = true;
        notifyPropertyChangeListeners("enableThreadsAreaAnalysis", oldEnableThreadsAreaAnalysis, this._enableThreadsAreaAnalysis?Boolean.TRUE:Boolean.FALSE);
    } //-- void setEnableThreadsAreaAnalysis(boolean) 
    
    /**
     * Sets the value of field 'enableThreadsAreaOverheadBudget'.
     * 
     * @param enableThreadsAreaOverheadBudget the value of field
     * 'enableThreadsAreaOverheadBudget'.
     */
    public void setEnableThreadsAreaOverheadBudget(boolean enableThreadsAreaOverheadBudget)
    {
        Object oldEnableThreadsAreaOverheadBudget = this._enableThreadsAreaOverheadBudget?Boolean.TRUE:Boolean.FALSE;
        this._enableThreadsAreaOverheadBudget = enableThreadsAreaOverheadBudget;
        this._has_enableThreadsAreaOverheadBudget = true;
        notifyPropertyChangeListeners("enableThreadsAreaOverheadBudget", oldEnableThreadsAreaOverheadBudget, this._enableThreadsAreaOverheadBudget?Boolean.TRUE:Boolean.FALSE);
    } //-- void setEnableThreadsAreaOverheadBudget(boolean) 
    
    /**
     * Sets the value of field 'excludeMethodList'.
     * 
     * @param excludeMethodList the value of field
     * 'excludeMethodList'.
     */
    public void setExcludeMethodList(ExcludeMethodList excludeMethodList)
    {
        // The previous reference is taken before replacement. Listeners receive the list objects
        // themselves, so changes made inside a list object raise no event here.
        Object oldExcludeMethodList = this._excludeMethodList;
        this._excludeMethodList = excludeMethodList;
        // Passing null clears the list and notifies, provided the old value was not already null.
        // Two nulls produce no event.
        notifyPropertyChangeListeners("excludeMethodList", oldExcludeMethodList, this._excludeMethodList);
    } //-- void setExcludeMethodList(ExcludeMethodList) 
    
    /**
     * Sets the value of field 'includeMethodList'.
     * 
     * @param includeMethodList the value of field
     * 'includeMethodList'.
     */
    public void setIncludeMethodList(IncludeMethodList includeMethodList)
    {
        Object oldIncludeMethodList = this._includeMethodList;
        this._includeMethodList = includeMethodList;
        notifyPropertyChangeListeners("includeMethodList", oldIncludeMethodList, this._includeMethodList);
    } //-- void setIncludeMethodList(IncludeMethodList) 
    
    /**
     * Sets the value of field
     * 'perMethodInvocationBudgetUsageCutOffPercentage'.
     * 
     * @param perMethodInvocationBudgetUsageCutOffPercentage the
     * value of field 'perMethodInvocationBudgetUsageCutOffPercentage'
     * .
     */
    public void setPerMethodInvocationBudgetUsageCutOffPercentage(float perMethodInvocationBudgetUsageCutOffPercentage)
    {
        Object oldPerMethodInvocationBudgetUsageCutOffPercentage = new Float(this._perMethodInvocationBudgetUsageCutOffPercentage);
        this._perMethodInvocationBudgetUsageCutOffPercentage = perMethodInvocationBudgetUsageCutOffPercentage;
        this._has_perMethodInvocationBudgetUsageCutOffPercentage = true;
        notifyPropertyChangeListeners("perMethodInvocationBudgetUsageCutOffPercentage", oldPerMethodInvocationBudgetUsageCutOffPercentage, new Float(this._perMethodInvocationBudgetUsageCutOffPercentage));
    } //-- void setPerMethodInvocationBudgetUsageCutOffPercentage(float) 
    
    /**
     * Sets the value of field 'policies'.
     * 
     * @param policies the value of field 'policies'.
     */
    public void setPolicies(Policies policies)
    {
        // Replacing the Policies object with an equal one, by its equals method, does not notify
        // listeners.
        Object oldPolicies = this._policies;
        this._policies = policies;
        notifyPropertyChangeListeners("policies", oldPolicies, this._policies);
    } //-- void setPolicies(Policies) 
    
    /**
     * Sets the value of field 'setupPolicyName'.
     * 
     * @param setupPolicyName the value of field 'setupPolicyName'.
     */
    public void setSetupPolicyName(String setupPolicyName)
    {
        // A null or empty name is stored as given, with no check. Whether it is acceptable is
        // decided only by validate().
        Object oldSetupPolicyName = this._setupPolicyName;
        this._setupPolicyName = setupPolicyName;
        notifyPropertyChangeListeners("setupPolicyName", oldSetupPolicyName, this._setupPolicyName);
    } //-- void setSetupPolicyName(String) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationAbsoluteOipBudgetMultiplier'.
     * 
     * @param surveyCalibrationAbsoluteOipBudgetMultiplier the value
     * of field 'surveyCalibrationAbsoluteOipBudgetMultiplier'.
     */
    public void setSurveyCalibrationAbsoluteOipBudgetMultiplier(float surveyCalibrationAbsoluteOipBudgetMultiplier)
    {
        Object oldSurveyCalibrationAbsoluteOipBudgetMultiplier = new Float(this._surveyCalibrationAbsoluteOipBudgetMultiplier);
        this._surveyCalibrationAbsoluteOipBudgetMultiplier = surveyCalibrationAbsoluteOipBudgetMultiplier;
        this._has_surveyCalibrationAbsoluteOipBudgetMultiplier = true;
        notifyPropertyChangeListeners("surveyCalibrationAbsoluteOipBudgetMultiplier", oldSurveyCalibrationAbsoluteOipBudgetMultiplier, new Float(this._surveyCalibrationAbsoluteOipBudgetMultiplier));
    } //-- void setSurveyCalibrationAbsoluteOipBudgetMultiplier(float) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationEnableAbsoluteOipBudgetMultiplier'.
     * 
     * @param
     * surveyCalibrationEnableAbsoluteOipBudgetMultiplier
     * the value of field
     * 'surveyCalibrationEnableAbsoluteOipBudgetMultiplier'.
     */
    public void setSurveyCalibrationEnableAbsoluteOipBudgetMultiplier(boolean surveyCalibrationEnableAbsoluteOipBudgetMultiplier)
    {
        Object oldSurveyCalibrationEnableAbsoluteOipBudgetMultiplier = this._surveyCalibrationEnableAbsoluteOipBudgetMultiplier?Boolean.TRUE:Boolean.FALSE;
        this._surveyCalibrationEnableAbsoluteOipBudgetMultiplier = surveyCalibrationEnableAbsoluteOipBudgetMultiplier;
        this._has_surveyCalibrationEnableAbsoluteOipBudgetMultiplier = true;
        notifyPropertyChangeListeners("surveyCalibrationEnableAbsoluteOipBudgetMultiplier", oldSurveyCalibrationEnableAbsoluteOipBudgetMultiplier, this._surveyCalibrationEnableAbsoluteOipBudgetMultiplier?Boolean.TRUE:Boolean.FALSE);
    } //-- void setSurveyCalibrationEnableAbsoluteOipBudgetMultiplier(boolean) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationEnableAbsoluteOipModification'.
     * 
     * @param surveyCalibrationEnableAbsoluteOipModification the
     * value of field 'surveyCalibrationEnableAbsoluteOipModification'.
     */
    public void setSurveyCalibrationEnableAbsoluteOipModification(boolean surveyCalibrationEnableAbsoluteOipModification)
    {
        Object oldSurveyCalibrationEnableAbsoluteOipModification = this._surveyCalibrationEnableAbsoluteOipModification?Boolean.TRUE:Boolean.FALSE;
        this._surveyCalibrationEnableAbsoluteOipModification = surveyCalibrationEnableAbsoluteOipModification;
        this._has_surveyCalibrationEnableAbsoluteOipModification = true;
        notifyPropertyChangeListeners("surveyCalibrationEnableAbsoluteOipModification", oldSurveyCalibrationEnableAbsoluteOipModification, this._surveyCalibrationEnableAbsoluteOipModification?Boolean.TRUE:Boolean.FALSE);
    } //-- void setSurveyCalibrationEnableAbsoluteOipModification(boolean) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationEnableOipBudgetMultiplierAndMinimum'.
     * 
     * @param
     * surveyCalibrationEnableOipBudgetMultiplierAndMinimum the
     * value of field
     * 'surveyCalibrationEnableOipBudgetMultiplierAndMinimum'.
     */
    public void setSurveyCalibrationEnableOipBudgetMultiplierAndMinimum(boolean surveyCalibrationEnableOipBudgetMultiplierAndMinimum)
    {
        Object oldSurveyCalibrationEnableOipBudgetMultiplierAndMinimum = this._surveyCalibrationEnableOipBudgetMultiplierAndMinimum?Boolean.TRUE:Boolean.FALSE;
        this._surveyCalibrationEnableOipBudgetMultiplierAndMinimum = surveyCalibrationEnableOipBudgetMultiplierAndMinimum;
        this._has_surveyCalibrationEnableOipBudgetMultiplierAndMinimum = true;
        notifyPropertyChangeListeners("surveyCalibrationEnableOipBudgetMultiplierAndMinimum", oldSurveyCalibrationEnableOipBudgetMultiplierAndMinimum, this._surveyCalibrationEnableOipBudgetMultiplierAndMinimum?Boolean.TRUE:Boolean.FALSE);
    } //-- void setSurveyCalibrationEnableOipBudgetMultiplierAndMinimum(boolean) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationEngagerMinimumCount'.
     * 
     * @param surveyCalibrationEngagerMinimumCount the value of
     * field 'surveyCalibrationEngagerMinimumCount'.
     */
    public void setSurveyCalibrationEngagerMinimumCount(long surveyCalibrationEngagerMinimumCount)
    {
        Object oldSurveyCalibrationEngagerMinimumCount = new Long(this._surveyCalibrationEngagerMinimumCount);
        this._surveyCalibrationEngagerMinimumCount = surveyCalibrationEngagerMinimumCount;
        this._has_surveyCalibrationEngagerMinimumCount = true;
        notifyPropertyChangeListeners("surveyCalibrationEngagerMinimumCount", oldSurveyCalibrationEngagerMinimumCount, new Long(this._surveyCalibrationEngagerMinimumCount));
    } //-- void setSurveyCalibrationEngagerMinimumCount(long) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationInvocationBudgetCutOffPercentage'.
     * 
     * @param surveyCalibrationInvocationBudgetCutOffPercentage
     * the value of field
     * 'surveyCalibrationInvocationBudgetCutOffPercentage'.
     */
    public void setSurveyCalibrationInvocationBudgetCutOffPercentage(float surveyCalibrationInvocationBudgetCutOffPercentage)
    {
        Object oldSurveyCalibrationInvocationBudgetCutOffPercentage = new Float(this._surveyCalibrationInvocationBudgetCutOffPercentage);
        this._surveyCalibrationInvocationBudgetCutOffPercentage = surveyCalibrationInvocationBudgetCutOffPercentage;
        this._has_surveyCalibrationInvocationBudgetCutOffPercentage = true;
        notifyPropertyChangeListeners("surveyCalibrationInvocationBudgetCutOffPercentage", oldSurveyCalibrationInvocationBudgetCutOffPercentage, new Float(this._surveyCalibrationInvocationBudgetCutOffPercentage));
    } //-- void setSurveyCalibrationInvocationBudgetCutOffPercentage(float) 
    
    /**
     * Sets the value of field
     * 'surveyCalibrationOipBudgetMultiplier'.
     * 
     * @param surveyCalibrationOipBudgetMultiplier the value of
     * field 'surveyCalibrationOipBudgetMultiplier'.
     */
    public void setSurveyCalibrationOipBudgetMultiplier(float surveyCalibrationOipBudgetMultiplier)
    {
        Object oldSurveyCalibrationOipBudgetMultiplier = new Float(this._surveyCalibrationOipBudgetMultiplier);
        this._surveyCalibrationOipBudgetMultiplier = surveyCalibrationOipBudgetMultiplier;
        this._has_surveyCalibrationOipBudgetMultiplier = true;
        notifyPropertyChangeListeners("surveyCalibrationOipBudgetMultiplier", oldSurveyCalibrationOipBudgetMultiplier, new Float(this._surveyCalibrationOipBudgetMultiplier));
    } //-- void setSurveyCalibrationOipBudgetMultiplier(float) 
    
    /**
     * Sets the value of field 'surveyCalibrationOipMinimum'.
     * 
     * @param surveyCalibrationOipMinimum the value of field
     * 'surveyCalibrationOipMinimum'.
     */
    public void setSurveyCalibrationOipMinimum(long surveyCalibrationOipMinimum)
    {
        Object oldSurveyCalibrationOipMinimum = new Long(this._surveyCalibrationOipMinimum);
        this._surveyCalibrationOipMinimum = surveyCalibrationOipMinimum;
        this._has_surveyCalibrationOipMinimum = true;
        notifyPropertyChangeListeners("surveyCalibrationOipMinimum", oldSurveyCalibrationOipMinimum, new Long(this._surveyCalibrationOipMinimum));
    } //-- void setSurveyCalibrationOipMinimum(long) 
    
    /**
     * Sets the value of field 'threadsAreaOverheadBudgetPercent'.
     * 
     * @param threadsAreaOverheadBudgetPercent the value of field
     * 'threadsAreaOverheadBudgetPercent'.
     */
    public void setThreadsAreaOverheadBudgetPercent(float threadsAreaOverheadBudgetPercent)
    {
        Object oldThreadsAreaOverheadBudgetPercent = new Float(this._threadsAreaOverheadBudgetPercent);
        this._threadsAreaOverheadBudgetPercent = threadsAreaOverheadBudgetPercent;
        this._has_threadsAreaOverheadBudgetPercent = true;
        notifyPropertyChangeListeners("threadsAreaOverheadBudgetPercent", oldThreadsAreaOverheadBudgetPercent, new Float(this._threadsAreaOverheadBudgetPercent));
    } //-- void setThreadsAreaOverheadBudgetPercent(float) 
    
    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.heatseeker.policy.HeatseekerPolicyConfiguration unmarshal(
            java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The result is cast to this class because Unmarshaller returns Object. Malformed XML
        // surfaces as a MarshalException and constraint failures as a ValidationException.
        return (com.sydalia.javaperf.heatseeker.policy.HeatseekerPolicyConfiguration) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.heatseeker.policy.HeatseekerPolicyConfiguration.class, reader);
    } //-- com.sydalia.javaperf.heatseeker.policy.HeatseekerPolicyConfiguration unmarshal(java.io.Reader) 
    
    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is built on every call. Validation failures are reported by throwing,
        // and isValid() relies on this.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 
    
}
