package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.jfrd.Jdictionary.FieldClass;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.SavvyCondition;
import com.sydalia.insight.jfrd.request.TimeRange;
import com.sydalia.insight.shared.SmartuneConstants;

import java.util.ArrayList;
import java.util.List;

/***
 * Add the context for sprtt queries..
 * 
 * In UPR and Upl the query structure is as follow for each source we should have table alias the coralation is done by agent id for the rest by activity id..
 * 
 * SELECT agent.WWAGT_ID, sum(WF_RESP_COUNT_LOAD) FROM PW_WW_SC_VIEW_TABLE a, PW_WW_VIEW b, PW_WW_AGT_DIM agent WHERE agent.WWAGT_PW_KEY =
 * a.WWSC_APPTIER_KEY AND WWPRM_NAME || '_'|| WWPRM_TYPE = 'PERCLENTTYPE_PER.CLIENT.TYPE' and b.WWAPT_PW_KEY = a.WWSC_APPTIER_KEY AND
 * a.WWSC_TIME_STAMP = b.WW_TIME_STAMP and WWAPT_TIER_ID = 1 AND WWSC_TIME_STAMP >= 1337950800 AND WWSC_TIME_STAMP < 1338037200 GROUP BY
 * agent.WWAGT_ID, b.WWAPT_NAME || '->' || b.WWAPT_APP_INST_NAME || ':'|| b.WWAPT_MESS_NAME ORDER BY 2 DESC LIMIT 10
 * 
 * Add the context for the inner query (WW_SC.. ) the outer query will be created outside the context (after the tech context),see class addcontextTechCond in queryAnalyzer..
 * 
 * Samples of different context, before regex: (.[^_]+_)PATH_ID_GROUP_ID_PREDICATE: 1. Apptier X (1,3,4,5) ->
 * PATH_ID_GROUP_ID(apptier) 2. Agent (2,3,6,7) -> PATH_ID_GROUP_ID(wave) 3. Apptier + Agent(3,7) -> PATH_ID_GROUP_ID(apptier) +
 * PATH_ID_GROUP_ID(wave)
 */
public class SmartuneContextAnalyzer extends ContextAnalyzer {
	
	
	/**
	 * Holds, per request analyzer instance, the correlation keys already joined, in order; index 0
	 * is the key others join to.
	 */
	private List corolationApptiers = new ArrayList();
	
