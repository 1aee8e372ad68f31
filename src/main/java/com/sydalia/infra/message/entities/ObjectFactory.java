package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.sydalia.infra.message.entities package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * Create a new ObjectFactory that can be used to create 
	 * new instances of schema derived classes for package: com.sydalia.infra.message.entities 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsSNMPSettingsTrapVersion }
	 */
	public JaxbGetAlertsSNMPSettingsTrapVersion createJaxbGetAlertsSNMPSettingsTrapVersion() {
		// Each factory method returns a new instance on every call, so callers may fill it in
		// without affecting any other message.
		return new JaxbGetAlertsSNMPSettingsTrapVersion();
	}

	/**
	 * Create an instance of {@link JaxbAlertsInstanceRow }
	 */
	public JaxbAlertsInstanceRow createJaxbAlertsInstanceRow() {
		// Because the class is marked @XmlRegistry, a JAXB context built from this package reads
		// these create methods to learn which classes it can bind.
		return new JaxbAlertsInstanceRow();
	}

	/**
	 * Create an instance of {@link JaxbAlertsMetricAvailability }
	 */
	public JaxbAlertsMetricAvailability createJaxbAlertsMetricAvailability() {
		// Renaming or removing a create method takes the returned type out of what a context built
		// from this registry binds, unless another route still reaches it.
		return new JaxbAlertsMetricAvailability();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricSchedulingTab }
	 */
	public JaxbGetMetricSchedulingTab createJaxbGetMetricSchedulingTab() {
		// The object comes back with only its field defaults; nothing here sets required elements
		// or attributes.
		return new JaxbGetMetricSchedulingTab();
	}

	/**
	 * Create an instance of {@link JaxbI3GlobalAlerts }
	 */
	public JaxbI3GlobalAlerts createJaxbI3GlobalAlerts() {
		// No argument is taken, so there is no null or empty input to handle here.
		return new JaxbI3GlobalAlerts();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsSNMPSettings }
	 */
	public JaxbGetAlertsSNMPSettings createJaxbGetAlertsSNMPSettings() {
		// Unmarshalling may build instances through these methods, so the constructor they call
		// must stay public and take no arguments.
		return new JaxbGetAlertsSNMPSettings();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricActionsSummary }
	 */
	public JaxbGetMetricActionsSummary createJaxbGetMetricActionsSummary() {
		return new JaxbGetMetricActionsSummary();
	}

	/**
	 * Create an instance of {@link JaxbCostumer }
	 */
	public JaxbCostumer createJaxbCostumer() {
		// Type names are used as they stand, including their spelling; they must match the classes
		// in this package.
		return new JaxbCostumer();
	}

	/**
	 * Create an instance of {@link JaxbUpdateAlertsSCOMSettingsResponce }
	 */
	public JaxbUpdateAlertsSCOMSettingsResponce createJaxbUpdateAlertsSCOMSettingsResponce() {
		// A new object per call means a response built here is not shared between requests.
		return new JaxbUpdateAlertsSCOMSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbRequest }
	 */
	public JaxbRequest createJaxbRequest() {
		// The request returned is empty; a Root built around it still needs its name set before it
		// matches the schema's required attribute.
		return new JaxbRequest();
	}

	/**
	 * Create an instance of {@link JaxbGetCustomizedMetricResponse }
	 */
	public JaxbGetCustomizedMetricResponse createJaxbGetCustomizedMetricResponse() {
		return new JaxbGetCustomizedMetricResponse();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricSonsThresholdsTab }
	 */
	public JaxbGetMetricSonsThresholdsTab createJaxbGetMetricSonsThresholdsTab() {
		return new JaxbGetMetricSonsThresholdsTab();
	}

	/**
	 * Create an instance of {@link JaxbCostumers }
	 */
	public JaxbCostumers createJaxbCostumers() {
		return new JaxbCostumers();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsAgentsExcludeTable }
	 */
	public JaxbMetricThresholdsAgentsExcludeTable createJaxbMetricThresholdsAgentsExcludeTable() {
		return new JaxbMetricThresholdsAgentsExcludeTable();
	}

	/**
	 * Create an instance of {@link JaxbAlertsEnvironmentNameFilter }
	 */
	public JaxbAlertsEnvironmentNameFilter createJaxbAlertsEnvironmentNameFilter() {
		return new JaxbAlertsEnvironmentNameFilter();
	}

	/**
	 * Create an instance of {@link JaxbRowset }
	 */
	public JaxbRowset createJaxbRowset() {
		// Rowset instances are added to the live list of a Rowsets object, which creates that list
		// when it is first read.
		return new JaxbRowset();
	}

	/**
	 * Create an instance of {@link JaxbAlertsSnmpSettingsUpdateRequest }
	 */
	public JaxbAlertsSnmpSettingsUpdateRequest createJaxbAlertsSnmpSettingsUpdateRequest() {
		return new JaxbAlertsSnmpSettingsUpdateRequest();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsAgentsRow }
	 */
	public JaxbMetricThresholdsAgentsRow createJaxbMetricThresholdsAgentsRow() {
		return new JaxbMetricThresholdsAgentsRow();
	}

	/**
	 * Create an instance of {@link Root }
	 */
	public Root createRoot() {
		// Root is the only class shown with @XmlRootElement, so marshalling an instance from here
		// writes a top-level element named "root" in namespace "main".
		return new Root();
	}

	/**
	 * Create an instance of {@link JaxbDashboardActionItem }
	 */
	public JaxbDashboardActionItem createJaxbDashboardActionItem() {
		return new JaxbDashboardActionItem();
	}

	/**
	 * Create an instance of {@link JaxbService }
	 */
	public JaxbService createJaxbService() {
		return new JaxbService();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsMailSettings }
	 */
	public JaxbGetAlertsMailSettings createJaxbGetAlertsMailSettings() {
		return new JaxbGetAlertsMailSettings();
	}

	/**
	 * Create an instance of {@link JaxbInstances }
	 */
	public JaxbInstances createJaxbInstances() {
		return new JaxbInstances();
	}

	/**
	 * Create an instance of {@link JaxbAppTierEntity }
	 */
	public JaxbAppTierEntity createJaxbAppTierEntity() {
		return new JaxbAppTierEntity();
	}

	/**
	 * Create an instance of {@link JaxbUpdateAlertsMOMSettingsResponce }
	 */
	public JaxbUpdateAlertsMOMSettingsResponce createJaxbUpdateAlertsMOMSettingsResponce() {
		return new JaxbUpdateAlertsMOMSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbAlertsMOMSettingsDistributionToProxies }
	 */
	public JaxbAlertsMOMSettingsDistributionToProxies createJaxbAlertsMOMSettingsDistributionToProxies() {
		return new JaxbAlertsMOMSettingsDistributionToProxies();
	}

	/**
	 * Create an instance of {@link JaxbAlertsApptierNameFilter }
	 */
	public JaxbAlertsApptierNameFilter createJaxbAlertsApptierNameFilter() {
		return new JaxbAlertsApptierNameFilter();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsAgentsTable }
	 */
	public JaxbMetricThresholdsAgentsTable createJaxbMetricThresholdsAgentsTable() {
		return new JaxbMetricThresholdsAgentsTable();
	}

	/**
	 * Create an instance of {@link JaxbDashboardCategory }
	 */
	public JaxbDashboardCategory createJaxbDashboardCategory() {
		return new JaxbDashboardCategory();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsGeneralSettingsHistoricalPeriod }
	 */
	public JaxbGetAlertsGeneralSettingsHistoricalPeriod createJaxbGetAlertsGeneralSettingsHistoricalPeriod() {
		return new JaxbGetAlertsGeneralSettingsHistoricalPeriod();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsSCOMSettings }
	 */
	public JaxbGetAlertsSCOMSettings createJaxbGetAlertsSCOMSettings() {
		return new JaxbGetAlertsSCOMSettings();
	}

	/**
	 * Create an instance of {@link Message }
	 */
	public Message createMessage() {
		// Message gets its own create method, as every class this registry binds does.
		return new Message();
	}

	/**
	 * Create an instance of {@link JaxbMetricActionRow }
	 */
	public JaxbMetricActionRow createJaxbMetricActionRow() {
		return new JaxbMetricActionRow();
	}

	/**
	 * Create an instance of {@link JaxbDashboardAgent }
	 */
	public JaxbDashboardAgent createJaxbDashboardAgent() {
		return new JaxbDashboardAgent();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsFocalsTable }
	 */
	public JaxbMetricThresholdsFocalsTable createJaxbMetricThresholdsFocalsTable() {
		return new JaxbMetricThresholdsFocalsTable();
	}

	/**
	 * Create an instance of {@link JaxbEnvironmentsEntity }
	 */
	public JaxbEnvironmentsEntity createJaxbEnvironmentsEntity() {
		return new JaxbEnvironmentsEntity();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricAgentsThresholdsTab }
	 */
	public JaxbGetMetricAgentsThresholdsTab createJaxbGetMetricAgentsThresholdsTab() {
		return new JaxbGetMetricAgentsThresholdsTab();
	}

	/**
	 * Create an instance of {@link JaxbDashboardLicense }
	 */
	public JaxbDashboardLicense createJaxbDashboardLicense() {
		return new JaxbDashboardLicense();
	}

	/**
	 * Create an instance of {@link JaxbAlertsProxyNameFilter }
	 */
	public JaxbAlertsProxyNameFilter createJaxbAlertsProxyNameFilter() {
		return new JaxbAlertsProxyNameFilter();
	}

	/**
	 * Create an instance of {@link JaxbDashboardProcess }
	 */
	public JaxbDashboardProcess createJaxbDashboardProcess() {
		return new JaxbDashboardProcess();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricAgentsServerInstanceExcludeListTab }
	 */
	public JaxbGetMetricAgentsServerInstanceExcludeListTab createJaxbGetMetricAgentsServerInstanceExcludeListTab() {
		return new JaxbGetMetricAgentsServerInstanceExcludeListTab();
	}

	/**
	 * Create an instance of {@link JaxbAlertsCreateUDFRequestAbstract }
	 */
	public JaxbAlertsCreateUDFRequestAbstract createJaxbAlertsCreateUDFRequestAbstract() {
		return new JaxbAlertsCreateUDFRequestAbstract();
	}

	/**
	 * Create an instance of {@link JaxbAlertsSCOMSettingsUpdateRequest }
	 */
	public JaxbAlertsSCOMSettingsUpdateRequest createJaxbAlertsSCOMSettingsUpdateRequest() {
		return new JaxbAlertsSCOMSettingsUpdateRequest();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsSNMPSettingsVersion }
	 */
	public JaxbGetAlertsSNMPSettingsVersion createJaxbGetAlertsSNMPSettingsVersion() {
		return new JaxbGetAlertsSNMPSettingsVersion();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricParentThresholdsTab }
	 */
	public JaxbGetMetricParentThresholdsTab createJaxbGetMetricParentThresholdsTab() {
		return new JaxbGetMetricParentThresholdsTab();
	}

	/**
	 * Create an instance of {@link JaxbAppTiersEntity }
	 */
	public JaxbAppTiersEntity createJaxbAppTiersEntity() {
		return new JaxbAppTiersEntity();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricFocalsThresholdsTab }
	 */
	public JaxbGetMetricFocalsThresholdsTab createJaxbGetMetricFocalsThresholdsTab() {
		return new JaxbGetMetricFocalsThresholdsTab();
	}

	/**
	 * Create an instance of {@link JaxbAlertsMetricForOperation }
	 */
	public JaxbAlertsMetricForOperation createJaxbAlertsMetricForOperation() {
		return new JaxbAlertsMetricForOperation();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsLicensesExcludeTable }
	 */
	public JaxbMetricThresholdsLicensesExcludeTable createJaxbMetricThresholdsLicensesExcludeTable() {
		return new JaxbMetricThresholdsLicensesExcludeTable();
	}

	/**
	 * Create an instance of {@link JaxbBasicInstanceRow }
	 */
	public JaxbBasicInstanceRow createJaxbBasicInstanceRow() {
		return new JaxbBasicInstanceRow();
	}

	/**
	 * Create an instance of {@link JaxbMetricSchedulingTab }
	 */
	public JaxbMetricSchedulingTab createJaxbMetricSchedulingTab() {
		return new JaxbMetricSchedulingTab();
	}

	/**
	 * Create an instance of {@link JaxbAlertsTabRequest }
	 */
	public JaxbAlertsTabRequest createJaxbAlertsTabRequest() {
		return new JaxbAlertsTabRequest();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricCompactDetails }
	 */
	public JaxbGetMetricCompactDetails createJaxbGetMetricCompactDetails() {
		return new JaxbGetMetricCompactDetails();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsAgentsTab }
	 */
	public JaxbMetricThresholdsAgentsTab createJaxbMetricThresholdsAgentsTab() {
		return new JaxbMetricThresholdsAgentsTab();
	}

	/**
	 * Create an instance of {@link JaxbCopyMetricsSettingsResponce }
	 */
	public JaxbCopyMetricsSettingsResponce createJaxbCopyMetricsSettingsResponce() {
		return new JaxbCopyMetricsSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbAlertsMailSettingsUpdateRequest }
	 */
	public JaxbAlertsMailSettingsUpdateRequest createJaxbAlertsMailSettingsUpdateRequest() {
		return new JaxbAlertsMailSettingsUpdateRequest();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsParentTable }
	 */
	public JaxbMetricThresholdsParentTable createJaxbMetricThresholdsParentTable() {
		return new JaxbMetricThresholdsParentTable();
	}

	/**
	 * Create an instance of {@link JaxbStatus }
	 */
	public JaxbStatus createJaxbStatus() {
		return new JaxbStatus();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsMOMSettings }
	 */
	public JaxbGetAlertsMOMSettings createJaxbGetAlertsMOMSettings() {
		return new JaxbGetAlertsMOMSettings();
	}

	/**
	 * Create an instance of {@link JaxbAlertsSimpleRequest }
	 */
	public JaxbAlertsSimpleRequest createJaxbAlertsSimpleRequest() {
		return new JaxbAlertsSimpleRequest();
	}

	/**
	 * Create an instance of {@link JaxbMetricActionsTab }
	 */
	public JaxbMetricActionsTab createJaxbMetricActionsTab() {
		return new JaxbMetricActionsTab();
	}

	/**
	 * Create an instance of {@link JaxbProxy }
	 */
	public JaxbProxy createJaxbProxy() {
		return new JaxbProxy();
	}

	/**
	 * Create an instance of {@link JaxbAlerts }
	 */
	public JaxbAlerts createJaxbAlerts() {
		return new JaxbAlerts();
	}

	/**
	 * Create an instance of {@link JaxbMetricActivityTab }
	 */
	public JaxbMetricActivityTab createJaxbMetricActivityTab() {
		return new JaxbMetricActivityTab();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsLicensesRow }
	 */
	public JaxbMetricThresholdsLicensesRow createJaxbMetricThresholdsLicensesRow() {
		return new JaxbMetricThresholdsLicensesRow();
	}

	/**
	 * Create an instance of {@link JaxbInstanceRow }
	 */
	public JaxbInstanceRow createJaxbInstanceRow() {
		return new JaxbInstanceRow();
	}

	/**
	 * Create an instance of {@link JaxbError }
	 */
	public JaxbError createJaxbError() {
		// An error instance is empty; Rowsets carries it in a required element, so a caller
		// building a reply must set it explicitly.
		return new JaxbError();
	}

	/**
	 * Create an instance of {@link JaxbEnvironmentRow }
	 */
	public JaxbEnvironmentRow createJaxbEnvironmentRow() {
		return new JaxbEnvironmentRow();
	}

	/**
	 * Create an instance of {@link JaxbUpdateAlertsSNMPSettingsResponce }
	 */
	public JaxbUpdateAlertsSNMPSettingsResponce createJaxbUpdateAlertsSNMPSettingsResponce() {
		return new JaxbUpdateAlertsSNMPSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsFocalsRow }
	 */
	public JaxbMetricThresholdsFocalsRow createJaxbMetricThresholdsFocalsRow() {
		return new JaxbMetricThresholdsFocalsRow();
	}

	/**
	 * Create an instance of {@link JaxbActivity }
	 */
	public JaxbActivity createJaxbActivity() {
		return new JaxbActivity();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsRegularTab }
	 */
	public JaxbMetricThresholdsRegularTab createJaxbMetricThresholdsRegularTab() {
		return new JaxbMetricThresholdsRegularTab();
	}

	/**
	 * Create an instance of {@link JaxbEnvironmentEntity }
	 */
	public JaxbEnvironmentEntity createJaxbEnvironmentEntity() {
		return new JaxbEnvironmentEntity();
	}

	/**
	 * Create an instance of {@link JaxbUpdateMetricsAvailabilityResponce }
	 */
	public JaxbUpdateMetricsAvailabilityResponce createJaxbUpdateMetricsAvailabilityResponce() {
		return new JaxbUpdateMetricsAvailabilityResponce();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricAgentsTypesTab }
	 */
	public JaxbGetMetricAgentsTypesTab createJaxbGetMetricAgentsTypesTab() {
		return new JaxbGetMetricAgentsTypesTab();
	}

	/**
	 * Create an instance of {@link JaxbUpdateAlertsMailSettingsResponce }
	 */
	public JaxbUpdateAlertsMailSettingsResponce createJaxbUpdateAlertsMailSettingsResponce() {
		return new JaxbUpdateAlertsMailSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsParentTab }
	 */
	public JaxbMetricThresholdsParentTab createJaxbMetricThresholdsParentTab() {
		return new JaxbMetricThresholdsParentTab();
	}

	/**
	 * Create an instance of {@link JaxbDisableAllMetricsResponce }
	 */
	public JaxbDisableAllMetricsResponce createJaxbDisableAllMetricsResponce() {
		return new JaxbDisableAllMetricsResponce();
	}

	/**
	 * Create an instance of {@link JaxbRowsetInfo }
	 */
	public JaxbRowsetInfo createJaxbRowsetInfo() {
		return new JaxbRowsetInfo();
	}

	/**
	 * Create an instance of {@link Rowsets }
	 */
	public Rowsets createRowsets() {
		// The list inside a new Rowsets stays null until getRowset is called, and getRowset then
		// returns an empty list.
		return new Rowsets();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricRegularThresholdsTab }
	 */
	public JaxbGetMetricRegularThresholdsTab createJaxbGetMetricRegularThresholdsTab() {
		return new JaxbGetMetricRegularThresholdsTab();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsLicensesTab }
	 */
	public JaxbMetricThresholdsLicensesTab createJaxbMetricThresholdsLicensesTab() {
		return new JaxbMetricThresholdsLicensesTab();
	}

	/**
	 * Create an instance of {@link JaxbGetAlertsGeneralSettingsMaxRows }
	 */
	public JaxbGetAlertsGeneralSettingsMaxRows createJaxbGetAlertsGeneralSettingsMaxRows() {
		return new JaxbGetAlertsGeneralSettingsMaxRows();
	}

	/**
	 * Create an instance of {@link JaxbUpdateAlertsInstanceSettingsResponce }
	 */
	public JaxbUpdateAlertsInstanceSettingsResponce createJaxbUpdateAlertsInstanceSettingsResponce() {
		return new JaxbUpdateAlertsInstanceSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbAlertsGeneralSettingsUpdateRequest }
	 */
	public JaxbAlertsGeneralSettingsUpdateRequest createJaxbAlertsGeneralSettingsUpdateRequest() {
		return new JaxbAlertsGeneralSettingsUpdateRequest();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsParentRow }
	 */
	public JaxbMetricThresholdsParentRow createJaxbMetricThresholdsParentRow() {
		return new JaxbMetricThresholdsParentRow();
	}

	/**
	 * Create an instance of {@link JaxbInstance }
	 */
	public JaxbInstance createJaxbInstance() {
		return new JaxbInstance();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsFocalsTab }
	 */
	public JaxbMetricThresholdsFocalsTab createJaxbMetricThresholdsFocalsTab() {
		return new JaxbMetricThresholdsFocalsTab();
	}

	/**
	 * Create an instance of {@link JaxbAlertsMomSettingsUpdateRequest }
	 */
	public JaxbAlertsMomSettingsUpdateRequest createJaxbAlertsMomSettingsUpdateRequest() {
		return new JaxbAlertsMomSettingsUpdateRequest();
	}

	/**
	 * Create an instance of {@link JaxbParameter }
	 */
	public JaxbParameter createJaxbParameter() {
		return new JaxbParameter();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricLicensesThresholdTab }
	 */
	public JaxbGetMetricLicensesThresholdTab createJaxbGetMetricLicensesThresholdTab() {
		return new JaxbGetMetricLicensesThresholdTab();
	}

	/**
	 * Create an instance of {@link JaxbBasicApptierRow }
	 */
	public JaxbBasicApptierRow createJaxbBasicApptierRow() {
		return new JaxbBasicApptierRow();
	}

	/**
	 * Create an instance of {@link JaxbPredefinedRequest }
	 */
	public JaxbPredefinedRequest createJaxbPredefinedRequest() {
		return new JaxbPredefinedRequest();
	}

	/**
	 * Create an instance of {@link JaxbActionsTable }
	 */
	public JaxbActionsTable createJaxbActionsTable() {
		return new JaxbActionsTable();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricDescriptionTab }
	 */
	public JaxbGetMetricDescriptionTab createJaxbGetMetricDescriptionTab() {
		return new JaxbGetMetricDescriptionTab();
	}

	/**
	 * Create an instance of {@link JaxbBasicEnvironmentRow }
	 */
	public JaxbBasicEnvironmentRow createJaxbBasicEnvironmentRow() {
		return new JaxbBasicEnvironmentRow();
	}

	/**
	 * Create an instance of {@link JaxbQueries }
	 */
	public JaxbQueries createJaxbQueries() {
		return new JaxbQueries();
	}

	/**
	 * Create an instance of {@link JaxbGetInstanceDefaultMail }
	 */
	public JaxbGetInstanceDefaultMail createJaxbGetInstanceDefaultMail() {
		return new JaxbGetInstanceDefaultMail();
	}

	/**
	 * Create an instance of {@link JaxbEnableAvailabilityMetricsResponce }
	 */
	public JaxbEnableAvailabilityMetricsResponce createJaxbEnableAvailabilityMetricsResponce() {
		return new JaxbEnableAvailabilityMetricsResponce();
	}

	/**
	 * Create an instance of {@link JaxbAlertsCreateUDFRequest }
	 */
	public JaxbAlertsCreateUDFRequest createJaxbAlertsCreateUDFRequest() {
		return new JaxbAlertsCreateUDFRequest();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsFocalsExcludeTable }
	 */
	public JaxbMetricThresholdsFocalsExcludeTable createJaxbMetricThresholdsFocalsExcludeTable() {
		return new JaxbMetricThresholdsFocalsExcludeTable();
	}

	/**
	 * Create an instance of {@link JaxbTrending }
	 */
	public JaxbTrending createJaxbTrending() {
		return new JaxbTrending();
	}

	/**
	 * Create an instance of {@link JaxbUpdateAlertsGeneralSettingsResponce }
	 */
	public JaxbUpdateAlertsGeneralSettingsResponce createJaxbUpdateAlertsGeneralSettingsResponce() {
		return new JaxbUpdateAlertsGeneralSettingsResponce();
	}

	/**
	 * Create an instance of {@link JaxbMetricThresholdsLicensesTable }
	 */
	public JaxbMetricThresholdsLicensesTable createJaxbMetricThresholdsLicensesTable() {
		return new JaxbMetricThresholdsLicensesTable();
	}

	/**
	 * Create an instance of {@link JaxbAlertsInstanceNameFilter }
	 */
	public JaxbAlertsInstanceNameFilter createJaxbAlertsInstanceNameFilter() {
		return new JaxbAlertsInstanceNameFilter();
	}

	/**
	 * Create an instance of {@link JaxbGetMetricActionsDetails }
	 */
	public JaxbGetMetricActionsDetails createJaxbGetMetricActionsDetails() {
		return new JaxbGetMetricActionsDetails();
	}

}
