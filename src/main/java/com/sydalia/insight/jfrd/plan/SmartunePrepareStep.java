package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.jfrd.Jdictionary.FieldClass;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.analyzer.SmartuneContextAnalyzer;
import com.sydalia.insight.jfrd.analyzer.SqlQuery;
import com.sydalia.insight.jfrd.analyzer.UnionQuery;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.jfrd.request.Query;
import com.sydalia.insight.jfrd.request.SavvyCondition;
import com.sydalia.insight.jfrd.request.SavvyConditions;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.insight.jfrd.request.TimeRange;
import com.sydalia.insight.shared.SmartuneConstants;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Prepare step of phase I: builds the PW query that inserts the matching
 * path ids into the temp table.
 */

public class SmartunePrepareStep extends Step
{
	/**
	 * Outer query for the current buildSql call, replaced on each call; buildNoDrillQuery writes
	 * into it, so it must exist before that method runs.
	 */
	private SqlQuery phaseISqlQuery;
	/**
	 * Holds the bind variables of whichever branch built the query; they are passed unchanged to
	 * addQuery.
	 */
	private List bindVars = new ArrayList();
	
	public SmartunePrepareStep() throws InsightException
	{
		super();
	}

	/**
	 * Generate PW query.
	 *
	 * @param insightRequest - The request object.
	 * @param sequenceNumber - Number of current query.
	 * @throws InsightException
	 */
	@Override
	public void buildSql(InsightRequest insightRequest, int sequenceNumber) throws InsightException
	{
		boolean isOverTime = insightRequest.isOverTimeExist();
		HashMap queries = new HashMap();
		boolean isNewPhaseI = false;
		// Must run first: buildNoDrillQuery and buildOrUpdateNewPhaseISqlQuery read insightRequest
		// and sequenceNumber from the base class.
		super.buildSql(insightRequest, sequenceNumber);
		try
		{
			phaseISqlQuery = new SqlQuery(true);
			if(!insightRequest.getHeader().anyConditionsExist())
				buildNoDrillQuery();
			else if(!isNewPhaseI) 
			{
				new SmartuneContextAnalyzer(insightRequest, sequenceNumber, null, "all-apptiers").setContext(phaseISqlQuery);
				bindVars = phaseISqlQuery.getBindVars();
			}
			else 
			{
				UnionQuery unionQuery = new  UnionQuery();
				List headerConditionsList = insightRequest.getHeader().getSavvyConditionsList();
				SavvyConditions savviesConditions;
				List savvyConditions;
				for (int i = 0; i < headerConditionsList.size(); i++) {
					savviesConditions = (SavvyConditions)headerConditionsList.get(i);
					savvyConditions = new ArrayList(); 
					if(savviesConditions.getFilterConditions()!=null)
						savvyConditions.addAll(savviesConditions.getFilterConditions());
					if(savviesConditions.getTreeConditions()!=null)
						savvyConditions.addAll(savviesConditions.getTreeConditions());
				    Iterator condIterator = savvyConditions.listIterator();
					while(condIterator.hasNext())
				    {
					  SavvyCondition currSavvyCond = (SavvyCondition)condIterator.next(); 
					  buildOrUpdateNewPhaseISqlQuery(queries, currSavvyCond);
				    }
				}
				Iterator itQueries = queries.values().iterator();
				while(itQueries.hasNext())
			    {
					SqlQuery currentQuery = (SqlQuery)itQueries.next();
					unionQuery.addQueryToUnion(currentQuery);
				}
				// Each apptier contributes one grouped subquery, so a path id can appear at most
				// once per subquery in this union.
				phaseISqlQuery.addToFrom("(" + unionQuery.formatUnionQuery(false) + ")");
				phaseISqlQuery.addToSelect(EnhancedString.upper("path_id"), "path_id");								
				phaseISqlQuery.addToGroupBy(EnhancedString.upper("path_id"));
				// A path id survives only if every apptier subquery returned it; with two
				// apptiers, COUNT(*) must equal 2.
				phaseISqlQuery.addToHaving("COUNT(*) = " + String.valueOf(queries.size()));
				bindVars = unionQuery.getBindVars();
			}

			phaseISqlQuery.addToSelect(String.valueOf(sequenceNumber),"ISTT_SEQUENCE");
			// String.valueOf gives "true" or "false", and the first letter is upper-cased, so the
			// column gets the quoted literal 'T' or 'F'.
			phaseISqlQuery.addToSelect("'" + EnhancedString.upper(String.valueOf(isOverTime).substring(0,1)) + "'", "ISTT_ISOVERTIME");
			String stringSqlQuery = phaseISqlQuery.formatSqlQuery();
			// Keeps everything after the first seven characters, the length of a leading "SELECT
			// ", and prefixes the INSERT with "select distinct" instead.
			stringSqlQuery = "INSERT INTO PS_ISTT_TEMP_TABLE select distinct " + stringSqlQuery.substring(7);
			// Fills the ~summary~ placeholder left in table names, such as PW_WSSC_VIEW_~summary~
			// from buildNoDrillQuery, with the header's summary level.
			stringSqlQuery = StringUtils.replaceString(stringSqlQuery, "~summary~", TimeUtils.getTableSummaryLevel(insightRequest.getHeader().getSummaryLevel()));
			MetaDataBuilder metaData = new MetaDataBuilder(-1, 0, 10000);
			addQuery(stringSqlQuery, "phase1 over time " + isOverTime, bindVars, metaData);
		}
		catch (Exception e)
		{
		 	// Any failure is wrapped under message 3010007, including an InsightException or a
		 	// NumberFormatException from buildNoDrillQuery.
		 	throw new InsightException(new PsiLogMsg("3010007"), e);
		}
	}

