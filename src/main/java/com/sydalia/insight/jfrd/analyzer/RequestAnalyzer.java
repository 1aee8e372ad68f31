package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.insight.jfrd.request.TimeRange;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.retriever.MetaDataBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives the insight requests and for each data query generate a proper sql query
 */
public class RequestAnalyzer {

	/**
	 * Only read by this class: its data queries, header, time range and top-N drive every
	 * generated query.
	 */
	protected InsightRequest insightRequest;
	/**
	 * Passed unchanged to every query analyzer built here; SmartuneQueryAnalyzer writes it into an
	 * ISTT_SEQUENCE filter.
	 */
	protected int sequenceNumber = 0;

	protected UnionQuery unionQuery = null;
	protected SqlQuery sqlQuery = null;
	/**
	 * Maps an inline query's name to the union built for it, so a later wrapper query can embed it
	 * by source name.
	 */
	protected Map inlineQueries = null;
	protected List dataQueries = null;
	protected DataQuery currQuery = null;
	protected List sources = null;
	protected String currSource = null;
	
	protected String stringSqlQuery = null;
	/**
	 * Set when the formatted union reports it cannot be produced; savePwQuery then submits a
	 * placeholder query that returns no rows.
	 */
	protected boolean isNotAvailableQuery = false;
	
	public RequestAnalyzer(InsightRequest insightRequest,int sequenceNumber) throws InsightException{
		this.insightRequest = insightRequest;
		this.sequenceNumber = sequenceNumber;
	} // Constructor

	/**
	 * Creats a list of queries to be submitted to be run at PW
	 * @return a list of queries to be submitted to be run at PW
	 * @throws InsightException
	 */
	public List analyze()throws InsightException{

		// Reset on every call, so inline queries from an earlier analyze() are not visible to this
		// one.
		inlineQueries = new HashMap();
		List pwQueries = new ArrayList();
		
		// Chosen once per call through an overridable factory, so the Sprui and Smartune
		// subclasses swap in their own analyzers.
		QueryAnalyzer queryAnalyzer = getQueryAnalyzer();

		try{

			// Ordering matters: inline queries must already be in inlineQueries before any wrapper
			// that uses them is reached.
			List dataQueries = setDataQueries();

			//go over the list of data queries and for each generate query to run at pw server
			Iterator dataQueriesItr = dataQueries.iterator();
			while(dataQueriesItr.hasNext()){

				currQuery = (DataQuery)dataQueriesItr.next();

				// A fresh union per data query, which also clears the not-available flag left by
				// the previous query.
				initUnionQuery();
				
				sources = setSources();

				//for each source add to the from clause to dictionary where condition
				Iterator sourcesItr = sources.iterator();
				while(sourcesItr.hasNext()){

					currSource =((Source)(sourcesItr.next())).
															getObject();                                           
                    
					// A source that names an already built inline query is skipped here;
					// addInlineQueries embeds it instead of querying it as a table.
					if(!inlineQueries.containsKey(currSource)){

						if(currQuery.getbaselineCalc()){

							//AC
							SqlQuery acQueryBl = new BaselineAcQueryAnalyzer(insightRequest,sequenceNumber).analyze(currQuery,sources,currSource);

							//BL
							SqlQuery blQueryBl = new BaselineBlQueryAnalyzer(insightRequest,sequenceNumber).analyze(currQuery,sources,currSource);

							//AC and BL
							BaselineSqlQueryAnalyzer blSqlQueryAnalyzer = new BaselineSqlQueryAnalyzer(insightRequest,sequenceNumber);
							// The baseline path joins an actual (AC) and a baseline (BL) inline
							// view into this outer query.
							sqlQuery = blSqlQueryAnalyzer.analyze(currQuery,sources,currSource);

							joinBaselineQuery(sqlQuery,acQueryBl,blQueryBl, blSqlQueryAnalyzer.getInlineViewJoinCondition());

						}else{

							sqlQuery = queryAnalyzer.analyze(currQuery,sources,currSource);

						} // if(currQuery.getbaselineCalc())

						// Pattern replacement runs on each source query before it joins the union.
						setQueryPatterns();

						// add the current query to all other queries
						unionQuery.addQueryToUnion(sqlQuery);

					} // if(!inlineQueries.containsKey(currSource))

				}//while (sourceItr.hasNext())

				// Must run after the source loop, since it either stores or fills the union just
				// built.
				addInlineQueries();

				// Inline queries are only stored for later wrappers and are never submitted on
				// their own.
				if(!currQuery.isInlineQuery()){

					stringSqlQuery = formatUnionQuery();
					stringSqlQuery = setPatternsAfterFormat(stringSqlQuery);                                        
					savePwQuery(pwQueries);

				}   

			}

		}catch(Exception e){
			// Any failure, checked or runtime, is wrapped in one InsightException, so no partial
			// query list is returned.
			throw new InsightException(new PsiLogMsg("3010007"),e);
		} 

		return pwQueries;
	}

