package com.sydalia.oracle.tuner.recommend;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;
import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;

import java.util.List;

/**
 * recommend interface is in charge of generating the statements list <br>
 * of those statements to analyze. for each statement it is required to <br>
 * find the data entities for that statement plan hash value and statement hash value <br>
 * to create this statement analyzer (in getStatementsAnalyzer method).
 * 
 * 
 */
public interface RecommendIfc {

	/**
	 * Returns the statements whose answers are later passed to generateResults.
	 */
	public abstract List<StatementParseInfo> getStatements();

	

	/**
	 * get data entities for {@link StatementParseInfo} will be created by the
	 * recommend class.
	 * 
	 * @return the statement revelant data.
	 */
	public abstract List<BaseDataEntityIfc> getDataEntities();

	/**
	 * get {@link StatementAnalyzerIfc} which will return the
	 * {@link StatementAnalyzeAnswer} that will be used to generate the results
	 * set.
	 * 
	 * @return the statements analyzer.
	 */
	public abstract StatementAnalyzerIfc getStatementsAnalyzer();

	/**
	 * get the {@link ResultValidatorIfc} that decides if a given result will
	 * be in the final results set (such as if this statement access too many
	 * objects it should be rejected)
	 * 
	 * @return the validator for the generated results.
	 */
	public abstract ResultValidatorIfc getResultsValidator();

	/**
	 * generate the {@link RecommendResultIfc} for the recommend. <br>
	 * construct the results related to the given statement analyze
	 * answers.
	 * 
	 * @param statementAnalyzeAnswer
	 *            the answer for the given statements.
	 * @return the statement recommendation list.
	 */
	public abstract List<RecommendResultIfc> generateResults(
			List<StatementAnalyzeAnswer> statementAnalyzeAnswer);

}
