package com.sydalia.oracle.tuner.recommend;

import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;

/**
 * this interface is in charge of producing an answer for a statement.
 */
public interface StatementAnalyzerIfc {

	/**
	 * produce answer for the given statement. if it fails should throw an exception <br>
	 * that contains an indication on the problem, to be used later to produce the recommend and drill down.
	 * 
	 * @param statement the statement data to analyze. the statement data already contains the data entities <br>
	 * relevant for this statement.
	 * @return the statement answer, unless throws exception in case of failure.
	 */
	public StatementAnalyzeAnswer analyzeStatement(StatementParseInfo statement)throws StatementAnalyzeException;
	
}