	protected QueryAnalyzer getQueryAnalyzer(){
		return new QueryAnalyzer(insightRequest,sequenceNumber);
	}
	
	protected void initUnionQuery()throws InsightException{
		isNotAvailableQuery = false;
		unionQuery = new UnionQuery();
	}
	
	protected List setDataQueries()throws InsightException{
		
		//initialize the list of data quries to be run at pw
		List dataQueries = new ArrayList(insightRequest.getdataQueries().size());
        
        // the inline queries and inline queries wrappers must be added to the list after all 
        // the other data queries
		for(int i = 0; i < insightRequest.getdataQueries().size(); i++){   
			// First pass keeps the ordinary queries; the next two passes append inline queries,
			// then wrappers, each in request order.
			if(!((DataQuery)insightRequest.getdataQueries().get(i)).isInlineQuery() && 
			   !((DataQuery)insightRequest.getdataQueries().get(i)).isInlineQueriesWrapper())
				   dataQueries.add(insightRequest.getdataQueries().get(i));
		}
        
        for(int i = 0; i < insightRequest.getdataQueries().size(); i++)
        	if(((DataQuery)insightRequest.getdataQueries().get(i)).isInlineQuery())
        		   dataQueries.add(insightRequest.getdataQueries().get(i));

		for(int i = 0; i < insightRequest.getdataQueries().size(); i++)
			   if(((DataQuery)insightRequest.getdataQueries().get(i)).isInlineQueriesWrapper())
				   dataQueries.add(insightRequest.getdataQueries().get(i));
		
		return dataQueries;
	}
	
	/**
	 * Edits the query's from list in place and returns that same list, not a copy.
	 */
	protected List setSources()throws InsightException{

		//the sources (databases) to get the data from 
		List currQueryFromList = currQuery.getQuery().getFromClause();
		
	    //if the currQueryFromList contains WWWEB_WWINS Look in dictionary for WWEB prepreties
		if(currQuery.getQuery().existsInFromList("WWWEB_WWINS")){
		    
		    int sourceIdx = -1;
		    
		    if(currQuery.getQuery().existsInFromList("WWWEB")){
		    
		        sourceIdx = currQuery.getQuery().sourceIndexInFromList("WWWEB");
		        currQueryFromList.remove(sourceIdx);
		    
		    }
		    
		    // The index is looked up again because the removal above can shift positions.
		    sourceIdx = currQuery.getQuery().sourceIndexInFromList("WWWEB_WWINS");
		    
		    ((Source)(currQueryFromList.get(sourceIdx))).setObject("WWWEB");
		    
		}//if(currQuery.getQuery().existsInFromList("WWWEB_WWINS"))
		
		return currQueryFromList;
	}
	
	/**
	 * Join the baseline query
	 * @param sqlQuery Sql query
	 * @param acQueryBl acQuery
	 * @param blQueryBl blQuery
	 * @param inlineViewJoinCondition inline view join condition
	 */
	protected void joinBaselineQuery(SqlQuery sqlQuery,SqlQuery acQueryBl,SqlQuery blQueryBl,String inlineViewJoinCondition)throws InsightException{
		//no need join conditions for in the where clause for overtime
		blQueryBl.setFromClauseOrder();
		String currSummaryLevel = insightRequest.getHeader().getSummaryLevel(currQuery);

		// Over-time queries at summary level "W" use plain inline views; every other case joins AC
		// to BL with an outer join on the given condition.
		if(currQuery.getIsOverTime() && currSummaryLevel.equals("W"))
			{
			sqlQuery.addInlineView(acQueryBl,"AC");
			sqlQuery.addInlineView(blQueryBl,"BL");
			} 
		else
			{
			sqlQuery.addInlineViewWithOuterJoin(acQueryBl,"AC",blQueryBl,"BL",inlineViewJoinCondition);
			}

	}//joinBaselineQuery(sqlQuery,acQuery,blQuery,inlineViewJoinCondition)

