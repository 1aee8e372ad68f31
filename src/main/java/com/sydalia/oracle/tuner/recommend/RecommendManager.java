/*
 * Runs a set of object recommends against one instance and time window. A DataEntitiesBuilder gets
 * data sources for indexes, tables, views, synonyms and statement parse info, plus an extended
 * plan source. All of them share one connection manager, which also initializes the statement-list
 * factory. Each recommend's statement list is fetched, all recommends' data entities are pooled
 * and loaded in one load call, and only then is each recommend analyzed and its results filtered
 * through its validator. Loading comes first because analyzers expect statements to already carry
 * their entities.
 */
package com.sydalia.oracle.tuner.recommend;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.oracle.tuner.recommend.entities.DataEntitiesBuilder;
import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;
import com.sydalia.oracle.tuner.recommend.entities.db.data.OracleIndexDataSource;
import com.sydalia.oracle.tuner.recommend.entities.db.data.OracleSynonymDataSource;
import com.sydalia.oracle.tuner.recommend.entities.db.data.OracleTableDataSource;
import com.sydalia.oracle.tuner.recommend.entities.db.data.OracleViewDataSource;
import com.sydalia.oracle.tuner.recommend.entities.db.data.PlanParseInfoExtDataSource;
import com.sydalia.oracle.tuner.recommend.entities.db.data.StatementParseInfoDataSource;
import com.sydalia.oracle.tuner.recommend.objectrecommend.ObjectRecommend;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class runs the recommends: loads their data entities, analyzes their
 * statements and validates the results.
 * 
 *
 */
public class RecommendManager {

	/**
	 * Instance id passed to the parse-info sources and to the statement query; m_fromTime and
	 * m_toTime bound its time window.
	 */
	private int m_instanceId;
	private String m_host;
	private String m_sid;
	private Date m_fromTime;
	private Date m_toTime;
	
	public void doRecommend(){
		List<ObjectRecommend> recommendsList = null; // TBD
		
		DBConnectionManager cm = new DBConnectionManager();
		
		DataEntitiesBuilder dataBuilder = new DataEntitiesBuilder();
		
		dataBuilder.addDataSource(new OracleIndexDataSource(cm));
		dataBuilder.addDataSource(new OracleTableDataSource(cm));
		dataBuilder.addDataSource(new OracleViewDataSource(cm));
		dataBuilder.addDataSource(new OracleSynonymDataSource(cm));
		dataBuilder.addDataSource(new StatementParseInfoDataSource(cm,m_instanceId));
		
		// Extended sources run after the primary load, reusing the already loaded entities of
		// their type.
		dataBuilder.addExtendedDataSource(new PlanParseInfoExtDataSource(cm,m_instanceId));
		
		RecommedStatementListFactory.initialize(cm);
		
		for(ObjectRecommend currRec : recommendsList){
			RecommedStatementListFactory.getInstance().getObjectRecommedStatements(currRec, m_instanceId, m_fromTime, m_toTime);
		}
		
		Iterator recommendIterator = recommendsList.iterator();
		while(recommendIterator.hasNext()){
			RecommendIfc currRec = (ObjectRecommend)recommendIterator.next();
			// An entity whose type and key are already pooled is kept as a duplicate and filled
			// from the repository after load.
			dataBuilder.addEntities(currRec.getDataEntities());
		}
		
		dataBuilder.load();
		List<RecommendResultIfc> resultList = new ArrayList<RecommendResultIfc>();
		Iterator validateIterator = recommendsList.iterator();
		while(validateIterator.hasNext()){
			RecommendIfc currRec = (ObjectRecommend)validateIterator.next();
			ResultValidatorIfc validator = currRec.getResultsValidator();
			
			// handleSingleRecommend already filters with this same validator, so each kept result
			// passes it twice.
			for(RecommendResultIfc currResult : handleSingleRecommend(currRec)){
				if(validator.validate(currResult)){
					resultList.add(currResult);
				}
			}
		}
		
	}
	
	private List<RecommendResultIfc> handleSingleRecommend(RecommendIfc recommend){
		List<RecommendResultIfc> validatedResults = new ArrayList<RecommendResultIfc>();
		StatementAnalyzerIfc stmtAnalyzer = recommend.getStatementsAnalyzer();
		ResultValidatorIfc validator = recommend.getResultsValidator();
		
		// produce an answer for each statement.
		List<StatementAnalyzeAnswer> answerList = new ArrayList<StatementAnalyzeAnswer>(recommend.getStatements().size());
		// A statement whose analysis throws or returns null is skipped, so generateResults may
		// receive fewer answers than statements.
		for(StatementParseInfo currStatement : recommend.getStatements()){
			StatementAnalyzeAnswer answer = null;
			try{
				answer = stmtAnalyzer.analyzeStatement(currStatement);
			}catch(StatementAnalyzeException sae){
				// TBD:: Handle
			}catch(Exception e){
				// TBD:: handle
			}
			
			if(answer != null){
				answerList.add(answer);
			}
		}
		
		List<RecommendResultIfc> results = recommend.generateResults(answerList);
		
		// validating the results.
		for(RecommendResultIfc currResult : results){
			if(validator.validate(currResult)){
				validatedResults.add(currResult);
			}
		}
		
		return validatedResults;
	}
	
}