	/**
	 * Constructor
	 * @param insightRequest
	 * @param sequenceNumber
	 * @param currQuery
	 * @param currSource
	 * @throws InsightException
	 */
	public SmartuneContextAnalyzer(InsightRequest insightRequest, int sequenceNumber,
			DataQuery currQuery, String currSource) throws InsightException {
		super(insightRequest, sequenceNumber, currQuery, currSource);

	}

	
	/***
	 * Generate a condition for smartune
	 * @param condType
	 * @param condSource
	 * @param cond
	 * @param paramSqlQuery
	 * @return
	 * @throws InsightException
	 */
	protected String addCondition(int condType, String condSource, SavvyCondition cond, SqlQuery paramSqlQuery) throws InsightException {
		
		//getting a unique alias 
		String tableAlias = "A"+cond.getServiceId(); 
		
		//coralationId = agent->table_agent_id, apptier->table_app_id
		FieldClass groupIdField = Jdictionary.getInstance().getFieldsData("path_id",condSource);
	
		//e.g. table_agent_id = 	
		String apptierKey = corolationPatterns(groupIdField.value,condSource,tableAlias);
		
		/**
		 * add table with the select before we insert db connects as they always have the same agent
		 * e.g. match|A1.PATH_ID DIMENSION agent0,PW_WWWEB_SC_VIEW agent0_1 --> match|A6.PATH_ID ---------DB_CONNTECT---------,PW_WWDBC_SC_VIEW agent0_6
		 */
		if(!corolationApptiers.contains(apptierKey)){
			
			// Only the first new key reaches the select and group by; each later key is joined to
			// the first.
			corolationApptiers.add(apptierKey);
			
			paramSqlQuery.addToFrom(corolationPatterns(("PW_~tech~SC_VIEW_~summary~"),condSource,tableAlias) + " " + tableAlias);//( e.g. PW_WWWEB_SC_VIEW_F ) + space + alias
			
			if(corolationApptiers.size() == 1){
			
				paramSqlQuery.addToSelect(apptierKey,null);
				paramSqlQuery.addToGroupBy(apptierKey);
			}
			else{
				// add join for the b.PATH_ID = a.PATH_ID 
				paramSqlQuery.addToWhere((String)corolationApptiers.get(0) + '='  + apptierKey);//( e.g. agent0_1.path_id  = agent0_6.path_id) 
			}
		
			// Time bounds are added once per joined table, as two bind variables in from, to
			// order.
			addTimeRange(insightRequest,condSource,tableAlias,paramSqlQuery);
			
		}
		
		//e.g. path_id
		FieldClass apptierIdField = Jdictionary.getInstance().getFieldsData("apptier_id_for_corolation",condSource);
		
		//e.g ( agent0_1.path_id =
		String formattedCond = "(" + corolationPatterns(apptierIdField.value,condSource,tableAlias) + " = "+cond.getServiceId();

		// e.g. activity_name_predicate = 
		//activity_name_predicate=abcd predicate is prepared per tables & field in the dictionary
		FieldClass condtitionField = Jdictionary.getInstance().getFieldsData(cond.getPredicate().getColumn(),condSource);

		//table_predicate =abcd 
		//goes to the table & field of the given predicate and prepare it!
		String whereCond = corolationPatterns(cond.getPredicate().getFormatedPredicate(condSource,false,true,false),condSource,tableAlias);
		
		// if we have other predicates we should add where & table
		// the field is not for the agent or webapp 
		if(condtitionField.table!=null && !condtitionField.table.equals("none") && !condtitionField.table.equals("fact")){
			
			paramSqlQuery.addToFrom(corolationPatterns(condtitionField.table,condSource,tableAlias));
			
			paramSqlQuery.addToWhere(corolationPatterns(condtitionField.whereCond,condSource,tableAlias));
		
		}

		// Result shape: "(<apptier id> = <service id> AND <predicate>)".
		formattedCond += " AND " + whereCond +")";
		
		return formattedCond;
		
	}
	
	
	/***
	 * Add the tiem range condition
	 * @param insightRequest
	 * @param condSource
	 * @param tableAlias
	 * @param paramSqlQuery
	 * @throws InsightException 
	 */
	public static void addTimeRange(InsightRequest insightRequest, String condSource, String tableAlias, SqlQuery paramSqlQuery) throws InsightException {
		
		// Uses "?" placeholders; the bind variables must be added in the same order as they
		// appear.
		FieldClass timeRangeField = Jdictionary.getInstance().getFieldsData("time_range",condSource, insightRequest.doWeUseCorolation());

		TimeRange tr = insightRequest.getTimeRangeValue();
		
		//replace the dictionary field with "? "
		String timePredicate = StringUtils.replaceString("~timestamp~ >= ~from-time~ AND ~timestamp~ < ~to-time~", "~timestamp~",timeRangeField.value);
		
		timePredicate = StringUtils.replaceString(timePredicate, "~from-time~", "?");
		
		timePredicate = StringUtils.replaceString(timePredicate, "~to-time~", "?");
	
		paramSqlQuery.addToWhere(corolationPatterns(timePredicate,condSource,tableAlias));
	
		paramSqlQuery.addToBindVars(tr.getFrom(),"timestamp");
		
		paramSqlQuery.addToBindVars(tr.getTo(),"timestamp");
		
		int hourGroupId = insightRequest.getHeader().gethourGroupId();
		
		// -1 means no hour group filter.
		if(hourGroupId != -1){
			
			FieldClass hgField = Jdictionary.getInstance().getFieldsData("hour_group_id",condSource);
			
			paramSqlQuery.addToWhere(corolationPatterns(hgField.value,condSource,tableAlias));
		}

	}


	/***
	 * Returns if the source for smartune is supported
	 * @param condSource
	 * @return
	 * @throws InsightException
	 */
	protected boolean toAddSource(String condSource)throws InsightException {
		return SmartuneConstants.getInstance().isSprTechnology(condSource);
	}


	/**
	 * Always true, every condition is added
	 */
	protected boolean toAddCondition(SavvyCondition cond) {
		return true;
	}
	

	/**
	 * Replace all patterns related to smartune
	 * @param toReplace
	 * @param condSource
	 * @param tableAlias
	 * @return
	 */
	public static String corolationPatterns(String toReplace,String condSource,String tableAlias){
		
		// All web sources share the "WS" prefix, so "~tech~" becomes "WS" for WWINS, WWWEB and
		// WWWEB_WWINS.
		if(condSource.equals("WWINS") || condSource.equals("WWWEB") || condSource.equals("WWWEB_WWINS"))
			condSource = "WS";
		
		// "~tech~AC" is replaced first; replacing "~tech~" first would leave "WSAC" instead of
		// "WSSC".
		String result = StringUtils.replaceString(toReplace,"~tech~AC",condSource+"SC");
		
		result = StringUtils.replaceString(result,"~tech~",condSource);
		
		result = StringUtils.replaceString(result,"~table-id~",tableAlias+"."+condSource+"SC");
		
		return result;
	}



} // SmartuneContextAnalyzer
