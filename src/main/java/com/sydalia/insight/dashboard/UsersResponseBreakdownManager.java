/*
 * Builds per-user response time breakdowns by technology from the SMT2 breakdown query.
 * populateRowAndAddToList merges each row into a ResposeBreakdownTransaction keyed by USER_ID in
 * transactionsMap. After all rows are read, populateFinalize turns each technology's summed time
 * into a percentage of that user's total time and appends the results to returnList. setDataModel
 * must supply the shared model before getDataModelResult attaches returnList to it. cacheMode
 * decides between a query over cached grouping tables and one that builds the grouping table
 * inline, and groupingType picks the tables and prefixes.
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
import nuf.tpm.dashboard.model.tpm_dashboard_usersResponseBreakdown;

import org.jdom.Element;

public class UsersResponseBreakdownManager extends AbstractDashboardTableRequestHandler {
  
    ArrayList<tpm_dashboard_usersResponseBreakdown> returnList = new ArrayList<tpm_dashboard_usersResponseBreakdown>();
    HashMap<String,ResposeBreakdownTransaction> transactionsMap = new HashMap<String,ResposeBreakdownTransaction>();
    tpm_dashboard__dataModel model;

    protected static final String ID = "id";
    protected static final String EXECUTIONS = "EXECUTIONS";
    protected static final String RESPONSE_TIME = "RESPONSE_TIME";

    /**
     * Package-private, so only classes in this package can create the manager.
     */
    UsersResponseBreakdownManager() {

        
    }

    @Override
    protected tpm_dashboard__dataModel getDataModelResult() {
        
        // model is set only by setDataModel, so it must have been called first; otherwise this
        // line fails on a null model.
        model.setUsersResponseBreakdown(returnList);
        return model;
    }

    @Override
    protected void setDataModel(tpm_dashboard__dataModel model) {
        this.model = model;
    }

    @Override
    protected String getPredefinedQueryName(int groupingType) {
        
        // cacheMode 1 selects the query over the cached grouping tables; any other value selects
        // the query that takes GRP_TBL.
        if(cacheMode == 1) {
            return "getSMT2TimeBreakdownForUsers";

        }
        return "getSMT2TimeBreakdownForUsersUsingTables";

    }

    @Override
    protected void setSpecificParams(int groupingType, Hashtable<String, String> parameters) {
        
        // Only grouping types 1 (URLs), 2 (pages) and 3 (titles) set parameters; any other value
        // adds none.
        if(cacheMode == 1) {
            switch (groupingType) {
            case 1:
                parameters.put("table_name", "PW_WWRU_ROOT_URLS_GRP_");
                parameters.put("entity_prefix", "U");
                break;
            case 2:
                parameters.put("table_name", "PW_WWRP_ROOT_PAGES_GRP_");
                parameters.put("entity_prefix", "P");
                break;
            case 3:
                parameters.put("table_name", "PW_WWRT_ROOT_TITLES_GRP_");
                parameters.put("entity_prefix", "T");
                break;

        }
        }
        else {
            
            // The front_tech values include their own single quotes so they can stand as string
            // literals in the query. URLs use an empty fix_id_value, while pages and titles use
            // "-1".
            switch (groupingType) {
                case 1:

                    parameters.put("GRP_TBL", "(SELECT WWAG_INGD_ID INGD_ID, WWUL_SMT_HASH SMT_HASH FROM PW_WWAG_URL_GRP, "+
                                              "PW_WWUL_URL_LOOKUP WHERE WWUL_ID = WWAG_WWUL_ID AND WWUL_DELETED = 'F' GROUP BY "+
                                              "WWAG_INGD_ID, WWUL_SMT_HASH)");
                    parameters.put("fix_id_value", "");
                    parameters.put("front_tech", "'WS'");
                    break;
                case 3:
                    parameters.put("GRP_TBL", "(SELECT WWTG_INGD_ID INGD_ID, WWPL_SMT_HASH SMT_HASH FROM PW_WWTG_TRANSACTION_GRP, PW_WWPL_PAGE_LOOKUP WHERE WWPL_ID = WWTG_WWPL_ID AND WWPL_DELETED = 'F' GROUP BY WWTG_INGD_ID, WWPL_SMT_HASH)");
                    parameters.put("fix_id_value", "-1");
                    parameters.put("front_tech", "'WC'");
                    break;
                case 2:
                    parameters.put("GRP_TBL", "(SELECT WWBT_INGD_ID INGD_ID, WWPL_SMT_HASH SMT_HASH FROM PW_WWBT_BUSINESS_TRAN_GRP, "+
                                               "PW_WWPL_PAGE_LOOKUP WHERE WWPL_ID = WWBT_WWPL_ID AND WWPL_DELETED = 'F' GROUP BY "+
                                               "WWBT_INGD_ID, WWPL_SMT_HASH)");
                    parameters.put("fix_id_value", "-1");
                    parameters.put("front_tech", "'WC'");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void populateRowAndAddToList(Element row) throws PssInternalException {
        // This local String shadows the static ID constant within this method.
        String ID = row.getChildText("USER_ID");
        ResposeBreakdownTransaction transaction = transactionsMap.get(ID);
        if(transaction == null)
        {
            transaction = new ResposeBreakdownTransaction();
            transaction.setID(ID);
        }
        // The application id comes from the first row for the user that carries one; later rows do
        // not overwrite it.
        if(transaction.getApplicationID() == null || transaction.getApplicationID().equalsIgnoreCase(""))
        {
            transaction.setApplicationID(row.getChildText("ENV_ID"));
        }
        
        // The execution count is added only while it is still zero. The user's other technology
        // rows do not add it again, so it is not multiplied by the number of rows.
        if (transaction.getExecutions() == 0) {
            long executions = Long.parseLong(row.getChildText("RES_REQUESTS"));
            transaction.addExecutions(executions);
        }
                
        String techCode = row.getChildText("TECH_CODE");
        String subTechCode = row.getChildText("SUB_TECH_CODE");
        // The sub-technology and technology codes are resolved to one code, which also sets the
        // display order passed to addTechAndTime.
        String realTechCode = getRealTech(subTechCode, techCode);
        
        transaction.addTechAndTime(realTechCode,techCode,getTechOrder(realTechCode),Double.valueOf(row.getChildText("RES_TIME")));
        // The put is needed for a new transaction; for an existing one it stores the same object
        // again.
        transactionsMap.put(ID, transaction);

    }
    
    public void addDummyData(double id)
    {
        // Seeded from the clock, so two calls within the same millisecond produce the same times.
        // nextInt(20) gives whole numbers from 0 to 19.
        Random rand = new Random(System.currentTimeMillis());
        String strID = Double.toString(id);
        tpm_dashboard_usersResponseBreakdown item = new tpm_dashboard_usersResponseBreakdown();
        item.setSmartLinkUserId(strID);
        item.setTechnologyCode("WC");
        item.setResponseTime((double)rand.nextInt(20));
        item.setColorCode("color1");
        returnList.add(item);
        
        item = new tpm_dashboard_usersResponseBreakdown();
        item.setSmartLinkUserId(strID);
        item.setTechnologyCode("WS");
        item.setResponseTime((double)rand.nextInt(20));
        item.setColorCode("color2");
        returnList.add(item);
        
        item = new tpm_dashboard_usersResponseBreakdown();
        item.setSmartLinkUserId(strID);
        item.setTechnologyCode("JE");
        item.setResponseTime((double)rand.nextInt(20));
        item.setColorCode("color3");
        returnList.add(item);
        
        item = new tpm_dashboard_usersResponseBreakdown();
        item.setSmartLinkUserId(strID);
        item.setTechnologyCode("OR");
        item.setResponseTime((double)rand.nextInt(20));
        item.setColorCode("color4");
        returnList.add(item);      

    }

    @Override
    protected void populateFinalize()  throws PssInternalException{
        for(ResposeBreakdownTransaction transaction : transactionsMap.values() )
        {
            for(TechResponseBreakdown transActionBreakdown : transaction.getResponseTimeList())
            {
                tpm_dashboard_usersResponseBreakdown item = new tpm_dashboard_usersResponseBreakdown();
                item.setSmartLinkUserId(transaction.getID());
                // Entries with no technology code are dropped, and so are all entries of a user
                // with zero executions. This also keeps the divisions below from dividing by a
                // zero execution count.
                if(transActionBreakdown.techCode == null || transaction.getExecutions() == 0)
                {
                    PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "transaction ID didnt have either executions or tech code and dropped",
                            null, "UsersResponseBreakdownManager", "populateFinalize");
                    continue;
                }

                // Both averages are divided by the same execution count, so the result is the
                // technology's share of total time in percent. For example, sum 30, total 120 and
                // executions 10 give 3 / 12 * 100 = 25.
                item.setResponseTime(transActionBreakdown.responseTimeSum / transaction.getExecutions() 
                                     / (transaction.getTotalTransactionTime() / transaction.getExecutions()) * 100);
                // The entry's technology code is the stored subTechCode, while the colour lookup
                // uses both codes.
                item.setTechnologyCode(transActionBreakdown.subTechCode);
                item.setColorCode(getTechColor(transActionBreakdown.subTechCode,transActionBreakdown.techCode));
                item.setApplicationId(transaction.applicationID);
                returnList.add(item);
            }
        }

    }

    protected AbstractDashboardTableRequestHandler getBreakDownManager() {
        return null; //do nothing
    }
    
    @Override
    protected Element getDataAsString(tpm_dashboard__dataModel model) {
        
        int i = 1;
        Element logMessage = new Element("Users_BreakDown");
        Element elm;

        // Reads the breakdown list of the model passed in, which is not necessarily the returnList
        // attached by getDataModelResult.
        for (tpm_dashboard_usersResponseBreakdown trans : model.getUsersResponseBreakdown()) {

            elm = new Element("User_" + i++);

            elm.addContent(new Element("getApplicationId").setText(trans.getApplicationId()));
            elm.addContent(new Element("getColorCode").setText(trans.getColorCode()));
            elm.addContent(new Element("getTechnologyCode").setText(trans.getTechnologyCode()));
            elm.addContent(new Element("getSmartLinkUserId").setText(trans.getSmartLinkUserId()));
            // getResponseTime is converted with toString, so every entry in the list must have a
            // response time set.
            elm.addContent(new Element("getResponseTime").setText(trans.getResponseTime().toString()));

            logMessage.addContent(elm);
        }
        return logMessage;
    }

}