	/**
	 * Finds or creates the subquery for the condition's service id and adds the condition to it. A
	 * new subquery selects and groups by path_id, filters on the apptier id and bounds the time
	 * range. Later conditions for the same service id only add their predicate and join table.
	 */
	private void buildOrUpdateNewPhaseISqlQuery(HashMap queries, SavvyCondition savvyCondition) throws InsightException{
		SqlQuery sqlQuery = null;
		Object[] keys = queries.keySet().toArray();
        String strApptierId;
        int apptierId = savvyCondition.getServiceId();
		// Linear scan of the keys; if no key matches, sqlQuery stays null and a new subquery is
		// created below.
		for (int i = 0; i < keys.length; i++)
		{
			Integer key = (Integer) keys[i];
			if(key.intValue()==apptierId)
				sqlQuery = (SqlQuery) queries.get(keys[i]);
		}
		
		String savvyName = savvyCondition.getSavvyName();
		String techId = savvyName;
		// WWINS, WWWEB and WWWEB_WWINS share the WS tables, so the table id becomes "WSSC". Any
		// other savvy name is used as is, for example "XX" gives "XXSC".
		if (savvyName.equals("WWINS") | savvyName.equals("WWWEB") | savvyName.equals("WWWEB_WWINS"))
			techId = "WS";
		if(sqlQuery==null)
		{
			sqlQuery = new SqlQuery(true);
			queries.put(new Integer(apptierId), sqlQuery);
			FieldClass groupIdField = Jdictionary.getInstance().getFieldsData("path_id", savvyName, insightRequest.doWeUseCorolation());
			String pathId  = StringUtils.replaceString(groupIdField.value, "~table-id~", techId + "SC");
			sqlQuery.addToSelect(pathId, "path_id");
			sqlQuery.addToFrom(StringUtils.replaceString(groupIdField.table, "~table-id~", techId + "SC"));
			FieldClass apptierIdField = Jdictionary.getInstance().getFieldsData("apptier_id_for_corolation", savvyName, insightRequest.doWeUseCorolation());
			strApptierId  = StringUtils.replaceString(apptierIdField.value,"~table-id~",techId + "SC");
			sqlQuery.addToWhere(strApptierId +"="+apptierId);
			sqlQuery.addToGroupBy(pathId);
			
			FieldClass timeRangeField = Jdictionary.getInstance().getFieldsData("time_range", savvyName, insightRequest.doWeUseCorolation());
			TimeRange tr = insightRequest.getTimeRangeValue();
			String timePredicate = StringUtils.replaceString("~timestamp~ >= ~from-time~ AND ~timestamp~ < ~to-time~", "~timestamp~", timeRangeField.value);
			timePredicate = StringUtils.replaceString(timePredicate, "~from-time~", "?");
			timePredicate = StringUtils.replaceString(timePredicate, "~to-time~", "?");
			// The two placeholders become ? markers, so the bind variables below must be added in
			// this order: from, then to.
			sqlQuery.addToWhere(timePredicate);
			sqlQuery.addToBindVars(tr.getFrom(), "timestamp");
			sqlQuery.addToBindVars(tr.getTo(), "timestamp");
		}
		
		Predicate predicate = savvyCondition.getPredicate();
		FieldClass condtitionField;
		condtitionField = Jdictionary.getInstance().getFieldsData(predicate.getColumn(), savvyName, insightRequest.doWeUseCorolation());
		sqlQuery.addToWhere(StringUtils.replaceString(predicate.getFormatedPredicate(savvyName, false, insightRequest.doWeUseCorolation(), false), "~table-id~", techId + "SC"));
		String condTable = condtitionField.table;
		// A condition on the fact table is joined through the same table that supplies path_id,
		// with its ~table-id~ resolved.
		if(condTable.equals("fact"))
		{
			FieldClass groupIdField = Jdictionary.getInstance().getFieldsData("path_id", savvyName, insightRequest.doWeUseCorolation());
			condTable = StringUtils.replaceString(groupIdField.table, "~table-id~", techId + "SC");
		}
		sqlQuery.addToFrom(condTable,condtitionField.outerJoinTable,StringUtils.replaceString(condtitionField.whereCond,"~table-id~", techId + "SC"));
		sqlQuery.addToWhere(StringUtils.replaceString(condtitionField.whereCond,"~table-id~",techId + "SC"));
	}
	
