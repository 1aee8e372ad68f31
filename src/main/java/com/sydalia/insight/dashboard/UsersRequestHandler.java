/*
 * Turns each result row of the per-user dashboard query into a user entry and, for SMT-configured
 * rows, into per-technology response time entries, then builds the query fragments that select,
 * group and filter by user. For each row, populateRowAndAddToList copies identity fields, feeds
 * SLA, execution, hit, web error and volume figures into a BusinessTransaction, and reads back its
 * grades and health. The result is appended to returnList. getDataModelResult creates the model on
 * first call and attaches returnList and breakDownReturnList to it; setDataModel ignores any model
 * passed in. getDataAsString dumps the user list as a JDOM tree for logging.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.dashboard.configuration.ConfigUtils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Hashtable;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_users;
import nuf.tpm.dashboard.model.tpm_dashboard_usersResponseBreakdown;

import org.jdom.Element;

public class UsersRequestHandler extends AbstractDashboardTableRequestHandler {

    
    /**
     * User rows built by populateRowAndAddToList; attached to the model by getDataModelResult.
     */
    ArrayList<tpm_dashboard_users> returnList = new ArrayList<tpm_dashboard_users>();
    /**
     * Per-technology response time entries; only filled for rows whose IS_SMT value is "STC".
     */
    ArrayList<tpm_dashboard_usersResponseBreakdown> breakDownReturnList = new ArrayList<tpm_dashboard_usersResponseBreakdown>();

    @Override
    protected tpm_dashboard__dataModel getDataModelResult() {
        
        // The model is created only on the first call, so every later call returns the same
        // instance with the same two lists.
        if (model == null) {

            model = new tpm_dashboard__dataModel();
            model.setUsers(returnList);
            model.setUsersResponseBreakdown(breakDownReturnList);
        
        }
        return model;
    }

    @Override
    protected String getPredefinedQueryName(int groupingType) {
        // The same query name is returned for every grouping type; the grouping only changes the
        // parameters set in setSpecificParams.
        return "getRightTableDataOnGroup";
    }

    @Override
    protected void populateRowAndAddToList(Element row) throws PssInternalException {

        String temp = row.getChildText("EXECUTIONS");
        // Rows with an empty EXECUTIONS value produce neither a user entry nor breakdown entries.
        if ( temp.equals("") ) {
            
            return;
        }
        
        tpm_dashboard_users item = new tpm_dashboard_users();
        
        String appId = row.getChildText("INEN_ID");
        item.setApplicationId(appId);
        item.setApplicationName(row.getChildText("INEN_NAME"));
        // The group id is filled with nodeId only when parentId is empty; otherwise it is an empty
        // string.
        item.setApplicationGroupId((parentId.equals("")) ? nodeId : "");
        item.setApplicationSmartLink(row.getChildText("IS_SMT"));
        item.setAppTierId(Double.valueOf(row.getChildText("INAP_ID")));
        item.setDescription("");
        
        BusinessTransaction user = 
            new BusinessTransaction(row.getChildText("USER_ID"),
                                    appId,
                                    row.getChildText("USER_NAME"));
        
        String redSla;
        String yellowSla;
        String greenSla;
        
        // "T" selects the configured default health values; any other value makes the thresholds
        // and weights come from the row and be parsed as integers.
        boolean useDefault = row.getChildText("BIZTRAN_HEALTH_USE_DEFAULT").equals("T");
        if(useDefault) {
            
            ConfigUtils.HealthValues healthValues = ConfigUtils.getInstance().getDefaultHealthValues();
            user.setHealthCalculationType("PERCENTILE");
            user.setGyThreshold(healthValues.getGyThreshold());
            user.setYrThreshold(healthValues.getYrThreshold());
            user.setSlaHealthWeight(healthValues.getSlaWeight());
            user.setWebErrorHealthWeight(healthValues.getWebErrorWeight());
        }
        else {
            user.setHealthCalculationType(row.getChildTextTrim("BIZTRAN_HEALTH_TYPE"));
            user.setGyThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_GY")));
            user.setYrThreshold(Integer.parseInt(row.getChildText("BIZTRAN_SLA_YR")));
            user.setSlaHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_SLA_PERCENT_IN_HEALTH")));
            user.setWebErrorHealthWeight(Integer.parseInt(row.getChildText("BIZTRAN_WEB_ERRORS_PERCENT")));
        }
        
        redSla = row.getChildText("BIZTRAN_SLA_SEVERE");
        yellowSla = row.getChildText("BIZTRAN_SLA_WARNING");
        greenSla = row.getChildText("BIZTRAN_SLA_OK");
        
        // Each empty SLA column becomes 0.0f instead of being parsed, so a row with no SLAs passes
        // three zeros.
        user.addSlas((redSla.equals("")) ? 0.0f : Float.parseFloat(redSla),
                     (yellowSla.equals("")) ? 0.0f : Float.parseFloat(yellowSla),
                     (greenSla.equals("")) ? 0.0f : Float.parseFloat(greenSla));
        
        temp = row.getChildText("EXECUTIONS");
        // The numeric columns use the same rule: an empty string counts as 0.0.
        user.addExecutions((temp.equals("")) ? 0.0 : Double.parseDouble(temp)); 
        
        temp = row.getChildText("HIT_SUM");
        user.addHitSum((temp.equals("")) ? 0.0 : Double.parseDouble(temp));
        
        temp = row.getChildText("BIZTRAN_WEB_ERRORS");
        user.addWebErrors((temp.equals("")) ? 0.0 : Double.parseDouble(temp));
        
        String volume = row.getChildText("VOLUME");    
        user.addVolume((volume.equals("")) ? 0.0: Double.valueOf(volume));
        
        // The user id is read back from the BusinessTransaction and parsed as a double, so USER_ID
        // must hold a numeric string.
        item.setUserId(Double.valueOf(user.getId()));
        item.setSmartLinkUserId(row.getChildTextTrim("SMT_USER_ID"));
        item.setUserName(user.getName());
        
        temp = row.getChildText("AVG_PER_VIEW_RESPONSE_TIME");
        // Unlike the counters above, a missing average response time becomes NaN rather than 0.
        item.setAvgTime((temp.equals("")) ? Double.NaN : Double.valueOf(temp));
        item.setGroupType(row.getChildText("BIZ_TRAN_GRP_TYPE"));
        item.setResponseTimeBreakdown(row.getChildText("RES_TIME_SUM"));
        
        // SLA breach, web error percentage, health and indicator are all computed by the
        // BusinessTransaction from the values added above.
        item.setSlaBreach(user.getSlaGrade());
        item.setVolume(user.getVolume());
        item.setPercentageWebError(user.getWebErrorsGrade());
        item.setHealth(user.getHealthValue());
        item.setHealthIndication(user.getHealthIndicator()); 
        
        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG,"Added data to user: " , user ,"UsersRequestHandler.java","populateRowAndAddToList");
        
        returnList.add(item);
        
        String isSmtConfigured = row.getChildText("IS_SMT");
        // The null check comes first, so a row without an IS_SMT child simply skips the breakdown.
        if (isSmtConfigured != null && isSmtConfigured.equals("STC")) {
            
            // Technologies are visited in techOrderList order, and techCodeMap gives the row
            // column that holds each technology's average time.
            for (int i = 0; i < techOrderList.size(); i++) {
                String techCode = techOrderList.get(i);
                String queryColumn = techCodeMap.get(techCode);
                
                tpm_dashboard_usersResponseBreakdown breakdownItem = new tpm_dashboard_usersResponseBreakdown();
                temp = row.getChildText(queryColumn);
                // An empty column becomes NaN. NaN is not equal to 0, so it passes the check
                // below; only an exact zero skips the entry.
                Double techResTimeAvgVal = (temp.equals("")) ? Double.NaN : Double.valueOf(temp);

                if(techResTimeAvgVal != 0) {
                    breakdownItem.setSmartLinkUserId(user.getId());
                    breakdownItem.setResponseTime(techResTimeAvgVal);
                    breakdownItem.setTechnologyCode(techCode);
                    // The technology code is passed as both arguments to getTechColor.
                    breakdownItem.setColorCode(getTechColor(techCode, techCode));
                    breakdownItem.setApplicationId(appId);
                    
                    breakDownReturnList.add(breakdownItem);
                }
            }
        }       
    }

    @Override
    protected void populateFinalize() {
        
    }

    @Override
    protected void setSpecificParams(int groupingType, Hashtable<String, String> parameters) {
        
        // The select clause ends with a comma, and its user name and id expressions are repeated
        // unchanged in group_by_clause. Null names show as '(No User)', and a null hash is
        // replaced by the fixed number written here.
        parameters.put("select_clause",
                       "{pss nvl(USERS.TPAU_NAME,'(No User)')} USER_NAME,{pss nvl(USERS.TPAU_HASH,3837911307449794559)} USER_ID, {pss nvl(USERS.TPAU_HASH,3837911307449794559)} SMT_USER_ID,");

        // The ~summaryLevel~ marker is replaced by summaryLevel to choose the summary statistics
        // table, which is outer-joined to the users table on the user hash.
        String fromClause = ("{pss outer(PW_TPTN_GROUP_STATS_~summaryLevel~ SUMMARY, " + 
                          "PW_TPAU_APPLICATION_USER USERS, USERS.TPAU_HASH = SUMMARY.TPTN_USER_ID)}").replaceAll("~summaryLevel~", summaryLevel);
            
        parameters.put("from_clause_client", fromClause);                       
        
        parameters.put("join_clause_client","SUMMARY.TPTN_GRP_ID = BZTRAN_IN_ENV.ISBA_INGD_ID");
        
        parameters.put("group_by_clause",
                       "{pss nvl(USERS.TPAU_NAME,'(No User)')} " +
                       ",{pss nvl(USERS.TPAU_HASH,3837911307449794559)}");
        
        // 1 maps to URL/A, 2 to PAGE/BT and 3 to TITLE/P_T; any other value leaves Entity and
        // GroupType unset.
        if (3 == groupingType) {
            parameters.put("Entity","TITLE");
            parameters.put("GroupType","P_T");
        } else if (2 == groupingType) {
            parameters.put("Entity","PAGE");
            parameters.put("GroupType","BT");
        } else if (1 == groupingType) {
            parameters.put("Entity","URL");
            parameters.put("GroupType","A");
        }
        
    }

    @Override
    protected void setDataModel(tpm_dashboard__dataModel model) {
        //do nothing.
    }

    /**
     * Entries are named User_1, User_2 and so on in list order. The numeric fields go through
     * toString, so each of them must be non-null on every user.
     */
    @Override
    protected Element getDataAsString(tpm_dashboard__dataModel model) {
        
        int i = 1;
        Element logMessage = new Element("Users");
        Element elm;

        for (tpm_dashboard_users trans : model.getUsers()) {

            elm = new Element("User_" + i++);
            
            elm.addContent(new Element("getApplicationGroupId").setText(trans.getApplicationGroupId()));
            elm.addContent(new Element("getApplicationId").setText(trans.getApplicationId()));
            elm.addContent(new Element("getApplicationName").setText(trans.getApplicationName()));
            elm.addContent(new Element("getApplicationSmartLink").setText(trans.getApplicationSmartLink()));
            elm.addContent(new Element("getUserName").setText(trans.getUserName()));
            elm.addContent(new Element("getDescription").setText(trans.getDescription()));
            elm.addContent(new Element("getGroupType").setText(trans.getGroupType()));
            elm.addContent(new Element("getHealthIndication").setText(trans.getHealthIndication()));
            elm.addContent(new Element("getResponseTimeBreakdown").setText(trans.getResponseTimeBreakdown()));
            elm.addContent(new Element("getTreeUniqueId").setText(trans.getTreeUniqueId()));
            elm.addContent(new Element("getAppTierId").setText(trans.getAppTierId().toString()));
            elm.addContent(new Element("getAvgTime").setText(trans.getAvgTime().toString()));
            elm.addContent(new Element("getUserId").setText(trans.getUserId().toString()));
            elm.addContent(new Element("getHealth").setText(trans.getHealth().toString()));
            elm.addContent(new Element("getPercentageWebError").setText(trans.getPercentageWebError().toString()));
            elm.addContent(new Element("getSlaBreach").setText(trans.getSlaBreach().toString()));
            elm.addContent(new Element("getVolume").setText(trans.getVolume().toString()));

            logMessage.addContent(elm);
        }
        return logMessage;
    }
}