	/**
	 * Add the inline queries to the union query (this must be done for each data query) 
	 * @throws InsightException
	 */
	protected void addInlineQueries()throws InsightException{
		
		// After storing, the union is replaced, so this query's union cannot be changed through
		// the shared reference.
		if(currQuery.isInlineQuery()){
			
			//if it's a inline query add it to the inline queries
			inlineQueries.put(currQuery.getQueryName(),unionQuery);
			unionQuery = new UnionQuery();
		
		}else if(currQuery.isInlineQueriesWrapper()){
			
			//get the inline queries needed
			Iterator inlineItr = sources.iterator();
			
			while(inlineItr.hasNext()){
				String inlineQueryName =((Source)(inlineItr.next())).getObject();                            
				UnionQuery tmpQuery = (UnionQuery)inlineQueries.get(inlineQueryName);
				
				// Sources that are not built inline queries are ignored here.
				if(tmpQuery != null)
					unionQuery.addInlineQueryToUnion(tmpQuery,inlineQueryName);
			}
		}//if(currQuery.isInlineQueriesWrapper())
	}
	
	protected String formatUnionQuery()throws InsightException{
		//formats the query 
		String stringSqlQuery = unionQuery.formatUnionQuery(false);

		// The flag is only set, never cleared, here; initUnionQuery clears it.
		if(unionQuery.isNotAvailableQuery)
			isNotAvailableQuery = true;
		
		return stringSqlQuery;
	}
	
	/**
	 * Go over the sql query and replace each parameter with the correspond value
	 * @throws InsightException
	 */
	protected void setQueryPatterns() throws InsightException{
		sqlQuery.replaceSpecialStr();
		
		if (currQuery.getbaselineCalc())
			sqlQuery.replaceQueryPattern("~multi~",BaselineBlQueryAnalyzer.getMultiPattern(currQuery));
	}//setQueryPatterns()
	
	/**
	 * Fills placeholders that only exist after the union is formatted; "~real-summary~" also
	 * depends on the last source handled.
	 */
	protected String setPatternsAfterFormat(String stringSqlQuery)throws InsightException{
		
		String tmpStringSqlQuery = stringSqlQuery;
		
		tmpStringSqlQuery = StringUtils.replaceString(tmpStringSqlQuery, "~fake-summary~",currQuery.getSummaryLevel());
		
		tmpStringSqlQuery = StringUtils.replaceString(tmpStringSqlQuery,"~real-summary~",TimeUtils.getGroupDatePresSummaryLevel
		        	                                                        (currQuery.getSummaryLevel(),
                                                                             currSource));
		
		tmpStringSqlQuery = StringUtils.replaceString(tmpStringSqlQuery,"~summary~",TimeUtils.getTableSummaryLevel(currQuery.getSummaryLevel()));
		
		// Uses the end of the request-wide time range, not the per-query range used in
		// savePwQuery.
		tmpStringSqlQuery = StringUtils.replaceString(tmpStringSqlQuery,"~last-slice~",TimeUtils.getLastTimeslice(currQuery.getSummaryLevel(),insightRequest.getTimeRangeValue().getTo()));
		
		return tmpStringSqlQuery;
	}
	
	/**
	 * Save the formated query for pw execution
	 * @param pwQueries the list to save the query to
	 * @throws InsightException
	 */
	protected void savePwQuery(List pwQueries)throws InsightException{
		
		PwQuery pwQueryObj;

		MetaDataBuilder metaData;
		
		int timeOut = insightRequest.getHeader().getTimeOutSec();

		// Over-time results are hole-filled on "time_stamp" with "N/A" across the query's own time
		// range, fetching up to 10000 rows.
		if (currQuery.getIsOverTime() && !isNotAvailableQuery){
			int fetchRows = 10000;

			TimeRange timeRange = insightRequest.getTimeRangeValue(true,currQuery.getQueryName());
	        
			String from = timeRange.getFrom();					                
			String to = timeRange.getTo();
			HoleFillingData holeFill = new HoleFillingData(from, to, currQuery.getSummaryLevel(), "time_stamp", "N/A");
			metaData = new MetaDataBuilder(fetchRows,0,timeOut,holeFill);
			}
		else{
			// Other queries are capped at the header's top-N.
			int fetchRows = insightRequest.getHeader().getTopN();
			metaData = new MetaDataBuilder(fetchRows,0,timeOut);
			}
        
		if(isNotAvailableQuery){
			
			// The name gets a suffix and the SQL has a condition that matches no rows, so the
			// query still returns a named empty result.
			pwQueryObj = new PwQuery(stringSqlQuery + "__" + currQuery.getQueryName(),"SELECT * FROM PS_ISCE_INSTANCE WHERE ISCE_ID < -1", null,metaData,currQuery);
			
		}else{
			
			pwQueryObj = new PwQuery(currQuery.getQueryName(),stringSqlQuery,unionQuery.getBindVars(),metaData,currQuery);
		
		}

		pwQueries.add(pwQueryObj);
	}
	
} // RequestAnalyzer