	/**
	 * Builds one union member per distinct path-id expression among SPR-technology sources. Each
	 * member selects the path id, sequence and over-time flag from the source's view, limited to
	 * the time range and the apptier condition. The union is aliased nodrill as the outer query's
	 * source.
	 */
	private void buildNoDrillQuery() throws InsightException
	{
		List corolationApptiers = new ArrayList();
		UnionQuery unionQuery = new  UnionQuery();
		Iterator dataQueriesItr = insightRequest.getdataQueries().iterator();
		while (dataQueriesItr.hasNext())
		{
			Query query = ((DataQuery)dataQueriesItr.next()).getQuery();
			Predicate predicate = (Predicate)query.getWhereClause().get(0);
			// The first value of the first where predicate is the apptier. parseInt normalises it,
			// so "07" gives alias "A7", and non-numeric text throws.
			String apptierValue = String.valueOf(Integer.parseInt(String.valueOf(predicate.getValue()[0])));
			String tableAlias = "A" + apptierValue;
			Iterator sourcesItr = query.getFromClause().iterator();
			
			while (sourcesItr.hasNext())
			{
				String source = ((Source)sourcesItr.next()).getObject();
				if (SmartuneConstants.getInstance().isSprTechnology(source))
				{
					FieldClass groupIdField = Jdictionary.getInstance().getFieldsData("path_id", source);
					String apptierKey = SmartuneContextAnalyzer.corolationPatterns(groupIdField.value, source, tableAlias);
					// Skips a source whose path-id expression was already added, so the union
					// holds no duplicate member for it.
					if (!corolationApptiers.contains(apptierKey))
					{
						corolationApptiers.add(apptierKey);
						SqlQuery sqlQuery = new SqlQuery(true);
						sqlQuery.addToSelect(SmartuneContextAnalyzer.corolationPatterns(groupIdField.value, source, tableAlias),EnhancedString.upper("path_id"));
						sqlQuery.addToSelect(String.valueOf(sequenceNumber),"ISTT_SEQUENCE");
						sqlQuery.addToSelect("'" + EnhancedString.upper(String.valueOf(insightRequest.isOverTimeExist()).substring(0,1)) + "'", "ISTT_ISOVERTIME");
						// Sources starting with "WW" map to "WS", so "WWWEB" reads from
						// PW_WSSC_VIEW_~summary~ with the alias appended.
						sqlQuery.addToFrom(StringUtils.replaceString("PW_~tech~SC_VIEW_~summary~", "~tech~", source.startsWith("WW") ? "WS" : source)  + " " + tableAlias);
						SmartuneContextAnalyzer.addTimeRange(insightRequest, source, tableAlias, sqlQuery);
						FieldClass condField = Jdictionary.getInstance().getFieldsData(predicate.getColumn() + "_sprphase1" , source);
						sqlQuery.addToFrom(condField.table);
						sqlQuery.addToWhere(SmartuneContextAnalyzer.corolationPatterns(condField.whereCond, source, tableAlias));
						// Both placeholders receive the same apptier value.
						sqlQuery.replaceQueryPattern("~apptier-id~", apptierValue);
						sqlQuery.replaceQueryPattern("~env-id~", apptierValue);
						unionQuery.addQueryToUnion(sqlQuery);
					}
				}
			}//source
		}//query
		// The outer select adds path_id here, and buildSql then adds the sequence and over-time
		// columns to it.
		phaseISqlQuery.addToFrom("(" + unionQuery.formatUnionQuery(false) + ") nodrill");	
		phaseISqlQuery.addToSelect(EnhancedString.upper("path_id"), "path_id");
		bindVars = unionQuery.getBindVars();
	}
}
