/*
 * Builds the context conditions for SPRUI queries. Every source is accepted, but only conditions
 * on ROOT_ columns or group ids pass the filter. For each accepted condition, addCondition
 * registers the dictionary's tables and join conditions on the given SqlQuery and returns the
 * condition text. Lookup conditions are built by addConditionApptierScope. All other types go
 * through addConditionAllApptiersScope, which prefixes an apptier id equality when the condition
 * has a tuning apptier.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.jfrd.request.SavvyCondition;

/**
 * Add the context for the sprtt queries
 */
public class SpruiContextAnalyzer extends ContextAnalyzer {
    
	/**
	 * Constructor
	 * @param insightRequest
	 * @param sequenceNumber
	 * @param currQuery
	 * @param currSource
	 */
	public SpruiContextAnalyzer(InsightRequest insightRequest,
			int sequenceNumber, DataQuery currQuery, String currSource) 
    throws InsightException{
	    
		super(insightRequest, sequenceNumber, currQuery, currSource);
		
	} // Constructor
    
	protected boolean toAddSource(String condSource){

		return true;

	} // toAddSource

	protected boolean toAddCondition(SavvyCondition cond){
        
        // For example, "ROOT_USER_NAME" passes through the ROOT_USER prefix and "WAVE_GROUP_ID"
        // through the _GROUP_ID suffix. Any other column is rejected.
        if(cond.getPredicate().getColumn().startsWith("ROOT_ACTIVITY_ID") ||
           cond.getPredicate().getColumn().startsWith("ROOT_APPTIER_ID")  ||
           cond.getPredicate().getColumn().startsWith("ROOT_LOCATION")    ||
           cond.getPredicate().getColumn().startsWith("ROOT_INSTANCE_ID") ||
           cond.getPredicate().getColumn().startsWith("ROOT_USER")     ||
           cond.getPredicate().getColumn().endsWith("_GROUP_ID"))
        	return true;
        else 
        	return false;

	} // toAddCondition

    /**
     * Generate a condition for sprui (ssnw with bviews)
     */
    protected String addCondition(int condType,String condSource,
    							  SavvyCondition cond,SqlQuery paramSqlQuery) 
    throws InsightException{

        // An empty source falls back to the source this analyzer was built for.
        if(condSource.equals(""))
            condSource = currSource;
        
        // For example, "WWWEB" becomes "WWWEB_SPRUI", while "WWWEB_SPRUI" is left unchanged.
        // Dictionary lookups below always use the SPRUI-suffixed name.
        if(!condSource.endsWith("SPRUI"))
            condSource += "_SPRUI";

        // If the dictionary has a "<column>_PREDICATE" entry for this source, the predicate's
        // column is renamed in place, for example ROOT_USER to ROOT_USER_PREDICATE. The condition
        // object therefore keeps the new name for the rest of this method.
        String fieldName = cond.getPredicate().getColumn() + "_PREDICATE";
        
        if(Jdictionary.getInstance().fieldsDataExists(fieldName, condSource))
            cond.getPredicate().setColumn(fieldName);

        //e.g. field = path_id 
        QueryField queryField = Jdictionary.getInstance().getPatern(cond.getPredicate().getColumn(),condSource,false);
        
        //(path_id,tbl_x_perf_id,fct_perf_user_jn_tmp.root_internal_instance_id (a.name=B.name))
        paramSqlQuery.addToFrom(queryField.getDictionaryField().table,queryField.getDictionaryField().outerJoinTable,queryField.getDictionaryField().whereCond);
 
        //(fct_perf_user_jn_tmp.root_internal_instance_id=108)
        paramSqlQuery.addToWhere(queryField.getDictionaryField().whereCond);

        //add the apptier table & where
        if(cond.getServiceId() > 0){
        	
        	// Only a positive service id brings in the apptier table and its join.
        	QueryField apptierField = getApptierField(condSource);
        	
            paramSqlQuery.addToFrom(apptierField.getDictionaryField().table,apptierField.getDictionaryField().outerJoinTable,apptierField.getDictionaryField().whereCond);
	        
	        paramSqlQuery.addToWhere(apptierField.getDictionaryField().whereCond);
	    }

        // Both branches return the condition text, while table and join additions go straight into
        // paramSqlQuery.
        String formattedCond = "";
        
        // The result is negated: false from getConditionScope, meaning a lookup condition, selects
        // the single-apptier builder.
        if(!getConditionScope(condType,condSource,cond))
            formattedCond += addConditionApptierScope(condSource,cond);
        else
            formattedCond += addConditionAllApptiersScope(condSource,cond);

        return formattedCond;
        
    } // addCondition
    
    /**
     * Returns true if the condition is all apptiers condition,
     * otherwise false
     */
    protected boolean getConditionScope(int condType,String condSource,SavvyCondition cond)
    throws InsightException{
    	
        //treat wave as with in the apptier   
        if(condType == CONDITION_TYPE_LOOKUP)
        	return false;
        else
        	return true;
        	
    } // getConditionScope
    
    /**
     * Build the condition when the scope is all apptier
     */
    protected String addConditionAllApptiersScope(String condSource,SavvyCondition cond) 
    throws InsightException{
        
    	Predicate predicate = cond.getPredicate();

        // The predicate is given this analyzer's data query as parent only when it has none,
        // before it is formatted.
        if(predicate.getParentDataQuery() == null)
            predicate.setParentDataQuery(currQuery);
    	
        String formatedCond  = null;
        
        //if there is no tuning apptier add the condition if it's not perspective query
        if(cond.getServiceId() == 0){
	        
	        formatedCond = predicate.getFormatedPredicate(condSource,false,insightRequest.doWeUseCorolation(),"",false);
	        
        } else {	    
        	
        	QueryField apptierField = getApptierField(condSource);
	    	
            // With service id 3, the result is "<apptier id field> = 3 AND <formatted predicate>".
            formatedCond = apptierField.getDictionaryField().value + " = " + cond.getServiceId();

            formatedCond += " AND " + predicate.getFormatedPredicate(condSource,false,insightRequest.doWeUseCorolation(),"",false);
        
        }
		    
	    return formatedCond;
        
    } // addConditionAllApptiersScope

    /**
     * Returns the dictionary field of the apptier
     */
    protected QueryField getApptierField(String condSource)throws InsightException{
        // The apptier pattern is looked up with the request's corolation flag, whereas the field
        // lookup in addCondition passes false.
        return Jdictionary.getInstance().getPatern("ROOT_APPTIER_ID",condSource,insightRequest.doWeUseCorolation());
    } // getApptierField

} // class SpruiContextAnalyzer
