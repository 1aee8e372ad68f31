package com.sydalia.javaperf.advisor.conf;

/**
 * Class Rule: the configuration of one advisor rule.
 */
public class Rule implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _className;

    private String _enabled;

    private String _genericcategory;

    private String _useworktime;

    private String _vendor;

    private String _view;

    private Category _category;

    private CommonCauseDescription _commonCauseDescription;

    private CommonCauseAdvice _commonCauseAdvice;

    private ResponseTimeDescription _responseTimeDescription;

    private ResponseTimeAdvice _responseTimeAdvice;

    private RoundTripsDescription _roundTripsDescription;

    private RoundTripsAdvice _roundTripsAdvice;

    private RuleData _ruleData;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Rule() {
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

    public Category getCategory() {
        return this._category;
    }

    public String getClassName() {
        return this._className;
    }

    public CommonCauseAdvice getCommonCauseAdvice() {
        return this._commonCauseAdvice;
    }

    public CommonCauseDescription getCommonCauseDescription() {
        return this._commonCauseDescription;
    }

    public String getEnabled() {
        return this._enabled;
    }

    public String getGenericcategory() {
        return this._genericcategory;
    }

    public ResponseTimeAdvice getResponseTimeAdvice() {
        return this._responseTimeAdvice;
    }

    public ResponseTimeDescription getResponseTimeDescription() {
        return this._responseTimeDescription;
    }

    public RoundTripsAdvice getRoundTripsAdvice() {
        return this._roundTripsAdvice;
    }

    public RoundTripsDescription getRoundTripsDescription() {
        return this._roundTripsDescription;
    }

    public RuleData getRuleData() {
        return this._ruleData;
    }

    public String getUseworktime() {
        return this._useworktime;
    }

    public String getVendor() {
        return this._vendor;
    }

    public String getView() {
        return this._view;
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

    public void setCategory(final Category category) {
        java.lang.Object oldCategory = this._category;
        this._category = category;
        notifyPropertyChangeListeners("category", oldCategory, this._category);
    }

    public void setClassName(final String className) {
        java.lang.Object oldClassName = this._className;
        this._className = className;
        notifyPropertyChangeListeners("className", oldClassName, this._className);
    }

    public void setCommonCauseAdvice(final CommonCauseAdvice commonCauseAdvice) {
        java.lang.Object oldCommonCauseAdvice = this._commonCauseAdvice;
        this._commonCauseAdvice = commonCauseAdvice;
        notifyPropertyChangeListeners("commonCauseAdvice", oldCommonCauseAdvice, this._commonCauseAdvice);
    }

    public void setCommonCauseDescription(final CommonCauseDescription commonCauseDescription) {
        java.lang.Object oldCommonCauseDescription = this._commonCauseDescription;
        this._commonCauseDescription = commonCauseDescription;
        notifyPropertyChangeListeners("commonCauseDescription", oldCommonCauseDescription, this._commonCauseDescription);
    }

    public void setEnabled(final String enabled) {
        java.lang.Object oldEnabled = this._enabled;
        this._enabled = enabled;
        notifyPropertyChangeListeners("enabled", oldEnabled, this._enabled);
    }

    public void setGenericcategory(final String genericcategory) {
        java.lang.Object oldGenericcategory = this._genericcategory;
        this._genericcategory = genericcategory;
        notifyPropertyChangeListeners("genericcategory", oldGenericcategory, this._genericcategory);
    }

    public void setResponseTimeAdvice(final ResponseTimeAdvice responseTimeAdvice) {
        java.lang.Object oldResponseTimeAdvice = this._responseTimeAdvice;
        this._responseTimeAdvice = responseTimeAdvice;
        notifyPropertyChangeListeners("responseTimeAdvice", oldResponseTimeAdvice, this._responseTimeAdvice);
    }

    public void setResponseTimeDescription(final ResponseTimeDescription responseTimeDescription) {
        java.lang.Object oldResponseTimeDescription = this._responseTimeDescription;
        this._responseTimeDescription = responseTimeDescription;
        notifyPropertyChangeListeners("responseTimeDescription", oldResponseTimeDescription, this._responseTimeDescription);
    }

    public void setRoundTripsAdvice(final RoundTripsAdvice roundTripsAdvice) {
        java.lang.Object oldRoundTripsAdvice = this._roundTripsAdvice;
        this._roundTripsAdvice = roundTripsAdvice;
        notifyPropertyChangeListeners("roundTripsAdvice", oldRoundTripsAdvice, this._roundTripsAdvice);
    }

    public void setRoundTripsDescription(final RoundTripsDescription roundTripsDescription) {
        java.lang.Object oldRoundTripsDescription = this._roundTripsDescription;
        this._roundTripsDescription = roundTripsDescription;
        notifyPropertyChangeListeners("roundTripsDescription", oldRoundTripsDescription, this._roundTripsDescription);
    }

    public void setRuleData(final RuleData ruleData) {
        java.lang.Object oldRuleData = this._ruleData;
        this._ruleData = ruleData;
        notifyPropertyChangeListeners("ruleData", oldRuleData, this._ruleData);
    }

    public void setUseworktime(final String useworktime) {
        java.lang.Object oldUseworktime = this._useworktime;
        this._useworktime = useworktime;
        notifyPropertyChangeListeners("useworktime", oldUseworktime, this._useworktime);
    }

    public void setVendor(final String vendor) {
        java.lang.Object oldVendor = this._vendor;
        this._vendor = vendor;
        notifyPropertyChangeListeners("vendor", oldVendor, this._vendor);
    }

    public void setView(final String view) {
        java.lang.Object oldView = this._view;
        this._view = view;
        notifyPropertyChangeListeners("view", oldView, this._view);
    }

    public static com.sydalia.javaperf.advisor.conf.Rule unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.advisor.conf.Rule) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.advisor.conf.Rule.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
