/*
 * Groups rows from a predefined time-breakdown query by numeric GROUP_ID, summing response time
 * per technology for each group, then turns each technology entry into a percentage-of-total item
 * for the dashboard model. The query name and its parameters depend on cacheMode and on the
 * grouping type. Rows are gathered in bizTransactionsMap by populateRowAndAddToList (or
 * addDummyData), and populateFinalize turns them into returnList items. getDataModelResult
 * attaches returnList to the model, so setDataModel must be called first or model is null.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_biztransactionsResponseBreakdown;

import org.jdom.Element;

public class BizTransactionResponseTimeBreakdownManager extends AbstractDashboardTableRequestHandler
{
    protected static final String ID                   = "id";
    protected static final String EXECUTIONS           = "EXECUTIONS";
    protected static final String RESPONSE_TIME        = "RESPONSE_TIME";

    /**
     * Output rows; only populateFinalize adds to it, and nothing here clears it, so it accumulates
     * across calls on the same instance.
     */
    ArrayList<tpm_dashboard_biztransactionsResponseBreakdown> returnList = new ArrayList<tpm_dashboard_biztransactionsResponseBreakdown>();
    /**
     * Keyed by the Double parsed from GROUP_ID, so texts such as "5" and "5.0" land on the same
     * transaction.
     */
    HashMap<Double, ResposeBreakdownTransaction> bizTransactionsMap = new HashMap<Double, ResposeBreakdownTransaction>();
    tpm_dashboard__dataModel model;
    
    BizTransactionResponseTimeBreakdownManager()
    {
    }
    @Override
    protected tpm_dashboard__dataModel getDataModelResult()

    {
        // The list is attached as is, so it only holds items once populateFinalize has run.
        model.setBiztransactionsResponseBreakdown(returnList);
        return model;
    }
   
    @Override
    protected void setDataModel(tpm_dashboard__dataModel model)
    {
        this.model = model;
    }
    
    @Override
    protected String getPredefinedQueryName(int groupingType)
    {
		// Only cacheMode 1 selects the cached query; any other value uses the table-based variant.
		if (cacheMode == 1)
		{
			return "getSMT2TimeBreakdownForBiztran";
		}
		else
		{
			return "getSMT2TimeBreakdownForBiztranUsingTables";
		}
	}
    
    @Override
    protected void setSpecificParams(int groupingType, Hashtable<String, String> parameters) 
    {
    	// Cache mode supplies a table-name prefix and an entity prefix, the table mode a grouping
    	// subquery; grouping types other than 1, 2 and 3 add no parameters in either mode.
    	if (cacheMode == 1)
		{
	    	switch(groupingType)
	        {
	            case 1: 
	            {
	                parameters.put("table_name", "PW_WWRU_ROOT_URLS_GRP_");
	                parameters.put("entity_prefix", "U");
	                break;
	            }
	            case 2:
	            {
	                parameters.put("table_name", "PW_WWRP_ROOT_PAGES_GRP_");
	                parameters.put("entity_prefix", "P");
	                break;
	            }
	            case 3:
	            {
	                parameters.put("table_name", "PW_WWRT_ROOT_TITLES_GRP_");
	                parameters.put("entity_prefix", "T");
	                break;
	            }
	            default:
					break;
	        }
		}
		else
		{
	    	switch(groupingType)
	        {
	            case 1: 
	            {
					parameters.put("GRP_TBL", "(SELECT WWAG_INGD_ID INGD_ID, WWUL_SMT_HASH SMT_HASH "
			    			  + "FROM PW_WWAG_URL_GRP, PW_WWUL_URL_LOOKUP "
			    			  + "WHERE WWUL_ID = WWAG_WWUL_ID "
			    			  + "AND WWUL_DELETED = 'F' "
			    			  + "GROUP BY WWAG_INGD_ID, WWUL_SMT_HASH)");
	                // The URL grouping passes an empty fix_id_value and 'WS', the two page-based
	                // groupings pass -1 and 'WC'; the quotes are part of the value.
	                parameters.put("fix_id_value", "");
	                parameters.put("front_tech", "'WS'");
	                break;
	            }
	            case 2:
	            {
	                parameters.put("GRP_TBL", "(SELECT WWBT_INGD_ID INGD_ID, WWPL_SMT_HASH SMT_HASH "
			    			  + "FROM PW_WWBT_BUSINESS_TRAN_GRP, PW_WWPL_PAGE_LOOKUP "
			    			  + "WHERE WWPL_ID = WWBT_WWPL_ID "
			    			  + "AND WWPL_DELETED = 'F' "
			    			  + "GROUP BY WWBT_INGD_ID, WWPL_SMT_HASH)");
	                parameters.put("fix_id_value", "-1");
	                parameters.put("front_tech", "'WC'");
	                break;
	            }
	            case 3:
	            {
	                parameters.put("GRP_TBL", "(SELECT WWTG_INGD_ID INGD_ID, WWPL_SMT_HASH SMT_HASH "
			    			  + "FROM PW_WWTG_TRANSACTION_GRP, PW_WWPL_PAGE_LOOKUP "
			    			  + "WHERE WWPL_ID = WWTG_WWPL_ID "
			    			  + "AND WWPL_DELETED = 'F' "
			    			  + "GROUP BY WWTG_INGD_ID, WWPL_SMT_HASH)");
	                parameters.put("fix_id_value", "-1");
	                parameters.put("front_tech", "'WC'");
	                break;
	            }
	            default:
					break;
	        }
		}
    }

    @Override
    protected void populateRowAndAddToList(Element row) throws PssInternalException 
    {
    	// A missing or non-numeric GROUP_ID makes this throw before any state changes.
    	Double ID = Double.valueOf(row.getChildText("GROUP_ID"));
        ResposeBreakdownTransaction transaction = bizTransactionsMap.get(ID);
        
        if(transaction == null)
        {
            transaction = new ResposeBreakdownTransaction();
            // The original text is kept as the ID; populateFinalize parses it back into a double.
            transaction.setID(row.getChildText("GROUP_ID"));
        }
        // The first non-empty ENV_ID seen for a group is kept and later rows don't overwrite it.
        if (transaction.getApplicationID() == null || transaction.getApplicationID().equalsIgnoreCase(""))
           transaction.setApplicationID(row.getChildText("ENV_ID"));
        
        // we need to set executions only once
        if (transaction.getExecutions() == 0)
        {
			// The guard tests for zero, not for a first row: if a group's first row has
			// RES_REQUESTS 0, the count is taken from the next row instead.
			long executions = Long.parseLong(row.getChildText("RES_REQUESTS"));
			transaction.addExecutions(executions);	
		}
        
        String techCode = row.getChildText("TECH_CODE");
        String subTechCode = row.getChildText("SUB_TECH_CODE");
        // The resolved code is the key and sort order for the time entry; the raw techCode is
        // stored with it so populateFinalize can pick the color.
        String realTechCode = getRealTech(subTechCode, techCode);
        
        transaction.addTechAndTime(realTechCode, techCode, getTechOrder(realTechCode), Double.valueOf(row.getChildText("RES_TIME")));
        // Needed for a new transaction; for an existing one it re-stores the same object.
        bizTransactionsMap.put(ID, transaction);
    }
    /**
     * Gives a group one execution and five technology entries, each with a random time from 0 to
     * 19. The seed is the current millisecond, so two calls within the same millisecond produce
     * the same times.
     */
    public void addDummyData(double id,String appID) throws PssInternalException 
    {
        Random rand = new Random(System.currentTimeMillis());
        
        Double ID = id;
        ResposeBreakdownTransaction bizTransaction = bizTransactionsMap.get(ID);
        
        if (bizTransaction == null)
        {
            bizTransaction = new ResposeBreakdownTransaction();
            bizTransaction.setID(Double.toString(ID));
        }
        
        if (bizTransaction.getExecutions() == 0)
        {
			long executions = 1;
			bizTransaction.addExecutions(executions);			
		}
        bizTransaction.setApplicationID(appID);
        
    	String techCode1 = "WC";
    	String techCode2 = "WS";
        String techCode3 = "JE";
        String techCode4 = "TU";
        String techCode5 = "OR";
        // The display orders 1 to 5 are fixed here rather than taken from getTechOrder, with WC
        // and WS under WW, JE and TU under JE, and OR under DB.
        bizTransaction.addTechAndTime(getRealTech(techCode1, "WW"), "WW", 1, rand.nextInt(20));
        bizTransactionsMap.put(ID, bizTransaction);
        bizTransaction.addTechAndTime(getRealTech(techCode2, "WW"), "WW", 2, rand.nextInt(20));
        bizTransactionsMap.put(ID, bizTransaction);
        bizTransaction.addTechAndTime(getRealTech(techCode3, "JE"), "JE", 3, rand.nextInt(20));
        bizTransactionsMap.put(ID, bizTransaction);
        bizTransaction.addTechAndTime(getRealTech(techCode4, "JE"), "JE", 4, rand.nextInt(20));
        bizTransactionsMap.put(ID, bizTransaction);
        bizTransaction.addTechAndTime(getRealTech(techCode5, "DB"), "DB", 5, rand.nextInt(20));
        bizTransactionsMap.put(ID, bizTransaction);
    }
    
      
    @Override
    protected void populateFinalize() throws PssInternalException 
    {
    	// Each technology entry of each transaction becomes one output item.
    	Iterator<ResposeBreakdownTransaction> itr = bizTransactionsMap.values().iterator();
         while(itr.hasNext())
         {
             ResposeBreakdownTransaction bizTransaction = itr.next();
             List<TechResponseBreakdown> breakdownTechList = bizTransaction.getResponseTimeList();
             Iterator<TechResponseBreakdown> iterator2 =  breakdownTechList.iterator();
             while(iterator2.hasNext())
             {
                 TechResponseBreakdown transActionBreakdown = iterator2.next();
                 tpm_dashboard_biztransactionsResponseBreakdown item = new tpm_dashboard_biztransactionsResponseBreakdown();
                 item.setBizTransactionId(Double.parseDouble(bizTransaction.getID()));
                 // Entries with no tech code, or whose transaction has zero executions, are logged
                 // and dropped, which also avoids dividing by zero executions.
                 if (transActionBreakdown.techCode != null && bizTransaction.getExecutions() != 0)
                 {
					 // The tech's average time per execution is divided by the transaction's
					 // average total time, times 100, which gives the tech's percentage share of
					 // the total.
					 double responseTime = ((transActionBreakdown.responseTimeSum / bizTransaction.getExecutions()) / (bizTransaction.getTotalTransactionTime() / bizTransaction.getExecutions())) * 100;
					 item.setResponseTime(responseTime);
					 // The reported technology is the resolved code, while the color depends on
					 // both the resolved and the raw code.
					 item.setTechnologyCode(transActionBreakdown.subTechCode);
					 item.setColorCode(getTechColor(transActionBreakdown.subTechCode, transActionBreakdown.techCode));
					 item.setApplicationId(bizTransaction.applicationID);
					 returnList.add(item);
	             }
	             else
	             {
					PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "bizTransaction ID didnt have either executions or tech code and dropped", null, "BizTransactionResponseTimeBreakdownManager", "populateFinalize");
				}
             }
         }
    }

    /**
     * This handler has no nested breakdown manager.
     */
    protected AbstractDashboardTableRequestHandler getBreakDownManager()
    {
        return null;
    }


    @Override
    protected Element getDataAsString(tpm_dashboard__dataModel model)
    {
        Element elm;
        // Builds a log tree with one numbered child per item, such as BizTransaction_1 and
        // BizTransaction_2, each holding the five item fields as text.
        Element logMessage = new Element("BizTransactions_BreakDown");
        int i = 1;
        for(tpm_dashboard_biztransactionsResponseBreakdown trans : model.getBiztransactionsResponseBreakdown())
        {
            elm = new Element("BizTransaction_"+i++);
            elm.addContent(new Element("getApplicationId").setText(trans.getApplicationId()));
            elm.addContent(new Element("getColorCode").setText(trans.getColorCode()));
            elm.addContent(new Element("getTechnologyCode").setText(trans.getTechnologyCode()));
            elm.addContent(new Element("getBizTransactionId").setText(trans.getBizTransactionId().toString()));
            elm.addContent(new Element("getResponseTime").setText(trans.getResponseTime().toString()));
            logMessage.addContent(elm);
        }
        return logMessage;
    }
}
