/*
 * Turns query result rows about response time per location into per-technology percentage
 * breakdowns for the dashboard data model. getPredefinedQueryName and setSpecificParams choose the
 * query and its parameters. populateRowAndAddToList folds each result row into a per-location
 * accumulator in transactionsMap. populateFinalize turns those accumulators into items in
 * returnList, and getDataModelResult stores that list in the model given to setDataModel, so
 * setDataModel must be called before getDataModelResult. Both collections belong to the instance
 * and are never cleared here, so reusing an instance keeps adding to earlier results.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_locationsResponseBreakdown;

import org.jdom.Element;

public class LocationsResponseBreakdownManager extends AbstractDashboardTableRequestHandler {

    /**
     * populateRowAndAddToList declares a local variable ID that hides this constant inside that
     * method.
     */
    protected static final String ID = "id";
    protected static final String EXECUTIONS = "EXECUTIONS";
    protected static final String RESPONSE_TIME = "RESPONSE_TIME";
    /**
     * Output items: populateFinalize and addDummyData fill it, and getDataModelResult hands it to
     * the model.
     */
    ArrayList<tpm_dashboard_locationsResponseBreakdown> returnList = new ArrayList<tpm_dashboard_locationsResponseBreakdown>();
    /**
     * Per-location accumulator keyed by the LOCATION_ID text of the result rows.
     */
    HashMap<String, ResposeBreakdownTransaction> transactionsMap = new HashMap<String, ResposeBreakdownTransaction>();
    /**
     * Set by setDataModel; getDataModelResult dereferences it, so a NullPointerException results
     * if it was never set.
     */
    tpm_dashboard__dataModel model;

    LocationsResponseBreakdownManager() {
	}

    protected tpm_dashboard__dataModel getDataModelResult() {
		model.setLocationsResponseBreakdown(returnList);
		return model;
    }

    protected void setDataModel(tpm_dashboard__dataModel model) {
		this.model = model;
	}

    /**
     * cacheMode 1 selects the query that reads group tables by name prefix; any other value
     * selects the query built on the GRP_TBL subquery from setSpecificParams. groupingType does
     * not affect the choice.
     */
    protected String getPredefinedQueryName(int groupingType) {

        return cacheMode == 1 ?  "getSMT2TimeBreakdownForLocations" : "getSMT2TimeBreakdownForLocationsUsingTables";
	}

    /**
     * Grouping values 1, 2 and 3 map to URL, page and transaction as the case labels say; any
     * other value adds no parameters. With cacheMode 1, only a table-name prefix and an entity
     * prefix letter are set.
     */
    protected void setSpecificParams(int groupingType, Hashtable<String, String> parameters) {

        if (cacheMode == 1) {

            switch (groupingType) {
		    case 1: // url
                    parameters.put ("table_name", "PW_WWRU_ROOT_URLS_GRP_");
                    parameters.put("entity_prefix", "U");
		    	break;

		    case 2: // page
                    parameters.put("table_name", "PW_WWRP_ROOT_PAGES_GRP_");
                    parameters.put("entity_prefix", "P");
		    	break;

		    case 3: // transaction
                    parameters.put("table_name", "PW_WWRT_ROOT_TITLES_GRP_");
                    parameters.put("entity_prefix", "T");
		    	break;
		}
        } else {

            // Otherwise each case supplies a derived table that maps INGD_ID to SMT_HASH and skips
            // lookup rows marked deleted, plus fix_id_value and a quoted front_tech literal. URL
            // grouping uses an empty fix id and 'WS'; page and transaction use -1 and 'WC'.
            switch (groupingType) {
                case 1: // url
                    parameters.put(
                            "GRP_TBL",
                            "(SELECT WWAG_INGD_ID INGD_ID, WWUL_SMT_HASH SMT_HASH FROM PW_WWAG_URL_GRP, PW_WWUL_URL_LOOKUP "
                                    + "WHERE WWUL_ID = WWAG_WWUL_ID AND WWUL_DELETED = 'F' GROUP BY WWAG_INGD_ID, WWUL_SMT_HASH)");
                    parameters.put("fix_id_value", "");
                    parameters.put("front_tech", "'WS'");
                    break;

                case 2: // page
                    parameters
                            .put("GRP_TBL",
                                    "(SELECT WWBT_INGD_ID INGD_ID, WWPL_SMT_HASH SMT_HASH FROM PW_WWBT_BUSINESS_TRAN_GRP, PW_WWPL_PAGE_LOOKUP "
                                            + "WHERE WWPL_ID = WWBT_WWPL_ID AND WWPL_DELETED = 'F' GROUP BY WWBT_INGD_ID, WWPL_SMT_HASH)");
                    parameters.put("fix_id_value", "-1");
                    parameters.put("front_tech", "'WC'");
                    break;

                case 3: // transaction
                    parameters
                            .put("GRP_TBL",
                                    "(SELECT WWTG_INGD_ID INGD_ID, WWPL_SMT_HASH SMT_HASH FROM PW_WWTG_TRANSACTION_GRP, PW_WWPL_PAGE_LOOKUP "
                                            + "WHERE WWPL_ID = WWTG_WWPL_ID AND WWPL_DELETED = 'F' GROUP BY WWTG_INGD_ID, WWPL_SMT_HASH)");
                    parameters.put("fix_id_value", "-1");
                    parameters.put("front_tech", "'WC'");
                    break;
            }
        }
	}

    /**
     * Folds one result row into its location's accumulator, which is created on first sight. Rows
     * with the same LOCATION_ID merge, so a location with rows for several technologies ends up as
     * one entry that holds each technology's time.
     */
    protected void populateRowAndAddToList(Element row) throws PssInternalException {

        String ID = row.getChildText("LOCATION_ID");

		ResposeBreakdownTransaction transaction = transactionsMap.get(ID);
		if (transaction == null) {
			transaction = new ResposeBreakdownTransaction();
			transaction.setID(ID);
		}

        // Keeps the first non-empty ENV_ID seen for the location, and later rows do not overwrite
        // it.
        if (transaction.getApplicationID() == null || transaction.getApplicationID().equalsIgnoreCase("")) {
            transaction.setApplicationID(row.getChildText("ENV_ID"));
		}

        // RES_REQUESTS is read only while the count is still zero, so later rows of the same
        // location do not add their counts. A missing or non-numeric value throws
        // NumberFormatException.
        if (transaction.getExecutions() == 0) {
            long executions = Long.parseLong(row.getChildText("RES_REQUESTS"));
			transaction.addExecutions(executions);
		}

        String techCode = row.getChildText("TECH_CODE");
        String subTechCode = row.getChildText("SUB_TECH_CODE");

        // The inherited getRealTech result becomes the key under which times add up. The raw
        // TECH_CODE is kept alongside it for the colour lookup.
        String realTechCode = getRealTech(subTechCode, techCode);

        transaction.addTechAndTime(realTechCode, techCode, getTechOrder(realTechCode), Double.valueOf(row.getChildText("RES_TIME")));

		// Needed for newly created entries; for an existing entry it stores the same object again.
		transactionsMap.put(ID, transaction);
	}

    /**
     * Adds four items for one location, with the fixed codes WC, WS, JE and OR and the colours
     * color1 to color4. Each item gets a whole-number response time from 0 to 19 from a
     * clock-seeded generator. The location id is the double's text, so 3 becomes "3.0", and no
     * application id is set.
     */
    public void addDummyData(double id) {

        Random rand = new Random(System.currentTimeMillis());

        tpm_dashboard_locationsResponseBreakdown item = new tpm_dashboard_locationsResponseBreakdown();

        item.setLocationId(Double.toString(id));
        item.setTechnologyCode("WC");
        item.setResponseTime((double) rand.nextInt(20));
        item.setColorCode("color1");
        returnList.add(item);

        item = new tpm_dashboard_locationsResponseBreakdown();

        item.setLocationId(Double.toString(id));
        item.setTechnologyCode("WS");
        item.setResponseTime((double) rand.nextInt(20));
        item.setColorCode("color2");
        returnList.add(item);

        item = new tpm_dashboard_locationsResponseBreakdown();

        item.setLocationId(Double.toString(id));
        item.setTechnologyCode("JE");
        item.setResponseTime((double) rand.nextInt(20));
        item.setColorCode("color3");
        returnList.add(item);

        item = new tpm_dashboard_locationsResponseBreakdown();

        item.setLocationId(Double.toString(id));
        item.setTechnologyCode("OR");
        item.setResponseTime((double) rand.nextInt(20));
        item.setColorCode("color4");
        returnList.add(item);

    }

    /**
     * Emits one item per technology per location, in the order getResponseTimeList gives, each
     * holding that technology's share of the location's total time as a percentage. Example: WC 30
     * and WS 10 with 5 executions give (30/5)/(40/5)*100 = 75 for WC and 25 for WS. The executions
     * cancel out, so they only matter through the zero check.
     */
    protected void populateFinalize() throws PssInternalException {
        for (ResposeBreakdownTransaction bizTransaction : transactionsMap.values()) {
            for (TechResponseBreakdown transActionBreakdown : bizTransaction.getResponseTimeList()) {
                tpm_dashboard_locationsResponseBreakdown item = new tpm_dashboard_locationsResponseBreakdown();
                item.setLocationId(bizTransaction.getID());

                // A dropped entry is logged and its item is discarded, so a location can end up
                // with fewer items than technologies.
                if ((transActionBreakdown.techCode == null) || (bizTransaction.getExecutions() == 0)) {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "transaction ID didnt have either executions or tech code and dropped", null, "LocationsResponseBreakdownManager", "populateFinalize");
                } else {
                    // (technology time sum / executions) / (totalTransactiontime / executions) * 100
                    item.setResponseTime((transActionBreakdown.responseTimeSum / bizTransaction.getExecutions())
                            / (bizTransaction.getTotalTransactionTime() / bizTransaction.getExecutions()) * 100.0);
                    // The reported code is the map key, which is the getRealTech result and not
                    // the raw TECH_CODE.
                    item.setTechnologyCode(transActionBreakdown.subTechCode);
                    item.setColorCode(getTechColor(transActionBreakdown.subTechCode, transActionBreakdown.techCode));
                    item.setApplicationId(bizTransaction.applicationID);
                    returnList.add(item);
                }
            }
        }
	}
	
    protected AbstractDashboardTableRequestHandler getBreakDownManager() {
		return null;
	}

    /**
     * Renders a model's breakdown list as XML for logging, with one Users_N child per item
     * numbered from 1, each holding five fields as text. Every item needs a non-null response
     * time, which holds for items from populateFinalize and addDummyData.
     */
    protected Element getDataAsString(tpm_dashboard__dataModel model) {

        Element logMessage = new Element("Locations_BreakDown");

        int i = 1;
        for (tpm_dashboard_locationsResponseBreakdown trans : model.getLocationsResponseBreakdown()) {
            Element elm = new Element("Users_" + i++);
            elm.addContent(new Element("getApplicationId").setText(trans.getApplicationId()));
            elm.addContent(new Element("getColorCode").setText(trans.getColorCode()));
            elm.addContent(new Element("getTechnologyCode").setText(trans.getTechnologyCode()));
            elm.addContent(new Element("getLocationId").setText(trans.getLocationId()));
            elm.addContent(new Element("getResponseTime").setText(trans.getResponseTime().toString()));

            logMessage.addContent(elm);
        }

        return logMessage;
	}
}
