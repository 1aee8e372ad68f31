/*
 * Fills the dashboard locations table. Each result row of the right-table query becomes a
 * tpm_dashboard_locations entry, and a row marked STC also yields per-technology response time
 * breakdown entries. setSpecificParams supplies the SQL clauses that group the group stats by
 * location, and populateRowAndAddToList runs per row, appending to the two instance lists.
 * getDataModelResult wraps those lists in the inherited model the first time it is asked, and
 * getDataAsString renders the collected locations as an XML element.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.dashboard.configuration.ConfigUtils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Hashtable;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_locations;
import nuf.tpm.dashboard.model.tpm_dashboard_locationsResponseBreakdown;

import org.jdom.Element;

public class LocationsRequestHandler extends AbstractDashboardTableRequestHandler {

	/**
	 * Location entries appended by populateRowAndAddToList and handed to the model.
	 */
	ArrayList<tpm_dashboard_locations> returnList = new ArrayList<tpm_dashboard_locations>();

	/**
	 * Per-technology response time entries, filled only for rows whose IS_SMT is STC.
	 */
	ArrayList<tpm_dashboard_locationsResponseBreakdown> breakDownReturnList = new ArrayList<tpm_dashboard_locationsResponseBreakdown>();
	@Override
	protected tpm_dashboard__dataModel getDataModelResult() {
		// The model is created once and given these two lists; later calls return the same object.
		if (model == null) {
			model = new tpm_dashboard__dataModel();
			model.setLocations(returnList);
			model.setLocationsResponseBreakdown(breakDownReturnList);
		}

	return model;
	}

	@Override
	protected String getPredefinedQueryName(int groupingType) {
		// Every grouping type uses the same query; setSpecificParams is what varies it.
		return "getRightTableDataOnGroup";
	}



    @Override
    protected void populateRowAndAddToList(Element row) throws PssInternalException {

		// Rows with an empty EXECUTIONS value are skipped entirely and produce neither a location
		// nor breakdown entries.
		if (!row.getChildText("EXECUTIONS").equals("")) {
		tpm_dashboard_locations item = new tpm_dashboard_locations();
		String appId = row.getChildText("INEN_ID");
		item.setApplicationId(appId);
		item.setApplicationName(row.getChildText("INEN_NAME"));
		// parentId and nodeId are inherited; the group id is filled in only when there is no
		// parent.
		item.setApplicationGroupId(parentId.equals("") ? nodeId : "");
		item.setApplicationSmartLink(row.getChildText("IS_SMT"));
		item.setAppTierId(Double.valueOf(row.getChildText("INAP_ID")));
		item.setDescription("");
		// BusinessTransaction collects the raw counts added below and derives the SLA grade, web
		// error grade and health shown in the item.
		BusinessTransaction location = new BusinessTransaction(row.getChildText("LOCATION_ID"), appId,
				row.getChildText("LOCATION_NAME"));

		// When BIZTRAN_HEALTH_USE_DEFAULT is T, the configured default thresholds and weights
		// apply with PERCENTILE calculation; otherwise they come from the row, where an empty or
		// non-numeric value makes parseInt throw NumberFormatException.
		boolean useDefault = row.getChildText("BIZTRAN_HEALTH_USE_DEFAULT").equals("T");
		if (useDefault) {
			ConfigUtils.HealthValues healthValues = ConfigUtils.getInstance().getDefaultHealthValues();
			location.setHealthCalculationType("PERCENTILE");
			location.setGyThreshold(healthValues.getGyThreshold());
			location.setYrThreshold(healthValues.getYrThreshold());
			location.setSlaHealthWeight(healthValues.getSlaWeight());
			location.setWebErrorHealthWeight(healthValues.getWebErrorWeight());
		} else {
			location.setHealthCalculationType(row.getChildTextTrim("BIZTRAN_HEALTH_TYPE"));
			location.setGyThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_GY")));
			location.setYrThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_YR")));

			location.setSlaHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_SLA_PERCENT_IN_HEALTH")));
			location.setWebErrorHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_WEB_ERRORS_PERCENT")));

		}

		// The arguments go in severe, warning, ok order.
		location.addSlas(Float.parseFloat(row.getChildText("BIZTRAN_SLA_SEVERE")),
				Float.parseFloat(row.getChildText("BIZTRAN_SLA_WARNING")),
				Float.parseFloat(row.getChildText("BIZTRAN_SLA_OK")));
		String executions = row.getChildText("EXECUTIONS");

		// Empty counts are taken as zero so they add nothing to the totals.
		location.addExecutions(executions.equals("") ? 0d : Double.parseDouble(executions));
		String hitSum = row.getChildText("HIT_SUM");

		location.addHitSum(hitSum.equals("") ? 0d : Double.parseDouble(hitSum));
                String webErrors = row.getChildText("BIZTRAN_WEB_ERRORS");
				location.addWebErrors(webErrors
						.equals("") ? 0d
								: Double.parseDouble(webErrors));

		String volume = row.getChildText("VOLUME");
		

                location.addVolume(volume.equals("") ? 0d : Double.valueOf(volume));

		item.setLocationId(location.getId());

		item.setLocationName(location.getName());
		String responseTime = row.getChildText("AVG_PER_VIEW_RESPONSE_TIME");

		// A missing average response time is reported as NaN, not zero.
		item.setAvgTime(responseTime.equals("") ? Double.NaN : Double.valueOf(responseTime));
		item.setGroupType(row.getChildText("BIZ_TRAN_GRP_TYPE"));
		item.setResponseTimeBreakdown(row.getChildText("RES_TIME_SUM"));

		// These read values BusinessTransaction derives from the counts added above, so they have
		// to come after the add calls.
		item.setSlaBreach(location.getSlaGrade());
		item.setVolume(location.getVolume());
		item.setPercentageWebError(location.getWebErrorsGrade());
		item.setHealth(location.getHealthValue());
		item.setHealthIndication(location.getHealthIndicator());
		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Added data to location: ", location,
				"LocationsRequestHandler.java", "populateRowAndAddToList");

		returnList.add(item);


                String isSmtConfigured = row.getChildText("IS_SMT");
                // One candidate entry per code in the inherited techOrderList, in that order;
                // techCodeMap gives the result column that holds each technology's average.
                if (isSmtConfigured != null && isSmtConfigured.equals("STC")) {
                        for (int i = 0; i < techOrderList.size(); i++) {
                                String techCode = techOrderList.get(i);

                                String queryColumn = techCodeMap.get(techCode);

                                tpm_dashboard_locationsResponseBreakdown breakdownItem = new tpm_dashboard_locationsResponseBreakdown();
                                String techResponseTimeAvg = row.getChildText(queryColumn);

                                Double techResTimeAvgVal = techResponseTimeAvg.equals("") ? Double.NaN : Double.valueOf(techResponseTimeAvg);
                                // Zero averages are left out; an empty column becomes NaN, and
                                // since NaN compares unequal to zero those entries are kept.
                                if (techResTimeAvgVal != 0d) {
                                        breakdownItem.setLocationId(location.getId());
                                        breakdownItem.setResponseTime(techResTimeAvgVal);
                                        breakdownItem.setTechnologyCode(techCode);

                                        breakdownItem.setColorCode(getTechColor(techCode, techCode));
                                        breakdownItem.setApplicationId(appId);

					breakDownReturnList.add(breakdownItem);
                                }
                        }

		}

		}

	}

    @Override
    protected void populateFinalize() {

    }

	@Override
	protected void setSpecificParams(int groupingType,
			Hashtable<String, String> parameters) {
		// When the outer join finds no location, the name falls back to (No Location) and the id
		// to a fixed number; the group by repeats these expressions so such rows form one group.
		parameters.put("select_clause","{pss nvl(LOCATIONS.INLD_NAME,'(No Location)')} LOCATION_NAME,{pss nvl(LOCATIONS.INLD_ID,"
				+ "3837911307449794559" + ")} LOCATION_ID,");
		// The summary level is validated before it is spliced into the table name.
		parameters.put("from_clause_client","{pss outer(PW_TPTN_GROUP_STATS_~summaryLevel~ SUMMARY, PS_INLD_LOCATION_DEFS LOCATIONS, SUMMARY.TPTN_LOCATION_ID = LOCATIONS.INLD_ID AND LOCATIONS.INLD_DELETED = 'F')}"
				.replace("~summaryLevel~", checkSummaryLevel(summaryLevel)));
		parameters.put("join_clause_client","SUMMARY.TPTN_GRP_ID = BZTRAN_IN_ENV.ISBA_INGD_ID");
		parameters.put("group_by_clause","{pss nvl(LOCATIONS.INLD_NAME,'(No Location)')}," +
				"{pss nvl(LOCATIONS.INLD_ID," + "3837911307449794559" + ")}");
		// 3 = title, 2 = page, 1 = URL grouping
		if( 3 == groupingType)
		{
			// Type 3 means TITLE; a grouping type other than 3, 2 or 1 leaves Entity and GroupType
			// unset.
			parameters.put("Entity","TITLE");
			parameters.put("GroupType","P_T");
		}
		else if ( 2 == groupingType)
		{
			parameters.put("Entity","PAGE");
			parameters.put("GroupType","BT");
		}
		else if ( 1 == groupingType)
		{
			parameters.put("Entity","URL");
			parameters.put("GroupType","A");
		}

	}

	private static String checkSummaryLevel(String aSummaryLevel) {
		// Null, empty or any non-word character throws IllegalArgumentException.
		if (aSummaryLevel == null || !aSummaryLevel.matches("\\w+")) {
			throw new IllegalArgumentException("Unsupported summary level");
		}
		return aSummaryLevel;
	}

	@Override
	protected void setDataModel(tpm_dashboard__dataModel model) {

	}

	@Override
	protected Element getDataAsString(tpm_dashboard__dataModel model) {
		// Produces one child per location, named Location_1, Location_2 and so on, each holding
		// one element per getter with its value as text.
		Element logMessage = new Element("Locations");
        int i = 1;
        for (tpm_dashboard_locations trans : model.getLocations()) {
            Element elm = new Element("Location_" + i++);
            elm.addContent(new Element("getApplicationGroupId").setText(trans.getApplicationGroupId()));
            elm.addContent(new Element("getApplicationId").setText(trans.getApplicationId()));
            elm.addContent(new Element("getApplicationName").setText(trans.getApplicationName()));
            elm.addContent(new Element("getApplicationSmartLink").setText(trans.getApplicationSmartLink()));
            elm.addContent(new Element("getLocationName").setText(trans.getLocationName()));
            elm.addContent(new Element("getDescription").setText(trans.getDescription()));
            elm.addContent(new Element("getGroupType").setText(trans.getGroupType()));
            elm.addContent(new Element("getHealthIndication").setText(trans.getHealthIndication()));
            elm.addContent(new Element("getResponseTimeBreakdown").setText(trans.getResponseTimeBreakdown()));
            elm.addContent(new Element("getTreeUniqueId").setText(trans.getTreeUniqueId()));
            elm.addContent(new Element("getAppTierId").setText(trans.getAppTierId().toString()));
            // An average time stored as NaN appears here as the text NaN.
            elm.addContent(new Element("getAvgTime").setText(trans.getAvgTime().toString()));
            elm.addContent(new Element("getLocationId").setText(trans.getLocationId().toString()));
            elm.addContent(new Element("getHealth").setText(trans.getHealth().toString()));
            elm.addContent(new Element("getPercentageWebError").setText(trans.getPercentageWebError().toString()));
            elm.addContent(new Element("getSlaBreach").setText(trans.getSlaBreach().toString()));
            elm.addContent(new Element("getVolume").setText(trans.getVolume().toString()));
            logMessage.addContent(elm);
        }
        return logMessage;
	}

}
